package com.d.a.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics event API (not served): it only logs.
 */
public class a_2 {

    public static void a(Context context, String event) {
        Log.i("Umeng", "event " + event);
    }

    public static void a(Context context, String event, Map<String, Object> attrs) {
        Log.i("Umeng", "event " + event + " " + attrs);
    }
}
