package com.calbevex.simpletools.common.bean;

/**
 * Update record for one app, matched by objectId and packageName.
 */
public class AppUpdate {
	public String objectId; /*app 对应的oId*/
	public String packageName; /*app 对应的packageName*/
	public String apkUrl; /*app 安装包地址*/
	public int versionCode; /*app 版本号*/
	public String desc; /*app 包描述*/
	/**
	 * Whether the user should be told about this update.
	 */
	public boolean notify;
}
