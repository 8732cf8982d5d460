package com.brilanor.supercleaner.data.export;

import static com.brilanor.supercleaner.module.CleanerDevice.file;
import static com.brilanor.supercleaner.module.detail.Screens.item;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.brilanor.supercleaner.data.entity.CleanItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExportHelperTest {

    @Test
    public void copiesEachFileIntoItsCategoryFolderBesideSameNamedOnes() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(root, 100, 100, 100);
        file("easycleaner_export/picture/a.jpg", 1);
        file("easycleaner_export/picture/a_1.jpg", 1);
        HashSet<CleanItem> set = new HashSet<>();
        set.add(item("DCIM/a.jpg", 3, 1, false));
        set.add(item("Music/b.mp3", 2, 2, false));

        ExportHelper.exportFiles(set).test().awaitDone(10, TimeUnit.SECONDS)
                .assertValues(1, 2).assertComplete();

        assertEquals(3, new File(root, "easycleaner_export/picture/a_2.jpg").length());
        assertEquals(2, new File(root, "easycleaner_export/audio/b.mp3").length());
        assertEquals(1, new File(root, "easycleaner_export/picture/a.jpg").length());
    }
}
