/*
 * Keeps a started service alive that shows a non-clearable status-bar notification with used and
 * total memory. A background thread refreshes that notification about once a minute. When the
 * screen turns off and auto-clean is on, the service also kills the background processes of
 * non-system apps that are not whitelisted. onCreate registers a receiver for screen-off and the
 * package's SETTING_CHANGED action, and the receiver hands these to the handler as messages 1 and
 * 2. The thread and the service share the thread's volatile stop flag and the foreground
 * notification id 10000.
 */
package com.calbevex.simpletools.memoryoptimize;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Formatter;
import android.widget.RemoteViews;

import com.calbevex.simpletools.common.BaseService;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.ApplicationUtils;
import com.calbevex.simpletools.memoryoptimize.logic.MemoryOptimizeLogic;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知服务
 * 
 */
public class NotificationService extends BaseService {
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so clients can only start this service.
		return null;
	}

	private NotificationThread notificationThread;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Built with the no-argument constructor during service construction, so it runs on the main
	 * thread's looper; messages 1 and 2 only come from the receiver below.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 屏幕熄灭
				// Read on every screen-off, so a changed setting applies without restarting the
				// service.
				boolean autoCleanEnable = MemoryOptimizeLogic.getInstance().isAutoCleanEnable(getApplicationContext());
				if (autoCleanEnable) {// 自动清楚内存
					Context context = getApplicationContext();
					PackageManager packageManager = getPackageManager();
					ArrayList<String> whiterPackageNames = MemoryOptimizeLogic.getInstance().getWhiterList(getApplicationContext());
					ActivityManager activityManager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
					int killCount = 0;
					List<ActivityManager.RunningAppProcessInfo> allProcess = activityManager.getRunningAppProcesses();
					for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : allProcess) {
						ApplicationInfo applicationInfo;
						try {
							// The process name is used as a package name; a process such as
							// "pkg:remote" matches no package, throws NameNotFoundException and is
							// skipped by the catch.
							applicationInfo = packageManager.getApplicationInfo(runningAppProcessInfo.processName, 0);
							System.out.println("runningAppProcessInfo.processName="+runningAppProcessInfo.processName);
							if (applicationInfo != null && (!ApplicationUtils.isSystemApp(applicationInfo))) {
								boolean isWhiter = false;
								for (String packageName : whiterPackageNames) {
									// The match is exact and case-sensitive, with only the process
									// name trimmed; the loop does not break, so duplicate
									// whitelist entries are harmless.
									if (runningAppProcessInfo.processName.trim().equals(packageName)) {
										isWhiter = true;
									}
								}

								if (!isWhiter) {
									activityManager.killBackgroundProcesses(runningAppProcessInfo.processName);
									// Counts kill requests made, not processes confirmed dead.
									killCount++;
								}
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
					System.out.println("----count:"+killCount);
				}
				break;
			case 2:// 监听设置改变
				// Uses the same key and default (true) as onCreate and SettingActivity.
				boolean notificationEnable = getSharedPreferences("config", MODE_PRIVATE).getBoolean("notification_enable", true);
				if (notificationEnable) {
					// A new thread is started only when none is running (none yet, or the last one
					// was told to stop).
					if (notificationThread == null || notificationThread.stop) {
						notificationThread = new NotificationThread();
						notificationThread.start();
					}
				} else {
					if (notificationThread != null) {
						// The thread sees the flag only after its sleep ends, so the foreground
						// notification is removed right away on the next line instead.
						notificationThread.stop = true;
					}
					stopForegroundCompat(10000);
				}

				boolean isAutoCleanEnable = MemoryOptimizeLogic.getInstance().isAutoCleanEnable(getApplicationContext());
				// The service stops only once both features are off; stopSelf leads to onDestroy,
				// which unregisters the receiver.
				if ((!isAutoCleanEnable) && (!notificationEnable)) {
					stopSelf();
				}

				break;
			default:
				break;
			}
		};
	};

	/**
	 * 状态栏显示线程
	 * 
	 */
	private class NotificationThread extends Thread {
		/**
		 * Built once on the first pass and reused; later passes only change the text and progress
		 * in contentView.
		 */
		private Notification notification;
		private RemoteViews contentView;
		private volatile boolean stop = false;

		@Override
		public void run() {
			while (!stop) {
				long availableMemory = AndroidUtils.getAvailableMemory(getApplicationContext());
				long totalMemory = ApplicationUtils.getTotalMemory();
				// Example: total 2 GB and available 512 MB give used 1.5 GB, so the progress bar
				// gets max 2097152 and progress 1572864 (in KB).
				long usedMemory = totalMemory - availableMemory;
				if (notification == null) {
					notification = new Notification();
					notification.flags = Notification.FLAG_NO_CLEAR;
					contentView = new RemoteViews(getPackageName(), R.layout.layout_notification);
					notification.contentView = contentView;
					notification.tickerText = getString(R.string.app_name);
					notification.icon = R.drawable.ic_launcher;
					// Tapping opens MainActivity; request code 0 with FLAG_UPDATE_CURRENT reuses
					// the same PendingIntent on every pass.
					notification.contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), MainActivity.class),
							PendingIntent.FLAG_UPDATE_CURRENT);
				}

				contentView.setTextViewText(R.id.tv_memory_info,
						getString(R.string.memory_used, Formatter.formatFileSize(getApplicationContext(), usedMemory), Formatter.formatFileSize(getApplicationContext(), totalMemory)));
				// 以KB为单位，避免大内存时int溢出
				contentView.setProgressBar(R.id.progress_memory, (int) (totalMemory / 1024), (int) (usedMemory / 1024), false);
				// Checked again because stop may have been set while memory was being read, which
				// keeps a stopped thread from posting the notification again.
				if (!stop) {
					startForegroundCompat(10000, notification);
				} else {
					stopForegroundCompat(10000);
				}

				try {
					// An interrupt only prints the trace, and the loop goes on to check stop.
					Thread.sleep(1*60*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void onCreate() {
		super.onCreate();

		boolean notificationEnable = getSharedPreferences("config", MODE_PRIVATE).getBoolean("notification_enable", true);
		if (notificationEnable) {// 开启线程更新通知
			notificationThread = new NotificationThread();
			notificationThread.start();
		}

		// Screen-off is delivered only to receivers registered at runtime, which is why it is
		// registered here rather than in the manifest.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_SCREEN_OFF)) {
					handler.obtainMessage(1).sendToTarget();
				} else if (action.equals(getPackageName() + ".SETTING_CHANGED")) {
					handler.obtainMessage(2).sendToTarget();
				}
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(getPackageName() + ".SETTING_CHANGED");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (notificationThread != null) {
			// The thread exits after its current sleep ends.
			notificationThread.stop = true;
		}
		stopForegroundCompat(10000);
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(broadcastReceiver);
		System.out.println("onDestroy");
	}
}
