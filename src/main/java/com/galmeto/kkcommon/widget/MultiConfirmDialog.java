/*
 * Builds a confirm dialog with up to three text buttons (first, second and negative) under a
 * message, using a builder whose fields are read in create(). Each button is hidden together with
 * its divider when its label is empty. Each click calls the matching listener, if one is set, and
 * then dismisses. Cancelling calls the cancel listener and dismisses, and dismissing passes the
 * builder's dialog to the dismiss listener.
 */
package com.galmeto.kkcommon.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.R;

public class MultiConfirmDialog extends Dialog {

	/**
	 * Whatever the argument, false is passed to the platform, so touching outside never cancels
	 * this dialog.
	 */
	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(false);
	}

	private static int defaultWidth = 270;
	private static int defaultHeight = 120;

	public MultiConfirmDialog(Context context) {
		super(context, R.style.Theme_KKDialog);
	}

	public static class MultiConfirmBuilder {
		private Context context;
		private CharSequence message;
		private String firstText;
		private String secondText;
		private String negativeText;
		private OnClickListener firstListener;
		private OnClickListener secondListener;
		private OnClickListener negativeListener;
		private OnCancelListener cancelListener;
		private OnDismissListener dismissListener;
		private MultiConfirmDialog dialog;
		private boolean cancelable = true;
		private boolean canceledOnTouchOutside = true;
		private int messageColor = R.color.kk_dynamic_fontcolor_context;
		private int firstColor = R.color.kk_game_orange;
		private int secondColor = R.color.kk_game_orange;
		private int negativeColor = R.color.kk_room_text_gray;
		/**
		 * Applied in create() only when positive. The default -1 keeps the gravity set in the
		 * layout.
		 */
		private int messageGravity = -1;


		public MultiConfirmBuilder(Context context) {
			this.context = context;
		}

		public MultiConfirmBuilder setMessage(CharSequence msg) {
			message = msg;
			return this;
		}

		public MultiConfirmBuilder setFirstButton(String text,
				OnClickListener listener) {
			firstText = text;
			firstListener = listener;
			return this;
		}

		public MultiConfirmBuilder setSecondButton(String text,
				OnClickListener listener) {
			secondText = text;
			secondListener = listener;
			return this;
		}

		/**
		 * text is a string resource id. An id of 0 or less leaves negativeText unchanged, so with
		 * no earlier label the negative button stays hidden.
		 */
		public MultiConfirmBuilder setNegativeButton(int text,
				OnClickListener listener) {
			if (context != null && text > 0)
				negativeText = context.getString(text);

			negativeListener = listener;
			return this;
		}

		public MultiConfirmDialog create() {
			// Each call makes a new dialog and stores it in the builder. The listeners below read
			// that field when they fire, so a later create() on the same builder changes which
			// dialog they pass and dismiss.
			dialog = new MultiConfirmDialog(context);

			View view = LayoutInflater.from(context).inflate(R.layout.kk_muilt_confirm_dialog, null);
			view.setFocusable(true);

			TextView msgText = (TextView) view.findViewById(R.id.text);
			TextView firstConfirmText = (TextView) view
					.findViewById(R.id.first_confirm);
			TextView secConfirmText = (TextView) view
					.findViewById(R.id.sec_confirm);
			View line1 = view.findViewById(R.id.line1);
			View line2 = view.findViewById(R.id.line2);
			TextView negativeText2 = (TextView) view.findViewById(R.id.negative_button);

			msgText.setText(message);
			if (messageGravity > 0)
				msgText.setGravity(messageGravity);

			// An empty or null label hides both the button and its divider line1. The colour below
			// is applied either way.
			if (TextUtils.isEmpty(firstText)) {
				firstConfirmText.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);
			} else {
				firstConfirmText.setVisibility(View.VISIBLE);
				firstConfirmText.setText(firstText);
				line1.setVisibility(View.VISIBLE);
			}
			firstConfirmText.setTextColor(context.getResources().getColor(
					firstColor));

			if (TextUtils.isEmpty(secondText)) {
				secConfirmText.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
			} else {
				secConfirmText.setVisibility(View.VISIBLE);
				secConfirmText.setText(secondText);
				line2.setVisibility(View.VISIBLE);
			}
			secConfirmText.setTextColor(context.getResources().getColor(
					secondColor));

			if (TextUtils.isEmpty(negativeText)) {
				negativeText2.setVisibility(View.GONE);
			} else {
				negativeText2.setVisibility(View.VISIBLE);
				negativeText2.setText(negativeText);
			}
			negativeText2.setTextColor(context.getResources().getColor(
					negativeColor));

			// Both confirm buttons report BUTTON_POSITIVE, so callers tell them apart by which
			// listener they registered, not by the which argument.
			firstConfirmText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (firstListener != null)
						firstListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					// Dismissal happens after the listener returns, and also when no listener was
					// set.
					dialog.dismiss();
				}
			});

			secConfirmText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (secondListener != null) {
						secondListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
					dialog.dismiss();
				}
			});

			negativeText2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (negativeListener != null) {
						negativeListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}
					dialog.dismiss();
				}
			});

			dialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if (cancelListener != null)
						cancelListener.onCancel(dialog);
					dialog.dismiss();
				}
			});
			
			dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (dismissListener != null) {
						// The parameter named dialog hides the builder's field, so the field is
						// reached through MultiConfirmBuilder.this and passed on.
						dismissListener.onDismiss(MultiConfirmBuilder.this.dialog);
					}
				}
			});

			// cancelable controls whether the back key cancels. canceledOnTouchOutside goes
			// through the override above, which passes false either way.
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			dialog.setContentView(view);
			return dialog;
		}
	}
}
