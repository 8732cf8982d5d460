/*
 * Shows a list of apps fetched for a category chosen by the launching intent's action, and lets
 * the user start a download of any listed app. onCreate calls initUI and shows the progress view,
 * then starts a background thread that picks the category, fetches apps through BmobLogic and
 * posts back to the UI thread to bind an AppListAdapter. After the fetch, with or without an
 * exception, the progress view is hidden. Each adapter download click calls downloadApp, which
 * hands a DownloadTask to DownloadService.
 */
package com.calbevex.simpletools.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.bmob.BmobException;

import com.calbevex.simpletools.common.adapter.AppListAdapter;
import com.calbevex.simpletools.common.bean.App;
import com.calbevex.simpletools.common.bean.DownloadTask;
import com.calbevex.simpletools.common.logic.BmobLogic;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.memoryoptimize.R;

import java.util.ArrayList;

public class SimpleToolsAppListActivity extends BaseActivity {
	public static final String ACTION_TOOLS = "com.calbevex.simpletools.common.SimpleToolsAppListActivity.ACTION_TOOLS";
	public static final String ACTION_BATCH = "com.calbevex.simpletools.common.SimpleToolsAppListActivity.ACTION_BATCH";
	private ListView lvApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_st_app_list);
		// Must run before the thread starts, because the posted runnable uses lvApp.
		initUI();
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Intent it = getIntent();
				String action = it.getAction();
				final ArrayList<App> apps;
				// Defaults to 1, so an intent with any other action, or none, loads the same list
				// as ACTION_TOOLS.
				int category = 1;
				if (ACTION_TOOLS.equals(action)) {// 集合工具
					category = 1;
				}
				
				if(ACTION_BATCH.equals(action)) {// 批处理
					category = 2;
				}
				
				try {
					// The network fetch runs off the UI thread. If it throws BmobException, no
					// adapter is set and the list stays empty, but the progress view is still
					// hidden below.
					apps = BmobLogic.getInstance().getApps(category);
					System.out.println("apps=" + apps);
					// Views may only be touched on the UI thread, so binding is posted here; apps
					// is final so the runnable can capture it.
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							//1.初始化adapter
							AppListAdapter adatper = new AppListAdapter(apps, new AppListAdapter.DownloadButtonClickedListener() {
								@Override
								public void onClicked(View view,
										App app) {
									downloadApp(app);
								}
							});
							//2.给listview设置adapter
							lvApp.setAdapter(adatper);
						}
					});
				} catch (BmobException e) {
					e.printStackTrace();
				}

				// 页面初始化完後，关闭加载界面
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.progress).setVisibility(View.GONE);
					}
				});
			}
		}.start();
	}

	private void initUI() {
		lvApp = findViewById(R.id.lv_app);
		findViewById(R.id.btn_navigation_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SimpleToolsAppListActivity.this.finish();
			}
		});
	}
	
	private void downloadApp(App app) {
		Context context = getApplicationContext();
		String url = app.getApkUrl();
		// Builds the name from package name and version code, so each version gets its own file;
		// for example package "a.b" at version 3 gives "a.b_3.apk".
		String fileName = new StringBuilder(app.getPackageName()).append("_").append(app.getVersionCode()).append(".apk").toString();
		String filePath = AndroidUtils.getExternalDataStorageDirectory(context);
		DownloadTask downloadTask = new DownloadTask(app.getName(), url, filePath, fileName, true, 1);
		Intent intent = new Intent();
		intent.putExtra("download_task", downloadTask);
		intent.setClass(context, DownloadService.class);
		// The application context starts the service, and the task travels to it as the
		// "download_task" extra.
		context.startService(intent);
	}
}
