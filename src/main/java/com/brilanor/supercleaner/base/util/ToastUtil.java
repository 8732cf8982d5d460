package com.brilanor.supercleaner.base.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.brilanor.supercleaner.base.App;

/**
 * Shows short messages through a single reused Toast, so new text replaces the one on screen
 * instead of waiting in a queue.
 */
public class ToastUtil {

    private static Toast toast;

    public static void show(int resId) {
        show(App.getContext().getResources().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(CharSequence text, int duration) {
        // Null or empty text is ignored.
        if (!TextUtils.isEmpty(text)) {
            if (toast == null) {
                toast = Toast.makeText(App.getContext(), text, duration);
            } else {
                // A reused toast keeps the duration it was created with, so a duration passed on a
                // later call has no effect.
                toast.setText(text);
            }
            toast.show();
        }
    }
}
