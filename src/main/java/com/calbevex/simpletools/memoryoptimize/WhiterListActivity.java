/*
 * Lists every installed package with a checkbox showing whether it is on the auto-clean whitelist.
 * A background thread builds the list, sorts it by label and hands it to the UI thread, which sets
 * the adapter. Each checkbox change saves the package to the whitelist or removes it through
 * MemoryOptimizeLogic straight away. Tapping a row toggles its checkbox.
 */
package com.calbevex.simpletools.memoryoptimize;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.adapter.CheckboxListViewAdapter;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.ApplicationUtils;
import com.calbevex.simpletools.memoryoptimize.adapter.WhiteListAdapter;
import com.calbevex.simpletools.memoryoptimize.bean.WhiteList;
import com.calbevex.simpletools.memoryoptimize.logic.MemoryOptimizeLogic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 白名单列表
 * 
 */
public class WhiterListActivity extends BaseActivity {
	/**
	 * Set in initUI, before the loader thread can reach it on the UI thread.
	 */
	private ListView lvWhiterList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_whiter_list);
		initUI();

		// Stays visible until the adapter is set on the UI thread.
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				final Context context = getApplicationContext();
				// On the first visit every installed package is whitelisted, so auto-clean kills
				// nothing until the user unchecks entries.
				if (AndroidUtils.isFirst("WhiterListActivity", context)) {// 首次启动，添加所有应用为白名单列表
					ArrayList<PackageInfo> packageInfos = ApplicationUtils.getInstalledPackages(getApplicationContext());
					MemoryOptimizeLogic memoryOptimizeLogic = MemoryOptimizeLogic.getInstance();
					for (PackageInfo packageInfo : packageInfos) {
						memoryOptimizeLogic.saveWhiterList(context, packageInfo.packageName);
					}
				}

				// Read after the seeding above, so seeded packages show as checked.
				ArrayList<String> whiterPackageNames = MemoryOptimizeLogic.getInstance().getWhiterList(getApplicationContext());
				ArrayList<PackageInfo> packageInfos = ApplicationUtils.getInstalledPackages(getApplicationContext());
				final ArrayList<WhiteList> whiteLists = new ArrayList<WhiteList>();
				for (PackageInfo packageInfo : packageInfos) {
					boolean isWhiter = false;
					for (String packageName : whiterPackageNames) {
						// Unlike the service's exact match, this check ignores case; the work
						// grows with packages times whitelist entries.
						if (packageName.equalsIgnoreCase(packageInfo.packageName)) {
							isWhiter = true;
							break;
						}
					}
					WhiteList whiteList = new WhiteList();
					whiteList.applicationInfo = packageInfo.applicationInfo;
					whiteList.isWhiter = isWhiter;
					whiteLists.add(whiteList);
				}

				// 排序
				Collections.sort(whiteLists, new Comparator<WhiteList>() {
					@Override
					public int compare(WhiteList lhs, WhiteList rhs) {
						// Labels are loaded again on each comparison, so a sort of n items loads
						// them on the order of n log n times.
						PackageManager packageManager = getPackageManager();
						String lname = lhs.applicationInfo.loadLabel(packageManager).toString();
						String rname = rhs.applicationInfo.loadLabel(packageManager).toString();
						// Orders by label, character by character; an empty label comes first.
						return lname.compareTo(rname);
					}
				});

				// Built after sorting, so index i in checkeds matches index i in whiteLists.
				final ArrayList<Boolean> checkeds = new ArrayList<Boolean>();
				for (WhiteList whiteList : whiteLists) {
					checkeds.add(whiteList.isWhiter);
				}

				// The adapter and the progress view may only be changed on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WhiteListAdapter whiteListAdapter = new WhiteListAdapter(whiteLists, checkeds);
						lvWhiterList.setAdapter(whiteListAdapter);
						whiteListAdapter.setOnCheckedChangeListener(new CheckboxListViewAdapter.OnCheckedChangeListener() {// 列表项选中状态改变回调
							@Override
							public void onCheckedChange(int listPosition, boolean isChecked, Object item) {
								WhiteList whiteList = (WhiteList) item;
								// Keeps the item in step with the checkbox, so the change is not
								// lost if the row is redrawn.
								whiteList.isWhiter = isChecked;// 更新列表项是否被选中
								if (isChecked) {// 包名加入白名单
									MemoryOptimizeLogic.getInstance().saveWhiterList(getApplicationContext(), whiteList.applicationInfo.packageName);
								} else {// 包名从白名单中移除
									MemoryOptimizeLogic.getInstance().removeWhiterList(getApplicationContext(), whiteList.applicationInfo.packageName);
								}
							}
						});

						findViewById(R.id.progress).setVisibility(View.GONE);
					}
				});
			}
		}.start();
	}

	private void initUI() {
		lvWhiterList = findViewById(R.id.lv_whiter_list);
		lvWhiterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Casts to the WhiteListAdapter set by the loader; the list is empty until then,
				// so no row can be tapped earlier.
				CheckboxListViewAdapter<WhiteList> checkboxAdapter = (CheckboxListViewAdapter<WhiteList>) adapterView.getAdapter();
				checkboxAdapter.toggle(view, position);
			}
		});

		findViewById(R.id.btn_navigation_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
