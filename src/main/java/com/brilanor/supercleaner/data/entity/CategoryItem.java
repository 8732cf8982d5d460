/*
 * One app entry in a cleanup category: either files to delete (actionType 3) or a running app to
 * stop (actionType 4), selected by default. The first constructor builds from an APK file on disk,
 * the second from an installed package name. clean acts according to actionType. totalSize stays
 * in step with files through addFile and addFiles.
 */
package com.brilanor.supercleaner.data.entity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.brilanor.supercleaner.base.App;
import com.brilanor.supercleaner.base.util.CleanUtil;
import com.calbevex.simpletools.memoryoptimize.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryItem {
    public String packageName;

    public String label;

    public long totalSize;

    public Drawable icon;

    public boolean selected;

    public int actionType;

    public boolean installed;

    public List<CleanItem> files = new ArrayList<>();

    /**
     * Reads the APK at item.path; sourceDir and publicSourceDir must point at the file for
     * loadLabel and loadIcon to load resources from a package that is not installed. If parsing
     * fails, the file name, default icon and path are used instead, so CategoryEntity.addApp never
     * merges two unreadable files.
     */
    public CategoryItem(CleanItem item, PackageManager pm) {
        addFile(item);
        // 3: delete files
        actionType = 3;
        selected = true;
        try {
            ApplicationInfo info = pm.getPackageArchiveInfo(item.path, 0).applicationInfo;
            info.sourceDir = item.path;
            info.publicSourceDir = item.path;
            packageName = info.packageName;
            label = info.loadLabel(pm).toString();
            icon = info.loadIcon(pm);
        } catch (Exception e) {
            label = item.name;
            icon = App.getContext().getResources().getDrawable(R.mipmap.icon_app_default);
            packageName = item.path;
        }
    }

    /**
     * Adds no files and leaves actionType at 0 unless set afterwards; any value other than 4 makes
     * clean delete files.
     */
    public CategoryItem(String packageName, PackageManager pm) {
        this.packageName = packageName;
        selected = true;
        try {
            ApplicationInfo info = pm.getPackageInfo(packageName, 0).applicationInfo;
            label = info.loadLabel(pm).toString();
            icon = info.loadIcon(pm);
        } catch (Exception e) {
            label = App.getContext().getString(R.string.unknow_app);
            icon = App.getContext().getResources().getDrawable(R.mipmap.icon_app_default);
        }
    }

    /**
     * With actionType 4, background processes of packageName are stopped. Otherwise each file is
     * deleted and sizes are summed, e.g. 5 and 7 bytes record 12, counted even if a delete fails.
     */
    public void clean() {
        // 4: stop the running app
        if (actionType == 4) {
            Context context = App.getContext();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            manager.killBackgroundProcesses(packageName);
        } else {
            long size = 0;
            for (CleanItem file : files) {
                size += file.size;
                file.delete();
            }
            CleanUtil.recordCleanedSize(size);
        }
    }

    public void addFile(CleanItem file) {
        files.add(file);
        totalSize += file.size;
    }

    public void addFiles(List<CleanItem> items) {
        for (CleanItem item : items) {
            files.add(item);
            totalSize += item.size;
        }
    }
}
