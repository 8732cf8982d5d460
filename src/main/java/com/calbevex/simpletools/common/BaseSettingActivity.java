/*
 * A settings screen that finds its layout, views and strings by name through getIdentifier against
 * the running component's package, so the names must exist in that package's resources. initUI
 * wires the about, feedback, back, auto-update, rate and upgrade controls, and most of them may be
 * missing from the layout. Feedback and update checks run on plain background threads. An update
 * that is found is not downloaded right away: it is posted as a notification whose tap hands a
 * DownloadTask to DownloadService.
 */
package com.calbevex.simpletools.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.bmob.BmobException;

import com.calbevex.simpletools.common.bean.AppUpdate;
import com.calbevex.simpletools.common.bean.DownloadTask;
import com.calbevex.simpletools.common.logic.BmobLogic;
import com.calbevex.simpletools.common.logic.VersionLogic;
import com.calbevex.simpletools.common.ui.DialogPlus;
import com.calbevex.simpletools.common.ui.Toast;
import com.calbevex.simpletools.common.utils.ADUtils;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.LogUtils;
import com.calbevex.simpletools.common.utils.NotificationUtils;
import com.calbevex.simpletools.common.utils.StringUtils;
import com.calbevex.simpletools.memoryoptimize.R;

public class BaseSettingActivity extends BaseActivity {

	private String feedback;
	private String email;
	private int point;
	private String channel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The channel is read once here, and initUI reads it again when it decides whether the
		// rate entry is shown.
		channel = ADUtils.getChannel(getApplicationContext());
		// The layout is resolved by name at runtime, so setContentView must come before initUI or
		// every findViewById there returns null.
		int layout = getResources().getIdentifier("layout_setting", "layout", getComponentName().getPackageName());
		setContentView(layout);
		initUI();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void initUI() {
		// The about entry is optional; when present it opens an activity named AboutActivity
		// inside the same package, built from the package name rather than a class reference.
		View v = findViewById(getResources().getIdentifier("lay_about", "id", getComponentName().getPackageName()));
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(getComponentName().getPackageName(),
							getComponentName().getPackageName() + ".AboutActivity"));
					startActivity(intent);
				}
			});
		}
		// Unlike most entries, lay_feedback and btn_done are not null-checked, so any layout used
		// here must contain them, along with lay_feedback2 and et_feedback.
		findViewById(getResources().getIdentifier("lay_feedback", "id", getComponentName().getPackageName()))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						View feedback2 = findViewById(getResources().getIdentifier("lay_feedback2", "id",
								getComponentName().getPackageName()));
						// Each tap toggles the feedback form between VISIBLE and GONE.
						feedback2.setVisibility(feedback2.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					}
				});
		findViewById(getResources().getIdentifier("btn_done", "id", getComponentName().getPackageName()))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EditText editText = findViewById(getResources().getIdentifier("et_feedback", "id",
								getComponentName().getPackageName()));
						// The text goes into the fields before the inputs are cleared, because the
						// background thread below reads the fields and not the views.
						feedback = editText.getText().toString();
						editText.setText("");
						View view = findViewById(getResources().getIdentifier("et_email", "id",
								getComponentName().getPackageName()));
						// The email input is optional; if it is missing, email keeps whatever
						// value it already had.
						if (view != null) {
							EditText emailEditText = (EditText) view;
							email = emailEditText.getText().toString();
							emailEditText.setText("");
						}

						// The save runs off the UI thread, and a BmobException is only printed, so
						// the user never learns that a save failed.
						new Thread() {
							@Override
							public void run() {
								try {
									// Blank feedback is not sent, but the success toast below is
									// still shown.
									if (!StringUtils.isNull(feedback)) {
										BmobLogic.getInstance().saveFeedback(
												getApplicationContext(),
												feedback, email);
									}
								} catch (BmobException e) {
									e.printStackTrace();
								}
							}
						}.start();
						// The success toast is shown at once and does not wait for the save to
						// finish.
						Toast.show(
								getApplicationContext(),
								getResources().getIdentifier("toast_text_base", "layout",
										getComponentName().getPackageName()),
								getString(getResources().getIdentifier("feedback_success", "string",
										getComponentName().getPackageName())));

					}
				});

		// 后退按钮，可有可无
		View backButton = findViewById(getResources().getIdentifier("btn_navigation_back", "id",
				getComponentName().getPackageName()));
		// The back button is optional; finishing the activity is its whole job.
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		View view = findViewById(getResources().getIdentifier("cb_auto_update", "id",
				getComponentName().getPackageName()));
		if (view != null) {
			CheckBox cbAutoUpate = (CheckBox) view;
			// The checkbox starts from the stored auto-update preference, and every change is
			// written straight back to that preference.
			cbAutoUpate.setChecked(VersionLogic.getInstance().isAutoUpdateEnable(getApplicationContext()));
			cbAutoUpate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					VersionLogic.getInstance().setAutoUpdateEnable(getApplicationContext(), isChecked);
				}
			});
		}

		view = findViewById(getResources().getIdentifier("lay_rate", "id", getComponentName().getPackageName()));
		String currentChannel = ADUtils.getChannel(this.getApplicationContext());
		// The rate entry works only on the "gm" channel (case-insensitive); on every other channel
		// it is hidden.
		if (currentChannel.equalsIgnoreCase("gm")) {
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The rated flag is set before the market intent is launched, so it is
							// recorded even if the launch then fails.
							AndroidUtils.setRated(getApplicationContext(), true);
							Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="
									+ getPackageName()));
							startActivity(viewIntent);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.show(
									getApplicationContext(),
									getResources().getIdentifier("toast_text_base", "layout",
											getComponentName().getPackageName()),
									getString(getResources().getIdentifier("error_no_market_client", "string",
											getComponentName().getPackageName())));
						}
					}
				});
			}
		} else {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}

		view = findViewById(getResources().getIdentifier("btn_upgrade", "id", getComponentName().getPackageName()));
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.show(getApplicationContext(),
							R.layout.toast_text_base, getString(R.string.checking_update));
					// getAppUpdate runs on a worker thread; a null result means no update is
					// offered.
					new Thread() {
						@Override
						public void run() {
							Context context = getApplicationContext();

							AppUpdate appUpdate = VersionLogic.getInstance().getAppUpdate(getApplicationContext());

							if (appUpdate != null) {
								String url = appUpdate.apkUrl;
								String title = getApplicationInfo().loadLabel(getPackageManager()).toString();
								// The APK is saved to a folder on external storage named after the
								// app label, in a file named after the update's package name plus
								// ".apk".
								String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
										+ title + "/";
								DownloadTask downloadTask = new DownloadTask(title, url, path,
										appUpdate.packageName + ".apk",
										true, 1);

								// tapping the notification starts the download service
								Intent broadcast = new Intent();
								broadcast.putExtra("download_task", downloadTask);
								broadcast.setClass(context, DownloadService.class);
								// The request code 5000 matches the notification id below, and
								// FLAG_UPDATE_CURRENT replaces the extras of an earlier pending
								// intent with this task.
								PendingIntent contentIntent = PendingIntent.getService(context, 5000, broadcast, PendingIntent.FLAG_UPDATE_CURRENT);
								NotificationUtils.notifiy(context, 5000, R.drawable.ic_notification,
										getString(R.string.n_updatable, title), appUpdate.desc, contentIntent,
										Notification.FLAG_AUTO_CANCEL, null);
							} else {
								// Toast is posted back to the UI thread because this branch runs
								// on the worker thread.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.show(getApplicationContext(),
												R.layout.toast_text_base,
												getString(R.string.version_newest));
									}
								});

							}
						}
					}.start();
				}
			});
		}
	}

	/**
	 * Turns ads off through ADUtils, then shows a confirmation dialog whose only button dismisses
	 * it.
	 */
	private void cleanAD() {
		LogUtils.i("clean ad success.");
		ADUtils.setADEnable(getApplicationContext(), false);

		DialogPlus.Builder builder = new DialogPlus.Builder(BaseSettingActivity.this);
		builder.setIcon(R.drawable.ic_notification);
		builder.setTitle(R.string.operation_success);
		builder.setMessage(R.string.info_remove_ad_success);
		builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.create().show();
	}

}
