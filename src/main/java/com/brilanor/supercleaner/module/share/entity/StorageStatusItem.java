/*
 * Data-less list entry whose only behavior is reporting item type 1.
 */
package com.brilanor.supercleaner.module.share.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class StorageStatusItem implements MultiItemEntity {
    @Override
    public int getItemType() {
        return 1;
    }
}
