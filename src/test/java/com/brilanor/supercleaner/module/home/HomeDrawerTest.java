/*
 * Starts HomeActivity straight from an Intent on a reset device with a market package installed,
 * then drives the NavigationView menu by item id. tap() returns the intent that Home started,
 * falling back to the application's started intents, or null when neither started one. The tests
 * check which drawer pages open in DisplayActivity and what each shows, the export entry's type
 * extra, update that needs a network, rate clearing the rate prompt, and the share dialogs raised
 * from the drawer and from the toolbar.
 */
package com.brilanor.supercleaner.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.brilanor.supercleaner.base.util.AppUpdateUtil;
import com.brilanor.supercleaner.base.util.PrefUtil;
import com.brilanor.supercleaner.module.CleanerDevice;
import com.brilanor.supercleaner.module.export.CopyDetailActivity;
import com.calbevex.simpletools.memoryoptimize.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home's drawer entries and the toolbar share. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void startHome() throws Exception {
        CleanerDevice.reset();
        // Installs the market package that the update and rate intents are expected to target.
        CleanerDevice.install("com.coolapk.market", false, 0);
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class))
                .setup().get();
        // Runs the work that startup posted before any tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent tap(int entry) {
        NavigationView nav = home.findViewById(R.id.navigation_view);
        // performIdentifierAction fires the item's handler as a tap would, without opening the
        // drawer.
        nav.getMenu().performIdentifierAction(entry, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Some entries start through Home and others through the application context, so both
        // queues are read; null means nothing started.
        return started != null ? started : shadowOf(app).getNextStartedActivity();
    }

    private DisplayActivity page(int entry, int title) {
        Intent intent = tap(entry);
        assertEquals(DisplayActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started intents, so the page is built from the captured one.
        DisplayActivity page = Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();
        assertEquals(app.getString(title),
                ((TextView) page.findViewById(R.id.tv_display_header)).getText().toString());
        return page;
    }

    private static boolean shown(DisplayActivity page, int id) {
        // Only VISIBLE counts; GONE and INVISIBLE both return false.
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pagesOpenInDisplayActivityAndExportInCopyDetail() {
        assertTrue(shown(page(R.id.nav_about, R.string.about), R.id.display_prl_about));
        DisplayActivity contact = page(R.id.nav_contact_us, R.string.contact_us);
        assertTrue(shown(contact, R.id.webview_display_content));
        assertFalse(shown(contact, R.id.display_prl_about));
        DisplayActivity terms = page(R.id.nav_terms_and_privacy_policy, R.string.terms_and_privacy_policy);
        // Terms text must not be empty.
        assertTrue(((TextView) terms.findViewById(R.id.tv_display_content)).getText().length() > 0);

        DisplayActivity ux = page(R.id.ux_improvement, R.string.ux_improvement);
        SwitchCompat uxSwitch = ux.findViewById(R.id.switch_display_title);
        assertTrue(uxSwitch.isChecked());
        // Unchecking the switch must store is_ux_off as true.
        uxSwitch.setChecked(false);
        assertTrue(PrefUtil.getBoolean("is_ux_off"));

        Intent export = tap(R.id.nav_export);
        assertEquals(CopyDetailActivity.class.getName(), export.getComponent().getClassName());
        // The default of 0 keeps a missing extra apart from the expected -1.
        assertEquals(-1, export.getIntExtra("type", 0));
    }

    @Test
    public void updateGoesToTheMarketOnlyWithANetwork() {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline check.
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // With no active network the update entry starts nothing and shows a toast.
        assertNull(tap(R.id.nav_update));
        assertEquals(app.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());

        shadowOf(network).setActiveNetworkInfo(connected);
        Intent market = tap(R.id.nav_update);
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertEquals("com.coolapk.market", market.getPackage());
    }

    @Test
    public void rateOpensTheMarketAndEndsTheRateDialog() {
        assertTrue(AppUpdateUtil.canShowRate());
        assertEquals("com.coolapk.market", tap(R.id.nav_rate).getPackage());
        // After one rate tap canShowRate turns false.
        assertFalse(AppUpdateUtil.canShowRate());
    }

    @Test
    public void drawerAndToolbarShareOpenTheWeChatDialog() {
        // Share starts no intent; it raises a dialog instead.
        assertNull(tap(R.id.nav_share));
        Dialog drawerShare = ShadowDialog.getLatestDialog();
        assertTrue(drawerShare.isShowing());
        drawerShare.findViewById(R.id.rl_root_share_wechat_moments).performClick();
        // Picking a target closes the drawer's dialog.
        assertFalse(drawerShare.isShowing());

        shadowOf(home).clickMenuItem(R.id.menu_share);
        Dialog toolbarShare = ShadowDialog.getLatestDialog();
        // The toolbar share must raise a new dialog, not reshow the drawer's.
        assertTrue(toolbarShare != drawerShare && toolbarShare.isShowing());
        toolbarShare.findViewById(R.id.share_button_cancel).performClick();
        assertFalse(toolbarShare.isShowing());
    }
}
