/*
 * Binds each AppInfo to one item_app row: its name, formatted size, formatted install time and
 * icon, plus the check box state from its checked flag. BaseQuickAdapter calls convert for each
 * row, and convert hands the work to bindItem.
 */
package com.brilanor.supercleaner.module.appma;

import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.widget.CustomCheckBox;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbevex.simpletools.memoryoptimize.R;

import java.util.List;

public class AppAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {

    public AppAdapter(List<AppInfo> apps) {
        super(R.layout.item_app, apps);
    }

    protected void bindItem(BaseViewHolder holder, AppInfo info) {
        holder
                .setText(R.id.tv_name_app, info.getName())
                .setText(R.id.tv_size_app, FileSizeUtil.formatSize(info.getSize()))
                .setText(R.id.tv_time_app, FileSizeUtil.formatTime(info.getInstallTime()))
                .setImageDrawable(R.id.iv_icon_app, info.getIcon());

        // Registering the check box as a child click target lets the activity's item-child
        // listener update the model. The box is reset from info.isChecked() on every bind, so a
        // recycled row never keeps another app's tick.
        holder.addOnClickListener(R.id.cb_app);
        CustomCheckBox cb = holder.getView(R.id.cb_app);
        cb.setCheckStatus(info.isChecked());
    }

    @Override
    protected void convert(BaseViewHolder helper, AppInfo item) {
        bindItem(helper, item);
    }
}
