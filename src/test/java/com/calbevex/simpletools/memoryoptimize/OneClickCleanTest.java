/*
 * Covers one-click clean from end to end. MainActivity's first run adds the launcher shortcut.
 * MemoryCleanActivity first sends the user to the whitelist screen, then kills only unprotected
 * user processes and toasts the bytes it freed. The widget provider opens the clean on a tap.
 * runningProcesses and process build a fake process table from the static fields of the Processes
 * shadow and from CleanerDevice.install; NotificationServiceTest reuses them, and
 * SettingActivityTest reuses latestToast. clean() runs a fixed order: set up the activity, wait by
 * reflection for its root shell executor, advance the main looper one second so the delayed clean
 * runs, then wait for the activity to finish.
 */
package com.calbevex.simpletools.memoryoptimize;

import static com.calbevex.simpletools.common.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.TextView;

import com.brilanor.supercleaner.module.CleanerDevice;
import com.brilanor.supercleaner.module.CleanerDevice.Processes;
import com.calbevex.simpletools.common.utils.AndroidUtils;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One-click clean (shortcut, MemoryCleanActivity) and the widget that opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Processes.class)
public class OneClickCleanTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A running user app, a whitelisted one, a system one and a process that is no package. */
    @Before
    public void setUp() throws Exception {
        runningProcesses();
    }

    static void runningProcesses() throws Exception {
        // The Processes fields are static and live as long as the JVM, so they are reset before
        // new rows go in.
        Processes.clear();
        // its memory alone is past 2 GiB
        process("com.example.big", 3, 3_000_000, false);
        // This app's 30,000 KiB would be killable, but the whitelist saved below protects it.
        process("com.example.kept", 7, 30_000, false);
        process("com.android.phone", 4, 200_000, true);
        // A null system flag skips install, so no package matches this process name.
        process("debuggerd", 6, 5_000, null);
        // The static helper has no test instance, so it reaches the application through
        // RuntimeEnvironment.
        MemoryOptimizeLogic.getInstance().saveWhiterList(RuntimeEnvironment.getApplication(), "com.example.kept");
    }

    /** A running process; system null: no package of that name is installed. */
    static void process(String name, int pid, int pssKb, Boolean system) throws Exception {
        // Each process lists its own name as its only package, so a process maps to the package of
        // the same name.
        Processes.apps.add(new ActivityManager.RunningAppProcessInfo(name, pid, new String[] {name}));
        // PSS is stored in KiB, keyed by pid, not by name.
        Processes.pssKb.put(pid, pssKb);
        if (system != null) {
            CleanerDevice.install(name, system, 0);
        }
    }

    /** Waits for the activity's root shell thread to make the executor that its clean reads. */
    static void waitForShell(Object activity) throws Exception {
        // getDeclaredField looks only at the exact runtime class, so a subclass of the activity
        // would throw NoSuchFieldException here.
        Field shell = activity.getClass().getDeclaredField("suShellExecutor");
        shell.setAccessible(true);
        waitFor(() -> {
            try {
                return shell.get(activity) != null;
            } catch (IllegalAccessException e) {
                // The lambda cannot throw the checked exception, so it is rethrown as an assertion
                // failure.
                throw new AssertionError(e);
            }
        });
    }

    static String latestToast() {
        // Returns null when no toast was shown; it expects the toast's view to be a TextView.
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private List<Intent> shortcutBroadcasts() {
        List<Intent> shortcuts = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Every broadcast the application recorded is scanned; only the launcher's
            // install-shortcut action is kept.
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) shortcuts.add(intent);
        }
        return shortcuts;
    }

    /** Starts the clean, runs it once its root shell is made (a second later) and waits for the finish. */
    private MemoryCleanActivity clean(Intent intent) throws Exception {
        ActivityController<MemoryCleanActivity> controller = Robolectric.buildActivity(MemoryCleanActivity.class, intent).setup();
        waitForShell(controller.get());
        // Moves the main looper clock ahead one second so the clean, which is posted with that
        // delay, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(controller.get()::isFinishing);
        // The activity is destroyed before it is returned, so callers read its final state only.
        controller.destroy();
        return controller.get();
    }

    @Test
    public void firstRunAddsTheShortcutOnceWhichOpensTheWhitelistFirstThenCleans() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // Two launches send one shortcut broadcast, so the shortcut is added on the first run
        // only.
        assertEquals(1, shortcutBroadcasts().size());
        Intent shortcut = shortcutBroadcasts().get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(app.getString(R.string.oneclick_clean), shortcutBroadcasts().get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // Empties the kill record so the assertion below counts this clean's kills alone.
        Processes.killed.clear();

        ActivityController<MemoryCleanActivity> first = Robolectric.buildActivity(MemoryCleanActivity.class, shortcut).setup();
        // The first clean from the shortcut finishes at once instead of cleaning.
        assertTrue(first.get().isFinishing());
        assertEquals(WhiterListActivity.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        first.destroy();

        // A second start from the same shortcut now does the real clean.
        clean(shortcut);
        // the system app, the whitelisted app and the process that is no package are spared
        assertEquals(Collections.singletonList("com.example.big"), Processes.killed);
        // The freed amount is the big process's PSS alone: 3,000,000 KiB × 1024 = 3,072,000,000
        // bytes.
        assertEquals(app.getString(R.string.clear_success, Formatter.formatFileSize(app, 3_000_000 * 1024L)), latestToast());
    }

    @Test
    public void nothingFreedSaysSoAndStillCloses() throws Exception {
        // Whitelisting the big app as well leaves no row that may be killed.
        MemoryOptimizeLogic.getInstance().saveWhiterList(app, "com.example.big");
        // Uses up the "OneClickWidget" first-run check here, so the clean below runs instead of
        // opening the whitelist screen.
        AndroidUtils.isFirst("OneClickWidget", app);
        // su, where it answers, gets no line: nothing is left to kill
        clean(new Intent(app, MemoryCleanActivity.class));
        assertTrue(Processes.killed.isEmpty());
        // Zero bytes freed selects the nothing-to-clean message, formatted with 0.
        assertEquals(app.getString(R.string.error_clean_memory_cleanly, Formatter.formatFileSize(app, 0)), latestToast());
    }

    @Test
    public void widgetTapOpensTheCleanAndTheFirstEnableOpensTheWhitelist() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Robolectric inflates the widget layout for the provider and returns the new widget id.
        int id = shadowOf(widgets).createWidget(OneClickCleanWidgetProvider.class, R.layout.layout_widget_clean);
        shadowOf(widgets).getViewFor(id).findViewById(R.id.widget).performClick();
        assertEquals(MemoryCleanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // An explicit component delivers the enable broadcast to this provider alone.
        Intent enabled = new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(new ComponentName(app, OneClickCleanWidgetProvider.class));
        app.sendBroadcast(enabled);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WhiterListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        app.sendBroadcast(enabled);
        shadowOf(Looper.getMainLooper()).idle();
        // A second enable opens nothing, so the whitelist detour happens once.
        assertNull(shadowOf(app).getNextStartedActivity());
        // the clean the widget opens no longer asks for the whitelist
        ActivityController<MemoryCleanActivity> clean = Robolectric.buildActivity(MemoryCleanActivity.class).setup();
        // After the widget's first enable the activity does not finish at once, so the whitelist
        // detour is skipped.
        assertFalse(clean.get().isFinishing());
        // Confirms the clean went on to make its root shell.
        waitForShell(clean.get());
        clean.destroy();
    }
}
