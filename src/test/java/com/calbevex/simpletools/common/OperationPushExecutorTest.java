/*
 * Covers the operator push. A boot broadcast schedules an alarm for 22:00; sending that alarm's
 * PendingIntent fetches the t_push row and posts it as notification 2000, whose tap opens the
 * batch tool list. A second test calls OperatingLogic.isPushInfoAvailable directly, varying the
 * push's age and the stored list of pushed ids. The first test changes the default time zone, and
 * tearDown restores the zone saved when the test object was built.
 */
package com.calbevex.simpletools.common;

import static com.calbevex.simpletools.common.Fixtures.save;
import static com.calbevex.simpletools.common.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calbevex.simpletools.common.bean.PushInfo;
import com.calbevex.simpletools.common.logic.OperatingLogic;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The operator push, from boot to its notification. */
@RunWith(RobolectricTestRunner.class)
public class OperationPushExecutorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void bootSetsTheAlarmWhoseReceiverPostsTheFreshPush() throws Exception {
        // a zone where it is now about noon, so that 22:00 today is still to come
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Offsetting by 12 minus the UTC hour puts local time near noon. At 15:xx UTC the offset
        // is -3 hours, giving 12:xx; at 00:xx UTC it is +12 hours.
        TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600_000, "noon"));
        // Cleared here because this class has no setUp that clears Bmob.
        Fixtures.clearBmob();
        save("t_push", "package_name", app.getPackageName(), "channel", "gm", "e_title", "New tools",
                "e_text", "Try the batch tools", "action", 1, "data", "2");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper runs the boot receiver, which sets the alarm.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Calendar.getInstance uses the replaced default zone, so the hour is 22 in the noon zone.
        assertEquals(22, at.get(Calendar.HOUR_OF_DAY));

        // Sending the PendingIntent fires the alarm's receiver. The push is then fetched in the
        // background, hence the wait below.
        alarm.operation.send();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getNotification(2000) != null);
        Notification push = shadowOf(nm).getNotification(2000);
        assertEquals("New tools", shadowOf(push).getContentTitle().toString());
        Intent open = shadowOf(push.contentIntent).getSavedIntent();
        assertEquals(SimpleToolsAppListActivity.ACTION_BATCH, open.getAction());
        // The action must resolve to SimpleToolsAppListActivity through the manifest's intent
        // filters.
        assertEquals(SimpleToolsAppListActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }

    @Test
    public void onlyAFreshPushNotPushedBeforeIsAvailable() {
        PushInfo push = new PushInfo();
        push.objectId = "p1";
        // One hour old, with no pushed ids stored, the push is available; null never is.
        push.time = System.currentTimeMillis() - 3600_000;
        assertTrue(OperatingLogic.isPushInfoAvailable(app, push));
        assertFalse(OperatingLogic.isPushInfoAvailable(app, null));
        // At 25 hours old the push is no longer available.
        push.time = System.currentTimeMillis() - 25 * 3600_000L;
        assertFalse(OperatingLogic.isPushInfoAvailable(app, push));
        push.time = System.currentTimeMillis() - 3600_000;
        // p1 in the comma-separated pushed_object_ids list marks it as already pushed, even though
        // it is fresh again.
        app.getSharedPreferences("config", 0).edit().putString("pushed_object_ids", "p0,p1").commit();
        assertFalse(OperatingLogic.isPushInfoAvailable(app, push));
    }
}
