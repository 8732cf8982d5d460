/*
 * Binds the rows of an expandable list. Group rows (view type 5, item_deep_app) show an app's
 * icon, label, expand arrow and checkbox, and child rows (view type 6, item_deep_grid) show a
 * Glide-loaded image of a file, its size and a checkbox. Clicking a group row expands or collapses
 * it through the base adapter. Checkbox clicks are only registered as child clicks, so the hosting
 * screen handles selection.
 */
package com.brilanor.supercleaner.module.detail;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.base.util.DensityUtil;
import com.brilanor.supercleaner.data.entity.AppGroupItem;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.widget.CustomCheckBox;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbevex.simpletools.memoryoptimize.R;

import java.io.File;
import java.util.List;

public class DeepDetailAdapter extends BaseMultiItemQuickAdapter {

    public DeepDetailAdapter(List data) {
        super(data);
        addItemType(5, R.layout.item_deep_app);
        addItemType(6, R.layout.item_deep_grid);
    }

    protected void bindItem(BaseViewHolder helper, MultiItemEntity item) {
        CustomCheckBox box = helper.getView(R.id.cb_deep_item);
        DensityUtil.expandTouchArea(box, 0, 50, 50, 0);
        // Registers the checkbox as a child view so its clicks reach the adapter's item-child
        // click listener rather than being handled here.
        helper.addOnClickListener(R.id.cb_deep_item);
        // The layout is chosen from the view type, but each branch also checks the item's class,
        // so an item whose type and class disagree gets only the checkbox setup above.
        switch (helper.getItemViewType()) {
            case 5:
                if (item instanceof AppGroupItem) {
                    helper.setImageDrawable(R.id.iv_icon_deep_item, ((AppGroupItem) item).icon);
                    helper.setText(R.id.tv_name_deep_item, ((AppGroupItem) item).label);
                    ImageView expandIv = helper.getView(R.id.iv_expanded_deep_item);
                    expandIv.setSelected(((AppGroupItem) item).isExpanded());
                    box.setCheckStatus(((AppGroupItem) item).selectState());
                    helper.itemView.setOnClickListener(v -> {
                        // The position is read at click time, not at bind time, because expanding
                        // or collapsing inserts or removes rows and shifts the positions after
                        // them.
                        int pos = helper.getAdapterPosition();
                        if (((AppGroupItem) item).isExpanded()) {
                            DeepDetailAdapter.this.collapse(pos, false);
                            expandIv.setSelected(false);
                        } else {
                            DeepDetailAdapter.this.expand(pos, true);
                            expandIv.setSelected(true);
                        }
                    });
                }
                break;
            case 6:
                if (item instanceof CleanItem) {
                    CleanItem deepDetailChildItem = (CleanItem) item;
                    File file = new File(deepDetailChildItem.path);
                    ImageView iv = helper.getView(R.id.iv_icon_deep_item);
                    // Loads the file at the item's path as a centre-cropped image, showing the
                    // placeholder while loading and the error image if loading fails.
                    Glide.with(mContext).load(file).centerCrop().placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic_error).into(iv);
                    // Category 3 is the one CopyPresenter files under exportedVideos, so the video
                    // overlay appears only on video items.
                    helper.setVisible(R.id.iv_foreground_video, deepDetailChildItem.category == 3);
                    box.setCheckStatus(deepDetailChildItem.selected);
                    helper.setText(R.id.tv_size_deep_item, FileSizeUtil.formatSize(deepDetailChildItem.size));
                }
                break;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (MultiItemEntity) item);
    }
}
