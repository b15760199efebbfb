/*
 * Runs the host's vertical push room and layers dance PK, three-way matching, season rank, props,
 * lucky box and carousel popups on top of the base push fragment. initManagers builds each manager
 * and hands it one of the listener fields declared below. Room, socket, mic, keyboard and surface
 * events then arrive through overridden hooks. Each hook checks whether danceManager is in PK mode
 * one or two, or whether pkManager is dancing, and either routes the event to those managers or
 * falls through to the superclass. Two one-shot flags and a deferred start-live task carry
 * requests across to later room events, and two socket message codes are intercepted around the
 * base presenter.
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

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.message.ForwardingMessageListener;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.room.parser.ProgRoomChangeParser;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftPlayer;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.CloneableState;
import com.galmeto.kkcommon.struct.CurrentSeasonInfo;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.ScheduleEntry;
import com.galmeto.kkcommon.struct.SectionEntry;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.bottombar.DancePkController;
import com.galmeto.meshow.push.bottombar.HappyPkManager;
import com.galmeto.meshow.push.bottombar.PkMatchingButtonManager;
import com.galmeto.meshow.push.panel.CountdownToast;
import com.galmeto.meshow.push.panel.GameSwitchPanel;
import com.galmeto.meshow.push.panel.PanelContracts;
import com.galmeto.meshow.push.panel.PresenterPanel;
import com.galmeto.meshow.push.panel.RoomPanel;
import com.galmeto.meshow.push.popup.HappyPkPopup;
import com.galmeto.meshow.push.popup.MatchingPopup;
import com.galmeto.meshow.room.UI.vert.mgr.LuckyBoxManager;
import com.galmeto.meshow.room.UI.vert.mgr.PKPopupManager;
import com.galmeto.meshow.room.UI.vert.mgr.PKSeasonManager;
import com.galmeto.meshow.room.UI.vert.mgr.PkPropsManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomChatPanel;
import com.galmeto.meshow.room.UI.vert.mgr.VideoCoverManager;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;
import com.galmeto.meshow.room.sns.listener.SnsMessages;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import org.json.JSONObject;

/**
 * Most behaviour of this class is reached through the anonymous listener fields, which
 * initManagers passes to the managers it creates.
 */
public class MeshowVertPushFragment extends BaseMeshowVertPushFragment {

    /**
     * Tag for most of this class's log lines. A few lines log under a fixed literal tag instead.
     */
    private static final String TAG13 = MeshowVertPushFragment.class.getSimpleName();
    /**
     * Owns the floating matching button. Both danceListener and pkListener toggle its visibility,
     * and a click on it opens the matching panel through matchingListener.
     */
    private PkMatchingButtonManager matchingButtonManager;
    /**
     * Drives the happy PK: matching, PK modes one and two, PK views and layout. Many checks call
     * isDancePkActive or isDancePkMatching, which treat a null value as "no PK".
     */
    private HappyPkManager danceManager;
    /**
     * Loads the current season and rank data. Results come back through seasonListener into
     * pkRankPanel.
     */
    private PKSeasonManager seasonManager;
    /**
     * Dance controller. getDanceState is compared with 0, 1, 2 and 3 in this class. State 1 allows
     * the matching panel and the cancel path, state 2 clears the background, and only state 0 lets
     * program room changes and jump notices through.
     */
    private DancePkController pkManager;
    /**
     * Built on the first showReconnectDialog call and reused afterwards. Until then it is null, so
     * seasonListener skips its updates.
     */
    private HappyPkPopup pkRankPanel;
    private HappyPkPopup.HappyPkListener pkRankListener;
    /**
     * Built on the first showMatchingPanel call that passes its guard, then reused with a new
     * matching state each time.
     */
    private MatchingPopup matchingStatePanel;
    private MatchingPopup.MatchCancelListener matchingStateListener;
    /**
     * Set by requestDanceMatching and consumed once by showSelfMicMember, which starts a dance PK
     * when the room is not in mic push mode.
     */
    private boolean autoDanceMatching = false;
    /**
     * Set by requestPkMatching and consumed once by resumePendingDance on the next push address
     * change (onPushUrlChanged) or room show (onRoomShown).
     */
    private boolean pendingDanceRequest = false;
    /**
     * Props panel. It is anchored to the tapped view before it is shown, and it is refreshed when
     * a muted-user event arrives.
     */
    private PkPropsManager mysteryManager;
    /**
     * Lucky box icon. It is hidden on start and on seat refresh, and shown on stop while a
     * non-idle PK exists or on an empty seat while no gift popup is open.
     */
    private LuckyBoxManager luckyBoxManager;
    /**
     * Shows the battle or carousel popup for a user id. Its show and dismiss events come back
     * through seatListener.
     */
    private PKPopupManager carouselManager;
    /**
     * Sizes the video cover. It gets the top offset at creation and layout changes through
     * layoutListener.
     */
    private VideoCoverManager floatLayoutManager;
    /**
     * Start-live send held until danceManager reports ready. onSeatRefresh runs it once and then
     * clears it.
     */
    DelayedTask pendingCallback;

    /**
     * super.initManagers runs first so the base members used as constructor arguments (rootView,
     * panelContainer, sender, giftBarMgr) are already set up. Each manager is created once per
     * call and replaces any earlier instance.
     */
    @Override
    protected void initManagers() {
        super.initManagers();
        // This runs before danceManager is assigned on the first call, so isDancePkActive is false
        // here and getTopMarginOffset returns the superclass value rather than 83dp.
        floatLayoutManager = new VideoCoverManager(rootView, getTopMarginOffset(), initLoadingDialog());
        matchingButtonManager = new PkMatchingButtonManager(rootView, matchingListener);
        // danceManager gets roomListener2 for seat and schedule events and danceListener for
        // matching button updates.
        danceManager = new HappyPkManager(getRoomActivity(), rootView, getRoomId(),
                panelContainer, roomListener2, sender, danceListener);
        seasonManager = new PKSeasonManager(getRoomActivity(), seasonListener);

        // gamePanel is a base member but is rebuilt here with the mic callback from
        // createMicCallback.
        gamePanel = new GameSwitchPanel(this, rootView, true, sender);
        gamePanel.setCallback(createMicCallback());

        pkManager = new DancePkController(getRoomActivity(), rootView, panelContainer, sender, pkListener);
        mysteryManager = new PkPropsManager(getRoomActivity(), rootView, mysteryListener);
        carouselManager = new PKPopupManager(getRoomActivity(), rootView, seatListener);
        luckyBoxManager = new LuckyBoxManager(getRoomActivity(), panelContainer, rootView, sender, luckyBoxListener);
        ImLogger.info("yhw", "Meshow  mRoomGiftPlayerManager = " + giftBarMgr);
        // Schedules the chat list collapse one second from now.
        createUserListener();
    }

    /**
     * Wraps the base visibility callback and passes every call through. Only onStart and onStop
     * add lucky box icon handling.
     */
    @Override
    protected VisibilityCallback createInteractionListener() {
        final VisibilityCallback base = super.createInteractionListener();
        return new VisibilityCallback() {
            @Override
            public boolean isVisible() {
                return base.isVisible();
            }

            @Override
            public void onShow() {
                base.onShow();
            }

            @Override
            public void onHide() {
                base.onHide();
            }

            @Override
            public void onResume() {
                base.onResume();
            }

            @Override
            public void onStart() {
                base.onStart();
                // Start always hides the icon. onSeatRefresh hides it again when seats reload.
                if (luckyBoxManager != null) {
                    luckyBoxManager.hideIcon();
                }
            }

            @Override
            public void onStop() {
                base.onStop();
                // On stop the icon is shown only while a happy PK is running, that is, when
                // danceManager exists and is not idle.
                if (danceManager != null && !danceManager.isIdle() && luckyBoxManager != null) {
                    luckyBoxManager.showIcon();
                }
            }
        };
    }

    /**
     * Posts a task to uiHandler that runs after 1000 ms and collapses the chat list to
     * RoomChatPanel.CHAT_HEIGHT_COLLAPSED. It registers no listener.
     */
    private void createUserListener() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                roomMsgMgr.setListHeight(RoomChatPanel.CHAT_HEIGHT_COLLAPSED);
            }
        }, 1000);
    }

    /**
     * Callbacks that luckyBoxManager uses for its help link and its enabled check.
     */
    private RoomCallbacks.LuckyBoxCallback luckyBoxListener = new RoomCallbacks.LuckyBoxCallback() {
        @Override
        public void showLuckyBoxHelp() {
            // The help page opens inside gamePanel, titled with the lucky box string. Nothing
            // happens if gamePanel is null.
            if (MeshowVertPushFragment.this.gamePanel != null) {
                MeshowVertPushFragment.this.gamePanel.openWebPage(ServerUrlEnv.LUCKY_BOX_HELP.getUrl(),
                        MeshowVertPushFragment.this.getContext().getString(R.string.kk_meshow_lucky_box));
            }
        }

        @Override
        public boolean isLuckyBoxEnabled() {
            // True only when all four conditions hold: danceManager exists, it is not idle,
            // giftBoard exists, and its popup is closed. For example, an open gift popup makes
            // this false even in the middle of a PK.
            return (MeshowVertPushFragment.this.danceManager != null && (!MeshowVertPushFragment.this.danceManager.isIdle()) && MeshowVertPushFragment.this.giftBoard != null) && (!MeshowVertPushFragment.this.giftBoard.isPopupShowing());
        }
    };

    /**
     * Handles taps on prop entries. Type 0 opens the props panel, and any other type sends an
     * invite unless the user is in stealth mode.
     */
    RoomCallbacks.PkPropsProvider mysteryListener = new RoomCallbacks.PkPropsProvider() {
        @Override
        public void onPropClick(SectionEntry entry, View anchor) {
            // A null entry is ignored completely, so the anchor is not moved either.
            if (entry != null) {
                if (mysteryManager != null) {
                    // The anchor is set before showProps so the panel is placed at the tapped
                    // view.
                    mysteryManager.setAnchorView(anchor);
                }
                if (entry.type == 0) {
                    if (mysteryManager != null) {
                        mysteryManager.showProps(entry);
                    }
                } else {
                    // In stealth mode the invite is not sent and a toast explains why. Otherwise
                    // an invite message carrying entry.id goes out through sender.
                    if (CommonSettings.getInstance().isStealth()) {
                        CommonUtil.showToastSafely(getString(R.string.kk_mystery_cant_date));
                    } else {
                        sender.sendMessage(SnsMessages.buildInviteMsg(entry.id));
                    }
                }
            }
        }

        // A long press opens the props panel whatever the entry type is, so type-1 entries can be
        // inspected here without sending an invite.
        @Override
        public void onPropLongClick(SectionEntry entry, View anchor) {
            if (entry != null) {
                if (mysteryManager != null) {
                    mysteryManager.setAnchorView(anchor);
                }
                if (mysteryManager != null) {
                    mysteryManager.showProps(entry);
                }
            }
        }

        // Echoes a sent prop into the chat as a join message, passing the flags through unchanged.
        // A null entry adds nothing.
        @Override
        public void onPropSent(long userId, String nickname, SectionEntry entry, boolean isStart, boolean farInsLowLucky, boolean poorSenior) {
            if (entry != null) {
                roomMsgMgr.addJoinMessage(userId, nickname, entry, isStart, farInsLowLucky, poorSenior);
            }
        }

        @Override
        public Badge getAnchorInfo() {
            // The PK's left side (this anchor) and right side, or null while no PK panel exists.
            return danceManager != null ? danceManager.getLeftUser() : null;
        }

        // Mirrors getAnchorInfo: the PK's right-side user, or null when danceManager does not
        // exist.
        @Override
        public Badge getSelfInfo() {
            return danceManager != null ? danceManager.getRightUser() : null;
        }
    };

    /**
     * Keeps every base menu action and adds only the PK area click.
     */
    @Override
    protected RoomMemMenuPop.ActionListener createRoomMenuListener() {
        RoomMemMenuPop.ActionListener base = super.createRoomMenuListener();
        return new RoomMemMenuPop.DelegatingActionListener(base) {
            @Override
            public void onPkAreaClick(long userId) {
                // Opens the battle popup for the tapped member, then reports the click statistic
                // whether or not the popup manager exists.
                if (carouselManager != null) {
                    carouselManager.showPopup(userId);
                }
                StatRemark.report("303", "30316");
            }
        };
    }

    /**
     * Callbacks from the dance controller: matching button visibility, restoring the mic at the
     * end of a dance, user clicks and gift engine control.
     */
    DancePkController.DanceListener pkListener = new DancePkController.DanceListener() {
        @Override
        public void showMatchingLayer(boolean visible) {
            if (matchingButtonManager != null) {
                matchingButtonManager.setButtonVisible(visible);
            }
        }

        @Override
        public void onDancePkFinish() {
            // The mic is re-enabled on the main thread because pushControl refreshes its views.
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (pushControl != null) {
                        pushControl.setMicDisabled(false);
                        pushControl.refresh();
                    }
                }
            });
        }

        @Override
        public void onUserNameClick(long roomId) {
            // Opens the user info page for the id the controller passes in.
            openUserInfo(roomId);
        }

        @Override
        public void onAttentionClick(long ownerId) {
            sendRoomRequest(ownerId);
        }

        @Override
        public void destroyGiftEngine() {
            ImLogger.info(TAG13, "cancelAndReleaseGiftPlayer *** mRoomGiftPlayerManager = " + giftBarMgr);
            // Clears queued and playing gifts so the dance view is not covered. Nothing happens
            // when giftBarMgr is null.
            if (giftBarMgr != null) {
                giftBarMgr.clearGifts();
            }
        }

        @Override
        public boolean isGiftEngineBusy() {
            ImLogger.info(TAG13, "checkIsNeedDestoryGiftPlayer *** mRoomGiftPlayerManager = " + giftBarMgr);
            // Reports false when giftBarMgr does not exist, so the controller does not wait on a
            // missing player.
            return giftBarMgr != null ? giftBarMgr.isPlaying() : false;
        }

        @Override
        public void setGiftEnabled(boolean isShow) {
            ImLogger.info(TAG13, "onSetIsShowGiftPlay *** isShow = " + isShow);
            // Only stores the flag in the base field canPlayGift; gifts already playing are not
            // touched.
            canPlayGift = isShow;
        }
    };

    /**
     * Opens the PK rank panel at the bottom of the screen. It refuses with a toast while a happy
     * PK is active or while pkManager reports it cannot start a dance with the flag set to true.
     */
    public void showReconnectDialog() {
        if (isDancePkActive() || (!pkManager.canStartDance(true))) {
            CommonUtil.showToastSafely(getRoomActivity().getString(R.string.kk_happy_pk_starting));
            return;
        }

        if (panelContainer != null) {
            // The panel and its listener are created once, and later calls reuse them.
            if (pkRankPanel == null) {
                createPkRankListener();
                pkRankPanel = new HappyPkPopup(getRoomActivity(), pkRankListener);
            }
            // Any panel already showing in the shared container is closed before its content is
            // swapped.
            if (panelContainer.isShowing()) {
                panelContainer.dismiss();
            }
            panelContainer.setContent(pkRankPanel);
            panelContainer.showWithGravity(Gravity.BOTTOM);
            if (seasonManager != null) {
                // Rank is refreshed only when a season is already loaded. The panel is filled with
                // the current, possibly unloaded, season data, then loadSeason fetches new data
                // and seasonListener updates the panel again when it arrives.
                if (seasonManager.isSeasonLoaded()) {
                    seasonManager.refreshRank();
                }
                pkRankPanel.updateSeason(seasonManager.isSeasonLoaded(), seasonManager.getSeasonInfo());
                seasonManager.loadSeason();
            }
        }
    }

    /**
     * Shows matching progress in the shared bottom container. Because && binds tighter than ||,
     * the guard reads (danceManager matching or pkManager in state 1) and container exists. state
     * may be null when called from the rank panel.
     */
    private void showMatchingPanel(HappyPkManager.MatchingState state) {
        if ((isDancePkMatching() || pkManager != null && pkManager.getDanceState() == 1) && panelContainer != null) {
            if (matchingStatePanel == null) {
                createMatchingListener();
                matchingStatePanel = new MatchingPopup(getRoomActivity(), matchingStateListener);
            }
            if (panelContainer.isShowing()) {
                panelContainer.dismiss();
            }
            matchingStatePanel.setMatchState(state);
            panelContainer.setContent(matchingStatePanel);
            panelContainer.showWithGravity(Gravity.BOTTOM);
        }
    }

    private void createMatchingListener() {
        // The listener is built only once and kept for the lifetime of the panel.
        if (matchingStateListener == null) {
            matchingStateListener = new MatchingPopup.MatchCancelListener() {
                @Override
                public void onCancelMatch(HappyPkManager.MatchingState state) {
                    // Happy PK matching is cancelled in one of two ways: through cancelMatching
                    // when loadPkConfig reports true, otherwise through cancelInvite for three-way
                    // matching. isDancePkMatching has already confirmed that danceManager is not
                    // null.
                    if (isDancePkMatching()) {
                        if (danceManager.loadPkConfig()) {
                            danceManager.cancelMatching();
                        } else if (danceManager.isThreePkMatching()) {
                            danceManager.cancelInvite();
                        }
                    } else if (pkManager != null && pkManager.getDanceState() == 1) {
                        // A dance still in state 1 is stopped after its panel is closed.
                        if (panelContainer != null && panelContainer.isShowing()) {
                            panelContainer.dismiss();
                        }
                        if (pkManager != null) {
                            pkManager.stopDancePk();
                        }
                    }
                    // The container is closed on every path, including when neither kind of
                    // matching is running.
                    if (panelContainer != null) {
                        panelContainer.dismiss();
                    }
                }
            };
        }
    }

    /**
     * Builds the rank panel's button handlers once. The panel object keeps this reference.
     */
    private void createPkRankListener() {
        if (pkRankListener == null) {
            pkRankListener = new HappyPkPopup.HappyPkListener() {
                @Override
                public void onHappyPkClick() {
                    // Checks run in order. First, if pkManager cannot start a dance, show a toast.
                    // Next, if a happy PK match is already running, show its progress. Otherwise
                    // start a new match.
                    if (!pkManager.canStartDance(false)) {
                        CommonUtil.showToastSafely(getRoomActivity().getString(R.string.kk_happy_pk_starting));
                    } else if (isDancePkMatching()) {
                        showMatchingPanel(null);
                    } else if (danceManager != null) {
                        danceManager.startMatching();
                        // Stat action 2 marks a click from the rank panel. onDanceModeStart
                        // reports action 1 for the actual entry.
                        StatRemark.report("633", "63303", new String[]{"action", String.valueOf(2)});
                    }
                }

                @Override
                public void onDancePkClick() {
                    // Does nothing on devices where dance is not supported.
                    if (RoomCommonUtils.isDanceSupported(getRoomActivity())) {
                        // Happy PK matching blocks a dance PK. A blocked dance in state 1 shows
                        // its matching panel, and a blocked dance in any other state gives no
                        // feedback.
                        if (danceManager != null && danceManager.loadPkConfig()) {
                            CommonUtil.showToastSafely(getRoomActivity().getString(R.string.kk_happy_pk_starting));
                        } else if (pkManager != null && !pkManager.canStartDance(false)) {
                            if (pkManager.getDanceState() == 1) {
                                showMatchingPanel(null);
                            }
                        } else {
                            // The starting path closes the container, starts the dance PK and
                            // hides the bottom panel, so the dance view is not covered.
                            if (panelContainer != null && panelContainer.isShowing()) {
                                panelContainer.dismiss();
                            }
                            if (pkManager != null) {
                                pkManager.startDancePk();
                            }
                            if (bottomPanel != null) {
                                bottomPanel.hide();
                            }
                            StatRemark.report("633", "63304", new String[]{"action", String.valueOf(2)});
                        }
                    }
                }

                @Override
                public void onDancePracticeClick() {
                    if (RoomCommonUtils.isDanceSupported(getRoomActivity()) && pkManager != null) {
                        // Practice opens music selection only when a dance can start and
                        // danceManager is absent or not matching. In any other case a toast
                        // appears, except in dance state 3, which stays silent.
                        if (pkManager.canStartDance(false) && (danceManager == null || !danceManager.loadPkConfig())) {
                            if (panelContainer != null && panelContainer.isShowing()) {
                                panelContainer.dismiss();
                            }
                            pkManager.requestMusicSelect();
                            StatRemark.report("633", "63305", new String[]{"action", String.valueOf(2)});
                        } else if (pkManager.getDanceState() != 3) {
                            CommonUtil.showToastSafely(getRoomActivity().getString(R.string.kk_happy_pk_starting));
                        }
                    }
                }

                @Override
                public void onBattleSituationClick() {
                    if (carouselManager != null) {
                        // Opens the battle popup for the local user's own id.
                        carouselManager.showPopup(CommonSettings.getInstance().getUserId());
                    }
                }
            };
        }
    }

    /**
     * Returns no background during a happy PK or while pkManager is in state 2, so the video shows
     * through. Otherwise it returns the base drawable. The mode hooks pass this result to
     * setBackgroundDrawable.
     */
    @Override
    public Drawable getBackgroundDrawable() {
        if (isDancePkActive() || (pkManager != null && pkManager.getDanceState() == 2)) {
            return null;
        }
        return super.getBackgroundDrawable();
    }

    @Override
    protected synchronized void retryConnect() {
        // The dance controller's resources are released before the base reconnect starts.
        if (pkManager != null) {
            pkManager.onDestroy2();
        }
        super.retryConnect();
    }

    /**
     * Base handling runs first. After that, an active happy PK and a running dance each take the
     * surface on their own checks, so both can receive the same surface.
     */
    @Override
    public void onRemoteSurface(long userId, SurfaceView surface) {
        super.onRemoteSurface(userId, surface);
        if (isDancePkActive()) {
            danceManager.addPkView(userId, surface);
            // In PK mode two a remote surface also adds the right-side star, enlarges the centre
            // icon when that add returns true, and reports host state 1 for that user.
            if (danceManager.isPkModeTwo()) {
                if (danceManager.addRightPkStar(userId)) {
                    danceManager.enlargeCenterIcon();
                }
                danceManager.sendThreePkHostState(userId, 1);
            }
        }
        if (pkManager != null && pkManager.isDancing()) {
            pkManager.setPkSurface(userId, surface);
        }
    }

    /**
     * The three branches exclude each other, so the base handler runs only when no happy PK is
     * active and no dance is running.
     */
    @Override
    public void onRoomUserChanged(long userId, int state) {
        if (isDancePkActive()) {
            danceManager.removePkView(userId);
            if (danceManager.isPkModeTwo()) {
                // Mode two reports host state 2 for a departing user, the counterpart of the state
                // 1 sent in onRemoteSurface.
                danceManager.sendThreePkHostState(userId, 2);
            }
        } else if (pkManager != null && pkManager.isDancing()) {
            pkManager.releasePkSurfaces();
        } else {
            super.onRoomUserChanged(userId, state);
        }
    }

    /**
     * Snapshots are ignored here.
     */
    @Override
    public void onSnapshot(Bitmap bitmap) {
    }

    /**
     * After the base handler, any queued dance start or queued match is run. Mode two then
     * recomputes its layout for the new address.
     */
    @Override
    public void onPushUrlChanged(String roomId, int roomType) {
        super.onPushUrlChanged(roomId, roomType);
        showSelfMicMember();
        resumePendingDance();
        if (danceManager != null && danceManager.isPkModeTwo()) {
            danceManager.updateThreePkLayout();
        }
    }

    // while dancing, the local user takes the left half of the video and the opponent the right half
    @Override
    public Region getUserRegion(long userId) {
        // Positions come from danceManager during a happy PK. The region id is the user id
        // narrowed to int by the cast. With no PK and no dance the base layout is used.
        return isDancePkActive() ? danceManager.getUserPkRegion(userId)
                : pkManager != null && pkManager.isDancing()
                ? userId == AppSettings.getInstance().getUserId() ? CommonUtil.createRegion((int) userId, 0.0F, 0.0F, 0.5F, 1.0F, 0)
                : CommonUtil.createRegion((int) userId, 0.5F, 0.0F, 0.5F, 1.0F, 0) : super.getUserRegion(userId);
    }

    /**
     * Runs the same flag consumers as onPushUrlChanged. Whichever of the two events arrives first
     * outside mic push mode consumes a flag, and the later call finds it cleared.
     */
    @Override
    public void onRoomShown() {
        super.onRoomShown();
        showSelfMicMember();
        resumePendingDance();
    }

    /**
     * Only records the request. The dance PK starts in showSelfMicMember on the next push address
     * change or room show outside mic push mode.
     */
    @Override
    public void requestDanceMatching() {
        ImLogger.info(TAG13, "onAutoRequestDanceMatching ** ");
        autoDanceMatching = true;
    }

    @Override
    public void requestPkMatching() {
        // Only records the request. Matching starts in resumePendingDance on the next push address
        // change or room show outside mic push mode.
        pendingDanceRequest = true;
    }

    @Override
    public void onDanceModeStart(final boolean practice) {
        ImLogger.info(TAG13, "onEnterDanceMode ** isPractice = " + practice);
        // micDisabled is set at once, but the posted task reads the field when it runs. If
        // onDanceModeEnd runs first, the later value is the one applied.
        micDisabled = true;
        postToMain(new Runnable() {
            @Override
            public void run() {
                // The mic link is turned off before the push controls refresh, so the controls
                // show the disabled state.
                if (micLinkMgr != null) {
                    micLinkMgr.onMicToggled(false);
                }
                if (pushControl != null) {
                    pushControl.setMicDisabled(micDisabled);
                    pushControl.refresh();
                }
                // Practice keeps the room background, while a real dance clears it through
                // getBackgroundDrawable. The statistic reports action 1 for the actual entry.
                if (!practice) {
                    getRoomActivity().setBackgroundDrawable(getBackgroundDrawable());
                }
                if (practice) {
                    StatRemark.report("633", "63305", new String[]{"action", String.valueOf(1)});
                } else {
                    StatRemark.report("633", "63304", new String[]{"action", String.valueOf(1)});
                }
            }
        });
    }

    @Override
    public void onDanceModeEnd(final boolean practice) {
        ImLogger.info(TAG13, "onLeaveDanceMode ** ");
        // Clearing the flag and refreshing the controls is the reverse of onDanceModeStart. The
        // mic link comes back last.
        micDisabled = false;
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (pushControl != null) {
                    pushControl.setMicDisabled(micDisabled);
                    pushControl.refresh();
                }
                if (!practice) {
                    // Only leaving a real dance restores the background, which matches the rule in
                    // onDanceModeStart.
                    getRoomActivity().setBackgroundDrawable(getBackgroundDrawable());
                }
                if (micLinkMgr != null) {
                    micLinkMgr.onMicToggled(true);
                }
            }
        });
    }

    @Override
    public void onDanceScore(int upFlag, int downFlag, boolean sent) {
        // Score results go straight to the dance controller. Nothing happens when it does not
        // exist.
        if (pkManager != null) {
            pkManager.onScoreResult(upFlag, downFlag, sent);
        }
    }

    @Override
    public void onStateChanged(CloneableState roomInfo) {
        // The argument shadows the roomInfo field. danceManager receives the field as it stands
        // after super.onStateChanged, not the argument.
        super.onStateChanged(roomInfo);
        if (danceManager != null) {
            danceManager.onNewRoom(MeshowVertPushFragment.this.roomInfo);
        }
    }

    @NonNull
    @Override
    protected PanelContracts.PanelListener createMicEventListener() {
        // Wraps the base mic panel listener. Only onExit is intercepted.
        final PanelContracts.PanelListener base = super.createMicEventListener();
        return new PanelContracts.PanelListener() {
            @Override
            public void onAudience() {
                base.onAudience();
            }

            @Override
            public void onExit() {
                // The dance controller gets the first chance to consume exit. The base exit runs
                // only when pkManager is null or did not handle it.
                if (pkManager == null || !pkManager.handleBackPressed()) {
                    base.onExit();
                }
            }
        };
    }

    @Override
    protected PanelContracts.ControlListener createPushListener() {
        // Wraps the base push control listener. onOpen is gated the same way as the mic panel's
        // exit, and every other call passes through.
        final PanelContracts.ControlListener base = super.createPushListener();
        return new PanelContracts.ControlListener() {
            @Override
            public void onOpen() {
                if (pkManager == null || !pkManager.handleBackPressed()) {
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
    public boolean handleBackPressed(boolean buttonClick) {
        // Only button presses go to pkManager first. A press it consumes returns true, and
        // anything else, including non-button back events, goes to the base handler.
        return buttonClick && pkManager != null && pkManager.handleBackPressed() ? true : super
                .handleBackPressed(buttonClick);
    }

    /**
     * Ignores pkInfo. It turns the mic link off on the UI thread when a schedule entry is updated
     * or clicked.
     */
    private void onPkStarting(ScheduleEntry pkInfo) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (micLinkMgr != null) {
                    micLinkMgr.onMicToggled(false);
                }
            }
        });
    }

    private void onPkEnd(final ScheduleEntry pkInfo) {
        ImLogger.info(TAG13, "onJoinPKEnd  pkInfo = " + pkInfo + "  mRoomInfo = " + roomInfo);
        // Nothing happens unless both roomInfo and the entry exist, and the check runs before
        // posting.
        if (roomInfo != null && pkInfo != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // On the UI thread this reverses onPkStarting. It restores the mic link, ends
                    // the PK and removes its views, requests the PK channel for the current room,
                    // then resets the background, which is now the base drawable unless pkManager
                    // is in state 2.
                    if (micLinkMgr != null) {
                        micLinkMgr.onMicToggled(true);
                    }
                    if (danceManager != null) {
                        danceManager.endPk();
                        ImLogger.info(TAG13, "onJoinPKEnd  ");
                        danceManager.removeAllPkViews();
                    }
                    if (danceManager != null) {
                        danceManager.requestPkChannel(roomInfo.getRoomId(), 9, false);
                    }

                    getRoomActivity().setBackgroundDrawable(getBackgroundDrawable());

                    // A gift popup left open during the PK is closed as the last step.
                    if (giftBoard != null && giftBoard.isPopupShowing()) {
                        giftBoard.closePopup();
                    }
                }
            });
        }
    }

    @Override
    public void onKeyboardHide(final int keyboardHeight, final int realKeyboardHeight) {
        super.onKeyboardHide(keyboardHeight, realKeyboardHeight);
        // Cover sizing is posted so it runs after the base keyboard handling. During a happy PK it
        // keeps the same 83dp top offset that getTopMarginOffset uses. Otherwise the offset is 0.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isDancePkActive()) {
                    floatLayoutManager.setCoverSize(keyboardHeight, realKeyboardHeight, CommonUtil.dpToPx(83.0F));
                } else {
                    floatLayoutManager.setCoverSize(keyboardHeight, realKeyboardHeight, 0);
                }
            }
        });
    }

    @Override
    public void onPushTypeChanged(final int pageId) {
        super.onPushTypeChanged(pageId);

        // The new push page id is passed to both PK managers after the base update.
        if (danceManager != null) {
            danceManager.setIgnoreEvents(pageId);
        }
        if (pkManager != null) {
            pkManager.onPushTypeChange(pageId);
        }
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        super.onKeyboardShown(keyboardHeight);
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
    }


    @Override
    public int getRoomMode() {
        // This page always reports RoomConstants.RoomFlags.FLAG_A as its room mode.
        return RoomConstants.RoomFlags.FLAG_A;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_vert_push_fragment, container, false);
    }

    @NonNull
    @Override
    protected PresenterPanel createPushStrategy(View root, PanelContracts.NameClickListener host, Context context) {
        // The push strategy for this page is a RoomPanel built from the root view, the name click
        // host and the context.
        return new RoomPanel(root, host, context);
    }

    /**
     * A tap on the floating matching button opens the matching panel with the button's current
     * state.
     */
    PkMatchingButtonManager.MatchingStateListener matchingListener = new PkMatchingButtonManager.MatchingStateListener() {
        @Override
        public void onMatchingClick(HappyPkManager.MatchingState state) {
            showMatchingPanel(state);
        }
    };

    /**
     * Keeps the floating matching button in step with danceManager: visibility alone, or
     * visibility together with the matching state.
     */
    HappyPkManager.MatchingListener danceListener = new HappyPkManager.MatchingListener() {
        @Override
        public void onMatchingVisibilityChanged(boolean visible) {
            if (matchingButtonManager != null) {
                matchingButtonManager.setButtonVisible(visible);
            }
        }

        @Override
        public void onMatchingStateChanged(boolean visible, HappyPkManager.MatchingState state) {
            ImLogger.info(TAG13, "onChangeThreeMatchingBtnState visible = " + visible + " matchingState = " + state);
            if (matchingButtonManager != null) {
                matchingButtonManager.setMatchingState(visible, state);
            }
        }
    };

    RoomCallbacks.SeasonListener seasonListener = new RoomCallbacks.SeasonListener() {
        @Override
        public void onSeasonInfo(CurrentSeasonInfo seasonInfo) {
            // The argument is not used. Season data is read back from seasonManager, and the
            // update is skipped until the rank panel has been opened once.
            if (seasonManager != null && pkRankPanel != null) {
                pkRankPanel.updateSeason(seasonManager.isSeasonLoaded(), seasonManager.getSeasonInfo());
            }
        }

        @Override
        public void onRankMatchInfo(UserRankMatchInfo rankInfo) {
            if (pkRankPanel != null) {
                pkRankPanel.updateRankInfo(rankInfo);
            }
        }
    };


    /**
     * Seat, schedule and user events from danceManager. Several of its methods are empty.
     */
    RoomCallbacks.OnUserClickListener roomListener2 = new RoomCallbacks.OnUserClickListener() {

        @Override
        public void onGiftSent(Gift gift, RoomMember member, int giftCount) {
        }

        @Override
        public boolean isSelfSeat() {
            // A seat counts as the user's own when checkLogin succeeds, so a logged-out user is
            // never treated as seated.
            return checkLogin();
        }

        @Override
        public void onUserClick(long userId) {
            showUserInfoById(userId);
        }

        @Override
        public void onScheduleAdded(ScheduleEntry pkInfo) {
            if (giftBoard != null) {
                giftBoard.setGiftInfo(pkInfo);
            }
            if (danceManager != null) {
                // If danceManager is ready, start-live is sent now, but only during a happy PK.
                // Otherwise a task is stored and run by onSeatRefresh. It checks isDancePkActive
                // again when it runs, and a later call replaces a task that has not run yet.
                if (danceManager.isReady()) {
                    if (isDancePkActive()) {
                        sender.sendMessage(SnsMessages.buildStartLiveMsg());
                    }
                } else {
                    pendingCallback = new DelayedTask() {
                        @Override
                        public void run() {
                            if (isDancePkActive()) {
                                sender.sendMessage(SnsMessages.buildStartLiveMsg());
                            }
                        }
                    };
                }
            }
            // During a happy PK the background is cleared on the main thread.
            if (isDancePkActive()) {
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
            // The task is cleared after it runs, so each stored start-live runs at most once.
            if (pendingCallback != null) {
                pendingCallback.run();
                pendingCallback = null;
            }
            if (luckyBoxManager != null) {
                luckyBoxManager.hideIcon();
            }
        }

        @Override
        public void onSeatEmpty() {
            // The lucky box icon appears on an empty seat only while no gift popup is open.
            if (giftBoard != null && !giftBoard.isPopupShowing() && luckyBoxManager != null) {
                luckyBoxManager.showIcon();
            }
        }

        @Override
        public void onSeatLock() {

        }

        @Override
        public void onSeatUnlock() {

        }

        @Override
        public void onScheduleUpdated(ScheduleEntry pkInfo) {
            // Updated and clicked schedule entries both go to onPkStarting, while removed and
            // expired entries go to onPkEnd.
            onPkStarting(pkInfo);
        }

        @Override
        public void onScheduleRemoved(ScheduleEntry pkInfo) {
            onPkEnd(pkInfo);
        }

        @Override
        public void onScheduleClicked(ScheduleEntry carouselInfo) {
            onPkStarting(carouselInfo);
        }

        @Override
        public void onScheduleExpired(ScheduleEntry carouselInfo) {
            onPkEnd(carouselInfo);
        }

        @Override
        public void onUserMuted(final long flashId) {
            // Ids of zero or below are ignored. For a positive id, the UI thread stores it, runs
            // any waiting pendingTask once, then refreshes the props panel.
            if (flashId > 0) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingUserId = flashId;
                        if (pendingTask != null) {
                            pendingTask.run();
                            pendingTask = null;
                        }
                        if (mysteryManager != null) {
                            mysteryManager.refresh();
                        }
                    }
                });
            }
        }

        @Override
        public void onUserRemoved(long userId) {
            // User info opens only during a happy PK. Otherwise the event is dropped.
            if (isDancePkActive()) {
                showUserInfoById(userId);
            }
        }

        @Override
        public void onUserUpdated(long userId) {
            // Sends a room request for the updated user id.
            sendRoomRequest(userId);
        }

        @Override
        public View getSeatView() {
            // The seat view danceManager asks for is this fragment's surface view.
            return getSurfaceView();
        }

        @Override
        public void onUserSpeak(long userId) {
            // Opens the battle popup for the speaking user and reports the statistic even when the
            // popup manager is missing.
            if (carouselManager != null) {
                carouselManager.showPopup(userId);
            }
            StatRemark.report("300", "30036");
        }

        @Override
        public void onSeatClick(int enterResult) {
        }
    };

    /**
     * Closes overlays before the battle popup opens: the bottom container, gifts on screen, the
     * push control popup and the chat input panel.
     */
    private void refreshPushState() {
        if (panelContainer.isShowing()) {
            panelContainer.dismiss();
        }
        if (giftBarMgr != null) {
            giftBarMgr.clearGifts();
        }
        if (pushControl != null) {
            pushControl.dismissPopup();
        }
        if (roomMsgMgr != null) {
            roomMsgMgr.resetInputPanel();
        }
    }

    /**
     * Callbacks from carouselManager's popup. Choosing a room opens that user's info, and show or
     * dismiss refreshes the push controls.
     */
    public RoomCallbacks.PopupListener seatListener = new RoomCallbacks.PopupListener() {
        @Override
        public void onRoomSelected(long userId) {
            showUserInfoById(userId);
        }

        @Override
        public void onPopupDismissed() {
            // pushControl is dereferenced without a null check here.
            pushControl.refresh();
        }

        @Override
        public void onBeforePopupShow() {
            // Runs before the popup appears, so the popup is not stacked over another panel.
            refreshPushState();
        }

        @Override
        public void onPopupShown() {
            pushControl.refresh();
        }

    };

    @Override
    protected RoomCallbacks.RoomCallback createRoomListener() {
        return new PkRoomCallback(super.createRoomListener()) {
            @Override
            public boolean canAcceptMic() {
                // The mic is refused during a happy PK, during matching, or while pkManager cannot
                // start a dance. The push popup is closed and a toast is shown.
                if (isDancePkActive() || isDancePkMatching()
                        || (pkManager != null && !pkManager.canStartDance(false)))
                {
                    pushControl.dismissPopup();
                    CommonUtil.showToastSafely(getContext().getString(R.string.kk_happy_pk_pking_no_mic));
                    return false;
                }

                return super.canAcceptMic();
            }

            @Override
            public void onUserMicChanged(long userId, boolean on) {
                super.onUserMicChanged(userId, on);
            }

            @Override
            public void requestGame() {
                // Games are refused in the same three cases as the mic, with a game-specific
                // toast.
                if (isDancePkActive() || isDancePkMatching()
                        || (pkManager != null && !pkManager.canStartDance(false)))
                {
                    CommonUtil.showToastSafely(getContext().getString(R.string.kk_happy_pk_pking_no_game));
                    return;
                }

                super.requestGame();
            }

            @Override
            public void showPkPanel() {
                // The PK panel is blocked while the mic is on or a game is open, each with its own
                // toast. Otherwise the rank panel opens and the statistic is reported.
                if ((pushControl != null && pushControl.isMicOn())) {
                    CommonUtil.showToastSafely(getContext().getString(R.string.kk_happy_pk_micing));
                } else if (gamePanel != null && gamePanel.isGameOpened()) {
                    CommonUtil.showToastSafely(getContext().getString(R.string.kk_happy_pk_gaming));
                } else {
                    showReconnectDialog();
                    StatRemark.report("401", "40103");
                }
            }
        };
    }

    @Override
    protected int getTopMarginOffset() {
        // A happy PK reserves 83dp at the top. The same value is used for the cover in
        // onKeyboardHide.
        if (isDancePkActive()) {
            return CommonUtil.dpToPx(83.0F);
        }
        return super.getTopMarginOffset();
    }

    protected VideoCoverManager.LayoutParamsListener initLoadingDialog() {
        // Supplies layoutListener to floatLayoutManager during initManagers.
        return layoutListener;
    }

    VideoCoverManager.LayoutParamsListener layoutListener = new VideoCoverManager.LayoutParamsListener() {
        @Override
        public void onLayoutParamsChanged(RelativeLayout.LayoutParams params) {
            // Cover layout changes are copied to the PK views only while a happy PK is active.
            if (isDancePkActive()) {
                danceManager.applyPkLayoutParams(params);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after the base teardown. A later initLoadingDialog call would return null.
        layoutListener = null;
    }

    private boolean isDancePkActive() {
        // A happy PK counts as active when danceManager exists and is in PK mode one or two.
        return danceManager != null && (danceManager.isPkModeOne() || danceManager.isPkModeTwo());
    }

    private boolean isDancePkMatching() {
        // Matching counts when danceManager exists and either loadPkConfig returns true or a
        // three-way match is running.
        return danceManager != null && (danceManager.loadPkConfig() || danceManager.isThreePkMatching());
    }

    private void preNotifyJump(long userId, final long roomId, final String name, final long time) {
        String format = String.format("preNotify roomId=%d,time=%d" + "seconds later jump to Program", roomId, time);
        ImLogger.debug("hsw", format);
        // Only the actor named in the notice acts on it. For everyone else the method just logs.
        if (userId == AppSettings.getInstance().getUserId()) {
            // Sends a room mode message with value 1, then starts a countdown of time seconds,
            // narrowed to int, that shows the room name in its text.
            sender.sendMessage(SnsMessages.buildRoomModeMsg(1));

            pushPresenter.setFormatter(new CountdownToast.CountdownFormatter() {
                @Override
                public String format(int secondsLeft) {
                    return ResUtil.getFormattedString(R.string.kk_push_x_seconds_later_will_jump_to_program, secondsLeft, name);
                }
            }).setCountdown((int) time).start();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gamePanel != null) {
                        gamePanel.dismissGamePanel();
                        // An open game is closed and reset: id 0, flag off, and a game start
                        // request with id 0 sent through sender.
                        if (gamePanel.isGameOpened()) {
                            gamePanel.setGameId(0L);
                            gamePanel.setGameOpened(false);
                            sender.sendMessage(MessageJson.requestGameStart(0L));
                        }
                    }
                }
            });
        }
    }

    private void showSelfMicMember() {
        // Nothing happens in mic push mode, so the flag stays set for a later call. Outside it the
        // flag is cleared even if sender or pkManager is null, and then no dance starts.
        if (!isMicPushMode() && autoDanceMatching) {
            if (sender != null && pkManager != null) {
                pkManager.startDancePk();
            }
            autoDanceMatching = false;
            if (bottomPanel != null) {
                bottomPanel.hide();
            }
        }
    }

    private void resumePendingDance() {
        // Works like showSelfMicMember but starts danceManager matching instead of a dance PK.
        if (!isMicPushMode() && pendingDanceRequest) {
            if (sender != null && danceManager != null) {
                danceManager.startMatching();
            }
            pendingDanceRequest = false;
            if (bottomPanel != null) {
                bottomPanel.hide();
            }
        }
    }

    @Override
    protected GiftPlayer.PlayCallback createGiftAnimManager() {
        // The callback is created on the first call and the same instance is returned afterwards.
        if (giftListener2 != null) {
            return giftListener2;
        }
        giftListener2 = new GiftPlayer.PlayCallback() {

            @Override
            public void onFinished() {
                // When gift playback finishes, pkManager is told its gift engine has been
                // released.
                if (pkManager != null) {
                    pkManager.onGiftEngineDestroyed();
                }
            }
        };
        return giftListener2;
    }

    private GiftPlayer.PlayCallback giftListener2;

    @Override
    public SocketListener2 createRoomPresenter() {
        // Wraps the base socket listener: program room changes are gated by PK state, and the jump
        // notice is handled only after the base listener declines it.
        return new ForwardingMessageListener(super.createRoomPresenter()) {
            @Override
            public void onProgRoomChange(ProgRoomChangeParser parser) {
                if (danceManager != null) {
                    // Program room changes are ignored while a dance PK is active. The PK panel
                    // re-reads the room only when the up actor is the local user.
                    if (isDancePkActive()) {
                        return;
                    }
                    // For example, when upActorId equals the local user id, danceManager reloads
                    // the room. Base handling then runs only when pkManager is null or in state 0.
                    long userId = AppSettings.getInstance().getUserId();
                    if (parser.upActorId == userId) {
                        danceManager.onNewRoom(roomInfo);
                    }
                }
                if (pkManager == null || pkManager.getDanceState() == 0) {
                    // The lucky box is reset just before the base handler moves to the new room.
                    if (luckyBoxManager != null) {
                        luckyBoxManager.onBeforeNewRoom();
                    }
                    ImLogger.info("yhw", "MeshowVertPushFragment *** onChangeProg *** 2 ");
                    super.onProgRoomChange(parser);
                }
            }

            @Override
            public boolean onJsonWithCode(int key, JSONObject jsonObject) {
                // program room change
                if (key == 10010812) {
                    ImLogger.info("yhw", "MeshowVertPushFragment *** isMsgHandled *** isMsgHandled ON_PROG_ROOM_CHANGE_PROG");
                    // This code is handled before the base listener sees it and always reports
                    // handled, so the base presenter never receives it.
                    ProgRoomChangeParser parser = new ProgRoomChangeParser(jsonObject);
                    parser.parse();
                    onProgRoomChange(parser);
                    return true;
                }
                // Other codes reach the base listener first, and only codes it leaves unhandled
                // are checked here.
                boolean msgHandled = super.onJsonWithCode(key, jsonObject);
                if (msgHandled) {
                    return true;
                } else {
                    switch (key) {
                        case 10010810: {
                            // The notice is consumed without action in mic push mode, during a
                            // happy PK, or while pkManager is in any state other than 0.
                            if (isMicPushMode() || isDancePkActive()
                                    || pkManager != null && pkManager.getDanceState() != 0) {
                                return true;
                            }
                            long roomId = jsonObject.optLong("carouselRoomId");
                            long userId = jsonObject.optLong("actorId");
                            long seconds = jsonObject.optLong("readyTime");
                            // Missing fields read as 0, and the name falls back to the room id as
                            // text. For example, a notice with carouselRoomId 42 and no name uses
                            // "42".
                            String name = jsonObject.optString("carouselRoomName", "" + roomId);
                            preNotifyJump(userId, roomId, name, seconds);
                            return true;
                        }
                    }
                }
                // Codes handled neither here nor by the base listener are reported as unhandled.
                return false;
            }
        };
    }

    /** The room callback of this page: the base one, plus the PK button opening the PK panel. */
    private abstract static class PkRoomCallback extends RoomCallbacks.RoomCallbackWrapper implements RoomCallbacks.PkCallback {
        /**
         * Every call not overridden in createRoomListener goes to the base room callback passed in
         * here.
         */
        PkRoomCallback(RoomCallbacks.RoomCallback delegate) {
            super(delegate);
        }
    }

}
