package com.brilanor.supercleaner.base.util;

import android.support.annotation.NonNull;

import com.brilanor.supercleaner.base.App;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Thin wrapper that passes events to MobclickAgent along with the application context.
 */
public class Analytics {

    public static void onEvent(String event) {
        MobclickAgent.onEvent(App.getContext(), event);
    }

    public static void onEvent(String event, @NonNull Map<String, Object> attrs) {
        MobclickAgent.onEventObject(App.getContext(), event, attrs);
    }
}
