package com.calbevex.simpletools.common.bean;

/**
 * One recommended app from the t_recommend table, with the URLs of its icon, picture and apk.
 */
public class Recommend {
	public String objectId;
	public String packageName;
	public String name;
	public String description;
	public String iconUrl;
	public String publicizeUrl;
	public String apkUrl;
}
