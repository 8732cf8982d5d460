/*
 * Receives the download status broadcasts sent for a DownloadTask, which is read from the
 * "download_task" extra and must be present. On success it either installs the file or forwards
 * the task to the caller's callback action, depending on getDoneAction, and then cancels the
 * task's notification. On begin and failure it posts a notification that opens the app list. Every
 * notification uses the task's hashCode as its id, so a later notification replaces an earlier one
 * for the same task.
 */
package com.calbevex.simpletools.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbevex.simpletools.common.bean.DownloadTask;
import com.calbevex.simpletools.common.utils.LogUtils;
import com.calbevex.simpletools.common.utils.NotificationUtils;
import com.calbevex.simpletools.common.utils.PackageUtils;
import com.calbevex.simpletools.memoryoptimize.R;

public class DownloadBroadcastReceiver extends BroadcastReceiver {
	/**
	 * The four action strings must match the actions set by the sender, and DownloadService sets
	 * SUCCESS and FAILURE on its broadcasts.
	 */
	public static final String ACTION_DOWNLOAD_SUCCESS = "com.calbevex.framework.comics.DownloadBroadcastReceiver.DOWNLOAD_SUCCESS";
	public static final String ACTION_DOWNLOAD_PROGRESS = "com.calbevex.framework.comics.DownloadBroadcastReceiver.DOWNLOAD_PROGRESS";
	public static final String ACTION_DOWNLOAD_FAILURE = "com.calbevex.framework.comics.DownloadBroadcastReceiver.DOWNLOAD_FAILURE";
	public static final String ACTION_DOWNLOAD_BEGAIN = "com.calbevex.framework.comics.DownloadBroadcastReceiver.DOWNLOAD_BEGAIN";

	@Override
	public void onReceive(Context context, Intent intent) {
		DownloadTask downloadTask = (DownloadTask) intent.getSerializableExtra("download_task");
		String action = intent.getAction();
		LogUtils.i("Action:" + action);
		if (action.equals(ACTION_DOWNLOAD_SUCCESS)) {
			// 1: install the downloaded apk, 2: notify the caller by broadcast
			switch (downloadTask.getDoneAction()) {
			case 1:
				// This is the same path DownloadService renames its finished temp file to.
				String file = downloadTask.getFilePath() + downloadTask.getFileName();
				PackageUtils.installApk(context, file);
				break;
			case 2:
				// The callback goes to whatever action the task carries, with what set to 1 for
				// success and -1 in the failure branch.
				Intent callback = new Intent(downloadTask.getCallbackAction());
				callback.putExtra("download_task", downloadTask);
				downloadTask.setWhat(1);
				context.sendBroadcast(callback);
				break;
			default:
				break;
			}
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The id matches the hashCode-based id of the "downloading" notification, so that
			// notification is removed.
			notificationManager.cancel(downloadTask.hashCode());
			LogUtils.i("notification id:" + downloadTask.hashCode());
		} else if (action.equals(ACTION_DOWNLOAD_BEGAIN)) {

			if (downloadTask.isNotificationEnable()) {
				// Tapping the notification opens the app list in a new task, which is needed when
				// starting an activity from a receiver context.
				Intent listIntent = new Intent(context, SimpleToolsAppListActivity.class);
				listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 1000, listIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
				NotificationUtils.notifiy(context, downloadTask.hashCode(), R.drawable.ic_notification,
						title, downloadTask.getName() + context.getString(R.string.downloading), contentIntent,
						Notification.FLAG_AUTO_CANCEL, null);
			}
			LogUtils.i("notification id:" + downloadTask.hashCode());
		} else if (action.equals(ACTION_DOWNLOAD_FAILURE)) {
			switch (downloadTask.getDoneAction()) {
			case 2:
				Intent callback = new Intent(downloadTask.getCallbackAction());
				callback.putExtra("download_task", downloadTask);
				downloadTask.setWhat(-1);
				context.sendBroadcast(callback);
				break;
			default:
				break;
			}
			// Because the id is the same, the failure notification replaces the "downloading" one
			// for this task.
			if (downloadTask.isNotificationEnable()) {
				Intent listIntent = new Intent(context, SimpleToolsAppListActivity.class);
				listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 1000, listIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
				NotificationUtils.notifiy(context, downloadTask.hashCode(), R.drawable.ic_notification,
						title, downloadTask.getName() + context.getString(R.string.download_failure),
						contentIntent, Notification.FLAG_AUTO_CANCEL, null);
			}
		}
	}
}
