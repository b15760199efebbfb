/*
 * Builds a message dialog from the kk_payee_dialog layout, with an optional title, message,
 * sub-message, checkbox and up to two buttons; create() returns a CustomDialog. Setters only store
 * values in the builder. create() reads them to set each view's visibility, text and colour, then
 * wires the click, cancel and dismiss callbacks. A button click calls the matching listener, if
 * one is set, and then dismisses. The checkbox writes its state back into the builder's checked
 * field.
 */
package com.galmeto.kkcommon.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.galmeto.kkcommon.util.CommonUtil;

public class PayeeDialog extends Dialog {
	/**
	 * Whatever the argument, false is passed to the platform, so touching outside never cancels a
	 * PayeeDialog.
	 */
	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(false);
	}

	private static int defaultWidth = 160;
	private static int defaultHeight = 120;

	protected PayeeDialog() {
		super(null);
	}

	public static class PayeeDialogBuilder {
		private CharSequence title;
		private CharSequence message;
		private CharSequence subMessage;

		/**
		 * In create() this takes precedence over message whenever it is non-empty.
		 */
		private SpannableStringBuilder spannableMessage;

		private String positiveText;
		private String negativeText;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;
		private OnCancelListener cancelListener;
		private OnDismissListener dismissListener;
		private Context context;
		private CustomDialog dialog;
		private boolean cancelable = true;
		private String checkBoxText;
		/**
		 * Gives the checkbox its initial state and is updated on every toggle, so it holds the
		 * latest choice after the dialog closes.
		 */
		private boolean checked = false;
		private boolean showCheckBox = false;
		// 1: align left, 2: align right
		private int titleGravity = Gravity.NO_GRAVITY;
		private int titleColor = R.color.kk_dynamic_fontcolor_context;
		private int positiveColor = R.color.kk_game_orange;
		private int negativeColor = R.color.kk_room_text_gray;
		private int maxLines = -1;

		public PayeeDialogBuilder(Context context) {
			this.context = context;
		}

		public PayeeDialogBuilder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public PayeeDialogBuilder setMessage(CharSequence msg) {
			message = msg;
			return this;
		}

		public PayeeDialogBuilder setSubMessage(CharSequence msg) {
			subMessage = msg;
			return this;
		}

		/**
		 * text is a string resource id. An id of 0 or less leaves positiveText unchanged, so a
		 * fresh builder keeps the positive button hidden.
		 */
		public PayeeDialogBuilder setPositiveButton(int text,
				OnClickListener listener) {
			if (context != null && text > 0)
				positiveText = context.getString(text);

			positiveListener = listener;
			return this;
		}

		public PayeeDialogBuilder setNegativeButton(int text,
				OnClickListener listener) {
			if (context != null && text > 0)
				negativeText = context.getString(text);

			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			// Each call builds a new CustomDialog and stores it in the builder. The click
			// listeners read that field when they fire.
			dialog = new CustomDialog(context);

			View view = LayoutInflater.from(context).inflate(
					R.layout.kk_payee_dialog, null);
			view.setFocusable(true);

			TextView dialogTitle = (TextView) view.findViewById(R.id.title);
			TextView dialogMsg = (TextView) view.findViewById(R.id.text);
			TextView dialogSubMsg = (TextView) view.findViewById(R.id.sub_text);
			Button positiveTtn = (Button) view
					.findViewById(R.id.positive_button);
			Button negativeBtn = (Button) view
					.findViewById(R.id.negative_button);
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.line_button_layout);

			// The checkbox text is replaced only when checkBoxText is non-empty; otherwise the
			// layout's text stays.
			if (showCheckBox) {
				checkbox.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(checkBoxText)) {
					checkbox.setText(checkBoxText);
				}
			} else
				checkbox.setVisibility(View.GONE);

			checkbox.setChecked(checked);
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
					checked = isChecked;
				}
			});

			// An empty title hides the view, and titleColor is then not applied.
			if (TextUtils.isEmpty(title))
				dialogTitle.setVisibility(View.GONE);
			else {
				dialogTitle.setText(title);
				dialogTitle.setTextColor(context.getResources().getColor(titleColor));
			}

			// Gravity is applied even when the title is hidden. Values other than 1 and 2 leave
			// the layout's alignment but still trigger invalidate().
			if (titleGravity != Gravity.NO_GRAVITY) {
				if (titleGravity == 1) {
					dialogTitle.setGravity(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
					dialogTitle.setPadding(CommonUtil.dpToPxCtx(context, 11.0f), 0, 0, 0);
				} else if (titleGravity == 2) {
					dialogTitle.setGravity(Gravity.RIGHT
							| Gravity.CENTER_VERTICAL);
					// This puts the 11 dp inset at the right, mirroring the left-aligned case,
					// which pads the leading edge.
					dialogTitle.setPadding(0, 0, CommonUtil.dpToPxCtx(context, 11.0f), 0);
				}
				dialogTitle.invalidate();
			}

			// showmsg
			if (!TextUtils.isEmpty(message)
					|| !TextUtils.isEmpty(spannableMessage)) {
				if (!TextUtils.isEmpty(spannableMessage))
					dialogMsg.setText(spannableMessage);
				else
					dialogMsg.setText(message);
			}

			if (!TextUtils.isEmpty(subMessage)) {
				dialogSubMsg.setVisibility(View.VISIBLE);
				dialogSubMsg.setText(subMessage);
			} else
				dialogSubMsg.setVisibility(View.GONE);

			// Both buttons share one layout, so the row is hidden only when neither label is set.
			if (TextUtils.isEmpty(positiveText)) {
				positiveTtn.setVisibility(View.GONE);
				layout.setVisibility(View.GONE);
			} else {
				positiveTtn.setVisibility(View.VISIBLE);
				positiveTtn.setText(positiveText);
				layout.setVisibility(View.VISIBLE);
			}
			positiveTtn.setTextColor(context.getResources().getColor(
					positiveColor));

			// With positiveText empty and negativeText set, the row is hidden above and shown
			// again here. For example, a negative label alone still gives a visible row.
			if (TextUtils.isEmpty(negativeText)) {
				negativeBtn.setVisibility(View.GONE);
				if (TextUtils.isEmpty(positiveText))
					layout.setVisibility(View.GONE);
			} else {
				negativeBtn.setVisibility(View.VISIBLE);
				negativeBtn.setText(negativeText);
				layout.setVisibility(View.VISIBLE);
			}
			negativeBtn.setTextColor(context.getResources().getColor(
					negativeColor));

			positiveTtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissal follows the listener call and happens even when no listener is
					// set.
					if (positiveListener != null)
						positiveListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					dialog.dismiss();
				}
			});
			negativeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (negativeListener != null)
						negativeListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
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
						// reached through PayeeDialogBuilder.this and passed to the caller.
						dismissListener.onDismiss(PayeeDialogBuilder.this.dialog);
					}
				}
			});
			// cancelable sets back-key cancelling. create() makes no setCanceledOnTouchOutside
			// call.
			dialog.setCancelable(cancelable);
			dialog.setContentView(view);
			return dialog;
		}
	}

}
