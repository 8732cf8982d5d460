/*
 * Holds one shared instance with every list and size total the cleaning screens work on. These are
 * the mixed adapter rows, photo lists by kind, exported-file lists, pending cleanup picks, section
 * groups and per-media file lists. Fields are public and other classes change them directly; for
 * example, AppGroupItem subtracts from totalSize and removes AppGroup rows from items. clearAll
 * resets everything through the five narrower clear methods, and each of those can also be called
 * alone to reset just its own area.
 */
package com.brilanor.supercleaner.data;

import com.brilanor.supercleaner.data.entity.CategoryItem;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class CleanDataManager {

    /**
     * Mixed adapter rows; ProfessionalEntity scans this list for CategoryEntity and AppGroup rows
     * to compute section sizes and selection.
     */
    public List<MultiItemEntity> items = new ArrayList<>();

    public long totalSize;

    public long selectedSize;

    public List<CleanItem> picScreenshots = new ArrayList<>();

    public List<CleanItem> picCamera = new ArrayList<>();

    public List<CleanItem> picVideos = new ArrayList<>();

    public List<CleanItem> picOther = new ArrayList<>();

    public List<CleanItem> exportedPictures = new ArrayList<>();

    public List<CleanItem> exportedAudios = new ArrayList<>();

    public List<CleanItem> exportedVideos = new ArrayList<>();

    public List<CleanItem> exportedDocuments = new ArrayList<>();

    public List<CleanItem> exportedOthers = new ArrayList<>();

    /**
     * Cleared together with specialCleanSize in resetPendingClean, so the list and its size total
     * are reset as a pair.
     */
    public List<CleanItem> specialCleanItems = new ArrayList<>();

    public long specialCleanSize = 0L;

    public List<CategoryItem> categoryCleanItems = new ArrayList<>();

    public long categoryCleanSize = 0L;

    public long professionalSize = 0L;

    public List<MultiItemEntity> pictureGroups = new ArrayList<>();

    public List<MultiItemEntity> audioGroups = new ArrayList<>();

    public List<MultiItemEntity> videoGroups = new ArrayList<>();
    public List<MultiItemEntity> documentGroups = new ArrayList<>();

    public List<CleanItem> documentFiles = new ArrayList<>();
    public List<CleanItem> audioFiles = new ArrayList<>();
    public List<CleanItem> videoFiles = new ArrayList<>();
    public List<CleanItem> imageFiles = new ArrayList<>();

    /**
     * Private so that getInstance is the only way to reach the shared data.
     */
    private CleanDataManager() {

    }

    public static CleanDataManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Zeroes both totals first, then empties each area in turn; the order between the clear calls
     * does not matter because they touch disjoint fields.
     */
    public void clearAll() {
        totalSize = 0;
        selectedSize = 0;

        items.clear();
        resetPendingClean();
        clearPicLists();
        clearSections();
        clearExportedFiles();
        clearMediaFiles();
    }

    public void resetPendingClean() {
        specialCleanItems.clear();
        specialCleanSize = 0;
        categoryCleanItems.clear();
        categoryCleanSize = 0;
    }

    public void clearExportedFiles() {
        exportedPictures.clear();
        exportedAudios.clear();
        exportedVideos.clear();
        exportedDocuments.clear();
        exportedOthers.clear();
    }

    public void clearPicLists() {
        picScreenshots.clear();
        picCamera.clear();
        picVideos.clear();
        picOther.clear();
    }

    public void clearSections() {
        // professionalSize belongs to the section area and is zeroed here, not in clearAll's own
        // counters.
        professionalSize = 0;
        pictureGroups.clear();
        audioGroups.clear();
        videoGroups.clear();
        documentGroups.clear();
    }

    public void clearMediaFiles() {
        documentFiles.clear();
        videoFiles.clear();
        audioFiles.clear();
        imageFiles.clear();
    }

    /**
     * The JVM initializes this holder class only on the first getInstance call, so the instance is
     * created lazily and only once without explicit locking.
     */
    private static class SingletonHolder {
        private static final CleanDataManager instance = new CleanDataManager();
    }
}
