/*
 * Draws CleanItem entries as grid cells: each cell gets a Glide thumbnail loaded from the item's
 * file path, a formatted size, a checkbox state, and a checkbox click that the adapter forwards as
 * a child click.
 */
package com.brilanor.supercleaner.module.detail;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brilanor.supercleaner.base.util.DensityUtil;
import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.widget.CustomCheckBox;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbevex.simpletools.memoryoptimize.R;

import java.io.File;
import java.util.List;

public class GridDetailAdapter extends BaseQuickAdapter {

    public GridDetailAdapter(List data) {
        super(R.layout.item_detail_grid, data);
    }

    protected void convertGridItem(BaseViewHolder helper, CleanItem item) {
        File file = new File(item.path);

        ImageView imageView = helper.getView(R.id.iv_icon_detail_item);
        // Glide shows default_pic while loading and default_pic_error if the load fails.
        Glide.with(mContext).load(file)
                .centerCrop()
                .placeholder(R.mipmap.default_pic)
                .error(R.mipmap.default_pic_error)
                .into(imageView);
        // The iv_foreground_video view is shown only for category 3.
        helper.setVisible(R.id.iv_foreground_video, item.category == 3);
        helper.setText(R.id.tv_size_detail_item, FileSizeUtil.formatSize(item.size));

        CustomCheckBox cb_detail_item = helper.getView(R.id.cb_detail_item);
        DensityUtil.expandTouchArea(cb_detail_item, 0, 50, 50, 0);
        cb_detail_item.setCheckStatus(item.selected);
        // Checkbox taps reach the fragment's OnItemChildClickListener, not the item click.
        helper.addOnClickListener(R.id.cb_detail_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item in the list must be a CleanItem, or this cast throws.
        convertGridItem(helper, (CleanItem) item);
    }
}
