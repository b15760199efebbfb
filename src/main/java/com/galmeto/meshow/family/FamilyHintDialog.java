/*
 * Shows a confirm-or-acknowledge dialog whose title, text, buttons and actions are chosen by the
 * integer type. Types 0 to 6 each set up their own content. The quit types 0 and 6 send
 * requestGiftRemove, type 2 sends requestGiftDetail, and the rest only dismiss. Both request
 * handlers first check the network, and every button path ends in dismissDialog. Dismissal is
 * passed on to any listener given to setOnDismissListener.
 */
package com.galmeto.meshow.family;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.HttpManager;

public class FamilyHintDialog{

	/**
	 * Passed to requestGiftRemove or requestGiftDetail when the confirm button is pressed.
	 */
	private int familyId = 0;
	private int type;
	private Dialog dialog;

	private TextView contentText;
	private TextView titleText;
	private Button confirmButton;
	private Button cancelButton;
	private ImageView dividerImage;
	private Context context;

	private DialogInterface.OnDismissListener dismissListener;
	
	public FamilyHintDialog(Context context, int familyId, int type) {
		this.context = context;
		this.familyId = familyId;
		this.type = type;
	}

	/**
	 * Touching outside doesn't close it, so only the buttons or back can. initViews runs before
	 * setContentView because it needs the dialog to attach the dismiss listener.
	 */
	@SuppressLint("InflateParams")
	public void show() {
		dialog = new Dialog(context, R.style.Theme_KKDialog);
		dialog.setCanceledOnTouchOutside(false);
		View content = LayoutInflater.from(context).inflate(R.layout.kk_family_window, null);
		initViews(content);
		dialog.setContentView(content);
		dialog.show();
	}

	private void initViews(View view) {
		titleText = (TextView) view.findViewById(R.id.title);
		contentText = (TextView) view.findViewById(R.id.text);
		confirmButton = (Button) view.findViewById(R.id.next_btn);
		cancelButton = (Button) view.findViewById(R.id.cancel_btn);
		dividerImage = (ImageView) view.findViewById(R.id.line_button_imageview);
		dialog.setOnDismissListener(innerDismissListener);
		
		switch (type) {
		// Type 0: two-button quit confirmation, with the room password filled into the message.
		case 0:
			titleText.setText(R.string.kk_family_quit);
			contentText.setText(context.getString(R.string.kk_family_quit_hint, AppSettings.getInstance().getRoomPassword()));
			confirmButton.setText(R.string.kk_exit);
			cancelButton.setText(R.string.kk_cancel);
			cancelButton.setVisibility(View.VISIBLE);
			confirmButton.setOnClickListener(quitClickListener);
			cancelButton.setOnClickListener(dismissClickListener);
			break;
		// Types 1, 3, 4 and 5 show a single acknowledge button, with the cancel button and divider
		// hidden.
		case 1:
			titleText.setText(R.string.kk_family_apply);
			contentText.setText(R.string.kk_family_join_repeat_wait);
			confirmButton.setText(R.string.kk_know);
			confirmButton.setOnClickListener(dismissClickListener);
			cancelButton.setVisibility(View.GONE);
			dividerImage.setVisibility(View.GONE);
			break;
		// Type 2: continue runs applyClickListener, and cancel only dismisses.
		case 2:
			titleText.setText(R.string.kk_family_apply);
			String text = context.getString(R.string.kk_family_join_conflict_wait, AppSettings.getInstance().getRoomPassword());
			SpannableStringBuilder spannable = new SpannableStringBuilder(text);
			// The span runs from the fixed offset 17 to 39 plus the family name's length, so it
			// depends on the format string's layout: kk_family_join_conflict_wait puts the name at
			// 39, so the coloured stretch ends with it.
			spannable.setSpan(new ForegroundColorSpan(0xFFF4367D), 17, 39+AppSettings.getInstance().getRoomPassword().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentText.setText(spannable);
			confirmButton.setText(R.string.kk_family_apply_continue);
			cancelButton.setText(R.string.kk_family_apply_cancel);
			cancelButton.setVisibility(View.VISIBLE);
			confirmButton.setOnClickListener(applyClickListener);
			cancelButton.setOnClickListener(dismissClickListener);
			break;
		case 3:
			titleText.setText(R.string.kk_family_apply);
			contentText.setText(context.getString(R.string.kk_family_join_conflict, AppSettings.getInstance().getRoomPassword()));
			confirmButton.setText(R.string.kk_know);
			cancelButton.setVisibility(View.GONE);
			dividerImage.setVisibility(View.GONE);
			confirmButton.setOnClickListener(dismissClickListener);
 			break;
	
		// Types 4 and 5 differ only in their message text.
		case 4:
			titleText.setText(R.string.kk_family_create);
			contentText.setText(R.string.kk_family_create_apply_enough);
			confirmButton.setText(R.string.kk_know);
			cancelButton.setVisibility(View.GONE);
			dividerImage.setVisibility(View.GONE);
			confirmButton.setOnClickListener(dismissClickListener);
			break;
		case 5:
			titleText.setText(R.string.kk_family_create);
			contentText.setText(R.string.kk_family_create_apply_not_enough);
			confirmButton.setText(R.string.kk_know);
			cancelButton.setVisibility(View.GONE);
			dividerImage.setVisibility(View.GONE);
			confirmButton.setOnClickListener(dismissClickListener);
			break;
		// Same as type 0, but with the quit warning put in front of the hint text.
		case 6:
			titleText.setText(R.string.kk_family_quit);
			contentText.setText(context.getString(R.string.kk_family_quit_warn)+context.getString(R.string.kk_family_quit_hint, AppSettings.getInstance().getRoomPassword()));
			confirmButton.setText(R.string.kk_exit);
			cancelButton.setText(R.string.kk_cancel);
			cancelButton.setVisibility(View.VISIBLE);
			confirmButton.setOnClickListener(quitClickListener);
			cancelButton.setOnClickListener(dismissClickListener);
			break;
		// Any other type keeps the layout's default text and attaches no listeners, so the buttons
		// do nothing.
		default:
			break;
		}
		
		
	}
	
	private android.content.DialogInterface.OnDismissListener innerDismissListener = new android.content.DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (dismissListener != null) {
				dismissListener.onDismiss(dialog);
			}
		}
	};
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dismissListener = listener;
	}
	
	/**
	 * Shared by every button that should only close the dialog.
	 */
	private View.OnClickListener dismissClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismissDialog();
		}
	};

	private View.OnClickListener quitClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A network type of 0 is treated as offline: a toast is shown and the dialog closes
			// without any request.
			if(CommonUtil.getNetworkType(context)==0){
				CommonUtil.showShortToastById(context, R.string.kk_error_no_network);
				dismissDialog();
			}else{
				HttpManager.getInstance().requestGiftRemove(familyId);
				dismissDialog();
			}
		}
	};
	
	/**
	 * Same offline check as the quit handler, but it requests the detail for familyId instead.
	 */
	private View.OnClickListener applyClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(CommonUtil.getNetworkType(context)==0){
				CommonUtil.showShortToastById(context, R.string.kk_error_no_network);
				dismissDialog();
			}else{
				HttpManager.getInstance().requestGiftDetail(familyId); 
				dismissDialog();
			}
		}
	};
	
	/**
	 * The checks make a repeated click, or a click after the dialog has closed, do nothing.
	 */
	private void dismissDialog(){
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
