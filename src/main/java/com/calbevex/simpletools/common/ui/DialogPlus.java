package com.calbevex.simpletools.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbevex.simpletools.memoryoptimize.R;

public class DialogPlus extends Dialog {
	public DialogPlus(Context context, int theme) {
		super(context, theme);
	}

	public DialogPlus(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context context;
		private String title;
		/**
		 * Drawable resource id; 0 leaves the icon without a background.
		 */
		private int icon;
		private String message;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private String neutralButtonText;
		private DialogInterface.OnClickListener neutralButtonTextClickListener;
		DialogInterface.OnClickListener positiveButtonClickListener;
		DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			// The resource text is cast to String, so styled text (a Spanned) from resources would
			// throw ClassCastException; the same holds for every int overload in this Builder.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setIcon(int iconDrawable) {
			this.icon = iconDrawable;
			return this;
		}

		/**
		 * Set a custom content view for the Dialog. If a message is set, the
		 * contentView is not added to the Dialog...
		 * 
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the neutral button resource and it's listener
		 * 
		 * @param neutralButtonText
		 * @param listener
		 */
		public void setNeutralButtonButton(int neutralButtonText,
				DialogInterface.OnClickListener listener) {
			this.neutralButtonText = (String) context
					.getText(neutralButtonText);
			this.neutralButtonTextClickListener = listener;
		}

		/**
		 * Set the neutral button text and it's listener
		 * 
		 * @param neutralButtonText
		 * @param listener
		 */
		public void setNeutralButtonButton(String neutralButtonText,
				DialogInterface.OnClickListener listener) {
			this.neutralButtonText = neutralButtonText;
			this.neutralButtonTextClickListener = listener;
		}

		/**
		 * Create the custom dialog
		 */
		public DialogPlus create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final DialogPlus dialog = new DialogPlus(context, R.style.DialogPlus);
			// The context is cast to Activity, so create() only works when the Builder was given
			// an Activity; any other Context throws ClassCastException here.
			View layout = inflater.inflate(R.layout.dialog_base,
					(ViewGroup) ((Activity) context)
							.findViewById(R.id.parentPanel));
			// Adds the inflated layout at full width and wrapped height before the fields below
			// fill it in.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			((TextView) layout.findViewById(R.id.alertTitle)).setText(title);
			layout.findViewById(R.id.icon)
					.setBackgroundResource(icon);
			// set the confirm button
			if (positiveButtonText != null) {
				((Button) layout.findViewById(android.R.id.button1))
						.setText(positiveButtonText);
				// With text but no listener the button is shown and clicking it does nothing.
				if (positiveButtonClickListener != null) {
					layout.findViewById(android.R.id.button1)
							.setOnClickListener(new View.OnClickListener() {
								// The listener gets the dialog and BUTTON_POSITIVE; the dialog is
								// not dismissed here, so the listener must dismiss it if needed.
								public void onClick(View v) {
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(android.R.id.button1).setVisibility(
						View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(android.R.id.button3))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					layout.findViewById(android.R.id.button3)
							.setOnClickListener(new View.OnClickListener() {
								// Reports BUTTON_NEGATIVE even though the view is
								// android.R.id.button3; ids and button roles are mapped by this
								// code, not by the platform's usual order.
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(android.R.id.button3).setVisibility(
						View.GONE);
			}
			// set the neutral button
			if (neutralButtonText != null) {
				((Button) layout.findViewById(android.R.id.button2))
						.setText(neutralButtonText);
				if (neutralButtonTextClickListener != null) {
					layout.findViewById(android.R.id.button2)
							.setOnClickListener(new View.OnClickListener() {
								// Reports BUTTON_NEUTRAL for android.R.id.button2.
								public void onClick(View v) {
									neutralButtonTextClickListener.onClick(
											dialog,
											DialogInterface.BUTTON_NEUTRAL);
								}
							});
				}
			} else {
				// if no neutral button just set the visibility to GONE
				layout.findViewById(android.R.id.button2).setVisibility(
						View.GONE);
			}
			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(R.id.message))
						.setText(message);
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.contentPanel))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.contentPanel))
						.addView(contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Calling setContentView after addContentView replaces the content with the same
			// layout, so the view is attached once; message wins over contentView, which is only
			// used when message is null.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
