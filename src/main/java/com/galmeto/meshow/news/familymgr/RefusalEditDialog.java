/*
 * Wraps a Dialog in which a refusal note is typed and submitted. The submit button is enabled only
 * while the text has non-blank content, and a counter shows how many of 20 characters remain.
 * Submitting hands the raw, untrimmed text to the OnSubmitListener and leaves the dialog open, so
 * the listener has to dismiss it.
 */
package com.galmeto.meshow.news.familymgr;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.CommonUtil;

public class RefusalEditDialog {
	public OnSubmitListener submitListener;
	public Dialog dialog;
	public EditText inputView;

	private View contentView;
	private TextView countView;
	private int maxLength = 20;
	private View topView;
	private Button submitButton;
	private Context context;

	public RefusalEditDialog(Context context) {
		this.context = context;
		initViews();
	}

	/**
	 * Clears the previous note on each show, so every refusal starts from empty text.
	 */
	public void show() {
		if (inputView != null) {
			inputView.setText(null);
			inputView.clearFocus();
		}
		// The isShowing checks make repeated show or dismiss calls do nothing extra.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public void setSubmitListener(OnSubmitListener listener) {
		this.submitListener = listener;
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void initViews() {
		dialog = new Dialog(context, R.style.Theme_KKEditDialog);
		contentView = LayoutInflater.from(context).inflate(R.layout.kk_family_mgr_edit_pop, null);
		dialog.setContentView(contentView);
		// Touching outside does not close the dialog; left_bt dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		submitButton = (Button) contentView.findViewById(R.id.kk_family_mgr_edit_submit_btn);
		inputView = (EditText) contentView.findViewById(R.id.kk_family_mgr_edit);
		topView = contentView.findViewById(R.id.kk_family_mgr_edit_top_view);
		countView = (TextView) contentView.findViewById(R.id.kk_family_mgr_edit_num);
		((TextView) contentView.findViewById(R.id.kk_title_text)).setText(context.getString(R.string.kk_family_mgr_title));
		countView.setText(String.valueOf(maxLength));
		contentView.findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Tapping the top area hides the soft keyboard without closing the dialog.
		topView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.hideKeyboard(context, inputView);
			}
		});
		contentView.findViewById(R.id.kk_family_mgr_edit_submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (submitListener != null) {
					submitListener.onSubmit(inputView.getText().toString());
				}
			}
		});
		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Whitespace-only text counts as empty, so a note made only of spaces leaves
				// submit disabled.
				if (TextUtils.isEmpty(s.toString().trim())) {
					submitButton.setEnabled(false);
				} else {
					submitButton.setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (TextUtils.isEmpty(s.toString())) {
					countView.setText(String.valueOf(maxLength));
				} else {
					// The remaining count uses the raw length: 7 characters show 13.
					int left = maxLength - s.length();
					countView.setText(String.valueOf(left));
				}
			}
		});

	}

	public interface OnSubmitListener {
		void onSubmit(String text);
	}

}
