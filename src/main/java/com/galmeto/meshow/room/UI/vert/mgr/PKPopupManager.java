/*
 * Owns one PK rank battle popup anchored to a view. showPopup creates it on first use and reuses
 * it afterwards, and the listener hears about before-show, shown, room-selected and dismissed
 * events. The popup is dismissed and dropped on a switch to a different room, before the host
 * shows, and on destroy. Host visibility changes are passed on to it.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.room.poplayout.PkRankBattlePopup;

/**
 * PK 排行弹窗管理组件。
 */
public class PKPopupManager extends BaseRoomPresenter implements RoomEventListener.VisibilityListener {

    private View anchorView;
    private Context context;
    private RoomCallbacks.PopupListener listener;
    private GiftBundle currentRoomInfo;
    private PkRankBattlePopup popup;

    public PKPopupManager(Context context, View anchorView, RoomCallbacks.PopupListener listener) {
        this.context = context;
        this.anchorView = anchorView;
        this.listener = listener;
    }

    @Override
    public void onNewRoom(GiftBundle bundle) {
        // The popup is dropped only when both the old and new bundles are known and their room ids
        // differ. The first bundle is simply stored, and a null bundle clears the stored room.
        if (bundle != null && currentRoomInfo != null) {
            if (currentRoomInfo.getRoomId() != bundle.getRoomId()) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                    popup = null;
                }
            }
        }
        currentRoomInfo = bundle;
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    /**
     * Listeners are attached only when the popup is created. onBeforePopupShow fires on every
     * call. If the popup is already showing, only the rank for pkId is refreshed and onPopupShown
     * is not fired again.
     */
    public void showPopup(long pkId) {
        if (popup == null) {
            popup = new PkRankBattlePopup(context, pkId);
            popup.setListener(new PkRankBattlePopup.SelectListener() {
                @Override
                public void onSelected(long roomId) {
                    if (listener != null) {
                        listener.onRoomSelected(roomId);
                    }
                }
            });
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (listener != null) {
                        listener.onPopupDismissed();
                    }
                }
            });
        }
        if (listener != null) {
            listener.onBeforePopupShow();
        }
        if (popup.isShowing()) {
            popup.refreshRank(pkId);
        } else {
            popup.showAt(anchorView, pkId);
            if (listener != null) {
                listener.onPopupShown();
            }
        }
    }

    /**
     * The instance is kept, so the next showPopup reuses it instead of building a new one.
     */
    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    @Override
    public void onHide() {
        if (popup != null) {
            popup.onHide();
        }
    }

    @Override
    public void onShow() {
        if (popup != null) {
            popup.onShow();
        }
    }
}
