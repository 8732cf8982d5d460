package com.calbevex.simpletools.common.bean;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;

/**
 * One running process: its application (null when the process name is no package) and the
 * memory it uses, in bytes.
 */
public class ProcessInfo {
	public ApplicationInfo applicationInfo;
	/**
	 * 0 and null until filled in; nothing here sets them.
	 */
	public long usedMemory;
	public ActivityManager.RunningAppProcessInfo runningAppProcessInfo;
}
