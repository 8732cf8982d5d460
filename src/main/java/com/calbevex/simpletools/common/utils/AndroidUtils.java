/*
 * Static helpers that broadcast a launcher shortcut request, check storage and network state, and
 * report free memory and storage sizes. Others build an external data path or keep one-shot flags
 * and counters in the private "config" preferences file. Each preference helper opens that file
 * anew and writes with commit(), so the value is written synchronously before the method returns.
 */
package com.calbevex.simpletools.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class AndroidUtils {

	/**
	 * Sends an install-shortcut broadcast carrying the name, the intent to launch, an icon
	 * resource from this context's package and the dup flag under "duplicate". It has an effect
	 * only if some receiver handles that action, and nothing here reports whether one did.
	 */
	public static void addShortcut(Context context, Intent intent,
			String name, int logoId, boolean dup) {
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcut.putExtra("duplicate", dup);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		Intent.ShortcutIconResource r = Intent.ShortcutIconResource.fromContext(context,
				logoId);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, r);
		context.sendBroadcast(shortcut);
	}

	public static boolean isSDCardAvailable() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}

		return false;
	}

	/**
	 * Counts as connected if the active network is connected. If it is not, or there is no active
	 * network, the mobile network's own state is returned, and the result is false when neither
	 * exists.
	 */
	public static boolean isNetworkAvailable(Context ctx) {

		ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo();
		NetworkInfo mobileNetworkInfo = conMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isWork = false;
		if (activeNetworkInfo != null) {
			isWork = activeNetworkInfo.isConnected();
		}
		if (!isWork && mobileNetworkInfo != null) {
			return mobileNetworkInfo.isConnected();
		}
		return isWork;
	}

	/**
	 * Returns the system's available RAM in bytes as reported by ActivityManager, not free storage
	 * space.
	 */
	public static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * Gives free space on the data partition in bytes. The block size is held in a long, so
	 * 1,000,000 blocks of 4096 bytes give 4,096,000,000 without int overflow.
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * 获取 /sdcard/data/package_name/目录
	 * 
	 * @param context
	 * @return /sdcard/data/package_name/
	 */
	public static String getExternalDataStorageDirectory(Context context) {
		// Appends "/data/", the package name and a trailing slash to the external storage root, so
		// "/sdcard" becomes "/sdcard/data/com.example/". The directory is not created here.
		StringBuilder sb = new StringBuilder(Environment
				.getExternalStorageDirectory().getAbsolutePath()).append("/")
				.append("data/").append(context.getPackageName()).append("/");
		return sb.toString();
	}

	/**
	 * 获取 /sdcard/data/package_name/目录
	 * 
	 * @param packageName
	 * @return /sdcard/data/package_name/
	 */
	public static String getExternalDataStorageDirectory(String packageName) {
		StringBuilder sb = new StringBuilder(Environment
				.getExternalStorageDirectory().getAbsolutePath()).append("/")
				.append("data/").append(packageName).append("/");
		return sb.toString();
	}

	/**
	 * Returns true only on the first call and stores false right after. The key "first_launch" is
	 * the same one isFirst("launch", context) builds, so the two share a single flag.
	 */
	public static boolean isFirstLaunch(Context context) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		boolean isFirst = sp.getBoolean("first_launch", true);
		if (isFirst) {
			sp.edit().putBoolean("first_launch", false).commit();// 非第一次启动
		}
		return isFirst;
	}

	/**
	 * if isFirst,return true, and then the stored state for key will be false
	 * 
	 * @param key
	 * @param context
	 * @return
	 */
	public static boolean isFirst(String key, Context context) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Each key gets the "first_" prefix, so isFirst("guide", ...) returns true once and then
		// stores false under "first_guide".
		String tag = "first_" + key;
		boolean isFirstLaunch = sp.getBoolean(tag, true);
		if (isFirstLaunch) {
			sp.edit().putBoolean(tag, false).commit();
		}
		return isFirstLaunch;
	}

	public static boolean getSharedPreferencesBooleanValue(Context context,
			String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return sp.getBoolean(key, value);
	}

	public static void setSharedPreferencesBooleanValue(Context context,
			String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		sp.edit().putBoolean(key, value).commit();
	}

	public static int getLaunchedCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return sp.getInt("lauched_count", 0);
	}

	/**
	 * Reads, increments and stores the count under "lauched_count", the key getLaunchedCount
	 * reads, so both must keep that exact spelling. With no stored value, the first call stores 1.
	 */
	public static void increaseLaunchedCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		int count = sp.getInt("lauched_count", 0);
		sp.edit().putInt("lauched_count", ++count).commit();
	}

	public static boolean isRated(Context context) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return sp.getBoolean("rated", false);
	}

	public static void setRated(Context context, boolean rated) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		sp.edit().putBoolean("rated", rated).commit();
	}
}
