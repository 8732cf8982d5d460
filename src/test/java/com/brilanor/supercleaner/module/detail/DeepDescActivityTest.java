/*
 * Robolectric tests of DeepDescActivity, opened with a "type" extra on groups placed in
 * CleanDataManager: type 1 reads pictureGroups, 2 audioGroups and 4 documentGroups as these tests
 * use them. Setup resets CleanerDevice, pauses the Choreographer and installs "com.app" labelled
 * "Chat", the name each group row is expected to show. The tests cover selection and the clean
 * button's size, the picture viewer and copy list intents, export into easycleaner_export,
 * cleaning that deletes files and finishes the screen, the clean dialog's animators, audio
 * playback and an export that fails for lack of room.
 */
package com.brilanor.supercleaner.module.detail;

import static com.brilanor.supercleaner.module.CleanerDevice.waitFor;
import static com.brilanor.supercleaner.module.detail.Screens.frames;
import static com.brilanor.supercleaner.module.detail.Screens.item;
import static com.brilanor.supercleaner.module.detail.Screens.shown;
import static com.brilanor.supercleaner.module.detail.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilanor.supercleaner.base.util.DialogUtil;
import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.data.entity.AppGroupItem;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.module.CleanerDevice;
import com.brilanor.supercleaner.module.export.CopyDetailActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * A result-screen category opens DeepDescActivity on the careful files the clean left, which
 * CleanPresenterImpl grouped by app into CleanDataManager's lists (1 picture ... 4 file).
 */
@RunWith(RobolectricTestRunner.class)
public class DeepDescActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The files Screens.item creates are checked under this directory by their relative paths.
     */
    private final File root = Environment.getExternalStorageDirectory();

    /** The app whose files the clean left (Screens.item's), named "Chat". */
    @Before
    public void installChat() throws Exception {
        CleanerDevice.reset();
        // the clean dialog's animations and the audio blink never end: frames only as the clock moves
        ShadowChoreographer.setPaused(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.app";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.app";
        info.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Setup alone is not enough: idling the main looper delivers the posted list load before the
     * rows are read.
     */
    private static DeepDescActivity start(Application app, int type) {
        // the intent DeepDescActivity.start gives ShareActivity's category rows
        Intent intent = new Intent(app, DeepDescActivity.class).putExtra("type", type);
        DeepDescActivity activity = Robolectric.buildActivity(DeepDescActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(DeepDescActivity activity, int position) {
        return Screens.row(activity.findViewById(R.id.rv_deep_desc), position);
    }

    private static String text(DeepDescActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the expected clean button text, for example button_clean with formatSize(8) once both
     * 3 and 5 byte pictures are selected.
     */
    private String cleanLabel(long size) {
        return app.getString(R.string.button_clean, FileSizeUtil.formatSize(size));
    }

    @Test
    public void selectsExportsOpensAndCleansPictures() throws Exception {
        // Two pictures of 3 and 5 bytes in one group.
        AppGroupItem group = new AppGroupItem(item("WeChat/a.jpg", 3, 1, true));
        group.files.add(item("WeChat/b.jpg", 5, 1, true));
        CleanDataManager.getInstance().pictureGroups.add(group);
        DeepDescActivity activity = start(app, 1);
        CustomTitle title = activity.findViewById(R.id.title_deep_detail);

        assertEquals("Chat", ((TextView) row(activity, 0).findViewById(R.id.tv_name_deep_item)).getText().toString());
        // Nothing is selected on opening, so the button reads the size of 0.
        assertEquals(cleanLabel(0), text(activity, R.id.tv_confirm_bottom_navigation));
        // Row 0 is the group header; after clicking it, the title checkbox selects both files, 3 +
        // 5 = 8 bytes.
        row(activity, 0).performClick();
        title.findViewById(R.id.cb_custom_title).performClick();
        assertEquals(cleanLabel(8), text(activity, R.id.tv_confirm_bottom_navigation));
        // Unchecking a.jpg at row 1 leaves 5 bytes, and the title shows status 1 with one of two
        // files checked.
        row(activity, 1).findViewById(R.id.cb_deep_item).performClick();
        assertEquals(cleanLabel(5), text(activity, R.id.tv_confirm_bottom_navigation));
        assertEquals(1, title.getCheckStatus());

        // Row 2 is b.jpg, and the viewer gets 1, its index in the group's files.
        row(activity, 2).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));

        // registerStats(path, blockCount, freeBlocks, availableBlocks): 100 free blocks give the
        // export room.
        ShadowStatFs.registerStats(root, 100, 100, 100);
        // Only the checked b.jpg is copied, into easycleaner_export/picture, and its 5 byte length
        // proves the full copy.
        activity.findViewById(R.id.tv_copy_bottom_navigation).performClick();
        // waitFor polls for the toast for up to 10 seconds while the export runs off the main
        // thread.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(app.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
        assertEquals(5, new File(root, "easycleaner_export/picture/b.jpg").length());

        activity.findViewById(R.id.tv_view_bottom_navigation).performClick();
        Intent copies = shadowOf(activity).getNextStartedActivity();
        assertEquals(CopyDetailActivity.class.getName(), copies.getComponent().getClassName());
        // The copy list is opened on the same type, 1 for pictures.
        assertEquals(1, copies.getIntExtra("type", -1));

        // Cleaning deletes only the checked b.jpg, keeps a.jpg and keeps the group, whose size
        // falls from 8 to 3.
        activity.findViewById(R.id.tv_confirm_bottom_navigation).performClick();
        waitFor(activity::isFinishing, 10000);
        assertTrue(activity.isFinishing());
        assertFalse(new File(root, "WeChat/b.jpg").exists());
        assertTrue(new File(root, "WeChat/a.jpg").exists());
        assertEquals(1, CleanDataManager.getInstance().pictureGroups.size());
        assertEquals(3, group.computeTotalSize());
    }

    @Test
    public void theCleanDialogsAnimationsEndWithIt() throws Exception {
        AlertDialog dialog = DialogUtil.showCleanDialog(start(app, 1));
        // The Choreographer is paused, so 1500 ms of frames must be run by hand to get the
        // animations going.
        frames(1500); // the arc's second sweep
        dialog.dismiss();
        frames(20);
        // Once the dialog is dismissed and 20 more ms of frames run, no animator may still be
        // running.
        assertTrue(Screens.animators().isEmpty());
    }

    @Test
    public void anAudioRowPlaysTheSourceFileAndStopsOnASecondTap() throws Exception {
        // Two 4 byte audio files, given type 2 so they land in the audio screen.
        CleanItem voice = item("WeChat/voice.amr", 4, 2, true);
        AppGroupItem group = new AppGroupItem(voice);
        group.files.add(item("WeChat/other.amr", 4, 2, true));
        for (CleanItem audio : group.files) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // the cached conversion of a voice.amr from another folder
        File cached = new File(app.getExternalCacheDir(), "audio/voice.mp3");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        CleanDataManager.getInstance().audioGroups.add(group);
        ActivityController<DeepDescActivity> controller = Robolectric.buildActivity(DeepDescActivity.class,
                new Intent(app, DeepDescActivity.class).putExtra("type", 2)).setup();
        DeepDescActivity activity = controller.get();
        // laid out by the window, frame by frame, as the blinks run
        RecyclerView list = activity.findViewById(R.id.rv_deep_desc);
        // Row 0 is the group header, so the two files sit at rows 1 and 2.
        tap(list, 0);

        tap(list, 1);
        assertTrue(voice.playing);
        assertEquals(View.VISIBLE, shown(list, 1).findViewById(R.id.rl_bg_detail_item).getVisibility());
        // A click on the playing row stops it, the same as a second tap.
        shown(list, 1).performClick();
        assertFalse(voice.playing);

        // a blinking row bound again, then another row plays: one blink is left, none once closed
        tap(list, 1);
        list.getAdapter().notifyItemChanged(1);
        tap(list, 2);
        // 1500 ms of frames runs past the 1000 ms each clip was given.
        frames(1500);
        assertEquals(1, Screens.blinks());
        // Destroying the activity must end the blink that is still counted.
        controller.pause().stop().destroy();
        assertEquals(0, Screens.blinks());
    }

    @Test
    public void anExportWithoutRoomEndsInTheFailureDialog() throws Exception {
        // 100 blocks with none free or available, so there is no room to export into.
        ShadowStatFs.registerStats(root, 100, 0, 0);
        AppGroupItem group = new AppGroupItem(item("Documents/a.pdf", 3, 4, true));
        // Select state 2 checks the whole group, so the export has a file to copy.
        group.setSelectState(2);
        CleanDataManager.getInstance().documentGroups.add(group);
        DeepDescActivity activity = start(app, 4);

        activity.findViewById(R.id.tv_copy_bottom_navigation).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.export_fail), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        // The failed export must leave no copy under easycleaner_export/file.
        assertFalse(new File(root, "easycleaner_export/file/a.pdf").exists());
    }
}
