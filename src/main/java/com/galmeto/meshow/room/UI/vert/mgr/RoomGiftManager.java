/*
 * Runs the vertical room's gift panel on top of BaseGiftController, building the panel once,
 * rewiring it and showing it in a popup, and tracking a nobility-state map and a stock id. On
 * initialize it registers with TaskManager for parser results and loads the nobility map. onResult
 * turns parser statuses either into a new stock id or into panel actions taken only while the
 * popup shows. Showing the panel fades out the continue-gift view, and dismissing it fades that
 * view back in when a uiHandler message 2 is pending. Confirming a stock gift inflates a count
 * input and dismisses the popup with a KEEP_GIFT flag so the panel's dismiss handler skips its
 * close path.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftState;
import com.galmeto.kkcommon.room.gift.GiftTask;
import com.galmeto.kkcommon.service.ServiceRegistry;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.GiftPopLayout;
import com.galmeto.meshow.room.poplayout.GiftScroller;
import com.galmeto.meshow.room.poplayout.VertRoomGiftPop2;

import java.util.ArrayList;
import java.util.HashMap;

public class RoomGiftManager extends BaseGiftController implements ResultCallback<BaseParser> {
    private static final String TAG = RoomGiftManager.class.getSimpleName();

    protected VertRoomGiftPop2 giftPanel;
    /**
     * Key returned by TaskManager.register in initialize; onDestroy2 unregisters with it only when
     * it is non-empty.
     */
    protected String listenerKey;

    /**
     * Counts from the data service. It is null until loaded or when the last load returned null,
     * and it is handed to the panel as its params even when null.
     */
    private HashMap<String, Integer> nobilityStates;

    public RoomGiftManager(Context context, View root, RoomCallbacks.GiftCallback callback, RoomPopper popupHolder, Dialog dialog, long roomId, int roomMode) {
        super(context, root, callback, popupHolder, dialog, roomId, roomMode);
    }

    public RoomGiftManager(Context context, View root, RoomCallbacks.GiftCallback callback, RoomPopper popupHolder, Dialog dialog, long roomId, int roomMode, RoomEventListener listener) {
        super(context, root, callback, popupHolder, dialog, roomId, roomMode, listener);
    }

    @Override
    protected void initialize(Context context, View root, RoomCallbacks.GiftCallback callback, RoomPopper popupHolder, Dialog dialog, long roomId, int roomMode, RoomEventListener listener) {
        super.initialize(context, root, callback, popupHolder, dialog, roomId, roomMode, listener);

        listenerKey = TaskManager.getInstance().register(this);

        fetchNobilityState(context);
    }

    /**
     * Stores the id reported for status -65421 and forwards it to the panel on the main thread,
     * because onResult may arrive off the UI thread.
     */
    @Override
    public void onGameIdLoaded(final long id) {
        gameId = id;
        postToMain(new Runnable() {
            @Override
            public void run() {
                // A panel not yet built is skipped; getStockId in panelListener still returns the
                // stored id.
                if (giftPanel != null) {
                    giftPanel.onMoneyChanged(id);
                }
            }
        });
    }

    private void fetchNobilityState(Context context) {
        // Without a data service nothing is loaded and nobilityStates keeps its previous value.
        if (ServiceRegistry.getInstance().getDataService() != null) {
            ServiceRegistry.getInstance().getDataService().loadCounts(context, new com.galmeto.kkcommon.ResultCallback<HashMap<String, Integer>>() {
                @Override
                public void onResult(HashMap<String, Integer> data) {
                    // A null result clears the map, so hasNobilityState turns false. A non-null
                    // result also refreshes an already built panel and calls onShow on it.
                    if (data == null) {
                        nobilityStates = null;
                    } else {
                        nobilityStates = data;
                        if (giftPanel != null) {
                            giftPanel.setParams(data);
                            giftPanel.onShow();
                        }
                    }
                }
            });
        }
    }

    /**
     * True only when the map exists and its nobilityState entry is above zero: 2 gives true, while
     * 0, a missing key or a missing map give false.
     */
    public boolean hasNobilityState() {
        if (nobilityStates == null)
            return false;

        Integer nobility = nobilityStates.get("nobilityState");

        return nobility != null && nobility > 0;
    }

    @Override
    public void onStateCleared() {
        super.onStateCleared();
        // The reload is delayed 500 ms through mainHandler rather than run at once.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchNobilityState(context);
            }
        }, 500);
    }

    @Override
    public void onActivityResult2(long req, int resultCode, Intent data) {
        super.onActivityResult2(req, resultCode, data);
        // Only request code 1 reloads the nobility map; other codes reach just the base class.
        if (req == 1L) {
            fetchNobilityState(context);
        }
    }

    /**
     * Builds the panel lazily, then rewires all of its listeners and shows it on every call. Does
     * nothing while the room callback is missing or reports itself busy.
     */
    @Override
    protected void showGiftType(int type) {
        if (roomCallback == null || roomCallback.isBusy()) {
            return;
        }

        // Pending gifts are applied before the panel is created or given gift info.
        GiftManager.getInstance().applyPendingGifts();

        if (null == giftPanel) {
            giftPanel = createGiftPanel();
        }

        giftPanel.setParams(nobilityStates);
        giftPanel.setRoomInfo(roomId, roomMode);
        giftPanel.setGiftInfo(giftInfo);
        // The type is applied only on the first show after hidden was set, and only when positive;
        // a type of 0 keeps the mode already in GiftState.
        if (hidden) {
            if (type > 0)
                GiftState.getInstance().mode = type;
            hidden = false;
        }
        giftPanel.setStockListener(panelListener);
        // Sending is allowed only while a room callback exists and reports canShow true.
        giftPanel.setSendCondition(new GiftPopLayout.SendCondition() {
            @Override
            public boolean canSend() {
                return roomCallback != null ? roomCallback.canShow() : false;
            }
        });
        giftPanel.setSendListener(createPopCallback());
        giftPanel.setClickListener(clickListener);
        giftPanel.setGiftListener(new GiftPopLayout.GiftSelectListener() {
            @Override
            public void onStockGiftSelected(GiftTask giftTask) {
                // The key is shown as a toast only for a repeatable stock task whose duration, max
                // count and count are all 0 and whose key is non-empty, while the room callback
                // exists but is not ready.
                if (giftTask != null && giftTask.isRepeatable()
                        && giftTask.getDuration() == 0
                        && giftTask.getMaxCount() == 0
                        && giftTask.getCount() == 0
                        && !TextUtils.isEmpty(giftTask.getKey())
                        && roomCallback != null
                        && !roomCallback.isReady()) {
                    CommonUtil.showShortToast(context, giftTask.getKey());
                }
            }

            @Override
            public void onGiftSelected(Gift gift) {
                // Same pattern for regular gifts: a non-empty url is toasted only while the
                // callback exists and is not ready.
                if (gift != null && !TextUtils.isEmpty(gift.getUrl()) && roomCallback != null && !roomCallback.isReady()) {
                    CommonUtil.showShortToast(context, gift.getUrl());
                }
            }
        });
        giftPanel.setExternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupHolder != null && popupHolder.isShowing()) {
                    popupHolder.dismiss();
                }
            }
        });
        giftPanel.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (roomCallback != null) {
                    roomCallback.onStop();
                    // onStockConfirmed puts KEEP_GIFT just before it dismisses the popup, and
                    // removeAttribute returning null is treated as no flag. Only in that no-flag
                    // case are giftSent reset and onClose called; in the flagged case onStop still
                    // runs but onClose does not.
                    if (KKCommonApplication.getInstance().removeAttribute(KEEP_GIFT) == null) {
                        giftSent = false;
                        roomCallback.onClose();
                    }
                }
            }
        });
        giftPanel.setUserListener(new GiftPopLayout.UserSelectListener() {
            @Override
            public void onUserSelected(RoomMember member) {
                copyGiftInfo(GiftState.getInstance().giftInfo, member);
            }
        });
        giftPanel.setUserListener(new GiftScroller.OnPreClickListener() {
            @Override
            public boolean canPreClick() {
                // Pre-clicks in the scroller are allowed only when the callback exists and is
                // ready.
                return roomCallback != null && roomCallback.isReady();
            }
        });
        giftPanel.setScrollerListener(new GiftScroller.OnRedIconListener() {
            @Override
            public void onRedIconsAdded(ArrayList<Integer> redIcons) {
                // The red icon ids become a gift request message, handed to msgSink through
                // onTitleChanged when a sink is set.
                String msg = MessageJson.requestGiftsByIds(redIcons);
                if (msgSink != null)
                    msgSink.onTitleChanged(msg);
            }

            @Override
            public void onRedIconsCleared() {
                // While a stock gift is still selected the red dot stays. Otherwise it is hidden
                // and message 1 with obj false goes to uiHandler.
                if (!GiftManager.getInstance().hasSelectedStockGift()) {
                    giftPanel.setRedDotVisible(false);
                    Message msg = uiHandler.obtainMessage(1);
                    msg.obj = false;
                    uiHandler.sendMessage(msg);
                }
            }
        });
        giftPanel.setRoomHelper(msgSink);
        popupHolder.setContent(giftPanel);
        popupHolder.setStatInfo(StatRemark.getPageName("300"), "11", context);
        // Both layouts use 250 ms fades and differ only in alignment: RIGHT for page type two,
        // BOTTOM otherwise. The durations are set before the fades below start.
        if (isPageTypeTwo()) {
            popupHolder.showAlignedTop(Gravity.RIGHT);
            fadeOutAnim.setDuration(250);
            fadeInAnim.setDuration(250);
        } else {
            popupHolder.showAlignedTop(Gravity.BOTTOM);
            fadeOutAnim.setDuration(250);
            fadeInAnim.setDuration(250);
        }

        // The continue-gift view is hidden only if it is currently shown. It stays unclickable
        // during the fade-out, and onDetach runs when the fade ends.
        if (null != continueGiftView && continueGiftView.isShown()) {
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
                public void onAnimationEnd(Animation animation) {
                    if (continueGiftView != null) {
                        continueGiftView.setClickable(true);
                    }
                    if (roomCallback != null) {
                        roomCallback.onDetach();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        popupHolder.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (giftPanel != null) {
                    giftPanel.onHide();
                }

                // The view comes back only if uiHandler still has message 2 queued. It then fades
                // in, stays unclickable until the fade ends, and onAttach runs.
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
                        public void onAnimationEnd(Animation animation) {
                            if (continueGiftView != null) {
                                continueGiftView.setClickable(true);
                            }
                            if (roomCallback != null) {
                                roomCallback.onAttach();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                }

                // The scroller is paused only when the popup still holds a GiftPopLayout.
                if (popupHolder.getContent() instanceof GiftPopLayout && giftPanel != null) {
                    giftPanel.pauseGiftScroller();
                }
            }
        });
    }

    public void hideInputKeyboard() {
        // inputEdit stays null until onStockConfirmed inflates the count input.
        if (inputEdit != null) {
            CommonUtil.hideKeyboard(context, inputEdit);
        }
    }

    /**
     * Handed to the panel on every showGiftType; getStockId returns whatever gameId onGameIdLoaded
     * last stored.
     */
    GiftPopLayout.StockListener panelListener = new GiftPopLayout.StockListener() {

        @Override
        public long getStockId() {
            return gameId;
        }

        @Override
        public void onStockConfirmed() {
            // The stub is inflated only on the first confirmation; once bottomLayout is non-null,
            // later calls reuse the same views.
            if (null == bottomLayout) {
                ((ViewStub) rootView.findViewById(R.id.stub_gift_num)).inflate();
                bottomLayout = (LinearLayout) rootView.findViewById(R.id.gift_num_layout);
                inputEdit = (EditText) rootView.findViewById(R.id.gift_num);
                inputEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Any non-empty text enables the send button and empty text disables it.
                        // sendButton is looked up just below, before any text can change.
                        if (s != null && s.length() > 0) {
                            sendButton.setBackgroundResource(R.drawable.kk_button_rect_solid_40);
                            sendButton.setTextColor(context.getResources().getColor(R.color.kk_333333));
                            sendButton.setClickable(true);
                        } else {
                            sendButton.setBackgroundResource(R.drawable.kk_button_rect_solid_45_disable);
                            sendButton.setTextColor(context.getResources().getColor(R.color.kk_text_white));
                            sendButton.setClickable(false);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                sendButton = (Button) rootView.findViewById(R.id.gift_sure);
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only numeric text sends: "5" calls hideGiftPanel(5). "5a", or a value
                        // beyond int range, throws NumberFormatException, which is printed, and
                        // nothing is sent.
                        String count = inputEdit.getText().toString();
                        if (count != null && !"".equals(count)) {
                            try {
                                int temp = Integer.valueOf(count);
                                hideGiftPanel(temp);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            // Runs only when the count bar is not already showing, so repeated confirmations
            // change nothing more.
            if (bottomLayout != null && !bottomLayout.isShown()) {
                bottomLayout.setVisibility(View.VISIBLE);
                if (popupHolder != null && popupHolder.isShowing()) {
                    // The flag is put before dismiss for the panel's dismiss handler, which skips
                    // onClose when it finds the flag.
                    pendingAction = true;
                    KKCommonApplication.getInstance().putAttribute(KEEP_GIFT, 1);
                    popupHolder.dismiss();
                }

                if (inputEdit != null) {
                    inputEdit.setFocusable(true);
                    inputEdit.setFocusableInTouchMode(true);
                    inputEdit.requestFocus();
                    // The login check is posted to the input's queue, so it runs after the focus
                    // request above.
                    inputEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showLoginCheck(context);
                        }
                    });

                    if (roomCallback != null) {
                        roomCallback.onEnd();
                    }
                }
            }
        }

        @Override
        public void onStockDismissed() {
        }
    };


    /**
     * Factory for the lazily built panel, anchored at the popup holder's anchor view; overriding
     * it changes the panel type that showGiftType builds.
     */
    protected VertRoomGiftPop2 createGiftPanel() {
        return new VertRoomGiftPop2(context, popupHolder.getAnchorView());
    }


    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        if (giftPanel != null) {
            // Only an already built panel is refreshed; none is created here.
            giftPanel.requestUpdate();
        }
    }


    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (null != giftPanel) {
            giftPanel.release();
            // Nulling the panel means a later showGiftType builds a new one.
            giftPanel = null;
        }

        if (!TextUtils.isEmpty(listenerKey))
            TaskManager.getInstance().unregister(listenerKey);

    }

    @Override
    public void onResult(BaseParser parser) throws Exception {

        // Only ParseResult parsers are handled; null or any other parser type is ignored.
        if (parser == null)
            return;

        if (!(parser instanceof ParseResult))
            return;

        switch (parser.getStatus()) {

            case -65421:
                // For this status the ParseResult time value is taken as the stock id.
                onGameIdLoaded(((ParseResult) parser).getTime());
                break;
            case -65437:
                // The three panel actions run only while the popup is showing and the panel
                // exists; otherwise the status is dropped.
                if (isPopupShowing() && giftPanel != null) {
                    giftPanel.resumeGiftScroller();
                }
                break;
            case -65436:
                if (isPopupShowing() && giftPanel != null) {
                    giftPanel.clickSendButton();
                }
                break;
            case -65435:
                if (isPopupShowing() && giftPanel != null) {
                    giftPanel.selectLastTab();
                }
                break;
            default:
                break;

        }
    }


}
