/*
 * Presenter for the landscape runway rank bar, bound to three views found in the root view at
 * construction. Clicks on the rank layout go to the RankListener. showRankMoney writes the
 * formatted coin amount into the rank text. slideIn and slideOut move the top layout between a
 * -500 offset and the translation it had when this object was built. Each slide call starts a
 * fresh 300 ms animator and keeps no reference to it.
 */
package com.galmeto.meshow.room.UI.hori;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.util.RoomCommonUtils;

/**
 * Shows the runway rank and slides the top layout in and out.
 */
public class RunwayRankView extends BaseRoomPresenter {

    private Context context;
    private long rankMoney;
    private final View topLayout;
    /**
     * Captured once at construction. slideIn ends at this value and slideOut starts from it,
     * whatever the layout's translation is when they are called.
     */
    private final float originalTranslationY;
    public TextView rankText;
    View rankLayout;
    private RoomCallbacks.RankListener rankListener;

    public RunwayRankView(Context context, View rootView, Long rankMoney, int selectedCollection, RoomCallbacks.RankListener rankListener) {
        this.context = context;
        this.rankMoney = rankMoney;
        topLayout = rootView.findViewById(R.id.top_2_layout);
        originalTranslationY = topLayout.getTranslationY();
        this.rankListener = rankListener;
        rankText = rootView.findViewById(R.id.runway_rank);
        rankLayout = rootView.findViewById(R.id.rank_layout);
        // The field is read through RunwayRankView.this at click time, so a null listener is
        // checked on every click.
        rankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RunwayRankView.this.rankListener != null) {
                    RunwayRankView.this.rankListener.onOpen();
                }
            }
        });
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {
        rankMoney = roomInfo.getRoomId();
    }

    public void slideIn() {
        // Moves the layout from -500 px, above its resting place, back to originalTranslationY.
        // ofFloat yields boxed values, hence the Float cast in the listener.
        ValueAnimator cartAnimator = ValueAnimator.ofFloat(-500, originalTranslationY);
        cartAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                topLayout.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        cartAnimator.setDuration(300);
        cartAnimator.start();
    }

    public void slideOut() {
        // The reverse path: from the resting translation up to -500 px over the same 300 ms.
        ValueAnimator cartAnimator = ValueAnimator.ofFloat(originalTranslationY, -500);
        cartAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                topLayout.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        cartAnimator.setDuration(300);
        cartAnimator.start();
    }

    public void showRankMoney(long rankMoney) {
        if (String.valueOf(rankMoney) != null) {
            DebugLog.debug("rankmoney", rankMoney + "rrr");
            // The displayed text is whatever RoomCommonUtils.formatCoins returns for the amount.
            // The raw value is also logged.
            rankText.setText(RoomCommonUtils.formatCoins(context, rankMoney));

        } else {
            rankText.setText("");
        }
    }

    @Override
    public int getPageType() {
        // Same page type, 2, as HoriControlPanel.
        return 2;
    }
}
