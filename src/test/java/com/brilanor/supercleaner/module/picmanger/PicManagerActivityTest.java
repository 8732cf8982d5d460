/*
 * Creates seven files across storage folders before each test, marks the process stage, and opens
 * the picture manager, whose lists load in the background behind a progress view. Tests then read
 * the tabs through Screens.tab with numeric keys and read CleanDataManager's shared picCamera list
 * to find which picture backs which row. One test checks a camera picture and deletes it; the
 * other adds a screenshot, opens a picture in PicViewActivity, and follows its page counter
 * through paging and recreation.
 */
package com.brilanor.supercleaner.module.picmanger;

import static com.brilanor.supercleaner.module.CleanerDevice.file;
import static com.brilanor.supercleaner.module.CleanerDevice.waitFor;
import static com.brilanor.supercleaner.module.detail.Screens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brilanor.supercleaner.base.util.AppProcessState;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.module.detail.ListFragment;
import com.brilanor.supercleaner.module.detail.Screens;
import com.brilanor.supercleaner.module.picviewer.PicViewActivity;
import com.brilanor.supercleaner.widget.CustomTitle;
import com.calbevex.simpletools.memoryoptimize.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The result screen's picture manager entry scans the storage's media folders into four tabs
 * and deletes the checked pictures; a picture opens in PicViewActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PicManagerActivityTest {

    /**
     * The application context used for string resources and for building intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The storage root that the file() fixtures are written under, used again to check which files
     * are still on disk.
     */
    private final File root = Environment.getExternalStorageDirectory();

    @Before
    public void files() throws Exception {
        // Camera and Pictures images are mixed with a video, a text file, a root-level picture and
        // a picture under Music, so the tab counts below show which paths the scan takes in.
        String[] paths = {"DCIM/Camera/c1.jpg", "DCIM/Camera/c2.jpg", "Pictures/p.png", "Download/v.mp4",
                "r.png", "Download/readme.txt", "Music/m.jpg"};
        for (int i = 0; i < paths.length; i++) {
            // Each file gets a different second argument, from 1 to 7.
            file(paths[i], i + 1);
        }
        // LauncherActivity sets it; the lists load only in a process that the launcher started
        AppProcessState.getInstance().setStage(1);
    }

    /**
     * The test intent carries no extras beyond the target component.
     */
    private PicManagerActivity start() throws Exception {
        PicManagerActivity activity = Robolectric.buildActivity(PicManagerActivity.class,
                new Intent(app, PicManagerActivity.class)).setup().get();
        // The progress view turns GONE only when the scan has finished, so tab contents are read
        // only after that, with a 10 s limit.
        waitFor(() -> activity.findViewById(R.id.pb_copy_detail).getVisibility() == View.GONE, 10000);
        return activity;
    }

    private static View row(ListFragment fragment, CleanItem item) {
        // The row is found by the item's index in the adapter's data, so it follows the list's
        // order rather than the order the files were created in.
        return Screens.row(fragment.getView().findViewById(R.id.rv_list_fragment), fragment.adapter.getData().indexOf(item));
    }

    @Test
    public void deletesTheCheckedPicturesOfTheShownTab() throws Exception {
        PicManagerActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tab_careful_desc);
        // Four tabs with camera second: the tab at index 1 carries the pic_camera label.
        assertEquals(4, tabs.getTabCount());
        assertEquals(app.getString(R.string.pic_camera), tabs.getTabAt(1).getText().toString());
        // no screenshots: the first tab with pictures opens
        assertEquals(1, activity.<ViewPager>findViewById(R.id.vp_careful_desc).getCurrentItem());
        assertEquals(1, tab(activity, 13).adapter.getData().size());
        assertEquals(2, tab(activity, 14).adapter.getData().size());
        ListFragment camera = tab(activity, 12);
        List<CleanItem> pictures = CleanDataManager.getInstance().picCamera;
        assertEquals(2, pictures.size());
        // The order of picCamera is not fixed, so c2 is picked by name: index 0 if that item is
        // c2, otherwise index 1.
        CleanItem c2 = pictures.get(pictures.get(0).name.equals("c2.jpg") ? 0 : 1);
        // Clicking the checkbox sets the title's check status to 1 and enables the clean button,
        // which was the state needed to delete.
        row(camera, c2).findViewById(R.id.cb_detail_item).performClick();
        assertEquals(1, ((CustomTitle) activity.findViewById(R.id.title_careful_detail)).getCheckStatus());
        assertTrue(activity.findViewById(R.id.tv_clean_copy_detail).isEnabled());

        // the clean dialog's animations restart each other: frames only when the clock moves
        ShadowChoreographer.setPaused(true);
        activity.findViewById(R.id.tv_clean_copy_detail).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(app.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // Only the checked c2 is removed; c1 stays on disk and in the camera list, which drops
        // from 2 to 1 entries.
        assertFalse(new File(root, "DCIM/Camera/c2.jpg").exists());
        assertTrue(new File(root, "DCIM/Camera/c1.jpg").exists());
        assertEquals(1, camera.adapter.getData().size());
        // A picture under another tab is left alone even though that tab was loaded too.
        assertTrue(new File(root, "Pictures/p.png").exists());
    }

    @Test
    public void screenshotsHaveTheirTabAndAPictureOpensInTheViewerThatCountsThePages() throws Exception {
        // Added before start() so the scan finds it and the screenshots tab, key 11, has one
        // entry.
        file("Pictures/Screenshots/Screenshot_1.png", 1);
        PicManagerActivity activity = start();
        assertEquals(1, tab(activity, 11).adapter.getData().size());
        List<CleanItem> pictures = CleanDataManager.getInstance().picCamera;
        // Opens the second entry of picCamera; the viewer then reports page 2 of 2, a 1-based
        // position out of the camera list's size.
        row(tab(activity, 12), pictures.get(1)).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicViewActivity.class.getName(), intent.getComponent().getClassName());
        // The viewer is built from the exact intent the manager fired, so it receives the same
        // extras a real start would.
        ActivityController<PicViewActivity> controller = Robolectric.buildActivity(PicViewActivity.class, intent).setup();
        PicViewActivity viewer = controller.get();
        TextView index = viewer.findViewById(R.id.index_pic_view);
        assertEquals("2/2", index.getText().toString());
        // Paging to index 0 updates the counter at once, to 1/2.
        viewer.<ViewPager>findViewById(R.id.vp_pic_view).setCurrentItem(0);
        assertEquals("1/2", index.getText().toString());
        // turned: the viewer is made again on the same pictures and page
        viewer = controller.recreate().get();
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.index_pic_view)).getText().toString());
        // The back icon finishes the viewer.
        viewer.findViewById(R.id.iv_back_pic_view).performClick();
        assertTrue(viewer.isFinishing());
    }
}
