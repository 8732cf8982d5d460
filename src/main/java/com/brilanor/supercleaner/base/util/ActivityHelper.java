package com.brilanor.supercleaner.base.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps a stack of activities, so that all of them can be finished together.
 */
public class ActivityHelper {

    /**
     * Activities enter through push and leave through finishTop or finish.
     */
    private static Stack<Activity> activities = new Stack<>();

    /**
     * The exit-space report runs before any activity finishes, and the isEmpty check keeps pop
     * from being called on an empty stack.
     */
    public static void finishAll() {
        CleanUtil.reportExitSpace();
        while (!activities.isEmpty()) {
            finishTop();
        }
    }

    public static void finish(Activity activity) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
        // The activity is removed even if it was already finishing, so it is never finished a
        // second time by finishAll.
        activities.remove(activity);
    }

    public static void finishTop() {
        // pop throws EmptyStackException on an empty stack, so callers other than finishAll must
        // know the stack holds an activity.
        Activity activity = activities.pop();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public static void push(Activity activity) {
        activities.push(activity);
    }
}
