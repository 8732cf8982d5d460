package com.statistics.agent;

import android.util.Log;

/**
 * Stand-in for the maker's statistics agent (not served): it only logs.
 */
public class StatisticsAgent {

    public static void onEvent(String event) {
        Log.i("StatisticsAgent", "event " + event);
    }
}
