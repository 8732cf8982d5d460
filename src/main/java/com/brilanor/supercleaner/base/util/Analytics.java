package com.brilanor.supercleaner.base.util;

import android.support.annotation.NonNull;

import com.brilanor.supercleaner.base.App;
import com.d.a.a.a_2;

import java.util.Map;

/**
 * Thin wrapper that passes events to a_2 along with the application context.
 */
public class Analytics {

    public static void onEvent(String event) {
        a_2.a(App.getContext(), event);
    }

    public static void onEvent(String event, @NonNull Map<String, Object> attrs) {
        a_2.a(App.getContext(), event, attrs);
    }
}
