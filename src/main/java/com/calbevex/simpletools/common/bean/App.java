/*
 * Holds one entry of the tools' catalogue as seven values that the constructor sets and that
 * getters only read. With no setters, an entry cannot change after it is built, so new data needs
 * a new entry.
 */
package com.calbevex.simpletools.common.bean;

/**
 * One app of the tools' catalogue.
 */
public class App {
	private String objectId;
	private String name;
	private String desc;
	private String packageName;
	private String apkUrl;
	private String iconUrl;
	private int versionCode;

	public App(String objectId, String name, String desc, String packageName, String apkUrl, String iconUrl,
			int versionCode) {
		this.objectId = objectId;
		this.name = name;
		this.desc = desc;
		this.packageName = packageName;
		this.apkUrl = apkUrl;
		this.iconUrl = iconUrl;
		this.versionCode = versionCode;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getVersionCode() {
		return versionCode;
	}
}
