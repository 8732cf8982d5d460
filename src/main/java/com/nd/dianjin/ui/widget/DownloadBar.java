/*
 * Compact download-status widget: a 30dp container with a status label at top left, the remaining
 * size at top right and a 12dp progress bar along the bottom. setDownloadStatus drives it from a
 * DownloadInfo and treats its progress as a percentage. setProgress updates the bar and remaining
 * size directly against a settable maximum. The constructor stores the bar color before initViews
 * runs, because creating the bar reads it.
 */
package com.nd.dianjin.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.other.AppState.Status;
import com.nd.dianjin.other.DownloadInfo;
import com.nd.dianjin.other.FormatUtils;
import com.nd.dianjin.other.ViewFactory;
import com.nd.dianjin.other.ViewFactory.ViewType;

/**
 * 展示应用下载状态（状态文字、进度、剩余大小）
 * 
 */
public class DownloadBar extends RelativeLayout {

	private TextView statusView;
	private TextView remainSizeView;
	private CustomProgressBar progressBar;
	/**
	 * A null color falls back to BLUE when the bar is created.
	 */
	private BarColor barColor;
	private long totalFileSize;
	private int maxProgress = 100;
	private float progress;

	public DownloadBar(Context c, BarColor aColor) {
		super(c);
		barColor = aColor;
		initViews();
	}

	public CustomProgressBar getProgressBar() {
		return progressBar;
	}

	public void setTotalFileSize(long totalFileSize) {
		this.totalFileSize = totalFileSize;
	}

	/**
	 * 文字颜色
	 * 
	 * @param color
	 */
	public void setTextColor(int color) {
		remainSizeView.setTextColor(color);
		statusView.setTextColor(color);
	}

	/**
	 * Only paused, downloading and waiting show a label; every other status hides it.
	 */
	private void setDownloadProgressState(Status state) {
		switch (state) {
		case APP_DOWNLOAD_PAUSE:
			statusView.setVisibility(View.VISIBLE);
			statusView.setText("暂停");
			break;
		case APP_DOWNLOADING:
			statusView.setVisibility(View.VISIBLE);
			statusView.setText("下载中");
			break;
		case APP_DOWNLOAD_WAITING:
			statusView.setVisibility(View.VISIBLE);
			statusView.setText("等待中");
			break;
		default:
			statusView.setVisibility(View.GONE);
			break;
		}
	}

	private void updateRemainSize(Status installState, float progress,
			int totalSize) {
		// These four statuses hide the bar and the remaining size; any other status shows them.
		if (installState == Status.APP_NOT_INSTALLED
				|| installState == Status.APP_CAN_UPDATE
				|| installState == Status.APP_DOWNLOADED_NOT_INSTALL
				|| installState == Status.APP_INSTALLED) {
			progressBar.setVisibility(View.GONE);
			remainSizeView.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			remainSizeView.setVisibility(View.VISIBLE);
			// Progress is read as a percent: 4,000,000 bytes at 40 leaves 4,000,000 × 60 / 100 =
			// 2,400,000 bytes shown.
			remainSizeView
					.setText("剩余:"
							+ FormatUtils.formatFileSize(getContext(),
									(long) (totalSize * (100.0f - progress) / 100.0f)));
			progressBar.setProgress(progress);
		}
	}

	/**
	 * Negative values are ignored and keep the previous maximum, which is 100 by default.
	 */
	public void setMax(int max) {
		if (max >= 0) {
			maxProgress = max;
		}
	}

	public synchronized void setProgress(float progress) {
		// Clamps into 0..maxProgress; for example, with max 100, a value of 130 becomes 100 and -5
		// becomes 0.
		if (progress < 0) {
			this.progress = 0;
		} else if (progress > maxProgress) {
			this.progress = maxProgress;
		} else {
			this.progress = progress;
		}
		progressBar.setProgress(this.progress);
		// Remaining bytes scale with the unfilled fraction: 2,000,000 total at progress 25 of 100
		// gives 2,000,000 × 75 / 100 = 1,500,000. This uses totalFileSize, so call
		// setTotalFileSize first.
		long downloadLength = (long) (totalFileSize
				* (maxProgress - this.progress) / maxProgress);
		this.remainSizeView.setText("剩余:"
				+ FormatUtils.formatFileSize(getContext(), downloadLength));
	}

	public void setDownloadStatus(DownloadInfo downloadInfo) {
		// Stores the size so that later setProgress calls compute remaining bytes against it.
		setTotalFileSize(downloadInfo.getSize());
		setDownloadProgressState(downloadInfo.getAppInstallState());
		updateRemainSize(downloadInfo.getAppInstallState(),
				downloadInfo.getProgress(), downloadInfo.getSize());
	}

	/**
	 * The children go into an inner container, which then becomes the only direct child of this
	 * bar.
	 */
	private void initViews() {
		RelativeLayout container = createContainer();
		statusView = createStatusView();
		progressBar = createProgressBar();
		remainSizeView = createRemainSizeView();
		container.addView(statusView);
		container.addView(remainSizeView);
		container.addView(progressBar);
		addView(container);
	}

	private RelativeLayout createContainer() {
		RelativeLayout container = new RelativeLayout(getContext());
		container.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				FormatUtils.dipToPx(getContext(), 30.0f)));
		return container;
	}

	private CustomProgressBar createProgressBar() {
		CustomProgressBar progressBar;
		if (barColor != null) {
			progressBar = new CustomProgressBar(getContext(), barColor);
		} else {
			progressBar = new CustomProgressBar(getContext(), BarColor.BLUE);
		}
		int height = FormatUtils.dipToPx(getContext(), 12.0f);
		android.widget.RelativeLayout.LayoutParams progressBarLP = new LayoutParams(
				LayoutParams.FILL_PARENT, height);
		progressBarLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressBar.setLayoutParams(progressBarLP);
		return progressBar;
	}

	private TextView createStatusView() {
		TextView tv = ViewFactory.createTextView(ViewType.APPSUMMARY);
		android.widget.RelativeLayout.LayoutParams tvLP = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tvLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tv.setLayoutParams(tvLP);
		// Starts with the downloading label until a status is applied.
		tv.setText("下载中");
		return tv;
	}

	private TextView createRemainSizeView() {
		TextView tv = ViewFactory.createTextView(ViewType.REMAIN_FILE_SIZE);
		android.widget.RelativeLayout.LayoutParams tvLP = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tvLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tv.setLayoutParams(tvLP);
		return tv;
	}

	public enum BarColor {

		BLUE, BROWN, ORANGE, PINK;
	}
}
