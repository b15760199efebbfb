/*
 * Runs a vertical-screen auction broadcast: it hides the bottom panel and builds an
 * AuctionPushController, and routes auction socket events, lifecycle changes and snapshots to that
 * controller. createRoomPresenter wraps the parent presenter in an AuctionListener whose callbacks
 * pass codes, results, state, info and sale counts to pushController, each skipped while it is
 * null. The AuctionRoomListener built by initLoadingDialog serves as both the room callback and
 * the push manager's listener, and turns auction clicks into start-auction requests. The bill
 * callback is created once, cached in sendBillListener and cleared in onDestroy.
 */
package com.galmeto.meshow.push.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.bangim.frame.model.IMBillModel;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.bottombar.AuctionManager;
import com.galmeto.meshow.push.bottombar.AuctionPushController;
import com.galmeto.meshow.push.bottombar.BottomBar;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.sns.bean.AuctionInfo;
import com.galmeto.meshow.room.sns.bean.AuctionResult;
import com.galmeto.meshow.room.sns.listener.AuctionListener;
import com.galmeto.meshow.room.sns.listener.RoomMicMessageHandler;

/**
 * 竖屏直播，拍卖直播Fragment
 */
public class BuyVertPushFragment extends BaseMeshowVertPushFragment {


    private static final String TAG11 = BuyVertPushFragment.class.getSimpleName();

    /**
     * Created lazily by createLinkMicListener and reused on later calls; onDestroy sets it back to
     * null.
     */
    private AuctionPushController.AuctionCallback sendBillListener;
    /**
     * Stays null until initManagers runs, which is why every use below checks it first.
     */
    private AuctionPushController pushController;


    @Override
    protected RoomCallbacks.RoomCallback createRoomListener() {
        // Each call builds a new AuctionRoomListener wrapping the parent's listener, so this
        // callback and the one given to AuctionManager are separate instances.
        return initLoadingDialog();
    }

    @Override
    protected void initManagers() {
        super.initManagers();
        if (bottomPanel != null) {
            bottomPanel.hide();
        }
        // The controller receives the cached bill callback, and the returned reference is kept so
        // socket, lifecycle and snapshot callbacks can reach it.
        pushController = addPresenter(new AuctionPushController(getRoomActivity(), rootView, sender, panelContainer, createLinkMicListener()));
    }


    private AuctionPushController.AuctionCallback createLinkMicListener() {
        // Returning the cached instance means repeated calls share one callback object.
        if (sendBillListener != null)
            return sendBillListener;

        sendBillListener = new AuctionPushController.AuctionCallback() {
            @Override
            public void onBuildOrder(long userId, IMBillModel bill) {
                DebugLog.info(TAG11, "onSendBillPrivteMessage userId = " + userId + "   bill = " + bill);

                // A bill is shown only when userId is positive, bill is non-null and imMgr exists;
                // otherwise the event is only logged.
                if (userId > 0 && bill != null && imMgr != null) {
                    // The chat with the target user is opened before sending, so the bill goes to
                    // the user named in this event.
                    imMgr.showChatWithUser(userId);
                    imMgr.showBill(bill);
                }
            }

            @Override
            public boolean isAuctionLocked() {
                // Reports checkLogin()'s result unchanged; onAuctionClick uses the same check to
                // stop sending a start request.
                return checkLogin();
            }
        };

        return sendBillListener;
    }


    @Override
    public SocketListener2 createRoomPresenter() {
        // The parent presenter must be a RoomMicMessageHandler, or this cast throws
        // ClassCastException.
        return new AuctionListener((RoomMicMessageHandler) super.createRoomPresenter()) {
            @Override
            public void onAuctionCodeReceived(final int code) {
                if (pushController != null) {
                    pushController.onStartAuctionResult(code);
                }
            }

            @Override
            protected void onAuctionResultReceived(AuctionResult result) {
                if (pushController != null) {
                    pushController.onAuctionResult(result);
                }

                // Only results with a positive price become room messages, while every result
                // still reaches the controller first; result is dereferenced here, so it must be
                // non-null.
                if (roomMsgMgr != null && result.price > 0) {
                    roomMsgMgr.addAuctionMessage(result);
                }
            }

            @Override
            protected void onAuctionUpdated(AuctionResult result) {

            }

            @Override
            protected void onAuctionStateChanged(long remain, int auctionState, int delay) {
                if (pushController != null) {
                    pushController.updateAuctionState(remain, auctionState, delay);
                }
            }

            @Override
            protected void onAuctionInfoReceived(AuctionInfo info) {
                if (pushController != null) {
                    pushController.setAuctionInfo(info);
                }
            }

            @Override
            protected void onAuctionSaleResult(AuctionResult info) {
                if (pushController != null) {
                    pushController.refreshAuctionTopInfo(info);
                }
            }

            @Override
            public void onBargainAmountReceived(int totalSize) {
                if (pushController != null) {
                    // Passes a fixed first argument of 30 together with the received totalSize.
                    pushController.refreshSellRecord(30, totalSize);
                }
            }

        };
    }

    @NonNull
    @Override
    protected BottomBar createPushManager() {
        // The push manager gets its own fresh AuctionRoomListener from initLoadingDialog.
        return AuctionManager.create(getRoomActivity(), rootView, initLoadingDialog(), panelContainer);
    }

    @Override
    public int getRoomMode() {
        return RoomConstants.RoomFlags.FLAG_AUCTION;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_live_buy_vert_push_fragment, container, false);
    }

    @Override
    public void onPageHidden() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller is shown on resume and hidden on pause, after the parent has handled
        // the lifecycle change.
        if (pushController != null) {
            pushController.onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pushController != null) {
            pushController.onHide();
        }
    }

    @Override
    public void onDanceScore(int state, int extra, boolean flag) {

    }

    @Override
    public void onSnapshot(Bitmap bitmap) {
        if (pushController != null) {
            pushController.onCapture(bitmap);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; with the cache cleared, a later createLinkMicListener call
        // builds a new callback.
        sendBillListener = null;
    }

    protected RoomCallbacks.AuctionRoomListener initLoadingDialog() {
        return new RoomCallbacks.AuctionRoomListener(super.createRoomListener()) {
            @Override
            public void onAuctionClick(AuctionInfo auctionInfo) {
                DebugLog.info(TAG11, "onAuctionClick");
                // send start auction
                if (checkLogin()) return;
                if (pushController != null) {
                    pushController.sendStartAuction(auctionInfo);
                }
            }

            @Override
            public int getCurrentAuctionState() {
                DebugLog.info(TAG11, "getCurrentAuctionState");
                // Reports state 0 while the controller has not been created.
                return pushController != null ? pushController.getAuctionState() : 0;
            }

            @Override
            public void onHideControls() {
                pushControl.hide();
            }

            @Override
            public void onShowControls() {
                pushControl.show5();
            }
        };
    }

}
