/*
 * Runs the launcher-to-Home path on a fake device from CleanerDevice, with permissions granted,
 * junk files laid out and a Processes shadow that records killed packages. Checks what the scan
 * puts into the shared CleanDataManager items list, how checkbox taps change the clean button's
 * sum, and what a clean deletes before SweeperActivity and then ShareActivity follow. rows is the
 * manager's own list, so it shows the scan while it runs. The expected sizes are built from the
 * per-file sizes with plain addition, so each assert can be traced to the files it counts.
 * tearDown resets the device after every test.
 */
package com.brilanor.supercleaner.module.home;

import static com.brilanor.supercleaner.module.CleanerDevice.next;
import static com.brilanor.supercleaner.module.CleanerDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.base.util.PrefUtil;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.data.entity.AppGroup;
import com.brilanor.supercleaner.data.entity.AppGroup2;
import com.brilanor.supercleaner.data.entity.CategoryEntity;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.data.entity.ProfessionalEntity;
import com.brilanor.supercleaner.module.CleanerDevice;
import com.brilanor.supercleaner.module.launcher.LauncherActivity;
import com.brilanor.supercleaner.module.share.ShareActivity;
import com.calbevex.simpletools.memoryoptimize.R;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The Home scan and the clean, started from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanerDevice.Processes.class, qualifiers = "w400dp-h1600dp")
public class HomeActivityTest {

    private CleanerDevice device;
    private HomeActivity home;
    /**
     * The same list object as the manager's items, read live rather than copied.
     */
    private final List<MultiItemEntity> rows = CleanDataManager.getInstance().items;

    @Before
    public void setUp() throws Exception {
        // grantPermissions returns the device, so the call chains.
        device = new CleanerDevice().grantPermissions();
        device.layOutJunk();
    }

    @After
    public void tearDown() throws Exception {
        CleanerDevice.reset();
    }

    private void startHome(boolean waitForTheScan) throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher finishes once it has started Home; next(launcher) is that Home.
        waitFor(launcher::isFinishing, 2000);
        home = next(launcher);
        if (waitForTheScan) {
            waitFor(this::scanDone, 15000);
            // Fails the test if the wait ended without the scan finishing.
            assertTrue(scanDone());
        }
    }

    private boolean scanDone() {
        // The scan counts as done once the header progress bar is GONE.
        return home.findViewById(R.id.progressbar_home_title).getVisibility() == View.GONE;
    }

    private Button cleanButton() {
        return home.findViewById(R.id.bt_home_bottom_clean);
    }

    private void tick(int row) {
        // Idling before the tap lets pending layout post the row's view holder; idling after lets
        // the check reach the clean button text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView list = home.findViewById(R.id.recyclerview_home_result);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.cb_home_item).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static long size(MultiItemEntity row) {
        // Dispatches on row type; any row that is neither AppGroup nor CategoryEntity is cast to
        // ProfessionalEntity and would throw if it were another type.
        return row instanceof AppGroup ? ((AppGroup) row).computeTotalSize()
                : row instanceof CategoryEntity ? ((CategoryEntity) row).totalSize() : ((ProfessionalEntity) row).totalSize();
    }

    @Test
    public void theScanFillsTheFourOtherRowsAndTheAppGroups() throws Exception {
        startHome(true);

        // app junk above, the newest app (WeChat, scanned last) first: its logs, and its typed
        // files with its images merged in as the careful child
        assertEquals(2, ((ProfessionalEntity) rows.get(0)).sectionType);
        AppGroup weChat = (AppGroup) rows.get(1);
        assertEquals("com.tencent.mm", weChat.packageName);
        assertEquals(2, weChat.children.size());
        for (AppGroup2 child : weChat.children) {
            List<String> names = new ArrayList<>();
            for (CleanItem file : child.files) {
                names.add(file.name);
            }
            Collections.sort(names);
            // Names are sorted so the check does not depend on scan order; the careful child holds
            // the four media and document files, the other child the xlog.
            assertEquals(child.careful ? List.of("f.pdf", "i.jpg", "v.amr", "v.mp4") : List.of("xlog"), names);
        }
        // 800 is the non-careful xlog and the rest is the careful sum used below: 800 + 14100 =
        // 14900.
        assertEquals(800 + 7000 + 600 + 6000 + 500, size(weChat));
        assertEquals("com.user.app", ((AppGroup) rows.get(2)).packageName);
        assertEquals(5000, size(rows.get(2)));
        assertEquals(1, ((ProfessionalEntity) rows.get(4)).sectionType);
        // the four "other" scans, each in its row
        long[] sizes = {1000, 0, 3000, 4 * 1024};
        for (int i = 0; i < 4; i++) {
            CategoryEntity row = (CategoryEntity) rows.get(5 + i);
            assertEquals(row.title, sizes[i], row.totalSize());
            assertTrue(row.scanFinished);
        }
        assertEquals("com.sys.cam", ((CategoryEntity) rows.get(5)).apps.get(0).packageName);
        assertEquals("com.user.app", ((CategoryEntity) rows.get(8)).apps.get(0).packageName);
        // Index 3 is skipped; the others must all report scanFinished.
        for (int i : new int[] {0, 1, 2, 4}) {
            assertTrue(rows.get(i) instanceof AppGroup ? ((AppGroup) rows.get(i)).scanFinished : ((ProfessionalEntity) rows.get(i)).scanFinished);
        }

        long careful = 7000 + 600 + 6000 + 500;
        // 1000 + 3000 + 4096 + 800 + 5000 + 14100 = 27996 bytes in the header.
        long total = 1000 + 3000 + 4096 + 800 + 5000 + careful;
        // formatSizeParts splits the total into the value shown as the toolbar title and the unit
        // shown beside it.
        FileSizeUtil.FormattedSize header = FileSizeUtil.formatSizeParts(total);
        assertEquals(header.value, ((CollapsingToolbarLayout) home.findViewById(R.id.collapsing_toolbar_layout_home)).getTitle());
        assertEquals(header.unit, ((TextView) home.findViewById(R.id.tv_home_size_suffix)).getText());
        assertNotNull(home.findViewById(R.id.appbar_layout_home).getBackground());
        // the careful files are shown but not checked
        assertEquals(home.getString(R.string.button_clean, FileSizeUtil.formatSize(total - careful)), cleanButton().getText());
        assertTrue(cleanButton().isEnabled());
    }

    @Test
    public void theCleanRemovesTheCheckedItemsThenTheSweeperOpensTheResult() throws Exception {
        startHome(true);
        cleanButton().performClick();

        File[] cleaned = {new File(device.root, "Android/data/com.sys.cam/cache"), new File(device.root, "Download/old.apk"),
                new File(device.root, "Android/data/com.user.app/cache/u.apk"), new File(device.root, "Tencent/MicroMsg/xlog/a.xlog")};
        // Waits on the xlog file, then checks that all four paths are gone.
        waitFor(() -> !cleaned[3].exists(), 10000);
        for (File file : cleaned) {
            assertFalse(file.getPath(), file.exists());
        }
        // The careful, unchecked files survive the clean.
        assertTrue(new File(device.root, "Tencent/MicroMsg/acc/video/v.mp4").exists());
        assertTrue(new File(device.root, "Tencent/MicroMsg/acc/image2/i.jpg").exists());
        // Only com.user.app is killed; killed is static on the Processes shadow.
        assertEquals(List.of("com.user.app"), CleanerDevice.Processes.killed);
        // the files' bytes are recorded, the process memory is not
        assertEquals(1000 + 3000 + 5000 + 800, PrefUtil.getLong("StorageHasCleanSize"));

        Intent toSweeper = shadowOf(home).getNextStartedActivity();
        assertEquals(SweeperActivity.class.getName(), toSweeper.getComponent().getClassName());
        // Only create() runs, so the sweeper has started nothing yet, as the next asserts confirm.
        ActivityController<SweeperActivity> controller = Robolectric.buildActivity(SweeperActivity.class, toSweeper).create();
        SweeperActivity sweeper = controller.get();
        // the count-down starts at what was cleaned, process memory included
        assertEquals(FileSizeUtil.formatSize(1000 + 3000 + 4096 + 5000 + 800),
                ((TextView) sweeper.findViewById(R.id.tv_cleaning_anim_size)).getText());
        assertNull(shadowOf(sweeper).getNextStartedActivity());
        // The rest of the lifecycle lets the Lottie composition load and the animation start.
        controller.start().resume().visible();
        LottieAnimationView animation = sweeper.findViewById(R.id.lottie_clean_anim);
        waitFor(() -> animation.getComposition() != null, 10000);
        assertTrue(animation.isAnimating());
        // Six seconds of main-looper time run the sweeper out, so it finishes and starts
        // ShareActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(sweeper.isFinishing());
        assertTrue(next(sweeper) instanceof ShareActivity);
    }

    @Test
    public void weChatPicturesFoundBeforeTheAppScanEndsGetAGroupAfterAnotherAppsGroup() throws Exception {
        // WeChat has pictures only, so the last group that the per-app scan makes is another app's
        for (String path : new String[] {"xlog/a.xlog", "acc/voice2/v.amr", "acc/video/v.mp4", "Download/f.pdf"}) {
            // Deleting these leaves only the app's image, a careful file.
            assertTrue(new File(device.root, "Tencent/MicroMsg/" + path).delete());
        }
        startHome(true);

        AppGroup weChat = (AppGroup) rows.get(1);
        assertEquals("com.tencent.mm", weChat.packageName);
        assertEquals(7000, size(weChat));
        assertTrue(weChat.scanFinished);
        assertEquals("com.user.app", ((AppGroup) rows.get(2)).packageName);
        assertTrue(((AppGroup) rows.get(2)).scanFinished);
        // 1000 + 3000 + 4096 + 5000 + 7000 = 20096: the total includes the careful image.
        assertEquals(1000 + 3000 + 4096 + 5000 + 7000, CleanDataManager.getInstance().totalSize);
    }

    @Test
    public void theCheckedSizesDriveTheCleanButton() throws Exception {
        startHome(true);
        // 13896 bytes are checked after the scan.
        long checked = 1000 + 3000 + 4096 + 5000 + 800;

        // Row 7 is the 3000-byte category, so the button drops to 10896.
        tick(7); // the stray APK row
        assertEquals(home.getString(R.string.button_clean, FileSizeUtil.formatSize(checked - 3000)), cleanButton().getText());
        // The app section holds 800 + 5000 checked and 14100 careful unchecked; the tap checks all
        // of it, giving 24996.
        tick(0); // app junk: partly checked, so all of it
        assertEquals(home.getString(R.string.button_clean, FileSizeUtil.formatSize(checked - 3000 + 7000 + 600 + 6000 + 500)), cleanButton().getText());
        // a careful group checked: the warning
        assertNotNull(ShadowDialog.getLatestDialog());
        // A second tap unchecks the whole app section, leaving 1000 + 4096 = 5096.
        tick(0);
        tick(4); // the other junk: partly checked, so all of it
        // The first tap on the partly checked section checks all of it, the second unchecks it, so
        // the sum is 0 and the button is disabled.
        tick(4);
        assertEquals(home.getString(R.string.button_clean, FileSizeUtil.formatSize(0)), cleanButton().getText());
        assertFalse(cleanButton().isEnabled());
    }

    @Test
    public void theCleanButtonStopsARunningScan() throws Exception {
        for (int i = 0; i < 30; i++) {
            // Thirty extra careful files of 100 bytes slow the scan so the clean can land
            // mid-scan.
            device.file("Tencent/MicroMsg/acc/video/more" + i + ".mp4", 100); // careful: each one paces the scan 400 ms
        }
        startHome(false);
        // Waits until the type-2 header heads the list, while the scan is still running.
        waitFor(() -> rows.get(0) instanceof ProfessionalEntity && ((ProfessionalEntity) rows.get(0)).sectionType == 2, 10000);
        assertFalse(scanDone());

        cleanButton().performClick();
        // The clean tap ends the scan.
        waitFor(this::scanDone, 5000);
        assertTrue(scanDone());
        long found = 0;
        for (MultiItemEntity row : rows) {
            found += row instanceof AppGroup ? size(row) : 0;
        }
        // The full app sum would be 5000 + 800 + 7000 + 600 + 6000 + 3000 + 500 = 22900; less
        // means the scan stopped early.
        assertTrue(found < 5000 + 800 + 7000 + 600 + 6000 + 30 * 100 + 500);
        assertTrue(cleanButton().isEnabled());
        // A clean that stops a scan starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
