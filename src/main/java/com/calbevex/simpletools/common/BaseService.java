package com.calbevex.simpletools.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;

/**
 * Service that can put itself in the foreground with a notification and take it away again.
 */
public abstract class BaseService extends Service {

	protected void startForegroundCompat(int id, Notification notification) {
		startForeground(id, notification);
	}

	protected void stopForegroundCompat(int id) {
		// true drops the foreground notification; cancel also removes one posted under this id
		// outside foreground.
		stopForeground(true);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(id);
	}
}
