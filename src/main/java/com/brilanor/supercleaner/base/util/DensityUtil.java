package com.brilanor.supercleaner.base.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.brilanor.supercleaner.base.App;

public class DensityUtil {

    /**
     * Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
     * 2.75 gives 27.5 + 0.5, so 28.
     */
    public static int dp2px(float dp) {
        return (int) (dp * App.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Widens the view's touch area by the given pixels on each side, through a TouchDelegate on
     * its parent, once the view is laid out. A null view (a row without the box) is skipped.
     */
    public static void expandTouchArea(View view, int left, int top, int right, int bottom) {
        // A parent that is not a View, such as the window root, cannot hold a TouchDelegate.
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        View parent = (View) view.getParent();
        // Posted so the hit rect is read after the pending layout. A parent holds one delegate, so
        // a later call on a sibling replaces this one.
        parent.post(() -> {
            Rect bounds = new Rect();
            view.getHitRect(bounds);
            bounds.left -= left;
            bounds.top -= top;
            bounds.right += right;
            bounds.bottom += bottom;
            parent.setTouchDelegate(new TouchDelegate(bounds, view));
        });
    }
}
