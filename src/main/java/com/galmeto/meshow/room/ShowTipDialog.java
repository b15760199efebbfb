/*
 * Builds a three-button tip dialog (follow, exit, cancel) under a title. Builder setters store
 * resource-resolved strings and click listeners. create() inflates the layout, copies the stored
 * text and colours onto the views, and wires each button to pass its click to the matching
 * listener. The Builder keeps the last created Dialog so that isShowing and
 * setCanceledOnTouchOutside can act on it.
 */
package com.galmeto.meshow.room;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ShowTipDialog extends Dialog {

	/**
	 * Passes a null context to Dialog; usable dialogs come from Builder.create, which returns a
	 * plain Dialog rather than this subclass.
	 */
	protected ShowTipDialog() {
		super(null);
	}

	public static class Builder {
		private Context context;
		private CharSequence title;
		private String followText, exitText, cancelText;
		private Dialog dialog;
		private int width, height;
		private boolean cancelable = true;

		private DialogInterface.OnClickListener followListener, exitListener, cancelListener;

		/**
		 * No setter changes these colour ids or cancelable, so create always applies these
		 * defaults.
		 */
		private int titleColor = R.color.kk_background_black;
		private int followColor = R.color.kk_style_color;
		private int exitColor = R.color.kk_666666;
		private int cancelColor = R.color.kk_666666;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Unlike the button setters there is no id > 0 check; with a null context the title stays
		 * unset.
		 */
		public Builder setTitle(int titleId) {
			if (context != null) {
				title = context.getString(titleId);
			}
			return this;
		}	

		public Builder setFollowButton(int followTextId,
				DialogInterface.OnClickListener followListener) {
			// An id of 0 or less keeps any earlier text but still replaces the listener.
			if (context != null && followTextId > 0) {
				this.followText = context.getString(followTextId);
			}
			this.followListener = followListener;
			return this;
		}

		public Builder setExitButton(int exitTextId,
				DialogInterface.OnClickListener exitListener) {
			if (context != null && exitTextId > 0) {
				this.exitText = context.getString(exitTextId);
			}
			this.exitListener = exitListener;
			return this;
		}

		public Builder setCancelButton(int cancelTextId,
				DialogInterface.OnClickListener cancelListener) {
			if (context != null && cancelTextId > 0) {
				this.cancelText = context.getString(cancelTextId);
			}
			this.cancelListener = cancelListener;
			return this;
		}		

		/**
		 * Acts only on a dialog already built by create; before create it does nothing, and create
		 * does not reapply it.
		 */
		public void setCanceledOnTouchOutside(boolean touchOutside){
			if (dialog != null)
				dialog.setCanceledOnTouchOutside(touchOutside);
		}

		public void setSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public boolean isShowing() {
			return (dialog != null && dialog.isShowing());
		}

		public Dialog create() {
			dialog = new Dialog(context, R.style.Theme_KKDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.kk_show_tip, null);
			final TextView titleTextView = (TextView) layout.findViewById(R.id.title);
			Button follow = (Button) layout.findViewById(R.id.follow);
			Button exit = (Button) layout.findViewById(R.id.exit);
			Button cancel = (Button) layout.findViewById(R.id.cancel);

			titleTextView.setText(title);
			titleTextView.setTextColor(context.getResources().getColor(titleColor));

			follow.setText(followText);
			follow.setTextColor(context.getResources().getColor(followColor));
			// The listener field is read at click time, so a listener set after create is still
			// used, while the button text is not updated; clicks do not dismiss the dialog.
			follow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (followListener != null) {
						// follow reports BUTTON_POSITIVE, exit BUTTON_NEGATIVE and cancel
						// BUTTON_NEUTRAL, so one listener can serve several buttons by checking
						// the second argument.
						followListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				}
			});
			exit.setText(exitText);
			exit.setTextColor(context.getResources().getColor(exitColor));
			exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (exitListener != null){
						exitListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});

			cancel.setText(cancelText);
			cancel.setTextColor(context.getResources().getColor(cancelColor));
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (cancelListener != null){
						cancelListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
					}
				}
			});

			dialog.setCancelable(cancelable);

			dialog.setContentView(layout);

			return dialog;
		}
	}
}
