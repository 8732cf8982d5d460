package com.calbevex.simpletools.common.logic;

import android.content.Context;

import cn.bmob.BmobException;
import cn.bmob.BmobFile;
import cn.bmob.BmobObject;
import cn.bmob.BmobQuery;

import com.calbevex.simpletools.common.bean.App;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The tools' catalogue (table t_app: category, package_name, c_name/e_name, c_desc/e_desc,
 * version_code, icon and apk files) and the feedback (table t_feedback) on Bmob.
 */
public class BmobLogic {

	private static BmobLogic instance;

	public static BmobLogic getInstance() {
		if (instance == null) {
			instance = new BmobLogic();
		}
		return instance;
	}

	public ArrayList<App> getApps(int category) throws BmobException {
		BmobQuery query = new BmobQuery("t_app");
		query.whereEqualTo("category", category);
		ArrayList<App> apps = new ArrayList<App>();
		for (BmobObject object : query.find()) {
			apps.add(toApp(object));
		}
		return apps;
	}

	/**
	 * The catalogue entry of packageName, null when there is none.
	 */
	public App getApp(String packageName) throws BmobException {
		BmobQuery query = new BmobQuery("t_app");
		query.whereEqualTo("package_name", packageName);
		ArrayList<BmobObject> objects = query.find();
		return objects.isEmpty() ? null : toApp(objects.get(0));
	}

	public void saveFeedback(Context context, String feedback, String email) throws BmobException {
		BmobObject object = new BmobObject("t_feedback");
		object.put("package_name", context.getPackageName());
		object.put("feedback", feedback);
		object.put("email", email);
		object.save();
	}

	private static App toApp(BmobObject object) {
		boolean zh = Locale.getDefault().getLanguage().equalsIgnoreCase("zh");
		return new App(object.getObjectId(), object.getString(zh ? "c_name" : "e_name"),
				object.getString(zh ? "c_desc" : "e_desc"), object.getString("package_name"),
				fileUrl(object.getBmobFile("apk")), fileUrl(object.getBmobFile("icon")), object.getInt("version_code"));
	}

	private static String fileUrl(BmobFile file) {
		return file == null ? null : file.getFileNameUrl();
	}
}
