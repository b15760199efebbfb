/*
 * Drives PK contests in the push room by reacting to server events from PkPanel and the
 * UserActionListener interface. It tracks three pieces of state: isMatching for one-on-one
 * matching, isThreePkMatching for three-way matching, and pkType, which the code sets to 1 on a
 * match success, 2 when three-way opponent info arrives and 0 when a three-way invite is
 * cancelled. Event handlers change flags on the calling thread and post UI work to the main thread
 * with postToMain. When a PK starts, a channel id is requested through TaskRegistry and passed to
 * RoomControl. If room info has not arrived yet, that request waits in pendingStart until
 * onNewRoom runs it. Each player's video surface is kept in childViews by user id and placed by
 * its PK region. Invites share one HappyPkAcceptDialog whose choices become accept or reject
 * messages sent through roomCallback, and the matching UI is reported to the MatchingListener.
 */
package com.galmeto.meshow.push.bottombar;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.TimedTask;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.parser.ChannelIdParser;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.PkInfo;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkpush.room.RoomControl;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.popup.HappyPkAcceptDialog;
import com.galmeto.meshow.push.popup.HappyPkPopup;
import com.galmeto.meshow.push.popup.MatchingPopup;
import com.galmeto.meshow.room.UI.vert.mgr.PkEventManager;
import com.galmeto.meshow.room.UI.vert.mgr.PkPanel;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

import java.util.HashMap;

/**
 * 1v1/1vn 房管理
 */
public class HappyPkManager extends PkPanel implements PkEventManager.UserActionListener {
    private final static String TAG = com.galmeto.meshow.push.bottombar.HappyPkManager.class.getSimpleName();
    private RelativeLayout pkVideoLayout;
    private InviteChoiceListener inviteListener;
    private MatchingListener matchingListener;
    /**
     * Created in showInviteDialog on the first invite, and set back to null by endPk and
     * onDestroy2.
     */
    private HappyPkAcceptDialog.Builder pkDialog;
    private RoomPopper pkStateController;
    /**
     * Id of the invite last shown in the dialog. Accept, reject and cancel messages all read it,
     * and each new invite overwrites it.
     */
    private long inviteId;
    /**
     * The three-way host's user id. It is set by a three-way invite or by a three-way PK start,
     * and checks treat any value of 0 or below as unset.
     */
    private long hostId;
    private long matchedUserId;
    private boolean isMatching = false;
    private boolean isThreePkMatching = false;
    private String opponentNickname;
    /**
     * Maps a user id to that user's video surface. It is read and changed inside main-thread
     * runnables.
     */
    protected HashMap<Long, View> childViews = new HashMap();
    /**
     * Holds at most one deferred channel request, and a later onPkStart replaces an earlier one
     * that has not yet run.
     */
    private DelayedTask pendingStart;
    /**
     * Built lazily by initHostCheckRunnable, and dropped in onPkFinished so the next timer builds
     * a fresh one.
     */
    private Runnable hostCheckRunnable;

    public HappyPkManager(Context context, View anchorView, long roomId, RoomPopper pkController, RoomCallbacks.OnUserClickListener userIconListener, RoomEventListener roomListener, MatchingListener listener) {
        super(context, anchorView, roomId, userIconListener, roomListener);
        pkStateController = pkController;
        pkVideoLayout = (RelativeLayout) rootView.findViewById(R.id.pk_video_layout);
        this.matchingListener = listener;
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {
        super.onNewRoom(roomInfo);
        // Runs the deferred channel request once room info exists, then clears it so it runs only
        // once.
        if (pendingStart != null) {
            pendingStart.run();
            pendingStart = null;
        }
    }

    /**
     * A null surface is ignored. Otherwise all layout work is posted to the main thread, where
     * view changes must happen.
     */
    public void addPkView(final long userId, final SurfaceView surfaceV) {
        DebugLog.info(TAG, "addView 1 " + " userId =" + userId + " ** surfaceV = " + surfaceV + " ** mHostId = " + hostId + " ** mChildViews = " + childViews);
        if (surfaceV != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (pkVideoLayout != null) {
                        if (pkType == 2) {

                            // In three-way mode the host's surface is marked as a media overlay,
                            // which Android draws above ordinary SurfaceViews. The other surfaces
                            // are not marked.
                            if (userId == hostId) {
                                surfaceV.setZOrderMediaOverlay(true);
                            } else {
                                surfaceV.setZOrderMediaOverlay(false);
                            }

                            // keep the host's video behind the other views
                            if (hostId > 0 && childViews != null && childViews.size() > 0
                                    && childViews.containsKey(hostId)) {
                                // Once the host's view is in the layout, later surfaces are
                                // inserted at index 0, below it in child order. Before that, each
                                // surface is appended.
                                View hostView = childViews.get(hostId);
                                if (hostView != null && pkVideoLayout.indexOfChild(hostView) >= 0) {
                                    pkVideoLayout.addView(surfaceV, 0);
                                } else {
                                    pkVideoLayout.addView(surfaceV);
                                }
                            } else {
                                pkVideoLayout.addView(surfaceV);
                            }
                        } else {
                            // In any other mode only one surface is shown, so earlier children are
                            // cleared first.
                            pkVideoLayout.removeAllViews();
                            pkVideoLayout.addView(surfaceV);
                        }

                        // This must come after addView. RelativeLayout gives an added view
                        // RelativeLayout.LayoutParams, and layoutPkView casts to that type.
                        layoutPkView(userId, surfaceV);

                        // If a user id is already in the map, the earlier entry is kept. The new
                        // surface is still added to the layout.
                        if (childViews.get(userId) == null) {
                            childViews.put(userId, surfaceV);
                        }
                    }
                }
            });
        }
    }

    /**
     * Places a PK video view by the user's PK region, as fractions of a screen-wide 4:3 area
     * starting 83dp from the top; without a region it takes the right half.
     */
    private void layoutPkView(long userId, View view) {
        int screenWidth = AppConfig.screenWidth;
        // The PK area is as wide as the screen with a 4:3 aspect. For example, a 1080-pixel-wide
        // screen gives an area 810 pixels high.
        int screenHeight = (int) (AppConfig.screenWidth * 3f / 4f);

        Region region = getUserPkRegion(userId);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Region values are fractions of that area. With a 1080 width, region x=0.5, y=0,
        // width=0.5 and height=1 give a 540x810 view at left 540 and top dpToPx(83).
        if (region != null) {
            params.width = (int) (region.width * screenWidth);
            params.height = (int) (region.height * screenHeight);
            int paddingTop = com.galmeto.kkcommon.util.CommonUtil.dpToPx(83);
            params.topMargin = (int) (region.y * screenHeight) + paddingTop;
            params.leftMargin = (int) (region.x * screenWidth);

            DebugLog.info(TAG, "addView 8 " + " params.width = " + params.width + " ** params.height = " + params.height + " ** params.topMargin = " + params.topMargin + " ** params.leftMargin = " + params.leftMargin);
        } else {
            // Without a region the view takes the right half. At a 1080 width that is 540x810 at
            // left 540, top dpToPx(83).
            params.width = AppConfig.screenWidth / 2;
            params.height = AppConfig.screenWidth * 3 / 4;
            params.topMargin = com.galmeto.kkcommon.util.CommonUtil.dpToPx(83);
            params.leftMargin = AppConfig.screenWidth / 2;
        }
        view.setLayoutParams(params);
    }

    /**
     * Lays every tracked PK video view out again from the current PK regions, e.g. after a room
     * change moved the three-way positions.
     */
    public void updateThreePkLayout() {
        if (childViews == null || pkVideoLayout == null) return;
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (java.util.Map.Entry<Long, View> e : childViews.entrySet()) {
                    // Views whose params are not RelativeLayout.LayoutParams are skipped, because
                    // layoutPkView casts to that type.
                    if (e.getValue() != null && e.getValue().getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        layoutPkView(e.getKey(), e.getValue());
                    }
                }
            }
        });
    }

    public void removePkView(final long userId) {
        DebugLog.info(TAG, "removeView " + " uid = " + userId + " mChildViews = " + childViews + " pkVideoLayout = " + pkVideoLayout);
        if (childViews == null || pkVideoLayout == null) return;

        postToMain(new Runnable() {
            @Override
            public void run() {
                if (childViews.containsKey(userId)) {
                    // The entry leaves the map even when the view is no longer attached to the
                    // layout.
                    View childView = childViews.remove(userId);
                    if (childView != null && pkVideoLayout.indexOfChild(childView) >= 0) {
                        DebugLog.info(TAG, "removeView  2 remove uid = " + userId);
                        pkVideoLayout.removeView(childView);
                    }
                }
            }
        });
    }

    public void removeAllPkViews() {
        DebugLog.info(TAG, "removeAllView  " + "  mChildViews = " + childViews + " pkVideoLayout = " + pkVideoLayout);
        if (childViews == null || pkVideoLayout == null) return;

        postToMain(new Runnable() {
            @Override
            public void run() {
                if (childViews != null) {
                    childViews.clear();
                }

                if (pkVideoLayout != null) {
                    pkVideoLayout.removeAllViews();
                }
            }
        });
    }

    private boolean ignoreEvents = false;
    private boolean unusedFlag = false;

    public void setIgnoreEvents(int signalType) {
        // Only signal type 3 sets the flag, and any other value clears it. While it is set, the
        // match and PK-start events are dropped and one-on-one invites are rejected automatically.
        ignoreEvents = signalType == 3;
    }

    public boolean loadPkConfig() {
        // Reports only the one-on-one matching flag, not three-way matching.
        return isMatching;
    }

    @Override
    public boolean isPushRoom() {
        return true;
    }

    @Override
    public void onHappyPkMatchStart(long uid, int errorType) {
        if (ignoreEvents) return;

        super.onHappyPkMatchStart(uid, errorType);
        // Codes 1006 and 2005 only show a toast and leave matching off. Any other code enters the
        // matching state through showCover.
        if (errorType == 1006) {
            com.galmeto.kkcommon.util.CommonUtil.showToastSafely(context.getString(R.string.kk_happy_pk_starting));
        } else if (errorType == 2005) {
            com.galmeto.kkcommon.util.CommonUtil.showToastSafely(context.getString(R.string.kk_happy_pk_no_push));
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    showCover();
                }
            });
        }
    }

    @Override
    public void onHappyPkMatchCancel(long uid) {
        if (ignoreEvents) return;

        super.onHappyPkMatchCancel(uid);
        postToMain(new Runnable() {
            @Override
            public void run() {
                stopMatching();
            }
        });
    }

    @Override
    public void onHappyPkMatchSuccess(long userId) {
        if (ignoreEvents) return;

        // The matching flag is cleared before the parent runs, and pkType 1 marks a one-on-one PK.
        isMatching = false;
        super.onHappyPkMatchSuccess(userId);
        pkType = 1;
        matchedUserId = userId;
        postToMain(new Runnable() {
            @Override
            public void run() {
                com.galmeto.kkcommon.util.CommonUtil.showToastSafely(context.getString(R.string.kk_happy_pk_match_success));
                showPkAnimation(false);
                if (pkStateController != null && pkStateController.isShowing()) {
                    // The popper is closed only when it shows a happy-PK or matching popup, so
                    // other content stays open.
                    if (pkStateController.getContent() instanceof HappyPkPopup || pkStateController.getContent() instanceof MatchingPopup) {
                        pkStateController.dismiss();
                    }
                }
            }

        });

        StatRemark.insertRemarkArgs("633", "63303", new String[]{"action", String.valueOf(1)});
    }

    @Override
    public void onPkStart(final PkInfo info) {
        // A null info, or ignored events, change nothing. Any other info clears three-way
        // matching, even when its state is not 1 or 2.
        if (ignoreEvents || info == null) return;

        isThreePkMatching = false;
        if (info.pkState == 1 || info.pkState == 2) {
            isMatching = false;
            super.onPkStart(info);
            if (info != null) {
                // One-on-one requests the opponent's channel with source type 18. Three-way
                // requests the host's channel with source type 21.
                if (pkType == 1) {
                    if (info.opponent != null) {
                        // the channel is requested once the room info has arrived
                        if (mRoomInfo == null) {
                            pendingStart = new DelayedTask() {
                                @Override
                                public void run() {
                                    requestPkChannel(info.opponent.userId, 18, true);
                                }
                            };
                        } else {
                            requestPkChannel(info.opponent.userId, 18, true);
                        }
                    }
                } else if (pkType == 2) {
                    if (info.hostUser != null) {
                        // hostId is set before the three-way matching UI is cleared.
                        hostId = info.hostUser.userId;
                    }
                    runPendingHostCallback();
                    if (info.hostUser != null) {
                        if (mRoomInfo == null) {
                            pendingStart = new DelayedTask() {
                                @Override
                                public void run() {
                                    requestPkChannel(info.hostUser.userId, 21, true);
                                }
                            };
                        } else {
                            requestPkChannel(info.hostUser.userId, 21, true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPkEnd(long userId) {
        super.onPkEnd(userId);
    }

    @Override
    public void onHappyPkMatchFail(long userId, int errorType) {

    }

    @Override
    public void onPkUserLeave(long userId) {

    }

    @Override
    public void onPkError(long pkId, int errorCode) {
        if (errorCode == 3002) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    com.galmeto.kkcommon.util.CommonUtil.showToastSafely(context.getString(R.string.kk_happy_pk_invite_cancel_tip));
                }

            });
        }
    }

    @Override
    public void onInvitePk(final long pkId, final long userId, final String nickname, final String portrait) {
        DebugLog.info("HappyPKManager", "onInvitePK portrait = " + portrait);
        if (ignoreEvents) {
            // While events are ignored, the invite is rejected at once and no dialog is shown.
            if (roomCallback != null) roomCallback.sendMessage(MessageJson.requestInviteReject(pkId));
            return;
        }
        super.onInvitePk(pkId, userId, nickname, portrait);
        postToMain(new Runnable() {
            @Override
            public void run() {
                showInviteDialog(pkId, nickname, portrait, false);
            }
        });
    }

    @Override
    public void onThreePkInvite(final long pkId, final long userId, final String nickname, final String portrait) {
        DebugLog.info(TAG, "onThreePKInvite inviteId = " + pkId + "  userId = " + userId + "  nickname = " + nickname + "  portrait = " + portrait);
        // Three-way invites are not filtered by ignoreEvents, and the inviting user becomes the
        // host.
        hostId = userId;
        postToMain(new Runnable() {
            @Override
            public void run() {
                showInviteDialog(pkId, nickname, portrait, true);
            }
        });
    }

    @Override
    public void onThreePkInviteCancel(final long pkId, final long userId) {
        DebugLog.info(TAG, "onThreePKInviteCancel inviteId = " + pkId + "  userId = " + userId);
        // If the current user was cancelled, the tip is chosen by the pkType that applied before
        // it resets to 0. Otherwise another participant dropped out and the state returns to
        // waiting for an opponent.
        if (userId == AppSettings.getInstance().getUserId()) {
            showInviteCancelTip(pkType);
            pkType = 0;
            runPendingHostCallback();
        } else {
            opponentNickname = null;

            postToMain(new Runnable() {
                @Override
                public void run() {
                    showMatchingState(MatchingState.waiting_opponent, null);
                }
            });
        }
    }


    @Override
    public void onThreePkAcceptInvite(long userId) {
        DebugLog.info(TAG, "onThreePKAcceptInvite inviteId = " + userId);
    }

    @Override
    public void onThreePkOpponentInfo(long userId, String nickname, String portrait) {
        DebugLog.info(TAG, "onThreePKOpponetInfo   userId = " + userId + "  nickname = " + nickname + "  portrait = " + portrait);
        // Any opponent info means three-way mode. A userId of 0 or below means no opponent has
        // joined yet.
        pkType = 2;
        if (userId <= 0) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    showMatchingState(MatchingState.waiting_opponent, com.galmeto.kkcommon.util.CommonUtil.getStringRes(R.string.kk_meshow_three_pk_waiting_opponent_tip));
                }
            });
        } else {
            opponentNickname = nickname;
            postToMain(new Runnable() {
                @Override
                public void run() {
                    showMatchingState(MatchingState.waiting_pk_start, com.galmeto.kkcommon.util.CommonUtil.getStringRes(R.string.kk_three_pk_waiting_start_tip));
                }
            });
        }
    }

    @Override
    public void onThreePkCancelAcceptedInvite(final long pkId, long userId) {
        DebugLog.info(TAG, "onThreePKCancelAcceptedInvite inviteId = " + pkId + "  userId = " + userId);
        postToMain(new Runnable() {
            @Override
            public void run() {
                // If no opponent name is known, the tip is formatted with an empty string.
                showMatchingState(MatchingState.waiting_opponent, com.galmeto.kkcommon.util.CommonUtil.getFormattedString(R.string.kk_three_pk_opponent_cancel_tip, new Object[]{TextUtils.isEmpty(opponentNickname) ? "" : (opponentNickname)}));
            }
        });
    }

    @Override
    public void endPk() {
        // After the parent's teardown, every PK popup is closed and both matching flags are reset,
        // so isIdle depends only on pkType.
        super.endPk();
        if (pkStateController.isShowing()) {
            pkStateController.dismiss();
        }
        if (pkDialog != null && pkDialog.isShowing()) {
            pkDialog.dismiss();
        }
        pkDialog = null;
        isMatching = false;
        isThreePkMatching = false;
        if (matchingListener != null) {
            matchingListener.onMatchingVisibilityChanged(false);
        }
    }

    /**
     * Shows the matching state for a random happy-PK opponent. The code names no room message that
     * asks the server for one (README, known gaps), so only the server's answers move it on.
     */
    public void startMatching() {
        showCover();
    }

    /** Leaves the matching state. */
    public void cancelMatching() {
        stopMatching();
    }

    public void loadCenterPic() {
        // Closes the invite dialog on the main thread, but only if it is showing when this is
        // called.
        if (pkDialog != null && pkDialog.isShowing()) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    pkDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (pkStateController.isShowing()) {
            pkStateController.dismiss();
        }
        if (pkDialog != null && pkDialog.isShowing()) {
            pkDialog.dismiss();
        }
        pkDialog = null;
    }


    public void requestPkChannel(final long userId, final int roomSourceType, final boolean isMainAnchor) {
        // The request is asynchronous. On success the app and channel ids go to RoomControl, and
        // only the main-anchor path also records the PK user. If roomCallback is not a
        // RoomControl, a successful result changes nothing. On failure a force-exit dialog is
        // shown.
        TaskRegistry.getInstance().submit(new TimedTask(userId, roomSourceType, new ResultCallback<ChannelIdParser>() {
            @Override
            public void onResult(ChannelIdParser idParser) throws Exception {
                if (idParser.isSuccess()) {
                    String appId = idParser.getAppId();
                    String channelId = idParser.getChannelId();
                    DebugLog.info(TAG, "onResponse appId ** " + appId + " channelId = " + channelId + " roomSource = " + roomSourceType);
                    if (roomCallback instanceof RoomControl) {
                        ((RoomControl) roomCallback).setAppIdAndChannelId(appId, channelId);
                        if (isMainAnchor) {
                            ((RoomControl) roomCallback).setPkUser(userId, roomSourceType);
                            ((RoomControl) roomCallback).setMainAnchor(true);
                        } else {
                            ((RoomControl) roomCallback).setMainAnchor(false);
                        }
                    }
                } else {
                    CommonUtil.showFinishDialog(context, com.galmeto.meshow.room.R.string.kk_room_force_exit_1);
                }
            }
        }));

    }

    public void showInviteDialog(long pkId, String nickname, String portrait, boolean isThreePKMode) {
        if (context != null) {
            if (pkDialog == null) {
                // refreshPkUi runs first because the builder receives inviteListener when it is
                // constructed.
                refreshPkUi();

                pkDialog = new HappyPkAcceptDialog.Builder(context, handler, inviteListener);
                pkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing the dialog in any way stops its countdown.
                        if (pkDialog != null) {
                            pkDialog.cancelCountdown();
                        }
                    }

                });
                pkDialog.createDialog();
            }
            // a newer invite replaces the one still on screen
            if (pkDialog.isShowing()) {
                if (isThreePKMode) {
                    showPkResult();
                    pkDialog.dismiss();
                } else {
                    if (roomCallback != null) {
                        roomCallback.sendMessage(MessageJson.requestInviteReject(inviteId));
                    }
                }
            }
            if (pkStateController != null && pkStateController.isShowing()) {
                pkStateController.dismiss();
            }
            inviteId = pkId;
            // Each invite rebinds the dialog and restarts its countdown.
            pkDialog.bind(nickname, portrait, isThreePKMode).startCountdown().show();
        }
    }

    private void refreshPkUi() {
        if (inviteListener == null) {
            // The listener is built once. Three-way choices send the PK invite messages, and
            // refusing one also clears the three-way matching UI. One-on-one choices send the
            // plain invite accept or reject. Either choice then closes the dialog.
            inviteListener = new InviteChoiceListener() {

                @Override
                public void onRefuseChoice(boolean mIsThreePKMode) {
                    if (mIsThreePKMode) {
                        showPkResult();
                        runPendingHostCallback();
                    } else {
                        if (roomCallback != null) {
                            roomCallback.sendMessage(MessageJson.requestInviteReject(inviteId));
                        }
                    }
                    if (pkDialog != null && pkDialog.isShowing()) {
                        pkDialog.dismiss();
                    }
                }

                @Override
                public void onAcceptChoice(boolean mIsThreePKMode) {
                    if (mIsThreePKMode) {
                        updateScoreBars();
                    } else {
                        if (roomCallback != null) {
                            roomCallback.sendMessage(MessageJson.requestInviteAccept(inviteId));
                        }
                    }
                    if (pkDialog != null && pkDialog.isShowing()) {
                        pkDialog.dismiss();
                    }
                }
            };
        }
    }


    private void updateScoreBars() {
        DebugLog.info(TAG, "sendThreePKAcceptInviteMsg mAction = " + roomCallback + " mInviteId = " + inviteId);
        // Sends the three-way accept for the current inviteId.
        if (roomCallback != null) roomCallback.sendMessage(MessageJson.requestPkInviteAccept(inviteId));
    }

    private void showPkResult() {
        DebugLog.info(TAG, "sendThreePKRefuseInviteMsg mAction = " + roomCallback + " mInviteId = " + inviteId);
        // Sends the three-way reject for the current inviteId.
        if (roomCallback != null) roomCallback.sendMessage(MessageJson.requestPkInviteReject(inviteId));
    }

    public boolean addRightPkStar(long userId) {
        // True only in three-way mode, and only for the known host.
        return isPkModeTwo() && hostId > 0 && userId == hostId;
    }

    public void sendThreePkHostState(long userId, int state) {
        DebugLog.info(TAG, "sendThreePKHostOnlineState mAction = " + roomCallback + " isThreePKMode() = " + isPkModeTwo() + " state = " + state + " pkInfo = " + pkInfo + " mHostId = " + hostId + " userId = " + userId);
        // A message is sent only for the current host in three-way mode, with PK info present and
        // a state of 1 or 2.
        if (isPkModeTwo() && pkInfo != null && userId > 0 && userId == hostId && (state == 1 || state == 2)) {
            if (roomCallback != null) roomCallback.sendMessage(MessageJson.requestPkStateUpdate(pkInfo.pkId, state));
        }
    }

    private void showMatchingState(MatchingState state, String message) {
        DebugLog.info(TAG, "threePkMatching " + " matchingState = " + state);
        // The flag is set before the UI update, so isThreePkMatching is already true when the
        // listener is notified.
        isThreePkMatching = true;

        if (!TextUtils.isEmpty(message)) {
            com.galmeto.kkcommon.util.CommonUtil.showToastSafely(message);
        }

        updateMatchingState(true, state);
        if (pkStateController.isShowing()) {
            pkStateController.dismiss();
        }
    }

    private void showInviteCancelTip(final int role) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // role is the pkType read before the cancel reset it. Role 2 gets the
                // accepted-invite tip, and any other role also closes the invite dialog.
                if (role == 2) {
                    com.galmeto.kkcommon.util.CommonUtil.showToastByRes(R.string.kk_meshow_three_pk_accepted_invite_cancel_tip);
                } else {
                    com.galmeto.kkcommon.util.CommonUtil.showToastByRes(R.string.kk_meshow_three_pk_invite_cancel_tip);
                    if (pkDialog != null && pkDialog.isShowing()) {
                        pkDialog.dismiss();
                    }
                }
            }
        });
    }

    private void runPendingHostCallback() {
        DebugLog.info(TAG, "threePkMatchingCancel");
        // The flag clears at once, while hiding the UI waits for the main thread.
        isThreePkMatching = false;
        postToMain(new Runnable() {
            @Override
            public void run() {
                updateMatchingState(false, null);
                if (pkStateController.isShowing()) {
                    pkStateController.dismiss();
                }
            }
        });
    }

    public boolean isThreePkMatching() {
        return isThreePkMatching;
    }

    /** True while there is no PK, no one-on-one matching and no three-way matching. */
    public boolean isIdle() {
        return pkType == 0 && !isMatching && !isThreePkMatching;
    }

    /**
     * True once the room info has arrived, so a PK channel request is sent at once instead of
     * waiting in pendingStart.
     */
    public boolean isReady() {
        return mRoomInfo != null;
    }

    private void showCover() {
        // Enters one-on-one matching: it shows a toast and the matching animation and closes any
        // PK popup.
        isMatching = true;
        com.galmeto.kkcommon.util.CommonUtil.showShortToastById(context, R.string.kk_happy_pk_matching_toast);

        showPkAnimation(true);

        if (pkStateController.isShowing()) {
            pkStateController.dismiss();
        }
    }

    private void stopMatching() {
        isMatching = false;
        // isMatching is false at this point, so the matching animation is hidden.
        showPkAnimation(isMatching);

        if (pkStateController.isShowing()) {
            pkStateController.dismiss();
        }
    }

    private void updateMatchingState(boolean visible, MatchingState matchingState) {
        if (matchingListener != null) matchingListener.onMatchingStateChanged(visible, matchingState);
    }

    private void showPkAnimation(boolean visible) {
        if (matchingListener != null) matchingListener.onMatchingVisibilityChanged(visible);
    }

    public void hideResultViews() {
        // Nothing is sent before onNewRoom supplies room info. The same holds for resetPkViews.
        if (roomCallback != null && mRoomInfo != null) {
            roomCallback.sendMessage(MessageJson.requestActorOnline(mRoomInfo.getRoomId()));
        }
    }

    public void resetPkViews() {
        if (roomCallback != null && mRoomInfo != null) {
            roomCallback.sendMessage(MessageJson.requestActorOffline(mRoomInfo.getRoomId()));
        }
    }

    public void cancelInvite() {
        DebugLog.info(TAG, "cancelThreePKMatch isThreePKMode() = " + isPkModeTwo() + " mInviteId = " + inviteId);
        // In three-way mode with an invite, sends the invite cancel, resets the mode, and clears
        // the matching state.
        if (isPkModeTwo() && inviteId != 0L) {
            if (roomCallback != null) roomCallback.sendMessage(MessageJson.requestPkInviteCancel(inviteId));
            pkType = 0;
            runPendingHostCallback();
        }
    }

    @Override
    public void onPkFinished() {
        super.onPkFinished();
        opponentNickname = null;
        // Cancels any pending host check, then drops the runnable so the next timer builds a new
        // one.
        shrinkCenterIcon();

        hostCheckRunnable = null;
    }

    synchronized public void enlargeCenterIcon() {
        DebugLog.info(TAG, "startCheckHostTimer");
        if (handler != null && isPkModeTwo() && hostId > 0) {
            initHostCheckRunnable();
            // The check runs once, 5000 ms later, and does not reschedule itself. Each call posts
            // another run.
            handler.postDelayed(hostCheckRunnable, 5000);
        }
    }

    synchronized public void shrinkCenterIcon() {
        DebugLog.info(TAG, "stopCheckHostTimer");
        if (handler != null && hostCheckRunnable != null) {
            handler.removeCallbacks(hostCheckRunnable);
        }
    }

    synchronized private void initHostCheckRunnable() {
        if (hostCheckRunnable == null) {
            hostCheckRunnable = new Runnable() {
                @Override
                public void run() {
                    DebugLog.info(TAG, "mHostCheckRunnable run" + " mHostId = " + hostId + " isThreePKMode() = " + isPkModeTwo());
                    // Reports state 2 for the host. sendThreePkHostState also requires hostId to
                    // be above 0.
                    if (hostId >= 0 && isPkModeTwo()) {
                        sendThreePkHostState(hostId, 2);
                    }
                }
            };
        }
    }


    public interface InviteChoiceListener {
        void onRefuseChoice(boolean isThreePkMode);

        void onAcceptChoice(boolean isThreePkMode);
    }


    public interface MatchingListener {
        void onMatchingVisibilityChanged(boolean visible);

        void onMatchingStateChanged(boolean visible, MatchingState matchingState);
    }


    public enum MatchingState {
        waiting_opponent, waiting_pk_start
    }
}
