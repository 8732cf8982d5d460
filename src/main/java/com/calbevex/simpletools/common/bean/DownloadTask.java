package com.calbevex.simpletools.common.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * A file to download to filePath + fileName. doneAction 1 installs it when done, 2 sends the
 * callback broadcast. Two tasks with the same content are the same task (also after being passed
 * through an intent), and hashCode() is the id of its notification.
 */
public class DownloadTask implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String url;
	private String filePath;
	private String fileName;
	private boolean notificationEnable;
	private int doneAction;
	private String callbackAction;
	private int what;

	public DownloadTask(String name, String url, String filePath, String fileName, boolean notificationEnable,
			int doneAction) {
		this.name = name;
		this.url = url;
		this.filePath = filePath;
		this.fileName = fileName;
		this.notificationEnable = notificationEnable;
		this.doneAction = doneAction;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isNotificationEnable() {
		return notificationEnable;
	}

	public int getDoneAction() {
		return doneAction;
	}

	public String getCallbackAction() {
		return callbackAction;
	}

	/**
	 * The outcome handed to the callback: 1 done, -1 failed.
	 */
	public void setWhat(int what) {
		this.what = what;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadTask)) {
			return false;
		}
		DownloadTask other = (DownloadTask) o;
		// callbackAction and what are left out, so setting the outcome keeps the task equal to the
		// one that started it.
		return Objects.equals(name, other.name) && Objects.equals(url, other.url)
				&& Objects.equals(filePath, other.filePath) && Objects.equals(fileName, other.fileName)
				&& notificationEnable == other.notificationEnable && doneAction == other.doneAction;
	}

	@Override
	public int hashCode() {
		// Built from the same fields as equals, so equal tasks share a notification id; the value
		// may be negative.
		return Objects.hash(name, url, filePath, fileName, notificationEnable, doneAction);
	}
}
