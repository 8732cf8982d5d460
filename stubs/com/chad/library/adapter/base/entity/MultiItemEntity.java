package com.chad.library.adapter.base.entity;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper (not served in the support-library line): a row
 * that names its own view type.
 */
public interface MultiItemEntity {

    int getItemType();
}
