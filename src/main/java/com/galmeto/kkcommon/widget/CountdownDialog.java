/*
 * Builds a themed dialog from a shared layout whose positive button counts down and closes the
 * dialog when time runs out. PopupDialogBuilder collects texts, listeners and flags, and create()
 * inflates the layout, wires them in and starts the timer right away, before the dialog is shown.
 * The positive button's text is used as a format pattern and filled with the seconds left on each
 * tick. Each close path ends in the dialog's dismiss listener, which cancels the timer and then
 * forwards to the caller's dismiss listener.
 */
package com.galmeto.kkcommon.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;

public class CountdownDialog extends Dialog {
	private final static String TAG = CountdownDialog.class.getSimpleName();

	private static int defaultWidth = 160;
	private static int defaultHeight = 120;

	public CountdownDialog(Context context) {
		super(context, R.style.Theme_KKDialog);
	}

	/**
	 * Ignores the argument and always passes false, so a touch outside the window never cancels
	 * this dialog.
	 */
	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(false);
	}

	public static class PopupDialogBuilder {
		private Context context;
		private CountDownTimer countDownTimer;
		private String positiveText;
		private String negativeText;
		private CharSequence title;
		private CharSequence message;
		/**
		 * When non-empty, shown instead of the plain message.
		 */
		private SpannableStringBuilder spannableMessage;
		private boolean cancelable = true;
		/**
		 * Mirrors the checkbox state: create() seeds the box from it, and the box's change
		 * listener writes back to it.
		 */
		private boolean checked = false;
		private boolean showCheckBox = false;
		private android.content.DialogInterface.OnClickListener positiveListener;
		private android.content.DialogInterface.OnClickListener negativeListener;
		private android.content.DialogInterface.OnCancelListener cancelListener;
		private android.content.DialogInterface.OnDismissListener dismissListener;
		private String checkBoxText;
		/**
		 * Countdown length in milliseconds; 0 or less means create() builds no timer.
		 */
		private int countdownMillis = 0;
		/**
		 * 0 keeps the layout's title alignment, 1 aligns left with left padding, and 2 aligns
		 * right with bottom padding; other values change nothing.
		 */
		private int titleGravity = 0;
		/**
		 * Colour resource ids, not colour values; create() resolves them.
		 */
		private int positiveColor = R.color.kk_game_orange;
		private int negativeColor = R.color.kk_room_text_gray;

		public PopupDialogBuilder(Context context) {
			this.context = context;
		}

		/**
		 * Set by create(); until then it is null, and dismiss() does nothing.
		 */
		private CountdownDialog dialog;

		public PopupDialogBuilder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public PopupDialogBuilder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		/**
		 * An id of 0 or less, or a null context, leaves any earlier text in place but still stores
		 * the listener. The resolved string is later used as a format pattern for the seconds
		 * left.
		 */
		public PopupDialogBuilder setPositiveButton(int text,
				android.content.DialogInterface.OnClickListener listener) {
			if (null != context && text > 0) {
				this.positiveText = context.getString(text);
			}
			this.positiveListener = listener;
			return this;
		}

		public PopupDialogBuilder setCancelable(Boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public PopupDialogBuilder setOnDismissListener(
				android.content.DialogInterface.OnDismissListener onDismissListener) {
			this.dismissListener = onDismissListener;
			return this;
		}

		public void dismiss() {
			if (null != dialog) {
				dialog.dismiss();
			}
		}

		/**
		 * Only create() reads this, so it must be called before create() to have an effect.
		 */
		public void setCountdownMillis(int countdownMillis) {
			this.countdownMillis = countdownMillis;
		}

		/**
		 * Each call builds a new dialog and replaces the stored one. The countdown starts here,
		 * not in show(), so any time before the dialog appears counts against it.
		 */
		public CountdownDialog create() {
			dialog = new CountdownDialog(context);
			final View layout = LayoutInflater.from(context)
					.inflate(R.layout.kk_common_custom_dialog, null);
			layout.setFocusable(true);

			final TextView title = (TextView) layout.findViewById(R.id.title);
			final TextView text = (TextView) layout.findViewById(R.id.text);
			final Button positive = (Button) layout
					.findViewById(R.id.positive_button);
			Button negative = (Button) layout
					.findViewById(R.id.negative_button);
			final CheckBox checkbox = (CheckBox) layout
					.findViewById(R.id.checkbox);
			LinearLayout linearButtonLayout = (LinearLayout) layout
					.findViewById(R.id.line_button_layout);
			if (showCheckBox) {
				checkbox.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(checkBoxText)) {
					checkbox.setText(checkBoxText);
				}
			} else {
				checkbox.setVisibility(View.GONE);
			}
			// Seeded before the listener is attached, so this initial value is not echoed back
			// through onCheckedChanged.
			checkbox.setChecked(checked);
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton,
						boolean b) {
					checked = b;
				}
			});

			if (TextUtils.isEmpty(this.title)) {
				title.setVisibility(View.GONE);
			} else {
				title.setText(this.title);
			}

			if (titleGravity != 0) {
				if (titleGravity == 1) {
					title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					title.setPadding(CommonUtil.dpToPxCtx(context, 11), 0, 0, 0);
				} else if (titleGravity == 2) {
					title.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					title.setPadding(0, 0, 0, CommonUtil.dpToPxCtx(context, 11));
				}
				title.invalidate();
			}

			// A non-empty spannable message wins over the plain one. When both are empty, the text
			// view keeps its layout content and no adjustment is posted.
			if (!TextUtils.isEmpty(message)
					|| !TextUtils.isEmpty(spannableMessage)) {
				if (!TextUtils.isEmpty(spannableMessage)) {
					text.setText(spannableMessage);
				} else {
					text.setText(message);
				}
				// Posted so it runs after layout, when getLineCount() reflects the wrapped text;
				// before layout it reports 0.
				text.post(new Runnable() {
					@Override
					public void run() {
						// Without a title, the text gets its own margins: 15dp at the sides, 25dp
						// on top and 13dp below. With the checkbox hidden, the bottom margin grows
						// to 25dp and a single line is centred.
						if (TextUtils.isEmpty(PopupDialogBuilder.this.title)) {
							int marginTop = CommonUtil.dpToPxCtx(context, 25);
							int marginBottom = CommonUtil.dpToPxCtx(context, 13);
							int marginLeft = CommonUtil.dpToPxCtx(context, 15);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							params.setMargins(marginLeft, marginTop,
									marginLeft, marginBottom);
							text.setLayoutParams(params);
							if (checkbox.getVisibility() == View.GONE) {
								params.setMargins(marginLeft, marginTop,
										marginLeft, marginTop);
								if (text.getLineCount() == 1) {
									params.gravity = Gravity.CENTER_HORIZONTAL;
								}
								text.setLayoutParams(params);
							}
						} else {
							// With a title shown, only the text inside the view is centred, and
							// only when it is one line and the checkbox is hidden.
							if (text.getLineCount() == 1
									&& checkbox.getVisibility() == View.GONE) {
								text.setGravity(Gravity.CENTER_HORIZONTAL);
							}
						}
					}
				});
			}
			// Hiding the row here is undone below when a negative text exists, so the row
			// disappears only when both texts are empty.
			if (TextUtils.isEmpty(positiveText)) {
				positive.setVisibility(View.GONE);
				linearButtonLayout.setVisibility(View.GONE);
			} else {
				positive.setVisibility(View.VISIBLE);
				positive.setText(positiveText);
				linearButtonLayout.setVisibility(View.VISIBLE);
			}
			positive.setTextColor(context.getResources().getColor(
					positiveColor));

			if (TextUtils.isEmpty(negativeText)) {
				negative.setVisibility(View.GONE);
				if (TextUtils.isEmpty(positiveText)) {
					linearButtonLayout.setVisibility(View.GONE);
				}
			} else {
				negative.setVisibility(View.VISIBLE);
				negative.setText(negativeText);
				linearButtonLayout.setVisibility(View.VISIBLE);
			}
			negative.setTextColor(context.getResources().getColor(
					negativeColor));

			// Cancels the timer first so no later tick rewrites the label, then runs the caller's
			// listener, then dismisses.
			positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					if (null != positiveListener) {
						positiveListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
					dialog.dismiss();
				}
			});
			// The negative button relies on the dismiss listener to stop the timer.
			negative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (null != negativeListener) {
						negativeListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}
					dialog.dismiss();
				}
			});
			// A cancel (for example a back press) forwards to the caller and then dismisses, which
			// passes through the dismiss listener below and stops the timer.
			dialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if (null != cancelListener) {
						cancelListener.onCancel(dialog);
					}
					dialog.dismiss();
				}
			});
			// Shared end point for the buttons, a cancel and the timer's finish, so the timer is
			// stopped however the dialog closes.
			dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					if (null != dismissListener) {
						dismissListener.onDismiss(dialog);
					}
				}
			});

			if (countdownMillis > 0) {
				countDownTimer = new CountDownTimer(countdownMillis, 960L) {
					@Override
					public void onTick(final long millisUntilFinished) {
						DebugLog.debug(TAG, "millisUntilFinished->"
								+ millisUntilFinished);
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The seconds shown are floor((millisUntilFinished + 40) / 1000).
								// For example, 4980 ms gives 5.02, shown as 5, and 960 ms gives
								// exactly 1.
								if(positive != null && !TextUtils.isEmpty(positiveText)) {
									positive.setText(String.format(positiveText,
											(int) Math.floor((millisUntilFinished + 40L)
											/ 1000.0)));
								}
							}
						});
					}

					@Override
					public void onFinish() {
						// Resolves to the builder's dismiss(), which closes the current dialog and
						// so runs its dismiss listener.
						dismiss();
					}
				};
				countDownTimer.start();
			}
			dialog.setCancelable(cancelable);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
