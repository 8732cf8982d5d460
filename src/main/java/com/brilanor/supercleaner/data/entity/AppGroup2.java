/*
 * Subgroup row under AppGroup holding one app's files that share a careful flag, titled from a
 * string resource chosen by that flag. Size and selection are worked out by scanning files on each
 * call. computeTotalSize also stores its result in the totalSize field.
 */
package com.brilanor.supercleaner.data.entity;

import android.content.res.Resources;

import com.brilanor.supercleaner.base.App;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbevex.simpletools.memoryoptimize.R;

import java.util.Vector;

public class AppGroup2 implements MultiItemEntity {

    public boolean careful;

    public String title;

    public String packageName;

    public Vector<CleanItem> files = new Vector<>();

    public long totalSize;

    /**
     * careful and title come from the first file; AppGroup.addFile later adds only files with the
     * same flag.
     */
    public static AppGroup2 fromFile(CleanItem item) {
        Resources res = App.getContext().getResources();
        AppGroup2 group = new AppGroup2();
        group.files.add(item);
        group.packageName = item.packageName;
        group.careful = item.careful;
        group.title = item.careful ? res.getString(R.string.professional_careful) :
                res.getString(R.string.professional_uncareful);
        return group;
    }

    public long computeTotalSize() {
        // The field is rebuilt on every call, so it is only current right after computeTotalSize
        // runs.
        totalSize = 0L;
        for (CleanItem item : files) {
            totalSize += item.size;
        }
        return totalSize;
    }

    public void setSelectState(int state) {
        for (CleanItem file : files)
            file.selected = state == 2;
    }

    public long selectedSize() {
        long size = 0;
        for (CleanItem file : files) {
            size = file.selected ? size + file.size : size;
        }
        return size;
    }

    // 0: none selected, 1: partly selected, 2: all selected
    public int selectState() {
        int num = 0;
        for (CleanItem item : files) {
            num = item.selected ? num + 1 : num;
        }
        // With no files, num 0 equals size 0 and the check for 2 comes first, so an empty group
        // reports all selected.
        if (num == files.size())
            return 2;
        else if (num == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public int getItemType() {
        return 4;
    }
}
