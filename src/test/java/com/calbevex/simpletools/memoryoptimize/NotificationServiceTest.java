/*
 * Runs a NotificationService built by Robolectric against a fake process table and checks three
 * things: its foreground notification, how it reacts to settings broadcasts, and its clean when
 * the screen turns off. Before each test the shared process rows and whitelist are filled, and
 * only then is the service created. Settings change the way the app changes them: a value is
 * written to the "config" preferences, the package's SETTING_CHANGED action is broadcast, and the
 * main looper is idled so the service's receiver has run before anything is asserted. Live
 * notification threads are counted by reflection over every running thread.
 */
package com.calbevex.simpletools.memoryoptimize;

import static com.calbevex.simpletools.common.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.brilanor.supercleaner.module.CleanerDevice.Processes;
import com.calbevex.simpletools.common.utils.ApplicationUtils;
import com.calbevex.simpletools.memoryoptimize.logic.MemoryOptimizeLogic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowService;

import java.lang.reflect.Field;
import java.util.Collections;

/** The memory notification, the clean on screen off and the settings it follows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Processes.class)
public class NotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<NotificationService> controller;
    private ShadowService service;

    @Before
    public void setUp() throws Exception {
        // Fills the static process rows and saves the whitelist before the service exists, so rows
        // and whitelist entries from an earlier test cannot reach this service.
        OneClickCleanTest.runningProcesses();
        controller = Robolectric.buildService(NotificationService.class).create();
        // The shadow records the service's foreground notifications and its stop calls, which the
        // tests read back.
        service = shadowOf(controller.get());
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Sending alone only queues the broadcast; idling the main looper runs the receivers now,
        // so the next line sees their effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setNotification(boolean enable) {
        // commit() writes before it returns, unlike apply(), so the receiver that runs during
        // broadcast() reads the new value.
        app.getSharedPreferences("config", 0).edit().putBoolean("notification_enable", enable).commit();
        broadcast(app.getPackageName() + ".SETTING_CHANGED");
    }

    @Test
    public void showsUsedMemoryAndOpensTheListOnTap() throws Exception {
        // The notification is posted asynchronously, so the test polls for it instead of reading
        // it at once.
        waitFor(() -> service.getLastForegroundNotification() != null);
        Notification notification = service.getLastForegroundNotification();
        // Inflates the notification's RemoteViews into a real view tree, so its text can be read
        // like any TextView.
        View view = notification.contentView.apply(app, null);
        long total = ApplicationUtils.getTotalMemory();
        // The expected used figure is the total less exactly 1 GiB (1L << 30 bytes); with a 4 GiB
        // total both sides format 3 GiB and 4 GiB.
        assertEquals(app.getString(R.string.memory_used, Formatter.formatFileSize(app, total - (1L << 30)), Formatter.formatFileSize(app, total)),
                ((TextView) view.findViewById(R.id.tv_memory_info)).getText().toString());
        // The tap target is checked through the intent saved inside the notification's
        // PendingIntent.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // settings changed twice with the notification on: still the one thread
        setNotification(true);
        setNotification(true);
        // Each SETTING_CHANGED with the notification on must reuse the running thread; a second
        // thread here would mean each change started another.
        assertEquals(1, notificationThreads());

        setNotification(false);
        // With the notification off the service must leave the foreground.
        assertTrue(service.isForegroundStopped());
    }

    /** The live notification threads of this test's service. */
    private long notificationThreads() throws Exception {
        // this$0 is the field an inner class uses to hold its enclosing instance; reading it ties
        // each NotificationThread to the service that made it.
        Field outer = Class.forName(NotificationService.class.getName() + "$NotificationThread").getDeclaredField("this$0");
        outer.setAccessible(true);
        long count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Comparing by identity leaves out notification threads of services from other tests
            // that are still alive in the same JVM.
            if (outer.getDeclaringClass().isInstance(thread) && outer.get(thread) == controller.get()) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void screenOffCleansOnlyWhenAutoCleanIsOnAndSparesWhitelistAndSystem() {
        broadcast(Intent.ACTION_SCREEN_OFF);
        // With auto clean at its default, a screen-off kills nothing.
        assertTrue(Processes.killed.isEmpty());

        MemoryOptimizeLogic.getInstance().setAutoCleanEnable(app, true);
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Of the four rows only com.example.big is a non-system, non-whitelisted installed
        // package; the kept app, the phone app and debuggerd all survive.
        assertEquals(Collections.singletonList("com.example.big"), Processes.killed);
    }

    @Test
    public void stopsItselfOnlyWhenBothFeaturesAreOff() {
        MemoryOptimizeLogic.getInstance().setAutoCleanEnable(app, true);
        setNotification(false);
        // Auto clean still needs the screen-off receiver, so turning off the notification alone
        // must not stop the service.
        assertFalse(service.isStoppedBySelf());

        MemoryOptimizeLogic.getInstance().setAutoCleanEnable(app, false);
        setNotification(false);
        // Only once both features are off does the service call stopSelf.
        assertTrue(service.isStoppedBySelf());
    }
}
