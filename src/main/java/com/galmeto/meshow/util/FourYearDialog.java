/*
 * Builds a promotional dialog that is shown at most once, tracked by an AppSettings flag.
 * buildDialog must be called after construction. It inflates the layout, takes the title from the
 * config's promo title or a fallback string, and loads the promo image with Glide. The dialog is
 * shown only when the bitmap arrives and the flag is unset. Tapping the image or the close button
 * sets the flag and dismisses the dialog; the image tap also opens ActionWebview with the promo
 * URL, title and share extras.
 */
package com.galmeto.meshow.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.AppSettings;

public class FourYearDialog {
	private Dialog dialog;
	private ImageView closeButton;
	private Context context;
	public FourYearDialog(Context context) {
		this.context = context;
	}
	public void buildDialog(){
		dialog = new Dialog(context,
				R.style.Theme_KKDialog);
		// Neither an outside touch nor the back key closes it, so the close button and the image
		// are the only ways to dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		View mView = LayoutInflater.from(context).inflate(
				R.layout.kk_four_year_dialog, null);
		TextView mTitleTV = (TextView)mView.findViewById(R.id.four_year_title);
		// An empty or null promo title falls back to the built-in string; the image click below
		// repeats this rule.
		if(TextUtils.isEmpty(ConfigHolder.getInstance().getConfig().getPromoTitle())){
			mTitleTV.setText(context.getResources().getString(R.string.kk_four_year_title));
		}else{
			mTitleTV.setText(ConfigHolder.getInstance().getConfig().getPromoTitle());
		}
		final ImageView image = (ImageView) mView
				.findViewById(R.id.four_year_img);
		Glide.with(context).load(ConfigHolder.getInstance().getConfig().getPromoImage()).asBitmap().into(new SimpleTarget<Bitmap>() {

			@Override
			public void onResourceReady(Bitmap resource,
					GlideAnimation<? super Bitmap> glideAnimation) {
				image.setImageBitmap(resource);
				// The flag is set right as the dialog is shown, so a later buildDialog call will
				// not show it again.
				if(dialog!=null && !AppSettings.getInstance().isFourYearDialogShown()){
					AppSettings.getInstance().setFourYearDialogShown(true);
					dialog.show();
				}
			}
			
		});
		image.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()){
					AppSettings.getInstance().setFourYearDialogShown(true);
					dialog.dismiss();
					// Clearing the field stops a late Glide callback from showing a dismissed
					// dialog.
					dialog = null;
				}
				Intent intent = new Intent(context, ActionWebview.class);
				intent.putExtra("ActionWebview.url", ConfigHolder.getInstance().getConfig().getPromoUrl());
				
				if(TextUtils.isEmpty(ConfigHolder.getInstance().getConfig().getPromoTitle())){
					intent.putExtra("ActionWebview.title", context.getResources().getString(R.string.kk_four_year_title));
				}else{
					intent.putExtra("ActionWebview.title", ConfigHolder.getInstance().getConfig().getPromoTitle());
				}
				// The share extras reuse the promo image and URL; the share content is a single
				// space.
				intent.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", ConfigHolder.getInstance().getConfig().getPromoImage());
				intent.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", ConfigHolder.getInstance().getConfig().getPromoUrl());
				intent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", " ");
				context.startActivity(intent);

			}
		});
		closeButton = (ImageView) mView.findViewById(R.id.four_year_close);
		closeButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					AppSettings.getInstance().setFourYearDialogShown(true);
					dialog.dismiss();
					dialog = null;
				}
			}
		});
		dialog.setContentView(mView);
	}
}
