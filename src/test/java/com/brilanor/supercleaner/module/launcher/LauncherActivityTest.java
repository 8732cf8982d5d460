/*
 * Runs the launcher activity under Robolectric against a fresh CleanerDevice per test and checks
 * where each launch leads: to HomeActivity by default, to ShareActivity alone within two minutes
 * of a clean, or through a permission dialog and then a settings dialog when runtime permissions
 * are refused. Each test builds the launcher, lets it finish, and takes the activity it started
 * with next(). It also checks what a launch leaves behind: a start counter in PrefUtil, one
 * SplashAD log line per ad slot, a network analytics event, and the stored record of installed
 * apps.
 */
package com.brilanor.supercleaner.module.launcher;

import static com.brilanor.supercleaner.module.CleanerDevice.analyticsEvent;
import static com.brilanor.supercleaner.module.CleanerDevice.answerPermissions;
import static com.brilanor.supercleaner.module.CleanerDevice.next;
import static com.brilanor.supercleaner.module.CleanerDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.brilanor.supercleaner.base.util.PrefUtil;
import com.brilanor.supercleaner.module.CleanerDevice;
import com.brilanor.supercleaner.module.appma.AppInfo;
import com.brilanor.supercleaner.module.appma.appinfo.AppInfoManager;
import com.brilanor.supercleaner.module.home.HomeActivity;
import com.brilanor.supercleaner.module.share.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/** The launcher. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Replaced in setUp before every test, so no test sees another's installed packages or granted
     * permissions.
     */
    private CleanerDevice device;

    @Before
    public void setUp() throws Exception {
        device = new CleanerDevice();
        // Installs the one user package that the first test later reads back from AppInfoManager,
        // with 3000 returned as its size.
        device.install("com.user.app", false, 3000);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, pass or fail, so later tests do not inherit preferences or other
        // state left behind by this one.
        CleanerDevice.reset();
    }

    private LauncherActivity launch() throws Exception {
        // setup() drives create, start and resume, so the launcher's start-up logic has already
        // run before the wait begins.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Polls for up to 2000 ms; callers that depend on the launcher having finished assert
        // isFinishing or check next() themselves.
        waitFor(launcher::isFinishing, 2000);
        return launcher;
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets 50 ms of main-looper time pass, so work the click posts, such as the next
        // permission request or dialog, has run before the test inspects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void withoutAnAdInEitherSlotTheLauncherOpensHome() throws Exception {
        // With every permission already granted, no dialog appears and the launch goes straight
        // through to its next screen.
        device.grantPermissions();
        LauncherActivity launcher = launch();

        assertTrue(launcher.isFinishing());
        assertTrue(next(launcher) instanceof HomeActivity);
        List<ShadowLog.LogItem> splash = ShadowLog.getLogsForTag("SplashAD");
        // One log line per slot, slot 1 before slot 2, shows that both slots were tried before the
        // launcher fell back to Home.
        assertEquals(2, splash.size());
        assertTrue(splash.get(0).msg.endsWith("YOUR_AD_POS_ID_1"));
        assertTrue(splash.get(1).msg.endsWith("YOUR_AD_POS_ID_2"));
        // Read again after the second launch, where it is 2, so each launch adds exactly one.
        assertEquals(1, PrefUtil.getInt("start_count"));
        // Which event is logged depends on the device's network type, so any of the three passes.
        assertTrue(analyticsEvent("start_wifi") || analyticsEvent("start_shuju") || analyticsEvent("start_no_net"));
        // the installed apps are written for the result screen's app card
        waitFor(() -> AppInfoManager.loadAppInfos(device.app).size() == 1, 10000);
        AppInfo app = AppInfoManager.loadAppInfos(device.app).get(0);
        assertEquals("com.user.app", app.getPackageName());
        assertEquals(3000, app.getSize());

        launch();
        assertEquals(2, PrefUtil.getInt("start_count"));
    }

    @Test
    public void aCleanLessThanTwoMinutesAgoOpensOnlyTheResultScreen() throws Exception {
        device.grantPermissions();
        // 100,000 ms ago is inside the 120,000 ms window, so the launcher goes to the result
        // screen.
        PrefUtil.putLong("clean_time", System.currentTimeMillis() - 100_000);
        LauncherActivity launcher = launch();
        assertTrue(next(launcher) instanceof ShareActivity);
        // The condition is never true, so this only lets 500 ms pass; a delayed second start, such
        // as Home, would be caught by the next assertion.
        waitFor(() -> false, 500);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals(1, PrefUtil.getInt("start_count"));

        // 130,000 ms is past the 120,000 ms window, so the same launch now goes to Home.
        PrefUtil.putLong("clean_time", System.currentTimeMillis() - 130_000);
        assertTrue(next(launch()) instanceof HomeActivity);
    }

    @Test
    public void deniedPermissionsLeadToTheSettingsDialog() throws Exception {
        // The controller is kept so the test can later pause and resume this same launcher as if
        // it were returning from the system settings.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = controller.get();
        answerPermissions(launcher, PackageManager.PERMISSION_GRANTED); // the package size, asked on every launch
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        click(ask);
        // After the dialog is confirmed, a single request asks for three permissions at once.
        assertEquals(3, shadowOf(launcher).getLastRequestedPermission().requestedPermissions.length);

        int denied = PackageManager.PERMISSION_DENIED;
        // One denied result per requested permission, three in all; this shows the settings dialog
        // and keeps the launcher open.
        answerPermissions(launcher, denied, denied, denied);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second dialog must be a different, newly shown one, not the permission prompt still
        // on screen.
        assertTrue(settings != ask && settings.isShowing());
        assertFalse(launcher.isFinishing());
        click(settings);
        Intent toSettings = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, toSettings.getAction());
        // The data string is "package:" plus the app's own package name, which opens this app's
        // details page in the system settings.
        assertEquals("package:" + launcher.getPackageName(), toSettings.getDataString());

        // back from the settings with the permissions: the launch goes on
        controller.pause();
        device.grantPermissions();
        controller.resume();
        waitFor(launcher::isFinishing, 2000);
        assertTrue(next(launcher) instanceof HomeActivity);

        // still without one of them, back on the settings dialog closes the launcher
        shadowOf(device.app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LauncherActivity second = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        answerPermissions(second, PackageManager.PERMISSION_GRANTED);
        click((AlertDialog) ShadowDialog.getLatestDialog());
        answerPermissions(second, denied);
        // A back key on the settings dialog finishes the launcher instead of sending the user to
        // the settings.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(second.isFinishing());
        // Another 500 ms pass, so a delayed start would show up; none must follow.
        waitFor(() -> false, 500);
        assertNull(next(second));
    }
}
