/*
 * Base launcher activity: each creation counts a launch, may ask for a store rating, and starts a
 * background thread that posts an update notice and preloads a recommendation. That thread writes
 * the recommendation field, and the UI thread reads it when back is pressed, showing a prepared
 * recommendation instead of leaving. The menu key opens the package's SettingActivity.
 */
package com.calbevex.simpletools.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;

import com.calbevex.simpletools.common.bean.ActivitySetting;
import com.calbevex.simpletools.common.bean.AppUpdate;
import com.calbevex.simpletools.common.bean.DownloadTask;
import com.calbevex.simpletools.common.bean.Recommend;
import com.calbevex.simpletools.common.logic.OperatingLogic;
import com.calbevex.simpletools.common.logic.VersionLogic;
import com.calbevex.simpletools.common.utils.ADUtils;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.NotificationUtils;
import com.calbevex.simpletools.memoryoptimize.R;

/**
 * 入口 Activity：评分提示、更新检查、推荐展示
 * 
 */
public class BaseEntranceActivity extends BaseActivity {

	boolean TEST_MODE = false;

	private volatile Recommend recommend;
	/**
	 * These flags are read in onCreate, so a subclass must change them before calling
	 * super.onCreate(). updateEnable is read later, on the background thread.
	 */
	public ActivitySetting activitySetting = new ActivitySetting();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The count is bumped before it is read, so this launch is included. The prompt then comes
		// on launches 12, 24, 36 and so on, and only while unrated on the "gm" channel.
		AndroidUtils.increaseLaunchedCount(getApplicationContext());

		int launchedCount = AndroidUtils
				.getLaunchedCount(getApplicationContext());

		if (activitySetting.rateEnable) {
			if (launchedCount % 12 == 0) {
				if (AndroidUtils.isRated(getApplicationContext()) == false) {
					if (ADUtils.getChannel(getApplicationContext())
							.equalsIgnoreCase("gm")) {
						OperatingLogic.getInstance().showRateDialog(this,
								activitySetting.rateIcon,
								activitySetting.rateTile,
								activitySetting.rateMessage);
					}
				}
			}
		}

		new Thread() {
			@Override
			public void run() {
				try {
					Context context = getApplicationContext();
					if (activitySetting.updateEnable) {
						VersionLogic.getInstance().checkUpdateInThread(context);
						AppUpdate appUpdate = VersionLogic.getInstance()
								.getAppUpdate(getApplicationContext());
						if (appUpdate != null) {
							if (appUpdate.notify) {
								String apkUrl = appUpdate.apkUrl;
								PackageManager pm = getPackageManager();
								ApplicationInfo appInfo = getApplicationInfo();
								String label = appInfo.loadLabel(pm)
										.toString();
								// The download target is <external storage>/<app
								// label>/<package>.apk, e.g. /sdcard/Cleaner/com.example.app.apk.
								String apkLocalDir = new StringBuilder()
										.append(Environment
												.getExternalStorageDirectory()
												.getAbsolutePath())
										.append("/").append(label)
										.append("/").toString();
								String apkLocalName = appUpdate.packageName
										+ ".apk";
								DownloadTask dt = new DownloadTask(label,// appName
										apkUrl, apkLocalDir, apkLocalName,
										true, 1);
								// 5000 is both the PendingIntent request code and the notification
								// id. FLAG_UPDATE_CURRENT swaps in the new download task extra if
								// an earlier notice is still pending.
								int id = 5000;
								Intent intent = new Intent();
								intent.putExtra("download_task", dt);
								intent.setClass(context,
										DownloadService.class);

								PendingIntent pIntent = PendingIntent
										.getService(context, id, intent,
												PendingIntent.FLAG_UPDATE_CURRENT);
								NotificationUtils.notifiy(context, id,
										R.drawable.ic_notification,
										getString(R.string.n_updatable,
												label), appUpdate.desc,
										pIntent, Notification.FLAG_AUTO_CANCEL, null);

							}
						}

					}

					OperatingLogic operatingLogic = OperatingLogic
							.getInstance();

					if (operatingLogic.isOperatingAvailable(context)) {
						// Written from this thread and read in onKeyDown, hence volatile; it stays
						// null until loading finishes.
						recommend = operatingLogic.loadRecommend(context);
						if (recommend != null) {
							operatingLogic.prepareRecommend(context,
									recommend);
						}

					}

				} catch (Exception e) {
					// Any failure in update or recommendation work is only logged, so the launch
					// never depends on it.
					e.printStackTrace();
				}

			}
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			try {
				Intent intent = new Intent();
				ComponentName cn = new ComponentName(getComponentName()
						.getPackageName(), getComponentName().getPackageName()
						+ ".SettingActivity");
				intent.setComponent(cn);
				this.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case KeyEvent.KEYCODE_BACK:

			try {
				OperatingLogic operatingLogic = OperatingLogic
						.getInstance();
				if (operatingLogic.isOperatingAvailable(getApplicationContext())) {

					// When a recommendation is shown, the break keeps result true, which consumes
					// back so the activity stays open; otherwise back falls through to default
					// handling. recommend may still be null if the thread has not finished.
					if (operatingLogic.isRecommendPrepared(getApplicationContext(), recommend)) {
						operatingLogic.showRecommend(this, recommend);
						break;
					}
				}

			} catch (Exception e) {
				result = super.onKeyDown(keyCode, event);
				break;
			}

			result = super.onKeyDown(keyCode, event);

			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
