package com.galmeto.meshow.room.poplayout;

import android.content.Context;

import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.redpackage.RedPacketPopup;
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

/**
 * The floating grab button of the vertical room: the shared red packet popup, placed in the side
 * areas when the room is full screen and in the vertical bands otherwise, reporting to the room's
 * panel listener.
 */
public class RedPacketPop extends RedPacketPopup {

    private final PanelAdapter adapter;

    public RedPacketPop(Context context, RoomPopper popupHost, boolean fullScreen, long roomId, RoomCallbacks.PanelListener listener) {
        this(context, popupHost, fullScreen, roomId, new PanelAdapter(listener));
    }

    private RedPacketPop(Context context, RoomPopper popupHost, boolean fullScreen, long roomId, PanelAdapter adapter) {
        super(context, adapter, fullScreen ? RoomConstants.RoomCategories.toAltCategoryCode(8) : RoomConstants.RoomCategories.toCategoryCode(9), popupHost, roomId);
        this.adapter = adapter;
        adapter.pop = this;
    }

    /** While false, the button stays hidden even when packets are waiting. */
    public void setShowWhenNotEmpty(boolean show) {
        adapter.showWhenNotEmpty = show;
    }

    public void setVisibleAndRefresh(boolean visible) {
        setVisible(visible);
    }

    public void applyVisibility(boolean visible) {
        setVisible(visible);
    }

    private static class PanelAdapter implements RedPacketPopupListener {
        private final RoomCallbacks.PanelListener listener;
        private RedPacketPop pop;
        private boolean showWhenNotEmpty = true;

        PanelAdapter(RoomCallbacks.PanelListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPacketGrabbed(RedPacketDetail detail) {
        }

        @Override
        public void onPacketDetail(RedPacketDetail detail) {
            if (listener != null) {
                listener.onPanelDetail(detail);
            }
        }

        @Override
        public boolean canShowPopup() {
            return showWhenNotEmpty;
        }

        @Override
        public void dismissPopup(boolean refreshName) {
            if (pop != null) {
                pop.setVisible(false);
            }
            if (listener != null) {
                listener.onPanelDismiss();
            }
        }

        @Override
        public void onGrabRestricted() {
            if (listener != null) {
                listener.requiresLogin();
            }
        }

        @Override
        public void goToShop(int pageid) {
            if (listener != null) {
                listener.onShopClick();
            }
        }
    }
}
