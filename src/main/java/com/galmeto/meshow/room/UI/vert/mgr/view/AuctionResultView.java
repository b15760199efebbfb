/*
 * Shows the auction outcome overlay for a short time. A success call sets the winner text and
 * starts the hammer animation, and a failure call shows a static hammer with the failed text. Both
 * post a delayed hide that then notifies the listener. All posts go through one Handler, so
 * showing a new result cancels the earlier pending hide and restarts the timer, and release()
 * cancels it for good.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;

public class AuctionResultView {
    private static final String TAG = AuctionResultView.class.getSimpleName();

    private ImageView hammerIcon;
    private TextView resultLabel;
    private AuctionResultListener listener;
    private AnimationDrawable hammerAnimation;
    private View rootView;
    private Context context;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this view.
     */
    private Handler handler = new Handler();

    public AuctionResultView(Context context, View view, AuctionResultListener auctionResultListener) {
        this.context = context;
        this.listener = auctionResultListener;
        // The result root is looked up inside the given view, and the icon and label are found
        // under it.
        this.rootView = view.findViewById(R.id.auction_result_root);
        bindViews();
    }

    private void bindViews() {
        hammerIcon = (ImageView) rootView.findViewById(R.id.result_down_hammer_icon);
        resultLabel = (TextView) rootView.findViewById(R.id.result_label);
    }

    private void setResultVisible(boolean isVisible) {
        rootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (!isVisible) {
            stopHammerAnimation();
        } else if (handler != null) {
            // Removes every pending post, so a result shown while another is still visible gets
            // its own full delay instead of being hidden early by the older one.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void showSuccessResult(String nickName, long price) {
        DebugLog.info(TAG, "showAuctionSuccessResult nickName = " + nickName + "  price = " + price);
        if (context != null) {
            resultLabel.setEnabled(true);
            setResultVisible(true);

            // With an empty nickname the label keeps whatever text it had before.
            if (!TextUtils.isEmpty(nickName)) {
                Spanned result = Html.fromHtml(context.getString(R.string.kk_meshow_live_buy_auction_success_result,
                        nickName, CommonUtil.formatMoney(price, true)));
                resultLabel.setText(result);
            }

            // Stops any earlier animation before its drawable is replaced, so it is not left
            // running.
            stopHammerAnimation();
            hammerIcon.setImageResource(R.drawable.kk_meshow_live_buy_auction_success_hammer_icon);
            // The success icon resource must be an animation-list, or this cast fails.
            hammerAnimation = (AnimationDrawable) hammerIcon.getDrawable();
            hammerAnimation.start();

            scheduleHide();
        }
    }

    public void showFailedResult() {
        if (context != null) {
            setResultVisible(true);
            // Success enables the label and failure disables it, so the two outcomes leave the
            // label in different enabled states.
            resultLabel.setEnabled(false);

            Spanned result = Html.fromHtml(context.getString(R.string.kk_meshow_live_buy_auction_failed_result));
            resultLabel.setText(result);

            stopHammerAnimation();
            // No animation is started for the failed icon; hammerAnimation still points at any
            // earlier success drawable.
            hammerIcon.setImageResource(R.drawable.kk_meshow_live_buy_auction_failed_hammer_icon);

            scheduleHide();
        }
    }

    public void stopHammerAnimation() {
        if (hammerAnimation != null && hammerAnimation.isRunning()) {
            hammerAnimation.stop();
        }
    }

    private void scheduleHide() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hiding also stops the animation; the listener is then told, unless release() has
                // already nulled it.
                setResultVisible(false);
                if (listener != null) {
                    listener.onResultHidden();
                }
            }
        }, 3500L); // 3500ms (3.5s) delay
    }

    public void release() {
        stopHammerAnimation();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        listener = null;
        // After this, stopHammerAnimation does nothing until a new success result assigns a
        // drawable.
        hammerAnimation = null;
    }

    public interface AuctionResultListener {
        void onResultHidden();
    }
}
