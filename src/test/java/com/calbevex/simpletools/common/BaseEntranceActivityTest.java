/*
 * Drives MainActivity under Robolectric to check what its entrance base adds on top: the rate
 * dialog, the update check, the recommend dialog on back and the settings shortcut on menu. Each
 * test starts from emptied Bmob tables and a fresh local HTTP server that answers from the files
 * map. Tests save rows or put bytes before calling launch. launch writes the stored launch count
 * and the channel meta-data before the activity is built, because the activity reads both while it
 * is set up. Background work started by a launch is awaited with Fixtures.waitFor, which also
 * drains the main looper.
 */
package com.calbevex.simpletools.common;

import static com.calbevex.simpletools.common.Fixtures.save;
import static com.calbevex.simpletools.common.Fixtures.serve;
import static com.calbevex.simpletools.common.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.bmob.BmobFile;

import com.calbevex.simpletools.memoryoptimize.MainActivity;
import com.calbevex.simpletools.memoryoptimize.R;
import com.calbevex.simpletools.memoryoptimize.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/** What BaseEntranceActivity adds to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class BaseEntranceActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bytes served per request path. The server reads this map on every request, so entries put
     * after setUp are still served.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private String server;

    @Before
    public void setUp() throws Exception {
        // Bmob tables are held in a static map for the whole JVM, so rows from an earlier test
        // would otherwise still be found.
        Fixtures.clearBmob();
        // serve also empties Fixtures.requested, so each test sees only its own requests.
        server = serve(files);
    }

    /**
     * Static so DownloadServiceTest can reuse it. launchedBefore goes to the preference key
     * lauched_count and channel becomes the UMENG_CHANNEL application meta-data, both before
     * setup() runs onCreate, onStart and onResume.
     */
    static MainActivity launch(int launchedBefore, String channel) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", 0).edit().putInt("lauched_count", launchedBefore).commit();
        Bundle metaData = new Bundle();
        metaData.putString("UMENG_CHANNEL", channel);
        // Replacing the metaData of the package manager's stored PackageInfo changes what the
        // activity later reads from its ApplicationInfo.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void rateDialogOnTheTwelfthLaunchOpensTheMarket() {
        // With 11 earlier launches this is the twelfth, which on channel gm shows the rate dialog.
        MainActivity activity = launch(11, "gm");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.info_rate), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // button3 is the dialog's neutral button; the click must open the market page, dismiss the
        // dialog and store rated=true.
        dialog.findViewById(android.R.id.button3).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(app.getSharedPreferences("config", 0).getBoolean("rated", false));
    }

    @Test
    public void rateDialogOnlyOnEveryTwelfthUnratedLaunchOfTheGmChannel() {
        // None of the next three launches may show a dialog. 12 earlier launches make a
        // thirteenth; 11 on channel other make a twelfth outside gm; 23 with rated true make a
        // rated twenty-fourth. The single null check after them covers all three.
        launch(12, "gm");
        launch(11, "other");
        app.getSharedPreferences("config", 0).edit().putBoolean("rated", true).commit();
        launch(23, "gm");
        assertNull(ShadowDialog.getLatestDialog());
        app.getSharedPreferences("config", 0).edit().putBoolean("rated", false).commit();
        // 35 earlier launches make the thirty-sixth, a multiple of twelve, and rated is false
        // again, so the dialog shows.
        launch(35, "gm");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A newer version's notification: DownloadServiceTest. */
    @Test
    public void noUpdateNotificationForTheSameVersion() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // version_code 1 is meant to match the running app, so the update check finds nothing
        // newer to notify.
        save("app_update", "package_name", app.getPackageName(), "channel", "other", "version_code", 1,
                "notify", true, "e_desc", "Same", "apk", new BmobFile(server + "/new.apk"));
        launch(0, "other");
        // the launch's background work ends by noting the install time
        waitFor(() -> app.getSharedPreferences("config", 0).contains("install_time_1"));
        // 5000 is the id the update notification is posted under, the same id DownloadServiceTest
        // reads.
        assertNull(shadowOf(nm).getNotification(5000));
    }

    /**
     * Saves one t_recommend row whose icon and publicize pictures point at the local server. When
     * served is false, both paths are missing from files and answer 500.
     */
    private MainActivity launchWithRecommend(boolean served) throws Exception {
        if (served) {
            // Any readable PNG will do for both pictures. It is read from the source tree,
            // relative to the directory the tests run in.
            byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_notification.png"));
            files.put("/icon.png", png);
            files.put("/pub.png", png);
        }
        // operating starts a day after the install
        app.getSharedPreferences("config", 0).edit().putLong("install_time_1", System.currentTimeMillis() - 25 * 3600_000L).commit();
        // The install time is 25 hours back, one hour past the day that must pass first.
        save("t_recommend", "weight", 10, "package_name_new", "com.example.rec", "e_name", "Rec", "e_desc", "Try it",
                "icon", new BmobFile(server + "/icon.png"), "publicize", new BmobFile(server + "/pub.png"));
        return launch(0, "other");
    }

    @Test
    public void backShowsTheRecommendWithCachedPicturesAndExitFinishes() throws Exception {
        MainActivity activity = launchWithRecommend(true);
        File cache = app.getCacheDir();
        // Both pictures must be cached, as _r_icon.jpg and _r_pub.jpg, before back is pressed, so
        // the test waits for the two files.
        waitFor(() -> cache.list((dir, name) -> name.endsWith("_r_icon.jpg") || name.endsWith("_r_pub.jpg")).length == 2);

        // true means the back key was consumed: the dialog shows and the activity does not finish.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rec", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        assertFalse(activity.isFinishing());
        // button1 is the positive button; clicking it exits and finishes the activity.
        dialog.findViewById(android.R.id.button1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noRecommendWhenItsPicturesCannotBeFetched() throws Exception {
        MainActivity activity = launchWithRecommend(false);
        // Once the server has seen /pub.png, the picture fetch has been tried and answered 500.
        waitFor(() -> Fixtures.requested.contains("/pub.png"));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(ShadowDialog.getLatestDialog());
        // No file with _r_ in its name may stay in the cache after the failed fetches.
        assertEquals(0, app.getCacheDir().list((dir, name) -> name.contains("_r_")).length);
    }

    @Test
    public void menuKeyOpensSettings() {
        MainActivity activity = launch(0, "other");
        // Only the started intent is checked; Robolectric records it but does not launch
        // SettingActivity.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
