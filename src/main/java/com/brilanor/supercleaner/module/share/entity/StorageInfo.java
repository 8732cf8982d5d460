/*
 * Holds three byte counts for the storage row and works out the used space from two of them. The
 * no-argument constructor leaves all three at 0 until the setters fill them.
 */
package com.brilanor.supercleaner.module.share.entity;

/**
 * The storage row (type 1) with its figures, in bytes.
 */
public class StorageInfo extends StorageStatusItem {
    private long totalSpace;
    private long freeSpace;
    private long cleanedSize;

    public StorageInfo() {
    }

    public StorageInfo(long totalSpace, long freeSpace, long cleanedSize) {
        this.totalSpace = totalSpace;
        this.freeSpace = freeSpace;
        this.cleanedSize = cleanedSize;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public long getCleanedSize() {
        return cleanedSize;
    }

    public void setCleanedSize(long cleanedSize) {
        this.cleanedSize = cleanedSize;
    }

    /**
     * Total minus free: for example, 64,000,000,000 total and 20,000,000,000 free give
     * 44,000,000,000. cleanedSize takes no part in it.
     */
    public long getUsedSize() {
        return totalSpace - freeSpace;
    }
}
