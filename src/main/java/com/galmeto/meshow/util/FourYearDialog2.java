/*
 * Shows a one-time promo dialog whose picture is fetched from the config's promo image URL with
 * Glide. show() builds the dialog and wires its handlers, but the dialog appears only when the
 * bitmap arrives and the CommonSetting shown-flag is still clear. The dialog field is shared by
 * the load callback and both click handlers. Either click dismisses the dialog and nulls the
 * field, so a load that finishes later cannot show it. Tapping the picture also opens UserLogin
 * when the user is a visitor.
 */
package com.galmeto.meshow.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.UserLogin;

public class FourYearDialog2 {

    private Dialog dialog;
    private Context context;
    private ImageView closeButton;

    public FourYearDialog2(Context context) {
        this.context = context;
    }

    public void show() {

        dialog = new Dialog(context, R.style.Theme_KKDialog);
        // Back and outside taps can close the dialog without the handlers below, but the
        // shown-flag is already set by the time the dialog is visible.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.kk_four_year_dialog, null);

        final ImageView fourYearImage = (ImageView) view.findViewById(R.id.four_year_img);

        // the dialog is shown once the image has loaded, and only the first time
        Glide.with(context)
                .load(ConfigManager.getInstance().getConfig().getPromoImage())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource != null) {
                            fourYearImage.setImageBitmap(resource);
                        }
                        // The flag is set before showing, so a later call to show() on this or
                        // another instance builds a dialog that never appears. A failed load never
                        // reaches this callback, so the dialog stays hidden.
                        if (dialog != null && !CommonSetting.getInstance().isFourYearDialogShown()) {
                            CommonSetting.getInstance().setFourYearDialogShown(true);
                            dialog.show();
                        }
                    }
                });

        fourYearImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dismiss branch runs only while the dialog is visible. The visitor check
                // below runs on every tap.
                if (dialog != null && dialog.isShowing()) {
                    CommonSetting.getInstance().setFourYearDialogShown(true);
                    dialog.dismiss();
                    dialog = null;
                }
                if (AppSettings.getInstance().isVisitor()) {
                    context.startActivity(new Intent(context, UserLogin.class));
                }

            }
        });

        closeButton = (ImageView) view.findViewById(R.id.four_year_close);
        closeButton.setBackgroundResource(R.drawable.kk_tencent_close);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nulling the field after dismiss makes a repeated tap, or a late image callback,
                // do nothing.
                if (dialog != null && dialog.isShowing()) {
                    CommonSetting.getInstance().setFourYearDialogShown(true);
                    dialog.dismiss();
                    dialog = null;
                }

            }
        });
        dialog.setContentView(view);

    }

}
