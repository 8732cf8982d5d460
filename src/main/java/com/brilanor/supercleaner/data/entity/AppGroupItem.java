/*
 * Expandable row for one app's files, with CleanItem children, plus the logic that deletes them.
 * The constructor looks up the label and icon but keeps the file even if that lookup fails.
 * deleteSelected and deleteAll remove files from disk and keep CleanDataManager in step through
 * removeFromCache, which lowers totalSize and prunes AppGroup rows. Both then report the freed
 * bytes to CleanUtil.recordCleanedSize. Selection uses the same 0, 1, 2 scheme as the other rows.
 */
package com.brilanor.supercleaner.data.entity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.brilanor.supercleaner.base.App;
import com.brilanor.supercleaner.base.util.CleanUtil;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class AppGroupItem implements IExpandable<CleanItem>, MultiItemEntity {

    public String packageName;

    public String label;

    public Drawable icon;

    private boolean expanded = false;

    public List<CleanItem> files = new ArrayList<>();

    public AppGroupItem() {
    }

    /**
     * Unlike AppGroup.create, a failed lookup does not abort: packageName and the file are still
     * set, while label and icon stay null.
     */
    public AppGroupItem(CleanItem item) {
        packageName = item.packageName;
        try {
            PackageManager pm = App.getContext().getPackageManager();
            ApplicationInfo info = pm.getPackageInfo(item.packageName, 0).applicationInfo;
            label = info.loadLabel(pm).toString();
            icon = info.loadIcon(pm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        files.add(item);
    }

    /**
     * Walks backwards so that items.remove(j) never shifts rows not yet visited; every AppGroup
     * row gets removeFile, which ignores other packages.
     */
    private void removeFromCache(CleanItem item) {
        // Lowers the shared total by this one file's size, once per deleted file.
        CleanDataManager.getInstance().totalSize -= item.size;
        List<MultiItemEntity> items = CleanDataManager.getInstance().items;
        for (int j = items.size() - 1; j >= 0; j--) {
            MultiItemEntity entity = items.get(j);
            if (entity instanceof AppGroup) {
                ((AppGroup) entity).removeFile(item);
                if (((AppGroup) entity).children.size() == 0)
                    items.remove(j);
            }
        }
    }

    public long computeTotalSize() {
        long totalSize = 0;
        for (CleanItem file : files)
            totalSize += file.size;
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
        // With no files, num 0 equals size 0 and the result is 2.
        if (num == files.size())
            return 2;
        else if (num == 0)
            return 0;
        else
            return 1;
    }

    /**
     * Walks backwards so files.remove(i) keeps unvisited indices valid. Example: selected files of
     * 10 and 20 bytes record 30. Nothing selected still records 0. Returns true once the row has
     * no files left.
     */
    public boolean deleteSelected() {
        long deleteSize = 0;
        for (int i = files.size() - 1; i >= 0; i--) {
            if (files.get(i).selected) {
                CleanItem item = files.get(i);
                deleteSize += item.size;
                // The file is deleted from disk before the cache update; a failed delete is only
                // logged by CleanItem, and the item still leaves every list.
                item.delete();
                removeFromCache(item);
                files.remove(i);
            }
        }
        CleanUtil.recordCleanedSize(deleteSize);
        return files.size() == 0;
    }

    /**
     * Same steps as deleteSelected but for every file, and it does not report whether the row is
     * now empty.
     */
    public void deleteAll() {
        long deleteSize = 0;

        for (int i = files.size() - 1; i >= 0; i--) {
            CleanItem item = files.get(i);
            deleteSize += item.size;
            item.delete();
            removeFromCache(item);
            files.remove(i);
        }

        CleanUtil.recordCleanedSize(deleteSize);
    }

    @Override
    public int getItemType() {
        // Type 5 lets the adapter pick this row's layout.
        return 5;
    }

    @Override
    public List<CleanItem> getSubItems() {
        return files;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
