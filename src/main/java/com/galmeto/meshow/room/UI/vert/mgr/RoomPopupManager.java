/*
 * Owns three popups for a room: a GuardBuyPop shown inside the shared RoomPopper host, and a
 * GoldMatchPopup and GuardInfoPopup anchored on the root view. All three get one popListener,
 * which forwards to the caller's listener and also drives the popups: tab changes reopen the right
 * pop and tab selection drops a cached popup. Popups are cached and rebuilt only when they are
 * missing or the room changes. Room switches, onBeforeShow and onDestroy2 dismiss them all, and
 * visibility events are passed to each popup that exists.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.GoldMatchPopup;
import com.galmeto.meshow.room.poplayout.GuardInfoPopup;
import com.galmeto.meshow.room.poplayout.GuardBuyPop;

import java.util.ArrayList;

public class RoomPopupManager extends BaseRoomPresenter implements RoomEventListener.VisibilityListener {

    private GuardBuyPop rightPop;
    private GoldMatchPopup subPop;
    private GuardInfoPopup userPop;
    private Context context;
    private View anchorView;
    private RoomCallbacks.UserClickListener popListener;
    /**
     * Applied only when subPop is created, so a later change doesn't reach a cached popup.
     */
    private boolean fadeEnabled;
    /**
     * Shared room id. It is written by showRightPop, showUserPop and onNewRoom, and read by
     * popListener when it reopens popups.
     */
    private long roomId;
    private RoomPopper popupHost;
    private com.galmeto.kkcommon.room.RoomEventListener roomInfo;

    public RoomPopupManager(Context context, com.galmeto.kkcommon.room.RoomEventListener roomInfo, View anchorView, RoomPopper popupHost,
            RoomCallbacks.UserClickListener listener) {
        this.roomInfo = roomInfo;
        this.context = context;
        this.anchorView = anchorView;
        this.popupHost = popupHost;
        popListener = new RoomCallbacks.UserClickListener() {

            @Override
            public boolean requiresLogin() {
                // With no listener, login is treated as not required.
                return listener != null ? listener.requiresLogin() : false;
            }

            @Override
            public void onNameClick(long userId, String nickname) {
                if (listener != null) {
                    listener.onNameClick(userId, nickname);
                }
            }

            @Override
            public void onShopClick() {
                if (listener != null) {
                    listener.onShopClick();
                }
            }

            @Override
            public void onPaymentClick() {
                if (listener != null) {
                    listener.onPaymentClick();
                }
            }

            @Override
            public void onRightPopupDismiss() {
                // The shared popup host is dismissed only while it is showing a GuardBuyPop, so
                // other content in the host is left alone.
                if (RoomPopupManager.this.popupHost != null
                        && RoomPopupManager.this.popupHost.getContent() instanceof GuardBuyPop
                        && RoomPopupManager.this.popupHost.isShowing()) {
                    RoomPopupManager.this.popupHost.dismiss();
                }
            }

            @Override
            public void onUserPopupShow() {
                // Uses the roomId field, not an argument.
                showUserPop(roomId);
                if (listener != null) {
                    listener.onUserPopupShow();
                }
            }

            @Override
            public void onSubPopupShow() {
                showSubPop();
                if (listener != null) {
                    listener.onSubPopupShow();
                }
            }

            @Override
            public void onTabChanged(int tab, boolean isOpen) {
                // isOpen is passed as isHori, and isFamily is always false here.
                showRightPop(roomId, tab, isOpen, false);
                if (listener != null) {
                    listener.onTabChanged(tab, isOpen);
                }
            }

            @Override
            public void onTabSelected(int tab) {
                if (listener != null) {
                    listener.onTabSelected(tab);
                }
                // The caller is notified first. Tab 1 then drops the cached userPop and tab 2 the
                // subPop, without dismissing them, so the next show builds a fresh one.
                if (tab == 1) {
                    userPop = null;
                } else if (tab == 2) {
                    subPop = null;
                }
            }

            @Override
            public void onRoomUser(long userId) {
                if (listener != null) {
                    listener.onRoomUser(userId);
                }
            }
        };
    }

    public boolean isPopShowing() {
        // The right pop counts as showing only while the host is showing GuardBuyPop content.
        return (popupHost != null && popupHost.getContent() instanceof GuardBuyPop && popupHost.isShowing())||
                (userPop != null && userPop.isShowing())||(subPop != null && subPop.isShowing());
    }

    public void dismissAll() {
        if (subPop != null) {
            subPop.dismiss();
        }
        if (rightPop != null && popListener != null) {
            // The right pop is closed through the host check in popListener, and the host's
            // dismiss listener then clears rightPop.
            popListener.onRightPopupDismiss();
        }
        if (userPop != null) {
            userPop.dismiss();
        }
    }

    @Override
    public void onDestroy2() {
        dismissAll();
        context = null;
        // After destroy, a later show would build popups with a null context and anchor.
        anchorView = null;
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {
        if (roomInfo != null) {
            // A null room or the same room id keeps the popups. A new id dismisses them and drops
            // the cached ones so they are rebuilt for it.
            if (roomId != roomInfo.getRoomId()) {
                dismissAll();
                userPop = null;
                subPop = null;
                roomId = roomInfo.getRoomId();
            }
        }
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        dismissAll();
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public void showRightPop(long roomId, int type, boolean isHori, boolean isFamily) {
        // For example, calling showRightPop(5, ...) twice while room 5's pop is cached makes the
        // second call do nothing. Once the pop is dismissed, rightPop is null and the call builds
        // it again.
        if (this.roomId != roomId || rightPop == null) {
            this.roomId = roomId;
            rightPop = new GuardBuyPop(context, roomId, type, isHori, isFamily);
            popupHost.setContent(rightPop);
            popupHost.setStatInfo(null, "305", context);
            rightPop.setUserClickListener(popListener);
            rightPop.setPopupWindow(popupHost.getPopupWindow());
            // Replaces any earlier dismiss listener on the host, and releases and clears rightPop
            // so the next call rebuilds it.
            popupHost.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (rightPop != null) {
                        rightPop.release();
                    }
                    rightPop = null;
                }
            });
            popupHost.getPopupWindow().setAnimationStyle(R.style.AnimationRightFade);
            popupHost.showAlignedTop(Gravity.BOTTOM);
        }
    }

    private void showSubPop() {
        // Built once and reused; fadeEnabled is applied only at creation.
        if (subPop == null) {
            subPop = new GoldMatchPopup(context, roomId, anchorView, popListener);
            subPop.setFollowEnabled(fadeEnabled);
        }
        subPop.show();
    }

    public void showUserPop(long roomId) {
        // roomId is updated even when userPop is cached, but a cached popup keeps the room id it
        // was built with.
        this.roomId = roomId;
        if (userPop == null) {
            userPop = new GuardInfoPopup(context, roomInfo, this.roomId, anchorView, popListener);
        }
        userPop.show();
    }

    public void updateUserList(ArrayList<Long> guardIds, ArrayList<Integer> guardLevels) {
        // Guard levels are dropped while no user popup exists.
        if (userPop != null) {
            userPop.updateGuardLevels(guardIds, guardLevels);
        }
    }

    @Override
    public void onHide() {
        if (userPop != null) {
            userPop.onHide();
        }
        if (subPop != null) {
            subPop.onHide();
        }
        if (rightPop != null) {
            rightPop.onHide();
        }
    }

    @Override
    public void onShow() {
        if (userPop != null) {
            userPop.onShow();
        }
        if (subPop != null) {
            subPop.onShow();
        }
        if (rightPop != null) {
            rightPop.onShow();
        }
    }
}
