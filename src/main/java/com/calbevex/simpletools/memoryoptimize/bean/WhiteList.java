/*
 * Pairs an installed app's ApplicationInfo with a boolean flag for whitelist rows.
 */
package com.calbevex.simpletools.memoryoptimize.bean;

import android.content.pm.ApplicationInfo;

public class WhiteList {

	public ApplicationInfo applicationInfo;
	public boolean isWhiter;

}
