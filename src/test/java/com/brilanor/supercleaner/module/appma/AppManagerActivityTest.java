/*
 * Robolectric tests that install four packages into the shadow package manager, let
 * AppInfoManager.refreshDatabase fill its table, then open AppManagerActivity and check its list,
 * its sort tabs and its chain of uninstalls. Setup ends only after a marker task runs on the disk
 * IO executor, so the activity is started after the refresh that was queued before it. The rows
 * helper skips the storage header at adapter position 0, and names and check both work through it.
 * The expected lists hold three names, so the FLAG_SYSTEM package never shows as a row.
 */
package com.brilanor.supercleaner.module.appma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilanor.supercleaner.base.util.ExecutorHelper;
import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.module.appma.appinfo.AppInfoManager;
import com.brilanor.supercleaner.module.detail.Screens;
import com.calbevex.simpletools.memoryoptimize.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The result screen's "more" opens the app manager on the appInfo table that the launcher's
 * AppInfoManager.refreshDatabase fills.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());

    /**
     * Creates a real file of exactly size bytes and points publicSourceDir at it, so the size
     * shown and sorted on comes from a file on disk.
     */
    private void install(String pkg, String label, long time, int size, int flags) throws Exception {
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(size);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.lastUpdateTime = time;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.publicSourceDir = apk.getPath();
        packages.installPackage(info);
    }

    @Before
    public void refreshTable() throws Exception {
        // Install times run alpha 100, Gamma 200, Beta 300, and sizes run alpha 1000, Beta 2000,
        // Gamma 3000; alpha's lowercase label tests the name sort.
        install("com.beta", "Beta", 300, 2000, 0);
        install("com.alpha", "alpha", 100, 1000, 0);
        install("com.gamma", "Gamma", 200, 3000, 0);
        install("com.system", "System", 50, 9000, ApplicationInfo.FLAG_SYSTEM);
        AppInfoManager.refreshDatabase(app);
        CountDownLatch done = new CountDownLatch(1);
        // The latch trips only when the disk IO executor reaches this task, and the test takes
        // that as the sign that the refresh queued before it has run.
        ExecutorHelper.getInstance().getDiskIO().execute(done::countDown);
        // Setup fails outright if the executor does not get there within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private AppManagerActivity start() {
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class,
                new Intent(app, AppManagerActivity.class)).setup().get();
        // Runs the work posted to the main looper during setup, so the list is filled before any
        // row is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The app rows, after the storage header. */
    private static List<View> rows(AppManagerActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_app);
        List<View> rows = new ArrayList<>();
        // Starts at 1 because adapter position 0 is the storage header, not an app.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            rows.add(Screens.row(list, i));
        }
        return rows;
    }

    private static List<String> names(AppManagerActivity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity)) {
            names.add(((TextView) row.findViewById(R.id.tv_name_app)).getText().toString());
        }
        return names;
    }

    private static void check(AppManagerActivity activity, int row) {
        rows(activity).get(row).findViewById(R.id.cb_app).performClick();
    }

    @Test
    public void uninstallsTheCheckedUserAppsOneAfterAnother() {
        AppManagerActivity activity = start();
        // The first tab sorts by install time, oldest first: 100, 200, 300.
        assertEquals(List.of("alpha", "Gamma", "Beta"), names(activity));
        File storage = Environment.getExternalStorageDirectory();
        // The header shows the free and total space of external storage, each passed through
        // FileSizeUtil.formatSize into the storage_status string.
        assertEquals(app.getString(R.string.storage_status, FileSizeUtil.formatSize(storage.getFreeSpace()),
                FileSizeUtil.formatSize(storage.getTotalSpace())), ((TextView) activity.findViewById(R.id.tv_des)).getText().toString());
        View uninstall = activity.findViewById(R.id.tv_uninstall);
        assertFalse(uninstall.isEnabled());

        // Rows 0 and 2 are alpha and Beta, so the uninstall chain is expected to ask for alpha
        // first, then Beta.
        check(activity, 0);
        check(activity, 2);
        assertTrue(uninstall.isEnabled());
        uninstall.performClick();
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivityForResult takes the recorded intent off the queue, so the later
        // call sees only what was started after it.
        Intent first = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, first.getAction());
        assertEquals("package:com.alpha", first.getDataString());

        // Removing the package before RESULT_OK arrives lets the activity find it gone, as it
        // would after a real uninstall.
        packages.deletePackage("com.alpha");
        shadow.receiveResult(first, Activity.RESULT_OK, null);
        Intent second = shadow.getNextStartedActivityForResult().intent;
        assertEquals("package:com.beta", second.getDataString());
        assertEquals(List.of("Gamma", "Beta"), names(activity));
        // Alpha's entry has left the stored table as well as the list, which now holds two
        // entries.
        assertEquals(2, AppInfoManager.loadAppInfos(app).size());

        // backing out of the system screen keeps the app, checked, and ends the chain
        shadow.receiveResult(second, Activity.RESULT_CANCELED, null);
        // Null means the cancel started no further delete request.
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(List.of("Gamma", "Beta"), names(activity));
        // Beta is still checked, so the button stays enabled.
        assertTrue(uninstall.isEnabled());
    }

    @Test
    public void theTabsSortByInstallTimeSizeAndName() {
        AppManagerActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tab_app);

        tabs.getTabAt(1).select();
        // The size tab sorts largest first: Gamma 3000, Beta 2000, alpha 1000.
        assertEquals(List.of("Gamma", "Beta", "alpha"), names(activity));
        tabs.getTabAt(2).select();
        // The name tab ignores case: a plain String comparison would put "alpha" last, after the
        // uppercase labels.
        assertEquals(List.of("alpha", "Beta", "Gamma"), names(activity));
        tabs.getTabAt(0).select();
        // Going back to tab 0 brings back the time order 100, 200, 300.
        assertEquals(List.of("alpha", "Gamma", "Beta"), names(activity));
    }
}
