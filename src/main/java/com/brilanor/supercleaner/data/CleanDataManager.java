package com.brilanor.supercleaner.data;

import com.brilanor.supercleaner.data.entity.CategoryItem;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class CleanDataManager {

    public List<MultiItemEntity> items = new ArrayList<>();

    public long totalSize;

    public long selectedSize;

    public List<CleanItem> cacheFiles = new ArrayList<>();

    public List<CleanItem> residueFiles = new ArrayList<>();

    public List<CleanItem> tempFiles = new ArrayList<>();

    public List<CleanItem> logFiles = new ArrayList<>();

    public List<CleanItem> bigFiles = new ArrayList<>();

    public List<CleanItem> adFiles = new ArrayList<>();

    public List<CleanItem> apkFiles = new ArrayList<>();

    public List<CleanItem> oldFiles = new ArrayList<>();

    public List<CleanItem> duplicateFiles = new ArrayList<>();

    public List<CleanItem> memoryFiles = new ArrayList<>();

    public long memoryTotal = 0L;

    public List<CategoryItem> runningApps = new ArrayList<>();

    public long memoryFreed = 0L;

    public long professionalSize = 0L;

    public List<MultiItemEntity> cleanGroups = new ArrayList<>();

    public List<MultiItemEntity> professionalGroups = new ArrayList<>();

    public List<MultiItemEntity> cleanSections = new ArrayList<>();
    public List<MultiItemEntity> professionalSections = new ArrayList<>();

    public List<CleanItem> documentFiles = new ArrayList<>();
    public List<CleanItem> audioFiles = new ArrayList<>();
    public List<CleanItem> videoFiles = new ArrayList<>();
    public List<CleanItem> imageFiles = new ArrayList<>();

    private CleanDataManager() {

    }

    public static CleanDataManager getInstance() {
        return SingletonHolder.instance;
    }

    public void clearAll() {
        totalSize = 0;
        selectedSize = 0;

        items.clear();
        clearMemory();
        clearJunkFiles();
        clearSections();
        clearSpecialFiles();
        clearMediaFiles();
    }

    public void clearMemory() {
        memoryFiles.clear();
        memoryTotal = 0;
        runningApps.clear();
        memoryFreed = 0;
    }

    public void clearSpecialFiles() {
        bigFiles.clear();
        adFiles.clear();
        apkFiles.clear();
        oldFiles.clear();
        duplicateFiles.clear();
    }

    public void clearJunkFiles() {
        cacheFiles.clear();
        residueFiles.clear();
        tempFiles.clear();
        logFiles.clear();
    }

    public void clearSections() {
        professionalSize = 0;
        cleanGroups.clear();
        professionalGroups.clear();
        cleanSections.clear();
        professionalSections.clear();
    }

    public void clearMediaFiles() {
        documentFiles.clear();
        videoFiles.clear();
        audioFiles.clear();
        imageFiles.clear();
    }

    private static class SingletonHolder {
        private static final CleanDataManager instance = new CleanDataManager();
    }
}
