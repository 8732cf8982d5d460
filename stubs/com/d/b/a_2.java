package com.d.b;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng common SDK's set-up class (analytics, not served): it only logs.
 */
public class a_2 {

    public static void a(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("Umeng", "init " + appKey + " channel " + channel);
    }

    public static void a(boolean logEnabled) {
        Log.i("Umeng", "log " + logEnabled);
    }
}
