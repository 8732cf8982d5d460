/*
 * Static helpers read a channel name from the app's manifest meta-data, decide from that channel
 * whether offers are enabled, and keep an ad on/off flag in the private "config" preferences file,
 * the same file AndroidUtils uses. The flag reads as enabled until setADEnable stores false.
 */
package com.calbevex.simpletools.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

public class ADUtils {
	public static int FAKE_RATE = 10;
	private boolean closedAd = false;

	public void showAD(Activity activity) {

	}

	private void addCloseButtonListener(final Activity activity) {
		final int viewId = activity.getResources().getIdentifier("layout_ad",
				"id", activity.getComponentName().getPackageName());
		View closeBtn = activity.findViewById(android.R.id.closeButton);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View layAd = activity.findViewById(viewId);
				layAd.setVisibility(View.GONE);
				v.setVisibility(View.GONE);
				closedAd = true;
			}
		});
	}

	/**
	 * Returns the channel meta-data string for this package. It falls back to "other" when the
	 * package lookup fails, when the application has no meta-data bundle, or when
	 * StringUtils.isNull rejects the value.
	 */
	public static String getChannel(Context ctx) {
		String channel = "other";
		PackageManager packageManager = ctx.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(
					ctx.getApplicationInfo().packageName,
					PackageManager.GET_META_DATA);
			Bundle metaData = applicationInfo.metaData;
			if (metaData != null) {
				String value = metaData.getString("UMENG_CHANNEL");
				if (!StringUtils.isNull(value)) {
					channel = value;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}

	/**
	 * Surrounding whitespace is trimmed and case is ignored, so " GFAN " or "I" return true, and
	 * any other channel returns false.
	 */
	public static boolean isOfferEnable(String channel) {
		channel = channel.trim();
		if(channel.equalsIgnoreCase("gfan")
				||(channel.equalsIgnoreCase("i"))){
			return true;
		}else{
			return false;
		}
		
	}
	public static void setADEnable(Context ctx, boolean enable) {
		SharedPreferences sp = ctx.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("ad_enable", enable);
		ed.commit();
	}

	public static boolean isADEnable(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		return sp.getBoolean("ad_enable", true);
	}
}
