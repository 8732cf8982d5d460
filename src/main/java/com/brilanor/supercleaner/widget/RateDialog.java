/*
 * Wraps an AlertDialog built from the dialog_rate layout, passes the two buttons' click listeners
 * through, and exposes show and dismiss. The dialog is not cancelable, so back or a tap outside
 * leaves it open, and only a listener that calls dismiss closes it.
 */
package com.brilanor.supercleaner.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.calbevex.simpletools.memoryoptimize.R;

/**
 * Asks for a rating: the positive button rates, the negative one declines. Each listener
 * dismisses the dialog itself.
 */
public class RateDialog {

    private final AlertDialog dialog;
    private final View positive;
    private final View negative;

    public RateDialog(Context context) {
        // Inflated without a parent because the builder's setView attaches the view to the dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rate, null);
        positive = view.findViewById(R.id.bt_rate_positive);
        negative = view.findViewById(R.id.bt_rate_negative);
        dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        positive.setOnClickListener(listener);
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        negative.setOnClickListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
