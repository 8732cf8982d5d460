package com.brilanor.supercleaner.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewGroup;

import com.calbevex.simpletools.memoryoptimize.R;

/**
 * Handles the status bar area above API level KITKAT. The helpers push the content view's first
 * child down by the status bar height. They then add a bar-high coloured View to the content
 * frame, so the colour shows in the strip that was freed. On KITKAT and below, both do nothing.
 */
public class StatusBarUtils {

    /**
     * The height comes from the system dimension looked up by name. If it is missing the result is
     * 0, and the added view has zero height.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void setStatusBar(Activity context) {
        // The check is a strict greater-than, so KITKAT itself is excluded.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            ViewGroup parent = context.findViewById(android.R.id.content);
            View child = new View(context);
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
            // Reads the first child of the content frame, so this must run after setContentView.
            ViewGroup.LayoutParams layoutParams = parent.getChildAt(0).getLayoutParams();
            // If the child's params do not support margins, the content is not shifted and the new
            // view covers its top.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams)layoutParams).setMargins(0, statusBarHeight, 0, 0);
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight);
            child.setBackgroundColor(context.getResources().getColor(R.color.alpha80_bg));
            // android.R.id.content is a FrameLayout, so the added last child is drawn over the top
            // strip. Each call adds another view.
            parent.addView(child, lp);
        }
    }

    public static void setStatusBarColor(Activity context, @ColorInt int color) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            ViewGroup parent = context.findViewById(android.R.id.content);
            View child = new View(context);
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
            ViewGroup.LayoutParams layoutParams = parent.getChildAt(0).getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams)layoutParams).setMargins(0, statusBarHeight, 0, 0);
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight);
            // The only difference from setStatusBar is that the colour comes from the caller, not
            // from a resource.
            child.setBackgroundColor(color);
            parent.addView(child, lp);
        }
    }
}
