/*
 * Sets up the application process. onCreate calls initSdks, which stores the singleton for
 * getContext, starts Umeng analytics and AppContext, and then, only outside LeakCanary's analyzer
 * process, installs LeakCanary and BlockCanary and runs PreferenceLoader.loadPreferences on an
 * RxJava io thread.
 */
package com.brilanor.supercleaner.base;

import android.app.Application;
import android.content.Context;

import com.github.moduth.blockcanary.BlockCanary;
import com.squareup.leakcanary.LeakCanary;
import com.brilanor.policy.AppContext;
import com.brilanor.supercleaner.base.util.PreferenceLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

public class App extends Application {

    /**
     * Set at the start of initSdks, so it is null until onCreate runs.
     */
    private static App instance;

    public static Context getContext() {
        return instance;
    }

    private void initSdks() {
        // Must come first: PrefUtil and other helpers read App.getContext(), and PrefUtil opens
        // its preferences in a static initializer.
        instance = this;
        initStatistics();
        AppContext.init(this, "YOUR_APP_KEY");
        // The analyzer process exists only to examine heap dumps, so the rest of the setup is
        // skipped there.
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            LeakCanary.install(this);
            BlockCanary.install(this, new UpdateCallback()).start();
            // The Flowable only moves loadPreferences onto a background thread; nothing is emitted
            // or observed.
            Flowable.create(emitter -> PreferenceLoader.loadPreferences(), BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    private void initStatistics() {
        // The arguments are the app key, the channel name, the device type and the push secret.
        UMConfigure.init(this,
                "YOUR_UMENG_APP_KEY",
                "portal",
                1,
                "");
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        UMConfigure.setLogEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initSdks();
    }
}
