/*
 * Covers the result screen after a clean: its storage, freed-size and ad views, the app card with
 * uninstall, the picture manager entry, the careful-junk categories and their bulk clean, the rate
 * dialog, and leaving the app. Two helpers reach the screen, either by the full path through
 * launcher, home scan, clean and sweeper, or straight from the launcher by stamping clean_time as
 * now. Rows of rv_deep are read by adapter position: 0 is the app card, 1 the picture manager, 2
 * to 5 the junk categories while any are left, and the last row holds quit. The 1600dp-tall
 * qualifier lets findViewHolderForAdapterPosition reach lower rows without scrolling.
 */
package com.brilanor.supercleaner.module.share;

import static com.brilanor.supercleaner.module.CleanerDevice.analyticsEvent;
import static com.brilanor.supercleaner.module.CleanerDevice.next;
import static com.brilanor.supercleaner.module.CleanerDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilanor.supercleaner.base.Constants;
import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.base.util.PrefUtil;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.data.entity.AppGroupItem;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.module.CleanerDevice;
import com.brilanor.supercleaner.module.appma.AppManagerActivity;
import com.brilanor.supercleaner.module.home.HomeActivity;
import com.brilanor.supercleaner.module.home.SweeperActivity;
import com.brilanor.supercleaner.module.launcher.LauncherActivity;
import com.brilanor.supercleaner.module.picmanger.PicManagerActivity;
import com.calbevex.simpletools.memoryoptimize.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.time.Duration;

/** The result screen after a clean, and leaving the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanerDevice.Processes.class, qualifiers = "w400dp-h1600dp")
public class ShareActivityTest {

    /**
     * Rebuilt in setUp for each test with all permissions granted, so the launcher skips its
     * permission dialogs.
     */
    private CleanerDevice device;
    /**
     * Set by either helper; each call to showTheResultAgain replaces it with the newest result
     * screen.
     */
    private ShareActivity share;

    @Before
    public void setUp() throws Exception {
        device = new CleanerDevice().grantPermissions();
    }

    @After
    public void tearDown() throws Exception {
        CleanerDevice.reset();
    }

    /** Launcher, Home scan, clean, sweeper, result: as a user gets there. */
    private void cleanThenShowTheResult() throws Exception {
        // Creates the junk files the home scan finds; cleaned below is the sum of the five sizes
        // it frees.
        device.layOutJunk();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(launcher::isFinishing, 2000);
        HomeActivity home = next(launcher);
        // Waits up to 15 s for the home title's progress bar to go, meaning the scan has finished,
        // before tapping clean.
        waitFor(() -> home.findViewById(R.id.progressbar_home_title).getVisibility() == View.GONE, 15000);
        home.findViewById(R.id.bt_home_bottom_clean).performClick();
        // The removal of this xlog file is the sign that the clean has run, after which Home has
        // started the sweeper.
        waitFor(() -> !new File(device.root, "Tencent/MicroMsg/xlog/a.xlog").exists(), 10000);
        SweeperActivity sweeper = next(home);
        // Six seconds of main-looper time let the sweeper run until it starts the result screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        share = next(sweeper);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The result screen reached straight from the launcher, within two minutes of a clean. */
    private void showTheResultAgain() throws Exception {
        // A clean time of now is inside the two-minute window, so the launcher opens ShareActivity
        // directly.
        PrefUtil.putLong("clean_time", System.currentTimeMillis());
        share = next(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private View row(int position) {
        RecyclerView list = share.findViewById(R.id.rv_deep);
        // Returns null-based failure if the row is not laid out; the tall screen qualifier keeps
        // rows 0 to 5 on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View parent, int id) {
        // A null parent searches the whole window, for views outside the list such as tv_des or
        // tv_size_share.
        return ((TextView) (parent == null ? share.getWindow().getDecorView() : parent).findViewById(id)).getText().toString();
    }

    /**
     * Confirms the latest dialog with its positive button, idles 50 ms so the posted work runs,
     * and returns the dialog that was confirmed.
     */
    private static AlertDialog confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return dialog;
    }

    @Test
    public void theResultShowsStorageAppsPicturesAndTheCarefulJunkLeftThenCleansIt() throws Exception {
        cleanThenShowTheResult();
        File storage = Environment.getExternalStorageDirectory();
        assertEquals(share.getString(R.string.storage_status, FileSizeUtil.formatSize(storage.getFreeSpace()),
                FileSizeUtil.formatSize(storage.getTotalSpace())), text(null, R.id.tv_des));
        // The progress bar's scale runs from 0 to 10000.
        assertEquals(10000, ((ProgressBar) share.findViewById(R.id.pb_status)).getMax());
        // 1000 + 3000 + 4096 + 5000 + 800 = 13896 bytes, the size of the junk the clean removed.
        long cleaned = 1000 + 3000 + 4096 + 5000 + 800;
        assertEquals(FileSizeUtil.formatSize(cleaned), text(null, R.id.tv_size_share));
        assertEquals(View.GONE, share.findViewById(R.id.cv_ad).getVisibility()); // no ad

        // the app card: the two user apps, uninstall and "more"
        ListView apps = row(0).findViewById(R.id.lv_app_list);
        assertEquals(2, apps.getCount());
        // The card's total is both apps together, 4000 + 9000 = 13000.
        assertTrue(text(row(0), R.id.tv_app_size).contains(FileSizeUtil.formatSize(4000 + 9000)));
        View first = apps.getAdapter().getView(0, null, apps);
        assertEquals("com.user.app", text(first, R.id.tv_name_app));
        first.findViewById(R.id.button_app).performClick();
        Intent uninstall = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.user.app", uninstall.getDataString());
        // The package is removed from the shadow package manager before the result arrives, as it
        // would be after a real uninstall, so the screen's reload finds one app left.
        shadowOf(device.app.getPackageManager()).deletePackage("com.user.app");
        shadowOf(share).receiveResult(uninstall, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(1, ((ListView) row(0).findViewById(R.id.lv_app_list)).getCount());
        // The uninstalled app's 4000 bytes are added to the freed total: 13896 + 4000 = 17896.
        assertEquals(FileSizeUtil.formatSize(cleaned + 4000), text(null, R.id.tv_size_share));
        row(0).findViewById(R.id.tv_uninstall_more).performClick();
        assertEquals(AppManagerActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());

        // the picture manager, then the four categories of what was left to clean with care:
        // WeChat's pictures, voice, videos and files
        row(1).performClick();
        assertEquals(PicManagerActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        int[] names = {R.string.picture, R.string.audio, R.string.video, R.string.file};
        // Sizes in the order of names, one per category row from 2 to 5.
        long[] sizes = {7000, 600, 6000, 500};
        for (int i = 0; i < 4; i++) {
            assertEquals(share.getString(names[i]), text(row(2 + i), R.id.tv_name_junk_type));
            assertEquals(FileSizeUtil.formatSize(sizes[i]), text(row(2 + i), R.id.tv_size_junk_type));
        }
        // the picture manager's row, reused for a category as the list scrolls, shows its size
        RecyclerView deep = share.findViewById(R.id.rv_deep);
        RecyclerView.ViewHolder reused = deep.findViewHolderForAdapterPosition(1);
        // Binding category position 2 into the picture manager's holder simulates recycling; the
        // size view that row hides must be shown again.
        deep.getAdapter().onBindViewHolder(reused, 2);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.tv_size_junk_type).getVisibility());

        share.findViewById(R.id.tv_deep_clean_all).performClick();
        confirm();
        Dialog cleaning = ShadowDialog.getLatestDialog();
        // Waits up to 10 s for the cleaning dialog to dismiss itself, which it does when the clean
        // ends.
        waitFor(() -> !cleaning.isShowing(), 10000);
        assertFalse(cleaning.isShowing());
        for (String left : new String[] {"acc/image2/i.jpg", "acc/voice2/v.amr", "acc/video/v.mp4", "Download/f.pdf"}) {
            assertFalse(left, new File(device.root, "Tencent/MicroMsg/" + left).exists());
        }
        // With every category cleaned, only the app card, the picture manager and the quit row
        // remain.
        assertEquals(2 + 1, ((RecyclerView) share.findViewById(R.id.rv_deep)).getAdapter().getItemCount()); // apps, pictures, quit
        assertEquals(View.GONE, share.findViewById(R.id.tv_deep_clean_all).getVisibility());
    }

    @Test
    public void theRateDialogWaitsForTheThresholdOfPreferenceJson() throws Exception {
        // The threshold arrives asynchronously, so the test waits up to 10 s for it to become 3
        // before relying on it.
        waitFor(() -> Constants.rateThreshold == 3, 10000);
        assertEquals(3, Constants.rateThreshold);
        // These preferences and totalSize meet the dialog's other conditions, so only
        // special_count changes between the two runs.
        PrefUtil.putInt("key_app_version_code", 33000);
        PrefUtil.putLong("first_clean_finish_time", System.currentTimeMillis() - 4 * 24 * 3600_000L);
        PrefUtil.putInt("open_time", 2);
        CleanDataManager.getInstance().totalSize = 1;
        PrefUtil.putInt("special_count", 2);
        showTheResultAgain();
        // special_count 2 is below the threshold of 3, so no dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog());

        // At 3 the count reaches the threshold and the dialog appears.
        PrefUtil.putInt("special_count", 3);
        showTheResultAgain();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.bt_rate_positive).performClick();
        assertFalse(rate.isShowing());
        // The positive button closes the dialog and fires an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(share).getNextStartedActivity().getAction());
        showTheResultAgain();
        // After the positive answer a further visit shows no new dialog; the single shown dialog
        // is the earlier one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void doubleBackOnHomeQuitAndDoubleBackInTheCleanDialogCloseEveryScreen() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(launcher::isFinishing, 2000);
        HomeActivity home = next(launcher);
        // Puts a result screen above Home so the exit can be seen closing it as well.
        showTheResultAgain(); // a screen above Home, which the exit closes too
        // The first back only shows the out_toast message; the second, following it, finishes Home
        // and the screen above.
        home.onBackPressed();
        assertEquals(home.getString(R.string.out_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(share.isFinishing());
        assertTrue(analyticsEvent("liang_exit_storagesurplus"));

        // with junk left, back on the result screen is a plain back; its quit closes everything
        CleanDataManager.getInstance().totalSize = 1;
        showTheResultAgain();
        ShareActivity first = share;
        showTheResultAgain();
        share.onBackPressed();
        assertTrue(share.isFinishing());
        // The earlier result screen stays open, since a plain back closes only the screen on top.
        assertFalse(first.isFinishing());
        RecyclerView list = first.findViewById(R.id.rv_deep);
        // The quit row is the adapter's last position; its first child is the TextView that
        // handles the click.
        View quit = ((ViewGroup) list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView).getChildAt(0);
        assertEquals(first.getString(R.string.quit), ((TextView) quit).getText());
        quit.performClick();
        assertTrue(first.isFinishing());

        // two backs in the clean dialog while it still cleans
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> new TestScheduler());
        try {
            // Adds a picture group so the bulk clean has something to do and shows its cleaning
            // dialog.
            CleanDataManager.getInstance().pictureGroups.add(new AppGroupItem(new CleanItem(device.file("DCIM/p.jpg", 10))));
            showTheResultAgain();
            share.findViewById(R.id.tv_deep_clean_all).performClick();
            confirm();
            Dialog cleaning = ShadowDialog.getLatestDialog();
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            cleaning.dispatchKeyEvent(back);
            // The first back during cleaning leaves the dialog open; the second closes it and
            // finishes the screen.
            assertTrue(cleaning.isShowing());
            cleaning.dispatchKeyEvent(back);
            assertFalse(cleaning.isShowing());
            assertTrue(share.isFinishing());
        } finally {
            // In finally, so the stalled scheduler is removed even when an assertion fails and
            // later tests get a working main thread.
            RxAndroidPlugins.reset();
        }
    }
}
