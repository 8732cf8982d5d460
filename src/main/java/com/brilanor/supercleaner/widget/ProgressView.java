/*
 * Sweeps a solid bar across the view from left to right, once every 1200 ms at an even pace, while
 * its animator is started. start builds the animator on first use and starts it only if it is not
 * already started, so repeated calls do not restart the sweep. stop cancels the animator and
 * invalidates, so the next draw finds it not started and leaves the view empty.
 */
package com.brilanor.supercleaner.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A running bar for a row that is still being scanned: a segment a third of the width sweeps
 * across while started; nothing is drawn once stopped.
 */
public class ProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    /**
     * colorRes is a colour resource id.
     */
    public void setColor(int colorRes) {
        paint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    public void start() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(1200);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            });
        }
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator == null || !animator.isStarted()) {
            return;
        }
        float segment = getWidth() / 3f;
        // left runs from -segment up to the width, so the bar enters fully off the left edge and
        // leaves fully off the right; for example, width 300 and fraction 0.5 give left 100.
        float left = (getWidth() + segment) * fraction - segment;
        canvas.drawRect(left, 0, left + segment, getHeight(), paint);
    }
}
