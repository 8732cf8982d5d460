/*
 * Turns a PushInfo into a tappable notification. onReceivePush picks a target by pi.action, posts
 * it, and records the post time under "last_push_time" in the private "config" preferences.
 * onReceive itself does nothing; subclasses supply getAppId and may override the icon.
 */
package com.calbevex.simpletools.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.calbevex.simpletools.common.bean.PushInfo;
import com.calbevex.simpletools.common.utils.NotificationUtils;
import com.calbevex.simpletools.memoryoptimize.R;

public abstract class BaseOperatingPushExecutor extends BroadcastReceiver {

	public abstract int getAppId();

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	/**
	 * Overridable icon used for every push notification.
	 */
	public int getNotificationDrawableId() {
		return R.drawable.ic_notification_push;
	}

	public void onReceivePush(Context context, PushInfo pi) {
		PendingIntent pIntent = null;
		// Action 1 opens an app list in this package, 2 launches this app, and 3 opens a store
		// page for the package named in pi.data. Any other action yields no notification and no
		// timestamp.
		switch (pi.action) {
		case 1:

			// pi.data must be numeric here, or Integer.valueOf throws NumberFormatException.
			// Category 1 picks the tools list and 2 the batch list.
			int category = Integer.valueOf(pi.data);
			String appCategoryAction = null;
			switch (category) {
			case 1:
				appCategoryAction = "com.calbevex.simpletools.common.SimpleToolsAppListActivity.ACTION_TOOLS";
				break;
			case 2:
				appCategoryAction = "com.calbevex.simpletools.common.SimpleToolsAppListActivity.ACTION_BATCH";
				break;
			default:
				break;
			}

			Intent intent4AppCategory = new Intent();
			intent4AppCategory.setAction(appCategoryAction);
			intent4AppCategory
					.addCategory(Intent.CATEGORY_DEFAULT);
			intent4AppCategory.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent4AppCategory.setPackage(context.getPackageName());
			// Every branch uses request code 2000 and notification id 2000 with
			// FLAG_UPDATE_CURRENT, so each push replaces the previous one.
			pIntent = PendingIntent.getActivity(context,
					2000, intent4AppCategory,
					PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 3:

			String packageName = pi.data;
			Intent intent4App = new Intent(Intent.ACTION_VIEW);
			intent4App.setData(Uri.parse("market://details?id=" + packageName));
			pIntent = PendingIntent
					.getActivity(
							context,
							2000,
							intent4App,
							PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 2:

			PackageManager packageManager = context.getPackageManager();
			Intent intent4App2 = packageManager
					.getLaunchIntentForPackage(context.getPackageName());
			intent4App2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pIntent = PendingIntent
					.getActivity(
							context,
							2000,
							intent4App2,
							PendingIntent.FLAG_UPDATE_CURRENT);

			break;
		default:
			break;
		}

		if (pIntent != null) {
			NotificationUtils.notifiy(context,
					2000,
					getNotificationDrawableId(), pi.title, pi.text, pIntent,
					Notification.FLAG_AUTO_CANCEL, null);
			context.getSharedPreferences("config", Context.MODE_PRIVATE)
					.edit()
					.putLong("last_push_time",
							System.currentTimeMillis()).commit();
		}
	}

}
