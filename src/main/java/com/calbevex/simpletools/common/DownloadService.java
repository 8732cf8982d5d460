/*
 * A started-only service that downloads each DownloadTask received in the "download_task" extra
 * over HTTP, on its own thread. A set of running tasks keeps a second request for an equal task
 * from starting, and the service stops itself when that set empties. Each worker writes to a
 * ".tmp" file, renames it, cancels its progress notification and reports SUCCESS or FAILURE to
 * DownloadBroadcastReceiver.
 */
package com.calbevex.simpletools.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.calbevex.simpletools.common.bean.DownloadTask;
import com.calbevex.simpletools.common.utils.LogUtils;
import com.calbevex.simpletools.common.utils.NotificationUtils;
import com.calbevex.simpletools.memoryoptimize.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class DownloadService extends Service {
	/**
	 * This set is shared between the main thread and the worker threads, so it is only touched
	 * inside the synchronized onStart and taskFinished.
	 */
	private Set<DownloadTask> runningDownloadTasks = new HashSet<DownloadTask>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public synchronized void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtils.i("intent:" + intent);
		if (intent != null) {
			DownloadTask downloadTask = (DownloadTask) intent.getSerializableExtra("download_task");
			if (downloadTask != null) {
				// add returns false when an equal task is already running; in that case only a
				// "downloading" toast is shown.
				if (runningDownloadTasks.add(downloadTask)) {
					new DownloadTaskThread(downloadTask).start();
				} else {
					Toast.makeText(getApplicationContext(), downloadTask.getName() + getString(R.string.downloading),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Every worker calls this exactly once at the end of run, success or failure, and the last one
	 * to finish stops the service.
	 */
	private synchronized void taskFinished(DownloadTask downloadTask) {
		runningDownloadTasks.remove(downloadTask);
		if (runningDownloadTasks.size() == 0) {
			stopSelf();
		}
	}

	private class DownloadTaskThread extends Thread {
		private DownloadTask downloadTask;

		public DownloadTaskThread(DownloadTask downloadTask) {
			this.downloadTask = downloadTask;
		}

		@Override
		public void run() {
			Context context = getApplicationContext();
			// The notification id is the task's hashCode, which is the same id that is cancelled
			// below and in the receiver.
			if (downloadTask.isNotificationEnable()) {
				Intent intent = new Intent(context, SimpleToolsAppListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 1000, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				String title = getApplicationInfo().loadLabel(getPackageManager()).toString();
				NotificationUtils.notifiy(context, downloadTask.hashCode(), R.drawable.ic_notification,
						title, downloadTask.getName() + context.getString(R.string.downloading), contentIntent,
						Notification.FLAG_AUTO_CANCEL, null);

			}
			try {
				URL url = new URL(downloadTask.getUrl());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(45000);
				conn.setReadTimeout(45000);
				conn.setRequestProperty("User-Agent", "NetFox");
				int responseCode = conn.getResponseCode();
				LogUtils.i("responseCode:" + responseCode);
				int contentLength = -1;
				// The header scan starts at index 1 and ends at the first null key or at
				// content-length; if the header is absent the length stays -1, and the value is
				// only logged.
				for (int i = 1;; i++) {
					String key = conn.getHeaderFieldKey(i);
					if (key == null) {
						break;
					}

					if (key.equalsIgnoreCase("content-length")) {
						contentLength = Integer.parseInt(conn.getHeaderField(key));
						break;
					}
				}
				LogUtils.i("file length:" + contentLength);
				byte[] buf = new byte[1024];
				// download into a temporary file and rename it once complete
				String path = downloadTask.getFilePath() + downloadTask.getFileName() + ".tmp";
				File file = new File(path);
				// Missing directories on the target path are created before the file is opened.
				file.getParentFile().mkdirs();
				// the streams and the connection are closed also when a read or write fails
				try (InputStream in = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
					int hasReaded = -1;
					// The loop copies 1024-byte chunks until read returns -1 at end of stream.
					while ((hasReaded = in.read(buf)) > 0) {
						fos.write(buf, 0, hasReaded);
					}
					fos.flush();
				} finally {
					conn.disconnect();
				}
				// The rename happens only after a complete copy, so a partial download stays under
				// the ".tmp" name.
				file.renameTo(new File(downloadTask.getFilePath() + downloadTask.getFileName()));
				NotificationUtils.cancel(getApplicationContext(), downloadTask.hashCode());
				Intent broadcast = new Intent(getApplicationContext(), DownloadBroadcastReceiver.class);
				broadcast.setAction(DownloadBroadcastReceiver.ACTION_DOWNLOAD_SUCCESS);
				broadcast.putExtra("download_task", downloadTask);
				sendBroadcast(broadcast);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				NotificationUtils.cancel(getApplicationContext(), downloadTask.hashCode());
				Intent broadcast = new Intent(getApplicationContext(), DownloadBroadcastReceiver.class);
				broadcast.setAction(DownloadBroadcastReceiver.ACTION_DOWNLOAD_FAILURE);
				broadcast.putExtra("download_task", downloadTask);
				sendBroadcast(broadcast);
			} catch (IOException e) {
				e.printStackTrace();
				NotificationUtils.cancel(getApplicationContext(), downloadTask.hashCode());
				Intent broadcast = new Intent(getApplicationContext(), DownloadBroadcastReceiver.class);
				broadcast.setAction(DownloadBroadcastReceiver.ACTION_DOWNLOAD_FAILURE);
				broadcast.putExtra("download_task", downloadTask);
				sendBroadcast(broadcast);
			}
			taskFinished(downloadTask);
		}
	}
}
