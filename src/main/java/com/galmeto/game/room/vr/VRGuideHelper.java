/*
 * Builds the VR viewer's full-screen guide overlays and adds them to a caller's RelativeLayout.
 * The countdown guide pulses a circle, starts two frame animations, draws two labelled guide lines
 * and removes itself after ten seconds, then tells the listener; the permission guide stays until
 * its button is tapped, then removes itself and forwards the click.
 */
package com.galmeto.game.room.vr;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.galmeto.game.room.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;

/**
 * VR观看端引导
 */


public class VRGuideHelper {
    private static final String TAG = VRGuideHelper.class.getSimpleName();
    private Context context;

    /**
     * One params object, matching the parent's size, is shared by both overlays.
     */
    private LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);

    public VRGuideHelper(Context context) {
        this.context = context;
    }

    /**
     * 显示上麦倒计时引导
     *
     * @param parent            父布局
     * @param descriptionStr    提示的描述信息资源ID
     * @param listener           引导结束监听器
     */
    public void showCountDownGuide(RelativeLayout parent,
                                   int descriptionStr,
                                   OnGuideDismissListener listener) {
        // The layout's two side images must hold AnimationDrawables, as they are cast to start
        // their frames below.
        View guideView = View.inflate(context, R.layout.kk_vr_guide_count_down, null);
        TextView countDownTv = guideView.findViewById(R.id.count_down_tv);
        TextView open_mic_description = guideView.findViewById(R.id.open_mic_description);
        TextView countDownSecondTv = guideView.findViewById(R.id.count_down_second_tv);
        ImageView allowMicLeft = guideView.findViewById(R.id.kk_vr_guide_left);
        ImageView allowMicRight = guideView.findViewById(R.id.kk_vr_guide_right);
        ImageView clickCircle = guideView.findViewById(R.id.kk_vr_guide_click_circle);

        // The circle fades out while growing from a quarter to full size over 1280 ms; 1000
        // repeats keep it pulsing far longer than the ten-second guide.
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(clickCircle, "alpha", 1f, 0f);
        alpha.setRepeatCount(1000);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(clickCircle, "scaleX", 0.25f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(clickCircle, "scaleY", 0.25f, 1);
        scaleX.setRepeatCount(1000);
        scaleY.setRepeatCount(1000);
        set.playTogether(alpha, scaleX, scaleY);
        set.setDuration(1280).start();

        ((AnimationDrawable) allowMicLeft.getDrawable()).start();
        ((AnimationDrawable) allowMicRight.getDrawable()).start();
        open_mic_description.setText(ResUtil.getStringById(descriptionStr));
        countDownTv.setTextColor(ResUtil.getColor2(R.color.kk_ff7900));
        countDownSecondTv.setTextColor(ResUtil.getColor2(R.color.kk_ff7900));
        VRGuideDrawView guideLineLeft = guideView.findViewById(R.id.kk_vr_guide_left_line);
        // Each guide line gets its tip text and three anchor points given in dp and converted to
        // pixels for this screen.
        guideLineLeft.setGuide(ResUtil.getStringById(R.string.kk_vr_guide_left_tip),
                new VRGuideDrawView.AnchorPoint(CommonUtil.dpToPxCtx(context, 30), CommonUtil.dpToPxCtx(context, 60)),
                new VRGuideDrawView.AnchorPoint(CommonUtil.dpToPxCtx(context, 50), CommonUtil.dpToPxCtx(context, 30)),
                new VRGuideDrawView.AnchorPoint(CommonUtil.dpToPxCtx(context, 130), CommonUtil.dpToPxCtx(context, 30)));
        VRGuideDrawView guideLineRight = guideView.findViewById(R.id.kk_vr_guide_right_line);
        guideLineRight.setGuide(ResUtil.getStringById(R.string.kk_vr_guide_right_tip),
                new VRGuideDrawView.AnchorPoint(CommonUtil.dpToPxCtx(context, 40), CommonUtil.dpToPxCtx(context, 30)),
                new VRGuideDrawView.AnchorPoint(CommonUtil.dpToPxCtx(context, 60), CommonUtil.dpToPxCtx(context, 60)),
                new VRGuideDrawView.AnchorPoint(CommonUtil.dpToPxCtx(context, 140), CommonUtil.dpToPxCtx(context, 60)));
        parent.addView(guideView, layoutParams);
        // Returning true consumes every touch, so views beneath the overlay get none while it
        // shows.
        guideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Ticks every 990 ms over 10000 ms. Adding 15 before dividing keeps the shown second from
        // dropping early when a tick lands just under a whole second, e.g. 8995 ms left shows 9,
        // not 8.
        new CountDownTimer(10000, 990) {
            @Override
            public void onTick(long mills) {
                if (countDownTv != null) {
                    countDownTv.setText(String.valueOf((mills + 15) / 1000));
                }
            }

            @Override
            public void onFinish() {
                // Removes the overlay before notifying, so the listener sees the layout without
                // it.
                if (parent != null && guideView != null) {
                    parent.removeView(guideView);
                }
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        }.start();
    }


    /**
     * 显示上麦无权限引导
     */
    public void showPermissionGuide(RelativeLayout layout, final View.OnClickListener clickListener) {
        final View permissionView = View.inflate(context, R.layout.kk_vr_guide_permission, null);
        ImageView ivGuide = permissionView.findViewById(R.id.kk_vr_img_permission);
        TextView tvOpen = permissionView.findViewById(R.id.btn_open_mic_positive);

        // Tapping the button removes the overlay first and then passes the click to the caller's
        // listener, which must not be null.
        tvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.removeView(permissionView);
                clickListener.onClick(v);
            }
        });

        ivGuide.setImageResource(R.drawable.kk_vr_img_setting_meshow);
        tvOpen.setBackgroundResource(R.drawable.kk_vr_btn_bg);

        layout.addView(permissionView, layoutParams);
    }


    /**
     * Called once the countdown guide has been removed.
     */
    public interface OnGuideDismissListener {
        void onDismiss();
    }


}
