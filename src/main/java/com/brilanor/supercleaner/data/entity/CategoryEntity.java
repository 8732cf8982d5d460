/*
 * Row for one cleanup category holding CategoryItem entries. Its sizes and selection summarise
 * those entries. addApp merges entries with the same packageName while holding this object's lock.
 * defaultState remembers a selection made while the category is empty, so selectState reports it
 * until entries arrive; it starts at 2.
 */
package com.brilanor.supercleaner.data.entity;

import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.Vector;

public class CategoryEntity implements MultiItemEntity {

    public Drawable icon;

    public String title;

    public Vector<CategoryItem> apps = new Vector<>();

    public boolean expanded;

    public boolean scanFinished;

    private int defaultState = 2;

    public CategoryEntity(String label, Drawable icon) {
        this.icon = icon;
        this.title = label;
    }

    public long totalSize() {
        long totalSize = 0;
        for (CategoryItem item : apps)
            totalSize += item.totalSize;
        return totalSize;
    }

    /**
     * When empty, only the remembered state changes; entries added later keep their own selected
     * flag, which both CategoryItem constructors set to true.
     */
    public void setSelectState(int state) {
        if (apps.size() == 0) {
            defaultState = state;
        }
        for (CategoryItem app : apps) {
            app.selected = state == 2;
        }
    }

    /**
     * A matching packageName appends the new item's files to the existing entry and drops the new
     * item; the search runs from newest to oldest.
     */
    public void addApp(CategoryItem item) {
        synchronized (this) {
            for (int i = apps.size() - 1; i >= 0; i--) {
                if (apps.get(i).packageName.equals(item.packageName)) {
                    apps.get(i).addFiles(item.files);
                    return;
                }
            }
            apps.add(item);
        }
    }

    public long selectedSize() {
        long size = 0;
        for (CategoryItem item : apps) {
            // A selected entry counts with its whole totalSize, since selection is per entry, not
            // per file.
            size = item.selected ? size + item.totalSize : size;
        }
        return size;
    }

    // 0: none selected, 1: partly selected, 2: all selected
    public int selectState() {
        // An empty category reports the last state set through setSelectState, or 2 if none was
        // set.
        if (apps.size() == 0)
            return defaultState;

        int num = 0;
        for (CategoryItem item : apps) {
            num = item.selected ? num + 1 : num;
        }
        if (num == 0)
            return 0;
        else if (num == apps.size())
            return 2;
        else
            return 1;
    }

    @Override
    public int getItemType() {
        return 2;
    }
}
