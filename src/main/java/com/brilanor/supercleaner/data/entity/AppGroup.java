/*
 * Expandable top-level row for one installed app's leftover files, with AppGroup2 children split
 * by the careful flag. create reads the label and icon from PackageManager and seeds the first
 * file, but returns null when the lookup fails, so callers must check for null. Sizes and
 * selection roll up from the children. removeFile, called from AppGroupItem.removeFromCache, drops
 * a file and prunes any subgroup left empty. Item type 3 and level 0 place it as a root row in the
 * adapter.
 */
package com.brilanor.supercleaner.data.entity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.brilanor.supercleaner.base.App;
import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppGroup implements IExpandable<AppGroup2>, MultiItemEntity {

    public String packageName;

    public String label;

    public Drawable icon;

    public boolean checked;

    public List<AppGroup2> children;

    private boolean expanded = false;

    public boolean scanFinished;

    /**
     * Any exception, such as a package that is not installed, makes this return null instead of a
     * half-filled group.
     */
    public static AppGroup create(CleanItem item) {

        AppGroup group = new AppGroup();
        try {
            PackageManager pm = App.getContext().getPackageManager();
            ApplicationInfo info = pm.getPackageInfo(item.packageName, 0).applicationInfo;
            group.packageName = item.packageName;
            group.label = info.loadLabel(pm).toString();
            group.icon = info.loadIcon(pm);
            // children must exist before addFile, which iterates it.
            group.children = new ArrayList<>();
            group.addFile(item);
        } catch (Exception e) {
            e.printStackTrace();
            group = null;
        }
        return group;
    }

    public long computeTotalSize() {
        long size = 0;
        for (AppGroup2 group : children)
            size += group.computeTotalSize();
        return size;
    }

    public void setSelectState(int state) {
        for (AppGroup2 group : children) {
            group.setSelectState(state);
        }
    }

    /**
     * The first child whose careful flag matches receives the file; otherwise a new subgroup is
     * appended, so there is at most one careful and one non-careful child.
     */
    public void addFile(CleanItem file) {
        for (AppGroup2 group : children) {
            if (group.careful == file.careful) {
                group.files.add(file);
                return;
            }
        }
        AppGroup2 group = AppGroup2.fromFile(file);
        children.add(group);
    }

    // 0: none selected, 1: partly selected, 2: all selected
    public int selectState() {
        int num = 0;
        for (AppGroup2 group : children) {
            if (group.selectState() == 1)
                return 1;
            else
                num = group.selectState() == 2 ? num + 1 : num;
        }
        if (num == children.size())
            return 2;
        else if (num == 0)
            return 0;
        else
            return 1;
    }

    public void removeFile(CleanItem item) {
        // Files of another package are ignored; item.packageName must be non-null because equals
        // is called on it.
        if (!item.packageName.equals(packageName))
            return;
        Iterator<AppGroup2> iterator = children.iterator();
        while (iterator.hasNext()) {
            AppGroup2 group = iterator.next();
            // CleanItem does not override equals, so only this exact object is removed.
            group.files.remove(item);
            if (group.files.size() == 0) {
                iterator.remove();
            }
        }
    }

    @Override
    public int getItemType() {
        return 3;
    }

    @Override
    public List<AppGroup2> getSubItems() {
        return children;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
