/*
 * Draws eight coloured dots on a circle whose radius is half the view's shorter side, moving each
 * from the rim to the centre while one animator runs from 0 to 1 every 1200 ms and repeats without
 * end. start builds the animator on first use and then starts it. Each frame stores the animated
 * value and invalidates, and onDraw places every dot from that value. stop ends the animator, and
 * onDraw draws nothing while it is not running.
 */
package com.brilanor.supercleaner.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * The clean dialog's junk: small dots that fly from the edge into the centre, over and over,
 * while started.
 */
public class JunkView extends View {

    private static final int COUNT = 8;
    private static final int[] COLORS = {Color.parseColor("#f94e6a"), Color.parseColor("#ffb300"),
            Color.parseColor("#0f54fd"), Color.parseColor("#43a047")};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;

    public JunkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(1200);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(animation -> {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            });
        }
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator == null || !animator.isRunning()) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        for (int i = 0; i < COUNT; i++) {
            // each dot starts at its own angle and its own moment of the cycle
            float progress = (fraction + i / (float) COUNT) % 1f;
            double angle = 2 * Math.PI * i / COUNT;
            // Progress 0 puts a dot on the rim and 1 at the centre; for example, radius 100 and
            // progress 0.25 put it 75 pixels out.
            float distance = radius * (1 - progress);
            paint.setColor(COLORS[i % COLORS.length]);
            // The dot size grows with the view: a radius of 100 gives dots of radius 7.
            canvas.drawCircle(cx + (float) (Math.cos(angle) * distance),
                    cy + (float) (Math.sin(angle) * distance), radius / 20 + 2, paint);
        }
    }
}
