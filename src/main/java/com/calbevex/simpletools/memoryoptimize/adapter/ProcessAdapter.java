/*
 * Binds each ProcessInfo row of a checkbox list to its name, icon, memory size and a system/user
 * tag. getItemView fills the row views found in the supplied convertView. When the process has an
 * ApplicationInfo, the label and icon come from the PackageManager. Otherwise it falls back to the
 * raw process name and a default icon, and marks the row as a system app.
 */
package com.calbevex.simpletools.memoryoptimize.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.simpletools.common.adapter.CheckboxListViewAdapter;
import com.calbevex.simpletools.common.bean.ProcessInfo;
import com.calbevex.simpletools.memoryoptimize.R;

import java.util.ArrayList;

public class ProcessAdapter extends CheckboxListViewAdapter<ProcessInfo> {

	public ProcessAdapter(ArrayList<ProcessInfo> datas) {
		super(datas);
	}

	/**
	 * Returns the same value for every position, so the id does not tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		// item layout resource id
		return 2130903044L;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		ProcessInfo process = getItem(position);
		TextView tvName = convertView.findViewById(R.id.tv_name);
		ImageView ivIcon = convertView.findViewById(R.id.iv_icon);
		TextView tvSize = convertView.findViewById(R.id.tv_size);
		TextView tvTips = convertView.findViewById(R.id.tv_tips);

		Drawable icon;
		String name;

		ApplicationInfo appInfo = process.applicationInfo;
		PackageManager pm = parent.getContext().getPackageManager();
		if (appInfo != null) {
			name = appInfo.loadLabel(pm).toString();
			icon = appInfo.loadIcon(pm);
			// A set FLAG_SYSTEM bit gets the gray system tag; any other app gets the main-color
			// user tag.
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {//系统应用
				tvTips.setText(R.string.system_app);
				tvTips.setTextColor(context.getResources().getColor(R.color.gray));
			} else {
				tvTips.setText(R.string.user_app);
				tvTips.setTextColor(context.getResources().getColor(R.color.main_color));
			}
		} else {
			// Without an ApplicationInfo, the process name stands in for the label, and the row is
			// always tagged as a system app.
			name = process.runningAppProcessInfo.processName;
			icon = context.getResources().getDrawable(R.drawable.launcher_icon_default);
			tvTips.setText(R.string.system_app);
			tvTips.setTextColor(context.getResources().getColor(R.color.gray));
		}
		ivIcon.setImageDrawable(icon);
		tvName.setText(name);
		// usedMemory is shown as a byte count with a unit suffix chosen by the platform Formatter.
		tvSize.setText(Formatter.formatFileSize(context, process.usedMemory));

		return convertView;
	}

}
