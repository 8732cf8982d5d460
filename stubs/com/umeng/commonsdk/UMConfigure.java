package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng common SDK's set-up class (com.umeng.commonsdk.UMConfigure); the real
 * SDK stays out of the build, as it would contact Umeng's servers: it only logs.
 */
public class UMConfigure {

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("Umeng", "init " + appKey + " channel " + channel);
    }

    public static void setLogEnabled(boolean logEnabled) {
        Log.i("Umeng", "log " + logEnabled);
    }
}
