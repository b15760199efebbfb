/*
 * Shows a matching-in-progress popup with a looping animation and a cancel button, and reports the
 * current MatchingState to the listener when cancel is tapped. setMatchState must be called before
 * createView for the state-specific tip and cancel label to appear, because createView reads the
 * state only once. Later calls only change the state sent on cancel. startAnimation loads the
 * animation once and caches it through the load callback. stopAnimation, which release calls,
 * clears the image and drops the cached animation, so the next start loads it again.
 */
package com.galmeto.meshow.push.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.kkcommon.util.image.LoadingAnimation;
import com.galmeto.kkcommon.util.image.callback.ImageLoadCallback;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.bottombar.HappyPkManager.MatchingState;

public class MatchingPopup implements PopupContent {
    private LoadingAnimation animation;
    private Context context;

    private View rootView;
    private ImageView animImage;
    private TextView titleText;
    private TextView tipText;
    private Button cancelButton;
    private MatchCancelListener listener;

    private int offsetPx;
    /**
     * May stay null, which keeps the layout's default title, tip and the plain match-cancel label.
     */
    private MatchingState matchState;

    public void setMatchState(MatchingState matchState) {
        this.matchState = matchState;
    }

    public interface MatchCancelListener {
        void onCancelMatch(MatchingState matchState);
    }

    public MatchingPopup(Context context, MatchCancelListener listener) {
        this.context = context;
        this.listener = listener;
        offsetPx = (int) (CommonUtil.getStatusBarHeight((Activity) this.context) * AppConfig.density);
    }

    @Override
    public View createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_push_room_pk_matching_pop_layout, null);

        animImage = rootView.findViewById(R.id.matching_anim);

        titleText = rootView.findViewById(R.id.match_title);
        tipText = rootView.findViewById(R.id.matching_tip);

        cancelButton = rootView.findViewById(R.id.cancel_pk_match_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Sends the state held at click time, which may be null or differ from the
                    // state used when the view was built.
                    listener.onCancelMatch(matchState);
                }
            }
        });

        // Any non-null state hides the title. Only the two waiting states replace the tip, so
        // other states keep the layout's default tip.
        if (null != matchState) {
            titleText.setVisibility(View.GONE);
            if (matchState == MatchingState.waiting_opponent) {
                tipText.setText(CommonUtil.getStringRes(R.string.kk_three_pk_matching_waiting_opponent));
            } else if (matchState == MatchingState.waiting_pk_start) {
                tipText.setText(CommonUtil.getStringRes(R.string.kk_three_pk_matching_waiting_start));
            }
        }

        animImage.setVisibility(View.VISIBLE);
        startAnimation();
        tipText.setVisibility(View.VISIBLE);


        // The two waiting states get the three-way PK cancel label; every other case, including
        // null, gets the happy PK cancel label.
        if (null != matchState && (matchState == MatchingState.waiting_opponent || matchState == MatchingState.waiting_pk_start)) {
            cancelButton.setText(R.string.kk_meshow_three_pk_cancel);
        } else {
            cancelButton.setText(R.string.kk_happy_pk_match_cancel);
        }


        return rootView;
    }

    /**
     * Does nothing while the animation is running. A cached but stopped animation is restarted.
     * With no cache, a load is issued, and the field is set only when the callback runs.
     */
    public void startAnimation() {
        if (null == animation || !animation.isRunning()) {
            if (null == animation) {
                ImageLoader.getInstance().loadAnimation("assets://kktv/res/push_room_happy_pk_matching_anim.png", animImage, new ImageLoader.ImageLoadOptions(9999, true, false), new ImageLoadCallback() {
                    @Override
                    public void onAnimationLoaded(LoadingAnimation animation) {
                        super.onAnimationLoaded(animation);
                        MatchingPopup.this.animation = animation;
                    }
                });
            } else {
                animation.start();
            }
        }
    }

    /**
     * Must run after createView, since animImage is used without a null check. Dropping the
     * reference makes the next startAnimation load a fresh animation.
     */
    public void stopAnimation() {
        animImage.setImageDrawable(null);
        if (null != animation) {
            animation.stop();
            animation = null;
        }
    }

    @Override
    public void release() {
        stopAnimation();
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        int navHeight = 0;
        if (CommonUtil.hasSmartBar())
            navHeight = offsetPx;
        // Same formula as the happy PK popup but subtracts 139 dp. At density 3 with fallbackWidth
        // 1080 that gives 1080 − 417 = 663 px before the smart-bar offset.
        return AppConfig.fallbackWidth - (int) (139 * AppConfig.density) - navHeight;
    }

    @Override
    public int getDefaultWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.kk_black_70);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }
}
