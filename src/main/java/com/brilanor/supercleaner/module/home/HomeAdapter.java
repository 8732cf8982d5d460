/*
 * Fills the home screen's list rows, picking a layout for each numbered item type and then binding
 * that row from the entity class matching the type. Types 1 to 4 are cast to ProfessionalEntity,
 * CategoryEntity, AppGroup and AppGroup2, while type 7 has a layout but no case in the switch. For
 * types 1 to 3, each entity's scanFinished flag decides three things: whether the spinner shows,
 * whether the checkbox is visible and reports clicks, and whether the ProgressView animates. Types
 * 3 and 4 show their size in red once it passes 1 GiB.
 */
package com.brilanor.supercleaner.module.home;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import com.brilanor.supercleaner.base.App;
import com.brilanor.supercleaner.base.util.DensityUtil;
import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.data.entity.AppGroup;
import com.brilanor.supercleaner.data.entity.AppGroup2;
import com.brilanor.supercleaner.data.entity.CategoryEntity;
import com.brilanor.supercleaner.data.entity.ProfessionalEntity;
import com.brilanor.supercleaner.widget.CustomCheckBox;
import com.brilanor.supercleaner.widget.ProgressView;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbevex.simpletools.memoryoptimize.R;

import java.util.List;

public class HomeAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public HomeAdapter(List<MultiItemEntity> data) {
        super(data);
        // Each number here must match the item type the entity reports; types 2 and 3 share one
        // layout, so both cases bind the same view ids.
        addItemType(1, R.layout.item_home_section);
        addItemType(2, R.layout.item_home_content);
        addItemType(3, R.layout.item_home_content);
        addItemType(4, R.layout.item_home_content_item);
        addItemType(7, R.layout.item_card_foot);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Delegates to bindItem, which is protected so a subclass can override the binding while
        // keeping convert.
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, MultiItemEntity item) {
        CustomCheckBox cb_home_item = holder.getView(R.id.cb_home_item);
        // Grows the checkbox's touch area by 30 on each side so a small box is easier to tap.
        DensityUtil.expandTouchArea(cb_home_item, 30, 30, 30, 30);

        ProgressView pv_home = holder.getView(R.id.pv_content);
        ProgressBar pb_home = holder.getView(R.id.pb_home_item);
        Resources resources = App.getContext().getResources();
        // Each bind fetches new Drawable instances, so setting bounds on one row's spinner
        // drawable does not move another row's.
        Drawable redDrawableIntermediate = resources.getDrawable(R.drawable.progress_drawable_red);
        Drawable blueDrawableIntermediate = resources.getDrawable(R.drawable.progress_drawable_blue);
        switch (holder.getItemViewType()) {
            case 1:
                ProfessionalEntity professionalItem = (ProfessionalEntity) item;
                holder.setText(R.id.tv_title_home_section, professionalItem.title);
                holder.setText(R.id.tv_size_home_section, FileSizeUtil.formatSize(professionalItem.totalSize()));
                holder.setImageDrawable(R.id.iv_icon_home_section, professionalItem.icon);
                holder.setVisible(R.id.pb_home_item, !professionalItem.scanFinished);
                // 类型 1 用蓝色进度条, 其余用红色
                if (professionalItem.sectionType == 1) {
                    // Copies the old spinner drawable's bounds onto the replacement; the new
                    // drawable otherwise starts with empty bounds and would draw at the wrong
                    // size.
                    blueDrawableIntermediate.setBounds(pb_home.getIndeterminateDrawable().getBounds());
                    pb_home.setIndeterminateDrawable(blueDrawableIntermediate);
                } else {
                    redDrawableIntermediate.setBounds(pb_home.getIndeterminateDrawable().getBounds());
                    pb_home.setIndeterminateDrawable(redDrawableIntermediate);
                }

                // INVISIBLE rather than GONE keeps the checkbox's space, so the row does not shift
                // when scanning finishes.
                cb_home_item.setVisibility(professionalItem.scanFinished ? View.VISIBLE : View.INVISIBLE);
                cb_home_item.setColor(professionalItem.sectionType == 1 ? R.color.checkbox_blue : R.color.checkbox_red);
                if (professionalItem.scanFinished) {
                    cb_home_item.setCheckStatus(professionalItem.selectState());
                    // The checkbox click is only reported to the adapter's child-click listener
                    // once scanning has finished for this section.
                    holder.addOnClickListener(R.id.cb_home_item);
                }
                break;
            case 2:
                CategoryEntity categoryItem = (CategoryEntity) item;
                holder.setImageDrawable(R.id.iv_content_icon, categoryItem.icon);
                holder.setText(R.id.tv_content_name, categoryItem.title);
                holder.setText(R.id.tv_content_size, FileSizeUtil.formatSize(categoryItem.totalSize()));
                // Category rows show a fixed arrow, whereas app-group rows use a selector driven
                // by their expanded state.
                holder.setImageResource(R.id.iv_expanded, R.mipmap.arrow_detail);
                holder.setVisible(R.id.pb_home_item, !categoryItem.scanFinished);
                blueDrawableIntermediate.setBounds(pb_home.getIndeterminateDrawable().getBounds());
                pb_home.setIndeterminateDrawable(blueDrawableIntermediate);
                pv_home.setColor(R.color.progress_view_gray);
                cb_home_item.setColor(R.color.checkbox_blue);
                if (categoryItem.scanFinished) {
                    holder.addOnClickListener(R.id.cb_home_item);
                    cb_home_item.setVisibility(View.VISIBLE);
                    cb_home_item.setCheckStatus(categoryItem.selectState());
                    // A finished category stops the ProgressView animation, while an unfinished
                    // one keeps it running.
                    pv_home.stop();
                } else {
                    cb_home_item.setVisibility(View.INVISIBLE);
                    pv_home.start();
                }
                break;
            case 3:
                AppGroup appGroup = (AppGroup) item;
                holder.setImageDrawable(R.id.iv_content_icon, appGroup.icon);
                holder.setText(R.id.tv_content_name, appGroup.label);
                holder.setText(R.id.tv_content_size, FileSizeUtil.formatSize(appGroup.computeTotalSize()));
                // The selected state chooses which image selector_expanded draws, so an expanded
                // group shows the other arrow.
                holder.getView(R.id.iv_expanded).setSelected(appGroup.isExpanded());
                holder.setBackgroundRes(R.id.iv_expanded, R.drawable.selector_expanded);
                holder.setVisible(R.id.iv_grey_expanded, appGroup.isExpanded());
                holder.setVisible(R.id.pb_home_item, !appGroup.scanFinished);

                redDrawableIntermediate.setBounds(pb_home.getIndeterminateDrawable().getBounds());
                pb_home.setIndeterminateDrawable(redDrawableIntermediate);
                pv_home.setColor(R.color.progress_view_red);
                cb_home_item.setColor(R.color.checkbox_red);
                // The size text turns red only after scanning finishes; while scanning it stays
                // black whatever the running total.
                if (appGroup.scanFinished) {
                    holder.addOnClickListener(R.id.cb_home_item);
                    cb_home_item.setVisibility(View.VISIBLE);
                    cb_home_item.setCheckStatus(appGroup.selectState());
                    pv_home.stop();
                } else {
                    cb_home_item.setVisibility(View.INVISIBLE);
                    pv_home.start();
                }
                // 超过 1GB 时大小显示为红色
                if (appGroup.scanFinished)
                    if (appGroup.computeTotalSize() > 1024 * 1024 * 1024)
                        holder.setTextColor(R.id.tv_content_size, resources.getColor(R.color.checkbox_red));
                    else
                        holder.setTextColor(R.id.tv_content_size, resources.getColor(R.color.text_black3));
                else
                    holder.setTextColor(R.id.tv_content_size, resources.getColor(R.color.text_black3));
                break;

            case 4:
                AppGroup2 appGroup2 = (AppGroup2) item;
                holder.setText(R.id.tv_content_item_name, appGroup2.title);
                holder.setText(R.id.tv_content_item_size, FileSizeUtil.formatSize(appGroup2.computeTotalSize()));
                // Child rows register the checkbox click unconditionally and never hide it,
                // because they have no scan state.
                holder.addOnClickListener(R.id.cb_home_item);
                cb_home_item.setColor(R.color.checkbox_red);
                // The careful flag picks between the two type icons.
                if (appGroup2.careful)
                    holder.setImageResource(R.id.iv_content_item_icon, R.mipmap.type_careful);
                else
                    holder.setImageResource(R.id.iv_content_item_icon, R.mipmap.type_uncareful);

                cb_home_item.setCheckStatus(appGroup2.selectState());
                // The threshold is 1024 × 1024 × 1024 = 1,073,741,824 bytes, which still fits in
                // an int; the comparison is strict, so exactly that size stays black.
                if (appGroup2.computeTotalSize() > 1024 * 1024 * 1024) {
                    holder.setTextColor(R.id.tv_content_item_size, resources.getColor(R.color.checkbox_red));
                } else
                    holder.setTextColor(R.id.tv_content_item_size, resources.getColor(R.color.text_black3));
                break;
        }
    }

}
