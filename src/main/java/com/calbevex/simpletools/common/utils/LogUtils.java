package com.calbevex.simpletools.common.utils;

import android.util.Log;

public class LogUtils {
	/**
	 * The log tag; a caller may set its own.
	 */
	public static String TAG = "SimpleTools";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
