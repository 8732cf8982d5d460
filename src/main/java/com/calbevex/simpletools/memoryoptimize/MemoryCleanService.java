/*
 * Does the whitelist clean inside a started service, with no root shell. onStart requests a kill
 * for each running process whose name resolves to a non-system package not on the whitelist. It
 * then waits 500 ms, shows the freed memory in a toast and stops itself. On the first run it opens
 * the whitelist screen and stops without cleaning. The whole sequence runs inside onStart, so the
 * calling thread is blocked for at least the 500 ms pause.
 */
package com.calbevex.simpletools.memoryoptimize;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.format.Formatter;

import com.calbevex.simpletools.common.ui.Toast;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.ApplicationUtils;
import com.calbevex.simpletools.memoryoptimize.logic.MemoryOptimizeLogic;

import java.util.ArrayList;
import java.util.List;

public class MemoryCleanService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        boolean isFirst = AndroidUtils.isFirst("OneClickWidget", this);
        // On first use the whitelist screen opens instead, and the service stops.
        if (isFirst) {
            Intent whiterListIntent = new Intent(this, WhiterListActivity.class);
            whiterListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(whiterListIntent);
            stopSelf();
        } else {
            // Measured before any kill so that the reading after the pause shows the effect of the
            // clean.
            final long beforeClearMemory = getAvailableMemory();
            PackageManager pm = getPackageManager();
            ArrayList<String> whiteList = MemoryOptimizeLogic.getInstance().getWhiterList(this.getApplicationContext());
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            // Names that resolve to no package throw NameNotFoundException and are skipped after
            // logging; system apps and trimmed names equal to a whitelist entry are spared.
            for (ActivityManager.RunningAppProcessInfo ra : processes) {
                try {
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(ra.processName, 0);
                    if (applicationInfo != null) {
                        if (ApplicationUtils.isSystemApp(applicationInfo)) {
                            continue;
                        }
                        boolean isFound = false;
                        for (String whiter : whiteList) {
                            if (ra.processName.trim().equals(whiter)) {
                                isFound = true;
                                break;
                            }
                        }
                        if (!isFound) {
                            am.killBackgroundProcesses(ra.processName);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            long availableMemory = getAvailableMemory();
            // The gain is after minus before, clamped at 0: 800,000,000 bytes available before and
            // 950,000,000 after give 150,000,000, while a drop shows 0.
            int recycleMemory = (int) (availableMemory - beforeClearMemory);
            if (recycleMemory < 0) recycleMemory = 0;
            Toast.show(getApplicationContext(), R.layout.toast_text_base,
                    getString(R.string.clear_success, Formatter.formatFileSize(getApplicationContext(), recycleMemory)));
            stopSelf();
        }
    }

    private long getAvailableMemory() {// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }
}
