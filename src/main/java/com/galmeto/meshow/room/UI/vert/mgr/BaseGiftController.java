/*
 * Base room presenter for sending gifts: it keeps the list of possible gift targets in the shared
 * GiftState singleton, turns a chosen gift, target and count into a JSON message sent through the
 * RoomEventListener sink, and drives a combo button that resends the last gift. All UI changes go
 * through GiftUiHandler as numbered messages, so callers on other threads only post codes. The
 * expected order is initialize, then onBeforeNewRoom and onNewRoom for each room, then onDestroy2.
 * Every change to GiftState.items takes the BaseGiftController.class lock, which all instances
 * share. Subclasses supply showGiftType and onGameIdLoaded.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.room.parser.GiftParser;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftState;
import com.galmeto.kkcommon.room.gift.GiftTask;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.ScheduleEntry;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.RoundProgressBar;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.GiftAnimController;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.VipPurchaseHolder;
import com.galmeto.meshow.room.chat.GiftComboManager;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.meshow.room.chat.GiftComboMessage;
import com.galmeto.meshow.room.chat.GiftWinChatItem;
import com.galmeto.meshow.room.guide2.GiftGuideDialog;
import com.galmeto.meshow.room.poplayout.GiftPopLayout;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.room.widget.ComboNumberLayout;
import com.galmeto.meshow.room.widget.GiftComboBtn;
import com.galmeto.nativegame.clawdoll.ClawDollGame;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * IRoom presenter of Gift
 */
public abstract class BaseGiftController extends BaseRoomPresenter implements com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.HostListener, com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.StateListener, com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.PageListener {

    public static String KEEP_GIFT = "keep_gift";
    /**
     * Static, so the recent-target history is shared by every controller instance. setCurrentGift
     * moves an entry to the end, and onBeforeShow empties it for all instances.
     */
    protected static ArrayList<RoomMember> recentGifts = new ArrayList<RoomMember>();
    private static final String TAG = BaseGiftController.class.getSimpleName();
    protected EditText inputEdit;
    protected LinearLayout bottomLayout;
    protected com.galmeto.kkcommon.room.RoomEventListener msgSink;
    /**
     * Created first in initialize, because later steps and lifecycle methods post to it without a
     * null check.
     */
    protected GiftUiHandler uiHandler;
    private Dialog popDialog;
    protected Context context;
    protected View rootView;
    protected long roomId;
    protected GiftBundle roomInfo;

    protected RoomPopper popupHolder;
    protected int roomMode;
    /**
     * When true, the next hideGiftPanel clears it and calls showGiftType with that call's type, so
     * a queued page opens once after the panel hides.
     */
    protected boolean pendingAction = false;
    protected boolean hidden = false;
    /**
     * -1 means no pending page. Message 4 applies a value of 0 or more to GiftState.page and then
     * resets it to -1.
     */
    protected int pendingGiftType = -1;
    protected Button sendButton;
    protected RoomCallbacks.GiftCallback roomCallback;
    protected Animation fadeInAnim, fadeOutAnim;
    // views
    protected View continueGiftView;
    private GiftComboBtn comboBtn;
    private RoundProgressBar comboProgress;
    private ImageView giftImage;
    /**
     * Sum of every count sent by sendGift and by combo presses since the last combo finish.
     * onFinish multiplies it by the saved gift's getSortTime() and sets it back to 0.
     */
    private int totalCount = 0;
    /**
     * Threshold compared in the combo onFinish, 50 * 1000 = 50000 by default, and changeable
     * through setMinRunWay.
     */
    private long minRunWay = 50 * 1000;

    VipPurchaseHolder roomHelper;
    /**
     * lastTotalPrice, lastGiftId and lastGiftCount hold the last sendGift call, so a combo press
     * resends the same gift id and count.
     */
    private long lastTotalPrice;
    private int lastGiftId;
    private int lastGiftCount;
    private GiftAnimController countdownHelper;
    protected ScheduleEntry giftInfo;

    private GiftAnimController.GiftTickListener countdownListener;
    private boolean isStopped = false;
    protected boolean giftSent;
    private boolean isInBackground = false;
    /**
     * Stays 0 until requestGameId gets a successful result.
     */
    protected long gameId = 0;
    /**
     * Shared click handler: a view whose tag is Boolean true opens through the callback, while a
     * null or false tag takes the payment branch. Nothing runs while the callback reports busy.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (roomCallback != null) {
                if (roomCallback.isBusy()) return;
            }
            boolean isGiftType = false;
            if (v.getTag() != null) {
                isGiftType = (Boolean) v.getTag();
            }
            if (isGiftType) {
                if (roomCallback != null) {
                    roomCallback.onOpen();
                }
            } else {
                popupHolder.dismiss();

                CommonSettings.getInstance().setPendingTag("309");

                // The page statistic is recorded only when the payment screen actually starts.
                if (CommonUtil.startPaymentMethodsForRoom(context, roomId)) {
                    StatRemark.insertPage(context, "309", "30906");
                }
            }
        }
    };
    /**
     * Built in initialize after rootView is set. Later lifecycle and keyboard methods call it
     * directly.
     */
    GiftComboManager chatPanel;

    public boolean isGiftSent() {
        return giftSent;
    }

    /**
     * Called from requestGameId only when the result reports success, after gameId has been
     * stored.
     */
    public abstract void onGameIdLoaded(long gameId);

    @Override
    public void onHostIdChanged(long roomTime) {

    }

    public BaseGiftController(Context ctx, View view,
                              RoomCallbacks.GiftCallback roomCb,
                              RoomPopper popupHolder,
                              Dialog gotoRechargeDialog,
                              final long roomId, int pageType) {
        // Uses createDefaultRoomCallback as the message sink, and every method of that listener is
        // empty, so sendGiftMessage output goes nowhere unless a subclass overrides it. The call
        // happens during construction, before subclass fields are set.
        initialize(ctx, view, roomCb, popupHolder, gotoRechargeDialog, roomId, pageType, createDefaultRoomCallback());
    }

    public BaseGiftController(Context ctx, View rootView,
                              RoomCallbacks.GiftCallback roomCallback,
                              RoomPopper popper,
                              Dialog gotoRechargeDialog,
                              long roomId, int roomMode,
                              com.galmeto.kkcommon.room.RoomEventListener listener) {
        initialize(ctx, rootView, roomCallback, popper, gotoRechargeDialog, roomId, roomMode, listener);
    }

    @Override
    public void setGameDisabled(boolean isVisible) {
        // Null-checked because chatPanel is assigned late in initialize.
        if (chatPanel != null) {
            chatPanel.setPaused(isVisible);
        }
    }

    @Override
    public void onStateCleared() {

    }

    @Override
    public void onStateReset() {
        // Posted so that onToggle(false) runs on the handler's looper thread rather than on the
        // caller's thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (roomCallback != null) {
                    roomCallback.onToggle(false);
                }
            }
        });
    }

    @Override
    public void onStateChanged(boolean success, long roomId) {

    }

    /**
     * Copies getBirthday, getCountry and getLocation from source into target. artistId is copied
     * only when the source is itself a RoomMember. A null on either side makes the call do
     * nothing.
     */
    protected void copyGiftInfo(RoomMember target, UserInfo2 source) {
        if (target == null || source == null) {
            return;
        }
        target.setBirthday(source.getBirthday());
        target.setCountry(source.getCountry());
        target.setLocation(source.getLocation());
        if (source instanceof RoomMember) {
            RoomMember sourceMember = (RoomMember) source;
            target.artistId = sourceMember.artistId;
        }
    }

    protected void clearUnusedGifts() {
        synchronized (BaseGiftController.class) {
            if (GiftState.getInstance().items != null && GiftState.getInstance().items.size() > 0) {
                // Walks from the end so that remove(i) does not shift entries that have not been
                // checked yet. Only non-null entries whose isSilent is false are removed; null and
                // silent entries stay.
                for (int i = GiftState.getInstance().items.size() - 1; i >= 0; i--) {
                    if (GiftState.getInstance().items.get(i) != null && GiftState.getInstance().items.get(i).isSilent == false) {
                        GiftState.getInstance().items.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Drops non-silent entries that belong to another room. For example, with roomId 100 and
     * entries whose getBirthday values are 100, 200 and 300 (the last one silent), only the 200
     * entry is removed. Null entries are kept because the inner check needs a non-null entry.
     */
    private void clearOtherRoomGifts() {
        synchronized (BaseGiftController.class) {
            if (GiftState.getInstance().items != null && GiftState.getInstance().items.size() > 0) {
                for (int i = GiftState.getInstance().items.size() - 1; i >= 0; i--) {
                    if (GiftState.getInstance().items.get(i) == null || roomId != GiftState.getInstance().items.get(i).getBirthday()) {
                        if (GiftState.getInstance().items.get(i) != null && GiftState.getInstance().items.get(i).isSilent == false) {
                            GiftState.getInstance().items.remove(i);
                        }
                    }
                }
            }
        }
    }

    protected void clearGiftList() {
        synchronized (BaseGiftController.class) {
            if (GiftState.getInstance().items != null && GiftState.getInstance().items.size() > 0) {
                for (int i = GiftState.getInstance().items.size() - 1; i >= 0; i--) {
                    // Removes every entry from the end of the list, leaving the same list object
                    // empty.
                    GiftState.getInstance().items.remove(i);
                }
            }
        }
    }

    /**
     * Adds up to two targets built from giftInfo's two badges, using the badge id, the badge name
     * and iconPrefix + suffix as the icon. An equal entry already in the list is not added again.
     * Nothing is added while giftInfo is null, which is the case right after onBeforeNewRoom.
     */
    private void addPresetGifts() {
        synchronized (BaseGiftController.class) {
            if (GiftState.getInstance().items != null && giftInfo != null) {
                Badge badgeE1 = giftInfo.firstBadge;
                Badge badgeE2 = giftInfo.secondBadge;
                if (badgeE1 != null) {
                    RoomMember item = new RoomMember(badgeE1.id, badgeE1.name, giftInfo.iconPrefix + badgeE1.suffix);
                    if (!GiftState.getInstance().items.contains(item)) {
                        GiftState.getInstance().items.add(item);
                    }
                }
                if (badgeE2 != null) {
                    RoomMember item = new RoomMember(badgeE2.id, badgeE2.name, giftInfo.iconPrefix + badgeE2.suffix);
                    if (!GiftState.getInstance().items.contains(item)) {
                        GiftState.getInstance().items.add(item);
                    }
                }
            }
        }
    }

    /**
     * A null info is ignored. Pruning runs before the presets are added, so new badge entries are
     * not affected by the prune.
     */
    public void setGiftInfo(ScheduleEntry info) {
        if (info != null) {
            this.giftInfo = info;
            clearOtherRoomGifts();
            addPresetGifts();
        }
    }

    /**
     * Clears giftInfo, prunes entries from other rooms, and copies the room's data into the
     * current target only if that target is not silent. It then adds the room's own entry unless
     * an equal one is present.
     */
    public void resetGiftState() {
        giftInfo = null;
        clearOtherRoomGifts();
        if (roomInfo != null && GiftState.getInstance().giftInfo != null && !GiftState.getInstance().giftInfo.isSilent) {
            copyGiftInfo(GiftState.getInstance().giftInfo, roomInfo);
        }
        if (roomInfo == null) // a live page made before its room's info arrives
            return;
        RoomMember roomInfoMember = new RoomMember(roomInfo.getBirthday(), roomInfo.getCountry(), roomInfo.getLocation());
        synchronized (BaseGiftController.class) {
            if (!GiftState.getInstance().items.contains(roomInfoMember)) {
                GiftState.getInstance().items.add(roomInfoMember);
            }
        }
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public void onPageHidden() {
    }

    /**
     * Returns a listener whose methods all do nothing. Only the first constructor uses it, and
     * subclasses may override it.
     */
    protected RoomEventListener createDefaultRoomCallback() {
        return new RoomEventListener() {
            @Override
            public void onTitleChanged(String titleString) {
            }

            @Override
            public void onLoaded() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onFailed(int errorCode, String errorString) {
            }

            @Override
            public void onStopped() {
            }
        };
    }

    public VipPurchaseHolder getRoomHelper() {
        return roomHelper;
    }

    /**
     * Order matters: msgSink is assigned before initCountdown because GiftAnimController is built
     * with it, and rootView is set before GiftComboManager is created. GiftState is cleared before
     * the game id request goes out.
     */
    protected void initialize(Context context, View rootView,
                              RoomCallbacks.GiftCallback roomCallback, RoomPopper popupHolder,
                              Dialog gotoRechargeDialog,
                              long roomId, int roomMode,
                              com.galmeto.kkcommon.room.RoomEventListener listener) {
        uiHandler = new GiftUiHandler(this);
        this.context = context;
        this.rootView = rootView;
        this.roomCallback = roomCallback;
        this.popupHolder = popupHolder;
        this.popDialog = gotoRechargeDialog;
        this.roomId = roomId;
        this.roomMode = roomMode;
        this.msgSink = listener;
        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.kk_fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.kk_fade_out);

        roomHelper = new VipPurchaseHolder();
        initCountdown();
        chatPanel = new GiftComboManager(context, this.rootView, isPageTypeTwo());
        GiftState.getInstance().clearAll();
        requestGameId();
    }

    /**
     * A failed result leaves gameId at 0 and does not call onGameIdLoaded. The stored value comes
     * from getGameMoney().
     */
    protected void requestGameId() {
        // 拿到gameId
        TaskRegistry.getInstance().submit(new ClawDollGame(this.context, new ResultCallback<ClawDollGame.ClawDollInfo>() {
            @Override
            public void onResult(ClawDollGame.ClawDollInfo result) throws Exception {
                if (result.isSuccess()) {
                    gameId = result.getGameMoney();
                    onGameIdLoaded(gameId);
                }
            }
        }));

    }

    // IRoom lifecycle
    @Override
    public void onBeforeNewRoom() {
        super.onBeforeNewRoom();
        // Setting isStopped makes addChatRoomMessage ignore messages until onNewRoom clears
        // it.
        isStopped = true;
        // Clears chat messages and layouts and forgets giftInfo, so the next onNewRoom's
        // addPresetGifts adds nothing unless setGiftInfo runs again.
        chatPanel.clearMessages();
        chatPanel.resetLayouts();
        giftInfo = null;
        isInBackground = false;
        GiftState.getInstance().clearAll();
        GiftManager.getInstance().clearUnlockGiftList();
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        // close the gift panel
        if (uiHandler != null) {
            // Message 5 dismisses the gift popup only if its content is a GiftPopLayout.
            uiHandler.sendEmptyMessage(5);
        }
        if (countdownHelper != null) {
            countdownHelper.release();
        }
        // Removes the manager's categories of type 2 along with the shared gift state and unlock
        // list.
        GiftManager.getInstance().removeCategoriesOfType(2);
        GiftState.getInstance().clearAll();
        GiftManager.getInstance().clearUnlockGiftList();
        isInBackground = false;
    }

    @Override
    public void onNewRoom(final GiftBundle roomInfo) {
        isStopped = false;
        // Setting -1 clears the current target's getBirthday before any room data is copied in.
        GiftState.getInstance().giftInfo.setBirthday(-1L);
        synchronized (BaseGiftController.class) {
            if (GiftState.getInstance().items != null) {
                GiftState.getInstance().items.clear();
            }
        }
        addPresetGifts();
        if (roomInfo != null) {
            // Compared against the old roomId before it is overwritten, so the current target
            // loses its silent mark only when the room really changes.
            if (roomId != roomInfo.getBirthday()) {
                GiftState.getInstance().giftInfo.isSilent = false;
            }
            this.roomInfo = roomInfo;
            this.roomId = roomInfo.getBirthday();
            this.roomMode = roomInfo.getPageNo();
            // Copies the room into the current target and adds the room's own entry to the list.
            updateGiftFromRoom(roomInfo);
        }

        // Also clears the input and hides the bottom layout. If pendingAction is set,
        // showGiftType(1) runs.
        hideGiftPanel(1);
    }

    protected void updateGiftFromRoom(UserInfo2 source) {
        synchronized (BaseGiftController.class) {
            if (source != null) {
                copyGiftInfo(GiftState.getInstance().giftInfo, source);
                RoomMember roomShow = new RoomMember(source.getBirthday(), source.getCountry(), source.getLocation());
                if (!GiftState.getInstance().items.contains(roomShow)) {
                    GiftState.getInstance().items.add(roomShow);
                }
            }
        }
    }

    @Override
    public void onPageChanged(final int giftId) {
    }

    public void onSpecialEventText(final String specialGiftInfo, final int anchorId, final int giftId) {
        // The 50 ms delay runs tryShowGift after the current handler work. It runs on the
        // handler's thread.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatPanel.tryShowGift(specialGiftInfo, anchorId, giftId);
            }
        }, 50);
    }

    /** A gift the room server tells of (10010208) into the gift banner, its combo moving this controller's progress. */
    public void addGiftMessage(Context context, GiftMessageParser2 msg) {
        addChatRoomMessage(new GiftWinChatItem(context, new GiftComboMessage.LevelListener() {
            @Override
            public void onLevelChanged(int level, int combo) {
                updateComboProgress(level, combo);
            }
        }, msg.getRoomId(), msg.getSenderInfo(), msg.getReceiverInfo(), msg.getGiftCount(), msg.getSendPrice(),
                msg.getUnit(), msg.getGiftName(), msg.getGiftDesc(), msg.hitId, msg.hitTimes));
    }

    /**
     * Messages that arrive between onBeforeNewRoom and onNewRoom are dropped because isStopped is
     * true then.
     */
    public void addChatRoomMessage(GiftWinChatItem item) {
        DebugLog.debug("hsw", "Receive Gift hitTimes=" + item.levelCount);
        if (!isStopped) {
            // if hit times reach limitation, dismiss the pop view now.
            if (item.isLastHit() && popupHolder != null && popupHolder.isShowing()) {
                popupHolder.dismiss();
            }
            if (item != null) {
                chatPanel.addMessage(item);
            }
        }
    }

    // gift UI
    private boolean isBusy() {
        // Busy here means login is still required. Message 4 skips the pending page while this is
        // true.
        return CommonSettings.getInstance().isLoginRequired();
    }

    // Gift panel button.
    public void onShowGiftPanel() {
        if (uiHandler != null) {
            StatRemark.insertRemarkArgs("300", "30016", new String[]{"param", GiftGuideDialog.hasTappedFinish ? "2" : "1"});

            uiHandler.sendEmptyMessage(3);

            if (roomCallback != null) {
                giftSent = true;
                roomCallback.onRefresh();
            }
        }
        if (!AppSettings.getInstance().hasShownGuide()) {
            // The recharge prompt can show at most once: the first-login flag is set to false
            // right after the check passes, whether or not showRechargeIfNeeded reports that it
            // showed anything.
            if (RoomCommonUtils.shouldShowGiftGuide() && AppSettings.getInstance().isFirstLoginShowFirstPayment() && !GiftGuideDialog.hasTappedGift) {
                showRechargeIfNeeded();
                AppSettings.getInstance().setFirstLoginShowFirstPayment(false);
            }
        }
    }

    /**
     * Called with 1 from onNewRoom and with -1 from onKeyboardHidden. The type matters only when
     * pendingAction is set.
     */
    protected void hideGiftPanel(int type) {
        hidden = true;
        if (roomCallback != null) {
            roomCallback.onReset();
        }
        if (bottomLayout != null && bottomLayout.isShown()) {
            bottomLayout.setVisibility(View.GONE);
        }
        if (pendingAction) {
            pendingAction = false;
            showGiftType(type);
        }
        if (inputEdit != null) {
            inputEdit.setText("");
        }
    }

    // Gift panel callbacks
    protected GiftPopLayout.GiftSendListener createPopCallback() {
        return new GiftPopLayout.GiftSendListener() {
            @Override
            public void onGiftSend(Gift gift, RoomMember receiver, int count) {
                sendGift(gift, receiver, count, true);
            }
        };
    }

    /**
     * Returns early when busy, when gift is null, when there is no callback, or when the product
     * of getSortTime() and count is negative. Otherwise it makes the receiver the silent current
     * target, moves it to the end of the list, sends a non-combo message and records the send for
     * the combo button.
     */
    public void sendGift(Gift gift, RoomMember receiver, int count, boolean showCombo) {
        if (roomCallback != null) {
            if (roomCallback.isBusy()) return;
        }

        if (gift == null) {
            return;
        }
        if (roomCallback == null) {
            return;
        }

        if (gift.getSortTime() * count < 0) {
            CommonUtil.showShortToastById(context, R.string.kk_not_enough_money);
            return;
        }
        // The receiver's data is copied into the shared current target, and the combo button later
        // reads its getBirthday and artistId.
        copyGiftInfo(GiftState.getInstance().giftInfo, receiver);
        GiftState.getInstance().giftInfo.isSilent = true;

        RoomMember item = new RoomMember(GiftState.getInstance().giftInfo.getBirthday(),
                GiftState.getInstance().giftInfo.getCountry(),
                GiftState.getInstance().giftInfo.getLocation());
        item.artistId = GiftState.getInstance().giftInfo.artistId;

        item.isSilent = true;
        updateGiftList(item);
        final int giftId = gift.getId();
        // A receiver whose getBirthday is 0 means the room itself. For example, in room 123 a
        // receiver with value 0 yields receiverId 123.
        long receiverId = receiver.getBirthday() == 0 ? roomId : receiver.getBirthday();
        // isStock is true for a GiftTask, and isBigGift is 1 only when the gift rank is 2,
        // otherwise 0.
        sendGiftMessage(giftId, receiverId, count, (gift instanceof GiftTask), false, receiver.artistId, gift.getRank() == 2 ? 1 : 0);
        lastTotalPrice = gift.getSortTime() * count;
        lastGiftId = giftId;
        lastGiftCount = count;
        totalCount += count;
        // The combo appears for a stock current gift or a cheap enough send, and only when
        // showCombo is true. For example, getSortTime() 100 and count 10 give 1000, which shows
        // the combo under a threshold of 1000 but not under 999.
        if ((GiftState.getInstance().current instanceof GiftTask || lastTotalPrice <= AppSettings.getInstance().getComboThreshold()) && showCombo) {
            showComboButton();
        }
    }

    /**
     * Builds the JSON text and hands it to the sink's onTitleChanged, which is the only outgoing
     * path for gift messages here.
     */
    protected void sendGiftMessage(int giftId, long receiverId, int count, boolean isStock, boolean isCombo, long artistId, int isBigGift) {
        String send = MessageJson.sendGiftWithOptions(giftId, receiverId, count, isStock, isCombo, artistId, isBigGift);
        msgSink.onTitleChanged(send);
    }

    /**
     * Removes at most one entry, the first whose user id and artistId both match, then appends the
     * item, so a repeated target ends up last in the list instead of appearing twice.
     */
    protected void updateGiftList(RoomMember item) {
        synchronized (BaseGiftController.class) {
            for (int i = 0; i < GiftState.getInstance().items.size(); i++) {
                RoomMember member = GiftState.getInstance().items.get(i);
                if (member.getUserId() == item.getUserId() && member.artistId == item.artistId) {
                    GiftState.getInstance().items.remove(i);
                    break;
                }
            }
            GiftState.getInstance().items.add(item);
        }
    }

    // Check recharge
    private boolean showRechargeIfNeeded() {
        boolean showFirstRecharge = false;
        // The first-recharge prompt applies only when both the package id and the status are 0.
        if (AppSettings.getInstance().getFirstRechargePackageId() == 0 && AppSettings.getInstance().getFirstRechargeStatus() == 0) {
            showFirstRecharge = true;
        }

        if (showFirstRecharge && roomCallback != null) {
            roomCallback.onStart();
            return true;
        }
        return false;
    }

    private void showComboButton() {
        // The ViewStub is inflated only once. Later calls reuse continueGiftView and its child
        // views.
        if (continueGiftView == null) {
            ((ViewStub) rootView.findViewById(R.id.stub_continue_gift)).inflate();
            continueGiftView = rootView.findViewById(R.id.continue_gift_layout);
            comboBtn = (GiftComboBtn) continueGiftView.findViewById(R.id.gift_combo_btn);
            comboBtn.setDuration(2700).setFrontColor(ResUtil.getColor2(R.color.kk_feab14));
            comboProgress = (RoundProgressBar) continueGiftView.findViewById(R.id.gift_combo_propgress);
            giftImage = (ImageView) continueGiftView.findViewById(R.id.gift);
        }
        // Cancels any queued message 2 so a hide that is pending does not remove the combo view
        // that is about to reappear.
        uiHandler.removeMessages(2);
        fadeInAnim.setDuration(250);
        // The view fades in only when both a saved gift and a current target exist. startCombo
        // still runs in every case.
        if (GiftState.getInstance().saved != null && GiftState.getInstance().giftInfo != null) {
            continueGiftView.setVisibility(View.VISIBLE);
            continueGiftView.clearAnimation();
            continueGiftView.startAnimation(fadeInAnim);
            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (roomCallback != null) {
                        roomCallback.onAttach();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            String iconUrl = GiftManager.getInstance().getIconUrl(GiftState.getInstance().saved.getId());
            Glide.with(context.getApplicationContext()).load(iconUrl).asBitmap().into(giftImage);
            comboBtn.setListener(new GiftComboBtn.ComboButtonListener() {
                @Override
                public void onSend() {
                    // A combo press repeats the last send: same gift id, same count, and the
                    // current target's receiver. The isCombo flag is true.
                    if (isComboBlocked()) {
                        return;
                    }
                    if (GiftState.getInstance().saved == null) {
                        return;
                    }

                    if (GiftState.getInstance().saved instanceof GiftTask) {
                        // For a stock gift the remaining count must cover a full repeat. For
                        // example, 3 left with lastGiftCount 5 shows the stock-not-enough toast.
                        if (((GiftTask) GiftState.getInstance().saved).getCount() < lastGiftCount) {
                            CommonUtil.showShortToastById(context, R.string.kk_stock_gift_not_enough);
                            return;
                        }
                        GiftCategory category = GiftManager.getInstance().getStockCategory();
                        if (category != null) {
                            List<Gift> allStocks = category.getGifts();
                            if (allStocks == null) {
                                CommonUtil.showShortToastById(context, R.string.kk_stock_gift_not_enough);
                                return;
                            }
                            if (allStocks.size() <= 0) {
                                CommonUtil.showShortToastById(context, R.string.kk_stock_gift_not_enough);
                                return;
                            }
                            // The saved gift must still appear in the stock category. If it is
                            // missing, the list is null, or the list is empty, the press only
                            // shows a toast. A null category skips this check.
                            boolean isRemove = true;
                            for (Gift g : allStocks) {
                                if (g.getId() == GiftState.getInstance().saved.getId()) {
                                    isRemove = false;
                                    break;
                                }
                            }
                            if (isRemove) {
                                CommonUtil.showShortToastById(context, R.string.kk_stock_gift_not_enough);
                                return;
                            }
                        }
                    }

                    if (GiftState.getInstance().saved.getSortTime() * lastGiftCount < 0) {
                        CommonUtil.showShortToastById(context, R.string.kk_not_enough_money);
                        return;
                    }

                    // Same rule as in sendGift: a current target with getBirthday 0 sends to
                    // roomId.
                    long receiverId = GiftState.getInstance().giftInfo.getBirthday() == 0 ? roomId : GiftState.getInstance().giftInfo.getBirthday();
                    sendGiftMessage(lastGiftId, receiverId, lastGiftCount, GiftState.getInstance().saved instanceof GiftTask, true, GiftState.getInstance().giftInfo.artistId, GiftState.getInstance().saved.getRank() == 2 ? 1 : 0);
                    totalCount += lastGiftCount;
                    DebugLog.info(TAG, "mTotalCount->" + totalCount);
                    comboBtn.finishCombo();
                }

                @Override
                public void onFinish() {
                    // Any exception here is logged and the count is reset, though the hide
                    // message may be left undone.
                    try {
                        // At most one pending purchase is taken per combo end and passed to the
                        // callback.
                        if (getRoomHelper().hasPending()) {
                            if (BaseGiftController.this.roomCallback != null) {
                                BaseGiftController.this.roomCallback.onPurchase(getRoomHelper().poll());
                            }
                        }
                        uiHandler.sendEmptyMessage(2);
                        DebugLog.info(TAG, "mGift->" + GiftState.getInstance().saved);
                        DebugLog.info(TAG, "mMinRunWay->" + minRunWay);
                        if (GiftState.getInstance().saved != null) {
                            DebugLog.info(TAG, "mGift.getPrice()->" + GiftState.getInstance().saved.getSortTime());
                            // For example, getSortTime() 500 with totalCount 120 gives 60000,
                            // which is at least the default 50000, so a request-gift-send message
                            // for the saved gift goes out. totalCount is reset only when a saved
                            // gift exists.
                            long totalPrice = GiftState.getInstance().saved.getSortTime() * totalCount;
                            DebugLog.info(TAG, "totalPrice->" + totalPrice);
                            if (totalPrice >= minRunWay) {
                                msgSink.onTitleChanged(MessageJson.requestGiftSend(roomId, GiftState.getInstance().saved.getId()));
                            }
                            totalCount = 0;
                        }
                    } catch (Exception e) {
                        DebugLog.info(TAG, "onFinish failed->" + e);
                        totalCount = 0;
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
        comboBtn.startCombo();
    }

    /**
     * Subclasses can return true to ignore combo presses. Here presses are never blocked.
     */
    protected boolean isComboBlocked() {
        return false;
    }

    // Gift panel handler.
    public void requestGiftPanel() {
        if (isInBackground) {
            if (GiftManager.getInstance().hasSelectedStockGift()) {
                if (popupHolder != null && popupHolder.isShowing() && popupHolder.getContent() instanceof GiftPopLayout) {
                    ((GiftPopLayout) popupHolder.getContent()).setRedDotVisible(true);
                }
                final Message redDotAnim = uiHandler.obtainMessage(1);
                redDotAnim.obj = true;
                uiHandler.sendMessage(redDotAnim);
            }
        } else {
            delayedTask = new DelayedTask() {
                @Override
                public void execute() {
                    if (GiftManager.getInstance().hasSelectedStockGift()) {
                        if (popupHolder != null && popupHolder.isShowing() && popupHolder.getContent() instanceof GiftPopLayout) {
                            ((GiftPopLayout) popupHolder.getContent()).setRedDotVisible(true);
                        }
                        final Message redDotAnim = uiHandler.obtainMessage(1);
                        redDotAnim.obj = true;
                        uiHandler.sendMessage(redDotAnim);
                    }
                    // The task clears its own field so pausePanel runs it only once.
                    delayedTask = null;
                }
            };
        }
    }

    /**
     * Clears isMuted on every entry, so after setCurrentGift only the new target is marked.
     */
    protected void clearGiftFlags() {
        synchronized (BaseGiftController.class) {
            if (GiftState.getInstance().items != null) {
                for (int i = 0; i < GiftState.getInstance().items.size(); i++) {
                    GiftState.getInstance().items.get(i).isMuted = false;
                }
            }
        }
    }

    /**
     * Levels past the colour table use its last colour. For example, with 4 colours a level of 6
     * becomes 3. Nothing changes until the combo view has been inflated.
     */
    public void updateComboProgress(int level, int delta) {
        if (level >= ComboNumberLayout.textColors.length) {
            level = ComboNumberLayout.textColors.length - 1;
        }
        if (comboProgress != null) {
            comboProgress.setCricleProgressColor(ComboNumberLayout.textColors[level]);
            comboProgress.setProgress(delta);
        }
    }

    /**
     * Keeps its controller through a WeakReference, so queued messages do not keep the controller
     * reachable. Messages handled after the controller has been collected do nothing. The
     * no-argument Handler constructor binds to the looper of the thread that runs initialize.
     */
    public static class GiftUiHandler extends Handler {
        private WeakReference<BaseGiftController> owner;

        public GiftUiHandler(BaseGiftController view) {
            super();
            owner = new WeakReference<BaseGiftController>(view);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The default dispatch runs first. The switch below then handles the codes for the
            // controller that is still reachable.
            super.dispatchMessage(msg);
            final BaseGiftController controller = owner.get();
            if (controller != null) {
                switch (msg.what) {
                    // Message codes: 1 toggles loading with a Boolean obj, 2 hides the combo, 3
                    // opens the gift page, 4 applies a pending page, 5 closes the panel, 6 shows a
                    // toast for the String obj or the string id in arg1, and 7 opens a limit dialog for the type in
                    // arg1.
                    case 3: // gift
                        controller.showGiftType(0);
                        break;
                    case 1: // loading
                        final boolean show = (Boolean) msg.obj;
                        if (controller.roomCallback != null) {
                            controller.roomCallback.onToggle(show);
                        }
                        break;
                    case 2: // hide combo
                        // The view is set to GONE and then faded out. Clicks are disabled while
                        // the fade runs and enabled again when it ends, and the end also tells the
                        // callback to detach.
                        controller.fadeOutAnim.setDuration(400);
                        if (controller.continueGiftView != null) {
                            controller.continueGiftView.setVisibility(View.GONE);
                            controller.continueGiftView.clearAnimation();
                            controller.continueGiftView.startAnimation(controller.fadeOutAnim);
                            controller.fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    if (controller.continueGiftView != null) {
                                        controller.continueGiftView.setClickable(false);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (controller.continueGiftView != null) {
                                        controller.continueGiftView.setClickable(true);
                                    }
                                    if (controller.roomCallback != null) {
                                        controller.roomCallback.onDetach();
                                    }
                                }
                            });
                        }
                        controller.uiHandler.removeMessages(2);
                        break;
                    case 4: // repaint
                        // A pending page waits while login is still required. A later message 4,
                        // for example from refreshPopup, applies it.
                        if (!controller.isBusy()) {
                            if (controller.pendingGiftType >= 0) {
                                GiftState.getInstance().page = controller.pendingGiftType;
                                controller.showGiftType(0);
                                controller.pendingGiftType = -1;
                            }
                        }
                        break;
                    case 5: // exit
                        if (controller.popupHolder != null && controller.popupHolder.isShowing() && controller.popupHolder.getContent() instanceof GiftPopLayout) {
                            // A listener that does nothing is installed before dismissing, so this
                            // close runs no dismiss work of its own.
                            controller.popupHolder.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                }
                            });
                            controller.popupHolder.dismiss();
                        }
                        break;
                    case 6: // failed
                        // A String obj is shown as a toast. Otherwise only positive string ids
                        // show a toast. The not-logged-in id goes to isBusy instead.
                        if (msg.obj instanceof String) {
                            CommonUtil.showShortToast(controller.context, (String) msg.obj);
                        } else if (msg.arg1 > 0) {
                            if (msg.arg1 == R.string.kk_not_login_room_yet && controller.roomCallback != null) {
                                controller.roomCallback.isBusy();
                            } else {
                                CommonUtil.showShortToastById(controller.context, msg.arg1);
                            }
                        }
                        break;
                    case 7: // Goto recharge.
                        if (controller.roomCallback != null) {
                            // When a callback exists but is not visible, the message is dropped
                            // and no dialog appears.
                            if (!controller.roomCallback.isVisible()) {
                                return;
                            }
                        }
                        int popType = 0;
                        // Only arg1 values 5, 8, 9, 10 and 11 map to a dialog type. For example, 8
                        // gives type 4, and any other value leaves 0 and shows nothing.
                        switch (msg.arg1) {
                            case 5:
                                popType = 1;
                                break;
                            case 8:
                                popType = 4;
                                break;
                            case 9:
                                popType = 5;
                                break;
                            case 10:
                                popType = 6;
                                break;
                            case 11:
                                popType = 7;
                                break;
                        }
                        if (popType > 0) {
                            // Any earlier dialog is dismissed before the new one replaces it in
                            // popDialog.
                            if (controller.popDialog != null) {
                                controller.popDialog.dismiss();
                            }
                            controller.popDialog = RoomCommonUtils.createGiftLimitDialog(controller.context, popType, controller.roomId);
                        }
                        break;
                }
            }
        }
    }

    /**
     * The tabs are refreshed first. Message 4 then applies any pending page.
     */
    public void refreshPopup() {
        if (popupHolder != null && popupHolder.isShowing() && popupHolder.getContent() instanceof GiftPopLayout) {
            ((GiftPopLayout) popupHolder.getContent()).refreshTabs();
        }
        uiHandler.sendEmptyMessage(4);
    }

    public boolean isPopupShowing() {
        return popupHolder != null ? popupHolder.isShowing() : false;
    }

    /**
     * Closes the gift popup if it is showing (message 5, as on destroy).
     */
    public void closePopup() {
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Only switches a showing gift popup to its loading state. It does not dismiss anything.
     */
    public void dismissPopup() {
        if (popupHolder != null && popupHolder.isShowing() && popupHolder.getContent() instanceof GiftPopLayout) {
            ((GiftPopLayout) popupHolder.getContent()).showLoading();
        }
    }

    /**
     * Stored by requestGiftPanel while in the foreground and run once by pausePanel.
     */
    DelayedTask delayedTask = null;

    /**
     * Marks the controller as in the background before running the stored task, so later
     * requestGiftPanel calls act at once. The popup is closed only when refresh is true and a gift
     * popup is showing.
     */
    public void pausePanel(boolean refresh) {
        isInBackground = true;
        if (popupHolder != null && popupHolder.isShowing() && popupHolder.getContent() instanceof GiftPopLayout) {
            ((GiftPopLayout) popupHolder.getContent()).refreshGiftList();
            if (refresh) {
                uiHandler.sendEmptyMessage(5);
            }
        }
        if (delayedTask != null) {
            delayedTask.execute();
        }
    }

    public void hidePopup() {
        if (popupHolder != null && popupHolder.isShowing() && popupHolder.getContent() instanceof GiftPopLayout) {
            ((GiftPopLayout) popupHolder.getContent()).refreshGiftList();
        }
    }

    /**
     * Creates the helper and its tick listener once each. Every tick asks a showing gift popup to
     * update.
     */
    private void initCountdown() {
        if (countdownHelper == null) {
            countdownHelper = new GiftAnimController(msgSink);
        }
        // 倒计时回调
        if (countdownListener == null) {
            countdownListener = new GiftAnimController.GiftTickListener() {
                @Override
                public void onTick() {
                    if (popupHolder != null && popupHolder.isShowing() && popupHolder.getContent() instanceof GiftPopLayout) {
                        ((GiftPopLayout) popupHolder.getContent()).requestUpdate();
                    }
                }
            };
        }
        countdownHelper.setCallback(countdownListener);
    }

    /**
     * Calls start() on the helper, then refreshes a showing gift popup's list.
     */
    public void stopCountdown() {
        if (countdownHelper != null) {
            countdownHelper.start();
        }
        if (popupHolder != null && popupHolder.isShowing() && popupHolder.getContent() instanceof GiftPopLayout) {
            ((GiftPopLayout) popupHolder.getContent()).refreshGiftList();
        }
    }

    /**
     * The toast text includes the gift name. A null target only refreshes the list.
     */
    public void onGiftNotEnough(GiftParser target) {
        if (popupHolder != null && popupHolder.isShowing() && popupHolder.getContent() instanceof GiftPopLayout) {
            ((GiftPopLayout) popupHolder.getContent()).refreshGiftList();
        }
        if (target != null) {
            final Message message = uiHandler.obtainMessage(6);
            message.obj = context.getString(R.string.kk_room_gift_not_enough, target.getGiftName());
            uiHandler.sendMessage(message);
        }
    }

    /**
     * popType goes in arg1. Message 7 maps it to a dialog type and ignores values it does not map.
     */
    public void showPopDialog(int popType) {
        final Message msg = uiHandler.obtainMessage(7);
        msg.arg1 = popType;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        chatPanel.onKeyboardHidden();
        if (bottomLayout != null && bottomLayout.isShown()) {
            // The panel is hidden only while the bottom layout is on screen, and any pending
            // action then runs with type -1.
            hideGiftPanel(-1);
        }
    }

    @Override
    public void onKeyboardShown(int height) {
        super.onKeyboardShown(height);
        chatPanel.onKeyboardShown(height);
    }

    @Override
    public int getDefaultMode() {
        return super.getDefaultMode();
    }

    /**
     * Also clears the static recentGifts, which every instance shares, and leaves the background
     * state.
     */
    @Override
    public void onBeforeShow() {
        if (countdownHelper != null) {
            countdownHelper.stop();
        }
        GiftState.getInstance().clearAll();
        recentGifts.clear();
        giftInfo = null;
        isInBackground = false;
    }

    @Override
    public void onActivityResult2(long requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3L) {
                final int action = data.getIntExtra("action", -1);
                final long targetId = data.getLongExtra("userid", -1);
                final String nickname = data.getStringExtra("name");
                final boolean ismys = data.getBooleanExtra("ismys", false);
                // Skips choosing yourself: a non-mystery result is used only when its id differs
                // from the user id, and a mystery result only when its id differs from the mystery
                // id. For example, ismys false with targetId equal to the user id sends nothing.
                if ((ismys || targetId != CommonSettings.getInstance().getUserId()) && (!ismys || targetId != CommonSettings.getInstance().getMysteryId())) {
                    // ... Filter self ...
                    if (roomCallback == null || !roomCallback.isBusy()) {
                        // Only action 5 selects the target and opens the gift page through message
                        // 3.
                        if (action == 5) {
                            setCurrentGift(new RoomMember(targetId, nickname));
                            if (uiHandler != null) {
                                uiHandler.sendEmptyMessage(3);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Called with 0 from messages 3 and 4, and with the hide type from hideGiftPanel when an
     * action is pending.
     */
    protected abstract void showGiftType(int pageType);

    public void addGiftEntry(final long userId, final String nickname, final String iconUrl) {
        setCurrentGift(new RoomMember(userId, nickname, iconUrl));
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Makes target the only muted entry, marks it silent, stores the result of copy2() as the
     * current target, and moves target to the end of both the list and recentGifts. Removal uses
     * contains and remove, so an equal entry already present is replaced rather than duplicated.
     */
    private void setCurrentGift(RoomMember target) {
        clearGiftFlags();
        target.isMuted = true;
        target.isSilent = true;
        GiftState.getInstance().giftInfo = target.copy2();
        synchronized (BaseGiftController.class) {
            if (GiftState.getInstance().items.contains(target)) {
                GiftState.getInstance().items.remove(target);
            }
            GiftState.getInstance().items.add(target);
        }

        if (recentGifts.contains(target)) {
            recentGifts.remove(target);
        }
        recentGifts.add(target);
    }

    /**
     * Sets the total that a finished combo must reach before it sends the request-gift-send
     * message.
     */
    public void setMinRunWay(long minRunWay) {
        this.minRunWay = minRunWay;
    }

    @Override
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);
        // Hiding turns loading off through message 1 with false, except while a stock gift is
        // selected.
        if (hidden) {
            if (!GiftManager.getInstance().hasSelectedStockGift()) {
                Message message = uiHandler.obtainMessage(1);
                message.obj = false;
                uiHandler.sendMessage(message);
            }
        }
    }
}
