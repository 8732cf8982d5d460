package com.calbevex.simpletools.common.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationUtils {
	/**
	 * Posts notification id with the given icon, texts and tap intent; flags are added to the
	 * notification's flags.
	 */
	public static void notifiy(Context context, int id, int icon, String title, String text,
			PendingIntent contentIntent, int flags, Bitmap largeIcon) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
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
