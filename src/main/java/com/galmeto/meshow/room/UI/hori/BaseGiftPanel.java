/*
 * Drives the landscape gift popup: it builds the gift panel once, wires its stock, send,
 * selection, scroller and receiver listeners, and shows it inside the shared popup holder. It
 * registers itself with the TaskManager so parser results arrive through onResult, where one
 * status becomes a call to onGameIdLoaded, which refreshes the panel's money display on the main
 * thread. Dismissing the holder undoes what showing did: the continue-gift view fades back in and
 * the room callback is notified. onDestroy2 releases the panel and drops the TaskManager
 * registration.
 */
package com.galmeto.meshow.room.UI.hori;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftState;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftTask;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.UI.hori.popup.GiftNumPopup;
import com.galmeto.meshow.room.UI.vert.mgr.BaseGiftController;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.poplayout.GiftPopLayout;
import com.galmeto.meshow.room.poplayout.GiftScroller;
import com.galmeto.meshow.room.poplayout.HoriRoomGiftPopup;

import java.util.ArrayList;

public class BaseGiftPanel extends BaseGiftController implements ResultCallback {
    protected HoriRoomGiftPopup giftPanel;
    protected String listenerKey;
    private static final String TAG = BaseGiftPanel.class.getSimpleName();


    /**
     * Registration happens in the constructor, and the returned key is kept so onDestroy2 can
     * unregister the same listener later.
     */
    public BaseGiftPanel(Context context, View anchorView, RoomCallbacks.GiftCallback callback, RoomPopper popper, Dialog dialog, long roomId, int roomMode, RoomEventListener listener) {
        super(context, anchorView, callback, popper, dialog, roomId, roomMode, listener);
        listenerKey = TaskManager.getInstance().register(this);
    }

    @Override
    public void onGameIdLoaded(final long gameId) {
        // The id is stored at once, and the refresh is posted to the main thread so this can be
        // called from any thread; a null panel (not yet shown or already released) skips the
        // refresh.
        this.gameId = gameId;
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (giftPanel != null) {
                    giftPanel.refreshMoneyDisplay(gameId);
                }
            }
        });
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        // After the base preparation runs, any inner pop the panel left open is closed.
        if (giftPanel != null) {
            giftPanel.hidePop();
        }
    }


    /**
     * Stock listener given to the panel on every show. Confirming a stock gift swaps the holder's
     * content to a quantity picker, and the stock id it reports is the current gameId.
     */
    GiftPopLayout.StockListener giftPanelCallback = new GiftPopLayout.StockListener() {
        @Override
        public void onStockConfirmed() {
            GiftNumPopup giftNumPopup = new GiftNumPopup(context);
            giftNumPopup.setListener(new GiftNumPopup.OnNumberSelectedListener() {
                @Override
                public void onNumberSelected(int number) {
                    // Picking a number closes the picker, marks an action as pending and passes
                    // the chosen count to hideGiftPanel.
                    if (popupHolder != null) {
                        popupHolder.dismiss();
                    }
                    pendingAction = true;
                    hideGiftPanel(number);
                }
            });
            // The picker replaces the gift panel as the holder's content, so the GiftPopLayout
            // check at the end of the dismiss listener decides whether the panel's onDismissed
            // runs.
            popupHolder.setContent(giftNumPopup);

            // The picker's gravity value is also used as the holder's soft input mode; the local
            // copy is only read for the log line.
            int softInputMode = giftNumPopup.getGravity();

            DebugLog.verbose(TAG, "softInputMode = " + softInputMode);
            popupHolder.setSoftInputMode(giftNumPopup.getGravity());
            popupHolder.showAlignedTop(Gravity.BOTTOM);
        }

        @Override
        public void onStockDismissed() {

        }

        @Override
        public long getStockId() {
            return gameId;
        }
    };

    /**
     * 礼物面板
     */
    @Override
    protected void showGiftType(int mode) {
        DebugLog.info(TAG, "showGiftView send ROOM_ARTIST_RECEIVER_INFO ");
        // Nothing is shown without a room callback or while it reports busy.
        if (roomCallback == null || roomCallback.isBusy()) {
            return;
        }

        // Pending gifts are applied before the panel is created or given room and gift info.
        GiftManager.getInstance().applyPendingGifts();
        // Built through the overridable createGiftPopup and reused on later shows; onDestroy2
        // clears it, so the next show builds a fresh one.
        if (giftPanel == null) {
            giftPanel = createGiftPopup();
        }
        giftPanel.setRoomInfo(roomId, roomMode);
        giftPanel.setGiftInfo(giftInfo);

        // Only the first show after being hidden can change the shared gift mode, and only for a
        // positive mode; a mode of 0 or less keeps the mode already stored in GiftState.
        if (hidden) {
            if (mode > 0) {
                GiftState.getInstance().mode = mode;
            }
            hidden = false;
        }
        // This listener and every listener below are set again on each show, replacing the ones
        // from the previous show.
        giftPanel.setStockListener(giftPanelCallback);
        giftPanel.setSendCondition(new GiftPopLayout.SendCondition() {
            @Override
            public boolean canSend() {
                // Sending is refused when there is no room callback; otherwise its canShow
                // decides.
                return roomCallback != null ? roomCallback.canShow() : false;
            }
        });

        giftPanel.setSendListener(createPopCallback());


        giftPanel.setClickListener(clickListener);

        giftPanel.setGiftListener(new GiftPopLayout.GiftSelectListener() {
            @Override
            public void onStockGiftSelected(GiftTask gift) {
                // A toast shows the gift's key only for a repeatable stock gift whose duration,
                // max count and count are all 0 and whose key is non-empty, and only while the
                // room is not ready.
                if (gift != null && gift.isRepeatable() && gift.getDuration() == 0 && gift.getMaxCount() == 0
                        && gift.getCount() == 0 && !TextUtils.isEmpty(gift.getKey())) {
                    if (!roomCallback.isReady()) {
                        CommonUtil.showShortToast(context, gift.getKey());
                    }
                }
            }

            @Override
            public void onGiftSelected(Gift gift) {
                // Regular gifts follow the same pattern: a non-empty url is shown as a toast while
                // the room callback exists and is not ready.
                if (gift != null && !TextUtils.isEmpty(gift.getUrl())) {
                    if (roomCallback != null && !roomCallback.isReady()) {
                        CommonUtil.showShortToast(context, gift.getUrl());
                    }
                }
            }
        });
        giftPanel.setExternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap outside the panel closes the holder if it is showing.
                if (popupHolder != null && popupHolder.isShowing()) {
                    popupHolder.dismiss();
                }
            }
        });

        giftPanel.setUserListener(new GiftPopLayout.UserSelectListener() {
            @Override
            public void onUserSelected(RoomMember member) {
                // Choosing a receiver copies that member into the shared gift info.
                copyGiftInfo(GiftState.getInstance().giftInfo, member);
            }
        });
        giftPanel.setScrollerListener(new GiftScroller.OnRedIconListener() {
            @Override
            public void onRedIconsAdded(ArrayList<Integer> stockIds) {
                // Newly flagged stock ids are requested in a single message through msgSink;
                // without a sink nothing is sent.
                String jsonMessage2 = MessageJson.requestGiftsByIds(stockIds);
                if (msgSink != null) {
                    msgSink.sendMessage(jsonMessage2);
                }
            }

            @Override
            public void onRedIconsCleared() {
                // The red dot is cleared only when no stock gift is selected, and the UI handler
                // is then sent message 1 carrying false.
                if (!GiftManager.getInstance().hasSelectedStockGift()) {
                    giftPanel.setRedDotVisible(false);
                    Message message = uiHandler.obtainMessage(1);
                    message.obj = false;
                    uiHandler.sendMessage(message);
                }
            }
        });

        giftPanel.setRoomHelper(msgSink);

        popupHolder.setContent(giftPanel);
        popupHolder.setStatInfo(StatRemark.getPageName("300"), "11", context);

        // Page type two or a small layout aligns the popup to the right, otherwise it is aligned
        // to the bottom; both branches set 250 ms fades.
        if (isPageTypeTwo() || shouldUseSmallLayout()) {

            popupHolder.showAlignedTop(Gravity.RIGHT);
            fadeOutAnim.setDuration(250);
            fadeInAnim.setDuration(250);
        } else {
            popupHolder.showAlignedTop(Gravity.BOTTOM);
            fadeOutAnim.setDuration(250);
            fadeInAnim.setDuration(250);
        }

        // When the continue-gift view is on screen it is hidden and faded out. It stays
        // unclickable during the fade, and the room callback is detached once the fade ends.
        if (continueGiftView != null && continueGiftView.isShown()) {
            continueGiftView.setVisibility(View.GONE);
            continueGiftView.clearAnimation();
            continueGiftView.startAnimation(fadeOutAnim);
            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (continueGiftView != null) {
                        continueGiftView.setClickable(false);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (continueGiftView != null) {
                        continueGiftView.setClickable(true);
                    }
                    if (roomCallback != null) {
                        roomCallback.onDetach();
                    }
                }
            });
        }

        popupHolder.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (giftPanel != null) {
                    giftPanel.onHide();
                }
                // removeAttribute both reads and clears KEEP_GIFT, so a stored value skips the
                // reset and onClose for this one dismissal only; with no value stored, giftSent is
                // reset and the room callback is closed.
                if (KKCommonApplication.getInstance().removeAttribute(KEEP_GIFT) == null) {
                    giftSent = false;
                    roomCallback.onClose();
                }
                // The continue-gift view returns only while message 2 is still queued on the UI
                // handler. The fade-in mirrors the fade-out and reattaches the room callback when
                // it ends.
                if (uiHandler.hasMessages(2) && continueGiftView != null) {
                    continueGiftView.setVisibility(View.VISIBLE);
                    continueGiftView.clearAnimation();
                    continueGiftView.startAnimation(fadeInAnim);
                    fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            if (continueGiftView != null) {
                                continueGiftView.setClickable(false);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (continueGiftView != null) {
                                continueGiftView.setClickable(true);
                            }
                            if (roomCallback != null) {
                                roomCallback.onAttach();
                            }
                        }
                    });


                }

                // This check runs last because the holder may be showing the number picker instead
                // of the panel.
                if (popupHolder.getContent() instanceof GiftPopLayout) {
                    if (giftPanel != null) {
                        giftPanel.onDismissed();
                    }
                }
            }
        });
    }

    /**
     * Subclasses override this hook to supply another popup; the default anchors to the holder's
     * anchor view.
     */
    protected HoriRoomGiftPopup createGiftPopup() {
        return new HoriRoomGiftPopup(context, popupHolder.getAnchorView());
    }

    /**
     * The default keeps the bottom-aligned layout; a subclass returning true gets the
     * right-aligned one.
     */
    protected boolean shouldUseSmallLayout() {
        return false;
    }


    @Override
    public void onDestroy2() {
        // The base teardown runs first, then the panel is released and nulled, then the listener
        // is unregistered with the key from the constructor; an empty key skips that call.
        super.onDestroy2();
        if (giftPanel != null) {
            giftPanel.release();
            giftPanel = null;
        }
        if (!TextUtils.isEmpty(listenerKey)) {
            TaskManager.getInstance().unregister(listenerKey);
        }
    }

    @Override
    public void onResult(BaseParser baseParser) throws Exception {
        // Only ParseResult instances are handled, and of those only the one status below. Its time
        // value is passed on as the game id; every other status is ignored.
        if (baseParser != null && baseParser instanceof ParseResult) {
            switch (baseParser.getStatus()) {
                case -65421:
                    ParseResult parseResult = (ParseResult) baseParser;
                    long nowTime = parseResult.getTime();
                    onGameIdLoaded(nowTime);
                    break;
            }
        }
    }
}
