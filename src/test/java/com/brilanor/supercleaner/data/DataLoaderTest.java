package com.brilanor.supercleaner.data;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.brilanor.supercleaner.data.entity.CleanItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

    @Test
    public void picturesAndVideosOfTheMediaFoldersByCategory() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        String[] paths = {"DCIM/Camera/c.jpg", "Pictures/Screenshots/Screenshot_1.png", "Download/v.mp4",
                "Pictures/p.jpg", "r.png", "Download/readme.txt", "notes.txt", "Music/m.jpg"};
        for (String path : paths) {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }

        Map<String, Integer> categories = new TreeMap<>();
        for (CleanItem item : DataLoader.loadMediaFiles().test().awaitDone(10, TimeUnit.SECONDS)
                .assertComplete().values()) {
            categories.put(item.name, item.category);
        }

        // 11 screenshot, 12 camera, 13 video, 14 other picture
        assertEquals(Map.of("c.jpg", 12, "Screenshot_1.png", 11, "v.mp4", 13, "p.jpg", 14, "r.png", 14),
                categories);
    }
}
