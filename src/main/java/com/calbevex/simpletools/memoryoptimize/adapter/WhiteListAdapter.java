/*
 * Shows each WhiteList entry as an app icon and label in a checkbox list. The two constructors
 * differ only in whether an initial checked-state list is passed to the base adapter. getItemView
 * reads both values from the entry's ApplicationInfo through the PackageManager of the parent's
 * context, so every entry needs a non-null applicationInfo.
 */
package com.calbevex.simpletools.memoryoptimize.adapter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.simpletools.common.adapter.CheckboxListViewAdapter;
import com.calbevex.simpletools.memoryoptimize.R;
import com.calbevex.simpletools.memoryoptimize.bean.WhiteList;

import java.util.ArrayList;

public class WhiteListAdapter extends CheckboxListViewAdapter<WhiteList> {

	public WhiteListAdapter(ArrayList<WhiteList> datas, ArrayList<Boolean> checkedDatas) {
		super(datas, checkedDatas);
	}

	public WhiteListAdapter(ArrayList<WhiteList> datas) {
		super(datas);
	}

	/**
	 * Returns the same constant for every position, as ProcessAdapter does.
	 */
	@Override
	public long getItemId(int position) {
		// item layout resource id
		return 2130903045L;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		TextView tvName = convertView.findViewById(R.id.tv_name);
		ImageView ivIcon = convertView.findViewById(R.id.iv_icon);
		WhiteList whiteList = getItem(position);
		ApplicationInfo appInfo = whiteList.applicationInfo;
		PackageManager pm = parent.getContext().getPackageManager();
		Drawable icon = appInfo.loadIcon(pm);
        String name = appInfo.loadLabel(pm).toString();
        ivIcon.setImageDrawable(icon);
        tvName.setText(name);
        return convertView;
	}

	
}
