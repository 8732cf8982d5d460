/*
 * Drives the export of checked files end to end under Robolectric. setUp puts one junk group into
 * the shared CleanDataManager with two files, only a.log checked; open() shows that group in
 * DetailActivity, and copy() taps the copy action and returns the progress dialog it raises. The
 * tests then read the external storage root: the checked file lands under
 * easycleaner_export/other, storage with no free blocks ends in a failure dialog, and cancelling
 * stops the copy. CopyDetailActivity is checked for its tab count, its first tab and deleting
 * exported files. Tests that swap RxJava's io scheduler for a TestScheduler hold background work
 * until triggerActions, and reset the plugins in finally.
 */
package com.brilanor.supercleaner.module.export;

import static com.brilanor.supercleaner.module.CleanerDevice.file;
import static com.brilanor.supercleaner.module.CleanerDevice.next;
import static com.brilanor.supercleaner.module.CleanerDevice.waitFor;
import static com.brilanor.supercleaner.module.detail.Screens.idle;
import static com.brilanor.supercleaner.module.detail.Screens.item;
import static com.brilanor.supercleaner.module.detail.Screens.list;
import static com.brilanor.supercleaner.module.detail.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilanor.supercleaner.base.util.AppProcessState;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.data.entity.AppGroup2;
import com.brilanor.supercleaner.module.CleanerDevice;
import com.brilanor.supercleaner.module.detail.DetailActivity;
import com.calbevex.simpletools.memoryoptimize.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** "copy" on a detail screen exports the checked files; the export screen manages them. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /**
     * ShadowStatFs stats registered for this directory decide whether an export fits.
     */
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * Shared singleton: setUp adds to its items list, and the first test reads the exported lists
     * it fills.
     */
    private final CleanDataManager data = CleanDataManager.getInstance();

    /** An app's plain junk, its group expanded on Home, opened in DetailActivity. */
    @Before
    public void setUp() throws Exception {
        CleanerDevice.reset();
        AppProcessState.getInstance().setStage(1);
        AppGroup2 junk = new AppGroup2();
        junk.title = "junk";
        // item() with careful false sets selected true, so a.log (100 bytes) is checked.
        junk.files.add(item("Android/data/com.app/cache/a.log", 100, 0, false));
        junk.files.add(item("Android/data/com.app/cache/b.log", 200, 0, false));
        // Overrides the selected flag that item() set, leaving b.log unchecked so the test can
        // show it is not exported.
        junk.files.get(1).selected = false;
        data.items.add(junk);
    }

    private DetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("position", 0);
        // setup() runs create, start, resume and visible, so the bottom actions are ready to
        // click.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static Dialog copy(DetailActivity detail) {
        // The export runs behind a dialog, so copy() asserts that it is showing right after the
        // tap and callers then wait for it to hide.
        detail.findViewById(R.id.tv_copy_bottom_navigation).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        return progress;
    }

    @Test
    public void theCheckedFilesAreExportedThenListedByTypeAndDeleted() throws Exception {
        // The shadow StatFs for the root reports 100 blocks in all, 100 free and 100 available, so
        // the export fits.
        ShadowStatFs.registerStats(root, 100, 100, 100);
        // A picture already under the export root gives the pictures tab one file, which the
        // drawer case below depends on.
        file("easycleaner_export/picture/p.jpg", 10);
        DetailActivity detail = open();
        Dialog progress = copy(detail);
        waitFor(() -> !progress.isShowing(), 10000);
        assertEquals(detail.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
        File exported = new File(root, "easycleaner_export/other/a.log");
        // 100 bytes is the size item() gave a.log, so the whole file was copied.
        assertEquals(100, exported.length());
        assertFalse(new File(root, "easycleaner_export/other/b.log").exists());

        // "view" opens the export screen on the tab of what this screen exports
        detail.findViewById(R.id.tv_view_bottom_navigation).performClick();
        // next(detail) yields the activity that the view tap started.
        CopyDetailActivity copy = next(detail);
        // The tabs are only read after the progress bar is GONE.
        waitFor(() -> copy.findViewById(R.id.pb_copy_detail).getVisibility() == View.GONE, 10000);
        ViewPager pager = copy.findViewById(R.id.vp_careful_desc);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(copy.getString(R.string.other), pager.getAdapter().getPageTitle(4));
        // The pager opens on index 4, the "other" page, because this screen exported an "other"
        // file.
        assertEquals(4, pager.getCurrentItem());
        assertEquals(1, data.exportedOthers.size());
        assertEquals(1, data.exportedPictures.size());

        // list() finds the fragment whose fragmentType is 5; the test treats it as the others tab,
        // the only one holding a.log.
        RecyclerView others = list(copy, 5);
        TextView clean = copy.findViewById(R.id.tv_clean_copy_detail);
        // row() lays the list out at 480 by 3000 so the view holder exists; checking its box
        // enables the clean action.
        row(others, 0).findViewById(R.id.cb_detail_item).performClick();
        assertTrue(clean.isEnabled());
        clean.performClick();
        Dialog cleaning = ShadowDialog.getLatestDialog();
        waitFor(() -> !cleaning.isShowing(), 10000);
        assertEquals(copy.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertFalse(exported.exists());
        assertTrue(data.exportedOthers.isEmpty());
        // Only the checked file in the others tab is deleted; the picture in its own tab stays.
        assertTrue(new File(root, "easycleaner_export/picture/p.jpg").exists());

        copy.findViewById(R.id.tv_see_copy_detail).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // from the drawer (no type) it opens on the first tab with files: pictures
        Intent drawer = new Intent(copy, CopyDetailActivity.class).putExtra("type", -1);
        // Type -1 is the extra that the drawer's export entry sends, as HomeDrawerTest asserts.
        CopyDetailActivity fromDrawer = Robolectric.buildActivity(CopyDetailActivity.class, drawer).setup().get();
        waitFor(() -> fromDrawer.findViewById(R.id.pb_copy_detail).getVisibility() == View.GONE, 10000);
        // Index 1 is the pictures page, the first with files, since the others tab was emptied
        // above.
        assertEquals(1, ((ViewPager) fromDrawer.findViewById(R.id.vp_careful_desc)).getCurrentItem());
    }

    @Test
    public void theTitleWaitsForTheTabsToLoad() throws Exception {
        TestScheduler io = new TestScheduler();
        // Every io scheduler becomes the TestScheduler, so the tab loading stays pending while the
        // title is clicked.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            CopyDetailActivity copy = Robolectric.buildActivity(CopyDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), CopyDetailActivity.class)).setup().get();
            View title = copy.findViewById(R.id.title_careful_detail);
            // The two title clicks and the checkbox click all land before any tab has loaded.
            title.performClick();
            title.performClick();
            title.findViewById(R.id.cb_custom_title).performClick();
            // triggerActions runs the held io work; idle then runs what that work posted to the
            // main looper.
            io.triggerActions();
            idle();
            assertEquals(5, ((ViewPager) copy.findViewById(R.id.vp_careful_desc)).getAdapter().getCount());
        } finally {
            // Restored in finally so the later tests get the real io scheduler even when an assert
            // fails.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void anExportThatDoesNotFitEndsInTheFailureDialog() throws Exception {
        // No free or available blocks, so the export cannot fit.
        ShadowStatFs.registerStats(root, 100, 0, 0);
        DetailActivity detail = open();
        Dialog progress = copy(detail);
        waitFor(() -> !progress.isShowing(), 10000);
        assertFalse(new File(root, "easycleaner_export/other/a.log").exists());
        Dialog failure = ShadowDialog.getLatestDialog();
        assertTrue(failure.isShowing());
        // The failure dialog's standard message view holds the export_fail text.
        assertEquals(detail.getString(R.string.export_fail),
                ((TextView) failure.findViewById(android.R.id.message)).getText());
    }

    @Test
    public void theProgressDialogsCancelStopsTheExport() throws Exception {
        ShadowStatFs.registerStats(root, 100, 100, 100);
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            ProgressDialog progress = (ProgressDialog) copy(open());
            // The positive button is clicked while the io work is still held, so the cancel comes
            // before any file is copied.
            progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The held work is released only after the cancel, and the asserts below show that it
            // copies nothing and shows no toast.
            io.triggerActions();
            idle();
        } finally {
            RxJavaPlugins.reset();
        }
        // Checked after finally, with the real scheduler restored; the progress dialog must have
        // closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(root, "easycleaner_export/other/a.log").exists());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
