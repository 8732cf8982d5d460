package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent); the real SDK stays
 * out of the build, as it would contact Umeng's servers: it logs the calls, nothing else.
 */
public class MobclickAgent {

	public enum EScenarioType {
		E_UM_NORMAL
	}

	public static void setScenarioType(Context context, EScenarioType scenario) {
		Log.i("Umeng", "scenario " + scenario);
	}

	public static void onEvent(Context context, String eventId) {
		Log.i("Umeng", "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attrs) {
		Log.i("Umeng", "event " + eventId + " " + attrs);
	}

	public static void onEventObject(Context context, String eventId, Map<String, Object> attrs) {
		Log.i("Umeng", "event " + eventId + " " + attrs);
	}
}
