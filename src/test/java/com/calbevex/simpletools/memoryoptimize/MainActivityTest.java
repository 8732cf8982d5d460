/*
 * Runs MainActivity with the Processes shadow. The shadow's static state is filled through
 * OneClickCleanTest.process and read back through killed and memory. setUp seeds six processes,
 * builds the activity, waits for the list adapter, lays out the rows and waits for the shell
 * through OneClickCleanTest.waitForShell. Tests read the list through the adapter's ProcessInfo
 * items and tap rows by their index in that order. They check sorting and filtering, the memory
 * bar, the done button's kill and reload, and which launches start NotificationService.
 */
package com.calbevex.simpletools.memoryoptimize;

import static com.calbevex.simpletools.common.Fixtures.waitFor;
import static com.calbevex.simpletools.memoryoptimize.OneClickCleanTest.latestToast;
import static com.calbevex.simpletools.memoryoptimize.OneClickCleanTest.process;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.text.format.Formatter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilanor.supercleaner.module.CleanerDevice.Processes;
import com.calbevex.simpletools.common.adapter.CheckboxListViewAdapter;
import com.calbevex.simpletools.common.bean.ProcessInfo;
import com.calbevex.simpletools.common.utils.ApplicationUtils;
import com.calbevex.simpletools.memoryoptimize.logic.MemoryOptimizeLogic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The process list of MainActivity and its manual clean. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Processes.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Processes.clear();
        // Arguments are name, pid, memory in kilobytes and a Boolean flag. The expected order
        // lists the false entries first by memory, then the true one, then the null one.
        process(app.getPackageName(), 1, 50_000, null);
        process("com.example.small", 2, 10_000, false);
        process("com.example.big", 3, 80_000, false);
        process("com.android.phone", 4, 200_000, true);
        process("com.example.idle", 5, 0, false);
        process("debuggerd", 6, 5_000, null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.lv_process);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        // Every test acts only after this wait, the same one OneClickCleanTest uses before
        // cleaning.
        OneClickCleanTest.waitForShell(activity);
    }

    /**
     * Process names in adapter order, which is also the row order after populateItems.
     */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ProcessInfo) list.getAdapter().getItem(i)).runningAppProcessInfo.processName);
        }
        return names;
    }

    /**
     * The name must be listed, because indexOf would give -1 and the click would target no row.
     */
    private void tap(String name) {
        int position = shown().indexOf(name);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void showsMemoryAndUserAppsFirstByMemoryWithoutOwnAndIdleProcesses() {
        // The own package and the zero-memory com.example.idle are left out. big (80 000) comes
        // before small (10 000).
        assertEquals(Arrays.asList("com.example.big", "com.example.small", "com.android.phone", "debuggerd"), shown());
        long total = ApplicationUtils.getTotalMemory();
        // The expected used memory is total minus 1L << 30 bytes, so the available memory at start
        // is taken to be exactly that.
        assertEquals(activity.getString(R.string.used_memory, Formatter.formatFileSize(activity, total - (1L << 30))),
                ((TextView) activity.findViewById(R.id.tv_available_memory)).getText().toString());
        assertEquals(Formatter.formatFileSize(activity, total), ((TextView) activity.findViewById(R.id.tv_max_memory)).getText().toString());
        ProgressBar bar = activity.findViewById(R.id.progress_memory);
        // The bar counts kilobytes: max and progress are the byte values divided by 1024 and cast
        // to int.
        assertEquals((int) (total / 1024), bar.getMax());
        assertEquals((int) ((total - (1L << 30)) / 1024), bar.getProgress());
    }

    @Test
    public void doneKillsTheCheckedProcessesReloadsAndToastsTheGain() throws Exception {
        ((CheckBox) activity.findViewById(R.id.cb_check_all)).setChecked(true);
        // Check all selects only big and small. The taps then uncheck small and check phone, which
        // check all had left out.
        assertEquals(Arrays.asList("com.example.big", "com.example.small"), names(((CheckboxListViewAdapter<?>) list.getAdapter()).getCheckedItem()));
        tap("com.example.small");
        tap("com.android.phone");
        assertTrue(((CheckBox) list.getChildAt(shown().indexOf("com.android.phone")).findViewById(R.id.cb_checked)).isChecked());

        activity.findViewById(R.id.btn_done).performClick();
        waitFor(() -> latestToast() != null);

        // Kills follow list order: big, then phone.
        assertEquals(Arrays.asList("com.example.big", "com.android.phone"), Processes.killed);
        // The gain is the killed memory, 80 000 + 200 000 = 280 000 kilobytes, shown as 280 000 ×
        // 1024 bytes.
        assertEquals(activity.getString(R.string.clear_success, Formatter.formatFileSize(activity, 280_000 * 1024L)), latestToast());
        // the reload drops only the own package
        assertEquals(Arrays.asList("com.example.small", "com.example.idle", "debuggerd"), shown());
        // After the reload, the text follows the available memory Processes reports then.
        assertEquals(activity.getString(R.string.used_memory, Formatter.formatFileSize(activity,
                ApplicationUtils.getTotalMemory() - Processes.memory.availMem)),
                ((TextView) activity.findViewById(R.id.tv_available_memory)).getText().toString());
    }

    @Test
    public void doneWithNothingCheckedKillsNothingAndSaysSo() throws Exception {
        // With nothing checked, done kills nothing, toasts never_check and leaves the four rows in
        // place.
        activity.findViewById(R.id.btn_done).performClick();
        waitFor(() -> latestToast() != null);

        assertEquals(activity.getString(R.string.never_check), latestToast());
        assertTrue(Processes.killed.isEmpty());
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void startsTheServiceForTheNotificationOrTheAutoCleanOnly() {
        // With the preferences as setUp left them, the first launch starts NotificationService.
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(app).clearStartedServices();
        // With notification_enable false and auto clean off, a launch starts no service. destroy
        // ends each extra activity.
        app.getSharedPreferences("config", 0).edit().putBoolean("notification_enable", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertNull(shadowOf(app).getNextStartedService());

        // Auto clean on its own is enough to start the service again.
        MemoryOptimizeLogic.getInstance().setAutoCleanEnable(app, true);
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Same mapping as shown(), applied to the adapter's checked items.
     */
    private static List<String> names(List<?> processes) {
        List<String> names = new ArrayList<>();
        for (Object process : processes) {
            names.add(((ProcessInfo) process).runningAppProcessInfo.processName);
        }
        return names;
    }
}
