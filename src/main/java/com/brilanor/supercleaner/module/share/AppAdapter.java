/*
 * Lists apps for the uninstall screen, showing each app's icon, formatted size and name. A tap on
 * a row's button is passed to OnUninstallListener with the row position. Only the first four apps
 * of the list are ever shown.
 */
package com.brilanor.supercleaner.module.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.module.appma.AppInfo;
import com.calbevex.simpletools.memoryoptimize.R;

import java.util.List;

/**
 * 应用卸载界面的适配器
 */
public class AppAdapter extends BaseAdapter {
    private List<AppInfo> apps;
    private OnUninstallListener listener;

    public AppAdapter(List<AppInfo> apps, OnUninstallListener listener) {
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Caps the row count at 4. A list of 10 apps gives 4 rows, and a list of 3 gives 3.
        if (apps.size() <= 4)
            return apps.size();
        else
            return 4;
    }
    @Override
    public Object getItem(int i) {
        return apps.get(i);
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app_uninstall, viewGroup, false);
        AppInfo appInfo = apps.get(i);
        ((ImageView)view.findViewById(R.id.iv_icon_app)).setImageDrawable(appInfo.getIcon());
        ((TextView)view.findViewById(R.id.tv_size_app)).setText(FileSizeUtil.formatSize(appInfo.getSize()));
        ((TextView)view.findViewById(R.id.tv_name_app)).setText(appInfo.getName());
        // The listener gets the row index rather than the AppInfo, so the receiver must resolve it
        // against a list in the same order as apps.
        view.findViewById(R.id.button_app).setOnClickListener((v)-> listener.onUninstallClick(i));
        return view;
    }

    interface OnUninstallListener {
        void onUninstallClick(int position);
    }

}
