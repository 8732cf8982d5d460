package com.brilanor.supercleaner.base;

import android.app.Application;
import android.content.Context;

import com.c.a.a_2;
import com.brilanor.policy.AppContext;
import com.brilanor.supercleaner.base.util.PreferenceLoader;

public class App extends Application {

    /**
     * Assigned in initSdks, so getContext returns null until onCreate has run.
     */
    private static App instance;

    public static Context getContext() {
        return instance;
    }

    private void initSdks() {
        // Set first so that anything calling getContext during the setup below gets a non-null
        // context.
        instance = this;
        initStatistics();
        AppContext.init(this, "YOUR_APP_KEY");
        if (!a_2.a((Context) this)) {
            a_2.a(this);
            com.a.a.a.a_2.a(this, new UpdateCallback()).b();
            a.a.c_2.a(emitter -> PreferenceLoader.loadPreferences(), a.a.a_2.BUFFER)
                    .b(a.a.g.a_2.b())
                    .c();
        }
    }

    private void initStatistics() {
        com.d.b.a_2.a(this,
                "YOUR_UMENG_APP_KEY",
                "portal",
                1,
                "");
        com.d.a.c_2.a(this, com.d.a.c_2.a_2.E_DUM_NORMAL);
        com.d.b.a_2.a(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initSdks();
    }
}
