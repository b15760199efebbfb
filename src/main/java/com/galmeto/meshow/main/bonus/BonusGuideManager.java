/*
 * Shows a full-screen guide dialog for the bonus feature and routes its taps. The constructor
 * inflates the guide layout and wires the close and image buttons once. show marks the guide as
 * seen in CommonSettings and displays the dialog only when the config's isVibrateState is set.
 * Tapping the image opens MyBonusActivity with auto-open, or, when login is required, starts the
 * login screen and sets pendingLogin so onLoginReturned can open the page afterwards.
 */
package com.galmeto.meshow.main.bonus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.util.StatRemark;

public class BonusGuideManager {

    private Context context;
    private Dialog dialog;
    private ImageView guideImage;
    private ImageView closeButton;
    private View guideView;
    private boolean pendingLogin = false;

    public BonusGuideManager(Context context) {
        this.context = context;
        guideView = LayoutInflater.from(context).inflate(R.layout.kk_bonus_guide_layout, null);
        guideImage = (ImageView) guideView.findViewById(R.id.iv_guide_view);
        closeButton = (ImageView) guideView.findViewById(R.id.iv_guide_close_view);
        // consume clicks on the guide background
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two stat pages are recorded on each close.
                StatRemark.insertPage(BonusGuideManager.this.context,"601","60101");
                StatRemark.insertPage(BonusGuideManager.this.context,"601","60104");
                dialog.dismiss();
            }
        });
        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonSettings.getInstance().isLoginRequired()) {
                    try {
                        // pendingLogin is set before the class lookup, so it stays set even if the
                        // login screen fails to start.
                        pendingLogin = true;
                        Intent intent = new Intent();
                        intent.setClass(BonusGuideManager.this.context, Class.forName("com.galmeto.meshow.account.UserLogin"));
                        BonusGuideManager.this.context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    StatRemark.insertPage(BonusGuideManager.this.context,"601","60103");
                    openBonusActivity();
                }
                // The dialog is dismissed in both branches, after the next screen is started.
                dialog.dismiss();
                StatRemark.insertPage(BonusGuideManager.this.context,"601","60101");
            }
        });
        // Created after the listeners; they read the dialog field only when clicked, by which time
        // it is set.
        dialog = new Dialog(this.context, R.style.Theme_KKFullScreenDialog);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void show(){
        // The guide flag is cleared before the config check, so it changes even when the dialog is
        // not shown.
        CommonSettings.getInstance().setKeyShowGuideBonus(false);
        if (ConfigHolder.getInstance().getConfig().isVibrateState()) {
            dialog.setContentView(guideView);
            // Re-showing is skipped, but the stat page below is still recorded on every call that
            // passes the config check.
            if (!dialog.isShowing()) {
                WindowManager.LayoutParams layoutParams=dialog.getWindow().getAttributes();
                layoutParams.width = AppConfig.screenWidth;
                layoutParams.height = AppConfig.fallbackWidth;
                dialog.getWindow().setAttributes(layoutParams);
                dialog.show();
            }
            StatRemark.insertPage(context,"42", "4215");
        }
        Log.i("BonusGuideManager","CommonSetting.getInstance().isShowGuideBonus() = "+CommonSettings.getInstance().isKeyShowGuideBonus());
    }

    public void onLoginReturned() {
        // Opens the page at most once per login started from the guide, since the flag is cleared
        // afterwards.
        if(pendingLogin) {
            StatRemark.insertPage(context,"601","60102");
            openBonusActivity();
            pendingLogin = false;
        }
    }

    private void openBonusActivity() {
        Intent intent = new Intent();
        intent.setClass(context, MyBonusActivity.class);
        // Unlike the entry button's open, this passes key_auto_open as true.
        intent.putExtra("key_auto_open", true);
        context.startActivity(intent);
    }

    public void hideGuide() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void resetPendingLogin() {
        pendingLogin = false;
    }
}
