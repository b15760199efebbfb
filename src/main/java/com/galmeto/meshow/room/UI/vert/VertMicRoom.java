/*
 * Runs a vertical live room with linked-mic seats on top of VertRoomFragment. initManagers builds
 * the seat layout, the enlarged local mic view, the PK panel and its props, and the dance PK,
 * lottery and treasure-box managers, and the anonymous listener fields route their events back
 * into the fragment. Socket messages arrive through the handler made in createRoomPresenter, which
 * forwards mic events to the VertGroupManager singleton and keeps the app-wide on-mic flag,
 * isLiveMicOn and the menu items in step. Push engine callbacks place each render surface by user
 * id, and most view changes are posted to mainHandler4.
 */
package com.galmeto.meshow.room.UI.vert;

import com.galmeto.meshow.room.util.RoomCommonUtils;
import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.PendingRoomQueue;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.room.parser.ProgRoomChangeParser;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.struct.RoomConfig;
import com.galmeto.kkcommon.struct.ScheduleEntry;
import com.galmeto.kkcommon.struct.SectionEntry;
import com.galmeto.kkcommon.struct.UserProfile;
import com.galmeto.kkcommon.util.ResUtil;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkpush.engine.PushEngineCallbackAdapter;
import com.galmeto.kkpush.engine.PushEngineControl;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.DancePkManager;
import com.galmeto.meshow.room.UI.vert.mgr.GiftDisplayManager;
import com.galmeto.meshow.room.UI.vert.mgr.GiftRecordController;
import com.galmeto.meshow.room.UI.vert.mgr.LotteryManager;
import com.galmeto.meshow.room.UI.vert.mgr.MicLayoutPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.MicVertEnlargeManager;
import com.galmeto.meshow.room.UI.vert.mgr.MicViewHelper;
import com.galmeto.meshow.room.UI.vert.mgr.PkPanel;
import com.galmeto.meshow.room.UI.vert.mgr.PkPropsManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomBoxPopManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomAudienceManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomGiftManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomTietuManager;
import com.galmeto.meshow.room.UI.vert.mgr.StealthMenuManager;
import com.galmeto.meshow.room.UI.vert.mgr.VertGroupManager;
import com.galmeto.meshow.room.UI.vert.mgr.VertGameLayoutManager;
import com.galmeto.meshow.room.UI.vert.mgr.VideoCoverManager;
import com.galmeto.meshow.room.onmic.MicFloatController;
import com.galmeto.meshow.room.onmic.MicTemplateManager;
import com.galmeto.meshow.room.onmic.OnMicManager2;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;
import com.galmeto.meshow.room.sns.listener.RoomMicMessageHandler;
import com.galmeto.meshow.room.sns.listener.SnsMessages;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;

/**
 * 竖屏-连麦房间
 */
public class VertMicRoom extends VertRoomFragment {

    /**
     * Log tag for the info lines in this class; the animation listener logs under a fixed tag
     * instead.
     */
    private final static String TAG = VertMicRoom.class.getSimpleName();
    /**
     * Created in initManagers; several mic callbacks use it without a null check after testing
     * only micPlayerManager, so they rely on initManagers having run.
     */
    MicLayoutPresenter seatManager;//麦位管理
    /**
     * Owns the enlarged local mic view and its push surface. Its getMicState value decides whether
     * closing or sliding away asks for confirmation (nonzero) and whether seat bounds are applied.
     */
    MicVertEnlargeManager micPlayerManager;//连麦播放模块
    MicFloatController onMicManager;//连麦管理
    /**
     * Assigned only in createWaveMgr, not in initManagers. It merges seat info for joining users
     * and is told when a remote user's video is ready.
     */
    private OnMicManager2 onMicHelper;
    /**
     * Null until initManagers, so until then isHappyPKMode is false and getAnchorInfo and
     * getSelfInfo return null.
     */
    private PkPanel pkManager;
    private PkPropsManager popLayout;
    /**
     * Kept so the cancel button can dismiss the most recently shown end-mic dialog; each
     * showEndMicDialog call replaces it.
     */
    private Dialog endMicDialog;
    private DancePkManager danceManager;
    private LotteryManager lotteryManager;
    private RoomBoxPopManager boxManager;
    private RoomMicMessageHandler snsHandler;
    /**
     * Holds at most one deferred PK-detail request, which is set in onPkInfo and run once in
     * onSeatRefresh.
     */
    DelayedTask pendingCallback;
    /**
     * Mirrors the last toggle message received in onMicToggled. While it is true, the noble list
     * toggle rearranges mic seats instead of running the default toggle.
     */
    boolean isLiveMicOn = false;
    /**
     * Forwards video cover layout changes to the PK panel so the panel follows the video area.
     * createLayoutListener hands it out, and onDestroy sets it to null.
     */
    private VideoCoverManager.LayoutParamsListener layoutListener = new VideoCoverManager.LayoutParamsListener() {
        @Override
        public void onLayoutParamsChanged(RelativeLayout.LayoutParams layoutParams) {
            if (pkManager != null)
                pkManager.applyPkLayoutParams(layoutParams);
        }
    };

    /**
     * Returns the same kind of manager as createMicListener: a new VertGameLayoutManager on the
     * room and root view.
     */
    @Override
    protected VertGameLayoutManager ensureMenuManager() {
        return createMicListener();
    }


    /**
     * True when the PK panel exists and is in either of its two modes. It logs on every call and
     * feeds the top margin, the background and the filtering of room-change messages.
     */
    public boolean isHappyPKMode() {
        ImLogger.info(TAG, "isHappyPKMode *** mRoomPKManager = " + pkManager);
        return pkManager != null && (pkManager.isPkModeOne() || pkManager.isPkModeTwo());
    }


    /**
     * True only while a dance PK manager exists and reports that it is dancing.
     */
    public boolean isDancePKMode() {
        ImLogger.info(TAG, "isDancePKMode *** mRoomDancePKManager = " + danceManager);
        return danceManager != null && danceManager.isDancing();
    }


    /**
     * Inflates the mic-room layout without attaching it. Ids looked up in initManagers, such as
     * the dance punish info view, come from this layout.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_vert_for_mic, container, false);
    }

    @Override
    protected VertGameLayoutManager createMicListener() {
        return new VertGameLayoutManager(getRoom(), getRootView());
    }

    /**
     * Builds a GiftRecordController, the concrete type that several socket callbacks later cast
     * giftMgr to when adding and removing per-user gift records.
     */
    @Override
    protected RoomGiftManager createGiftMgr() {
        return new GiftRecordController(
                getRoom(), rootView, createRoomMgrListener(), popupHelper, tipDialog,
                getRoomId(), getRoomType(), getRoomController());
    }


    /**
     * Runs the superclass update first, then passes the state to the floating mic controller. A
     * state of 0 clears the app-wide on-mic flag and re-enables live controls. A previous room
     * type of 2 ends any PK and resets the dance state, while type 1 resets the dance state only
     * if a dance PK is running. The background is reapplied after each manager's step, so
     * getBackgroundDrawable reads the PK modes as they stand after the end or reset.
     */
    @Override
    public void onRoomInfoChanged(int prevState, boolean changeStateSucceed, long succeedUserId, int prevRoomType) {
        super.onRoomInfoChanged(prevState, changeStateSucceed, succeedUserId, prevRoomType);
        if (onMicManager != null)
            onMicManager.setMode(prevState);
        if (prevState == 0) {
            KKCommonApplication.getInstance().clearOnMic();
            liveMgr.enableLiveControls(true);
        }
        if (pkManager != null) {
            if (prevRoomType == 2) {
                pkManager.endPk();
            } else if (prevRoomType == 1 && isHappyPKMode()) {

            }
            if (getRoomController() != null)
                ((RoomView) getRoomController()).setBackground(getBackgroundDrawable());
        }
        if (danceManager != null) {
            if (prevRoomType == 2) {
                ImLogger.info(TAG, "yhw ** call resetDanceState 1");
                danceManager.resetDanceState();
            } else if (prevRoomType == 1 && isDancePKMode()) {
                ImLogger.info(TAG, "yhw ** call resetDanceState 2");
                danceManager.resetDanceState();
            }
            if (getRoomController() != null)
                ((RoomView) getRoomController()).setBackground(getBackgroundDrawable());
        }
    }

    @Override
    public void onRoomInfoInited() {
        super.onRoomInfoInited();
    }

    /**
     * Calls the superclass first, then builds each of this room's managers with the listener
     * fields declared in this class. seatManager gets getTopMarginOffset before pkManager and
     * danceManager are assigned below, so on the first run its offset is the superclass value.
     * tietuMgr is replaced with one built with false as its last argument.
     */
    @Override
    protected void initManagers() {
        super.initManagers();
        seatManager = new MicLayoutPresenter(rootView, getRoomController(), getTopMarginOffset(), seatListener);
        onMicManager = new MicFloatController(rootView, (RoomView) getRoomController(), micAudioListener);
        micPlayerManager = new MicVertEnlargeManager(getRoom(), rootView, getRoomId(), getRoomSource(), (RoomView) getRoomController(), agoraListener, micStateListener, popupHelper);
        pkManager = new PkPanel(getRoom(), rootView, getRoomId(), micEventListener, getRoomController());
        popLayout = new PkPropsManager(getRoom(), rootView, popListener2);
        danceManager = new DancePkManager(getRoom(), rootView.findViewById(R.id.dance_pk_punish_info), getRoomId(), getRoomController(), danceListener);
        lotteryManager = new LotteryManager(getRoom(), rootView, getRoomId());
        boxManager = new RoomBoxPopManager(getRoom(), popupHelper, rootView, boxListener);
        tietuMgr = new RoomTietuManager(getRoom(), rootView, false);
    }

    /**
     * In either PK mode the top margin is 83 dp converted to pixels, the same offset createPkMgr
     * gives the gift display; otherwise the superclass value is used.
     */
    @Override
    protected int getTopMarginOffset() {
        return isHappyPKMode() || isDancePKMode() ? CommonUtil.dp2px(83.0F) : super.getTopMarginOffset();
    }

    /**
     * Supplies the layoutListener field, so after onDestroy this returns null.
     */
    @Override
    protected VideoCoverManager.LayoutParamsListener createLayoutListener() {
        return layoutListener;
    }


    /**
     * Uses the named PK background drawable while a happy or dance PK runs, otherwise the
     * superclass background. onRoomInfoChanged reapplies it after mode changes.
     */
    @Override
    public Drawable getBackgroundDrawable() {
        return isHappyPKMode() || isDancePKMode() ? ResUtil.getDrawableByName("kk_meshow_pk_bg") : super.getBackgroundDrawable();
    }

    /**
     * Switches the room view into PK mode on the handler. It is called when a match starts, and
     * with null when the punishment phase begins.
     */
    private void showPkState(ScheduleEntry bgModel) {
        mainHandler4.post(new Runnable() {
            @Override
            public void run() {
                if (getRoomController() != null) ((RoomView) getRoomController()).setPkMode(true);
            }
        });
    }

    /**
     * Leaves PK mode, ends the PK, closes its popup and hides the props entry, in that order.
     * Removed and expired matches both end here.
     */
    private void clearPkState(ScheduleEntry bgModel) {
        // The view teardown is posted to the handler so it runs on the UI thread.
        mainHandler4.post(new Runnable() {
            @Override
            public void run() {
                if (getRoomController() != null) ((RoomView) getRoomController()).setPkMode(false);
                if (pkManager != null) {
                    pkManager.endPk();
                    pkManager.dismissPkPopup();
                }
                if (popLayout != null) popLayout.hidePropsEntry();
            }
        });
    }

    /**
     * Handles dance PK view events. A dance or punishment appearing hides the side bar and puts
     * the room view in PK mode, and a dance being hidden restores both. The mode change is posted,
     * and it is skipped when mainHandler4 is null.
     */
    private DancePkManager.DanceViewListener danceListener = new DancePkManager.DanceViewListener() {
        @Override
        public void onDanceShown() {
            ImLogger.info(TAG, "onDancePKBegin");
            if (sideBarMgr != null) {
                sideBarMgr.setHidden(true);
            }
            if (mainHandler4 != null) {
                mainHandler4.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getRoomController() != null) ((RoomView) getRoomController()).setPkMode(true);
                    }
                });
            }
        }

        @Override
        public void onDanceHidden() {
            ImLogger.info(TAG, "onDancePKEnd");
            if (sideBarMgr != null) {
                sideBarMgr.setHidden(false);
            }
            if (mainHandler4 != null) {
                mainHandler4.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getRoomController() != null) ((RoomView) getRoomController()).setPkMode(false);
                    }
                });
            }
        }

        @Override
        public void onPunishShown() {
            ImLogger.info(TAG, "onDancePunishBegin");
            if (sideBarMgr != null) {
                sideBarMgr.setHidden(true);
            }
            if (mainHandler4 != null) {
                mainHandler4.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getRoomController() != null) ((RoomView) getRoomController()).setPkMode(true);
                    }
                });
            }
        }

        // Resets the dance state once the punishment ends. Besides the two resets in
        // onRoomInfoChanged, this is the only other place the reset is called.
        @Override
        public void onPunishEnd() {
            if (danceManager != null) {
                ImLogger.info(TAG, "yhw ** call resetDanceState 3");
                danceManager.resetDanceState();
            }
        }

        @Override
        public void onNameClick(long userId) {
            showUserCard(userId, false);
        }

        // An attention click opens the user info page, whereas a name click opens the user card.
        @Override
        public void onAttentionClick(long userId) {
            showUserInfo(Long.valueOf(userId));
        }
    };


    /**
     * Handles prop and seat clicks from the PK props entry. Every click on a non-null entry first
     * anchors the props popup to the clicked view.
     */
    RoomCallbacks.PkPropsProvider popListener2 = new RoomCallbacks.PkPropsProvider() {
        // A null entry does nothing. For entries whose type is not 0, mystery mode shows a toast
        // in place of sending the invite message built from data.id.
        @Override
        public void onPropClick(SectionEntry data, View parentV) {
            if (data != null) {
                if (popLayout != null)
                    popLayout.setAnchorView(parentV);
                // 麦上用户
                if (data.type == 0) {
                    if (popLayout != null)
                        popLayout.showProps(data);
                } else {// 其他用户
                    if (CommonSetting.getInstance().isMysteryMode()) {
                        CommonUtil.showToastSafely(getString(R.string.kk_mystery_cant_date));
                    } else {
                        roomActionListener.sendMessage(SnsMessages.buildInviteMsg(data.id));
                    }
                }
            }
        }

        // A long press opens the props popup whatever the entry type, unlike a tap.
        @Override
        public void onPropLongClick(SectionEntry data, View parentV) {
            if (data != null) {
                if (popLayout != null)
                    popLayout.setAnchorView(parentV);
                if (popLayout != null)
                    popLayout.showProps(data);
            }
        }

        // Adds a join message to the top bar only when a seat is given and the top bar exists.
        @Override
        public void onPropSent(long userId, String nickName, SectionEntry seat, boolean isHost, boolean isAdmin, boolean dateStatus) {
            if (seat != null && topBarMgr != null)
                topBarMgr.addJoinMessage(userId, nickName, seat, isHost, isAdmin, dateStatus);
        }

        // Both user lookups read the PK panel's left and right users, and they return null until
        // pkManager exists.
        @Override
        public Badge getAnchorInfo() {
            if (pkManager != null)
                return pkManager.getLeftUser();
            return null;
        }

        @Override
        public Badge getSelfInfo() {
            if (pkManager != null)
                return pkManager.getRightUser();
            return null;
        }
    };


    // PK panel events
    RoomCallbacks.OnUserClickListener micEventListener = new RoomCallbacks.OnUserClickListener() {
        // Sends the gift through the gift manager with false as the last argument; nothing happens
        // when giftMgr is null.
        @Override
        public void onGiftSent(Gift gift, RoomMember member, int count) {
            if (giftMgr != null) {
                giftMgr.sendGift(gift, member, count, false);
            }
        }

        // gifts from the PK panel are blocked in full screen
        @Override
        public boolean isSelfSeat() {
            return isFullScreen;
        }

        @Override
        public void onUserClick(long userId) {
            showUserCard(userId, false);
        }

        // PK state update (type 1 and type 2 matches)
        @Override
        public void onScheduleUpdated(final ScheduleEntry bgModel) {
            onPkInfo(bgModel);
        }

        @Override
        public void onScheduleClicked(ScheduleEntry bgModel) {
            onPkInfo(bgModel);
        }

        // Schedule updates and schedule clicks both land here. The schedule goes to the gift
        // manager first, and PK details are then requested only in happy PK mode. With no
        // pkManager, nothing is sent or deferred.
        private void onPkInfo(final ScheduleEntry bgModel) {
            if (giftMgr != null) {
                giftMgr.setGiftInfo(bgModel);
            }
            if (pkManager != null) {
                if (pkManager.isInitialized()) {
                    if (isHappyPKMode()) {
                        roomActionListener.sendMessage(MessageJson.requestPkDetail(bgModel.pkId));
                    }
                } else {
                    // When the PK manager is not initialized yet, the PK query is deferred here
                    // and sent later from onSeatRefresh; only the most recent PKInfo request is
                    // kept, since an earlier pending callback is overwritten.
                    pendingCallback = new DelayedTask() {
                        @Override
                        public void execute() {
                            if (isHappyPKMode()) {
                                roomActionListener.sendMessage(MessageJson.requestPkDetail(bgModel.pkId));
                            }
                        }
                    };
                }
            }
        }

        // the PK view is shown
        @Override
        public void onSeatRefresh() {
            // Hides the side bar while the PK view is up; onSeatClear shows it again.
            if (sideBarMgr != null) {
                sideBarMgr.setHidden(true);
            }
            // The deferred PK query runs once and is cleared, so a later call does not
            // resend it; isHappyPKMode is re-checked at that moment rather than when it was
            // deferred.
            if (pendingCallback != null) {
                pendingCallback.execute();
                pendingCallback = null;
            }
        }

        // the PK view is hidden
        @Override
        public void onSeatClear() {
            if (sideBarMgr != null) {
                sideBarMgr.setHidden(false);
            }
        }

        // the PK detail popup opens: the live stream pauses
        @Override
        public void onSeatLock() {
            if (liveMgr != null) liveMgr.pause();
        }

        // the PK detail popup closes
        @Override
        public void onSeatUnlock() {
            if (liveMgr != null) liveMgr.resume();
        }

        // a PK match starts
        @Override
        public void onScheduleAdded(final ScheduleEntry bgModel) {
            showPkState(bgModel);
        }

        // a PK match (two or three rooms) ends
        @Override
        public void onScheduleRemoved(ScheduleEntry bgModel) {
            clearPkState(bgModel);
        }

        // An expired match is cleared the same way as a removed one.
        @Override
        public void onScheduleExpired(ScheduleEntry bgModel) {
            clearPkState(bgModel);
        }

        // the punishment phase starts (argument: its duration)
        @Override
        public void onUserMuted(long duration) {
            // The start of the punishment reuses showPkState with no schedule, which keeps the
            // room view in PK mode through the punishment.
            showPkState(null);
        }

        // the PK time is up; the end arrives through onScheduleRemoved
        @Override
        public void onSeatEmpty() {
        }

        // a PK user's rank badge was clicked
        @Override
        public void onUserSpeak(long userId) {
            showUserCard(userId, false);
        }

        // a PK user's follow button was clicked
        @Override
        public void onUserUpdated(long userId) {
            showUserInfo(Long.valueOf(userId));
        }

        // not sent by the PK panel
        @Override
        public void onUserRemoved(long vuserId) {
        }

        // Gives the PK panel the fragment's surface view.
        @Override
        public View getSeatView() {
            return getSurfaceView();
        }

        // the argument is a View visibility value (GONE or VISIBLE) of the PK rank badge
        @Override
        public void onSeatClick(final int position) {
            // Runs on the UI thread. The values 8 and 0 are View.GONE and View.VISIBLE, so a
            // hidden rank badge hides the props entry and a shown one shows it. Any other value,
            // such as INVISIBLE, changes nothing.
            VertMicRoom.this.runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (position == 8) {
                        if (popLayout != null) popLayout.hidePropsEntry();
                    } else if (position == 0) {
                        if (popLayout != null) popLayout.showPropsEntry();
                    }
                }
            });
        }
    };


    /**
     * Handles callbacks from the floating mic controller, which move the enlarged local mic view
     * between full view and its seat region and pass layout changes to seatManager.
     */
    RoomCallbacks.Callback micAudioListener = new RoomCallbacks.Callback() {
        // Clears the seat overlays and lays the seats out again before the enlarged view is shown,
        // so it opens over a fresh layout.
        @Override
        public void requestMic() {
            if (micPlayerManager != null) {
                seatManager.clearOverlays();
                seatManager.refreshLayout();
                micPlayerManager.showEnlargeView(true);
            }
        }

        // Returns early when there is no enlarge root. Otherwise the root animates into its last
        // seat region. Only when that animation ends is the surface filled and the enlarge
        // listener told that the view is shown.
        @Override
        public void onMicButtonClick() {
            if (micPlayerManager == null || micPlayerManager.getEnlargeRoot() == null) return;
            seatManager.refreshLayout();
            seatManager.applyLastRegion(micPlayerManager.getEnlargeRoot(), new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    micPlayerManager.fillSurface();
                    micStateListener.onEnlargeShown(true);
                }
            });
        }

        // The new video and channel sizes always reach seatManager. The enlarge root is resized to
        // match only while its surface is attached, the state equals MIC_STATE_ONLINE and the
        // state is 1 or 2.
        @Override
        public void onMicButtonBoundsChanged(int videoWidth, int videoHeight, int channelWidth, int channelHeight) {
            if (seatManager != null) {
                seatManager.onViewLocationChange(videoWidth, videoHeight, channelWidth, channelHeight);
                if (micPlayerManager != null && micPlayerManager.getEnlargeRoot() != null && !micPlayerManager.isSurfaceDetached() && micPlayerManager.getMicState() == MicVertEnlargeManager.MIC_STATE_ONLINE) {
                    if (micPlayerManager.getMicState() == 1 ||
                            micPlayerManager.getMicState() == 2)
                        seatManager.setViewBounds(micPlayerManager.getEnlargeRoot(), videoWidth, videoHeight, channelWidth, channelHeight);
                }
            }
        }

        // Resets the seat layout state. While the mic state is 1 or 2, it asks for confirmation
        // with isStart false, so confirming ends the mic without calling
        // chatActionListener.onTaskFinish.
        @Override
        public void cancelMicRequest() {
            if (micPlayerManager != null) {
                seatManager.resetState();
                if (micPlayerManager.getMicState() == 1 ||
                        micPlayerManager.getMicState() == 2) {
                    showEndMicDialog(false);
                }
            }
        }

        // Blocks mic requests whenever a login is required.
        @Override
        public boolean isRequestBlocked() {
            return isLoginRequired();
        }

        // Requests the region of the last user id in the seat list, so the list must hold at least
        // one id. For ids [11, 42], the region of 42 is requested.
        @Override
        public void queryMicRegion(MicTemplateManager.RegionCallback regionCallback) {
            ArrayList<Long> micList = seatManager.getUserIds();
            Long id = micList.get(micList.size() - 1);
            seatManager.requestRegion(id, regionCallback);
        }
    };

    /**
     * The room's treasure box: shown to be opened by the manager's own request (canOperate false), so a tap opens it
     * unless a guest must sign in first.
     */
    RoomCallbacks.BoxPopCallback boxListener = new RoomCallbacks.BoxPopCallback() {
        @Override
        public void onShare() {
        }

        @Override
        public void onResult() {
        }

        // Reports ready exactly when checkLoginState(true) returns false. onOpen calls the same
        // check and ignores its result.
        @Override
        public boolean isBoxReady() {
            return !checkLoginState(true);
        }

        @Override
        public void onOpen() {
            checkLoginState(true);
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onCloseClick() {
        }
    };

    //麦上用户切换改变后的事件回调
    RoomCallbacks.MicCallback seatListener = new RoomCallbacks.MicCallback() {
        @Override
        public void onMicUserClick(long userId) {
            showUserCard(userId, false);
        }

        @Override
        public void onMicUserAdded(long userId) {
            showUserInfo(Long.valueOf(userId));
        }

        // Animates the local user into their seat using the enlarge root. The surface becomes
        // visible when the animation starts and is filled when it ends. Nothing happens without an
        // enlarge root.
        @Override
        public void onMicStart() {
            if (micPlayerManager != null && micPlayerManager.getEnlargeRoot() != null) {
                seatManager.showUserWithAnimation(AppSettings.getInstance().getMyUserId(), micPlayerManager.getEnlargeRoot(), new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        micPlayerManager.showSurfaceView(true);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        micPlayerManager.fillSurface();
                    }
                });
            }
        }

        // For another user, the floating controller is marked busy and the enlarge root moves to
        // its region with animEndListener, and the method returns there. For the local user, their
        // seat view animates out; at the end the cover view is cleared and the enlarge listener is
        // told the view is hidden.
        @Override
        public void onMicUserUpdate(long userId) {
            if (userId != AppSettings.getInstance().getMyUserId()) {
                if (onMicManager != null)
                    onMicManager.setUserBusy(true);
                if (micPlayerManager != null && micPlayerManager.getEnlargeRoot() != null) {
                    seatManager.applyRegion(micPlayerManager.getEnlargeRoot(), animEndListener);
                }
                return;
            }
            seatManager.hideUserWithAnimation(userId, micPlayerManager.getEnlargeRoot(), new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    micPlayerManager.clearCoverView();
                    micStateListener.onEnlargeShown(false);
                }
            });
        }

        // For another user, the busy mark is lifted. If a push engine exists, the floating
        // controller refreshes with false and the current mic state; without one, the method stops
        // there. Then, for any user, an enlarged view is animated out of the local user's seat, as
        // in onMicUserUpdate.
        @Override
        public void onMicUserStateChanged(long userId) {
            if (userId != AppSettings.getInstance().getMyUserId()) {
                if (onMicManager != null)
                    onMicManager.setUserBusy(false);
                if (micPlayerManager == null || !micPlayerManager.hasPushEngine()) return;
                if (onMicManager != null)
                    onMicManager.refresh(false, micPlayerManager.getMicState());
            }
            if (micPlayerManager.isEnlarged()) {
                seatManager.hideUserWithAnimation(AppSettings.getInstance().getMyUserId(), micPlayerManager.getEnlargeRoot(), new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        micPlayerManager.clearCoverView();
                        micStateListener.onEnlargeShown(false);
                    }
                });
            }
        }

        // Consumes the event only when the shared popup is showing: it closes that popup and the
        // props popup and returns true. Otherwise it returns false and leaves both popups alone.
        @Override
        public boolean isMicEnabled() {
            if (popupHelper != null && popupHelper.isShowing()) {
                if (popupHelper != null) popupHelper.dismiss();
                if (popLayout != null) popLayout.dismiss();
                return true;
            }
            return false;
        }

        @Override
        public void onMicUserRemoved(Long userId) {

        }

        // Only the ONLINE mic state animates the local user's seat out, and it does so with no end
        // listener.
        @Override
        public void onMicStop() {
            if (micPlayerManager != null && micPlayerManager.getMicState() == MicVertEnlargeManager.MIC_STATE_ONLINE) {
                seatManager.hideUserWithAnimation(AppSettings.getInstance().getMyUserId(), micPlayerManager.getEnlargeRoot(), null);
            }
        }
    };

    /**
     * Used when the enlarge root moves into another user's region. The local surface is hidden as
     * the move starts, and the floating controller refreshes with true once it ends. An Android
     * Animator calls onAnimationEnd after onAnimationCancel too, so a cancelled move still
     * refreshes.
     */
    AnimatorListenerAdapter animEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            micPlayerManager.showSurfaceView(false);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            ImLogger.info("TEST", "onAnimationCancel **** ");
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ImLogger.info("TEST", "onAnimationEnd **** ");
            if (onMicManager != null)
                onMicManager.refresh(true, micPlayerManager.getMicState());
        }
    };

    /**
     * Enlarge-view callback given to micPlayerManager. The seat animations also call it directly,
     * with true when the enlarged view is shown and false when it is hidden.
     */
    MicVertEnlargeManager.EnlargeCallback micStateListener = new RoomPanelCallback(this);

    /**
     * Push engine events for the mic session. Start, stop, connection and snapshot events are
     * ignored, render surfaces are placed by user id, and each error callback alerts the user and
     * closes the enlarged view.
     */
    PushEngineControl agoraListener = new PushEngineCallbackAdapter() {

        @Override
        public void onPushStart() {

        }

        @Override
        public void onPushEnded() {

        }

        @Override
        public void onPushConnected() {
        }

        @Override
        public void onReconnecting() {
        }

        @Override
        public void onSnapshot(Bitmap bitmap) {
        }

        @Override
        public void setupLocalVideo(long userId, SurfaceView renderView) {
            onCreateRenderView(userId, renderView);
        }

        @Override
        public void setupRemoteVideo(long userId, SurfaceView renderView) {
            onCreateRenderView(userId, renderView);
        }

        // Local and remote surfaces take the same path, and the user id alone decides where a
        // surface goes. The local id attaches it to the enlarge view; any other id puts it in that
        // user's seat and tells onMicHelper the video is ready.
        private void onCreateRenderView(long userId, SurfaceView renderView) {
            ImLogger.info(TAG, "onCreateRenderView **** userId = " + userId + " ** surfaceV = " + renderView);
            if (userId == AppSettings.getInstance().getMyUserId()) {
                if (micPlayerManager != null)
                    micPlayerManager.attachSurface(renderView);
            } else {
                if (seatManager != null)
                    seatManager.showUserView(userId, renderView);
                if (onMicHelper != null)
                    onMicHelper.onUserVideoReady(userId);
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid) {
            ImLogger.info(TAG, "onJoinChannelSuccess **** channel = " + channel + " ** uid = " + uid);
            if (micPlayerManager != null) {
                micPlayerManager.onJoinChannelSuccess();
            }
        }

        @Override
        public void onUserJoined(int uid) {
            ImLogger.info(TAG, "onUserJoined ****** uid = " + uid);
        }


        // Removes the user's seat view whatever the elapsed value.
        @Override
        public void onRemoteUserStatus(long uid, int elapsed) {
            ImLogger.info(TAG, "onUserOffline ****** uid = " + uid);
            if (seatManager != null) {
                seatManager.removeUserView(uid);
            }
        }

        @Override
        public void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            ImLogger.info(TAG, "onAudioVolumeIndication ******  ");
        }

        @Override
        public void onConnectionLost() {
        }

        @Override
        public void onConnectionInterrupted() {
        }

        @Override
        public void onPushError(int errCode) {
            ImLogger.info(TAG, "onError errorCode = " + errCode);
        }

        // BasePushEngine passes engine error 102 here, 105/107/1001/1002/1003 to the next five
        @Override
        public void onErrorVendorKey() {
            ImLogger.info(TAG, "onInValidChannelName ****  ");
            showToastById(R.string.kk_meshow_agora_engine_err_invalid_channel_name);
            if (micPlayerManager != null) {
                micPlayerManager.showEnlargeView(false);
            }
        }

        @Override
        public void onErrorChannelName() {
            ImLogger.info(TAG, "onLookUpChannelRejected ****  ");
            showToastById(R.string.kk_meshow_agora_engine_err_lookup_channel_rejected);
            if (micPlayerManager != null) {
                micPlayerManager.showEnlargeView(false);
            }
        }

        @Override
        public void onErrorNotInChannel() {
            ImLogger.info(TAG, "onOpenChannelRejected ****  ");
            showToastById(R.string.kk_meshow_agora_engine_err_open_channel_rejected);
            if (micPlayerManager != null) {
                micPlayerManager.showEnlargeView(false);
            }
        }

        @Override
        public void onErrorJoinTimeout() {
            ImLogger.info(TAG, "onLoadMediaEngineFailed ****  ");
            showToastById(R.string.kk_meshow_agora_engine_err_load_media_engine_failed);
            if (micPlayerManager != null) {
                micPlayerManager.showEnlargeView(false);
            }
        }

        @Override
        public void onErrorCameraFailed() {
            ImLogger.info(TAG, "onStartCallFailed ****  ");
            showToastById(R.string.kk_meshow_agora_engine_err_start_call_failed);
            if (micPlayerManager != null) {
                micPlayerManager.showEnlargeView(false);
            }
        }

        // Instead of a toast, this handler shows the camera permission dialog before closing the
        // enlarged view. The dialog is skipped when the fragment has no context.
        @Override
        public void onErrorAudioDevice() {
            ImLogger.info(TAG, "onOpenCameraFailed ****  ");
            if (getContext() != null) {
                CommonUtil.showMessageDialog(getContext(), R.string.kk_permission_camera);
            }
            if (micPlayerManager != null) {
                micPlayerManager.showEnlargeView(false);
            }
        }
    };


    /**
     * While the live mic is on, toggling clears the seats through onMicHelper's listener, lays the
     * seats out again when the mic state is 0, and fills the surface. The default toggle runs only
     * when the mic is off.
     */
    @Override
    protected RoomCallbacks.NobleListCallback createNobleListCallback() {
        return new RoomCallbacks.NobleListCallbackWrapper(super.createNobleListCallback()) {

            @Override
            public void onToggle(boolean isLandscape) {

                if (isLiveMicOn) {
                    onMicHelper.getListener().clearSeats();
                    if (micPlayerManager != null) {
                        if (seatManager != null) {
                            if (micPlayerManager.getMicState() == 0) {
                                seatManager.clearOverlays();
                                seatManager.refreshLayout();
                            }
                        }
                        micPlayerManager.fillSurface();
                    }
                } else {
                    super.onToggle(isLandscape);
                }
            }
        };
    }

    /**
     * A change of gift target loads that user's room data through PendingRoomQueue. The loaded
     * member is passed to setCurrentGift when it arrives, and only if giftMgr is a
     * GiftRecordController.
     */
    @Override
    protected RoomCallbacks.GiftCallback createRoomMgrListener() {
        return new RoomCallbacks.GiftCallbackWrapper(super.createRoomMgrListener()) {

            @Override
            public void onUserChanged(long toUserId) {
                PendingRoomQueue.requestRoom(new PendingRoomQueue.PendingRequest(toUserId), new PendingRoomQueue.RoomDataCallback() {
                    @Override
                    public void onRoomLoaded(RoomMember userInfo) {
                        if (giftMgr instanceof GiftRecordController) {
                            ((GiftRecordController) giftMgr).setCurrentGift(userInfo);
                        }
                    }
                });
            }
        };
    }

    /**
     * The gift display uses the same 83 dp offset as the PK top margin, together with the
     * always-true checker below.
     */
    @Override
    protected GiftDisplayManager createPkMgr() {
        return new GiftDisplayManager(getRoom(), rootView, getRoomId(), CommonUtil.dp2px(83.0F), getGiftDisplayConfig(), true);
    }

    /** The gift checker of the gift display: the mic room plays every big gift. */
    protected RoomCallbacks.RoomMgrCallback getGiftDisplayConfig() {
        return new RoomCallbacks.RoomMgrCallback() {
            @Override
            public boolean canManage() {
                return true;
            }
        };
    }

    /**
     * The horizontal-screen item (id 8) is added only when the screen is not low, the app is not
     * on the mic, and either the room type is not 9 or the mode is 1. For example, room type 9 in
     * mode 2 gets no item, while type 9 in mode 1 does. Its fourth argument is the negation of
     * forceFullScreen, and tapping it switches the room to horizontal.
     */
    @Override
    protected void addScreenMenuItem(StealthMenuManager.MenuItemsBuilder adapter, boolean forceFullScreen) {
        if (!isLowScreen && !KKCommonApplication.getInstance().isOnMic() && (getRoomType() != 9 || getRoomMode() == 1))
            adapter.add(new StealthMenuManager.MenuItem(8, ResUtil.getStringById(R.string.kk_room_menutitle_screen_h),
                    R.drawable.kk_room_menu_screen_h, !forceFullScreen, new View.OnClickListener() {
                @Override
                public void onClick(View parentV) {
                    getRoom().showHorizontalRoom();
                }
            }));
    }

    /**
     * On a close request, the close callback pauses the live stream, shows the room's user popup
     * and reports a stat. Its execute opens user info with the room id as the user id. On close,
     * it first asks to end the mic when the mic state is nonzero, with isStart true, so confirming
     * also calls chatActionListener.onTaskFinish.
     */
    @Override
    protected MicViewHelper createRoomMenuMgr(View parentV) {
        RoomCloseCallback closeCallback = new RoomCloseCallback(chatActionListener) {
            @Override
            public void onCloseRequest() {
                liveMgr.pause();
                seatMgr.showUserPop(getRoomId());
                StatRemark.report(getRoom(), "300", "30005");
            }

            @Override
            public void execute() {
                showUserInfo(Long.valueOf(getRoomId()));
            }

            @Override
            public void close() {
                // 关闭房间
                if (micPlayerManager != null && micPlayerManager.getMicState() != 0) {
                    showEndMicDialog(true);
                } else {
                    super.close();
                }
            }
        };

        return new MicViewHelper(
                (RoomView) getRoomController(),
                getActivity(), parentV, closeCallback);
    }

    /**
     * Does the same pause, popup and stat report as the close callback's onCloseRequest.
     */
    @Override
    protected void onRoomEnter() {
        liveMgr.pause();
        seatMgr.showUserPop(getRoomId());
        StatRemark.report(getRoom(), "300", "30005");
    }

    /**
     * Slide moves are passed to seatManager as coordinates. When the mic state is nonzero, a
     * finished slide goes through the end-mic dialog, as close does.
     */
    @Override
    protected RoomCallbacks.SlideCallback createSlideListener() {
        return new RoomCallbacks.SlideCallbackWrapper(super.createSlideListener()) {
            @Override
            public void onSlideMove(float prosX, float proxY) {
                seatManager.onMicClick(prosX, proxY);
            }

            //关闭房间
            @Override
            public void onSlideEnd() {
                if (micPlayerManager != null && micPlayerManager.getMicState() != 0) {
                    showEndMicDialog(true);
                } else {
                    super.onSlideEnd();
                }
            }

        };
    }


    /**
     * Wraps the superclass presenter and also keeps the handler in snsHandler. Most mic events go
     * to the VertGroupManager singleton before any local change.
     */
    @Override
    public SocketListener2 createRoomPresenter() {
        snsHandler = new RoomMicMessageHandler(
                super.createRoomPresenter()) {
            // Room-change messages are dropped while either PK mode runs, and the superclass
            // handles them otherwise.
            @Override
            public void onProgRoomChange(ProgRoomChangeParser contributionRsp) {
                if (isHappyPKMode() || isDancePKMode()) {
                } else {
                    super.onProgRoomChange(contributionRsp);
                }
            }

            @Override
            public void onMicIndexChanged(int fansNum) {
                VertGroupManager.getInstance().onMicIndexChanged(fansNum);
            }

            // Records the toggle in isLiveMicOn. Turning off clears the on-mic flag before the
            // menu is rebuilt, so the horizontal-screen item can be offered again. Turning on
            // hides the gift panel.
            @Override
            public void onMicToggled(boolean isOn) {
                VertGroupManager.getInstance().onMicToggled(isOn);
                isLiveMicOn = isOn;
                if (!isOn) {
                    KKCommonApplication.getInstance().clearOnMic();
                }
                menuMgr.setMenuItems(buildMenuItems());
                if (isOn) {
                    if (giftPanelMgr != null)
                        giftPanelMgr.setHidden(true);
                }

            }

            // While pushing in any state other than ONLINE, the seat layout is refreshed on the UI
            // thread. The banner's mic switch shows only when locks holds more than one id: two
            // ids show it, while one id or null hides it.
            @Override
            public void onMicListUpdated(long uid, ArrayList<Long> locks, ArrayList<Long> providence) {
                VertGroupManager.getInstance().onMicListUpdated(uid, locks, providence);
                if (micPlayerManager != null && micPlayerManager.getMicState() != MicVertEnlargeManager.MIC_STATE_ONLINE && micPlayerManager.isPushing()) {
                    mainHandler4.post(new Runnable() {
                        @Override
                        public void run() {
                            seatManager.refreshLayout();
                        }
                    });
                }
                if (bannerMgr != null)
                    bannerMgr.setMicSwitchVisible(locks != null && locks.size() > 1);
            }

            @Override
            public void onMicMessage(String msg) {
                VertGroupManager.getInstance().onMicMessage(msg);
            }

            @Override
            public void onMicRoleChanged(int friendId) {
                VertGroupManager.getInstance().onMicRoleChanged(friendId);
            }

            // Removes the user's gift record through the GiftRecordController cast, which relies
            // on createGiftMgr returning that type. For the local user, the on-mic flag is cleared
            // and live controls come back.
            @Override
            public void onMicStateChanged(long userId, int roleType) {
                VertGroupManager.getInstance().onMicStateChanged(userId, roleType);
                ((GiftRecordController) giftMgr).removeGiftRecord(userId);
                if (userId == AppSettings.getInstance().getMyUserId()) {
                    KKCommonApplication.getInstance().clearOnMic();
                    liveMgr.enableLiveControls(true);
                }
            }

            // Clears the on-mic flag before rebuilding the menu, so addScreenMenuItem sees the app
            // off the mic, and then re-enables live controls.
            @Override
            public void onMicClosed() {
                VertGroupManager.getInstance().onMicClosed();
                KKCommonApplication.getInstance().clearOnMic();
                menuMgr.setMenuItems(buildMenuItems());
                liveMgr.enableLiveControls(true);
            }

            @Override
            public void onUserTypeChanged(long userId, int roleType) {

            }

            // The not-VIP dialog is shown from the handler after the singleton has handled the
            // reset.
            @Override
            public void onMicReset() {
                VertGroupManager.getInstance().onMicReset();
                mainHandler4.post(new Runnable() {
                    @Override
                    public void run() {
                        showNotVipDialog();
                    }
                });
            }

            @Override
            public void onMicTextReceived(String notice) {
                VertGroupManager.getInstance().onMicTextReceived(notice);
            }

            @Override
            public void onMicSeatChanged(long userId, int duration) {
                VertGroupManager.getInstance().onMicSeatChanged(userId, duration);
            }

            // The end of a session closes the room, passing true.
            @Override
            protected void onSessionEnded() {
                closeRoom(true);
            }

            /** A treasure box comes to the room (10010824): it shows, its countdown running. */
            @Override
            public void onRoomConfig(final RoomConfig box) {
                super.onRoomConfig(box);
                mainHandler4.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any box popup already open is dismissed before the new box shows.
                        boxManager.dismissPopup();
                        boxManager.showBox(box, false);
                    }
                });
            }

            /** The award of a box opened (10010825): the box being opened shows it. */
            @Override
            public void onRoomConfigUpdate(final RoomConfig award) {
                super.onRoomConfigUpdate(award);
                mainHandler4.post(new Runnable() {
                    @Override
                    public void run() {
                        boxManager.onBoxOpenResult(award);
                    }
                });
            }

            // Seat info is merged and a gift record added for every joining user, before the
            // local-user check. In that branch, markPending and setOnMic run before
            // buildMenuItems, so the rebuilt menu drops the horizontal-screen item.
            @Override
            public void onMicUserAdded(RoomMember user) {

                onMicHelper.mergeSeatInfo(user);
                ((GiftRecordController) giftMgr).addGiftRecord(user);
                // Only the local user's own join marks the app as on-mic and disables text input;
                // onMicStateChanged, onMicClosed and onDestroy undo this with clearOnMic and
                // re-enabling input.
                if (user.getUserId() == AppSettings.getInstance().getMyUserId()) {
                    if (onMicManager != null)
                        onMicManager.markPending();
                    KKCommonApplication.getInstance().setOnMic();
                    liveMgr.enableLiveControls(false);
                    menuMgr.setMenuItems(buildMenuItems());
                }
            }
        };
        return snsHandler;
    }


    /**
     * When the fragment starts again with a nonzero mic state, the mic request is ended.
     */
    @Override
    public void onStart2() {
        if (micPlayerManager != null && micPlayerManager.getMicState() != 0) {
            micPlayerManager.endMicRequest();
        }
    }

    /**
     * The superclass handles every response first. A ParseResult of type -65497 also ends a live
     * mic request, and other types stop there.
     */
    @Override
    public void onResponse(BaseParser rsp) throws Exception {
        super.onResponse(rsp);
        if (rsp instanceof ParseResult) {
            switch (rsp.getType()) {
                case -65497:
                    if (micPlayerManager != null && micPlayerManager.getMicState() != 0) {
                        micPlayerManager.endMicRequest();
                    }
            }
        }
    }

    /**
     * Negative resource ids are ignored. Other ids are posted to mainHandler4 and shown there as a
     * short toast, not on the calling thread.
     */
    private void showToastById(final int res) {
        if (res >= 0) {
            mainHandler4.post(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.showShortToastById(getRoom(), res);
                }
            });
        }
    }

    /**
     * Builds the confirmation dialog on the handler. Confirming ends the mic request, calls
     * chatActionListener.onTaskFinish when isStart is true, and reports one stat; cancelling
     * dismisses the stored dialog and reports another. close and onSlideEnd pass true, while
     * cancelMicRequest passes false.
     */
    final void showEndMicDialog(final boolean isStart) {
        mainHandler4.post(new Runnable() {
            @Override
            public void run() {
                endMicDialog = RoomCommonUtils.showConfirmDialog(getRoom(), null,
                        getStringRes(R.string.kk_meshow_mic_end_mic),
                        getStringRes(R.string.kk_meshow_mic_end_mic_done), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                micPlayerManager.endMicRequest();
                                if (isStart) {
                                    chatActionListener.onTaskFinish();
                                }
                                StatRemark.report("318", "31802");
                            }
                        },
                        getStringRes(R.string.kk_meshow_mic_end_mic_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (endMicDialog != null)
                                    endMicDialog.dismiss();
                                StatRemark.report("318", "31801");
                            }
                        }, true);
            }
        });
    }

    /**
     * Shows the not-VIP notice with HTML text. The positive button opens the VIP purchase for this
     * room with 0, and the negative button only dismisses. The dialog is cancelable and dismisses
     * itself.
     */
    private void showNotVipDialog() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getRoom());
        builder.setMessage(Html.fromHtml(((BaseKKRoom) getRoom()).getString(R.string.onlive_not_vip_tips)));
        builder.setPositiveColor(R.color.kk_style_color);
        builder.setPositiveButton(R.string.onlive_buy_vip, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openBuyVip(getRoomId(), 0);
            }
        });
        builder.setNegativeColor(R.color.kk_room_text_gray);
        builder.setNegativeButton(R.string.kk_know, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.setCancelable(true);
        builder.setAutoDismiss(Boolean.valueOf(true));
        builder.create().show();
    }


    /**
     * Also dismisses the props popup after the superclass refresh.
     */
    @Override
    protected void onPanelRefresh() {
        super.onPanelRefresh();
        if (popLayout != null)
            popLayout.dismiss();
    }

    /**
     * Wraps the superclass listener. PK-area clicks mention the user and report a stat, and cancel
     * also closes the PK popup and the seat popups after the superclass cancel. The remaining
     * actions pass straight through.
     */
    @Override
    protected RoomMemMenuPop.ActionListener getPopLayoutListener() {
        final RoomMemMenuPop.ActionListener superListener = super.getPopLayoutListener();
        return new RoomMemMenuPop.DelegatingActionListener(superListener) {

            @Override
            public void onPkAreaClick(long userId) {
                VertMicRoom.this.mentionUser(userId);
                StatRemark.report("303", "30316");
            }

            @Override
            public void onMemberAction(int action, long userId, String nickname, boolean flag, String extra, boolean extraFlag) {
                superListener.onMemberAction(action, userId, nickname, flag, extra, extraFlag);
            }

            @Override
            public void onSelfInfoClick(RecordInfo item) {
                superListener.onSelfInfoClick(item);
            }

            @Override
            public void onOtherInfoClick(RecordInfo item) {
                superListener.onOtherInfoClick(item);
            }

            @Override
            public void onCancel() {
                superListener.onCancel();
                if (pkManager != null) {
                    pkManager.dismissPkPopup();
                }
                if (seatMgr != null) {
                    seatMgr.dismissAll();
                }
            }
        };
    }

    /**
     * Builds the audience manager as an OnMicManager2 and keeps it in onMicHelper; this is the
     * only place that field is set.
     */
    @Override
    protected RoomAudienceManager createWaveMgr() {
        onMicHelper = new OnMicManager2(getRoom(), rootView, (RoomView) getRoomController(), createNobleListCallback());
        return onMicHelper;
    }


    /**
     * After the superclass teardown, drops the layout listener and clears the on-mic flag so it
     * does not outlive the room.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        layoutListener = null;
        KKCommonApplication.getInstance().clearOnMic();
    }


}
