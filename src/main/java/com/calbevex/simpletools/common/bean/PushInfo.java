package com.calbevex.simpletools.common.bean;

/**
 * One operator push from the t_push table; action says what a tap opens and data its target.
 */
public class PushInfo {
	public String objectId;
	public String title;
	public String text;
	public int action;
	public String data;
	public long time;

	/**
	 * The package name under which the pushes for an app are kept.
	 */
	public static String getPackageName(String packageName) {
		return packageName;
	}
}
