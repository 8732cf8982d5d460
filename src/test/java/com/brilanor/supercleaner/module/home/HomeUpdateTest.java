/*
 * Serves the update API from a JDK HttpServer on a free loopback port. Its /update handler answers
 * with the test's status and reply fields and counts requests, and the app is pointed at it
 * through the brilanor.api.baseUrl system property, which stop clears. startHome builds Home as
 * the launcher does and waits until the expected number of requests were answered and, for a 200
 * reply, until update_last_time was saved. Because requests counts across the whole test, a later
 * startHome(1) proves that no new fetch happened, so the cached reply or a missing base URL served
 * that start. The tests cover the dialog, its buttons, the version entry and dropping the cache on
 * failure.
 */
package com.brilanor.supercleaner.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.brilanor.supercleaner.base.util.PrefUtil;
import com.brilanor.supercleaner.module.CleanerDevice;
import com.calbevex.simpletools.memoryoptimize.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Home's start asks the update API (served here on 127.0.0.1), caches the reply and shows the
 * update dialog; the drawer's version entry forces it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeUpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    /**
     * 200 by default; the error test sets 500 before Home starts.
     */
    private int status = 200;
    private String reply;

    @Before
    public void serve() throws Exception {
        CleanerDevice.reset();
        // Port 0 lets the system choose a free port, read back below for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the content length.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counted after close, so a counted request has been fully answered.
            requests.incrementAndGet();
        });
        server.start();
        System.setProperty("brilanor.api.baseUrl",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/update");
    }

    @After
    public void stop() {
        System.clearProperty("brilanor.api.baseUrl");
        server.stop(0);
    }

    private static String reply(int code, String link) {
        // The JSON log holds a backslash followed by n; the first test expects a real line break
        // in the dialog, so the text is converted before display.
        return "{\"cacheTime\":60,\"contents\":[{\"updateVersionCode\":" + code
                + ",\"updateVersionName\":\"3.4\",\"updateLog\":\"faster\\\\nsmaller\",\"updateLink\":\""
                + link + "\"}]}";
    }

    /** Started as the launcher starts it; waits until the reply (if any) is handled. */
    private HomeActivity startHome(int expectedRequests) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup().get();
        // a served reply is handled when its fetch time is saved; a failed one leaves nothing
        CleanerDevice.waitFor(() -> requests.get() >= expectedRequests
                && (status != 200 || PrefUtil.getLong("update_last_time") != 0), 10000);
        // The exact count also catches an extra fetch.
        assertEquals(expectedRequests, requests.get());
        return home;
    }

    private static void tapVersionEntry(HomeActivity home) {
        NavigationView nav = home.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(R.id.nav_version_name, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog shownDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    @Test
    public void theServedUpdateOpensTheDialogAndItsLinkInTheBrowser() throws Exception {
        // 34000 is newer than this build, so the dialog shows.
        reply = reply(34000, "http://127.0.0.1/cleaner.apk");
        HomeActivity home = startHome(1);

        AlertDialog dialog = shownDialog();
        assertEquals("faster\nsmaller",
                ((TextView) dialog.findViewById(R.id.title_dialog_update)).getText().toString());
        NavigationView nav = home.findViewById(R.id.navigation_view);
        // The version entry's title becomes new_version followed by the served name.
        assertEquals(app.getString(R.string.new_version) + "3.4",
                nav.getMenu().findItem(R.id.nav_version_name).getTitle().toString());
        assertEquals(34000, PrefUtil.getInt("version_code"));

        // The positive button opens the served link with ACTION_VIEW.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/cleaner.apk", browser.getDataString());
    }

    @Test
    public void theCachedReplyServesLaterStartsAndDontShowAgainHoldsUnlessForced() throws Exception {
        reply = reply(34000, "");
        startHome(1);
        AlertDialog first = shownDialog();
        // This row sets the flag that keeps the dialog from showing on later starts.
        first.findViewById(R.id.ll_dialog_update).performClick();
        assertTrue(PrefUtil.getBoolean("no_longer_show_update_dialog"));
        first.dismiss();

        // The shared counter stays at 1, so the cached reply served this start, and no new dialog
        // appeared.
        HomeActivity home = startHome(1);
        assertEquals(first, ShadowDialog.getLatestDialog());
        // The version entry shows the dialog despite the flag.
        tapVersionEntry(home);
        AlertDialog forced = shownDialog();
        assertTrue(forced != first);

        // an empty link updates through the market
        CleanerDevice.install("com.coolapk.market", false, 0);
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), intent.getDataString());
        assertEquals("com.coolapk.market", intent.getPackage());

        PrefUtil.putBoolean("no_longer_show_update_dialog", false);
        // With the flag cleared the cached reply shows a new dialog, still on one request.
        startHome(1);
        assertTrue(shownDialog() != forced);
    }

    @Test
    public void aVersionNotNewerThanThisBuildShowsNoDialog() throws Exception {
        reply = reply(33000, "");
        HomeActivity home = startHome(1);
        // The version code is saved even when it is not newer.
        assertEquals(33000, PrefUtil.getInt("version_code"));
        assertNull(ShadowDialog.getLatestDialog());
        tapVersionEntry(home);
        // Neither the start nor the version entry shows a dialog; the entry shows the
        // latest_version toast.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerErrorOrNoBaseUrlDropsTheExpiredCacheAndShowsNothing() throws Exception {
        // Seeds a cached update so the test can show a failed fetch clearing it.
        PrefUtil.putInt("version_code", 34000);
        PrefUtil.putString("version_name", "3.4");
        PrefUtil.putString("update_log", "old");
        status = 500;
        reply = "down";
        HomeActivity home = startHome(1);
        assertNull(ShadowDialog.getLatestDialog());
        // The 500 reply leaves version_code at 0.
        assertEquals(0, PrefUtil.getInt("version_code"));

        PrefUtil.putInt("version_code", 34000);
        System.clearProperty("brilanor.api.baseUrl");
        // With no base URL the counter stays at 1, so no request was made.
        home = startHome(1);
        assertNull(ShadowDialog.getLatestDialog());
        tapVersionEntry(home);
        assertEquals(app.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
    }
}
