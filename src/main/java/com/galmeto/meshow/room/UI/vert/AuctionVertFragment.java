/*
 * Auction variant of the vertical mic room: it hides the gift panel, builds an AuctionBidManager
 * over the room's root view, and wraps the parent presenter in an AuctionListener whose callbacks
 * pass each auction push to that manager. The manager exists between initManagers and onDestroy,
 * and every callback null-checks it, so pushes outside that window are dropped. One
 * BidClickListener is cached and handed to the manager; it reports bids as locked while login is
 * required.
 */
package com.galmeto.meshow.room.UI.vert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.AuctionBidManager;
import com.galmeto.meshow.room.sns.bean.AuctionInfo;
import com.galmeto.meshow.room.sns.bean.AuctionResult;
import com.galmeto.meshow.room.sns.listener.AuctionListener;
import com.galmeto.meshow.room.sns.listener.RoomMicMessageHandler;

public class AuctionVertFragment extends VertMicRoom {

    /**
     * Created in initManagers, cleared and set to null in onDestroy; while null, auction pushes
     * are ignored.
     */
    private AuctionBidManager manager;


    @Override
    protected void initManagers() {
        super.initManagers();
        if (giftPanelMgr != null) {
            giftPanelMgr.setHidden(true);
        }
        // The bid listener comes from initLoadingDialog, which returns the cached instance on
        // repeat calls.
        manager = new AuctionBidManager(getRoom(), rootView, roomActionListener, popupHelper, initLoadingDialog());
    }

    /**
     * Built lazily by initLoadingDialog and dropped in onDestroy, so a later initManagers builds a
     * fresh one.
     */
    private AuctionBidManager.BidClickListener auctionCallback;

    /**
     * Returns the cached listener when present; otherwise builds one whose isBidLocked asks
     * isLoginRequired each time it is called, not once at creation.
     */
    private AuctionBidManager.BidClickListener initLoadingDialog() {
        if (auctionCallback != null) {
            return auctionCallback;
        }
        auctionCallback = new AuctionBidManager.BidClickListener() {
            @Override
            public boolean isBidLocked() {
                return isLoginRequired();
            }
        };
        return auctionCallback;

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_vert_for_live_buy, container, false);
    }


    @Override
    public SocketListener2 createRoomPresenter() {
        // The parent presenter is cast to RoomMicMessageHandler, so super.createRoomPresenter must
        // return that type or a ClassCastException is thrown here.
        return new AuctionListener((RoomMicMessageHandler) super.createRoomPresenter()) {
            @Override
            protected void onAuctionResultReceived(AuctionResult result) {
                if (manager != null) {
                    manager.refreshAuctionTopInfo(result);
                    // Status 3 skips the chat message, and so does a price of zero or less; the
                    // top info is refreshed either way.
                    if (manager.getAuctionState() != 3 && topBarMgr != null && result.price > 0) {
                        topBarMgr.addAuctionMessage(result);
                    }
                }
            }

            @Override
            protected void onAuctionUpdated(AuctionResult result) {
                if (manager != null) {
                    manager.showMarkupError(result);
                }
            }

            @Override
            protected void onAuctionStateChanged(long productId, int state, int outTime) {
                if (manager != null) {
                    manager.updateAuctionState(productId, state, outTime);
                }
            }

            @Override
            protected void onAuctionInfoReceived(AuctionInfo auctionInfo) {
                if (manager != null) {
                    manager.setAuctionInfo(auctionInfo);
                }
            }

            @Override
            protected void onAuctionSaleResult(AuctionResult result) {
                if (manager != null) {
                    manager.onAuctionResult(result);
                }
            }

            @Override
            public void onAuctionCodeReceived(int code) {

            }

            @Override
            public void onBargainAmountReceived(int bargainAmount) {
                if (manager != null) {
                    // The first argument is the constant 30; the bargain amount from the push goes
                    // in as the second.
                    manager.refreshSellRecord(30, bargainAmount);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // super runs first; clearing and nulling the manager afterwards makes any late auction
        // callback find null and do nothing.
        super.onDestroy();
        auctionCallback = null;
        if (manager != null) {
            manager.clear();
            manager = null;
        }
    }
}
