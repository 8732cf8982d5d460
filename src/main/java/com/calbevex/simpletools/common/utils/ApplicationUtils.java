package com.calbevex.simpletools.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.calbevex.simpletools.common.bean.ProcessInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApplicationUtils {

	/**
	 * The running processes with their application (null when the process name is no package) and
	 * their memory (total PSS) in bytes.
	 */
	public static ArrayList<ProcessInfo> getRunningProcessInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();
		ArrayList<ProcessInfo> processInfos = new ArrayList<ProcessInfo>();
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return processInfos;
		}
		int[] pids = new int[processes.size()];
		for (int i = 0; i < pids.length; i++) {
			pids[i] = processes.get(i).pid;
		}
		Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(pids);
		for (int i = 0; i < pids.length; i++) {
			ProcessInfo processInfo = new ProcessInfo();
			processInfo.runningAppProcessInfo = processes.get(i);
			try {
				processInfo.applicationInfo = pm.getApplicationInfo(processes.get(i).processName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				processInfo.applicationInfo = null;
			}
			// a system that keeps no memory figures per process answers null
			processInfo.usedMemory = memoryInfos == null ? 0 : memoryInfos[i].getTotalPss() * 1024L;
			processInfos.add(processInfo);
		}
		return processInfos;
	}

	public static boolean isSystemApp(ApplicationInfo applicationInfo) {
		return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * Total memory in bytes from the MemTotal line of /proc/meminfo, 0 when it cannot be read.
	 */
	public static long getTotalMemory() {
		try {
			BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
			try {
				Matcher mt = Pattern.compile("[0-9]+").matcher(br.readLine());
				if (mt.find()) {
					return Long.parseLong(mt.group()) * 1024L;
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static ArrayList<PackageInfo> getInstalledPackages(Context context) {
		return new ArrayList<PackageInfo>(context.getPackageManager().getInstalledPackages(0));
	}
}
