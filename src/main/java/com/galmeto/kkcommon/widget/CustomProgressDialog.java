/*
 * Progress dialog that, on API level 11 or later, swaps in an indeterminate drawable chosen by
 * GlobalConfig.versionCode and stops touches outside from cancelling it.
 */
package com.galmeto.kkcommon.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.cfg.GlobalConfig;

public class CustomProgressDialog extends ProgressDialog{
	private Context context;
	/**
	 * Uses the library's progress theme and keeps the context for loading the drawable in
	 * onCreate().
	 */
	public CustomProgressDialog(Context context) {
		super(context, R.style.theme_customer_progress_dialog);
		this.context = context;
	}
	
	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT >= 11 ){
			int id = R.drawable.kk_progress_dialog_meshow;
			// versionCode 1 selects the meshow drawable and any other value selects the game
			// drawable, so the first assignment is always replaced.
			if(GlobalConfig.versionCode == 1){
				id = R.drawable.kk_progress_dialog_meshow;
			}else{
				id = R.drawable.kk_progress_dialog_game;
			}
			
			this.setIndeterminateDrawable(context.getResources().getDrawable(id));
			this.setCanceledOnTouchOutside(false);
		}
	}
}
