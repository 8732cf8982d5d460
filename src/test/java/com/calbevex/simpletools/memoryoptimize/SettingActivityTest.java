/*
 * Exercises every row of SettingActivity. The notification and auto-clean boxes store their values
 * and tell NotificationService, by a broadcast or by starting it. The auto-update box changes the
 * VersionLogic flag. Other rows open the whitelist screen, add the launcher shortcut, open the
 * market page or toast that no market app exists, and check for a newer version. Feedback goes to
 * the t_feedback table, which the test reads back through BmobQuery. Each test starts from empty
 * tables and reads what the app sent from Robolectric's records of broadcasts and started
 * activities.
 */
package com.calbevex.simpletools.memoryoptimize;

import static com.calbevex.simpletools.common.Fixtures.waitFor;
import static com.calbevex.simpletools.memoryoptimize.OneClickCleanTest.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.bmob.BmobObject;
import cn.bmob.BmobQuery;

import com.calbevex.simpletools.common.BaseSettingActivity;
import com.calbevex.simpletools.common.Fixtures;
import com.calbevex.simpletools.common.logic.VersionLogic;
import com.calbevex.simpletools.memoryoptimize.logic.MemoryOptimizeLogic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** The settings screen and its rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The stand-in's tables outlive a test: an update row left there is "a newer version". */
    @Before
    public void setUp() throws Exception {
        Fixtures.clearBmob();
    }

    private SettingActivity open() {
        // setup() takes the activity through create, start and resume, so the rows are inflated
        // and bound.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Throws IndexOutOfBoundsException if nothing was broadcast; callers click a row first.
        return sent.get(sent.size() - 1);
    }

    private String nextStarted(SettingActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsSaveTheSettingsTellTheServiceAndOpenTheirScreens() throws Exception {
        SettingActivity activity = open();
        CheckBox notification = activity.findViewById(R.id.cb_show_notification);
        CheckBox autoClean = activity.findViewById(R.id.cb_auto_clean);
        assertTrue(notification.isChecked());
        // Defaults on a fresh install: notification on, auto clean off.
        assertFalse(autoClean.isChecked());

        notification.performClick();
        // The fallback passed here is true, so only a stored false passes the check.
        assertFalse(app.getSharedPreferences("config", 0).getBoolean("notification_enable", true));
        assertEquals(app.getPackageName() + ".SETTING_CHANGED", lastBroadcast().getAction());
        // ticked again with the service stopped: it is started and posts the notification
        notification.performClick();
        // Robolectric records startService without running the service; the intent is taken from
        // that record.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
        // The service is built from the very intent the activity sent, standing in for the system
        // start.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, start).create();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for notification id 10000, which the service posts asynchronously.
        waitFor(() -> shadowOf(nm).getNotification(10000) != null);
        service.destroy();
        autoClean.performClick();
        assertTrue(MemoryOptimizeLogic.getInstance().isAutoCleanEnable(app));
        // Ticking auto clean also starts the service, because the screen-off clean needs it.
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ((CheckBox) activity.findViewById(R.id.cb_auto_update)).performClick();
        // Auto update starts on, so one click turns it off.
        assertFalse(VersionLogic.getInstance().isAutoUpdateEnable(app));

        activity.findViewById(R.id.lay_set_white_list).performClick();
        assertEquals(WhiterListActivity.class.getName(), nextStarted(activity));

        activity.findViewById(R.id.lay_add_shortcut).performClick();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", lastBroadcast().getAction());
        Intent shortcut = lastBroadcast().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MemoryCleanActivity.class.getName(), shortcut.getComponent().getClassName());
        // Adding the shortcut ends with a success toast.
        assertEquals(app.getString(R.string.succeed), latestToast());

        // the manifest's channel is "gm": the rate row shows
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_rate).getVisibility());
        // no newer version on the server
        activity.findViewById(R.id.btn_upgrade).performClick();
        // The version check is asynchronous; with the tables emptied in setUp no newer version is
        // found.
        waitFor(() -> app.getString(R.string.version_newest).equals(latestToast()));
    }

    @Test
    public void feedbackIsSavedOnlyWhenWritten() throws Exception {
        SettingActivity activity = open();
        activity.findViewById(R.id.lay_feedback).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_feedback2).getVisibility());
        activity.findViewById(R.id.btn_done).performClick();
        // An empty form still shows the success toast.
        assertEquals(app.getString(R.string.feedback_success), latestToast());
        // the empty tap's thread reads the field that the next tap sets
        joinFeedbackThreads();

        ((EditText) activity.findViewById(R.id.et_feedback)).setText("too slow");
        ((EditText) activity.findViewById(R.id.et_email)).setText("a@example.com");
        // The second tap saves one row, with the text, the email and the package name.
        activity.findViewById(R.id.btn_done).performClick();
        waitFor(() -> feedback().size() == 1);
        // After the first row appears, a short wait and a second count catch any later duplicate
        // save, such as one from the earlier empty tap.
        Thread.sleep(200);
        assertEquals(1, feedback().size());
        assertEquals("too slow", feedback().get(0).getString("feedback"));
        assertEquals("a@example.com", feedback().get(0).getString("email"));
        assertEquals(app.getPackageName(), feedback().get(0).getString("package_name"));
        // The feedback field is emptied after a send.
        assertEquals("", ((EditText) activity.findViewById(R.id.et_feedback)).getText().toString());
    }

    private static void joinFeedbackThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads are picked by the class-name prefix BaseSettingActivity$, which covers its
            // inner and anonymous thread classes; each join waits at most ten seconds.
            if (thread.getClass().getName().startsWith(BaseSettingActivity.class.getName() + "$")) {
                thread.join(10_000);
            }
        }
    }

    private static List<BmobObject> feedback() {
        try {
            // A query with no conditions returns every row of the table in the order it was saved.
            return new BmobQuery("t_feedback").find();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void rateOnGoogleMarketOpensTheMarketOrSaysThereIsNone() {
        Bundle metaData = new Bundle();
        metaData.putString("UMENG_CHANNEL", "gm");
        // Puts the channel value into the shadow package manager's own package info, so the
        // activity reads "gm" as its channel.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        SettingActivity activity = open();
        activity.findViewById(R.id.lay_rate).performClick();
        // With a market app assumed present, the row starts the market details URI for this
        // package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        // From here startActivity throws ActivityNotFoundException for any intent nothing
        // resolves, so the no-market branch runs.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.lay_rate).performClick();
        assertEquals(app.getString(R.string.error_no_market_client), latestToast());
    }
}
