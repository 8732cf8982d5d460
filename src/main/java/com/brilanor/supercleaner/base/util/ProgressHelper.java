package com.brilanor.supercleaner.base.util;

import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilanor.supercleaner.module.share.entity.StorageInfo;

/**
 * Drives two animations for a cleaning result. setProgress moves a bar from the used share before
 * cleaning down to the used share now. animateSize counts a size label down to zero.
 */
public class ProgressHelper {

    public static void setProgress(ProgressBar progressBar, StorageInfo info) {
        // A maximum of 10000 gives the bar a resolution of a hundredth of a percent.
        progressBar.setMax(10000);
        // The cleaned bytes are added back, which gives the usage before cleaning. Example: total
        // 64000, free 16000 and cleaned 3200 give (48000 + 3200) * 10000 / 64000 = 8000. The
        // target line gives 48000 * 10000 / 64000 = 7500, so the bar moves from 80% to 75% in 500
        // ms. The long literal keeps the product out of int arithmetic.
        final int oriProgress = (int) ((info.getTotalSpace() - info.getFreeSpace() + info.getCleanedSize())
                * 10000L / info.getTotalSpace());
        final int tarProgress = (int) ((info.getTotalSpace() - info.getFreeSpace())
                * 10000L / info.getTotalSpace());
        ValueAnimator animator = ValueAnimator.ofInt(oriProgress, tarProgress);
        animator.setRepeatCount(0);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateInterpolator());

        animator.addUpdateListener((animation) -> {
            progressBar.setProgress((Integer) animation.getAnimatedValue());
        });

        animator.start();
    }

    public static void animateSize(TextView sizeView, long size) {
        // The full size is shown before the first frame, and the last frame shows formatSize(0).
        sizeView.setText(FileSizeUtil.formatSize(size));
        ValueAnimator animator = ValueAnimator.ofFloat(size, 0);
        animator.addUpdateListener((animation) -> {
            sizeView.setText(FileSizeUtil.formatSize((long) (float) animation.getAnimatedValue()));
        });

        animator.setDuration(6000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }
}
