package com.calbevex.simpletools.memoryoptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbevex.simpletools.common.adapter.CheckboxListViewAdapter;
import com.calbevex.simpletools.common.bean.ProcessInfo;
import com.calbevex.simpletools.common.utils.ApplicationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** M1: the process list of MainActivity and its manual clean. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.SystemActivityManager.class)
public class MainActivityTest {

    /** Acts as the system: memory per process, and a kill ends the process and frees its memory. */
    @Implements(ActivityManager.class)
    public static class SystemActivityManager extends ShadowActivityManager {
        static final Map<Integer, Integer> pssKb = new HashMap<>();
        static final List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        static final List<String> killed = new ArrayList<>();
        static final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = pssKb.get(pids[i]);
            }
            return infos;
        }

        @Implementation
        protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
            synchronized (running) {
                return new ArrayList<>(running);
            }
        }

        @Implementation
        protected void getMemoryInfo(ActivityManager.MemoryInfo outInfo) {
            outInfo.availMem = memory.availMem;
        }

        @Implementation
        protected void killBackgroundProcesses(String processName) {
            synchronized (running) {
                killed.add(processName);
                for (ActivityManager.RunningAppProcessInfo process : new ArrayList<>(running)) {
                    if (process.processName.equals(processName)) {
                        running.remove(process);
                        memory.availMem += pssKb.get(process.pid) * 1024L;
                    }
                }
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        SystemActivityManager.running.clear();
        SystemActivityManager.killed.clear();
        SystemActivityManager.memory.availMem = 1L << 30;
        process(app.getPackageName(), 1, 50_000, false);
        process("com.example.small", 2, 10_000, false);
        process("com.example.big", 3, 80_000, false);
        process("com.android.phone", 4, 200_000, true);
        process("com.example.idle", 5, 0, false);
        process("debuggerd", 6, 5_000, null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.lv_process);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        // the root shell is asked for at the start (about a second where su answers)
        waitFor(() -> false, 1500);
    }

    private void process(String name, int pid, int pssKb, Boolean system) {
        SystemActivityManager.running.add(new ActivityManager.RunningAppProcessInfo(name, pid, new String[] {name}));
        SystemActivityManager.pssKb.put(pid, pssKb);
        if (system != null && !name.equals(app.getPackageName())) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ProcessInfo) list.getAdapter().getItem(i)).runningAppProcessInfo.processName);
        }
        return names;
    }

    private void tap(String name) {
        int position = shown().indexOf(name);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 10_000);
        assertTrue(done.getAsBoolean());
    }

    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String latestToast() {
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void showsMemoryAndUserAppsFirstByMemoryWithoutOwnAndIdleProcesses() {
        assertEquals(Arrays.asList("com.example.big", "com.example.small", "com.android.phone", "debuggerd"), shown());
        long total = ApplicationUtils.getTotalMemory();
        assertEquals(activity.getString(R.string.used_memory, Formatter.formatFileSize(activity, total - (1L << 30))),
                ((TextView) activity.findViewById(R.id.tv_available_memory)).getText().toString());
        assertEquals(Formatter.formatFileSize(activity, total), ((TextView) activity.findViewById(R.id.tv_max_memory)).getText().toString());
        ProgressBar bar = activity.findViewById(R.id.progress_memory);
        assertEquals((int) (total / 1024), bar.getMax());
        assertEquals((int) ((total - (1L << 30)) / 1024), bar.getProgress());
    }

    @Test
    public void doneKillsTheCheckedProcessesReloadsAndToastsTheGain() throws Exception {
        ((CheckBox) activity.findViewById(R.id.cb_check_all)).setChecked(true);
        assertEquals(Arrays.asList("com.example.big", "com.example.small"), names(((CheckboxListViewAdapter<?>) list.getAdapter()).getCheckedItem()));
        tap("com.example.small");
        tap("com.android.phone");
        assertTrue(((CheckBox) list.getChildAt(shown().indexOf("com.android.phone")).findViewById(R.id.cb_checked)).isChecked());

        activity.findViewById(R.id.btn_done).performClick();
        waitFor(() -> latestToast() != null);

        assertEquals(Arrays.asList("com.example.big", "com.android.phone"), SystemActivityManager.killed);
        assertEquals(activity.getString(R.string.clear_success, Formatter.formatFileSize(activity, 280_000 * 1024L)), latestToast());
        // the reload drops only the own package
        assertEquals(Arrays.asList("com.example.small", "com.example.idle", "debuggerd"), shown());
        assertEquals(activity.getString(R.string.used_memory, Formatter.formatFileSize(activity,
                ApplicationUtils.getTotalMemory() - SystemActivityManager.memory.availMem)),
                ((TextView) activity.findViewById(R.id.tv_available_memory)).getText().toString());
    }

    @Test
    public void doneWithNothingCheckedKillsNothingAndSaysSo() throws Exception {
        activity.findViewById(R.id.btn_done).performClick();
        waitFor(() -> latestToast() != null);

        assertEquals(activity.getString(R.string.never_check), latestToast());
        assertTrue(SystemActivityManager.killed.isEmpty());
        assertEquals(4, list.getAdapter().getCount());
    }

    private static List<String> names(List<?> processes) {
        List<String> names = new ArrayList<>();
        for (Object process : processes) {
            names.add(((ProcessInfo) process).runningAppProcessInfo.processName);
        }
        return names;
    }
}
