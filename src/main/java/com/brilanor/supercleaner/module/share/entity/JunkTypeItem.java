package com.brilanor.supercleaner.module.share.entity;

import android.graphics.drawable.Drawable;

import com.brilanor.supercleaner.data.entity.AppGroupItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class JunkTypeItem implements MultiItemEntity {
    public String name;
    public String description;
    public int type;
    public Drawable icon;
    public List<MultiItemEntity> children = new ArrayList<>();

    public JunkTypeItem(String name, String description, int type, Drawable icon) {
        this.name = name;
        this.description = description;
        this.type = type;
        this.icon = icon;
    }

    @Override
    public int getItemType() {
        return 3;
    }

    /**
     * Only AppGroupItem children add to the total. Other children add nothing, and an empty list
     * gives 0.
     */
    public long getTotalSize() {
        long totalSize = 0;
        for (MultiItemEntity e : children) {
            if (e instanceof AppGroupItem) {
                totalSize += ((AppGroupItem) e).computeTotalSize();
            }
        }
        return totalSize;
    }

    /**
     * deleteAll runs on every AppGroupItem child before the list is emptied. After this call the
     * item has no children and its total is 0.
     */
    public void clearChildren() {
        for (MultiItemEntity e : children) {
            if (e instanceof AppGroupItem) {
                ((AppGroupItem) e).deleteAll();
            }
        }

        children.clear();
    }
}
