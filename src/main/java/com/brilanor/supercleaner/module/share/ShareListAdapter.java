/*
 * Binds a mixed list of result rows to three layouts chosen by each item's getItemType. Type 1
 * shows storage use with a progress bar, type 2 shows an app group with a nested app list, and
 * type 3 shows a junk category with its size and a detail button. convert casts each item and
 * hands it to bindItem, which switches on the type.
 */
package com.brilanor.supercleaner.module.share;

import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;

import com.brilanor.supercleaner.base.App;
import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.base.util.ProgressHelper;
import com.brilanor.supercleaner.module.appma.AppManagerActivity;
import com.brilanor.supercleaner.module.share.entity.AppGroupItem;
import com.brilanor.supercleaner.module.share.entity.JunkTypeItem;
import com.brilanor.supercleaner.module.share.entity.StorageInfo;
import com.brilanor.supercleaner.widget.ExpandedListView;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbevex.simpletools.memoryoptimize.R;

import java.util.List;

/**
 * 分享正文列表适配器
 */
public class ShareListAdapter extends BaseMultiItemQuickAdapter {

    /**
     * Passed into each AppAdapter built for a type 2 row.
     */
    private AppAdapter.OnUninstallListener listener;

    public ShareListAdapter(List<MultiItemEntity> data, AppAdapter.OnUninstallListener listener) {
        super(data);

        // Types must match getItemType, because bindItem casts by type: a type 1 item must be a
        // StorageInfo, AppGroupItem returns 2 and JunkTypeItem returns 3.
        addItemType(1, R.layout.item_storage_status);
        addItemType(2, R.layout.item_app_manager);
        addItemType(3, R.layout.item_deep);

        this.listener = listener;
    }

    /**
     * Types other than 1, 2 and 3 match no case, so nothing is bound.
     */
    protected void bindItem(BaseViewHolder helper, MultiItemEntity item) {
        Resources res = App.getContext().getResources();
        switch (item.getItemType()) {
            case 1:
                StorageInfo osStatusItem = (StorageInfo) item;
                // storage_status takes the used size and then the total space, each turned into
                // text by FileSizeUtil.
                helper.setText(R.id.tv_des, String.format(res.getString(R.string.storage_status),
                        FileSizeUtil.formatSize(osStatusItem.getUsedSize()),
                        FileSizeUtil.formatSize(osStatusItem.getTotalSpace())));
                ProgressHelper.setProgress(helper.getView(R.id.pb_status), osStatusItem);
                break;
            case 2:
                AppGroupItem groupItem = (AppGroupItem) item;
                // The size is wrapped in full-width brackets, and the app count fills app_manager
                // before the text is parsed as HTML.
                helper.setText(R.id.tv_app_size, "（" + FileSizeUtil.formatSize(groupItem.getSize()) + "）")
                        .setText(R.id.tv_app_count, Html.fromHtml(String.format(res.getString(R.string.app_manager), groupItem.getApps().size())));
                ExpandedListView lv = helper.getView(R.id.lv_app_list);
                // A new AppAdapter is built on every bind, so the nested list shows the group's
                // current apps.
                lv.setAdapter(new AppAdapter(groupItem.getApps(), listener));
                helper.getView(R.id.tv_uninstall_more).setOnClickListener(v -> mContext.startActivity(new Intent(mContext, AppManagerActivity.class)));
                break;
            case 3:
                JunkTypeItem deepItem = (JunkTypeItem) item;
                helper.setImageDrawable(R.id.icon_junk_type, deepItem.icon)
                        .setText(R.id.tv_name_junk_type, deepItem.name)
                        .setText(R.id.tv_des_junk_type, deepItem.description)
                        .setText(R.id.tv_size_junk_type, FileSizeUtil.formatSize(deepItem.getTotalSize()))
                        .setVisible(R.id.tv_size_junk_type, true);
                // A category with a total of 0 gets the grey button.
                if (deepItem.getTotalSize() > 0) {
                    helper.setBackgroundRes(R.id.tv_see_junk_type, R.drawable.bg_bt_deep_detail);
                } else {
                    helper.setBackgroundRes(R.id.tv_see_junk_type, R.drawable.bg_bt_deep_detail_grey);
                }
                // Types 6 and 7 override the check above: the button always takes the active
                // background and the size is hidden, so a type 6 item with a total of 0 still
                // shows bg_bt_deep_detail.
                if (deepItem.type == 6 || deepItem.type == 7) {
                    helper.setBackgroundRes(R.id.tv_see_junk_type, R.drawable.bg_bt_deep_detail);
                    helper.setVisible(R.id.tv_size_junk_type, false);
                }
                break;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (MultiItemEntity) item);
    }
}
