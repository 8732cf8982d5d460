/*
 * Draws a square check box with three looks (empty, half-checked, ticked) and animates between
 * them. Layout fixes the center, stroke width and tick vertices from the measured size. onDraw
 * then layers a rounded floor, the unchecked fill, the half outline and the tick, each sized by
 * its own scale field. A status change sets those scales at once, or runs value animators that
 * update a scale and repost a draw. The status survives state saving through a Bundle that wraps
 * the superclass state, and a click moves it on through toggle.
 */
package com.brilanor.supercleaner.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.brilanor.supercleaner.base.App;
import com.calbevex.simpletools.memoryoptimize.R;

public class CustomCheckBox extends View implements CustomCheckable {
    private static final int DEF_DRAW_SIZE = 20;//默认绘制大小
    private static final int COLOR_CHECKED = Color.RED;//选中时背景颜色
    private static final int COLOR_UNCHECKED = Color.WHITE;//未选中时（图标）的颜色
    /**
     * Both keys name entries in the Bundle built by onSaveInstanceState and read back by
     * onRestoreInstanceState.
     */
    private static final String KEY_INSTANCE_STATE = "InstanceState";
    private static final String KEY_CHECK_STATUS = "CheckStatus";
    /**
     * Show animations run this long after an equal start delay. Hide animations use
     * DEF_ANIM_DURATION / 3 * 2, which with integer division is 66 * 2 = 132 ms, so the old mark
     * is gone before the new one starts growing.
     */
    private static final int DEF_ANIM_DURATION = 200;//动画执行时间
    /**
     * 笔画宽度
     */
    private int mStrokeWidth;
    /**
     * 中心点
     */
    private Point mCenterPoint;
    /**
     * 位于底下的圆底的画笔
     */
    private Paint mFloorPaint;
    /**
     * 半选择的画笔
     */
    private Paint mHalfPaint;
    /**
     * 未选择（全部不选择）的画笔
     */
    private Paint mNonPaint;
    /**
     * 全部选择（勾号）的画笔
     */
    private Paint mAllPaint;
    /**
     * 勾号的顶点
     */
    private Point[] mTickPoints;
    /**
     * 勾号路径
     */
    private Path mTickPath;
    /**
     * 底部圆的缩放
     */
    private float mFloorScale = 1f;
    /**
     * 半选择矩形的缩放比例，0表示不绘制
     */
    private float mHalfScale;
    /**
     * 勾号的绘制比例，0表示不绘制，1表示完整的勾
     */
    private float mAllScale;
    /**
     * 未选择矩形的缩放比例，0表示不绘制
     */
    private float mNonScale = 1f;
    /**
     * 用于将底部圆缩放为 80%,再恢复的动画
     */
    private ValueAnimator floorAnimator;
    /**
     * 将 半选择 展示出来的动画
     */
    private ValueAnimator showHalfAnimator;
    /**
     * 将 半选择 隐藏的动画
     */
    private ValueAnimator hideHalfAnimator;
    /**
     * 将 全选择 展示出来的动画
     */
    private ValueAnimator showAllAnimator;
    /**
     * 将 全选择 隐藏了的动画
     */
    private ValueAnimator hideAllAnimator;
    /**
     * 将 非选择 显示出来的动画
     */
    private ValueAnimator showNonAnimator;
    /**
     * 将 非选择 隐藏了的动画
     */
    private ValueAnimator hideNonAnimator;
    /**
     * 当前的选择状态
     */
    private int mCheckStatus;

    public CustomCheckBox(Context context) {
        super(context);
        // Every constructor goes through init, so paints and points exist before the first layout
        // or draw.
        init(null);
    }

    public CustomCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * dp转px
     */
    private int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 20 dp at density 2.75 gives
        // 55.5, stored as 55.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 绘制底部大小随着scale变化的圆角矩形
     */
    private void drawFloor(Canvas canvas) {
        // Half the width serves as the half-side, so at scale 1 the floor fills the width; during
        // the pulse at 0.8 a 90 px view draws a 72 px square around the center.
        float floorRadius = mCenterPoint.x * mFloorScale;
        canvas.drawRoundRect(
                new RectF(
                        mCenterPoint.x - floorRadius,
                        mCenterPoint.y - floorRadius,
                        mCenterPoint.x + floorRadius,
                        mCenterPoint.y + floorRadius),
                16,
                16,
                mFloorPaint);
    }

    /**
     * 绘制半选择矩形
     */
    private void drawHalf(Canvas canvas) {
        // Inset by the stroke plus 5 px so the outline stays inside the floor; for a 90 px view
        // (stroke 10, center 45) at scale 0.9 the half-side is (45 - 10 - 5) * 0.9 = 27.
        float finalRange = (mCenterPoint.x - mStrokeWidth - 5) * mHalfScale;
        canvas.drawRect(new RectF(
                mCenterPoint.x - finalRange,
                mCenterPoint.y - finalRange,
                mCenterPoint.x + finalRange,
                mCenterPoint.y + finalRange), mHalfPaint);
    }

    /**
     * 绘制没被选择矩形
     */
    private void drawNon(Canvas canvas) {
        // Inset by one stroke width, so at full scale a ring of floor color stays visible around
        // the white fill as the border.
        float finalRange = mCenterPoint.x - mStrokeWidth;
        canvas.drawRoundRect(
                new RectF(
                        mCenterPoint.x - finalRange * mNonScale,
                        mCenterPoint.y - finalRange * mNonScale,
                        mCenterPoint.x + finalRange * mNonScale,
                        mCenterPoint.y + finalRange * mNonScale),
                10,
                10,
                mNonPaint);
    }


    /**
     * 绘制勾：通过三个点绘制两条线段，实现勾形
     */
    private void drawTick(Canvas canvas) {
        // Nothing to draw while the tick is hidden.
        if (mAllScale == 0f) {
            return;
        }
        mTickPath.reset();
        // Both strokes start at the bottom vertex mTickPoints[1] and grow toward the outer points
        // by mAllScale; in the 90 px layout at scale 0.5 the first ends at (39 + (21 - 39) * 0.5,
        // 60 + (42 - 60) * 0.5) = (30, 51).
        mTickPath.moveTo(mTickPoints[1].x, mTickPoints[1].y);
        float firstSideX = mTickPoints[1].x + (mTickPoints[0].x - mTickPoints[1].x) * mAllScale;
        float firstSideY = mTickPoints[1].y + (mTickPoints[0].y - mTickPoints[1].y) * mAllScale;
        mTickPath.lineTo(firstSideX, firstSideY);
        canvas.drawPath(mTickPath, mAllPaint);

        //绘制第二条边
        mTickPath.reset();
        mTickPath.moveTo(mTickPoints[1].x, mTickPoints[1].y);
        float secondSideX = mTickPoints[1].x + (mTickPoints[2].x - mTickPoints[1].x) * mAllScale;
        float secondSideY = mTickPoints[1].y + (mTickPoints[2].y - mTickPoints[1].y) * mAllScale;
        mTickPath.lineTo(secondSideX, secondSideY);
        canvas.drawPath(mTickPath, mAllPaint);
    }

    /**
     * 隐藏勾状态
     */
    private void hideAll() {
        // The early return matters because this animator always runs from 1, so starting it on a
        // hidden tick would flash a full tick before shrinking it.
        if (mAllScale == 0f) {
            return;
        }
        // Each animator is built on first use and reused afterwards; its listener writes the scale
        // and requests a redraw through postInvalidate.
        if (hideAllAnimator == null) {
            hideAllAnimator = ValueAnimator.ofFloat(1f, 0f);
            hideAllAnimator.setDuration(DEF_ANIM_DURATION / 3 * 2);
            hideAllAnimator.setInterpolator(new LinearInterpolator());
            hideAllAnimator.addUpdateListener(animation -> {
                mAllScale = (float) animation.getAnimatedValue();
                postInvalidate();
            });
        }
        hideAllAnimator.start();
    }

    /**
     * 隐藏半选择状态下的矩形
     */
    private void hideHalf() {
        // Same guard as for the tick: this animator always starts at 0.9, so without it a hidden
        // outline would reappear briefly.
        if (mHalfScale == 0f) {
            return;
        }
        if (hideHalfAnimator == null) {
            hideHalfAnimator = ValueAnimator.ofFloat(0.9f, 0f);
            hideHalfAnimator.setDuration(DEF_ANIM_DURATION / 3 * 2);
            hideHalfAnimator.setInterpolator(new LinearInterpolator());
            hideHalfAnimator.addUpdateListener(animation -> {
                mHalfScale = (float) animation.getAnimatedValue();
                postInvalidate();
            });
        }
        hideHalfAnimator.start();
    }

    private void hideNon() {
        // Same guard: starting from 1 would briefly redraw an already hidden fill at full size.
        if (mNonScale == 0f) return;
        if (hideNonAnimator == null) {
            hideNonAnimator = ValueAnimator.ofFloat(1f, 0f);
            hideNonAnimator.setDuration(DEF_ANIM_DURATION / 3 * 2);
            hideNonAnimator.setInterpolator(new LinearInterpolator());
            hideNonAnimator.addUpdateListener(animation -> {
                mNonScale = (float) animation.getAnimatedValue();
                postInvalidate();
            });
        }
        hideNonAnimator.start();
    }

    private void init(AttributeSet attrs) {
        // Indexes 0 and 1 of the CustomCheckBox styleable are read as the checked and unchecked
        // colors, with red and white as defaults; the array is recycled once both are read.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomCheckBox);
        int checkedColor = a.getColor(0, COLOR_CHECKED);
        int unCheckColor = a.getColor(1, COLOR_UNCHECKED);
        a.recycle();

        mFloorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//无锯齿绘制
        mFloorPaint.setStyle(Paint.Style.FILL);//实心矩形
        mFloorPaint.setColor(checkedColor);//设置颜色

        mAllPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAllPaint.setStyle(Paint.Style.STROKE);//描边
        mAllPaint.setStrokeCap(Paint.Cap.ROUND);//画笔形状
        // The tick and the half outline take the unchecked color so they stand out against the
        // checked-color floor they are drawn on.
        mAllPaint.setColor(unCheckColor);

        mHalfPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // onLayout replaces this width with the one derived from the view size.
        mHalfPaint.setStrokeWidth(6);
        mHalfPaint.setStyle(Paint.Style.STROKE);
        mHalfPaint.setColor(unCheckColor);

        mNonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNonPaint.setStyle(Paint.Style.FILL);
        mNonPaint.setColor(unCheckColor);

        mTickPath = new Path();
        mCenterPoint = new Point();
        // Holds the tick's left end, bottom corner and right end, filled in by onLayout.
        mTickPoints = new Point[3];
        mTickPoints[0] = new Point();
        mTickPoints[1] = new Point();
        mTickPoints[2] = new Point();
    }

    /**
     * 测算控件尺寸
     */
    private int measureSize(int measureSpec) {
        int def = dp2px(getContext(), DEF_DRAW_SIZE);
        int specSize = MeasureSpec.getSize(measureSpec);
        int measureResult;
        // An exact size is used as given; AT_MOST takes the smaller of 20 dp and the limit, so a
        // 55 px default in a 40 px slot gives 40.
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                measureResult = specSize;
                break;
            case MeasureSpec.AT_MOST:
                measureResult = Math.min(def, specSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                // The spec size is often 0 here and sets no bound.
                measureResult = def;
                break;
            default:
                measureResult = 0;
                break;
        }
        return measureResult;
    }

    /**
     * 开始勾选动画
     */
    private void startCheckAllAnimation() {
        // The hides start at once, while the show waits DEF_ANIM_DURATION, so the old mark clears
        // before the tick grows.
        hideNon();
        hideHalf();
        if (showAllAnimator == null) {
            showAllAnimator = ValueAnimator.ofFloat(0f, 1f);
            showAllAnimator.setDuration(DEF_ANIM_DURATION);
            showAllAnimator.setStartDelay(DEF_ANIM_DURATION);
            showAllAnimator.setInterpolator(new LinearInterpolator());
            showAllAnimator.addUpdateListener(animation -> {
                mAllScale = (float) animation.getAnimatedValue();      //获取当前动画值。
                postInvalidate();                                      //重新绘制，实现动画效果。
            });
        }
        showAllAnimator.start();
    }

    /**
     * 开始显示半选择图标的动画
     */
    private void startCheckHalfAnimation() {
        hideNon();
        hideAll();
        if (showHalfAnimator == null) {
            // Ends at 0.9, the value setCheckStatus gives the half state without animation and the
            // value hideHalfAnimator starts from.
            showHalfAnimator = ValueAnimator.ofFloat(0, 0.9f);
            showHalfAnimator.setDuration(DEF_ANIM_DURATION);
            showHalfAnimator.setStartDelay(DEF_ANIM_DURATION);
            showHalfAnimator.setInterpolator(new LinearInterpolator());
            showHalfAnimator.addUpdateListener(animation -> {
                mHalfScale = (float) animation.getAnimatedValue();
                postInvalidate();
            });
        }
        showHalfAnimator.start();
    }

    /**
     * 明确CheckBox未被选择了，并开启动画
     */
    private void startCheckNonAnimation() {
        hideHalf();
        hideAll();
        if (showNonAnimator == null) {
            showNonAnimator = ValueAnimator.ofFloat(0f, 1f);
            showNonAnimator.setDuration(DEF_ANIM_DURATION);
            showNonAnimator.setStartDelay(DEF_ANIM_DURATION);
            showNonAnimator.setInterpolator(new LinearInterpolator());
            showNonAnimator.addUpdateListener(animation -> {
                mNonScale = (float) animation.getAnimatedValue();
                postInvalidate();
            });
        }
        showNonAnimator.start();
    }

    /**
     * Pulses the floor from 1 down to 0.8 and back alongside the per-status hide and show
     * animations; mCheckStatus must already hold the new status.
     */
    private void startCheckStatusAnimation() {
        if (floorAnimator == null) {
            floorAnimator = ValueAnimator.ofFloat(1, 0.8f, 1f);
            floorAnimator.setDuration(DEF_ANIM_DURATION);
            floorAnimator.setInterpolator(new LinearInterpolator());
            floorAnimator.addUpdateListener(animation -> {
                mFloorScale = (float) animation.getAnimatedValue();
                postInvalidate();
            });
        }
        floorAnimator.start();
        // A status value outside the three constants matches no case and only pulses the floor.
        switch (mCheckStatus) {
            case STATUS_CHECK_NON:
                startCheckNonAnimation();
                break;
            case STATUS_CHECK_HALF:
                startCheckHalfAnimation();
                break;
            case STATUS_CHECK_ALL:
                startCheckAllAnimation();
                break;
        }
    }

    /**
     * 结束动画
     */
    public void endAnimator() {
        // Ending a running or delayed animator jumps its scale to the end value through its update
        // listener, so a new change starts from settled scales.
        endAnimator(showAllAnimator);

        endAnimator(showHalfAnimator);

        endAnimator(showNonAnimator);

        endAnimator(hideAllAnimator);

        endAnimator(hideHalfAnimator);

        endAnimator(hideNonAnimator);
    }

    public void endAnimator(ValueAnimator animator) {
        // isStarted is also true during a start delay, so show animations still waiting are
        // finished too.
        if (animator != null && animator.isStarted()) {
            animator.end();
        }
    }

    @Override
    public int getCheckStatus() {
        return mCheckStatus;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order sets the layering: floor first, the unchecked fill over it, then the half
        // outline and the tick on top.
        drawFloor(canvas);
        drawNon(canvas);
        drawHalf(canvas);
        drawTick(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getMeasuredWidth();
        // The stroke is a ninth of the width, with 3 px as the lowest value: 90 px gives 10, while
        // 18 px gives 2, which becomes 3.
        mStrokeWidth = getMeasuredWidth() / 9 >= 3 ? getMeasuredWidth() / 9 : 3;

        mHalfPaint.setStrokeWidth(mStrokeWidth);
        mAllPaint.setStrokeWidth(mStrokeWidth);
        mCenterPoint.x = width / 2;
        mCenterPoint.y = getMeasuredHeight() / 2;

        // The vertices sit on a 30-unit grid scaled to the view; 90 x 90 gives (21, 42), (39, 60)
        // and (66, 30).
        mTickPoints[0].x = Math.round(getMeasuredWidth() / 30f * 7);
        mTickPoints[0].y = Math.round(getMeasuredHeight() / 30f * 14);
        mTickPoints[1].x = Math.round(getMeasuredWidth() / 30f * 13);
        mTickPoints[1].y = Math.round(getMeasuredHeight() / 30f * 20);
        mTickPoints[2].x = Math.round(getMeasuredWidth() / 30f * 22);
        mTickPoints[2].y = Math.round(getMeasuredHeight() / 30f * 10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call still runs, but its result is replaced by the sizes from measureSize.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(
                measureSize(widthMeasureSpec),
                measureSize(heightMeasureSpec));
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Restored without animation, so the box shows its saved state at once.
            setCheckStatus(bundle.getInt(KEY_CHECK_STATUS));
            super.onRestoreInstanceState(bundle.getParcelable(KEY_INSTANCE_STATE));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wrapping the super state keeps the View's own saved data next to the status.
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putInt(KEY_CHECK_STATUS, getCheckStatus());
        return bundle;
    }

    @Override
    public boolean performClick() {
        // Toggling first means a click listener run by super.performClick already sees the new
        // status.
        toggle();
        return super.performClick();
    }

    @Override
    public void setCheckStatus(int checkStatus) {
        // The interface setter never animates.
        setCheckStatus(checkStatus, false);
    }

    public void setCheckStatus(int checkStatus, boolean animatorEnable) {
        // Setting the current status again does nothing, not even a redraw; the initial 0 is
        // STATUS_CHECK_NON, matching mNonScale starting at 1.
        if (mCheckStatus != checkStatus) {
            mCheckStatus = checkStatus;
            // Running animations are settled before the new targets are chosen, because the hide
            // helpers test the current scales.
            endAnimator();
            if (animatorEnable) {
                startCheckStatusAnimation();
            } else {
                // Jumps each scale to its final value for the new status; a value outside the
                // three constants leaves the scales unchanged.
                switch (mCheckStatus) {
                    case STATUS_CHECK_NON:
                        mNonScale = 1f;
                        mHalfScale = 0f;
                        mAllScale = 0f;
                        break;
                    case STATUS_CHECK_HALF:
                        mNonScale = 0f;
                        mHalfScale = 0.9f;
                        mAllScale = 0f;
                        break;
                    case STATUS_CHECK_ALL:
                        mNonScale = 0f;
                        mHalfScale = 0f;
                        mAllScale = 1f;
                        break;
                }
                // Unlike the animator listeners, this calls invalidate, which has to run on the UI
                // thread.
                invalidate();
            }
        }
    }

    public void setCheckStatus(boolean status) {
        // true maps to all and false to none; the half state has no boolean form.
        setCheckStatus(status ? STATUS_CHECK_ALL : STATUS_CHECK_NON, false);
    }


    public void setColor(int color) {
        // color is a color resource id resolved through the app context; no redraw is requested
        // here, so the change shows on the next draw.
        mFloorPaint.setColor(App.getContext().getResources().getColor(color));
    }

    @Override
    public void toggle() {
        // None and half both go to all, and all goes to none, always animated.
        switch (mCheckStatus) {
            case STATUS_CHECK_NON:
            case STATUS_CHECK_HALF:
                setCheckStatus(STATUS_CHECK_ALL, true);
                break;
            case STATUS_CHECK_ALL:
                setCheckStatus(STATUS_CHECK_NON, true);
                break;
        }
    }
}
