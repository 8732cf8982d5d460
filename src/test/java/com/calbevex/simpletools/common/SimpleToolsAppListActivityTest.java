/*
 * Opens SimpleToolsAppListActivity with the batch action. It checks that only the category 2 row
 * is listed, that its icon is fetched into the cache and then drawn, and that repeated binds do
 * not pile up open files. It also checks that the download button starts DownloadService, which
 * writes the apk and starts its install. Rows come from t_app entries in Bmob; pictures and apks
 * come from a local HTTP server.
 */
package com.calbevex.simpletools.common;

import static com.calbevex.simpletools.common.Fixtures.save;
import static com.calbevex.simpletools.common.Fixtures.serve;
import static com.calbevex.simpletools.common.Fixtures.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.BmobFile;
import cn.bmob.BmobObject;

import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.memoryoptimize.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/** The recommended apps of one category and their download. */
@RunWith(RobolectricTestRunner.class)
public class SimpleToolsAppListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheBatchAppsWithTheirIconsAndDownloadsOne() throws Exception {
        Fixtures.clearBmob();
        Map<String, byte[]> files = new HashMap<>();
        String server = serve(files);
        // Putting files after serve works because the server reads the map on each request.
        files.put("/icon.png", Files.readAllBytes(Paths.get("src/main/res/drawable/ic_notification.png")));
        files.put("/batch.apk", "batch".getBytes());
        // A category 1 row that the batch list must leave out; its /tool.apk is never put in
        // files.
        save("t_app", "category", 1, "package_name", "com.example.tool", "e_name", "Tool", "e_desc", "A tool", "version_code", 3,
                "apk", new BmobFile(server + "/tool.apk"), "icon", new BmobFile(server + "/icon.png"));
        BmobObject batch = save("t_app", "category", 2, "package_name", "com.example.batch", "e_name", "Batch", "e_desc", "Does all",
                "version_code", 4, "apk", new BmobFile(server + "/batch.apk"), "icon", new BmobFile(server + "/icon.png"));

        // Under ACTION_BATCH only the category 2 row, Batch, is expected in the list.
        SimpleToolsAppListActivity activity = Robolectric.buildActivity(SimpleToolsAppListActivity.class,
                new Intent(SimpleToolsAppListActivity.ACTION_BATCH)).setup().get();
        ListView list = activity.findViewById(R.id.lv_app);
        // The list is ready once the adapter is set and the progress view is hidden.
        waitFor(() -> list.getAdapter() != null && activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(1, list.getAdapter().getCount());
        // populateItems lays out the rows so getChildAt returns real row views.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Batch", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Does all", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());
        // the icon is fetched into the cache, then shown
        waitFor(() -> new File(app.getCacheDir(), batch.getObjectId() + "_icon.png").exists());
        // The icon is cached as the row's objectId plus _icon.png. Each repopulation rebinds the
        // row until a bind finds the cached file and sets it as the background.
        waitFor(() -> {
            shadowOf(list).populateItems();
            return list.getChildAt(0).findViewById(R.id.iv_icon).getBackground() != null;
        });
        // each bind reads the cached icon and closes it again
        int open = new File("/proc/self/fd").list().length;
        // Entries in /proc/self/fd count the JVM's open descriptors. If each of the 50 binds left
        // its icon stream open, the count would grow by about 50 and break the limit of 25.
        for (int i = 0; i < 50; i++) {
            list.getAdapter().getView(0, null, list);
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 25);

        // The click only records a start of DownloadService; the test builds the service from that
        // intent.
        row.findViewById(R.id.btn_download).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // The file is named <package>_<version_code>.apk, here com.example.batch_4.apk from the
        // saved row.
        File apk = new File(AndroidUtils.getExternalDataStorageDirectory(app) + "com.example.batch_4.apk");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertArrayEquals("batch".getBytes(), Files.readAllBytes(apk.toPath()));
        assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());
    }
}
