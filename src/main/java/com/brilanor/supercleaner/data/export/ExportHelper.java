/*
 * Copies a set of CleanItem files into per-category folders under external storage, and lists the
 * files found under those same category paths, both as Flowables subscribed on the io scheduler.
 * getCategorizedFiles scans the five paths from getCategoryDir and emits each non-empty item.
 * exportFiles first checks free space with hasEnoughSpace, then copies each item to the path
 * getExportFile picks and emits a running count. getCategoryDir is the only map from category
 * number to folder, shared by the listing and the copy.
 */
package com.brilanor.supercleaner.data.export;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;

import com.brilanor.supercleaner.base.App;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.data.source.FileScanner;
import com.calbevex.simpletools.memoryoptimize.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

public class ExportHelper {
    /**
     * Scans in the fixed order 4, 2, 3, 1, 5, so items under the file folder arrive first, then
     * audio, video, picture and other; the five scans run one after another on one thread and
     * onComplete follows the last. BUFFER queues every item when the subscriber is slower than the
     * walk.
     */
    public static Flowable<CleanItem> getCategorizedFiles() {
        Flowable<CleanItem> observable = Flowable.create(emitter -> {
            FileScanner.scanPathWithType(getCategoryDir(4), 4, cleanItem -> {
                // Zero-size entries are dropped here, so empty files don't reach the subscriber.
                if (cleanItem.size > 0)
                    emitter.onNext(cleanItem);
            });
            FileScanner.scanPathWithType(getCategoryDir(2), 2, cleanItem -> {
                if (cleanItem.size > 0)
                    emitter.onNext(cleanItem);
            });
            FileScanner.scanPathWithType(getCategoryDir(3), 3, cleanItem -> {
                if (cleanItem.size > 0)
                    emitter.onNext(cleanItem);
            });
            FileScanner.scanPathWithType(getCategoryDir(1), 1, cleanItem -> {
                if (cleanItem.size > 0)
                    emitter.onNext(cleanItem);
            });
            FileScanner.scanPathWithType(getCategoryDir(5), 5, cleanItem -> {
                if (cleanItem.size > 0)
                    emitter.onNext(cleanItem);
            });
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
        // The whole scan runs on the scheduler passed to subscribeOn, so the caller's thread is not
        // blocked by file walking.
        return observable.subscribeOn(Schedulers.io());
    }
    
    /**
     * Emits 1, 2, 3 ... as items finish, a progress counter rather than item data; LATEST keeps
     * only the newest count when the subscriber lags. A HashSet has no defined order, so the copy
     * order is unspecified.
     */
    public static Flowable<Integer> exportFiles(HashSet<CleanItem> set) {
        Flowable<Integer> observable = Flowable.create(emitter -> {
            // Checked once before any copy; on failure the stream ends with onError carrying the
            // localized export_fail text and nothing is written.
            if (!hasEnoughSpace(set)) {
                emitter.onError(new Exception(App.getContext().getString(R.string.export_fail)));
                return;
            }
            int count = 1;
            for (CleanItem item : set) {
                // Cancellation is seen only between items; a copy already running finishes first.
                if (emitter.isCancelled())
                    return;
                File from = new File(item.path);
                File to = getExportFile(item);
                // A missing source or a directory is not copied but still advances the counter.
                if (from.exists() && !from.isDirectory()) {
                    try (InputStream is = new FileInputStream(from);
                         OutputStream os = new FileOutputStream(to)) {
                        byte[] data = new byte[1024];
                        int read;
                        // read returns -1 at end of stream, ending the loop; only the bytes
                        // actually read, at most 1024, are written each pass.
                        while ((read = is.read(data)) > 0) {
                            os.write(data, 0, read);
                        }
                    } catch (Exception e) {
                        // If the copy fails, the streams are closed and no count is emitted for
                        // this item.
                        continue;
                    }
                }
                // count grows only when emitted, so a failed copy leaves no gap: with three items
                // where the second throws, the values emitted are 1 and 2.
                emitter.onNext(count++);
            }
            emitter.onComplete();
        }, BackpressureStrategy.LATEST);
        return observable.subscribeOn(Schedulers.io());
    }

    /**
     * Target is external storage root plus category folder plus item name, with the folder created
     * first. If taken, numbered names are tried: for .../picture/a.jpg it tries a_1.jpg, then
     * a_2.jpg, until one is free; a name without a dot gets _1, _2 appended. Each candidate is
     * built from the first name, so suffixes never pile up into a_1_2.jpg.
     */
    private static File getExportFile(CleanItem cleanItem) {
        String dir = Environment.getExternalStorageDirectory() + getCategoryDir(cleanItem.category);
        File file = new File(dir);
        if (!file.exists())
            file.mkdirs();
        String name = dir + cleanItem.name;
        File result = new File(name);
        int count = 1;
        // 重名时依次尝试 name_1、name_2 ...
        while (result.exists()) {
            String ext;
            String candidate;
            if (name.contains(".")) {
                ext = name.substring(name.lastIndexOf("."));
                candidate = name.replace(ext,  "_" + count + ext);
                count++;
            }
            else {
                candidate = name + "_" + count;
                count++;
            }
            result = new File(candidate);
        }
        return result;
    }

    /**
     * Category 1 is picture, 2 audio, 3 video, 4 file; every other value, 5 included, maps to the
     * other folder, so the result is never null.
     */
    @NonNull
    private static String getCategoryDir(int category) {
        String curPath;
        switch (category) {
            case 1:
                curPath = "/easycleaner_export/picture/";
                break;
            case 2:
                curPath = "/easycleaner_export/audio/";
                break;
            case 3:
                curPath = "/easycleaner_export/video/";
                break;
            case 4:
                curPath = "/easycleaner_export/file/";
                break;
            default :
                curPath = "/easycleaner_export/other/";
                break;
        }
        return curPath;
    }

    /**
     * Free space is available blocks times block size of external storage, and it must be strictly
     * greater than the summed item sizes: with 1000 free blocks of 4096 bytes, a set totalling
     * 4,096,000 bytes fails. An empty set sums to 0 and passes whenever any space is free.
     */
    private static boolean hasEnoughSpace(HashSet<CleanItem> set) {
        String path = Environment.getExternalStorageDirectory().getPath();
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        //可用的空间
        long availSpace = blocks * blockSize;
        long totalSize = 0;
        for (CleanItem cleanItem : set) {
            totalSize += cleanItem.size;
        }
        return availSpace > totalSize;
    }
}
