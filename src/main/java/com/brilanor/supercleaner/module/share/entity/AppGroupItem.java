/*
 * List entry holding a group of apps and a size, which the adapter shows as row type 2.
 */
package com.brilanor.supercleaner.module.share.entity;

import com.brilanor.supercleaner.module.appma.AppInfo;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class AppGroupItem implements MultiItemEntity {
    private List<AppInfo> apps;
    /**
     * Set separately through setSize; nothing here derives it from apps.
     */
    private long size;

    @Override
    public int getItemType() {
        return 2;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }

    public long getSize() {
        return size;
    }
}
