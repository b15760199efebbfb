/*
 * Owns the red-packet popups of a vertical room screen and routes their events. The result popup
 * and the send popup take turns as content of the shared RoomPopper host, and each one replaces
 * the host's dismiss listener. The packet list popup and the detail card are separate objects that
 * are kept and reused. The PanelListener wrapper built in the constructor is the route for popup
 * events, so closing, hiding and opening details update this class before they reach the caller.
 * Room switches, show events and destroy clear packets and dismiss popups.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.poplayout.RedPacketDetailPopup;
import com.galmeto.meshow.room.poplayout.RedPacketPop;
import com.galmeto.meshow.room.poplayout.RedPacketResultPop;
import com.galmeto.meshow.room.poplayout.SendRedPacketPop;

/**
 * 房间页面的弹窗中转
 */

public class VertPopupManager extends BaseRoomPresenter
        implements RoomEventListener.VisibilityListener {
    private Context context;
    /**
     * Shared host that holds one content at a time, so showing the result or send popup replaces
     * whatever it held.
     */
    private RoomPopper popupHost;
    private RoomCallbacks.PanelListener popupListener;
    /**
     * Zero until the first onNewRoom; any later bundle with a different id counts as a room
     * switch.
     */
    private long roomId;
    /**
     * Set by the first onNewRoom and never reset here; showUserPopup ignores packets until then.
     */
    private boolean roomReady;
    /**
     * Remembered so that a packet popup built later starts in the current full-screen state.
     */
    private boolean fullScreen;

    private RedPacketPop userPopup;
    private RedPacketResultPop anchorPopup;
    /**
     * Reused across showCardPopup calls until onPanelHide(1) or onDestroy2 clears it.
     */
    private RedPacketDetailPopup cardPopup;
    private SendRedPacketPop optionPopup;

    public VertPopupManager(Context context, View rootView, RoomPopper popupHost,
                            final RoomCallbacks.PanelListener listener) {
        this.context = context;
        this.popupHost = popupHost;
        // Wraps the caller's listener so that every popup reports through this class first. With
        // no listener, requiresLogin returns false.
        this.popupListener = new RoomCallbacks.PanelListener() {
            @Override
            public boolean requiresLogin() {
                return listener != null ? listener.requiresLogin() : false;
            }

            @Override
            public void onShopClick() {
                if (listener != null)
                    listener.onShopClick();
            }

            @Override
            public void onPanelDismiss() {
                // If the host holds the send popup instead, it stays open while the caller is
                // still told.
                if (popupHost != null && popupHost.getContent() instanceof RedPacketResultPop)
                    if (popupHost.isShowing())
                        popupHost.dismiss();
                if (listener != null)
                    listener.onPanelDismiss();
            }

            @Override
            public void onPanelHide(int state) {
                if (state == 1)
                    cardPopup = null;
                if (listener != null)
                    listener.onPanelHide(state);
            }

            @Override
            public void onUserPanel(long anchorId, RedPacketDetail detail) {
                // Not forwarded to the caller; the result popup is shown in the host instead.
                showAnchorPopup(anchorId, detail);
            }

            @Override
            public void onPanelDetail(RedPacketDetail detail) {
                // The card is shown before the caller is told, so the caller finds it already
                // open.
                showCardPopup(rootView, detail);
                if (listener != null)
                    listener.onPanelDetail(detail);
            }
        };
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        // Runs while the popup fields are still set, so its onPanelDismiss route still reaches the
        // caller.
        dismissAll();
        if (popupHost != null && popupHost.isShowing()) {
            // Dismissing the host fires whichever dismiss listener was set last, which clears the
            // anchor or option popup.
            popupHost.dismiss();
        }
        userPopup = null;
        anchorPopup = null;
        optionPopup = null;
        if (cardPopup != null) {//防止泄漏
            cardPopup.dismiss();
            cardPopup = null;
        }
        this.context = null;
    }

    @Override
    public void onNewRoom(GiftBundle bundle) {
        // For example, going from room 100 to 200 clears the packet list, closes the popups and
        // stores 200; a repeat bundle for 200 skips all of that.
        if (bundle != null && this.roomId != bundle.getRoomId()) {
            // 切换房间,删除上一个房间的抢红包列表
            if (userPopup != null) {
                userPopup.clearPackets();
            }
            dismissAll();
            this.roomId = bundle.getRoomId();
        }
        // Set even when bundle is null, so packets are accepted from here on.
        roomReady = true;
        if (userPopup != null && bundle != null) {
            // The packet popup follows the room id on every call, whether or not it changed.
            userPopup.setRoomId(bundle.getRoomId());
        }
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        // Each showing starts with an empty packet list and no popups open.
        if (userPopup != null) {
            userPopup.clearPackets();
        }
        dismissAll();
    }

    @Override
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);
    }

    public void setFullScreen(boolean full) {
        fullScreen = full;
        if (userPopup != null) {
            userPopup.setVisibleAndRefresh(full);
        }
    }

    /**
     * The result and option popups have no dismiss of their own here. They close through onPanelDismiss,
     * which dismisses the host only when it holds a result popup.
     */
    public void dismissAll() {
        if (userPopup != null) {
            // The packet popup is only hidden; its packets remain until clearPackets.
            userPopup.applyVisibility(false);
        }
        if (optionPopup != null || anchorPopup != null) {
            if (popupListener != null) {
                popupListener.onPanelDismiss();
            }
        }
        if (cardPopup != null) {
            cardPopup.dismiss();
        }
    }


    public void showCardPopup(View rootView, RedPacketDetail detail) {
        if (cardPopup == null) {
            // The detail is used only when the card is first built; later calls with another
            // detail show the existing card.
            cardPopup = new RedPacketDetailPopup(context, rootView, detail, popupListener);
        }
        cardPopup.show();
    }

    private void showAnchorPopup(long anchorId, RedPacketDetail detail) {
        // Built fresh each time with the current roomId; its close and more callbacks go through
        // popupListener, so tapping more opens the card and notifies the caller.
        anchorPopup = new RedPacketResultPop(context, anchorId, detail, roomId);
        anchorPopup.setCallback(new RoomCallbacks.RedPacketResultListener() {
            @Override
            public void onClose() {
                popupListener.onPanelDismiss();
            }

            @Override
            public void onMoreClick(RedPacketDetail result) {
                popupListener.onPanelDetail(result);
            }
        });
        popupHost.setContent(anchorPopup);
        // Replaces any earlier dismiss listener on the host; this one clears and drops the result
        // popup when the host closes.
        popupHost.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (anchorPopup != null) {
                    anchorPopup.clear();
                }
                anchorPopup = null;
            }
        });
        popupHost.showAlignedTop(Gravity.CENTER);
        StatRemark.insertPage(context, "300", "209");
    }

    public void showUserPopup(long detailId, final RedPacketDetail detail, boolean showWhenNotEmpty) {
        // Packets that arrive before onNewRoom are dropped, not queued.
        if (roomReady) {
            if (userPopup == null) {
                userPopup = new RedPacketPop(context, popupHost, fullScreen, detailId, popupListener);
            }
            userPopup.setShowWhenNotEmpty(showWhenNotEmpty);
            // In debug builds, a packet whose duration reaches timeoutMillis is grabbed at once
            // through mainHandler instead of being listed; detail is read here only when DEBUG is
            // true.
            if (AppInitializer.DEBUG && detail.durationMillis >= AppInitializer.timeoutMillis) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        userPopup.requestGrab(detail.packetId);
                    }
                });
            } else {
                userPopup.addPacket(detail);
            }
        }
    }

    public void showOptionPopup(long roomId, int type) {
        // Builds only when the host is closed or holds something else, so a repeat call while the
        // send popup shows is ignored, even with another roomId or type.
        if (!popupHost.isShowing() || !(popupHost.getContent() instanceof SendRedPacketPop)) {
            optionPopup = new SendRedPacketPop(context, roomId, type, popupHost);
            popupHost.setContent(optionPopup);
            popupHost.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (optionPopup != null) {
                        // Released and dropped when the host closes, so the next call builds a new
                        // one.
                        optionPopup.release();
                    }
                    optionPopup = null;
                }
            });
            popupHost.showAlignedTop(Gravity.CENTER);
        }
    }

    @Override
    public void onShow() {
        // Only the detail card receives visibility changes.
        if (cardPopup != null)
            cardPopup.onShow();
    }

    @Override
    public void onHide() {
        if (cardPopup != null)
            cardPopup.onHide();
    }
}
