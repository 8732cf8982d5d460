package com.d.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics agent (not served): it only logs.
 */
public class c_2 {

    public enum a_2 {
        E_DUM_NORMAL
    }

    public static void a(Context context, a_2 scenario) {
        Log.i("Umeng", "scenario " + scenario);
    }

    public static void a(Context context, String event, Map<String, String> attrs) {
        Log.i("Umeng", "event " + event + " " + attrs);
    }
}
