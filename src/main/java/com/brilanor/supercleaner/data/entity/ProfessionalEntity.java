/*
 * Section header row whose figures come from CleanDataManager.items. sectionType 1 covers every
 * CategoryEntity row and 2 every AppGroup row; other values get no title or icon and match no
 * rows. totalSize, setSelectState and selectState scan the shared list on each call, so they
 * always reflect its current contents.
 */
package com.brilanor.supercleaner.data.entity;

import android.graphics.drawable.Drawable;

import com.brilanor.supercleaner.base.App;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbevex.simpletools.memoryoptimize.R;

public class ProfessionalEntity implements MultiItemEntity {

    public String title;

    public boolean expanded;

    public boolean scanFinished;

    public Drawable icon;

    public int sectionType;

    public ProfessionalEntity() {

    }

    /**
     * Only 1 and 2 set a title and icon; any other value leaves both null.
     */
    public ProfessionalEntity(int sectionType) {
        this.sectionType = sectionType;
        if (sectionType == 1) {
            title = App.getContext().getString(R.string.default_clean);
            icon = App.getContext().getResources().getDrawable(R.mipmap.section_other);
        }
        if (sectionType == 2) {
            title = App.getContext().getString(R.string.professional);
            icon = App.getContext().getResources().getDrawable(R.mipmap.section_special);
        }
    }

    /**
     * Example: section 1 with two categories of 100 and 50 bytes returns 150.
     */
    public long totalSize() {
        long size = 0;
        for (MultiItemEntity item : CleanDataManager.getInstance().items) {
            if (item instanceof CategoryEntity) {
                if (sectionType == 1)
                    size += ((CategoryEntity) item).totalSize();
            }
            if (item instanceof AppGroup) {
                if (sectionType == 2)
                    size += ((AppGroup) item).computeTotalSize();
            }
        }
        return size;
    }

    public void setSelectState(int state) {
        for (MultiItemEntity item : CleanDataManager.getInstance().items) {
            if (item instanceof CategoryEntity) {
                if (sectionType == 1)
                    ((CategoryEntity) item).setSelectState(state);
            }
            if (item instanceof AppGroup) {
                if (sectionType == 2)
                    ((AppGroup) item).setSelectState(state);
            }
        }
    }

    // 0: none selected, 1: partly selected, 2: all selected
    public int selectState() {

        int total = 0, num = 0;

        for (MultiItemEntity item : CleanDataManager.getInstance().items) {
            if (item instanceof CategoryEntity) {
                if (sectionType == 1) {
                    total++;
                    if (((CategoryEntity) item).selectState() == 1) {
                        return 1;
                    } else if (((CategoryEntity) item).selectState() == 2) {
                        num++;
                    }
                }
            }
            if (item instanceof AppGroup) {
                if (sectionType == 2) {
                    total++;
                    if (((AppGroup) item).selectState() == 1) {
                        return 1;
                    } else if (((AppGroup) item).selectState() == 2) {
                        num++;
                    }
                }
            }
        }

        // Example: three groups, two all selected and one none, gives num 2 of total 3, so the
        // result is 1.
        if (num == total)
            return 2;
        else if (num == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public int getItemType() {
        // Type 1 lets the adapter draw this row as a section header.
        return 1;
    }

}
