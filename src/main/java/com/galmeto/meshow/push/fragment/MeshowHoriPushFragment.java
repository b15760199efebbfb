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
import com.galmeto.meshow.room.UI.hori.mgr.BaseGiftPanel;
import com.galmeto.meshow.room.UI.hori.mgr.HoriGroupManager;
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
 * Landscape variant of the host push room. It adds happy PK matching, dance PK and practice, PK
 * props and season info on top of the vertical base. Most callbacks first check whether a PK or a
 * dance is in progress, and only then fall through to the base behaviour.
 */
public class MeshowHoriPushFragment extends BaseMeshowVertPushFragment {


    private static final String TAG = MeshowHoriPushFragment.class.getSimpleName();

    private VideoCoverManager videoCoverManager;
    private PkMatchingButtonManager matchingButtonManager;
    private HappyPkManager happyPkManager;
    private PKSeasonManager seasonManager;
    private DancePkController dancePkController;
    private HappyPkPopup happyPkPopup;
    private HappyPkPopup.HappyPkListener happyPkListener;
    private MatchingPopup matchingPopup;
    private MatchingPopup.MatchCancelListener matchCancelListener;
    private AnimatedPopup animatedPopup;
    private PkPropsManager pkPropsManager;
    private PKPopupManager pkPopupManager;
    private PKPosManager pkPosManager;
    private GiftPlayer.PlayCallback playCallback;


    /**
     * These flags record an automatic request that arrived before the session or room was ready.
     * applyPendingDance and applyPendingPractice consume them once, from onSessionStatus or
     * onRoomReady, and then clear them.
     */
    private boolean pendingDanceMatching = false;
    private boolean pendingHappyPkStart = false;

    @Override
    protected void initManagers() {
        super.initManagers();
        // The cover manager takes the top margin offset at construction time. That offset is 83dp
        // only when a PK is already active, so a PK that starts later does not shift it here.
        videoCoverManager = new VideoCoverManager(rootView,getTopMarginOffset(),getLayoutParamsListener());
        pkPosManager = new PKPosManager();
        // matchingStateListener is a field initializer, so it is already assigned before
        // initManagers runs. The same holds for the other listener fields passed in below.
        matchingButtonManager = new PkMatchingButtonManager(rootView, matchingStateListener);
        // init logic controller
        happyPkManager = new HappyPkManager(getRoomHost(), rootView, getRoomId(), panelHolder, onUserClickListener,
                messageSender, matchingListener);
        seasonManager = new PKSeasonManager(getRoomHost(), seasonListener);
        gameSwitchPanel = new GameSwitchPanel(this, rootView, true, messageSender);
        gameSwitchPanel.setCreateMicCallback(getCreateMicCallback());
        dancePkController = new DancePkController(getRoomHost(), rootView, panelHolder, messageSender, danceListener);
        pkPropsManager = new PkPropsManager(getRoomHost(), rootView, propsProvider);
        pkPopupManager = new PKPopupManager(getRoomHost(),getPopupParent(),pkPanelListener);
        ImLogger.info("yhw", "Meshow  mRoomGiftPlayerManager = "+mRoomGiftPlayerManager);
        // Every sub-manager that has a landscape mode is switched to it here. Without this they
        // keep their portrait layouts inside the landscape fragment.
        pushMgr.setHoriMode(true);
        ((ChatPanelLayout) roomMsgMgr).setHoriLayout();
        roomMsgMgr.refresh();
        if (profileMgr != null) {
            profileMgr.setHoriMode(true);
        }
        if (pushControl != null) {
            pushControl.setHoriMode(true);
        }
        // setFitsSystemWindows is applied after a 500 ms delay rather than immediately. Removing
        // the delay changes when the system window insets are taken into account.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                getView().setFitsSystemWindows(true);
            }
        }, 500);
        if(rankPanel != null){
            rankPanel.setHoriMode(true);
        }

        if(tabMgr != null){
            tabMgr.setHoriMode(true);
        }


    }

    @Override
    protected void resetRoomView() {
        if (rootView != null) {
            // Focus and layout are requested 700 ms later so that they run after the room views
            // have been rebuilt. rootView is captured as a field, so it must still be attached
            // when the runnable fires.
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
        // Gift panel that always uses the compact layout in landscape.
        return new BaseGiftPanel(getRoomHost(), rootView, mGiftPanelVw, panelHolder,
                mGiftInfoHolder, getRoomId(), getRoomType(), getGiftPanelMode()) {
            @Override
            protected boolean shouldUseSmallLayout() {
                return true;
            }
        };
    }

    @NonNull
    @Override
    protected RoomImManager createMicManager() {
        // Mic manager whose detail view always uses the HORI mode.
        return new RoomImManager(getRoomHost(), rootView, roomListener) {
            @Override
            protected BaseImDetailView.DetailMode shouldUseSmallLayout() {
                return BaseImDetailView.DetailMode.HORI;
            }
        };
    }


    @Override
    public Drawable getBackgroundDrawable() {
        // The PK background is used while a happy PK or its result is showing, or while the dance
        // controller reports state 2. In every other case the base background is used.
        return isPkActive() || (dancePkController != null && dancePkController.getState() == 2)?ResUtil.getDrawable2("kk_meshow_pk_bg"):super.getBackgroundDrawable();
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
        // The dance controller is told about the reconnect before the base reconnects the socket.
        if (dancePkController != null) {
            dancePkController.onReconnect();
        }
        super.retryConnect();
    }

    @Override
    public void addRemoteView(long currentRemoteView, SurfaceView remoteView) {
        super.addRemoteView(currentRemoteView, remoteView);
        // A remote view is given to the PK managers as well as the base, but only to whichever of
        // them is currently running.
        if (isPkActive()) {
            happyPkManager.addRemoteView(currentRemoteView, remoteView);
        }
        if (dancePkController != null && dancePkController.isRunning()) {
            dancePkController.addRemoteView(currentRemoteView, remoteView);
        }
    }

    @Override
    public void onUserStateChanged(long remoteUserId, int state) {
        // Only one component handles a remote user state change. Happy PK takes priority over
        // dance, and the base handles it only when neither is active.
        if (isPkActive()) {
            happyPkManager.onRemoteUserStateChanged(remoteUserId);
        } else if (dancePkController != null && dancePkController.isRunning()) {
            dancePkController.onRemoteUserStateChanged();
        } else {
            super.onUserStateChanged(remoteUserId, state);
        }
    }


    @Override
    protected RoomCallbacks.RoomListener createRoomListener() {
        // This listener wraps the base listener and blocks mic and game actions while a PK or
        // match is in progress.
        return new RoomCallbacks.DefaultRoomListener(super.createRoomListener()) {

            @Override
            public boolean canAcceptMic() {
                boolean canAcceptMic = false;
                // A mic request is accepted only when there is no PK, no matching or inviting, and
                // the dance controller is idle. Otherwise the request is rejected and the user
                // sees a toast.
                if (!isPkActive() && !isPkMatchingState()
                        && (dancePkController == null || dancePkController.isIdle(false))) {
                    canAcceptMic = super.canAcceptMic();
                } else {
                    pushMgr.rejectMic();
                    CommonUtil.showToastSafely(getContext().getString(R.string.kk_happy_pk_pking_no_mic));
                }
                return canAcceptMic;
            }

            @Override
            public void onUserMicChanged(long userId, boolean online) {
                super.onUserMicChanged(userId, online);
            }

            @Override
            public void onGameStart() {
                // A game cannot start while a PK or match is in progress, or while dance is not
                // idle.
                if (isPkActive() || isPkMatchingState()
                        || (dancePkController != null && !dancePkController.isIdle(false))) {
                    CommonUtil.showToastSafely(getContext().getString(R.string.kk_happy_pk_pking_no_game));
                } else {
                    super.onGameStart();
                }
            }

            @Override
            public void onMicAction() {
                if (micManager != null && micManager.isLinking()) {
                    CommonUtil.showToastSafely(getContext().getString(R.string.kk_happy_pk_micing));
                } else if (gameSwitchPanel != null && gameSwitchPanel.isGameRunning()) {
                    CommonUtil.showToastSafely(getContext().getString(R.string.kk_happy_pk_gaming));
                } else {
                    showHappyPkPanel();
                    StatRemark.insertPage("401", "40103");
                }
            }
        };
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
    }


    @Override
    public void onSessionStatus(String status, int code) {
        super.onSessionStatus(status, code);
        // A pending dance request is applied before a pending happy PK request. When both flags
        // are set, both matchings are started.
        applyPendingDance();
        applyPendingPractice();
    }

    @Override
    public Region getRegion(long remoteUserId) {
        // While a happy PK is active, its manager decides each remote region. During a running
        // dance, every user except the current one gets the region built from the values shown
        // (0.5, 0, 0.5, 1, 0). Everyone else falls back to the base region.
        return isPkActive() ? happyPkManager.getRegion(remoteUserId) : (dancePkController != null && dancePkController.isRunning() &&
                remoteUserId != AppSettings.getInstance().getCurrentUserId() ? CommonUtil
                .createRegion((int) remoteUserId, 0.5f, 0, 0.5f, 1, 0) : super.getRegion(remoteUserId));
    }

    @Override
    protected int getTopMarginOffset() {
        // 83dp top offset during PK. onKeyboardHide uses the same value.
        return isPkActive() ? CommonUtil.dpToPx(83.0F) : super.getTopMarginOffset();
    }

    protected  VideoCoverManager.LayoutParamsListener getLayoutParamsListener(){
        return layoutParamsListener;
    }

    @Override
    public void onRoomReady() {
        super.onRoomReady();
        applyPendingDance();
        applyPendingPractice();
    }

    @Override
    public void onAutoRequestDanceMatching() {
        ImLogger.info(TAG, "onAutoRequestDanceMatching ** ");
        pendingDanceMatching = true;
    }

    @Override
    public void onAutoRequestGame() {
        pendingHappyPkStart = true;
    }

    @Override
    public void onEnterDanceMode(final boolean isPractice) {
        ImLogger.info(TAG, "onEnterDanceMode ** isPractice = " + isPractice);
        // micDisabled is set right away, on the calling thread. The push control reads it later on
        // the UI thread.
        micDisabled = true;

        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (closeControl != null) {
                    closeControl.setDancing(true);
                }
                if (pushControl != null) {
                    pushControl.setMicDisabled(micDisabled);
                    pushControl.hide();
                }
                // The room background is refreshed only for a real dance. Practice leaves the
                // current background in place.
                if (!isPractice) {
                    getRoomHost().setRoomBackground(getBackgroundDrawable());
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
    public void onLeaveDanceMode(final boolean isPractice) {
        ImLogger.info(TAG, "onLeaveDanceMode ** ");
        micDisabled = false;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (pushControl != null) {
                    pushControl.setMicDisabled(micDisabled);
                    pushControl.show();
                }
                if (!isPractice) {
                    getRoomHost().setRoomBackground(getBackgroundDrawable());
                }
                if (closeControl != null) {
                    closeControl.setDancing(false);
                }
            }
        });
    }

    @Override
    public void onScoreResult(int score, int source, boolean groupDelegate) {
        if (dancePkController != null) {
            dancePkController.onScoreResult(score, source, groupDelegate);
        }
    }

    @Override
    public void onStateChanged(CloneableState state) {
        super.onStateChanged(state);
        if (happyPkManager != null) {
            happyPkManager.refreshState();
        }
    }

    @Override
    public void onKeyboardHide(final int softKeyboardHeight, final int duration) {
        super.onKeyboardHide(softKeyboardHeight, duration);
        // The layout is adjusted on a posted runnable, so it runs after the base has handled the
        // keyboard hiding. The 83dp offset is kept only while a PK is active.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isPkActive()) {
                    videoCoverManager.adjustLayout(softKeyboardHeight, duration, CommonUtil.dpToPx(83.0F));
                }else{
                    videoCoverManager.adjustLayout(softKeyboardHeight, duration, 0);
                }

            }
        });
    }

    @Override
    public void onPushTypeChange(int pushType) {
        super.onPushTypeChange(pushType);
        if (happyPkManager != null) {
            happyPkManager.setPushType(pushType);
        }
        if (dancePkController != null) {
            dancePkController.setPushType(pushType);
        }
    }

    @NonNull
    @Override
    protected PanelContracts.PanelListener createMicEventListener() {
        // Closing the mic panel is suppressed while the dance controller is busy. Showing the
        // panel always passes through to the base.
        final PanelContracts.PanelListener base = super.createMicEventListener();
        return new PanelContracts.PanelListener() {
            @Override
            public void onShowPanel() {
                base.onShowPanel();
            }

            @Override
            public void onClosePanel() {
                if (dancePkController == null || !dancePkController.isBusy()) {
                    base.onClosePanel();
                }
            }
        };
    }

    @Override
    protected PanelContracts.ControlListener createPushListener() {
        final PanelContracts.ControlListener base = super.createPushListener();
        return new PanelContracts.ControlListener() {
            @Override
            public void onClose() {
                // Closing the room from the push control is ignored while dance is busy. The other
                // actions always reach the base.
                if (dancePkController == null || !dancePkController.isBusy()) {
                    base.onClose();
                }
            }

            @Override
            public void onSwitch() {
                base.onSwitch();
            }

            @Override
            public void onSetting() {
                base.onSetting();
            }

            @Override
            public void onShare() {
                base.onShare();
            }
        };
    }

    @Override
    public boolean onBackPressedCheck(boolean pk) {
        // When pk is true and dance is busy, this returns true and the base check is skipped.
        if (pk && dancePkController != null && dancePkController.isBusy()) {
            return true;
        } else {
            return super.onBackPressedCheck(pk);
        }
    }


    private void onDanceStarted(final ScheduleEntry seasonEntry) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (closeControl != null) {
                    closeControl.setDancing(true);
                }
            }
        });
    }

    private void onDanceEnded(final ScheduleEntry seasonEntry) {
        // Nothing happens when either roomInfo or the entry is null, not even resetting the close
        // control's dancing state.
        if (roomInfo == null || seasonEntry == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (closeControl != null) {
                    closeControl.setDancing(false);
                }
                if (pkPosManager != null) {
                    // happyPkManager.reset is called inside the pkPosManager null check and does
                    // not check happyPkManager itself for null.
                    pkPosManager.reset();
                    happyPkManager.reset();
                }
                if (happyPkManager != null) {
                    // Sends mode 9 with false to the room to leave that mode. The room id is taken
                    // from roomInfo when the runnable runs, not when it is posted.
                    happyPkManager.sendModeChange(roomInfo.getRoomId(), 9, false);
                }
                getRoomHost().setRoomBackground(getBackgroundDrawable());
                if (giftBarMgr != null && giftBarMgr.isShowing()) {
                    giftBarMgr.hide();
                }
            }
        });
    }

    @Override
    protected GiftPlayer.PlayCallback getGiftPlayCallback() {
        // The callback is created once on first use and the same instance is returned on every
        // later call.
        return playCallback != null?playCallback : (playCallback = new GiftPlayer.PlayCallback() {
            @Override
            public void onPlayEnd() {
                if (dancePkController != null){
                    dancePkController.onGiftPlayEnd();
                }
            }
        });
    }

    PkMatchingButtonManager.OnMatchingClickListener matchingStateListener = new PkMatchingButtonManager.OnMatchingClickListener(){
        @Override
        public void onMatchingClick(HappyPkManager.MatchingState matchingState) {
            showMatchingPopup(matchingState);
        }
    };
    HappyPkManager.MatchingListener matchingListener = new HappyPkManager.MatchingListener() {

        @Override
        public void onShowMatchingButton(boolean pkState) {

            if(matchingButtonManager != null){
                matchingButtonManager.setShowing(pkState);
            }
        }

        @Override
        public void onMatchingStateChanged(boolean isKg, HappyPkManager.MatchingState status) {
            if(matchingButtonManager != null){
                matchingButtonManager.updateState(isKg,status);
            }
        }
    };

    private boolean isPkActive() {
        // A PK counts as active during the fight and also during its result phase.
        return happyPkManager != null && (happyPkManager.isInPk() || happyPkManager.isInPkResult());
    }

    private boolean isPkMatchingState() {
        // Matching covers both random matching and a pending invite.
        return happyPkManager != null && (happyPkManager.isMatching() || happyPkManager.isInviting());
    }


    public void showHappyPkPanel() {
        // dancePkController is dereferenced here without a null check, so this path needs
        // initManagers to have run first.
        if (!isPkActive()
                && dancePkController.isIdle(true)) {
            if (panelHolder != null) {
                // The popup and its listener are created lazily, once, and then reused.
                if (happyPkPopup == null) {
                    ensureHappyPkCallbacks();
                    happyPkPopup = new HappyPkPopup(getRoomHost(), happyPkListener);
                }
                if (panelHolder.isShowing()) {
                    panelHolder.dismiss();
                }
                panelHolder.setContent(happyPkPopup);
                panelHolder.show(Gravity.BOTTOM);
                if (seasonManager != null) {
                    // Season info is requested only when the season is open, but whatever is
                    // already cached is shown at once. The user's rank is always requested, and
                    // the season listener updates the popup when the replies arrive.
                    if (seasonManager.isSeasonOpen()) {
                        seasonManager.requestSeasonInfo();
                    }
                    happyPkPopup.setSeasonInfo(seasonManager.isSeasonOpen(), seasonManager.getSeasonInfo());
                    seasonManager.requestUserRank();
                }
            }
        } else {
            CommonUtil.showToastSafely(getRoomHost().getString(R.string.kk_happy_pk_starting));
        }
    }

    private void showMatchingPopup(HappyPkManager.MatchingState matchingState) {
        // The matching popup shows only during a PK or a match, and only when dance is not running
        // or is in state 1.
        if ((isPkActive() || isPkMatchingState())
                && ((dancePkController == null || !dancePkController.isRunning())
                || dancePkController.getState() == 1)
                && panelHolder != null) {
            if (matchingPopup == null) {
                ensureMatchCancelListener();
                matchingPopup = new MatchingPopup(getRoomHost(), matchCancelListener);
            }
            if (panelHolder.isShowing()) {
                panelHolder.dismiss();
            }
            matchingPopup.setState(matchingState);
            panelHolder.setContent(matchingPopup);
            panelHolder.show(Gravity.BOTTOM);
        }
    }

    private void ensureMatchCancelListener() {
        if (matchCancelListener == null) {
            matchCancelListener = new MatchingPopup.MatchCancelListener() {
                @Override
                public void onCancel(HappyPkManager.MatchingState matchingState) {
                    // When happyPkManager exists, only its match or invite is cancelled. The dance
                    // branch is reached only when happyPkManager is null. The panel is dismissed
                    // in both cases.
                    if (happyPkManager != null) {
                        if (happyPkManager.isMatching()) {
                            happyPkManager.cancelMatching();
                        } else if (happyPkManager.isInviting()) {
                            happyPkManager.cancelInvite();
                        }
                    } else if (dancePkController != null && dancePkController.getState() == 1) {
                        if (panelHolder != null  && panelHolder.isShowing()) {
                            panelHolder.dismiss();
                        }
                        if (dancePkController != null) {
                            dancePkController.cancelMatching();
                        }
                    }
                    if (panelHolder != null) {
                        panelHolder.dismiss();
                    }
                }
            };
        }
    }

    RoomCallbacks.PkPropsProvider propsProvider = new RoomCallbacks.PkPropsProvider() {
        @Override
        public void onPropsClick(SectionEntry room, View v) {
            if (room != null) {
                if (pkPropsManager != null) {
                    pkPropsManager.setAnchor(v);
                }
                // Type 0 opens the props panel. Any other type sends an invite for room.id, unless
                // the user is a mystery man, in which case a toast is shown instead.
                if (room.type == 0) {
                    if (pkPropsManager != null) {
                        pkPropsManager.showProps(room);
                    }
                } else {
                    if (CommonSettings.getInstance().isMysteryMan()) {
                        CommonUtil.showToastSafely(MeshowHoriPushFragment.this.getString(R.string.kk_mystery_cant_date));
                    } else {
                        messageSender.send(SnsMessages.buildInviteMsg(room.id));
                    }
                }
            }
        }

        @Override
        public void onPropsLongClick(SectionEntry room, View v) {
            if (room != null) {
                if (pkPropsManager != null) {
                    pkPropsManager.setAnchor(v);
                }
                if (pkPropsManager != null) {
                    pkPropsManager.showProps(room);
                }
            }
        }

        @Override
        public void onPkRequest(long userId, String nickname, SectionEntry room, boolean activity, boolean stealth, boolean superAdmin) {
            if (room != null) {
                roomMsgMgr.showPkRequest(userId, nickname, room, activity, stealth, superAdmin);
            }
        }

        @Override
        public Badge getLeftBadge() {
            // Both badge getters return null. They are used only for the side effect of showing
            // the left or right info.
            if (happyPkManager != null) {
                happyPkManager.showLeftInfo();
            }
            return null;
        }

        @Override
        public Badge getRightBadge() {
            if (happyPkManager != null) {
                happyPkManager.showRightInfo();
            }
            return null;
        }
    };

    DancePkController.DanceListener danceListener = new DancePkController.DanceListener() {
        @Override
        public void onShowMatchButton(boolean showGame) {
            if (matchingButtonManager != null) {
                matchingButtonManager.setShowing(showGame);
            }
        }

        @Override
        public void onResetPushControl() {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (pushControl != null) {
                        pushControl.setMicDisabled(false);
                        pushControl.show();
                    }
                }
            });
        }

        @Override
        public void onRequestUserInfo(long roomId) {
            MeshowHoriPushFragment.this.requestUserInfo(roomId);
        }

        @Override
        public void onShowUserMenu(long roomId) {
            showUserMenu(Long.valueOf(roomId));
        }

        @Override
        public void cancelAndReleaseGiftPlayer() {
            ImLogger.info(TAG, "cancelAndReleaseGiftPlayer *** mRoomGiftPlayerManager = " + MeshowHoriPushFragment.this.mRoomGiftPlayerManager);
            if(MeshowHoriPushFragment.this.mRoomGiftPlayerManager != null){
                MeshowHoriPushFragment.this.mRoomGiftPlayerManager.cancelAndRelease();
            }

        }

        @Override
        public boolean checkIsNeedDestroyGiftPlayer() {
            ImLogger.info(TAG, "checkIsNeedDestoryGiftPlayer *** mRoomGiftPlayerManager = " + MeshowHoriPushFragment.this.mRoomGiftPlayerManager);
            if(MeshowHoriPushFragment.this.mRoomGiftPlayerManager != null){
                return MeshowHoriPushFragment.this.mRoomGiftPlayerManager.isNeedDestroy();
            } else
                return false;
        }

        @Override
        public void onSetIsShowGiftPlay(boolean isShow) {
            ImLogger.info(TAG,"onSetIsShowGiftPlay *** isShow = " + isShow);
            showGiftPlay = isShow;
        }

    };

    RoomCallbacks.SeasonListener seasonListener = new RoomCallbacks.SeasonListener() {
        @Override
        public void onSeasonInfo(CurrentSeasonInfo currentSeasonInfo) {
            if (seasonManager != null && happyPkPopup != null) {
                happyPkPopup.setSeasonInfo(seasonManager.isSeasonOpen(),
                        seasonManager.getSeasonInfo());
            }
        }

        @Override
        public void onUserRankInfo(UserRankMatchInfo lastPKInfo) {
            if (happyPkPopup != null) {
                happyPkPopup.setUserRankInfo(lastPKInfo);
            }
        }
    };

    RoomCallbacks.OnUserClickListener onUserClickListener = new RoomCallbacks.OnUserClickListener() {

        @Override
        public boolean checkUserLogin() {
            return checkLogin();
        }

        @Override
        public void onUserClick(long targetId) {
            showUserProfile(targetId);
        }

        @Override
        public void onSendGift(Gift item, RoomMember user, int giftSrc) {
        }

        @Override
        public void onShowPkPopup(long pkId) {
            if (pkPopupManager != null) {
                pkPopupManager.show(pkId);
            }
            StatRemark.insertPage("300", "30036");
        }

        @Override
        public void onTypeChanged(int type) {

        }

        @Override
        public void onPkStart(ScheduleEntry seasonEntry) {
            if (scheduleMgr != null) {
                scheduleMgr.setSchedule(seasonEntry);
            }
            if (happyPkManager != null) {
                // If the PK manager is not ready yet, the start message is kept in delayedTask.
                // onPkManagerReady runs it once and then clears it. Both paths recheck isPkActive
                // before sending.
                if (happyPkManager.isReady()) {
                    if (isPkActive()) {
                        messageSender.send(SnsMessages.buildPkStartMsg());
                    }
                } else {
                    // send the start message once the pk manager becomes ready
                    delayedTask = new DelayedTask() {
                        @Override
                        public void run() {
                            if (isPkActive()) {
                                messageSender.send(SnsMessages.buildPkStartMsg());
                            }
                        }
                    };
                }
            }
            if (isPkActive()) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        getRoomHost().setRoomBackground(getBackgroundDrawable());
                    }
                });
            }
        }

        @Override
        public void onPkFinish() {
            if (scheduleMgr != null) {
                scheduleMgr.clearSchedule();
            }
        }

        @Override
        public void onPkManagerReady() {
            if (delayedTask != null) {
                delayedTask.run();
                delayedTask = null;
            }
        }

        @Override
        public void onMatchStart() {

        }

        @Override
        public void onMatchSuccess() {

        }

        @Override
        public void onMatchFail() {

        }

        @Override
        public View getAnchorView() {
            return getPanelAnchor();
        }

        @Override
        public void onDanceStart(ScheduleEntry scheduleInfo) {
            onDanceStarted(scheduleInfo);
        }

        @Override
        public void onDanceEnd(ScheduleEntry scheduleInfo) {
            onDanceEnded(scheduleInfo);
        }

        @Override
        public void onPracticeStart(ScheduleEntry scheduleInfo) {
            onDanceStarted(scheduleInfo);
        }

        @Override
        public void onPracticeEnd(ScheduleEntry scheduleInfo) {
            onDanceEnded(scheduleInfo);
        }

        @Override
        public void onRoomIdReady(final long userId) {
            // Ids that are zero or negative are ignored. The room id is set and any pending task
            // is run on the UI thread, with the task cleared after it runs once.
            if (userId > 0) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        roomId = userId;
                        if (pendingTask != null) {
                            pendingTask.run();
                            pendingTask = null;
                        }
                        if (pkPropsManager != null){
                            pkPropsManager.refresh();
                        }
                    }
                });
            }
        }

        @Override
        public void onShowUserProfile(long roomId) {
            MeshowHoriPushFragment.this.showUserProfile(roomId);
        }

        @Override
        public void onShowUserMenu(long userId) {
            showUserMenu(Long.valueOf(userId));
        }
    };

    public RoomCallbacks.PkActionListener pkPanelListener = new RoomCallbacks.PkActionListener() {
        @Override
        public void onUserClick(long userId) {
            showUserProfile(userId);
        }

        @Override
        public void onShowPushControl() {
            // pushControl is used here without a null check.
            pushControl.show();
        }

        @Override
        public void onHidePanels() {
           hidePanels();
        }

        @Override
        public void onHidePushControl() {
            pushControl.hide();
        }
    };

    private void hidePanels(){
        // panelHolder is dereferenced here without a null check.
        if (panelHolder.isShowing()) {
            panelHolder.dismiss();
        }
        if (roomToolMgr != null) {
            roomToolMgr.hide();
        }
        if (rankPanel != null) {
            rankPanel.hide();
        }
        if (tabMgr != null) {
            tabMgr.hide();
        }
    }

    VideoCoverManager.LayoutParamsListener layoutParamsListener = new VideoCoverManager.LayoutParamsListener() {
        @Override
        public void onLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        }
    };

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
        // Releases every group that HoriGroupManager holds, after the base teardown has finished.
        HoriGroupManager.getInstance().releaseAll();
    }

    @NonNull
    @Override
    protected PresenterPanel createPushStrategy(View rootView, PanelContracts.PanelHost context, Context activity) {
        return new RoomPanel(rootView, context, activity);
    }


    private void applyPendingDance() {
        // Pending requests are kept while isShowingRoom is true and are applied on a later call.
        if (isShowingRoom()) {
            return;
        }
        if (pendingDanceMatching) {
            if (messageSender != null && dancePkController != null) {
                dancePkController.startMatching();
            }
            // The flag is cleared even when the sender or controller is missing, so the request is
            // dropped rather than retried.
            pendingDanceMatching = false;
            if (bottomPanel != null) {
                bottomPanel.refresh();
            }
        }
    }

    private void applyPendingPractice() {
        if (isShowingRoom()) {
            return;
        }
        if (pendingHappyPkStart) {
            if (messageSender != null && happyPkManager != null) {
                happyPkManager.startMatching();
            }
            pendingHappyPkStart = false;
            if (bottomPanel != null) {
                bottomPanel.refresh();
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
    public SocketListener2 createSocketListener() {
        return new ForwardingMessageListener(super.createSocketListener()){


            @Override
            public void onProgRoomChange(ProgRoomChangeParser parser) {
                if (happyPkManager != null) {
                    // During an active PK, program change messages are ignored. Otherwise the
                    // state is refreshed only when the change concerns the current user.
                    if (isPkActive()) {
                        return;
                    } else {
                        if (parser.userId == AppSettings.getInstance().getCurrentUserId()) {
                            happyPkManager.refreshState();
                        }
                    }
                }
                if (dancePkController == null || dancePkController.getState()
                        == 0) {
                    ImLogger.info("yhw", "MeshowVertPushFragment *** onChangeProg *** 2 ");
                }
            };

            @Override
            public boolean onJsonWithCode(int resId, JSONObject j) {
                boolean handled = false;
                // Code 10010812 is parsed here as a program room change and is never passed to the
                // base. Code 10010810 is marked handled only when the base did not already handle
                // it.
                if(resId == 10010812){
                    ImLogger.info("yhw", "MeshowVertPushFragment *** isMsgHandled *** isMsgHandled ON_PROG_ROOM_CHANGE_PROG");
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
            public void onShowPk(long pkId) {
                if (pkPopupManager != null) {
                    pkPopupManager.show(pkId);
                }
                StatRemark.insertPage("303", "30316");
            }
        };
    }

    private void ensureHappyPkCallbacks() {
        if(happyPkListener == null){
            happyPkListener = new HappyPkPopup.HappyPkListener() {
                @Override
                public void onHappyPkClick() {
                    // dancePkController is not null-checked here. While dance is not idle, a happy
                    // PK cannot start, and an existing match only reopens the matching popup.
                    if (!(dancePkController.isIdle(false))) {
                        CommonUtil.showToastSafely(getRoomHost().getString(R.string.kk_happy_pk_starting));
                    } else if (isPkMatchingState()) {
                        showMatchingPopup(null);
                    } else if (happyPkManager != null) {
                        happyPkManager.startMatching();
                        StatRemark.insertRemarkArgs("633", "63303", new String[]{"action", String.valueOf(2)});
                    }
                }

                @Override
                public void onDanceClick() {
                    if(RoomCommonUtils.isDanceSupported(getRoomHost())){
                        // Dance matching is refused while a happy PK match is running. If a dance
                        // is already underway, the matching popup reopens only in state 1.
                        if (happyPkManager != null && happyPkManager.isMatching()) {
                            CommonUtil.showToastSafely(getRoomHost().getString(R.string.kk_happy_pk_starting));
                        } else if (dancePkController != null && !dancePkController.isIdle(false)) {
                            if (dancePkController.getState() == 1) {
                                showMatchingPopup(null);
                            }
                        } else {
                            if (panelHolder != null && panelHolder.isShowing()) {
                                panelHolder.dismiss();
                            }
                            if (dancePkController != null) {
                                dancePkController.startMatching();
                            }
                            if (bottomPanel != null) {
                                bottomPanel.refresh();
                            }
                            StatRemark.insertRemarkArgs("633", "63304", new String[]{"action", String.valueOf(2)});
                        }
                    }

                }

                @Override
                public void onPracticeClick() {
                    if (RoomCommonUtils.isDanceSupported(getRoomHost())) {
                        if (dancePkController != null) {
                            // Practice starts only when dance is idle and no happy PK match is
                            // running. In state 3 the refusal toast is not shown.
                            if (dancePkController.isIdle(false) && !(happyPkManager != null && happyPkManager.isMatching())) {
                                if (panelHolder != null && panelHolder.isShowing()) {
                                    panelHolder.dismiss();
                                }
                                dancePkController.startPractice();
                                StatRemark.insertRemarkArgs("633", "63305", new String[]{"action", String.valueOf(2)});
                            } else if (dancePkController.getState() != 3) {
                                CommonUtil.showToastSafely(getRoomHost().getString(R.string.kk_happy_pk_starting));
                            }
                        }
                    }
                }

                @Override
                public void onRankClick() {
                    if(pkPopupManager != null){
                        pkPopupManager.show(CommonSettings.getInstance().getUserId());
                    }
                }
            };
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (animatedPopup != null) {
            animatedPopup.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (animatedPopup != null) {
            animatedPopup.onPause();
        }
    }



}
