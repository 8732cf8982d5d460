package com.brilanor.policy;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's policy library, which is not served: it only logs its set-up.
 */
public class AppContext {

    public static void init(Context context, String appKey) {
        Log.i("AppContext", "init " + appKey);
    }
}
