/*
 * Drives a room auction's bid panel on top of the presenter's shared fields (auctionInfo,
 * auctionResult, auctionState, leftTime, topView). The panel is built through createTopView with a
 * lazily cached listener. A bid click is dropped unless a BidClickListener is set, it is not
 * locked, and the state is 1 or 2; otherwise a price-update message goes out through the room
 * message sender. The onAuction* overrides show or hide the panel, manage the countdown and call
 * updateBidButton, which enables bidding only in states 1 or 2 when the local user is not the
 * current top bidder. UI work started by incoming info or results is posted to the main thread.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomMessageSender;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.view.AuctionBidPanel;
import com.galmeto.meshow.room.UI.vert.mgr.view.AuctionPanel;
import com.galmeto.meshow.room.sns.bean.AuctionInfo;
import com.galmeto.meshow.room.sns.bean.AuctionResult;
import com.galmeto.meshow.room.sns.listener.SnsMessages;

public class AuctionBidManager extends AuctionPresenter {
    private static final String TAG = AuctionBidManager.class.getSimpleName();

    /**
     * Supplied by the owner; while it is null or reports a lock, bid clicks send nothing and
     * record no statistics.
     */
    protected BidClickListener clickListener;

    /**
     * Built on first use by getBidClickListener and reused after that; clear() drops it so the
     * next call builds a new one.
     */
    private AuctionBidPanel.AuctionBidListener bidClickListener;

    public interface BidClickListener {
        public boolean isBidLocked();
    }

    public AuctionBidManager(Context context, View rootView, RoomMessageSender action, RoomPopper loader, BidClickListener clickListener) {
        super(context, rootView, action, loader);
        this.clickListener = clickListener;
    }

    @Override
    protected AuctionPanel createTopView() {
        return getResultListener();
    }

    /**
     * The panel returned here becomes topView, which setAuctionInfo and updateBidButton rely on
     * being an AuctionBidPanel.
     */
    protected AuctionBidPanel getResultListener() {
        return new AuctionBidPanel(context, rootView, getBidClickListener());
    }

    public void showMarkupError(final AuctionResult auctionResult) {
        DebugLog.info(TAG, "auctionMarkup auctionResult = " + auctionResult);
        if (auctionResult != null) {
            DebugLog.info(TAG, "auctionMarkup 2 auctionResult.code = " + auctionResult.code);
            // Only code 1001 produces the bid-failed toast, posted through postToMain; any other
            // code, or a null result, is only logged.
            if (auctionResult.code == 1001) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.showToastByRes(R.string.kk_meshow_live_buy_auction_bid_failed);
                    }
                });
            }
        }
    }

    private void sendUserBidMsg() {
        DebugLog.info(TAG, "sendUserBidMsg mAction = " + action + "  mAuctionInfo = " + auctionInfo + "  mAuctionResult = " + auctionResult);
        if (action != null && auctionInfo != null) {
            // A mystery user gets a toast and no price message is sent.
            if (AppSettings.getInstance().isMysteryUser()) {
                CommonUtil.showToastByRes(R.string.kk_mystery_cant_date);
                return;
            }
            // Sends the current result price when a result with a non-zero price exists, otherwise
            // the asking price: result price 0 with askingPrice 500 sends 500, result price 800
            // sends 800. The markUp from auctionInfo is passed on unchanged.
            long price = 0;
            if (auctionResult != null && auctionResult.price != 0) {
                price = auctionResult.price;
            } else {
                price = auctionInfo.askingPrice;
            }

            action.sendMessage(SnsMessages.buildPriceUpdateMsg(auctionInfo.saleId, price, auctionInfo.markUp));
        }
    }

    @Override
    public void clear() {
        DebugLog.info(TAG, "clear");
        super.clear();
        // Cleared after the parent's cleanup so that a panel created later gets a freshly built
        // listener.
        bidClickListener = null;
    }

    private AuctionBidPanel.AuctionBidListener getBidClickListener() {
        if (bidClickListener != null)
            return bidClickListener;

        bidClickListener = new AuctionBidPanel.AuctionBidListener() {
            @Override
            public void onBidClick() {
                DebugLog.info(TAG, "onBidMarkupClick getCurrentAuctionState() = " + getAuctionState());
                if (clickListener == null) {
                    return;
                }

                // The lock is checked before the state, so a locked owner suppresses both the
                // message and the statistics record.
                if (clickListener.isBidLocked()) {
                    return;
                }

                int state = getAuctionState();
                // Only states 1 and 2 send a bid, the same two states in which updateBidButton can
                // enable the button.
                if (state == 1 || state == 2) {
                    sendUserBidMsg();
                    StatRemark.insertPage("300", "30037");
                }
            }
        };

        return bidClickListener;
    }

    @Override
    public void setAuctionInfo(AuctionInfo auctionInfo) {
        super.setAuctionInfo(auctionInfo);
        if (auctionInfo != null) {
            // The panel update runs on the main thread and re-checks topView there, since it may
            // still be null when the runnable executes.
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (topView != null) {
                        ((AuctionBidPanel)topView).showCurrentBid(auctionInfo.markUp);
                    }
                }
            });
        }
    }

    @Override
    protected void onAuctionWaiting() {
        DebugLog.info(TAG, "showAuctionIdleView");
        // Requires topView to exist, as it is used here without a null check.
        topView.hide();

        updateBidButton();
    }

    @Override
    protected void onAuctionStarted() {
        DebugLog.info(TAG, "showAuctioningView");
        topView.show();

        updateBidButton();
        // A running countdown is stopped when bidding restarts; onAuctionCountDown starts a new
        // one from leftTime.
        cancelCountDown();
    }

    @Override
    protected void onAuctionCountDown() {
        DebugLog.info(TAG, "showHammerWaiitingView");
        updateBidButton();
        startCountDown(leftTime);
    }

    @Override
    protected void onAuctionEnded() {
        DebugLog.info(TAG, "showFinishView");
        updateBidButton();
    }

    @Override
    public void onAuctionResult(AuctionResult auctionResult) {
        super.onAuctionResult(auctionResult);

        postToMain(new Runnable() {
            @Override
            public void run() {
                // Reads the stored field, not the parameter, when the runnable runs: the panel
                // hides only if a result is stored then, while the state is reset in either case.
                if (AuctionBidManager.this.auctionResult != null) {
                    topView.hide();
                }

                resetAuctionState();
            }
        });
    }

    @Override
    public void refreshAuctionTopInfo(AuctionResult auctionResult) {
        super.refreshAuctionTopInfo(auctionResult);

        postToMain(new Runnable() {
            @Override
            public void run() {
                // Recomputed on the main thread after the parent refreshes, because the top bidder
                // in auctionResult decides whether the button is enabled.
                updateBidButton();
            }
        });
    }

    /**
     * States 0 and 3 disable the button; states 1 and 2 enable it unless a result with a positive
     * price has userId equal to the local user's id. For example, state 2 with price 300 from the
     * local user disables it, and price 0 enables it. Any other state leaves it unchanged.
     */
    private void updateBidButton() {
        switch (auctionState) {
            case 0:
                topView.setActionEnabled(false);
                break;

            case 1:
            case 2:
                /**
                 * 拍卖最高竞价的是自己，则不能再加价了
                 */
                if (auctionResult != null && auctionResult.price > 0) {
                    if (auctionResult.userId == AppSettings.getInstance().getUserId()) {
                        topView.setActionEnabled(false);
                    } else {
                        topView.setActionEnabled(true);
                    }
                } else {
                    topView.setActionEnabled(true);
                }
                break;

            case 3:
                topView.setActionEnabled(false);
                break;
        }
    }

    @Override
    protected void resetAuctionState() {
        super.resetAuctionState();
    }
}
