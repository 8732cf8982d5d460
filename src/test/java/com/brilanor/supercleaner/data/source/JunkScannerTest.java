package com.brilanor.supercleaner.data.source;

import static com.brilanor.supercleaner.module.CleanerDevice.file;
import static com.brilanor.supercleaner.module.CleanerDevice.install;
import static com.brilanor.supercleaner.module.CleanerDevice.junkRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.brilanor.supercleaner.data.entity.CategoryItem;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.module.CleanerDevice;

import io.reactivex.Flowable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The scanning rules of the Home scan, through JunkScanner's own streams, on files laid out under
 * external storage and rows put in the junk database.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkScannerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();
    private JunkScanner scanner;

    @Before
    public void setUp() throws Exception {
        // the singleton holds the first test's context
        CleanerDevice.reset();
        scanner = JunkScanner.getInstance();
        install("com.user.app", false, 0);
    }

    private static <T> List<T> run(Flowable<T> stream) {
        return stream.test().awaitDone(10, TimeUnit.SECONDS).assertComplete().values();
    }

    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add(item instanceof CleanItem ? ((CleanItem) item).name : ((CategoryItem) item).label);
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void systemCachesOfUnprotectedSystemAppsThenThumbnails() throws Exception {
        install("com.sys.app", true, 0);
        install("com.sys.empty", true, 0);
        install("com.android.gallery3d", true, 0);
        file("Android/data/com.sys.app/cache/a.tmp", 100);
        file("Android/data/com.sys.empty/cache/empty.tmp", 0);
        file("Android/data/com.android.gallery3d/cache/g.tmp", 7);
        file("Android/data/com.user.app/cache/u.tmp", 9);
        file("DCIM/.thumbnails/t.jpg", 50);

        List<CategoryItem> items = run(scanner.getSystemCacheJunk());

        assertEquals(2, items.size());
        assertEquals("com.sys.app", items.get(0).packageName);
        assertEquals(100, items.get(0).totalSize);
        assertEquals("android", items.get(1).packageName);
        assertEquals(50, items.get(1).totalSize);
        for (CategoryItem item : items) {
            assertEquals(1, item.actionType);
            assertEquals(1, item.files.size());
            assertTrue(item.selected);
        }
    }

    @Test
    public void residueOfPackagesThatAreNotInstalled() throws Exception {
        file("gone/data.bin", 10);
        file("user/data.bin", 20);
        junkRow("INSERT INTO uninstall_list VALUES (?, ?, ?, ?)", "com.gone", "gone", "走了", "Gone app");
        junkRow("INSERT INTO uninstall_list VALUES (?, ?, ?, ?)", "com.user.app", "user", "用户", "User app");
        junkRow("INSERT INTO uninstall_list VALUES (?, ?, ?, ?)", "com.gone2", "missing", "无", "Missing");

        List<CategoryItem> items = run(scanner.getUninstalledResidue());

        assertEquals(1, items.size());
        assertEquals("com.gone", items.get(0).packageName);
        assertEquals("Gone app", items.get(0).label);
        assertEquals(2, items.get(0).actionType);
        assertEquals(10, items.get(0).totalSize);
    }

    @Test
    public void strayApksTwoLevelsDeepAndFromTheDatabaseWithTheirInstalledFlag() throws Exception {
        file("a.apk", 1);
        file("Download/b.apk", 2);
        file("x/y/too_deep.apk", 3);
        file("apks/one/d.apk", 4);
        file("apks/two/empty.apk", 0);
        file("x/rules/e.apk", 5);
        // a real archive of an installed package: the app's own resources
        Files.copy(new File("target/resources.ap_").toPath(), new File(root, "own.apk").toPath());
        junkRow("INSERT INTO useless_apk VALUES (?)", "apks/********/##.apk");
        junkRow("INSERT INTO useless_apk VALUES (?)", "x/rules/e.apk");

        List<CategoryItem> items = run(scanner.getGarbageApk());

        List<String> found = new ArrayList<>();
        for (CategoryItem item : items) {
            assertEquals(3, item.actionType);
            assertTrue(item.selected);
            if (item.installed) {
                assertEquals(app.getPackageName(), item.packageName);
            } else {
                found.add(new File(item.packageName).getName());
            }
        }
        Collections.sort(found);
        assertEquals(List.of("a.apk", "b.apk", "d.apk", "e.apk"), found);
        assertEquals(5, items.size());
    }

    @Test
    public void perAppPathsWithExpansionNameWildcardsAndTypes() throws Exception {
        install("com.tencent.mm", false, 0);
        file("UserApp/acc1/cache/c.bin", 5);
        file("UserApp/acc2/cache/empty.bin", 0);
        file("UserApp/logs/a.log", 1);
        file("UserApp/logs/b.log", 2);
        file("UserApp/logs/c.txt", 3);
        file("Android/data/com.user.app/cache/x.apk", 4);
        file("UserApp/video/v1.mp4", 6);
        file("UserApp/video/thumbs/cover.jpg", 7);
        file("Tencent/MicroMsg/acc/image2/i.jpg", 8);
        file("Tencent/MicroMsg/acc/voice/w.amr", 9);
        String row = "INSERT INTO applist VALUES (?, ?, ?, ?, ?)";
        junkRow(row, "com.user.app", "cache", 0, "UserApp/********/cache", 1);
        junkRow(row, "com.user.app", "logs", 0, "UserApp/logs/##.log", 1);
        junkRow(row, "com.user.app", "videos", 3, "UserApp/video", 0);
        junkRow(row, "com.user.app", "images", 1, "Tencent/MicroMsg/********/image2", 0);
        junkRow(row, "com.tencent.mm", "voice", 2, "Tencent/MicroMsg/********/voice", 0);

        List<CleanItem> items = run(scanner.getAppDatabaseJunk());

        assertEquals(List.of("a.log", "b.log", "cache", "cover.jpg", "v1.mp4", "w.amr", "x.apk"), names(items));
        CleanItem last = items.get(items.size() - 1);
        assertEquals("com.tencent.mm", last.packageName);
        assertEquals(2, last.category);
        for (CleanItem item : items) {
            boolean typed = item.name.equals("v1.mp4") || item.name.equals("cover.jpg") || item == last;
            assertEquals(item.name, typed, item.careful);
            assertEquals(item.name, !typed, item.selected);
            if (item != last) {
                assertEquals("com.user.app", item.packageName);
            }
            if (item.name.equals("cover.jpg")) {
                assertEquals(1, item.category);
            } else if (item.name.equals("v1.mp4")) {
                assertEquals(3, item.category);
            } else if (item.name.equals("cache")) {
                assertEquals(5, item.size);
            }
        }
    }

    @Test
    public void weChatImage2FilesAreSplitIntoThreeSlicesWithoutLossOrRepeat() throws Exception {
        for (int i = 0; i < 5; i++) {
            file("Tencent/MicroMsg/acc1/image2/f" + i, i + 1);
        }
        file("Tencent/MicroMsg/acc1/image2/sub/g1", 1);
        file("Tencent/MicroMsg/acc1/image2/sub/.nomedia", 0);
        file("Tencent/MicroMsg/acc2/image2/h1", 1);
        file("Tencent/MicroMsg/acc2/other/o1", 1);

        List<CleanItem> items = run(scanner.getWeChatImageJunk());

        assertEquals(List.of("f0", "f1", "f2", "f3", "f4", "g1", "h1"), names(items));
        for (CleanItem item : items) {
            assertEquals("com.tencent.mm", item.packageName);
            assertEquals(1, item.category);
            assertTrue(item.careful);
            assertFalse(item.selected);
        }
    }
}
