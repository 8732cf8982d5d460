package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the Tencent GDT ad SDK (not served): the fetch the constructor starts finds no
 * ad, so the listener gets onNoAD on the main thread.
 */
public class SplashAD {

    /**
     * container, skipView and fetchDelay go unused here; the SDK shows the ad in container.
     */
    public SplashAD(Activity activity, ViewGroup container, View skipView, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        Log.i("SplashAD", "no ad for " + posId);
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError()));
    }
}
