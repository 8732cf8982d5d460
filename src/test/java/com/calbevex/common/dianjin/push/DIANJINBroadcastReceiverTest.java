/*
 * Sends the push receiver a broadcast with a chosen last-push time and reads back the notification
 * it posts. Tests check that a push is posted only when the last one is more than 48 hours old and
 * a network is up, that each push stores the current time, and that the notification opens the
 * offer-wall activity, which finishes on returning to it.
 */
package com.calbevex.common.dianjin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The DianJin push notification and its offer-wall screen. */
@RunWith(RobolectricTestRunner.class)
public class DIANJINBroadcastReceiverTest {
    private static final long HOUR = 3600_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = app.getSharedPreferences("dianjin", Context.MODE_PRIVATE);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * A negative lastPushAgo leaves the stored time as it is; otherwise it is set that far in the
     * past, and commit() writes it before the broadcast is sent.
     */
    private Notification receive(long lastPushAgo) {
        if (lastPushAgo >= 0) {
            sp.edit().putLong("dianjin_push_time_millis", System.currentTimeMillis() - lastPushAgo).commit();
        }
        app.sendBroadcast(new Intent(app, DIANJINBroadcastReceiver.class));
        // Idling the main looper runs the receiver's onReceive before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no notification was posted under id 456789.
        return shadowOf(nm).getNotification(456789);
    }

    @Test
    public void pushAfterTwoDaysOpensTheOfferWallWhichClosesOnReturn() {
        Notification push = receive(49 * HOUR);
        assertEquals("今日限免", shadowOf(push).getContentTitle().toString());
        assertTrue(System.currentTimeMillis() - sp.getLong("dianjin_push_time_millis", 0) < HOUR);

        Intent open = shadowOf(push.contentIntent).getSavedIntent();
        ActivityController<DIANJINActivity> wall = Robolectric.buildActivity(DIANJINActivity.class, open).setup();
        assertTrue(ShadowLog.getLogsForTag("DianJinPlatform").toString().contains("offer wall"));
        assertFalse(wall.get().isFinishing());
        // Pausing and resuming stands for coming back to the wall, which finishes the activity.
        wall.pause().resume();
        assertTrue(wall.get().isFinishing());
    }

    @Test
    public void atMostEveryTwoDaysAndOnlyWithNetwork() {
        // With no stored time no push is posted, but the current time is stored, so the next 48
        // hours count from now.
        assertNull(receive(-1));
        assertTrue(sp.getLong("dianjin_push_time_millis", 0) > 0);
        // 47 hours is under 48, so there is still no push.
        assertNull(receive(47 * HOUR));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertNull(receive(49 * HOUR));
        // Without a network nothing is posted and the stored time keeps its old value, 49 hours
        // back.
        assertTrue(System.currentTimeMillis() - sp.getLong("dianjin_push_time_millis", 0) > 48 * HOUR);
    }
}
