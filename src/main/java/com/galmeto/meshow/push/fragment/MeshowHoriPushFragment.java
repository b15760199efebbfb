/*
 * Runs a push (broadcast) room in horizontal mode on top of the vertical push fragment, adding
 * happy PK, dance PK and season features. initManagers builds the PK managers, dance controller,
 * season manager and props manager and hands each of them one of the listener fields declared
 * further down. Several callbacks (remote surfaces, user regions, background, top margin, mic and
 * game requests) first ask whether a happy PK is running or the dance controller is busy, then
 * route to the PK code or fall back to the base. Automatic dance or PK requests are only recorded
 * in flags, and are started later from onPushUrlChanged or onRoomShown. The socket presenter is
 * wrapped so that one message code is parsed here before the base sees any other code.
 */
package com.galmeto.meshow.push.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.message.ForwardingMessageListener;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.room.parser.ProgRoomChangeParser;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftPlayer;
import com.galmeto.kkcommon.struct.CloneableState;
import com.galmeto.kkcommon.struct.CurrentSeasonInfo;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.ScheduleEntry;
import com.galmeto.kkcommon.struct.SectionEntry;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.panel.GameSwitchPanel;
import com.galmeto.meshow.push.panel.PanelContracts;
import com.galmeto.meshow.push.panel.PresenterPanel;
import com.galmeto.meshow.push.panel.RoomPanel;
import com.galmeto.meshow.push.bottombar.DancePkController;
import com.galmeto.meshow.push.bottombar.HappyPkManager;
import com.galmeto.meshow.push.bottombar.PkMatchingButtonManager;
import com.galmeto.meshow.push.popup.AnimatedPopup;
import com.galmeto.meshow.push.popup.HappyPkPopup;
import com.galmeto.meshow.push.popup.MatchingPopup;
import com.galmeto.meshow.room.UI.hori.BaseGiftPanel;
import com.galmeto.meshow.room.UI.hori.HoriGroupManager;
import com.galmeto.meshow.room.UI.vert.mgr.BaseGiftController;
import com.galmeto.meshow.room.UI.vert.mgr.ChatPanelLayout;
import com.galmeto.meshow.room.UI.vert.mgr.PKPopupManager;
import com.galmeto.meshow.room.UI.vert.mgr.PKPosManager;
import com.galmeto.meshow.room.UI.vert.mgr.PKSeasonManager;
import com.galmeto.meshow.room.UI.vert.mgr.PkPropsManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomImManager;
import com.galmeto.meshow.room.UI.vert.mgr.VideoCoverManager;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;
import com.galmeto.meshow.room.sns.listener.SnsMessages;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import org.json.JSONObject;

/**
 * Overrides the base fragment's factory methods (createRoomPlugin, createMicManager,
 * createRoomListener, createPushListener, createRoomPresenter and others). Each returns a
 * horizontal variant, or a wrapper that forwards to the object the base would have built.
 */
public class MeshowHoriPushFragment extends BaseMeshowVertPushFragment {


    private static final String TAG = MeshowHoriPushFragment.class.getSimpleName();

    private VideoCoverManager videoCoverManager;
    private PkMatchingButtonManager matchingButtonManager;
    private HappyPkManager happyPkManager;
    private PKSeasonManager seasonManager;
    private DancePkController dancePkController;
    /**
     * The popups and their listeners start as null and are built on first use by showHappyPkPanel
     * and showMatchingPopup. They are then reused, so a listener is created at most once per
     * fragment.
     */
    private HappyPkPopup happyPkPopup;
    private HappyPkPopup.HappyPkListener happyPkListener;
    private MatchingPopup matchingPopup;
    private MatchingPopup.MatchCancelListener matchCancelListener;
    private AnimatedPopup animatedPopup;
    private PkPropsManager pkPropsManager;
    private PKPopupManager pkPopupManager;
    private PKPosManager pkPosManager;
    /**
     * Cached by createGiftAnimManager, so every call after the first returns this same instance.
     */
    private GiftPlayer.PlayCallback playCallback;


    /**
     * These flags record an automatic request that arrived before the session or room was ready.
     * applyPendingDance and applyPendingPractice consume them once, from onPushUrlChanged or
     * onRoomShown, and then clear them.
     */
    private boolean pendingDanceMatching = false;
    private boolean pendingHappyPkStart = false;

    /**
     * super.initManagers runs first because the managers below read inherited fields such as
     * rootView, sender, panelContainer, roomMsgMgr and giftBarMgr, which this class never assigns.
     */
    @Override
    protected void initManagers() {
        super.initManagers();
        // The top margin is read once here. happyPkManager is still null at this point, so
        // isPkActive is false and the base offset is used, not the 83 dp PK offset.
        videoCoverManager = new VideoCoverManager(rootView,getTopMarginOffset(),getLayoutParamsListener());
        pkPosManager = new PKPosManager();
        matchingButtonManager = new PkMatchingButtonManager(rootView, matchingStateListener);
        // init logic controller
        happyPkManager = new HappyPkManager(getRoomActivity(), rootView, getRoomId(), panelContainer, onUserClickListener,
                sender, matchingListener);
        seasonManager = new PKSeasonManager(getRoomActivity(), seasonListener);
        gamePanel = new GameSwitchPanel(this, rootView, true, sender);
        gamePanel.setCallback(createMicCallback());
        dancePkController = new DancePkController(getRoomActivity(), rootView, panelContainer, sender, danceListener);
        pkPropsManager = new PkPropsManager(getRoomActivity(), rootView, propsProvider);
        pkPopupManager = new PKPopupManager(getRoomActivity(),rootView,pkPanelListener);
        ImLogger.info("yhw", "Meshow  mRoomGiftPlayerManager = "+giftBarMgr);
        ((ChatPanelLayout) roomMsgMgr).setChatWidth();
        roomMsgMgr.applyListLayoutParams();
        if (pushControl != null) {
            pushControl.setHorizontal(true);
        }
        // getView is read again inside the runnable because the fragment's view can be gone 500 ms
        // later; setFitsSystemWindows is applied only when it still exists.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = getView();
                if (view != null) {
                    view.setFitsSystemWindows(true);
                }
            }
        }, 500);
        if(snsMgr != null){
            snsMgr.setFullscreen(true);
        }


    }

    @Override
    protected void resetRoomView() {
        if (rootView != null) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootView.requestFocus(View.FOCUS_DOWN);
                    rootView.requestLayout();
                }
            }, 700);
        }

    }


    @Override
    protected BaseGiftController createRoomPlugin() {
        return new BaseGiftPanel(getRoomActivity(), rootView, giftCallback, panelContainer,
                null, getRoomId(), getRoomMode(), sender) {
            @Override
            protected boolean shouldUseSmallLayout() {
                return true;
            }
        };
    }

    @NonNull
    @Override
    protected RoomImManager createMicManager() {
        // Mic manager whose IM detail view is always shown in HORI mode.
        return new RoomImManager(getRoomActivity(), rootView, roomListener) {
            @Override
            protected BaseImDetailView.DetailMode getImStyle() {
                return BaseImDetailView.DetailMode.HORI;
            }
        };
    }


    @Override
    public Drawable getBackgroundDrawable() {
        // The PK background is used while a happy PK (two-way or three-way) runs, or while the dance
        // controller reports state 2. In every other case the base background is used.
        return isPkActive() || (dancePkController != null && dancePkController.getDanceState() == 2)?ResUtil.getDrawable2("kk_meshow_pk_bg"):super.getBackgroundDrawable();
    }


    @Override
    public void setRoomInfoInited(boolean inited) {
        super.setRoomInfoInited(inited);
        if (!inited) {
            return;
        }
        if (pushControl != null) {
            pushControl.refresh();
        }
    }

    @Override
    protected synchronized void retryConnect() {
        if (dancePkController != null) {
            dancePkController.onDestroy2();
        }
        super.retryConnect();
    }

    @Override
    public void onRemoteSurface(long currentRemoteView, SurfaceView remoteView) {
        super.onRemoteSurface(currentRemoteView, remoteView);
        if (isPkActive()) {
            happyPkManager.addPkView(currentRemoteView, remoteView);
        }
        if (dancePkController != null && dancePkController.isDancing()) {
            dancePkController.setPkSurface(currentRemoteView, remoteView);
        }
    }

    @Override
    public void onRoomUserChanged(long remoteUserId, int state) {
        if (isPkActive()) {
            happyPkManager.removePkView(remoteUserId);
        } else if (dancePkController != null && dancePkController.isDancing()) {
            dancePkController.releasePkSurfaces();
        } else {
            super.onRoomUserChanged(remoteUserId, state);
        }
    }


    @Override
    protected RoomCallbacks.RoomCallback createRoomListener() {
        return new DefaultRoomListener(super.createRoomListener()) {

            @Override
            public boolean canAcceptMic() {
                // Starts as false, so a refused request returns false. The mic popup is dismissed
                // and a toast explains why, and only the allowed path asks the base.
                boolean canAcceptMic = false;
                if (!isPkActive() && !isPkMatchingState()
                        && (dancePkController == null || dancePkController.canStartDance(false))) {
                    canAcceptMic = super.canAcceptMic();
                } else {
                    pushControl.dismissPopup();
                    CommonUtil.showToastSafely(getContext().getString(R.string.kk_happy_pk_pking_no_mic));
                }
                return canAcceptMic;
            }

            @Override
            public void onUserMicChanged(long userId, boolean online) {
                super.onUserMicChanged(userId, online);
            }

            @Override
            public void requestGame() {
                // Uses the same three blocking conditions as canAcceptMic. Here only a toast is
                // shown and the base is skipped.
                if (isPkActive() || isPkMatchingState()
                        || (dancePkController != null && !dancePkController.canStartDance(false))) {
                    CommonUtil.showToastSafely(getContext().getString(R.string.kk_happy_pk_pking_no_game));
                } else {
                    super.requestGame();
                }
            }

            @Override
            public void showPkPanel() {
                if (pushControl != null && pushControl.isMicOn()) {
                    CommonUtil.showToastSafely(getContext().getString(R.string.kk_happy_pk_micing));
                } else if (gamePanel != null && gamePanel.isGameOpened()) {
                    CommonUtil.showToastSafely(getContext().getString(R.string.kk_happy_pk_gaming));
                } else {
                    showHappyPkPanel();
                    StatRemark.insertPage("401", "40103");
                }
            }
        };
    }

    /**
     * The bitmap is ignored; snapshots do nothing in this mode.
     */
    @Override
    public void onSnapshot(Bitmap bitmap) {
    }


    @Override
    public void onPushUrlChanged(String status, int code) {
        super.onPushUrlChanged(status, code);
        applyPendingDance();
        applyPendingPractice();
    }

    @Override
    public Region getUserRegion(long remoteUserId) {
        return isPkActive() ? happyPkManager.getUserPkRegion(remoteUserId) : (dancePkController != null && dancePkController.isDancing() &&
                remoteUserId != AppSettings.getInstance().getCurrentUserId() ? CommonUtil
                .createRegion((int) remoteUserId, 0.5f, 0, 0.5f, 1, 0) : super.getUserRegion(remoteUserId));
    }

    @Override
    protected int getTopMarginOffset() {
        return isPkActive() ? CommonUtil.dpToPx(83.0F) : super.getTopMarginOffset();
    }

    /**
     * Returns the field listener, whose onLayoutParamsChanged has an empty body.
     */
    protected  VideoCoverManager.LayoutParamsListener getLayoutParamsListener(){
        return layoutParamsListener;
    }

    @Override
    public void onRoomShown() {
        super.onRoomShown();
        applyPendingDance();
        applyPendingPractice();
    }

    @Override
    public void requestDanceMatching() {
        ImLogger.info(TAG, "onAutoRequestDanceMatching ** ");
        pendingDanceMatching = true;
    }

    @Override
    public void requestPkMatching() {
        pendingHappyPkStart = true;
    }

    @Override
    public void onDanceModeStart(final boolean isPractice) {
        ImLogger.info(TAG, "onEnterDanceMode ** isPractice = " + isPractice);
        micDisabled = true;

        postToMain(new Runnable() {
            @Override
            public void run() {
                if (micLinkMgr != null) {
                    micLinkMgr.onMicToggled(false);
                }
                if (pushControl != null) {
                    pushControl.setMicDisabled(micDisabled);
                    pushControl.hide();
                }
                if (!isPractice) {
                    getRoomActivity().setBackgroundDrawable(getBackgroundDrawable());
                }
                if (isPractice) {
                    StatRemark.insertRemarkArgs("633", "63305", new String[]{"action", String.valueOf(1)});
                } else {
                    StatRemark.insertRemarkArgs("633", "63304", new String[]{"action", String.valueOf(1)});
                }
            }
        });
    }

    @Override
    public void onDanceModeEnd(final boolean isPractice) {
        ImLogger.info(TAG, "onLeaveDanceMode ** ");
        micDisabled = false;
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (pushControl != null) {
                    pushControl.setMicDisabled(micDisabled);
                    pushControl.show5();
                }
                if (!isPractice) {
                    getRoomActivity().setBackgroundDrawable(getBackgroundDrawable());
                }
                if (micLinkMgr != null) {
                    micLinkMgr.onMicToggled(true);
                }
            }
        });
    }

    @Override
    public void onDanceScore(int score, int source, boolean groupDelegate) {
        if (dancePkController != null) {
            dancePkController.onScoreResult(score, source, groupDelegate);
        }
    }

    @Override
    public void onStateChanged(CloneableState state) {
        super.onStateChanged(state);
        if (happyPkManager != null) {
            happyPkManager.onNewRoom(roomInfo);
        }
    }

    @Override
    public void onKeyboardHide(final int softKeyboardHeight, final int duration) {
        super.onKeyboardHide(softKeyboardHeight, duration);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isPkActive()) {
                    videoCoverManager.setCoverSize(softKeyboardHeight, duration, CommonUtil.dpToPx(83.0F));
                }else{
                    videoCoverManager.setCoverSize(softKeyboardHeight, duration, 0);
                }

            }
        });
    }

    @Override
    public void onPushTypeChanged(int pushType) {
        super.onPushTypeChanged(pushType);
        if (happyPkManager != null) {
            happyPkManager.setIgnoreEvents(pushType);
        }
        if (dancePkController != null) {
            dancePkController.onPushTypeChange(pushType);
        }
    }

    @NonNull
    @Override
    protected PanelContracts.PanelListener createMicEventListener() {
        // Exiting is suppressed while the dance controller is busy. The audience button always
        // passes through to the base.
        final PanelContracts.PanelListener base = super.createMicEventListener();
        return new PanelContracts.PanelListener() {
            @Override
            public void onAudience() {
                base.onAudience();
            }

            // handleBackPressed returning true means the dance controller consumed the action, and
            // the base exit is skipped.
            @Override
            public void onExit() {
                if (dancePkController == null || !dancePkController.handleBackPressed()) {
                    base.onExit();
                }
            }
        };
    }

    @Override
    protected PanelContracts.ControlListener createPushListener() {
        final PanelContracts.ControlListener base = super.createPushListener();
        return new PanelContracts.ControlListener() {
            @Override
            public void onOpen() {
                // Opening from the push control is ignored while dance is busy. The other
                // actions always reach the base.
                if (dancePkController == null || !dancePkController.handleBackPressed()) {
                    base.onOpen();
                }
            }

            @Override
            public void onClose() {
                base.onClose();
            }

            @Override
            public void onReset() {
                base.onReset();
            }

            @Override
            public void onTouchOutside() {
                base.onTouchOutside();
            }
        };
    }

    @Override
    public boolean handleBackPressed(boolean pk) {
        if (pk && dancePkController != null && dancePkController.handleBackPressed()) {
            return true;
        } else {
            return super.handleBackPressed(pk);
        }
    }


    /**
     * The schedule entry is not read; only the mic link is switched off, on the UI thread.
     */
    private void onDanceStarted(final ScheduleEntry seasonEntry) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (micLinkMgr != null) {
                    micLinkMgr.onMicToggled(false);
                }
            }
        });
    }

    /**
     * Returns early when either roomInfo or the entry is null; in that case the mic link is not
     * re-enabled either.
     */
    private void onDanceEnded(final ScheduleEntry seasonEntry) {
        if (roomInfo == null || seasonEntry == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (micLinkMgr != null) {
                    micLinkMgr.onMicToggled(true);
                }
                if (pkPosManager != null) {
                    // happyPkManager.endPk is called inside the pkPosManager null check and does
                    // not check happyPkManager itself for null.
                    pkPosManager.reset();
                    happyPkManager.endPk();
                }
                if (happyPkManager != null) {
                    // requestPkChannel is called with the fixed arguments 9 and false, using the
                    // current room id.
                    happyPkManager.requestPkChannel(roomInfo.getRoomId(), 9, false);
                }
                // The background is recomputed after the PK reset, so it reflects whatever mode
                // remains once the PK has ended.
                getRoomActivity().setBackgroundDrawable(getBackgroundDrawable());
                if (giftBoard != null && giftBoard.isPopupShowing()) {
                    giftBoard.closePopup();
                }
            }
        });
    }

    @Override
    protected GiftPlayer.PlayCallback createGiftAnimManager() {
        return playCallback != null?playCallback : (playCallback = new GiftPlayer.PlayCallback() {
            @Override
            public void onFinished() {
                if (dancePkController != null){
                    dancePkController.onGiftEngineDestroyed();
                }
            }
        });
    }

    /**
     * A click on the matching button opens the matching popup for the state the button reports.
     */
    PkMatchingButtonManager.MatchingStateListener matchingStateListener = new PkMatchingButtonManager.MatchingStateListener(){
        @Override
        public void onMatchingClick(HappyPkManager.MatchingState matchingState) {
            showMatchingPopup(matchingState);
        }
    };
    /**
     * Both callbacks are dropped silently until matchingButtonManager exists.
     */
    HappyPkManager.MatchingListener matchingListener = new HappyPkManager.MatchingListener() {

        @Override
        public void onMatchingVisibilityChanged(boolean pkState) {

            if(matchingButtonManager != null){
                matchingButtonManager.setButtonVisible(pkState);
            }
        }

        @Override
        public void onMatchingStateChanged(boolean isKg, HappyPkManager.MatchingState status) {
            if(matchingButtonManager != null){
                matchingButtonManager.setMatchingState(isKg,status);
            }
        }
    };

    private boolean isPkActive() {
        // A PK counts as active in two-way and in three-way mode.
        return happyPkManager != null && (happyPkManager.isPkModeOne() || happyPkManager.isPkModeTwo());
    }

    /**
     * True while either kind of matching is pending: loadPkConfig or three-way matching. These are
     * the two states the cancel listener tells apart.
     */
    private boolean isPkMatchingState() {
        return happyPkManager != null && (happyPkManager.loadPkConfig() || happyPkManager.isThreePkMatching());
    }


    /**
     * Opens only when no PK is active and the dance controller allows a start; otherwise a
     * "starting" toast is shown. Any content already shown in the container is dismissed before
     * the happy PK popup replaces it.
     */
    public void showHappyPkPanel() {
        if (!isPkActive()
                && dancePkController.canStartDance(true)) {
            if (panelContainer != null) {
                if (happyPkPopup == null) {
                    ensureHappyPkCallbacks();
                    happyPkPopup = new HappyPkPopup(getRoomActivity(), happyPkListener);
                }
                if (panelContainer.isShowing()) {
                    panelContainer.dismiss();
                }
                panelContainer.setContent(happyPkPopup);
                panelContainer.showWithGravity(Gravity.BOTTOM);
                if (seasonManager != null) {
                    // The user's rank is requested only when the season is loaded, but whatever is
                    // already cached is shown at once. The season is always requested again, and
                    // the season listener updates the popup when the replies arrive.
                    if (seasonManager.isSeasonLoaded()) {
                        seasonManager.refreshRank();
                    }
                    happyPkPopup.updateSeason(seasonManager.isSeasonLoaded(), seasonManager.getSeasonInfo());
                    seasonManager.loadSeason();
                }
            }
        } else {
            CommonUtil.showToastSafely(getRoomActivity().getString(R.string.kk_happy_pk_starting));
        }
    }

    /**
     * Shown only while a PK or PK matching exists, no dance is running or the dance state is 1,
     * and the container exists. When any condition fails, nothing happens. A null matchingState is
     * passed through to the popup unchanged.
     */
    private void showMatchingPopup(HappyPkManager.MatchingState matchingState) {
        if ((isPkActive() || isPkMatchingState())
                && ((dancePkController == null || !dancePkController.isDancing())
                || dancePkController.getDanceState() == 1)
                && panelContainer != null) {
            if (matchingPopup == null) {
                ensureMatchCancelListener();
                matchingPopup = new MatchingPopup(getRoomActivity(), matchCancelListener);
            }
            if (panelContainer.isShowing()) {
                panelContainer.dismiss();
            }
            matchingPopup.setMatchState(matchingState);
            panelContainer.setContent(matchingPopup);
            panelContainer.showWithGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Builds the cancel listener once. When happyPkManager exists, it cancels two-way matching or
     * the three-way invite, whichever is pending, and the dance branch runs only when
     * happyPkManager is null. The container is dismissed at the end in every case.
     */
    private void ensureMatchCancelListener() {
        if (matchCancelListener == null) {
            matchCancelListener = new MatchingPopup.MatchCancelListener() {
                @Override
                public void onCancelMatch(HappyPkManager.MatchingState matchingState) {
                    if (happyPkManager != null) {
                        if (happyPkManager.loadPkConfig()) {
                            happyPkManager.cancelMatching();
                        } else if (happyPkManager.isThreePkMatching()) {
                            happyPkManager.cancelInvite();
                        }
                    } else if (dancePkController != null && dancePkController.getDanceState() == 1) {
                        if (panelContainer != null  && panelContainer.isShowing()) {
                            panelContainer.dismiss();
                        }
                        if (dancePkController != null) {
                            dancePkController.stopDancePk();
                        }
                    }
                    if (panelContainer != null) {
                        panelContainer.dismiss();
                    }
                }
            };
        }
    }

    /**
     * Type 0 entries open the props view. Any other type sends an invite message for the entry's
     * id, unless the user is in stealth mode, in which case only a toast is shown. Null entries
     * are ignored.
     */
    RoomCallbacks.PkPropsProvider propsProvider = new RoomCallbacks.PkPropsProvider() {
        @Override
        public void onPropClick(SectionEntry room, View v) {
            if (room != null) {
                if (pkPropsManager != null) {
                    pkPropsManager.setAnchorView(v);
                }
                if (room.type == 0) {
                    if (pkPropsManager != null) {
                        pkPropsManager.showProps(room);
                    }
                } else {
                    if (CommonSettings.getInstance().isStealth()) {
                        CommonUtil.showToastSafely(MeshowHoriPushFragment.this.getString(R.string.kk_mystery_cant_date));
                    } else {
                        sender.sendMessage(SnsMessages.buildInviteMsg(room.id));
                    }
                }
            }
        }

        @Override
        public void onPropLongClick(SectionEntry room, View v) {
            if (room != null) {
                if (pkPropsManager != null) {
                    pkPropsManager.setAnchorView(v);
                }
                if (pkPropsManager != null) {
                    pkPropsManager.showProps(room);
                }
            }
        }

        @Override
        public void onPropSent(long userId, String nickname, SectionEntry room, boolean activity, boolean stealth, boolean superAdmin) {
            if (room != null) {
                roomMsgMgr.addJoinMessage(userId, nickname, room, activity, stealth, superAdmin);
            }
        }

        @Override
        public Badge getAnchorInfo() {
            // The PK's left side (this anchor) and right side, or null while no PK panel exists.
            return happyPkManager != null ? happyPkManager.getLeftUser() : null;
        }

        @Override
        public Badge getSelfInfo() {
            return happyPkManager != null ? happyPkManager.getRightUser() : null;
        }
    };

    /**
     * Links the dance controller to this fragment's push control, gift player and user actions.
     */
    DancePkController.DanceListener danceListener = new DancePkController.DanceListener() {
        @Override
        public void showMatchingLayer(boolean showGame) {
            if (matchingButtonManager != null) {
                matchingButtonManager.setButtonVisible(showGame);
            }
        }

        @Override
        public void onDancePkFinish() {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (pushControl != null) {
                        pushControl.setMicDisabled(false);
                        pushControl.show5();
                    }
                }
            });
        }

        @Override
        public void onUserNameClick(long roomId) {
            MeshowHoriPushFragment.this.openUserInfo(roomId);
        }

        @Override
        public void onAttentionClick(long roomId) {
            sendRoomRequest(roomId);
        }

        @Override
        public void destroyGiftEngine() {
            ImLogger.info(TAG, "cancelAndReleaseGiftPlayer *** mRoomGiftPlayerManager = " + MeshowHoriPushFragment.this.giftBarMgr);
            if(MeshowHoriPushFragment.this.giftBarMgr != null){
                MeshowHoriPushFragment.this.giftBarMgr.clearGifts();
            }

        }

        @Override
        public boolean isGiftEngineBusy() {
            ImLogger.info(TAG, "checkIsNeedDestoryGiftPlayer *** mRoomGiftPlayerManager = " + MeshowHoriPushFragment.this.giftBarMgr);
            if(MeshowHoriPushFragment.this.giftBarMgr != null){
                return MeshowHoriPushFragment.this.giftBarMgr.isPlaying();
            } else
                return false;
        }

        @Override
        public void setGiftEnabled(boolean isShow) {
            ImLogger.info(TAG,"onSetIsShowGiftPlay *** isShow = " + isShow);
            // Stores the flag in canPlayGift, which the base reads; nothing else is done here.
            canPlayGift = isShow;
        }

    };

    RoomCallbacks.SeasonListener seasonListener = new RoomCallbacks.SeasonListener() {
        // The argument is not used; the popup re-reads both values from seasonManager. Updates are
        // skipped until the popup has been created.
        @Override
        public void onSeasonInfo(CurrentSeasonInfo currentSeasonInfo) {
            if (seasonManager != null && happyPkPopup != null) {
                happyPkPopup.updateSeason(seasonManager.isSeasonLoaded(),
                        seasonManager.getSeasonInfo());
            }
        }

        @Override
        public void onRankMatchInfo(UserRankMatchInfo lastPKInfo) {
            if (happyPkPopup != null) {
                happyPkPopup.updateRankInfo(lastPKInfo);
            }
        }
    };

    RoomCallbacks.OnUserClickListener onUserClickListener = new RoomCallbacks.OnUserClickListener() {

        @Override
        public boolean isSelfSeat() {
            return checkLogin();
        }

        @Override
        public void onUserClick(long targetId) {
            showUserInfoById(targetId);
        }

        @Override
        public void onGiftSent(Gift item, RoomMember user, int giftSrc) {
        }

        @Override
        public void onUserSpeak(long pkId) {
            if (pkPopupManager != null) {
                pkPopupManager.showPopup(pkId);
            }
            StatRemark.insertPage("300", "30036");
        }

        @Override
        public void onSeatClick(int type) {

        }

        @Override
        public void onScheduleAdded(ScheduleEntry seasonEntry) {
            if (giftBoard != null) {
                giftBoard.setGiftInfo(seasonEntry);
            }
            if (happyPkManager != null) {
                // If the PK manager is not ready yet, the start message is kept in delayedTask.
                // onSeatRefresh runs it once and then clears it. Both paths recheck isPkActive
                // before sending.
                if (happyPkManager.isReady()) {
                    if (isPkActive()) {
                        sender.sendMessage(SnsMessages.buildStartLiveMsg());
                    }
                } else {
                    // send the start message once the pk manager becomes ready
                    delayedTask = new DelayedTask() {
                        @Override
                        public void run() {
                            if (isPkActive()) {
                                sender.sendMessage(SnsMessages.buildStartLiveMsg());
                            }
                        }
                    };
                }
            }
            if (isPkActive()) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        getRoomActivity().setBackgroundDrawable(getBackgroundDrawable());
                    }
                });
            }
        }

        @Override
        public void onSeatClear() {
            if (giftBoard != null) {
                giftBoard.resetGiftState();
            }
        }

        @Override
        public void onSeatRefresh() {
            if (delayedTask != null) {
                delayedTask.run();
                // Clearing after the run makes the task one-shot. A second onScheduleAdded before
                // the next refresh replaces the earlier task, so only one start message is sent.
                delayedTask = null;
            }
        }

        @Override
        public void onSeatLock() {

        }

        @Override
        public void onSeatUnlock() {

        }

        @Override
        public void onSeatEmpty() {

        }

        @Override
        public View getSeatView() {
            // The seat view is the fragment's surface view.
            return getSurfaceView();
        }

        @Override
        public void onScheduleUpdated(ScheduleEntry scheduleInfo) {
            // Updated and clicked schedules both count as a dance start. Removed and expired ones
            // count as an end.
            onDanceStarted(scheduleInfo);
        }

        @Override
        public void onScheduleRemoved(ScheduleEntry scheduleInfo) {
            onDanceEnded(scheduleInfo);
        }

        @Override
        public void onScheduleClicked(ScheduleEntry scheduleInfo) {
            onDanceStarted(scheduleInfo);
        }

        @Override
        public void onScheduleExpired(ScheduleEntry scheduleInfo) {
            onDanceEnded(scheduleInfo);
        }

        @Override
        public void onUserMuted(final long userId) {
            // Ids that are zero or negative are ignored. The pending user id is set and any pending task
            // is run on the UI thread, with the task cleared after it runs once.
            if (userId > 0) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingUserId = userId;
                        if (pendingTask != null) {
                            pendingTask.run();
                            pendingTask = null;
                        }
                        // Props are refreshed after the pending user id changes, so the view can
                        // reflect the new user.
                        if (pkPropsManager != null){
                            pkPropsManager.refresh();
                        }
                    }
                });
            }
        }

        @Override
        public void onUserRemoved(long roomId) {
            MeshowHoriPushFragment.this.showUserInfoById(roomId);
        }

        @Override
        public void onUserUpdated(long userId) {
            sendRoomRequest(userId);
        }
    };

    /**
     * Hides the other panels before a PK popup shows, hides the push control while it is visible,
     * and shows the push control again on dismiss.
     */
    public RoomCallbacks.PopupListener pkPanelListener = new RoomCallbacks.PopupListener() {
        @Override
        public void onRoomSelected(long userId) {
            showUserInfoById(userId);
        }

        @Override
        public void onPopupDismissed() {
            pushControl.show5();
        }

        @Override
        public void onBeforePopupShow() {
           hidePanels();
        }

        @Override
        public void onPopupShown() {
            pushControl.hide();
        }
    };

    private void hidePanels(){
        // panelContainer is dereferenced here without a null check.
        if (panelContainer.isShowing()) {
            panelContainer.dismiss();
        }
        if (pushControl != null) {
            pushControl.dismissPopup();
        }
        if (snsMgr != null) {
            snsMgr.dismissAll();
        }
        if (roomMsgMgr != null) {
            roomMsgMgr.resetInputPanel();
        }
    }

    /**
     * The body is empty, so layout changes reported by the video cover manager are ignored.
     */
    VideoCoverManager.LayoutParamsListener layoutParamsListener = new VideoCoverManager.LayoutParamsListener() {
        @Override
        public void onLayoutParamsChanged(RelativeLayout.LayoutParams layoutParams) {
        }
    };

    /**
     * Written by onScheduleAdded when the PK manager is not ready, and run and cleared by
     * onSeatRefresh.
     */
    DelayedTask delayedTask;



    @Override
    public int getRoomMode() {
        return RoomConstants.RoomFlags.HORI_PUSH;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_hori_push_fragment, container, false);
    }

    @Override
    public void onNavigationShow() {
        super.onNavigationShow();
        ImLogger.info("wrn", "onNavigationShow");
    }

    @Override
    public void onNavigationHide() {
        super.onNavigationHide();
        ImLogger.info("wrn", "onNavigationHide");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HoriGroupManager.getInstance().releaseAll();
    }

    @NonNull
    @Override
    protected PresenterPanel createPushStrategy(View rootView, PanelContracts.NameClickListener context, Context activity) {
        return new RoomPanel(rootView, context, activity);
    }


    /**
     * In mic push mode the flag stays set for a later call. Otherwise the flag is cleared even
     * when sender or the controller is null, so such a request is dropped rather than retried. The
     * bottom panel is hidden whenever a pending request is consumed.
     */
    private void applyPendingDance() {
        if (isMicPushMode()) {
            return;
        }
        if (pendingDanceMatching) {
            if (sender != null && dancePkController != null) {
                dancePkController.startDanceMatching();
            }
            pendingDanceMatching = false;
            if (bottomPanel != null) {
                bottomPanel.hide();
            }
        }
    }

    /**
     * Mirrors applyPendingDance for the happy PK request set by requestPkMatching, with the same
     * flag and bottom panel handling.
     */
    private void applyPendingPractice() {
        if (isMicPushMode()) {
            return;
        }
        if (pendingHappyPkStart) {
            if (sender != null && happyPkManager != null) {
                happyPkManager.startMatching();
            }
            pendingHappyPkStart = false;
            if (bottomPanel != null) {
                bottomPanel.hide();
            }
        }
    }
    @Override
    public void onKeyboardShown(int softKeyboardHeight) {
        super.onKeyboardShown(softKeyboardHeight);

    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();

    }

    @Override
    public SocketListener2 createRoomPresenter() {
        return new ForwardingMessageListener(super.createRoomPresenter()){


            @Override
            public void onProgRoomChange(ProgRoomChangeParser parser) {
                if (happyPkManager != null) {
                    if (isPkActive()) {
                        return;
                    } else {
                        if (parser.upActorId == AppSettings.getInstance().getCurrentUserId()) {
                            happyPkManager.onNewRoom(roomInfo);
                        }
                    }
                }
                if (dancePkController == null || dancePkController.getDanceState()
                        == 0) {
                    ImLogger.info("yhw", "MeshowVertPushFragment *** onChangeProg *** 2 ");
                }
            };

            @Override
            public boolean onJsonWithCode(int resId, JSONObject j) {
                boolean handled = false;
                if(resId == 10010812){
                    ImLogger.info("yhw", "MeshowVertPushFragment *** isMsgHandled *** isMsgHandled ON_PROG_ROOM_CHANGE_PROG");
                    // parse must run before onProgRoomChange reads upActorId from the parser.
                    ProgRoomChangeParser progRoomChangeParser = new ProgRoomChangeParser(j);
                    progRoomChangeParser.parse();
                    onProgRoomChange(progRoomChangeParser);
                    handled  = true;

                }else {
                    handled = super.onJsonWithCode(resId,j);
                    if(!handled){
                        switch (resId){
                            case 10010810:
                                handled = true;
                                break;
                        }
                    }
                }
                return handled;
            }
        };
    }

    @Override
    protected RoomMemMenuPop.ActionListener createRoomMenuListener() {
        final RoomMemMenuPop.ActionListener base = super.createRoomMenuListener();
        return new RoomMemMenuPop.DelegatingActionListener(base) {
            @Override
            public void onPkAreaClick(long pkId) {
                if (pkPopupManager != null) {
                    pkPopupManager.showPopup(pkId);
                }
                StatRemark.insertPage("303", "30316");
            }
        };
    }

    /**
     * Builds the popup listener once. Each click re-checks the dance and matching state at the
     * time it happens, not when the listener was created.
     */
    private void ensureHappyPkCallbacks() {
        if(happyPkListener == null){
            happyPkListener = new HappyPkPopup.HappyPkListener() {
                @Override
                public void onHappyPkClick() {
                    if (!(dancePkController.canStartDance(false))) {
                        CommonUtil.showToastSafely(getRoomActivity().getString(R.string.kk_happy_pk_starting));
                    } else if (isPkMatchingState()) {
                        showMatchingPopup(null);
                    } else if (happyPkManager != null) {
                        happyPkManager.startMatching();
                        StatRemark.insertRemarkArgs("633", "63303", new String[]{"action", String.valueOf(2)});
                    }
                }

                @Override
                public void onDancePkClick() {
                    if(RoomCommonUtils.isDanceSupported(getRoomActivity())){
                        if (happyPkManager != null && happyPkManager.loadPkConfig()) {
                            CommonUtil.showToastSafely(getRoomActivity().getString(R.string.kk_happy_pk_starting));
                        } else if (dancePkController != null && !dancePkController.canStartDance(false)) {
                            if (dancePkController.getDanceState() == 1) {
                                showMatchingPopup(null);
                            }
                        } else {
                            if (panelContainer != null && panelContainer.isShowing()) {
                                panelContainer.dismiss();
                            }
                            if (dancePkController != null) {
                                dancePkController.startDanceMatching();
                            }
                            if (bottomPanel != null) {
                                bottomPanel.hide();
                            }
                            StatRemark.insertRemarkArgs("633", "63304", new String[]{"action", String.valueOf(2)});
                        }
                    }

                }

                @Override
                public void onDancePracticeClick() {
                    if (RoomCommonUtils.isDanceSupported(getRoomActivity())) {
                        if (dancePkController != null) {
                            if (dancePkController.canStartDance(false) && !(happyPkManager != null && happyPkManager.loadPkConfig())) {
                                if (panelContainer != null && panelContainer.isShowing()) {
                                    panelContainer.dismiss();
                                }
                                dancePkController.requestMusicSelect();
                                StatRemark.insertRemarkArgs("633", "63305", new String[]{"action", String.valueOf(2)});
                            } else if (dancePkController.getDanceState() != 3) {
                                CommonUtil.showToastSafely(getRoomActivity().getString(R.string.kk_happy_pk_starting));
                            }
                        }
                    }
                }

                @Override
                public void onBattleSituationClick() {
                    if(pkPopupManager != null){
                        pkPopupManager.showPopup(CommonSettings.getInstance().getUserId());
                    }
                }
            };
        }
    }


    /** Forwards the room callback to the base listener and adds the PK panel button. */
    private abstract static class DefaultRoomListener extends RoomCallbacks.RoomCallbackWrapper implements RoomCallbacks.PkCallback {
        /**
         * The wrapper forwards every room callback to the delegate unless a subclass overrides it.
         */
        DefaultRoomListener(RoomCallbacks.RoomCallback delegate) {
            super(delegate);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (animatedPopup != null) {
            animatedPopup.onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (animatedPopup != null) {
            animatedPopup.onHide();
        }
    }



}
