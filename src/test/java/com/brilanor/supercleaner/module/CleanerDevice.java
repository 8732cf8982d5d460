package com.brilanor.supercleaner.module;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;

import com.brilanor.supercleaner.base.util.PrefUtil;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.data.source.JunkScanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The device the screen tests run on: files on external storage, installed packages, rows of the
 * junk database, running processes and services (through the ActivityManager shadow below), and
 * a way to follow the activities a screen starts, as the system would.
 */
public class CleanerDevice {

    /** Running processes and services with their memory; a kill ends the package's and frees it. */
    @Implements(ActivityManager.class)
    public static class Processes extends ShadowActivityManager {
        public static final List<ActivityManager.RunningAppProcessInfo> apps = new ArrayList<>();
        public static final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        public static final Map<Integer, Integer> pssKb = new HashMap<>();
        public static final List<String> killed = new ArrayList<>();
        public static final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();

        /** Nothing running, nothing killed, 1 GiB free. */
        public static void clear() {
            synchronized (running) {
                apps.clear();
                running.clear();
                killed.clear();
                memory.availMem = 1L << 30;
            }
        }

        @Implementation
        protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
            synchronized (running) {
                return new ArrayList<>(apps);
            }
        }

        @Implementation
        protected List<ActivityManager.RunningServiceInfo> getRunningServices(int max) {
            synchronized (running) {
                return new ArrayList<>(running);
            }
        }

        @Implementation
        protected void getMemoryInfo(ActivityManager.MemoryInfo outInfo) {
            outInfo.availMem = memory.availMem;
        }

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
        protected void killBackgroundProcesses(String packageName) {
            synchronized (running) {
                killed.add(packageName);
                running.removeIf(service -> service.process.split(":")[0].equals(packageName));
                for (ActivityManager.RunningAppProcessInfo process : new ArrayList<>(apps)) {
                    if (process.processName.equals(packageName)) {
                        apps.remove(process);
                        memory.availMem += pssKb.get(process.pid) * 1024L;
                    }
                }
            }
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final File root = Environment.getExternalStorageDirectory();

    public CleanerDevice() throws Exception {
        reset();
        // the clean animations never end: frames run only as the test moves the clock on
        ShadowChoreographer.setPaused(true);
    }

    /** Forgets the state that outlives a test: the cleaner's singletons and its preferences. */
    public static void reset() throws Exception {
        Processes.clear();
        Field instance = JunkScanner.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // PrefUtil keeps the preferences of the first test's application
        Field prefs = PrefUtil.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(null)).edit().clear().commit();
        CleanDataManager.getInstance().clearAll();
    }

    public CleanerDevice grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return this;
    }

    public static PackageInfo install(String pkg, boolean system, int apkSize) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        File apk = new File(app.getFilesDir(), pkg + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[apkSize]);
        }
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    /** The junk the Home tests scan, found through the rows that junk.db ships with alone. */
    public void layOutJunk() throws Exception {
        // "other" junk: a system app's cache, a stray APK, a process (WeChat's residue is not
        // junk while it is installed)
        install("com.sys.cam", true, 10);
        file("Android/data/com.sys.cam/cache/c.tmp", 1000);
        file("Download/old.apk", 3000);
        install("com.user.app", false, 4000);
        run("com.user.app:push", 4321, 10050, 4);
        run("system", 20002, 1000, 8); // the system's own: not memory to free
        // app junk: an APK in a user app's cache; WeChat's logs, and its pictures, voice, videos
        // and files to clean with care
        file("Android/data/com.user.app/cache/u.apk", 5000);
        install("com.tencent.mm", false, 9000);
        file("Tencent/MicroMsg/xlog/a.xlog", 800);
        file("Tencent/MicroMsg/acc/image2/i.jpg", 7000);
        file("Tencent/MicroMsg/acc/voice2/v.amr", 600);
        file("Tencent/MicroMsg/acc/video/v.mp4", 6000);
        file("Tencent/MicroMsg/Download/f.pdf", 500);
    }

    public static File file(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    public static void run(String process, int pid, int uid, int pssKb) {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.process = process;
        service.pid = pid;
        service.uid = uid;
        Processes.running.add(service);
        Processes.pssKb.put(pid, pssKb);
    }

    /** A row of the junk database, whose tables the scanner creates. */
    public static void junkRow(String sql, Object... args) {
        JunkScanner.getInstance();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("junk.db"), null);
        db.execSQL(sql, args);
        db.close();
    }

    public static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Whether the analytics stand-in logged the event. */
    public static boolean analyticsEvent(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Umeng")) {
            if (item.msg.startsWith("event " + event)) {
                return true;
            }
        }
        return false;
    }

    /** The system's answer to the permission request the activity has just made. */
    public static void answerPermissions(Activity activity, int... results) {
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivity(), Activity.RESULT_OK, answer);
    }

    /** Starts the activity the screen asked for, as the system would, or returns null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // the last screen wins; the launcher's permission requests are left out
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        shadowOf(from).clearNextStartedActivities();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        T next = (T) Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }
}
