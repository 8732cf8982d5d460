/*
 * Separator row in the mixed adapter list, identified only by item type 7.
 */
package com.brilanor.supercleaner.data.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class DividerEntity implements MultiItemEntity {

    @Override
    public int getItemType() {
        return 7;
    }
}
