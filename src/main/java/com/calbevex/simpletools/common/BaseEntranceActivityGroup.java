/*
 * Counts each launch, shows an inline rating dialog on every twelfth launch for unrated "gm"
 * channel installs, and starts a background thread. That thread posts an update notice and
 * preloads a recommendation. onKeyDown shows the recommendation in place of leaving when back is
 * pressed, and the menu key opens the package's SettingActivity.
 */
package com.calbevex.simpletools.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;

import com.calbevex.simpletools.common.bean.AppUpdate;
import com.calbevex.simpletools.common.bean.DownloadTask;
import com.calbevex.simpletools.common.bean.Recommend;
import com.calbevex.simpletools.common.logic.OperatingLogic;
import com.calbevex.simpletools.common.logic.VersionLogic;
import com.calbevex.simpletools.common.ui.DialogPlus;
import com.calbevex.simpletools.common.ui.Toast;
import com.calbevex.simpletools.common.utils.ADUtils;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.NotificationUtils;

public class BaseEntranceActivityGroup extends BaseActivityGroup {

	/**
	 * Read during onCreate, so subclasses must set them before super.onCreate(); updateEnable is
	 * read on the background thread. pushEnable is not read in this class.
	 */
	public boolean rateEnable = true;
	public boolean updateEnable = true;
	public boolean pushEnable = true;

	private volatile Recommend recommend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AndroidUtils.increaseLaunchedCount(getApplicationContext());

		int launchedCount = AndroidUtils
				.getLaunchedCount(getApplicationContext());

		if (rateEnable) {
			// For example, launch counts 12, 24 and 36 prompt, while 13 does not.
			if (launchedCount % 12 == 0) {
				if (AndroidUtils.isRated(getApplicationContext()) == false) {
					if (ADUtils.getChannel(getApplicationContext())
							.equalsIgnoreCase("gm")) {
						DialogPlus.Builder builder = new DialogPlus.Builder(
								BaseEntranceActivityGroup.this);
						builder.setIcon(R.drawable.ic_notification);
						builder.setTitle(R.string.simple_tools);
						builder.setMessage(R.string.info_rate);

						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Positive is labeled "not now" and only closes the dialog without
								// recording anything, so the prompt returns at the next multiple
								// of 12.
								if (whichButton == DialogInterface.BUTTON_POSITIVE) {
									dialog.dismiss();

								} else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
									try {
										// The install is marked rated before the store opens, so
										// even if no store app can handle the link, the user is
										// not asked again.
										AndroidUtils
												.setRated(
														getApplicationContext(),
														true);
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										intent.setData(Uri
												.parse("market://details?id="
														+ getPackageName()));
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
										// The toast layout and message are looked up by resource
										// name in the running package, so the host app must define
										// toast_text_base and error_no_market_client.
										Toast.show(
												getApplicationContext(),
												getResources()
														.getIdentifier(
																"toast_text_base",
																"layout",
																getComponentName()
																		.getPackageName()),
												getString(getResources()
														.getIdentifier(
																"error_no_market_client",
																"string",
																getComponentName()
																		.getPackageName())));

									}
								}

								dialog.dismiss();
							}
						};
						// The buttons are wired crosswise: negative shows "rate" and positive
						// shows "not now", which matches the checks in the listener.
						builder.setNegativeButton(R.string.rate, listener);
						builder.setPositiveButton(R.string.not_now, listener);
						builder.create().show();
					}
				}
			}

		}

		new Thread() {
			@Override
			public void run() {
				try {
					Context context = getApplicationContext();
					if (updateEnable) {
						// This only reads the update info from VersionLogic; unlike
						// BaseEntranceActivity, it makes no checkUpdateInThread call first.
						AppUpdate appUpdate = VersionLogic.getInstance()
								.getAppUpdate(getApplicationContext());
						if (appUpdate != null) {
							if (appUpdate.notify) {
								String apkUrl = appUpdate.apkUrl;
								PackageManager pm = getPackageManager();
								ApplicationInfo appInfo = getApplicationInfo();
								String label = appInfo.loadLabel(pm).toString();
								// The target file is <external storage>/<app label>/<package>.apk.
								// The notification and the request code share id 5000, so a newer
								// notice replaces the old one.
								String apkLocalDir = new StringBuilder()
										.append(Environment
												.getExternalStorageDirectory()
												.getAbsolutePath()).append("/")
										.append(label).append("/").toString();
								String apkLocalName = appUpdate.packageName
										+ ".apk";
								DownloadTask dt = new DownloadTask(label,// appName
										apkUrl, apkLocalDir, apkLocalName,
										true, 1);
								int id = 5000;
								Intent intent = new Intent();
								intent.putExtra("download_task",
										dt);
								intent.setClass(context, DownloadService.class);

								PendingIntent pIntent = PendingIntent
										.getService(context, id, intent,
												PendingIntent.FLAG_UPDATE_CURRENT);
								NotificationUtils
										.notifiy(context,
												id,
												R.drawable.ic_notification,
												getString(
														R.string.n_updatable,
														label), appUpdate.desc,
												pIntent,
												Notification.FLAG_AUTO_CANCEL,null);

							}
						}

					}

					OperatingLogic operatingLogic = OperatingLogic
							.getInstance();

					if (operatingLogic.isOperatingAvailable(context)) {
						// Volatile because this thread writes it and the UI thread reads it in
						// onKeyDown.
						recommend = operatingLogic.loadRecommend(context);
						if (recommend != null) {
							operatingLogic.prepareRecommend(context, recommend);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// Menu is always reported as handled, even when the settings activity is missing and
			// starting it throws.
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
				OperatingLogic operatingLogic = OperatingLogic.getInstance();
				if (operatingLogic.isOperatingAvailable(getApplicationContext())) {

					// A shown recommendation consumes back (result stays true) and keeps the
					// activity open. Otherwise, or if anything throws, back goes to default
					// handling.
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
