package com.calbevex.simpletools.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

/**
 * Shows a text in a toast drawn by a layout whose root is a TextView.
 */
public class Toast {

	public static void show(Context context, int layoutRes, String text) {
		show(context, layoutRes, text, android.widget.Toast.LENGTH_SHORT);
	}

	public static void show(Context context, int layoutRes, String text, int duration) {
		TextView view = (TextView) LayoutInflater.from(context).inflate(layoutRes, null);
		view.setText(text);
		android.widget.Toast toast = new android.widget.Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		toast.show();
	}
}
