/*
 * Robolectric tests that start HomeActivity over files made by CleanerDevice, wait for its scan to
 * finish and follow Home's rows into DetailActivity and CarefulDetailActivity. The rows field is
 * the same list Home's adapter shows, so a test can find a category in it or insert entries itself
 * and then notify the adapter. Each test changes checks on a detail screen, leaves it, and after
 * pausing and resuming Home reads those checks back on the category or app and on Home's clean
 * button.
 */
package com.brilanor.supercleaner.module.detail;

import static com.brilanor.supercleaner.module.CleanerDevice.file;
import static com.brilanor.supercleaner.module.CleanerDevice.next;
import static com.brilanor.supercleaner.module.CleanerDevice.waitFor;
import static com.brilanor.supercleaner.module.detail.Screens.item;
import static com.brilanor.supercleaner.module.detail.Screens.list;
import static com.brilanor.supercleaner.module.detail.Screens.row;
import static com.brilanor.supercleaner.module.detail.Screens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilanor.supercleaner.base.util.AppProcessState;
import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.data.entity.AppGroup;
import com.brilanor.supercleaner.data.entity.CategoryEntity;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.data.entity.ProfessionalEntity;
import com.brilanor.supercleaner.module.CleanerDevice;
import com.brilanor.supercleaner.module.home.HomeActivity;
import com.brilanor.supercleaner.widget.CustomCheckBox;
import com.calbevex.simpletools.memoryoptimize.R;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** From Home's rows into the detail screens and back, the checks kept. */
@RunWith(RobolectricTestRunner.class)
public class DrillDownTest {

    /**
     * Inserting here changes Home's list only after notifyDataSetChanged on its adapter.
     */
    private final List<MultiItemEntity> rows = CleanDataManager.getInstance().items;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private RecyclerView homeList;

    @Before
    public void setUp() throws Exception {
        CleanerDevice.reset();
        AppProcessState.getInstance().setStage(1);
    }

    /**
     * The scan counts as done once the title progress bar is GONE, and the test fails if that
     * takes more than 15 seconds.
     */
    private void startHome() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        homeList = home.findViewById(R.id.recyclerview_home_result);
        waitFor(() -> home.findViewById(R.id.progressbar_home_title).getVisibility() == View.GONE, 15000);
    }

    private String confirm(long size) {
        return home.getString(R.string.confirm, FileSizeUtil.formatSize(size));
    }

    /**
     * Clicks the row's checkbox only; clicking the row body does something else, as the installer
     * intent below shows.
     */
    private static void tick(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.cb_detail_item).performClick();
    }

    @Test
    public void aCategoryRowListsItsAppsAndItsChecksGoBackToHome() throws Exception {
        // Two stray APKs, 1000 and 3000 bytes, expected together under the garbage_pack category.
        file("a.apk", 1000);
        file("Download/b.apk", 3000);
        startHome();
        CategoryEntity apks = null;
        for (MultiItemEntity entity : rows) {
            // The loop keeps the last category with that title; if none matches, apks stays null
            // and the size check fails.
            if (entity instanceof CategoryEntity && ((CategoryEntity) entity).title.equals(home.getString(R.string.garbage_pack))) {
                apks = (CategoryEntity) entity;
            }
        }
        assertEquals(2, apks.apps.size());

        row(homeList, rows.indexOf(apks)).performClick();
        DetailActivity detail = next(home);
        RecyclerView list = detail.findViewById(R.id.rv_list_fragment);
        TextView confirm = detail.findViewById(R.id.bt_desc_bottom);
        CustomCheckBox all = detail.findViewById(R.id.cb_custom_title);
        assertEquals(apks.title, ((TextView) detail.findViewById(R.id.tv_title_custom_title)).getText());
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.bottom_navigation).getVisibility());
        // Both APKs start checked: 1000 + 3000 = 4000, and the title shows status 2, all checked.
        assertEquals(confirm(4000), confirm.getText());
        assertEquals(2, all.getCheckStatus());

        // The test does not rely on the apps' order, so it finds the index of the 1000 byte APK.
        int small = apks.apps.get(0).totalSize == 1000 ? 0 : 1;
        // Unchecking it leaves 3000 bytes and status 1, partly checked.
        tick(list, small);
        assertFalse(apks.apps.get(small).selected);
        assertEquals(confirm(3000), confirm.getText());
        assertEquals(1, all.getCheckStatus());
        // From partly checked, the title click checks all (2); a second click clears all (0).
        all.performClick();
        assertEquals(2, apks.selectState());
        all.performClick();
        assertEquals(0, apks.selectState());
        assertEquals(confirm(0), confirm.getText());
        // Only a.apk is checked again, 1000 bytes, for the clean and Home checks below.
        tick(list, small);

        // a stray APK row opens the installer
        row(list, small).performClick();
        Intent install = shadowOf(detail).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("a.apk"));

        // Confirm finishes the detail screen; pause and resume let Home show the category as
        // partly checked and a clean button of 1000 bytes.
        confirm.performClick();
        assertTrue(detail.isFinishing());
        controller.pause().resume();
        assertEquals(1, apks.selectState());
        assertEquals(home.getString(R.string.button_clean, FileSizeUtil.formatSize(1000)),
                ((TextView) home.findViewById(R.id.bt_home_bottom_clean)).getText());
    }

    @Test
    public void anAppGroupExpandsAndItsCarefulPartOpensInMediaTabs() throws Exception {
        startHome();
        // what the per-app scan leaves for one app: its junk, and its user's media (careful)
        AppGroup app = new AppGroup();
        app.packageName = "com.app";
        app.label = "App";
        app.children = new ArrayList<>();
        app.addFile(item("Android/data/com.app/cache/c.tmp", 100, 0, false));
        CleanItem picture = item("app/p.jpg", 200, 1, true);
        CleanItem audio = item("app/s.amr", 300, 2, true);
        CleanItem video = item("app/v.mp4", 400, 3, true);
        app.addFile(picture);
        app.addFile(audio);
        app.addFile(video);
        // A ProfessionalEntity header at position 0 and the app at position 1, so the app's rows
        // open just below it.
        rows.add(0, new ProfessionalEntity(2));
        rows.add(1, app);
        homeList.getAdapter().notifyDataSetChanged();

        // Expanding puts the app's children after it, with the child at index 1 landing at rows
        // index 3.
        row(homeList, 1).performClick();
        assertTrue(app.isExpanded());
        assertSame(app.children.get(1), rows.get(3));
        row(homeList, 2).performClick();
        // The row at position 2 starts a screen with position 2 as its extra.
        assertEquals(2, shadowOf(home).getNextStartedActivity().getIntExtra("position", -1));
        // the careful screen on a row that holds no careful part (the list moved) closes at once
        Intent notCareful = new Intent(home, CarefulDetailActivity.class).putExtra("position", 2);
        assertTrue(Robolectric.buildActivity(CarefulDetailActivity.class, notCareful).setup().get().isFinishing());
        row(homeList, 3).performClick();
        CarefulDetailActivity careful = next(home);

        TabLayout tabs = careful.findViewById(R.id.tab_careful_desc);
        // The careful screen's tabs read video, picture, file, audio in that order.
        int[] titles = {R.string.video, R.string.picture, R.string.file, R.string.audio};
        for (int i = 0; i < 4; i++) {
            assertEquals(careful.getString(titles[i]), tabs.getTabAt(i).getText());
        }
        ViewPager pager = careful.findViewById(R.id.vp_careful_desc);
        assertEquals(0, pager.getCurrentItem());
        TextView confirm = careful.findViewById(R.id.tv_confirm_bottom_navigation);
        // No careful file is checked on opening, so the button reads the size of 0.
        assertEquals(confirm(0), confirm.getText());

        // each media type in its tab; ticking careful files shows the tip once
        assertEquals(Collections.singletonList(video), tab(careful, 3).adapter.getData());
        assertEquals(Collections.singletonList(picture), tab(careful, 1).adapter.getData());
        assertEquals(Collections.singletonList(audio), tab(careful, 2).adapter.getData());
        assertTrue(tab(careful, 4).adapter.getData().isEmpty());
        tick(list(careful, 1), 0);
        assertTrue(picture.selected);
        // The first careful file checked shows the tip dialog; after it is dismissed, the audio
        // check below adds no second one.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The pager is moved to page 3 before the audio row is ticked.
        pager.setCurrentItem(3);
        tick(list(careful, 2), 0);
        assertTrue(audio.selected);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The picture's 200 and the audio's 300 bytes give 500.
        assertEquals(confirm(500), confirm.getText());
        assertEquals(2, ((CustomCheckBox) careful.findViewById(R.id.cb_custom_title)).getCheckStatus());
        assertFalse(video.selected);

        careful.onBackPressed();
        assertTrue(careful.isFinishing());
        controller.pause().resume();
        // With the picture and audio checked but the video not, the careful child reads 1, partly
        // checked.
        assertEquals(1, app.children.get(1).selectState());
        // A second click on the app collapses it and takes its children out of Home's rows.
        row(homeList, 1).performClick();
        assertFalse(app.isExpanded());
        assertFalse(rows.contains(app.children.get(1)));
    }
}
