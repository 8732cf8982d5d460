package com.crash.report.runtime.error.handling.support;

import android.util.Log;

/**
 * Stand-in for the crash reporting library (not served): it logs the error.
 */
public class CrashReporter {

    public static void report(Throwable throwable) {
        Log.e("CrashReporter", "report", throwable);
    }
}
