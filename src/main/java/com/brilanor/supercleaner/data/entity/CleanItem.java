/*
 * One file or folder on disk with its path, name, size, selection, careful and playing flags and a
 * category code. The size comes from FileScanner when the item is built from a File. delete stops
 * audio playback if this item is playing, then removes the path depth first. A failed removal is
 * logged rather than thrown.
 */
package com.brilanor.supercleaner.data.entity;

import com.brilanor.supercleaner.base.util.AudioUtil;
import com.brilanor.supercleaner.base.util.LogUtil;
import com.brilanor.supercleaner.data.source.FileScanner;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.File;

/**
 * Treats every file as new and does not check for duplicates.
 */
public class CleanItem implements MultiItemEntity {

    public String path;

    public String name;

    public String packageName;

    public long size;

    public boolean selected;

    public boolean careful;

    public boolean playing;

    public int category;

    public CleanItem() {

    }

    public CleanItem(File file) {
        path = file.getAbsolutePath();
        name = file.getName();
        size = FileScanner.getFileSize(file);
    }

    /**
     * Children are removed before their parent because File.delete fails on a non-empty directory.
     */
    private void deleteRecursive(File file) {
        if (!file.exists())
            return;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File subFile : files) {
                    deleteRecursive(subFile);
                }
            }
        }
        // A failure is only logged with the path; callers still treat the item as removed.
        if (!file.delete())
            LogUtil.log("删除失败" + file.getAbsolutePath());
    }

    public void delete() {
        // Playback is stopped first so the player is not left on a file that is about to
        // disappear.
        if (playing)
            AudioUtil.getInstance().stop(false);
        deleteRecursive(new File(path));
    }

    @Override
    public int getItemType() {
        return 6;
    }
}
