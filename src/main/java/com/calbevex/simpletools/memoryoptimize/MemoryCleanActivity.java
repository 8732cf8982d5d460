/*
 * Runs a one-tap clean with no list. On the first run it opens the whitelist screen and finishes.
 * Otherwise it starts preparing the root shell on one thread and, one second later, runs
 * cleanMemory on another. cleanMemory requests a kill for each running process that resolves to a
 * non-system package not on the whitelist, through ActivityManager and, with root, one shell line.
 * After a 500 ms pause it toasts the change in available memory and finishes; onDestroy releases
 * the shell.
 */
package com.calbevex.simpletools.memoryoptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.Window;

import com.calbevex.simpletools.common.shell3.SuShellExecutor;
import com.calbevex.simpletools.common.ui.Toast;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.ApplicationUtils;
import com.calbevex.simpletools.common.utils.LogUtils;
import com.calbevex.simpletools.memoryoptimize.logic.MemoryOptimizeLogic;

import java.util.ArrayList;
import java.util.List;

public class MemoryCleanActivity extends Activity {


    /**
     * Created with the activity on the main thread, so the delayed clean is posted to the main
     * looper; cleanMemory then moves the work to its own thread.
     */
    private Handler handler = new Handler();
    private volatile SuShellExecutor suShellExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, which is why it runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_memory_clean_widget);

        boolean isFirst = AndroidUtils.isFirst("OneClickWidget", this);
        // On the first run the whitelist screen opens in a new task and this activity finishes
        // without cleaning.
        if (isFirst) {
            Intent intent = new Intent(this, WhiterListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {

            new Thread() {
                @Override
                public void run() {
                    try {
                        suShellExecutor = SuShellExecutor.getInstance();
                        suShellExecutor.init(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

            // The one-second delay gives the shell thread time to assign suShellExecutor, which
            // cleanMemory reads; without it the clean skips the root shell step.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cleanMemory();
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (suShellExecutor != null) suShellExecutor.release();
    }

    private long getAvailableMemory() {// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    private void cleanMemory() {
        new Thread() {
            public void run() {
                // The whitelist is read anew on each clean; a process is spared only when its
                // trimmed name equals an entry exactly.
                ArrayList<String> whiteList = MemoryOptimizeLogic.getInstance().getWhiterList(getApplicationContext());
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                PackageManager pm = MemoryCleanActivity.this.getPackageManager();
                long beforeClearMemory = getAvailableMemory();
                System.out.println("清理前：" + Formatter.formatFileSize(getApplicationContext(), beforeClearMemory));

                //Clear memory cleanly on ROOTed devices.
                boolean isRunningOnRoot = suShellExecutor != null && suShellExecutor.isRunningOnRoot();
                StringBuilder shellCommand = new StringBuilder();
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo ra : processes) {
                    try {
                        // The process name is looked up as a package name. Names matching no
                        // package throw NameNotFoundException, which is logged, and that process
                        // is skipped; system apps are skipped as well.
                        ApplicationInfo applicationInfo = pm.getApplicationInfo(ra.processName, 0);
                        if (applicationInfo != null) {
                            boolean isSystemApp = ApplicationUtils.isSystemApp(applicationInfo);
                            if (isSystemApp) {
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
                                // Each target joins one semicolon-separated shell line and also
                                // gets an ActivityManager kill request, so the kills happen with
                                // or without root.
                                shellCommand.append("service call activity 79 s16 ")
                                        .append(shellQuote(ra.processName))
                                        .append(";");
                                am.killBackgroundProcesses(ra.processName);
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }


                LogUtils.i("runningOnRoot=" + isRunningOnRoot);
                // an empty line gets no answer to wait for
                if (isRunningOnRoot && shellCommand.length() > 0) {
                    try {
                        suShellExecutor.exec(shellCommand.toString());
                    } catch (SuShellExecutor.RootUnAvailableException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long availableMemory = getAvailableMemory();
                        long recycleMemory = availableMemory - beforeClearMemory;
                        // A positive gain shows the freed size; zero or less shows the error
                        // message with that value, and the activity finishes in both cases.
                        if (recycleMemory > 0) {
                            Toast.show(getApplicationContext(), R.layout.toast_text_base,
                                    getString(R.string.clear_success, Formatter.formatFileSize(getApplicationContext(), recycleMemory)));
                        } else {
                            Toast.show(getApplicationContext(), R.layout.toast_text_base,
                                    getString(R.string.error_clean_memory_cleanly, Formatter.formatFileSize(getApplicationContext(), recycleMemory)));
                        }
                        finish();
                    }
                });
            }
        }.start();
    }
}
