/*
 * Draws a square cleaning animation made of a filled circle, an arc whose sweep loops, a pulsing
 * oval and an icon above the oval. Two angle animators chain through their end listeners: one
 * grows the sweep to a full turn, and the other moves the start so the sweep shrinks. A third,
 * repeating animator scales the oval and shifts the icon. onMeasure makes the view square,
 * onLayout derives radius and the starting sizes, and onDraw reads these shared fields and blends
 * colors by the sweep.
 */
package com.brilanor.supercleaner.widget;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.calbevex.simpletools.memoryoptimize.R;

/**
 * Project: SuperCleaner
 */
public class CleanAnimView extends View {

    private static final long ANIM_DURATION = 1200;
    /**
     * onDraw blends from the first to the second color as the sweep goes from 0 to 360 degrees;
     * the oval pair works the same way.
     */
    private static final int COLOR_BG_1 = Color.parseColor("#0f54fd");
    private static final int COLOR_BG_2 = Color.parseColor("#f94e6a");

    private static final int COLOR_OVAL_1 = Color.parseColor("#0041E0");
    private static final int COLOR_OVAL_2 = Color.parseColor("#C6040F");
    private Paint paint = new Paint();

    /**
     * Start angle in drawArc degrees, where -90 is the top; endAngle is the sweep from that start,
     * not an end angle.
     */
    private int startAngle = -90;
    private int endAngle = 0;

    private Point mCenterPoint;
    private Bitmap mBitmap;
    private Rect mSrcRect, mDestRect;

    private ValueAnimator animator;

    /**
     * Each arc animator starts the other when it ends, so once started the sweep loops until
     * stop().
     */
    private ValueAnimator startAnimator;
    private ValueAnimator endAnimator;

    private ArgbEvaluator mArgbEvaluator;
    private int colorBg, colorOval;

    /**
     * radius is half the square's side and is set in onLayout.
     */
    private int radius, ovalWidth, ovalHeight, bitmapTop;

    public CleanAnimView(Context context) {
        super(context);
        // The icon is decoded before init because init reads its size for mSrcRect.
        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_clean);
        init();
    }

    public CleanAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_clean);
        init();
    }

    public CleanAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_clean);
        init();
    }

    private void init() {
        mArgbEvaluator = new ArgbEvaluator();
        mCenterPoint = new Point();
        paint.setAntiAlias(true);

        colorBg = COLOR_BG_1;
        colorOval = COLOR_OVAL_1;

        // Grows the sweep from 1 to 360 degrees while startAngle stays fixed, so the arc fills
        // clockwise into a full ring.
        endAnimator = ValueAnimator.ofInt(1, 360);
        endAnimator.setDuration(ANIM_DURATION);
        endAnimator.setInterpolator(new AccelerateInterpolator());
        endAnimator.addUpdateListener(animation -> {
            endAngle = (int) animation.getAnimatedValue();
            postInvalidate();
        });
        endAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                startAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        startAnimator = ValueAnimator.ofInt(-90, 269);
        startAnimator.setDuration(ANIM_DURATION);
        startAnimator.setInterpolator(new AccelerateInterpolator());
        startAnimator.addUpdateListener(animation -> {
            startAngle = (int) animation.getAnimatedValue();
            // The sweep shrinks as the start moves, which keeps the arc's far end at 270: a start
            // of -90 gives 360, 90 gives 180, and 269 leaves 1, where endAnimator takes over from
            // that start.
            endAngle = 360 - (startAngle + 90);
            postInvalidate();
        });
        startAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                endAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // The pulse scales from 1 to 1.3 and back without end. Its updates replace the bitmapTop from
        // onLayout. With radius 300, the oval is 200–260 wide and 60–78 high, and bitmapTop runs
        // 100–130.
        animator = ValueAnimator.ofFloat(1f, 1.3f);
        animator.setDuration(ANIM_DURATION / 2);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(animation -> {
            // Integer division runs first, so radius 301 gives 200 times the scale, not 200.67. No
            // invalidate is posted here; redraws come from the arc animators.
            ovalWidth = (int) ((radius * 2 / 3) * (float) animation.getAnimatedValue());
            ovalHeight = (int) ((radius / 5) * (float) animation.getAnimatedValue());

            bitmapTop = (int) ((radius / 3) * (float) animation.getAnimatedValue());
        });

        mSrcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Colors follow the sweep: a sweep of 180 draws the midpoint blend of each pair, and a
        // full ring draws the second color.
        colorBg = (int) mArgbEvaluator.evaluate(endAngle / 360f, COLOR_BG_1, COLOR_BG_2);
        colorOval = (int) mArgbEvaluator.evaluate(endAngle / 360f, COLOR_OVAL_1, COLOR_OVAL_2);

        paint.setColor(colorBg);
        paint.setStyle(Paint.Style.FILL);
        // radius / 5 * 4 uses integer steps: radius 300 gives 240, and radius 303 also gives 240.
        canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, radius / 5 * 4, paint);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(colorBg);
        // Inset by 10 on each side of the 2 × radius box, so the 10-wide stroke stays inside the
        // view.
        RectF oval = new RectF(10, 10, radius * 2 - 10, radius * 2 - 10);//创建一个矩形
        // Only above LOLLIPOP is the float overload used; API 21 and below draw the same box
        // through the RectF.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            canvas.drawArc(10, 10, radius * 2 - 10, radius * 2 - 10, startAngle, endAngle, false, paint);
        else
            canvas.drawArc(oval, startAngle, endAngle, false, paint);

        paint.setColor(colorOval);
        paint.setStyle(Paint.Style.FILL);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // The oval is centered horizontally at radius and vertically at 1.5 × radius: with
            // radius 300 and height 60 it spans 420 to 480 from the top.
            canvas.drawOval(
                    radius - ovalWidth / 2,
                    radius + ((radius - ovalHeight) / 2),
                    radius + ovalWidth / 2,
                    radius * 2 - ((radius - ovalHeight) / 2),
                    paint);
        } else {
            RectF ovalRectangle = new RectF(
                    radius - ovalWidth / 2,
                    radius + ((radius - ovalHeight) / 2),
                    radius + ovalWidth / 2,
                    radius * 2 - ((radius - ovalHeight) / 2)
            );
            canvas.drawOval(ovalRectangle, paint);
        }

        // The bitmap is scaled into a box about radius - 10 wide and high, with its top at bitmapTop.
        // The Rect is reallocated on every frame.
        mDestRect = new Rect(
                radius - (radius - 10) / 2,
                bitmapTop,
                radius + (radius - 10) / 2,
                radius - 10 + bitmapTop
        );
        canvas.drawBitmap(mBitmap, mSrcRect, mDestRect, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // onMeasure makes the view square, so radius is half the side; a side of 600 gives 300.
        radius = Math.min(w, h) / 2;

        ovalWidth = radius * 2 / 3;
        ovalHeight = radius / 5;

        // With radius 300 and a 100-pixel-high icon, this gives 300 - 100 + 120 - 20 = 300.
        bitmapTop = radius - mBitmap.getHeight() + (radius - (radius / 5)) / 2 - 20;

        // The filled circle uses this center while the arc, oval and icon use radius; both give
        // the same point because the view is square.
        mCenterPoint.x = w / 2;
        mCenterPoint.y = h / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec modes are ignored: the smaller of the two given sizes becomes both sides, so 720 by
        // 1280 measures 720 by 720.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int min = Math.min(w, h);
        setMeasuredDimension(min, min);
    }

    public void start() {
        // Begins with the growing phase from the current startAngle, and the pulse runs alongside
        // it.
        endAnimator.start();
        animator.start();
    }

    public void stop() {
        // Each arc's end listener starts the other one, so they are unlinked before ending.
        endAnimator.removeAllListeners();
        startAnimator.removeAllListeners();
        // end() jumps to the final value through the update listener, which removeAllListeners
        // leaves in place: ending endAnimator leaves a full ring, and ending startAnimator leaves
        // a 1 degree sweep.
        if (animator != null && animator.isStarted()) {
            animator.end();
        }

        if (endAnimator != null && endAnimator.isStarted()) {
            endAnimator.end();
        }

        if (startAnimator != null && startAnimator.isStarted()) {
            startAnimator.end();
        }
    }
}
