package com.brilanor.supercleaner.data.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.brilanor.supercleaner.data.entity.CleanItem;
import com.calbevex.simpletools.memoryoptimize.R;

import io.reactivex.subscribers.TestSubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExportHelperTest {

    private final File root = Environment.getExternalStorageDirectory();

    private CleanItem item(String path, byte[] content, int category) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        CleanItem item = new CleanItem(file);
        item.category = category;
        return item;
    }

    @Test
    public void copiesEachFileIntoItsCategoryFolderBesideSameNamedOnes() throws Exception {
        ShadowStatFs.registerStats(root, 100, 100, 100);
        item("easycleaner_export/picture/a.jpg", new byte[1], 1);
        item("easycleaner_export/picture/a_1.jpg", new byte[1], 1);
        HashSet<CleanItem> set = new HashSet<>();
        set.add(item("DCIM/a.jpg", new byte[] {1, 2, 3}, 1));
        set.add(item("Music/b.mp3", new byte[] {4, 5}, 2));

        ExportHelper.exportFiles(set).test().awaitDone(10, TimeUnit.SECONDS)
                .assertValues(1, 2).assertComplete();

        assertArrayEquals(new byte[] {1, 2, 3},
                Files.readAllBytes(new File(root, "easycleaner_export/picture/a_2.jpg").toPath()));
        assertArrayEquals(new byte[] {4, 5},
                Files.readAllBytes(new File(root, "easycleaner_export/audio/b.mp3").toPath()));
        assertEquals(1, new File(root, "easycleaner_export/picture/a.jpg").length());
    }

    @Test
    public void failsWithoutCopyingWhenTheFilesDoNotFitInTheFreeSpace() throws Exception {
        // 4096-byte blocks: 1 free block against a 4096-byte file
        ShadowStatFs.registerStats(root, 100, 1, 1);
        HashSet<CleanItem> set = new HashSet<>();
        set.add(item("Movies/v.mp4", new byte[4096], 3));

        TestSubscriber<Integer> subscriber = ExportHelper.exportFiles(set).test().awaitDone(10, TimeUnit.SECONDS);

        subscriber.assertNoValues().assertError(e -> e.getMessage().equals(
                RuntimeEnvironment.getApplication().getString(R.string.export_fail)));
        assertFalse(new File(root, "easycleaner_export/video/v.mp4").exists());
        assertTrue(new File(root, "Movies/v.mp4").exists());
    }
}
