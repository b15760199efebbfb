package com.galmeto.meshow.push.panel.auction;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.UI.vert.mgr.view.AuctionPanel;

/**
 * The broadcaster's auction panel: the action button drops the hammer, and the build-order
 * button (shown once an item is sold) opens the order popup.
 */
public class AuctionActionPanel extends AuctionPanel {
    private static final String TAG = AuctionActionPanel.class.getSimpleName();

    public interface Listener extends AuctionPanelListener {
        void onDropHammerClick();

        void onBuildOrderClick();
    }

    protected View buildOrderButton;

    public AuctionActionPanel(Context context, View rootView, Listener listener) {
        super(context, rootView, listener);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Runs from the superclass constructor, so it relies only on inherited fields.
        actionButton.setText(R.string.kk_meshow_live_buy_auction_drop_hammer);
        buildOrderButton = rootView.findViewById(R.id.build_order_btn);
        if (buildOrderButton != null) {
            buildOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActionListener() != null) {
                        getActionListener().onBuildOrderClick();
                    }
                }
            });
        }
    }

    private Listener getActionListener() {
        // clear() may have set the listener to null.
        return listener == null ? null : (Listener) listener;
    }

    @Override
    protected void onAuctionButtonClick() {
        DebugLog.info(TAG, "onAuctionButtonClick listener = " + listener);
        if (getActionListener() != null) {
            getActionListener().onDropHammerClick();
        }
    }

    /**
     * Shows the build-order button and the tip that the sold item can be turned into an order.
     */
    public void showBuildOrderGuide() {
        if (buildOrderButton != null) {
            buildOrderButton.setVisibility(View.VISIBLE);
        }
        CommonUtil.showToastByRes(R.string.kk_meshow_live_buy_auction_build_order_tip);
    }
}
