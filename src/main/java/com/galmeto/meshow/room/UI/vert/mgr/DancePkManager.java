/*
 * Drives a dance PK overlay through three display states, 0 for hidden, 1 for the dance view and 3
 * for the punish view. PK info, PK end and game end events set danceState, punishTime2 and the two
 * score totals, and refreshDanceState then picks the view and notifies the DanceViewListener. Room
 * switches, hiding and the pre-show callback reset the state to 0 on the main thread. While either
 * PK view is up, a room view that is a RoomView is muted, and hiding unmutes it. pkInfo and selfId
 * together decide which PK side is the opponent.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.struct.ActivityInfo;
import com.galmeto.kkcommon.struct.CommonPkInfo;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.DebugLog;

/**
 * Shows the dance PK view and the punish view following the PK state.
 */
public class DancePkManager extends DancePunishView implements BaseActivity.KeyboardListener,
        RoomEventListener.VisibilityListener,
        RoomEventListener.RoomExtendedListener,
        RoomEventListener.StateListener,
        RoomEventListener.PageListener {

    /**
     * Last non-null PK info received; end and game-end events are acted on only when their pkId
     * matches this one.
     */
    private CommonPkInfo pkInfo;
    private com.galmeto.kkcommon.room.RoomEventListener roomView;
    private GiftBundle roomInfo;
    private DanceViewListener danceListener;
    private static final String TAG = DancePkManager.class.getSimpleName();
    /**
     * Filled on first use and cleared whenever new PK info arrives.
     */
    private String cachedOpponentName;

    /**
     * Display state: 0 hidden, 1 dance, 3 punish. No other value is assigned here, and
     * refreshDanceState does nothing for any other value.
     */
    private int danceState = 0;

    /**
     * Punish duration handed to showPunishResult. It is punishTime on status 1 or on a matching
     * end event, and punishLeftTime when info arrives with status 2.
     */
    private int punishTime2 = 0;
    /**
     * Scores shown in the punish view, taken from the end event or truncated from the info scores
     * (120.7 becomes 120).
     */
    private int sourcePkTotal = 0, targetPkTotal = 0;

    /**
     * context and selfId are inherited fields; selfId starts as the given id and is replaced by
     * the room id in onNewRoom.
     */
    public DancePkManager(Context context, View v, long selfId, com.galmeto.kkcommon.room.RoomEventListener roomView, DanceViewListener listener) {
        super(context, v, listener, false);
        this.context = context;
        this.roomView = roomView;
        this.danceListener = listener;
        this.selfId = selfId;
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {
        this.roomInfo = roomInfo;
        if (roomInfo != null){
            // The room id becomes selfId, so the opponent is whichever PK side has a different
            // userId. A null roomInfo keeps the previous selfId.
            this.selfId = roomInfo.getRoomId();
        }
    }

    @Override
    public void onBeforeNewRoom() {
        super.onBeforeNewRoom();
        DebugLog.info(TAG, "yhw ** call resetDanceState 6");
        // The reset is posted to the main thread, so it runs after this callback returns.
        resetDanceState();
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
    }

    @Override
    public void onKeyboardHidden() {
    }

    public void onEnterRoom() {
    }

    /**
     * Login, logout, and the PK match panel opening or closing change nothing here.
     */
    @Override
    public void onStateReset() {
    }

    @Override
    public void onStateCleared() {
    }

    @Override
    public void onPanelOpen() {
    }

    @Override
    public void onPanelClosed() {
    }

    @Override
    public void onBeforeShow() {
        DebugLog.info(TAG, "yhw ** call resetDanceState 5");
        resetDanceState();
    }

    @Override
    public void onStateChanged(boolean isFollowed, long userId) {
        DebugLog.info(TAG, "onFollow *** isFollowed = " + isFollowed + " ** userId = " + userId);
        // The follow state is handed to the punish view base class, which owns the attention
        // display.
        super.updateAttention(isFollowed, userId);
    }

    @Override
    public void onHide() {
        DebugLog.info(TAG, "yhw ** call resetDanceState 4");
        resetDanceState();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onPageChanged(int state) {
    }

    @Override
    public void onPanelHeightChanged(int state) {
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public void onPageHidden() {
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        // Clears the listener, PK info, room info and room view after the base teardown.
        release();
    }


    /***********  动感PK ************/

    @Override
    public void onPanelInfoChanged(CommonPkInfo info) {
        DebugLog.info(TAG, "onCommonPKInfo *** pkInfo = " + info);
        // Null info is ignored and the earlier state stays.
        if (info != null) {
            pkInfo = info;
            // Cleared so getOpponentName recomputes from the new info instead of returning the old
            // opponent.
            cachedOpponentName = null;
            // Status 1 shows the dance view with the full punish time. Status 2 means the punish
            // phase is already running, so it uses the remaining time and the current scores. Any
            // other status stores the info and clears the name but returns without changing the
            // state or refreshing.
            if (pkInfo.status == 1) {
                danceState = 1;
                punishTime2 = pkInfo.punishTime;
            } else if (pkInfo.status == 2) {
                danceState = 3;
                punishTime2 = pkInfo.punishLeftTime;
                // sourceUser and targetUser are read here without a null check.
                sourcePkTotal = (int) info.sourceUser.score;
                targetPkTotal = (int) info.targetUser.score;
            } else {
                return;
            }
            DebugLog.info(TAG, "onCommonPKInfo ** 2 mCurrentDanceState = " + danceState + " *** mPunishTime = " + punishTime2);
            refreshDanceState();
        }
    }

    /**
     * PK 结束，进入惩罚阶段
     *
     * @param pkId
     * @param sourceScore
     * @param targetScore
     */
    @Override
    public void onPanelTabChanged(int pkId, int sourceScore, int targetScore) {
        DebugLog.info(TAG, "onCommonPkEnd *** pkId = " + pkId + " *** sourcePkTotal = " + sourceScore + " *** targetPkTotal = " + targetScore + " *** mPKInfo = " + pkInfo);
        if (pkInfo != null) {
            DebugLog.info(TAG, "onCommonPkEnd *** mPKInfo.pkId = " + pkInfo.pkId);
            // Events for another PK are ignored. The punish time is the full punishTime of the
            // stored info, not a remaining time.
            if (pkInfo.pkId == pkId) {
                danceState = 3;
                punishTime2 = pkInfo.punishTime;
                sourcePkTotal = sourceScore;
                targetPkTotal = targetScore;
                refreshDanceState();
            }
        }
    }

    @Override
    public void onPanelPageChanged(int pkId) {
        DebugLog.info(TAG, "onCommonPkGameEnd *** pkId = " + pkId + " *** mPKInfo = " + pkInfo);
        // Only the stored PK's game end clears everything back to the hidden state with zero
        // scores and time.
        if (pkInfo != null && pkInfo.pkId == pkId) {
            danceState = 0;
            punishTime2 = 0;
            sourcePkTotal = 0;
            targetPkTotal = 0;
            refreshDanceState();
        }
    }

    @Override
    public void onActivityChanged(ActivityInfo sourceInfo, ActivityInfo targetInfo) {
        // The result is only logged; the displayed state does not change.
        DebugLog.info(TAG, "onDancePkResult *** sourceInfo = " + sourceInfo + " *** targetInfo = " + targetInfo);
    }

    /**
     * The listener is told right away, while the dance view and hide work run later on the main
     * thread, so the callback can come before the view changes.
     */
    private void refreshDanceState() {
        DebugLog.info(TAG, "refreshDanceState *** mCurrentDanceState = " + danceState);
        if (danceState == 0) {
            hideDanceView();
            if (danceListener != null) {
                danceListener.onDanceHidden();
            }
        } else if (danceState == 1) {
            showDanceView();
            if (danceListener != null) {
                danceListener.onDanceShown();
            }
        } else if (danceState == 3) {
            showPunishView();
            if (danceListener != null) {
                danceListener.onPunishShown();
            }
        }
    }

    /**
     * 重置跳舞状态
     */
    public void resetDanceState() {
        DebugLog.info(TAG, "resetDanceState");
        // Posting keeps the state change and refresh on the main thread, whichever thread calls
        // reset.
        postToMain(new Runnable() {
            @Override
            public void run() {
                danceState = 0;
                punishTime2 = 0;
                refreshDanceState();
            }
        });
    }

    public boolean isDancing() {
        // True in both the dance state (1) and the punish state (3).
        return danceState != 0;
    }

    public void showDanceView() {
        DebugLog.info(TAG, "showDanceView *** mPKInfo = " + pkInfo);
        // With no PK info nothing is shown, but refreshDanceState still reports onDanceShown.
        if (pkInfo != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (rootView.getVisibility() != View.VISIBLE) {
                        rootView.setVisibility(View.VISIBLE);
                    }
                    // The opponent is the first side whose userId differs from selfId, and the
                    // source side is checked first. Example: selfId 100, source 100, target 200
                    // gives target 200. If both sides equal selfId, no target is set.
                    if (pkInfo.sourceUser != null && pkInfo.sourceUser.userId != selfId) {
                        setTargetUser(pkInfo.sourceUser.userId, pkInfo.sourceUser.nickname);
                    } else if (pkInfo.targetUser != null && pkInfo.targetUser.userId != selfId) {
                        setTargetUser(pkInfo.targetUser.userId, pkInfo.targetUser.nickname);
                    }
                    // The room view is muted only when it is a RoomView.
                    if (roomView != null && roomView instanceof RoomView) {
                        ((RoomView) roomView).setMuted(true);
                    }
                }
            });
        }
    }

    private void showPunishView() {
        DebugLog.info(TAG, "showPunishView *** mPKInfo = " + pkInfo);
        if (pkInfo != null) {
            // activityId carries the user id and status carries that side's score for the punish
            // result display.
            ActivityInfo sourceInfo = new ActivityInfo();
            sourceInfo.activityId = pkInfo.sourceUser.userId;
            sourceInfo.status = sourcePkTotal;
            ActivityInfo targetInfo = new ActivityInfo();
            targetInfo.activityId = pkInfo.targetUser.userId;
            targetInfo.status = targetPkTotal;
            // showPunishResult runs on the calling thread; only the mute is posted.
            showPunishResult(sourceInfo, targetInfo, punishTime2, getOpponentName());
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (roomView != null && roomView instanceof RoomView) {
                        ((RoomView) roomView).setMuted(true);
                    }
                }
            });
        }
    }

    private String getOpponentName() {
        // An empty cached name counts as missing, so an empty nickname is looked up again on every
        // call. The method returns null if neither side differs from selfId.
        if (!TextUtils.isEmpty(cachedOpponentName)) {
            return cachedOpponentName;
        }

        if (pkInfo.sourceUser != null && pkInfo.sourceUser.userId != selfId) {
            cachedOpponentName = pkInfo.sourceUser.nickname;
        } else if (pkInfo.targetUser != null && pkInfo.targetUser.userId != selfId) {
            cachedOpponentName = pkInfo.targetUser.nickname;
        }

        return cachedOpponentName;
    }

    private void hideDanceView() {
        DebugLog.info(TAG, "hideDanceView *** ");
        postToMain(new Runnable() {
            @Override
            public void run() {
                // Animations are stopped before hiding so nothing keeps playing
                // behind a GONE view.
                if (winAnimation != null && winAnimation.isRunning()) {
                    winAnimation.stop();
                }
                if (winImgAnimation != null && winImgAnimation.isRunning()) {
                    winImgAnimation.stop();
                }
                // GONE takes the overlay out of the layout.
                rootView.setVisibility(View.GONE);
                // Undoes the mute set by the dance and punish views.
                if (roomView != null && roomView instanceof RoomView) {
                    ((RoomView) roomView).setMuted(false);
                }
            }
        });
    }

    @Override
    public void release() {
        // Base resources are released first, then this class's references.
        super.release();
        danceListener = null;
        pkInfo = null;
        roomInfo = null;
        roomView = null;
    }

    /***********  动感PK ************/

    public interface DanceViewListener extends PunishListener {
        /**
         * Notified from refreshDanceState, one call for each state it handles.
         */
        void onDanceShown();
        void onDanceHidden();
        void onPunishShown();
    }
}
