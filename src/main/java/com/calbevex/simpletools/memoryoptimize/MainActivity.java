/*
 * Shows a memory gauge and a checkable list of running processes, and kills the checked ones on
 * demand. onCreate fills the gauge from /proc/meminfo and ActivityManager. It then loads, filters
 * and sorts the process list on a worker thread and hands it to a ProcessAdapter on the UI thread,
 * while a second thread stores a root shell in the volatile suShellExecutor field. The clean
 * button runs cleanMemory on another thread, which kills the checked processes through
 * ActivityManager and, if root is available, one shell line. It then reloads the list and animates
 * the gauge, and onDestroy releases the shell.
 */
package com.calbevex.simpletools.memoryoptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbevex.simpletools.common.BaseEntranceActivity;
import com.calbevex.simpletools.common.adapter.CheckboxListViewAdapter;
import com.calbevex.simpletools.common.bean.ProcessInfo;
import com.calbevex.simpletools.common.shell3.SuShellExecutor;
import com.calbevex.simpletools.common.ui.Toast;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.ApplicationUtils;
import com.calbevex.simpletools.memoryoptimize.adapter.ProcessAdapter;
import com.calbevex.simpletools.memoryoptimize.logic.MemoryOptimizeLogic;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends BaseEntranceActivity {

    private ListView lvProcess;
    private TextView tvAvailableMemory;
    private TextView tvMaxMemory;
    private CheckBox cbCheckAll;
    private ProgressBar progressMemory;
    /**
     * Written by the init thread started in onCreate and read by the clean thread and onDestroy;
     * volatile makes that assignment visible across threads. It stays null until the thread
     * reaches getInstance, so each reader checks for null first.
     */
    private volatile SuShellExecutor suShellExecutor;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        initUI();

        Context context = getApplicationContext();
        // The shortcut to MemoryCleanActivity is added only when AndroidUtils.isFirst reports true
        // for the "MainActivity" key.
        boolean isFirstToCreateShortcut = AndroidUtils.isFirst("MainActivity", context);
        if (isFirstToCreateShortcut) {
            Intent oneKeyIntent = new Intent(context, MemoryCleanActivity.class);
            AndroidUtils.addShortcut(context, oneKeyIntent, getString(R.string.oneclick_clean), R.drawable.ic_memroy_clean_widget, false);
        }

        long availableMemory = getAvailableMemory();
        long totalMemory = getTotalMemory();
        // Both values are in bytes: a MemTotal of 4,000,000 kB gives 4,096,000,000, and with
        // 1,096,000,000 available the label shows 3,000,000,000 bytes used.
        long usedMemory = totalMemory - availableMemory;
        tvAvailableMemory.setText(getString(R.string.used_memory, Formatter.formatFileSize(this, usedMemory)));
        tvMaxMemory.setText(Formatter.formatFileSize(this, totalMemory));
        // The bar is scaled in KB (bytes overflow an int from 2 GiB on), so max and progress must
        // stay in the same unit as the values animated after a clean.
        progressMemory.setMax((int) (totalMemory / 1024));
        // With those numbers the bar's max is 4,000,000 and its progress is 2,929,687
        // (3,000,000,000 / 1024, truncated).
        progressMemory.setProgress((int) ((totalMemory - availableMemory) / 1024));


        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_progress_info)).setText(R.string.loading_app);
        new Thread() {
            @Override
            public void run() {
                ArrayList<ProcessInfo> runningProcessInfo = ApplicationUtils.getRunningProcessInfo(getApplicationContext());
                // BuildConfig.DEBUG is false here, so this filter runs. It drops this app's own
                // process and any process with usedMemory below 1, and keeps null entries and
                // entries without applicationInfo.
                if (!BuildConfig.DEBUG) {
                    String packageName = getPackageName();
                    for (int index = 0; index < runningProcessInfo.size(); index++) {
                        ProcessInfo processInfo = runningProcessInfo.get(index);
                        if (processInfo != null && processInfo.applicationInfo != null) {
                            if (processInfo.applicationInfo.packageName.equals(packageName)) {
                                // remove(Object) shifts later items left, so index-- makes the
                                // next pass look at the item that moved into this slot; without it
                                // the element after each removal would be skipped.
                                runningProcessInfo.remove(processInfo);
                                index--;
                            } else if (processInfo.usedMemory < 1) {
                                runningProcessInfo.remove(processInfo);
                                index--;
                            }
                        }
                    }
                }
                // Orders user apps before system apps, each group by usedMemory from largest to
                // smallest, with entries lacking applicationInfo last. For example, user apps at
                // 120 and 40, a system app at 200 and one entry without applicationInfo sort as
                // 120, 40, 200, then that entry.
                Comparator<ProcessInfo> comparator = new Comparator<ProcessInfo>() {
                    @Override
                    public int compare(ProcessInfo lhs, ProcessInfo rhs) {
                        if (lhs == rhs) {
                            return 0;
                        }
                        // These null checks come first so isSystemApp is never handed a null
                        // applicationInfo.
                        if (lhs.applicationInfo == null || rhs.applicationInfo == null) {
                            if (lhs.applicationInfo == null && rhs.applicationInfo == null) {
                                return 0;
                            }
                            return lhs.applicationInfo == null ? 1 : -1;
                        }

                        boolean lIsSystemApp = ApplicationUtils.isSystemApp(lhs.applicationInfo);
                        boolean rIsSystemApp = ApplicationUtils.isSystemApp(rhs.applicationInfo);

                        if ((lIsSystemApp && rIsSystemApp) || (!lIsSystemApp && !rIsSystemApp)) {
                            if (rhs.usedMemory > lhs.usedMemory)
                                return 1;
                            else if (rhs.usedMemory < lhs.usedMemory)
                                return -1;
                            else
                                return 0;
                        } else if (lIsSystemApp) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                };
                try {
                    Collections.sort(runningProcessInfo, comparator);
                } catch (Exception e) {
                    e.printStackTrace();
                    Collections.sort(runningProcessInfo, comparator);
                }
                // Views may only be changed on the UI thread, so the finished list is posted
                // there; runningProcessInfo is effectively final, which lets the Runnable capture
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lvProcess.setAdapter(new ProcessAdapter(runningProcessInfo));
                        findViewById(R.id.progress).setVisibility(View.GONE);
                    }
                });
            }
        }.start();


        // The notification service starts when "notification_enable" in the "config" preferences
        // is true (it defaults to true when unset), or below for the screen-off auto clean.
        SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
        boolean notificationEnable = preferences.getBoolean("notification_enable", true);
        if (notificationEnable) {
            startService(new Intent(getApplicationContext(), NotificationService.class));
        }

        // Prepares the root shell off the UI thread. A failure is only logged, and cleanMemory
        // then skips the shell line when the field is still null or isRunningOnRoot is false.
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

        if (MemoryOptimizeLogic.getInstance().isAutoCleanEnable(context)) {
            startService(new Intent(getApplicationContext(), NotificationService.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (suShellExecutor != null) suShellExecutor.release();
    }

    /**
     * Reads the first line of /proc/meminfo, normally "MemTotal: 3915864 kB", takes its first run
     * of digits and multiplies by 1024, giving 4,009,844,736 bytes here. It returns 0 when the
     * file can't be read, the line is missing or it holds no digits.
     */
    private long getTotalMemory() {
        long totalMemorySize = 0;
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"), 8192)) {
            String memTotalLine = br.readLine();
            System.err.println("str2--------->" + memTotalLine);
            Pattern pattern = Pattern.compile("[0-9]*[0-9]");
            Matcher mt = pattern.matcher(memTotalLine);
            if (mt.find()) {
                totalMemorySize = Long.parseLong(memTotalLine.substring(mt.start(), mt.end())) * 1024L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalMemorySize;
    }

    private long getAvailableMemory() {// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;

    }

    private void initUI() {
        lvProcess = findViewById(R.id.lv_process);
        // Tapping a row flips its checkbox in the adapter, the same adapter cleanMemory later asks
        // for checked items.
        lvProcess.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckboxListViewAdapter adapter = (CheckboxListViewAdapter) parent.getAdapter();
                adapter.toggle(view, position);
            }
        });
        tvAvailableMemory = findViewById(R.id.tv_available_memory);
        tvMaxMemory = findViewById(R.id.tv_max_memory);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanMemory();
            }
        });
        cbCheckAll = findViewById(R.id.cb_check_all);
        // Checking selects only rows whose ApplicationInfo lacks FLAG_SYSTEM and clears every
        // other row, including rows without applicationInfo; unchecking clears all rows.
        cbCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckboxListViewAdapter adapter = (CheckboxListViewAdapter) lvProcess.getAdapter();
                // Until the loader thread sets the adapter there are no rows, so the box does
                // nothing then.
                if (adapter == null) return;
                if (isChecked) {
                    for (int index = 0; index < adapter.getCount(); index++) {
                        boolean isCheck = false;
                        ProcessInfo processInfo = (ProcessInfo) adapter.getItem(index);
                        if (processInfo.applicationInfo != null) {
                            if ((processInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                isCheck = true;
                            }
                        }
                        adapter.setChecked(index, isCheck);
                    }
                } else {
                    for (int index = 0; index < adapter.getCount(); index++) {
                        adapter.setChecked(index, false);
                    }
                }
            }
        });
        progressMemory = findViewById(R.id.progress_memory);
        findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SettingActivity.class));
            }
        });
    }

    /**
     * Reads the checked items from lvProcess's adapter, so it expects the list load started in
     * onCreate to have set that adapter.
     */
    private void cleanMemory() {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_progress_info)).setText(R.string.cleaning);
        new Thread() {
            @Override
            public void run() {
                CheckboxListViewAdapter adapter = (CheckboxListViewAdapter) lvProcess.getAdapter();
                ArrayList<ProcessInfo> processInfos = (ArrayList<ProcessInfo>) adapter.getCheckedItem();
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                //kill processes.
                long beforeClearMemory = getAvailableMemory();
                System.out.println("清理前：" + Formatter.formatFileSize(getApplicationContext(), beforeClearMemory));
                // Turns true on the first checked item, so it records whether anything was
                // selected at all.
                boolean isCleared = false;

                //Clear memory cleanly on ROOTed devices.
                boolean isRunningOnRoot = suShellExecutor != null && suShellExecutor.isRunningOnRoot();
                StringBuilder shellCommand = new StringBuilder();

                for (ProcessInfo processInfo : processInfos) {
                    isCleared = true;
                    // Each checked process adds one quoted command to a single semicolon-joined
                    // line run by one exec, and gets an ActivityManager kill request whether or
                    // not root is available. For items a and b's the line is: service call
                    // activity 79 s16 'a';service call activity 79 s16 'b'\''s';
                    shellCommand.append("service call activity 79 s16 ").append(shellQuote(processInfo.runningAppProcessInfo.processName)).append(";");
                    am.killBackgroundProcesses(processInfo.runningAppProcessInfo.processName);
                }

                // The shell line runs only when a root shell is available and something is checked
                // (an empty line gets no answer to wait for). Otherwise only the ActivityManager
                // kills apply.
                if (isRunningOnRoot && isCleared) {
                    try {
                        // If the shell reports root unavailable, the exception is logged and only
                        // the ActivityManager kill requests already made remain.
                        suShellExecutor.exec(shellCommand.toString());
                    } catch (SuShellExecutor.RootUnAvailableException e) {
                        e.printStackTrace();
                    }
                }

                if (isCleared) {
                    try {
                        // Waits 500 ms between the kill requests and re-reading processes and
                        // memory; an interrupt is only logged.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) findViewById(R.id.tv_progress_info)).setText(R.string.loading_app);
                        }
                    });
                    final ArrayList<ProcessInfo> runningProcessInfo = ApplicationUtils.getRunningProcessInfo(getApplicationContext());
                    // Same removal of this app's own process as in onCreate, but processes with
                    // usedMemory below 1 stay in the refreshed list.
                    if (!BuildConfig.DEBUG) {
                        String packageName = getPackageName();
                        for (int index = 0; index < runningProcessInfo.size(); index++) {
                            ProcessInfo processInfo = runningProcessInfo.get(index);
                            if (processInfo != null && processInfo.applicationInfo != null) {
                                if (processInfo.applicationInfo.packageName.equals(packageName)) {
                                    runningProcessInfo.remove(processInfo);
                                    index--;
                                }
                            }
                        }
                    }
                    // Same order as the first load: user apps, then system apps, each by
                    // usedMemory descending, then entries without applicationInfo.
                    Collections.sort(runningProcessInfo, new Comparator<ProcessInfo>() {
                        @Override
                        public int compare(ProcessInfo lhs, ProcessInfo rhs) {
                            if (lhs.applicationInfo == null)
                                return rhs.applicationInfo == null ? 0 : 1;
                            if (rhs.applicationInfo == null)
                                return -1;

                            boolean lIsSystemApp = ApplicationUtils.isSystemApp(lhs.applicationInfo);
                            boolean rIsSystemApp = ApplicationUtils.isSystemApp(rhs.applicationInfo);
                            if ((lIsSystemApp && rIsSystemApp) || (!lIsSystemApp && !rIsSystemApp)) {
                                if (rhs.usedMemory == lhs.usedMemory) {
                                    return 0;
                                }
                                return rhs.usedMemory > lhs.usedMemory ? 1 : -1;
                            } else if (lIsSystemApp) {
                                return 1;
                            }
                            return -1;
                        }
                    });

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CheckboxListViewAdapter adapter = (CheckboxListViewAdapter) lvProcess.getAdapter();
                            // Replaces the adapter's data so the list shows only the processes
                            // still running, and notifyDataSetChanged redraws it.
                            adapter.setList(runningProcessInfo);
                            adapter.notifyDataSetChanged();
                            long availableMemory = getAvailableMemory();
                            System.out.println("清理后：" + Formatter.formatFileSize(getApplicationContext(), availableMemory));
                            // The gain is available memory after minus before, clamped at 0 so a
                            // drop shows as zero: 1,200,000,000 bytes before and 1,500,000,000
                            // after give 300,000,000.
                            long recycleMemory = availableMemory - beforeClearMemory;
                            System.out.println("recycleMemory=" + recycleMemory);
                            if (recycleMemory < 0) recycleMemory = 0;
                            Toast.show(MainActivity.this.getApplicationContext(), R.layout.toast_text_base,
                                    getString(R.string.clear_success, Formatter.formatFileSize(getApplicationContext(), recycleMemory)));

                            findViewById(R.id.progress).setVisibility(View.GONE);
                            long totalMemory = getTotalMemory();
                            // Both values are used memory, before and after the clean, in the same
                            // KB scale as the bar.
                            int fromProgress = (int) ((totalMemory - beforeClearMemory) / 1024);
                            int toProgress = (int) ((totalMemory - availableMemory) / 1024);
                            // If the box was checked, unchecking it runs the check-all listener,
                            // which clears every row of the refreshed list.
                            cbCheckAll.setChecked(false);
                            tvAvailableMemory.setText(getString(R.string.used_memory, Formatter.formatFileSize(MainActivity.this, totalMemory - availableMemory)));
                            smoothChangeProgressBar(progressMemory, fromProgress, toProgress);
                        }
                    });
                } else {
                    // Nothing was checked, so nothing is killed or reloaded; only a prompt appears
                    // and the overlay is hidden.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.show(getApplicationContext(), R.layout.toast_text_base, getString(R.string.never_check));
                            findViewById(R.id.progress).setVisibility(View.GONE);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen), so the shell reads the name as one literal word; a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Moves the bar in up to 15 steps of 100 ms, each posted to the UI thread, then posts
     * setProgress(to) so it ends at to. Because unit = (to - from) / 15 truncates, 3,000,000 to
     * 2,500,000 gives -33,333 per step. A gap under 15 gives a unit of 0, so only the final set
     * moves the bar.
     */
    private void smoothChangeProgressBar(final ProgressBar progressBar, final int from, final int to) {
        new Thread() {
            @Override
            public void run() {
                final int unit = (to - from) / 15;
                for (int i = 0; i < 15; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Stops early when the next step, taken from the bar's current progress, would
                    // pass to in the direction of travel.
                    if (to < from ? progressBar.getProgress() + unit < to : progressBar.getProgress() + unit > to) {
                        break;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressBar.getProgress() + unit);
                        }
                    });

                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(to);
                    }
                });
            }
        }.start();
    }
}
