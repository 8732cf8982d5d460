/*
 * An app widget whose tap opens MemoryCleanActivity. When the widget is first enabled, it also
 * opens WhiterListActivity if AndroidUtils.isFirst with key "OneClickWidget" allows it.
 */
package com.calbevex.simpletools.memoryoptimize;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.calbevex.simpletools.common.utils.AndroidUtils;

/**
 * 一键清理桌面插件
 * 
 */
public class OneClickCleanWidgetProvider extends AppWidgetProvider {
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		if (AndroidUtils.isFirst("OneClickWidget", context)) {
			Intent intent = new Intent(context, WhiterListActivity.class);
			// Required because a non-activity context is starting the activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_clean);
		Intent intent = new Intent(context, MemoryCleanActivity.class);
		// Request code 0 gives every widget instance the same PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
		// One RemoteViews is applied to all the ids in this update.
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}
}
