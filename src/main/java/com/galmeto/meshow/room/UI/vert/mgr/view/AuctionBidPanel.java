/*
 * Turns the auction panel's action button into a bid button. The shared panel wires the click, and
 * this subclass forwards it to a bid listener and draws the current bid on the button as text in
 * two styles.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;

public class AuctionBidPanel extends AuctionPanel {
    private static final String TAG = AuctionBidPanel.class.getSimpleName();

    public interface AuctionBidListener extends AuctionPanelListener {
        void onBidClick();
    }

    public AuctionBidPanel(Context context, View view, AuctionBidListener auctionBidListener) {
        super(context, view, auctionBidListener);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Runs during the base constructor, so the button shows a zero bid before any price
        // arrives.
        showCurrentBid(0L);
    }

    private AuctionBidListener getBidListener() {
        DebugLog.info(TAG, "getListener mListener = " + listener);
        // Returns null once clear() has dropped the listener, so later clicks then do nothing.
        return listener == null ? null : (AuctionBidListener) listener;
    }

    @Override
    protected void onAuctionButtonClick() {
        // The listener is fetched again for the null check and the call; each fetch also writes a
        // log line.
        DebugLog.info(TAG, "onAuctionBtnClick getListener() = " + getBidListener());
        if (getBidListener() != null) {
            getBidListener().onBidClick();
        }
    }

    public void showCurrentBid(long price) {
        SpannableString bidSpannable = new SpannableString(context.getResources().getString(R.string.kk_meshow_live_buy_auction_bid, CommonUtil.formatMoney(price, false)));
        // Characters 0 to 3 get the bid style and the rest of the string gets the markup style, so
        // the formatted resource string must be at least three characters long.
        bidSpannable.setSpan(new TextAppearanceSpan(context, R.style.AuctionBidStyle), 0, 3, 33);
        bidSpannable.setSpan(new TextAppearanceSpan(context, R.style.AuctionMarkupStyle), 3, bidSpannable.length(), 33);
        actionButton.setText(bidSpannable, TextView.BufferType.SPANNABLE);
    }

}
