package com.calbevex.simpletools.common.utils;

public class StringUtils {

	/**
	 * True for null and for the empty string.
	 */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}
}
