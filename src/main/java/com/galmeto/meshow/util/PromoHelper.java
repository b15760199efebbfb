package com.galmeto.meshow.util;

import android.app.Activity;
import android.app.Dialog;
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
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.cfg.MeshowConfig;
import com.galmeto.meshow.ActionWebview;

/**
 * The promotion dialog of the partner channel: the config's promo image with its title; a tap on
 * the image opens the promo page. It is shown once its image has loaded, and only while the
 * "promo shown" setting is still off; showing it turns that setting on.
 */
public class PromoHelper {

	private final Activity activity;
	private Dialog dialog;

	public PromoHelper(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		final MeshowConfig config = ConfigHolder.getInstance().getConfig();
		dialog = new Dialog(activity, R.style.Theme_KKDialog);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(activity).inflate(R.layout.kk_four_year_dialog, null);
		TextView titleView = (TextView) view.findViewById(R.id.four_year_title);
		if (!TextUtils.isEmpty(config.getPromoTitle())) {
			titleView.setText(config.getPromoTitle());
		}
		final ImageView image = (ImageView) view.findViewById(R.id.four_year_img);
		Glide.with(activity).load(config.getPromoImage()).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				image.setImageBitmap(resource);
				// A dialog already closed, or a promo seen meanwhile, is not shown again.
				if (dialog != null && !activity.isFinishing() && !CommonSettings.getInstance().hasShowTencent()) {
					CommonSettings.getInstance().setHasShowTencent(true);
					dialog.show();
				}
			}
		});
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(activity, ActionWebview.class);
				intent.putExtra(ActionWebview.WEB_URL, config.getPromoUrl());
				intent.putExtra(ActionWebview.WEB_TITLE, config.getPromoTitle());
				activity.startActivity(intent);
			}
		});
		ImageView closeButton = (ImageView) view.findViewById(R.id.four_year_close);
		closeButton.setBackgroundResource(R.drawable.kk_tencent_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialog.setContentView(view);
	}

	private void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
