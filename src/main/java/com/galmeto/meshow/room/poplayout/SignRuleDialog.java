/*
 * Shows the sign rule layout in a dialog that fills the screen. Builder creates the dialog lazily
 * on the first show and reuses it after that, and the layout's close button dismisses it.
 */
package com.galmeto.meshow.room.poplayout;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.galmeto.meshow.room.R;

	public class SignRuleDialog extends Dialog {
		public SignRuleDialog(Context context) {
			super(context, R.style.Theme_KKGiftStarDialog);	}

		@Override
		public void setCanceledOnTouchOutside(boolean cancel){
			super.setCanceledOnTouchOutside(cancel);
		}

	public static class Builder {
		private Context context;
		private SignRuleDialog signRuleDialog;
		public Builder(Context context) {
            this.context = context;
        }

		/**
		 * The dialog is reused once created. An explicit create() builds a new one and replaces
		 * the old reference.
		 */
		public Builder show() {
			if(signRuleDialog != null){
				signRuleDialog.show();
			}
			else{
				create();
				signRuleDialog.show();
			}
            return this;
        }

		/**
		 * Does nothing before the dialog has been created.
		 */
		public void dismiss() {
			if(signRuleDialog != null){
				signRuleDialog.dismiss();
			}
        }

		public Builder create() {
			signRuleDialog = new SignRuleDialog(context);
			View
					signRuleView = LayoutInflater.from(context).inflate(R.layout.kk_gold_task_sign_rule_layout, null);
			signRuleView.setFocusable(true);


			signRuleView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Builder.this.dismiss();
				}
			});

			signRuleDialog.setCancelable(true);
			signRuleDialog.setContentView(signRuleView);

			// Window parameters are set after setContentView so both dimensions match the screen,
			// centred.
			applyFullScreenLayout(signRuleDialog);
			return this;
		}

		private void applyFullScreenLayout(Dialog dialog) {
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.gravity = Gravity.CENTER;
			window.setAttributes(lp);
		}
	}
}
