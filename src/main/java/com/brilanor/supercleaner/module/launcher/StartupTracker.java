/*
 * Counts app launches in preferences and sends launch and memory analytics through MobclickAgent,
 * calling the given View2 back while it counts. recordStartup saves the count and notifies the
 * callback, and reportMemory does not depend on it.
 */
package com.brilanor.supercleaner.module.launcher;

import android.app.ActivityManager;
import android.content.Context;

import com.brilanor.supercleaner.base.App;
import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.base.util.PrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StartupTracker {
    private LauncherContract.View2 callback;
    /**
     * Holds the value just written to start_count.
     */
    private int startCount;

    public StartupTracker(LauncherContract.View2 callback) {
        this.callback = callback;
    }

    private void reportFirstOpen() {
        Map<String, String> params = new HashMap<>();
        params.put("value", "0");
        params.put("cn", "portal");
        params.put("lan", Locale.getDefault().getLanguage());
        MobclickAgent.onEvent(App.getContext(), "sc_firstopen", params);
    }

    /**
     * Returns true when this is not the first launch. The incremented count is stored under
     * "start_count".
     */
    public boolean recordStartup() {
        // Example: a stored 4 becomes 5, is saved, and true is returned; only a stored 0 leads to
        // the first-open event.
        startCount = PrefUtil.getInt("start_count");
        startCount++;
        PrefUtil.putInt("start_count", startCount);
        // Both branches call onInitFinished first, so the callback finishes before the first-open
        // event is sent.
        if (startCount == 1) {
            callback.onInitFinished();
            reportFirstOpen();
        } else {
            callback.onInitFinished();
        }
        return startCount > 1;
    }

    public void reportMemory() {
        ActivityManager manager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(outInfo);
        Map<String, Object> params = new HashMap<>();
        // Both values are byte counts from ActivityManager.MemoryInfo, sent as formatted strings.
        params.put("all", FileSizeUtil.formatSize(outInfo.totalMem));
        params.put("free", FileSizeUtil.formatSize(outInfo.availMem));
        MobclickAgent.onEventObject(App.getContext(), "sc_ram", params);
    }

}
