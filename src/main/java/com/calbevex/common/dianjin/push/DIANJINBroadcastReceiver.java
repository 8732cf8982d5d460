/*
 * Posts at most one promotional notification per 48 hours when a broadcast arrives and the network
 * is up. Tapping it opens DIANJINActivity, and the last post time is kept in the private "dianjin"
 * preferences.
 */
package com.calbevex.common.dianjin.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.memoryoptimize.R;

public class DIANJINBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sp = context.getSharedPreferences("dianjin",
				Context.MODE_PRIVATE);
		long lastPushTime = sp.getLong("dianjin_push_time_millis", 0);
		// On the very first broadcast the clock starts now, so nothing is posted until 48 hours
		// later.
		if (lastPushTime == 0) {
			sp.edit()
					.putLong("dianjin_push_time_millis",
							System.currentTimeMillis()).commit();
			lastPushTime = System.currentTimeMillis();
		}
		long now = System.currentTimeMillis();
		long TWO_DAYS = 1000 * 60 * 60 * 48;
		if (now > lastPushTime + TWO_DAYS) {
			// The stamp is rewritten only after a post, so a broadcast that finds no network
			// leaves it unchanged and a later broadcast retries.
			if (AndroidUtils.isNetworkAvailable(context)) {
				Intent acIntent = new Intent(context, DIANJINActivity.class);
				// 456789 is both this request code and the notification id below, so a repeat post
				// replaces the earlier one.
				PendingIntent contentIntent = PendingIntent.getActivity(context,
						456789, acIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_dianjin_push)
						.setContentTitle("今日限免").setContentText("多款限时免费APP推出，今日推荐：安卓市场、疯狂猜歌…")
						.setContentIntent(contentIntent).build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(android.app.Service.NOTIFICATION_SERVICE);
				notificationManager.notify(456789, notification);
				sp.edit()
						.putLong("dianjin_push_time_millis",
								System.currentTimeMillis()).commit();
			}

		}
	}
}
