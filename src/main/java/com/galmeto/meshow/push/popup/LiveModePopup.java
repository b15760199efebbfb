/*
 * A radio menu for choosing video, audio or live-buy push mode; each checked change goes to the
 * listener together with a showToast flag. createView inflates the view once and preselects a
 * mode. It picks live-buy when PushSettings enables it, audio when liveMode is 3, and video
 * otherwise. showToast is false during that preselection and true afterwards, so the listener can
 * tell the initial check from a user's choice.
 */
package com.galmeto.meshow.push.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.meshow.push.R;

public class LiveModePopup implements RadioGroup.OnCheckedChangeListener, PopupContent {
    private static final String logTag = LiveModePopup.class.getSimpleName();
    private Context context;
    private View rootView;
    private RadioGroup modeGroup;
    private RadioButton liveBuyButton;
    private View divider;

    private int liveMode;
    private boolean showToast;

    public LiveModePopup(Context context, LiveModeListener listener) {
        // The starting mode comes from PushSettings; setLiveMode only matters before the first
        // createView, because the view is built once.
        liveMode = PushSettings.getInstance().getPushMicMode();
        showToast = false;
        this.context = context;
        this.listener = listener;
    }

    public interface LiveModeListener {
        void onVideoModeSelected(boolean showToast);

        void onAudioModeSelected(boolean showToast);

        void onLiveBuyModeSelected(boolean showToast);
    }

    private LiveModeListener listener;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checked ids other than the three modes are logged but reach no listener method.
        DebugLog.info(logTag, "onCheckedChanged mIsShowToast = " + showToast);
        if (null != listener) {
            if (checkedId == R.id.video_mode) {
                listener.onVideoModeSelected(showToast);
            } else if (checkedId == R.id.audio_mode) {
                listener.onAudioModeSelected(showToast);
            } else if (checkedId == R.id.live_buy_mode) {
                listener.onLiveBuyModeSelected(showToast);
            }
        }
    }

    public void setLiveMode(int mode) {
        liveMode = mode;
    }

    @Override
    public View createView() {
        if (null == rootView) {
            rootView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_push_live_mode_choice_pop_layout, null);
            modeGroup = (RadioGroup) rootView.findViewById(R.id.live_mode_group);
            divider = rootView.findViewById(R.id.live_buy_divider);
            liveBuyButton = (RadioButton) rootView.findViewById(R.id.live_buy_mode);
            modeGroup.setOnCheckedChangeListener(this);
            // The listener is attached before check(), so the preselection fires onCheckedChanged
            // with showToast false.
            showToast = false;
            if (PushSettings.getInstance().isLiveBuyModeEnabled()) {
                divider.setVisibility(View.VISIBLE);
                liveBuyButton.setVisibility(View.VISIBLE);
                modeGroup.check(R.id.live_buy_mode);
            } else {
                divider.setVisibility(View.GONE);
                liveBuyButton.setVisibility(View.GONE);
                // Only mode 3 maps to audio; every other value, 0 included, falls back to video.
                if (liveMode == 3) {
                    modeGroup.check(R.id.audio_mode);
                } else {
                    modeGroup.check(R.id.video_mode);
                }
            }
            showToast = true;
        }
        return rootView;
    }

    @Override
    public int getWidth() {
        // Half the space left beside the menu; for example, if getDefaultWidth is 426 px on a 1080
        // px screen, this is (1080 - 426) / 2 = 327.
        return (AppConfig.screenWidth - getDefaultWidth()) / 2;
    }

    @Override
    public int getHeight() {
        // AppConfig.gridWidth plus 58 dp converted to pixels.
        return AppConfig.gridWidth + CommonUtil.dpToPx(58.0F);
    }

    @Override
    public int getDefaultWidth() {
        return CommonUtil.dpToPx(142.0F);
    }

    @Override
    public int getDefaultHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.OneToOneMenu;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.kk_background_white);
    }

    @Override
    public void release() {
    }
}
