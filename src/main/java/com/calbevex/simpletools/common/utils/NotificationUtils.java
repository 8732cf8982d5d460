package com.calbevex.simpletools.common.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationUtils {
	private static final String CHANNEL_ID = "simpletools";

	/**
	 * Posts notification id with the given icon, texts and tap intent; flags are added to the
	 * notification's flags.
	 */
	public static void notifiy(Context context, int id, int icon, String title, String text,
			PendingIntent contentIntent, int flags, Bitmap largeIcon) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getApplicationInfo().loadLabel(context.getPackageManager()),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(icon).setTicker(title).setContentTitle(title).setContentText(text)
				.setContentIntent(contentIntent).setWhen(System.currentTimeMillis());
		if (largeIcon != null) {
			builder.setLargeIcon(largeIcon);
		}
		Notification notification = builder.build();
		notification.flags |= flags;
		nm.notify(id, notification);
	}

	public static void cancel(Context context, int id) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}
}
