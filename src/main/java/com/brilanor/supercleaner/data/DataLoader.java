/*
 * Produces a stream of photo and video files found on external storage, each wrapped in a
 * CleanItem and tagged with a numeric category. loadMediaFiles walks a fixed list of top-level
 * folders recursively through scanDirectory. It then looks only at loose files directly in the
 * storage root and emits just the images among them. Items are pushed as they are found,
 * onComplete follows the last one, and the whole scan runs on the RxJava io scheduler.
 */
package com.brilanor.supercleaner.data;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.schedulers.Schedulers;

import android.os.Environment;

import com.brilanor.supercleaner.base.util.FileUtil;
import com.brilanor.supercleaner.data.entity.CleanItem;

import java.io.File;

public class DataLoader {

    public static Flowable<CleanItem> loadMediaFiles() {

        // BUFFER queues every emitted item until downstream requests it, so a slow subscriber
        // receives all files rather than losing some.
        return Flowable.<CleanItem>create(emitter -> {
            File root = Environment.getExternalStorageDirectory();

            // Folders that do not exist are skipped by scanDirectory's exists check; the order of
            // these calls is the order items are emitted.
            scanDirectory(new File(root, "DCIM"), emitter);
            scanDirectory(new File(root, "Picture"), emitter);
            scanDirectory(new File(root, "Pictures"), emitter);
            scanDirectory(new File(root, "PIC"), emitter);
            scanDirectory(new File(root, "Download"), emitter);
            scanDirectory(new File(root, "Downloads"), emitter);

            // null when the storage cannot be listed, e.g. without the storage permission
            File[] rootFiles = root.listFiles();
            if (rootFiles != null)
            for (File file : rootFiles) {
                // Only the root's direct files are checked here; subfolders of the root other than
                // those scanned above are never visited.
                if (!file.isDirectory()) {
                    String mime = FileUtil.getMimeType(file);
                    if (mime.startsWith("image")) {
                        CleanItem item = new CleanItem(file);
                        // 14: other image
                        item.category = 14;
                        emitter.onNext(item);
                    }
                }
            }

            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io());

    }

    /**
     * Recurses into every subfolder, so depth follows the folder nesting; a missing, empty or
     * unlistable folder returns without emitting.
     */
    private static void scanDirectory(File file, FlowableEmitter<CleanItem> emitter) {
        if (!file.exists())
            return;
        File[] files = file.listFiles();
        if (files == null || files.length <= 0)
            return;

        for (File sub : files) {
            if (sub.isDirectory())
                scanDirectory(sub, emitter);
            else {
                CleanItem item = new CleanItem(sub);
                String mime = FileUtil.getMimeType(sub);
                // categories: 11 screenshot, 12 camera, 13 video, 14 other image
                switch (mime.split("/")[0]) {
                    case "image":
                        // Matches on the whole absolute path and is case-sensitive, e.g.
                        // /DCIM/Screenshots/a.png gives 11; the screenshot test runs first, so a
                        // path containing both words gets 11.
                        if (sub.getAbsolutePath().contains("Screenshot"))
                            item.category = 11;
                        else if (sub.getAbsolutePath().contains("Camera"))
                            item.category = 12;
                        else
                            item.category = 14;
                        emitter.onNext(item);
                        break;
                    case "video":
                        item.category = 13;
                        emitter.onNext(item);
                        break;
                }
            }
        }
    }

}
