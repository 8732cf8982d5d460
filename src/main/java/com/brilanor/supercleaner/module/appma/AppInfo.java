/*
 * Holds one installed app as listed for uninstalling: its label, package name, time from
 * PackageInfo.lastUpdateTime, size in bytes and icon. It also holds a checked flag that the list's
 * check box toggles.
 */
package com.brilanor.supercleaner.module.appma;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private String name;
    private String packageName;
    private long installTime;
    private long size;
    private Drawable icon;
    /**
     * Selection lives in the model rather than the view, so it survives row recycling and can be
     * collected by scanning the list.
     */
    private boolean checked;

    public void setInstallTime(long installTime) { this.installTime = installTime; }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChecked(boolean checked) { this.checked = checked; }

    public boolean isChecked() { return checked; }

    public String getName() {
        return name;
    }

    public void setSize(long size) { this.size = size; }

    public void setPackageName(String packageName) { this.packageName = packageName; }

    public String getPackageName() { return packageName; }

    public long getInstallTime() { return installTime; }

    public long getSize() { return size; }

    public Drawable getIcon() { return icon; }
}
