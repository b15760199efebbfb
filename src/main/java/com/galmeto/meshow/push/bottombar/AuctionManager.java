/*
 * Adapts the room bottom bar for auction rooms by hiding the mic and beauty-PK controls and
 * routing taps on two layouts through one shared click listener. A tap on the auction layout opens
 * an auction settings popup in the shared popupManager, unless the room callback reports a nonzero
 * auction state. A tap on the order layout opens an order page and hides the room controls until
 * that page is cancelled. Confirming in the settings popup starts the auction through the callback
 * and closes the popup. Each tap and choice records a StatRemark page event, and both popups are
 * created on first use and then reused.
 */
package com.galmeto.meshow.push.bottombar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galmeto.bangim.app.common.view.BaseCallback;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.order.MyOrderPage;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.popup.AuctionSettingPopup;
import com.galmeto.meshow.push.popup.MorePopup;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.sns.bean.AuctionInfo;

public class AuctionManager extends BottomBar {

    private MyOrderPage auctionOrderDialog;

    private ImageView auctionOrderButton;
    private View auctionLayout;
    private View auctionOrderLayout;
    private AuctionSettingPopup auctionSettingDialog;
    /**
     * Handed to the settings popup when resetMicLists first builds it. Both choices close whatever
     * popupManager is showing, but only if it is showing.
     */
    private AuctionSettingPopup.AuctionSettingListener auctionListener = new AuctionSettingPopup.AuctionSettingListener() {
        @Override
        public void onStartAuction(AuctionInfo info) {
            // The auction starts only when the callback is an AuctionRoomListener; otherwise
            // confirming does nothing.
            if (roomCallback != null && roomCallback instanceof RoomCallbacks.AuctionRoomListener) {
                ((RoomCallbacks.AuctionRoomListener) roomCallback).onAuctionClick(info);
                if (popupManager != null && popupManager.isShowing()) {
                    popupManager.dismiss();
                }
                // This event is recorded only on the path where the auction was actually started.
                StatRemark.insertPage("401", "40106");
            }
        }

        @Override
        public void onCancel() {
            if (popupManager != null && popupManager.isShowing()) {
                popupManager.dismiss();
            }
            StatRemark.insertPage("401", "40107");
        }
    };

    /**
     * Java runs field initializers after super(...) and before the rest of this body, so
     * clickListener is already set here even though it is declared further down.
     */
    private AuctionManager(Context context, View bottomBar, RoomCallbacks.AuctionRoomListener roomCallbacks, RoomPopper popper,
                         boolean programmeMode) {
        super(context, bottomBar, roomCallbacks, popper, programmeMode);
        bottomBar.findViewById(R.id.btn_mic_layout).setVisibility(View.GONE);
        beautyPkLayout.setVisibility(View.GONE);
        auctionLayout = bottomBar.findViewById(R.id.auction_layout);
        auctionLayout.setOnClickListener(clickListener);
        auctionOrderLayout = bottomBar.findViewById(R.id.auction_order_layout);
        auctionOrderLayout.setOnClickListener(clickListener);
        auctionOrderButton = (ImageView) bottomBar.findViewById(R.id.btn_auction_order);
    }

    /**
     * This is the only way to build the class, since the constructor is private, and programmeMode
     * is always false.
     */
    public static BottomBar create(Context context, View bottomBar, RoomCallbacks.AuctionRoomListener roomCallbacks, RoomPopper popper) {
        return new AuctionManager(context, bottomBar, roomCallbacks, popper, false);
    }

    /**
     * Returns the callback as an AuctionRoomListener, or null when it is some other type.
     */
    private RoomCallbacks.AuctionRoomListener ensureBeautyPanel() {
        if (roomCallback != null && roomCallback instanceof RoomCallbacks.AuctionRoomListener)
            return (RoomCallbacks.AuctionRoomListener) roomCallback;
        else
            return null;
    }

    @Override
    protected void ensureMorePanel() {
        if (morePanel == null) {
            // Built once and kept. If morePanel is still null this reads popupManager, so
            // popupManager must be set by then. It passes the auction listener, or null when the
            // callback is another type.
            morePanel = new MorePopup(context, popupManager.getAnchorView(), ensureBeautyPanel(), programNoPk);
        }
    }

    @SuppressLint("WrongConstant")
    public void resetMicLists() {
        if (popupManager == null || context == null) {
            return;
        }
        // Any nonzero auction state blocks the settings popup and shows only the limit toast.
        if (ensureBeautyPanel()!=null&&ensureBeautyPanel().getCurrentAuctionState() != 0) {
            CommonUtil.showToastByRes(R.string.kk_meshow_live_buy_auction_setting_limit_tip);
        }else{
            // Another popup may occupy popupManager, so it is closed before the content is
            // swapped.
            if (popupManager.isShowing()) {
                popupManager.dismiss();
            }

            // The same settings popup is reused on later taps, so values entered in it can persist
            // between openings.
            if (auctionSettingDialog == null) {
                auctionSettingDialog = new AuctionSettingPopup(context, auctionListener);
            }
            popupManager.setContent(auctionSettingDialog);
            // The later call replaces the earlier one, so the window ends with
            // SOFT_INPUT_ADJUST_RESIZE.
            popupManager.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            popupManager.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupManager.showAlignedTop(Gravity.CENTER);
        }

    }

    @Override
    public void setBottomStyle(int style) {
        bottomStyle = style;
        ensureMorePanel();
        // ensureMorePanel runs first because morePanel may not exist yet when the style is set.
        morePanel.setMode(style);
    }


    private void updateMicBadge() {
        if (context == null) return;
        // The order page is built once, and its cancel callback both closes the popup and restores
        // the room controls hidden below.
        if (auctionOrderDialog == null) {
            auctionOrderDialog = new MyOrderPage(context, 2, false);
            auctionOrderDialog.setCallback(new BaseCallback() {

                @Override
                public void onCancel() {
                    popupManager.dismiss();
                    if (roomCallback != null) {
                        ensureBeautyPanel().onShowControls();
                    }
                }
            });

        }
        // If any popup is already showing, the tap opens nothing and the controls stay as they
        // are.
        if (popupManager != null && !popupManager.isShowing()) {
            popupManager.setContent(auctionOrderDialog);
            popupManager.show();
            if (roomCallback != null) {
                ensureBeautyPanel().onHideControls();
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The stat event is recorded after the handler runs, even when the handler showed
            // nothing.
            int id = v.getId();
            if (id == R.id.auction_layout) {
                resetMicLists();
                StatRemark.insertPage("401", "40105");
            } else if (id == R.id.auction_order_layout) {
                updateMicBadge();
                StatRemark.insertPage("401", "40108");
            }
        }
    };

    @Override
    public void onDestroy2() {
        // The parent's teardown runs first, and then the settings popup and listener references
        // are dropped.
        super.onDestroy2();
        auctionSettingDialog = null;
        auctionListener = null;

    }
}
