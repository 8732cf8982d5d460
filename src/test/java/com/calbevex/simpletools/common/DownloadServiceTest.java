/*
 * Checks the update path end to end: an app_update row leads to the update notification, its tap
 * intent starts DownloadService, the apk comes from the local HTTP server and an install intent
 * follows. Other tests start DownloadService directly with a DownloadTask extra, to check auto
 * update on wifi, refusal of a task already running, and the failure notification. A task's
 * notification id is its hashCode, so a second task built from the same values finds the same
 * notification. Downloads run in the background and are awaited with Fixtures.waitFor.
 */
package com.calbevex.simpletools.common;

import static com.calbevex.simpletools.common.Fixtures.save;
import static com.calbevex.simpletools.common.Fixtures.serve;
import static com.calbevex.simpletools.common.Fixtures.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import cn.bmob.BmobFile;

import com.calbevex.simpletools.common.bean.DownloadTask;
import com.calbevex.simpletools.common.logic.VersionLogic;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.memoryoptimize.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The update's download (DownloadService) and install (DownloadBroadcastReceiver). */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system NotificationManager; tests look notifications up by id.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final Map<String, byte[]> files = new HashMap<>();
    private String server;

    @Before
    public void setUp() throws Exception {
        Fixtures.clearBmob();
        server = serve(files);
    }

    @Test
    public void tapOnTheUpdateNotificationDownloadsAndInstallsTheApk() throws Exception {
        byte[] apk = "the new apk".getBytes();
        files.put("/new.apk", apk);
        // version_code 2 is newer than the running app, unlike the 1 in BaseEntranceActivityTest.
        // The launch therefore posts notification 5000 with e_desc as its text.
        save("app_update", "package_name", app.getPackageName(), "channel", "other", "version_code", 2,
                "notify", true, "e_desc", "Faster", "apk", new BmobFile(server + "/new.apk"));
        BaseEntranceActivityTest.launch(0, "other");
        waitFor(() -> notifications.getNotification(5000) != null);
        assertEquals("Faster", shadowOf(notifications.getNotification(5000)).getContentText().toString());

        // the tap starts the service with the notification's intent
        Intent tap = shadowOf(notifications.getNotification(5000).contentIntent).getSavedIntent();
        // The service receives the intent the PendingIntent was built from; no tap is simulated.
        // startCommand passes flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, tap).create().startCommand(0, 1);
        // The install activity starts only after the download ends, so its appearance marks the
        // end of the work.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        // The update is stored as <package>.apk in the Memory Optimize folder of external storage.
        File installed = new File(Environment.getExternalStorageDirectory(), "Memory Optimize/" + app.getPackageName() + ".apk");
        assertArrayEquals(apk, Files.readAllBytes(installed.toPath()));
        // No .tmp file may be left beside the finished apk.
        assertFalse(new File(installed.getPath() + ".tmp").exists());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(installed), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the "downloading" notification is gone
        assertNull(notifications.getNotification(tap.getSerializableExtra("download_task").hashCode()));
    }

    @Test
    public void autoUpdateOnWifiDownloadsANewerVersionOnlyWhenOn() throws Exception {
        files.put("/v2.apk", "version 2".getBytes());
        // A t_app row for the app's own package with version_code 2 offers a newer version.
        save("t_app", "package_name", app.getPackageName(), "e_name", "Memory Optimize", "version_code", 2,
                "apk", new BmobFile(server + "/v2.apk"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi is connected for both launches, so only the auto-update flag differs between them.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // With auto update off, the launch's background work must finish without starting
        // DownloadService.
        VersionLogic.getInstance().setAutoUpdateEnable(app, false);
        BaseEntranceActivityTest.launch(0, "gm");
        // the launch's background work ends by noting the install time
        waitFor(() -> app.getSharedPreferences("config", 0).contains("install_time_1"));
        assertNull(startedDownload());

        VersionLogic.getInstance().setAutoUpdateEnable(app, true);
        BaseEntranceActivityTest.launch(0, "gm");
        // Robolectric only records the service start, so the test builds the service from the
        // recorded intent.
        waitFor(() -> startedDownload() != null);
        Robolectric.buildService(DownloadService.class, startedDownload()).create().startCommand(0, 1);
        // Auto update names the file <package>_<version_code>.apk under the app's external data
        // directory; here it ends in _2.apk.
        File apk = new File(AndroidUtils.getExternalDataStorageDirectory(app) + app.getPackageName() + "_2.apk");
        waitFor(apk::exists);
    }

    /**
     * Returns the first recorded service start aimed at DownloadService, or null when there is
     * none, as while auto update is off.
     */
    private Intent startedDownload() {
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.getComponent().getClassName().equals(DownloadService.class.getName())) {
                return started;
            }
        }
        return null;
    }

    /**
     * Builds the service with one task in the download_task extra and delivers it as start id 1.
     */
    private ServiceController<DownloadService> start(DownloadTask task) {
        Intent intent = new Intent(app, DownloadService.class).putExtra("download_task", task);
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aTaskAlreadyDownloadingIsNotStartedAgain() throws Exception {
        // The one-count latch makes the server hold every /held/ request until released. The first
        // download is therefore still running when the same task is sent again.
        Fixtures.held = new CountDownLatch(1);
        files.put("/held/a.apk", "a".getBytes());
        String dir = app.getFilesDir() + "/dl/";
        ServiceController<DownloadService> service = start(new DownloadTask("A", server + "/held/a.apk", dir, "a.apk", true, 0));
        // The request reaching the server shows the download has begun and its downloading
        // notification is posted.
        waitFor(() -> Fixtures.requested.contains("/held/a.apk"));
        DownloadTask again = new DownloadTask("A", server + "/held/a.apk", dir, "a.apk", true, 0);
        assertEquals("A" + app.getString(R.string.downloading),
                shadowOf(notifications.getNotification(again.hashCode())).getContentText().toString());

        // Start id 2 brings an equal task to the same service instance. It must only toast the
        // downloading text and not fetch again.
        service.withIntent(new Intent(app, DownloadService.class).putExtra("download_task", again)).startCommand(0, 2);
        assertEquals("A" + app.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
        // Releasing the latch lets the first download finish.
        Fixtures.held.countDown();
        waitFor(() -> new File(dir, "a.apk").exists());
        // The server saw exactly one request, so the repeated task caused no second fetch.
        assertEquals(1, Fixtures.requested.size());
    }

    @Test
    public void aFailedDownloadIsNotifiedAndOpensTheAppList() throws Exception {
        String dir = app.getFilesDir() + "/dl/";
        // /missing.apk is not in files, so the server answers 500.
        DownloadTask task = new DownloadTask("B", server + "/missing.apk", dir, "b.apk", true, 1);
        start(task);
        // The failure text replaces the downloading text under the same id, so the wait checks the
        // text's ending and not only that a notification exists.
        waitFor(() -> notifications.getNotification(task.hashCode()) != null
                && shadowOf(notifications.getNotification(task.hashCode())).getContentText().toString().endsWith(app.getString(R.string.download_failure)));

        Notification failure = notifications.getNotification(task.hashCode());
        // Tapping the failure notification opens SimpleToolsAppListActivity. No file is left under
        // the target name and no install activity is started.
        assertEquals(SimpleToolsAppListActivity.class.getName(),
                shadowOf(failure.contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(new File(dir, "b.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
