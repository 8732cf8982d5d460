package com.calbevex.simpletools.memoryoptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.TextView;

import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.memoryoptimize.MainActivityTest.SystemActivityManager;
import com.calbevex.simpletools.memoryoptimize.logic.MemoryOptimizeLogic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** M2 one-click clean (shortcut, MemoryCleanActivity) and M3 the widget that opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemActivityManager.class)
public class OneClickCleanTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A running user app, a whitelisted one, a system one and a process that is no package. */
    @Before
    public void setUp() {
        runningProcesses();
    }

    static void runningProcesses() {
        SystemActivityManager.running.clear();
        SystemActivityManager.killed.clear();
        SystemActivityManager.memory.availMem = 1L << 30;
        // its memory alone is past 2 GiB
        process("com.example.big", 3, 3_000_000, false);
        process("com.example.kept", 7, 30_000, false);
        process("com.android.phone", 4, 200_000, true);
        process("debuggerd", 6, 5_000, null);
        MemoryOptimizeLogic.getInstance().saveWhiterList(RuntimeEnvironment.getApplication(), "com.example.kept");
    }

    static void process(String name, int pid, int pssKb, Boolean system) {
        SystemActivityManager.running.add(new ActivityManager.RunningAppProcessInfo(name, pid, new String[] {name}));
        SystemActivityManager.pssKb.put(pid, pssKb);
        if (system != null) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String latestToast() {
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private List<Intent> shortcutBroadcasts() {
        List<Intent> shortcuts = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) shortcuts.add(intent);
        }
        return shortcuts;
    }

    /** Starts the clean, lets the root shell answer where su is there, and waits for the finish. */
    private MemoryCleanActivity clean(Intent intent) throws InterruptedException {
        ActivityController<MemoryCleanActivity> controller = Robolectric.buildActivity(MemoryCleanActivity.class, intent).setup();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(controller.get()::isFinishing);
        controller.destroy();
        return controller.get();
    }

    @Test
    public void firstRunAddsTheShortcutOnceWhichOpensTheWhitelistFirstThenCleans() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals(1, shortcutBroadcasts().size());
        Intent shortcut = shortcutBroadcasts().get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(app.getString(R.string.oneclick_clean), shortcutBroadcasts().get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        SystemActivityManager.killed.clear();

        ActivityController<MemoryCleanActivity> first = Robolectric.buildActivity(MemoryCleanActivity.class, shortcut).setup();
        assertTrue(first.get().isFinishing());
        assertEquals(WhiterListActivity.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        first.destroy();

        clean(shortcut);
        // the system app, the whitelisted app and the process that is no package are spared
        assertEquals(Collections.singletonList("com.example.big"), SystemActivityManager.killed);
        assertEquals(app.getString(R.string.clear_success, Formatter.formatFileSize(app, 3_000_000 * 1024L)), latestToast());
    }

    @Test
    public void nothingFreedSaysSoAndStillCloses() throws Exception {
        MemoryOptimizeLogic.getInstance().saveWhiterList(app, "com.example.big");
        AndroidUtils.isFirst("OneClickWidget", app);
        // su, where it answers, gets no line: nothing is left to kill
        clean(new Intent(app, MemoryCleanActivity.class));
        assertTrue(SystemActivityManager.killed.isEmpty());
        assertEquals(app.getString(R.string.error_clean_memory_cleanly, Formatter.formatFileSize(app, 0)), latestToast());
    }

    @Test
    public void widgetTapOpensTheCleanAndTheFirstEnableOpensTheWhitelist() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = shadowOf(widgets).createWidget(OneClickCleanWidgetProvider.class, R.layout.layout_widget_clean);
        shadowOf(widgets).getViewFor(id).findViewById(R.id.widget).performClick();
        assertEquals(MemoryCleanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Intent enabled = new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(new ComponentName(app, OneClickCleanWidgetProvider.class));
        app.sendBroadcast(enabled);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WhiterListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        app.sendBroadcast(enabled);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // the clean the widget opens no longer asks for the whitelist
        clean(new Intent(app, MemoryCleanActivity.class));
        assertEquals(Arrays.asList("com.example.big"), SystemActivityManager.killed);
    }
}
