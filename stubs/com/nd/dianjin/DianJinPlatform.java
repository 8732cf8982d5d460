package com.nd.dianjin;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the DianJin offer-wall ad SDK (com.nd.dianjin.DianJinPlatform): it has no offers;
 * the calls are logged.
 */
public class DianJinPlatform {

	public enum Oriention {
		SENSOR
	}

	public static void initialize(Context context, int appId, String appKey) {
		Log.i("DianJinPlatform", "initialize " + appId);
	}

	public static void showOfferWall(Context context, Oriention oriention) {
		Log.i("DianJinPlatform", "offer wall: no offers");
	}

	public static void destroy() {
		Log.i("DianJinPlatform", "destroy");
	}
}
