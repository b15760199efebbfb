/*
 * Runs the host's side of a one-to-one video room. It moves the screen between the states kept in
 * viewerRole (0 ready, 1 waiting, 3 connected) as server callbacks arrive, and starts and stops
 * the stream through pushStreamer. The constructor asks for a push URL in the background, and
 * startPush joins only once that URL and the app id and channel are known, otherwise it queues
 * itself in runAfterConfig. endLive is the shared teardown used by reports, back presses, calls
 * and dialogs. Received gifts pass through pendingGift, a three-second merge buffer, into
 * giftList, and the gift list popup reads that same list instance.
 */
package com.galmeto.meshow.room.one.room;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.callback.UserRangeRequest;
import com.galmeto.kkcommon.parser.RoomRePushUrlParser;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.GiftListPopLayout;
import com.galmeto.meshow.room.poplayout.ActorMorePopLayout;
import com.galmeto.meshow.room.one.PomeloManager;
import com.galmeto.meshow.room.one.pomelo.PomeloMsgSender;
import com.galmeto.meshow.struct.GiftInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds host-side state handling to the base panel; presenter is the bottom panel built by
 * createPresenter.
 */
public class OneToOneRoomPanel extends BaseOne2OneRoomPanel<OneToOneBottomPanel> {
    private final static String TAG20 = OneToOneRoomPanel.class.getSimpleName();
    private TextView followButton;
    private ImageView moreButton;
    private ImageView closeButton;
    /**
     * Despite the name, this holds the gift list popup; it is created lazily in onPlayStarted and
     * reused afterwards.
     */
    GiftListPopLayout morePopup;

    /**
     * Set in onUserInfo and cleared by onCustomerClose and onActorClose; the video, layout and
     * mode callbacks compare incoming ids against its getBirthday value to find the other party.
     */
    private UserInfo2 oppositeUser;
    /**
     * Stays null until requestPushUrl's callback succeeds; startPush does nothing while it is
     * empty.
     */
    private String pushUrl;

    /**
     * Created on the first onChargeInfo, replayed on each later one, and released in onDestroy.
     */
    private SimpleRingPlayer connectTimer;
    private ActorMorePopLayout moreMenu;

    /**
     * Newest entries come first, since every insert uses index 0.
     */
    private List<GiftInfo> giftList;
    /**
     * The gift still being merged with repeats; it is not yet part of giftList.
     */
    private GiftInfo pendingGift;
    private boolean ended = false;

    public OneToOneRoomPanel(One2OneRoom room, View rootView, RoomNode anchorInfo) {
        super(room, rootView, anchorInfo, true);
        // The push URL request starts before any startPush call, because startPush skips joining
        // while pushUrl is empty.
        requestPushUrl();
        // showReadyToLive only acts when viewerRole is not already 0, so its effect here depends
        // on the value the base class leaves in viewerRole.
        showReadyToLive();
    }

    @Override
    protected void initRoom() {
        super.initRoom();
        // onDestroy, endLive and flushGiftTask all use giftList without a null check, so it must
        // exist by the time they run.
        giftList = new ArrayList<GiftInfo>();
    }

    @Override
    protected void onConfigReady() {
    }

    @Override
    protected OneToOneBottomPanel createPresenter() {
        return createBottomPanel();
    }

    /**
     * Kept separate from createPresenter so that a subclass can return another bottom panel.
     */
    protected OneToOneBottomPanel createBottomPanel() {
        return new OneToOneBottomPanel(activity, rootView, popupManager, pushStreamer, playerCallback);
    }

    @Override
    protected void initViews() {
        super.initViews();
        followButton = (TextView) findView(R.id.follow);
        // This view is relabelled with the report title, and its click opens the report dialog,
        // not a follow action.
        followButton.setText(activity.getResources().getString(R.string.kk_user_report_title));
        followButton.setOnClickListener(this);
        moreButton = (ImageView) findView(R.id.one2one_more_btn);
        moreButton.setOnClickListener(this);
        closeButton = (ImageView) findView(R.id.one2one_close_btn);
        closeButton.setOnClickListener(this);
    }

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
        // Push is stopped first; then the gift state and any queued flush are dropped, so
        // flushGiftTask cannot refresh the popup after teardown.
        stopPush();
        super.onDestroy();
        giftList.clear();
        pendingGift = null;
        mainHandler.removeCallbacks(flushGiftTask);
        if (connectTimer != null) {
            connectTimer.release();
        }
    }

    @Override
    protected void onReportSuccess() {
        // A successful report ends the session but keeps the room open in the ready state.
        endLive();
    }

    @Override
    protected void showInvalidDialog() {
        endLive();
        // Unlike onReportSuccess, an invalid room also closes the room after ending the session.
        finishRoom();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        final int id = view.getId();
        if (id == R.id.follow) {
            onFollowClick();
        } else if (id == R.id.one2one_more_btn) {
            onMoreClick();
        } else if (id == R.id.one2one_close_btn) {
            // The channel is left before the room is finished.
            stopPush();
            finishRoom();
        }
    }

    private void onFollowClick() {
        showReportDialog();
        StatRemark.insertPage(activity, "505", "50507");
    }

    private void onMoreClick() {
        if (popupManager != null) {
            // Any popup already showing is dismissed so that the menu replaces it.
            hideMorePopup();
            if (moreMenu == null) {
                // The menu is built once. Its first listener only closes it; its second closes it
                // and opens the gift list through onPlayStarted.
                moreMenu = new ActorMorePopLayout(activity, userId, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideMorePopup();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideMorePopup();
                        onPlayStarted();
                    }
                });
            }
            // The gift record item is offered only while waiting (role 1).
            moreMenu.setShowGiftRecord(viewerRole == 1);
            popupManager.setContent(moreMenu);
            popupManager.showAlignedTop(Gravity.BOTTOM);
        }
    }

    @Override
    protected void onPlayStarted() {
        if (popupManager != null) {
            // If the gift list is already up, it is dismissed and shown again instead of being
            // stacked.
            if (popupManager != null && popupManager.isShowing() && popupManager.getContent() instanceof GiftListPopLayout) {
                popupManager.dismiss();
            }
            if (morePopup == null) {
                // The popup is handed giftList itself, so refresh shows entries added later by
                // onGiftReceived and flushGiftTask.
                morePopup = new GiftListPopLayout(activity, giftList);
            }
            popupManager.setContent(morePopup);
            popupManager.showAlignedTop(Gravity.BOTTOM);
            morePopup.refresh();
        }
    }

    private void hideMorePopup() {
        if (popupManager != null && popupManager.isShowing()) {
            popupManager.dismiss();
        }
    }

    private void showReadyToLive() {
        DebugLog.info(TAG20, "showReadyToLive ***  ");
        // The guard makes repeated calls from endLive, onJoinRoomFailed and onNotifyLiveFailed
        // harmless. With a negative role, push mode is left alone, but onLiveReady still runs and
        // the role becomes 0.
        if (viewerRole != 0) {
            if (pushStreamer != null && viewerRole >= 0) {
                pushStreamer.setPushMode(2);
            }
            presenter.onLiveReady();
            viewerRole = 0;
            moreButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            userInfoLayout.setVisibility(View.GONE);
            hideChatInput();
        }
    }

    private void showWaiting() {
        DebugLog.info(TAG20, "showWaiting ***  ");
        // Entering state 1 forces push mode 2 unless the little surface already reports status 2.
        // It also turns the mic back on through resetPushState and hides the close button, so the
        // back press path for role 1 is endLive.
        if (viewerRole != 1) {
            viewerRole = 1;
            if (pushStreamer != null && pushStreamer.getLittleSurfaceStatus() != 2) {
                pushStreamer.setPushMode(2);
            }
            resetPushState();
            moreButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.GONE);
            presenter.dismissPopups();
            hideChatInput();
            hideMorePopup();
            if (chatHelper != null) {
                chatHelper.stopScroll();
            }
        }
    }

    private void showConnected() {
        DebugLog.info(TAG20, "showConnected ***  ");
        // State 3 hides the more and close buttons and shows the other user's info. setGuestInfo
        // reads the roomFlag and requiredBalance that callers store beforehand. onCameraClosed
        // also lands here, and the guard stops a repeat.
        if (viewerRole != 3) {
            viewerRole = 3;
            moreButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.VISIBLE);
            presenter.setGuestInfo(roomFlag, requiredBalance);
            presenter.stopCountdown();
            showChatInput();
            chatHelper.startScroll();
        }
    }

    private void showEarnTotal(long amount) {
        // The amount is turned into text by string concatenation, so 120 shows as "120".
        CommonUtil.showMessage((Context) activity, activity.getString(R.string.kk_earn_total, "" + amount));
    }

    private void postPresenterUpdate(final int leftSeconds, final int secondsPerMin) {
        // The countdown starts from mainHandler's queue, whatever thread onCostNotify was called
        // on.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                presenter.startCountdown(leftSeconds, secondsPerMin);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first. Role 0 or below reuses the close button's click path
        // (stopPush then finishRoom). Role 1 ends the session at once, and any higher role asks
        // for confirmation first.
        if (viewerRole <= 0) {
            closeButton.performClick();
        } else if (viewerRole == 1) {
            endLive();
        } else {
            showEndLiveConfirm();
        }
    }

    @Override
    protected void onPlayStopped() {
        // This is the same split as the back press, except that the waiting state (1) also ends
        // without confirmation.
        if (viewerRole <= 1) {
            endLive();
        } else {
            showEndLiveConfirm();
        }
    }

    private void showEndLiveConfirm() {
        // loadingDialog is a single field, so any dialog it still shows is dismissed before the
        // field is overwritten.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = CommonUtil.createDialog(activity, null,
                activity.getResources().getString(R.string.kk_one2one_confirm_end_live),
                activity.getResources().getString(R.string.kk_pk_end),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endLive();
                    }
                },
                activity.getResources().getString(R.string.kk_meshow_mic_end_mic_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog and leaves the session running.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                }, false);
    }

    protected void endLive() {
        // The order is: mark ended, leave the channel, tell the server via actorClose, drop gift
        // state and the queued flush, then return to ready.
        ended = true;
        stopPush();
        PomeloMsgSender.actorClose();
        giftList.clear();
        pendingGift = null;
        mainHandler.removeCallbacks(flushGiftTask);
        showReadyToLive();
    }

    @Override
    protected void onLocalVideo(long localUserId, SurfaceView localView) {
        // The local user's view goes straight into the little surface. Another user's view is
        // applied in a posted runnable, and only if its id matches oppositeUser when the runnable
        // runs; it then becomes the big surface with push mode 1.
        if (localUserId == AppSettings.getInstance().getUserId()) {
            pushStreamer.setLittleSurface(localView, 2);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (oppositeUser != null && localUserId == oppositeUser.getBirthday()) {
                        pushStreamer.setBigSurface(localView);
                        pushStreamer.setPushMode(1);
                    }
                }
            });
        }
    }

    @Override
    protected void onRemoteVideo(long userId, SurfaceView view) {
        // No oppositeUser check is made here: any id other than the local user's fills the big
        // surface.
        if (userId == AppSettings.getInstance().getUserId()) {
            pushStreamer.setLittleSurface(view, 2);
        } else {
            pushStreamer.setBigSurface(view);
        }
    }

    @Override
    protected void onStreamEvent(String roomId, int uid) {
        // Only the stream event for the local user triggers notifyLive.
        if (uid == AppSettings.getInstance().getUserId()) {
            PomeloMsgSender.notifyLive();
        }
    }

    @Override
    protected Region getRoomUser(long userId) {
        Region region;
        // The opposite user gets the small region given by these four fractions, and every other
        // user gets the full 0 to 1 region. The id is cast to int, so 4294967297L becomes 1.
        if (oppositeUser != null && userId == oppositeUser.getBirthday()) {
            region = CommonUtil.createRegion((int) userId, 0.648f, 0.04f, 0.32f, 0.27f, 0);
        } else {
            region = CommonUtil.createRegion((int) userId, 0f, 0f, 1f, 1f, 0);
        }
        return region;
    }

    @Override
    protected void onStatusChanged(int userId) {
    }

    @Override
    public void onRoomModeChanged(final long userId, final int roomMode) {
        // Only a mode change from the opposite user matters; the float tip is hidden and push mode
        // and layout are reset on mainHandler.
        if (oppositeUser != null && userId == oppositeUser.getBirthday()) {
            if (presenter != null) {
                presenter.hideFloatTip();
            }
            DebugLog.info("yhw", "onUserOffline *** remove and resizeLittleSurface");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (pushStreamer != null) {
                        pushStreamer.setPushMode(2);
                        pushStreamer.resetVideoLayout();
                    }
                }
            });
        }
    }

    @Override
    protected void startPush() {
        // Nothing happens if already joined or if pushUrl is missing. If not yet streaming, both
        // appId and channelId are needed; when either is empty, a DelayedTask that repeats these
        // checks is stored in runAfterConfig and the method returns. When already streaming, it
        // joins without setting the stream info.
        if (pushStreamer != null && !pushStreamer.isJoined()) {
            if (!TextUtils.isEmpty(pushUrl)) {
                if (!pushStreamer.isStreaming()) {
                    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(channelId)) {
                        // retry once the app id and channel are known
                        runAfterConfig = new DelayedTask() {
                            @Override
                            public void run() {
                                startPush();
                            }
                        };
                        return;
                    }
                    pushStreamer.setStreamInfo(appId, channelId);
                }
                pushStreamer.joinChannel(pushUrl);
            }
        }
    }

    @Override
    protected void stopPush() {
        // Only acts while joined, so repeated calls from endLive, onDestroy and onClick do nothing
        // after the first.
        if (pushStreamer != null && pushStreamer.isJoined()) {
            pushStreamer.leaveChannel();
            resetPushState();
        }
    }

    private void resetPushState() {
        // If the mic state is not 1, the mic is toggled once with its tip suppressed; the mic-on
        // flag is then set in every case.
        if (PushSettings.getInstance().getMicState() != 1) {
            setShowMicTip(false);
            pushStreamer.toggleMic();
        }
        setPushMicOn(true);
    }

    @Override
    protected void onBackgroundEntered() {
        CommonUtil.showShortToastById(activity.getApplicationContext(), R.string.kk_one2one_network_poor);
    }

    @Override
    protected void onForegroundEntered() {
        // Unlike entering the background, which only shows a toast, returning to the foreground
        // also finishes the room.
        CommonUtil.showShortToastById(activity.getApplicationContext(), R.string.kk_one2one_network_bad_and_finish);
        finishRoom();
    }

    @Override
    protected void onIncomingCall() {
        // An incoming call ends the session but keeps the room open.
        endLive();
    }

    @Override
    protected void onLiveStarted2() {
        if (activity != null) {
            // Shows the camera permission dialog; its button leaves the channel and finishes the
            // room.
            showCameraPermissionDenied();
        }
    }

    @Override
    protected void onRoomClosed() {
        // Nothing happens once pushStopped is set. Without a connection, this only reconnects and
        // shows a toast; the state is unchanged until it is called again.
        if (!pushStopped) {
            if (PomeloManager.getInstance().isConnected()) {
                showWaiting();
                PomeloMsgSender.loginRoom(userId);
            } else {
                PomeloManager.getInstance().connect();
                CommonUtil.showShortToastById(activity, R.string.kk_1v1_unconnect_error);
            }
        }
    }

    private void showCameraPermissionDenied() {
        CommonUtil.showMessageWithListener(activity, R.string.kk_permission_camera,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopPush();
                        finishRoom();
                    }
                });
    }

    private void requestPushUrl() {
        TaskRegistry.getInstance().submit(new UserRangeRequest(
                AppSettings.getInstance().getUserId(), PushSettings.getInstance().getIpConfigWay(), 1, new ResultCallback<RoomRePushUrlParser>() {
            @Override
            public void onResult(RoomRePushUrlParser response) throws Exception {
                if (response != null && response.getCode() == 0L) {
                    final String pushUrl = response.getPushUrl();
                    final int redirect = response.getRedirect();
                    final int cdnType = response.getCdnType();
                    OneToOneRoomPanel.this.pushUrl = pushUrl;
                    DebugLog.info(TAG20, "==========1202 onResponse requestPushUrl pushUrl = " + pushUrl + " redirect = " + redirect + " cdnType = " + cdnType);
                }
            }
        }));
    }

    @Override
    public void onRequestVideoFailed(int reason) {
        super.onRequestVideoFailed(reason);
    }

    @Override
    public void onChargeInfo(int roomFlag, int requiredBalance) {
        super.onChargeInfo(roomFlag, requiredBalance);
        // Both values are stored before showConnected, because showConnected passes them to
        // presenter.setGuestInfo.
        this.roomFlag = roomFlag;
        this.requiredBalance = requiredBalance;
        showConnected();
        // One player is created and reused, and play runs on every charge notice.
        if (connectTimer == null) {
            connectTimer = new SimpleRingPlayer(activity);
        }
        connectTimer.play();
    }

    @Override
    public void onCustomerClose(int closeType, long amount, int callDuration) {
        super.onCustomerClose(closeType, amount, callDuration);
        // Types 1, 3, 4, 6 and 9 go back to waiting, 2 goes to ready, 5 and 8 show the out-of-line
        // message and finish with no earnings toast, and any other type finishes the room. For
        // example, type 3 with amount 120 shows "120" and then waits.
        switch (closeType) {
            case 1:
            case 3:
            case 6:
            case 4:
            case 9:
                DebugLog.info("yhw", "onCustomerClosed *** showWaiting");
                if (amount > 0) {
                    showEarnTotal(amount);
                }
                showWaiting();
                break;
            case 2:
                DebugLog.info("yhw", "onCustomerClosed *** showReadyToLive");
                if (amount > 0) {
                    showEarnTotal(amount);
                }
                showReadyToLive();
                break;
            case 5:
            case 8:
                CommonUtil.showMessage((Context) activity, activity.getString(R.string.kk_you_get_out_of_line));
                finishRoom();
                break;
            default:
                // finishRoom.
                if (amount > 0) {
                    showEarnTotal(amount);
                }
                finishRoom();
                break;
        }
        // Cleared in every branch, so later video callbacks no longer match the departed user's
        // id.
        oppositeUser = null;
    }

    @Override
    public void onActorClose(int reason, long amount) {
        // Only reasons 5 and 8 have an effect; other reasons just clear oppositeUser.
        switch (reason) {
            case 5:
            case 8:
                CommonUtil.showMessage((Context) activity, activity.getString(R.string.kk_you_get_out_of_line));
                finishRoom();
                break;
        }
        oppositeUser = null;
    }

    @Override
    public void onJoinRoom(long anchorId, String roomId, String appId) {
        super.onJoinRoom(anchorId, roomId, appId);
        if (pushStreamer != null) {
            // The app id and room id from the join reply become the stream info. startPush still
            // needs pushUrl, so nothing joins if the URL has not arrived yet.
            pushStreamer.setStreamInfo(appId, roomId);
            startPush();
        }
    }

    @Override
    public void onJoinRoomFailed(int reason) {
        super.onJoinRoomFailed(reason);
        switch (reason) {
            case 1:
                CommonUtil.showMessage((Context) activity, activity.getResources().getString(R.string.kk_one2one_loginroom_failed));
                break;
        }
        // Every failure returns to ready; only reason 1 also shows a message.
        showReadyToLive();
    }

    @Override
    public void onNotifyLiveSuccess() {
        super.onNotifyLiveSuccess();
    }

    @Override
    public void onNotifyLiveFailed(int reason) {
        super.onNotifyLiveFailed(reason);
        // Reasons 1 to 3 each show their own notice; whatever the reason, push is then stopped and
        // the state returns to ready.
        switch (reason) {
            case 1:
                CommonUtil.showMessage((Context) activity, activity.getResources().getString(R.string.kk_one2one_startlive_failed_reason_1));
                break;
            case 2:
                CommonUtil.createCenteredDialog(activity, "", CommonUtil.getStringRes(com.galmeto.kkcommon.R.string.kk_1v1_admin_limited), CommonUtil.getStringRes(com.galmeto.kkcommon.R.string.kk_know), null, null, null, false);
                break;
            case 3:
                CommonUtil.createCenteredDialog(activity, "", CommonUtil.getStringRes(com.galmeto.kkcommon.R.string.kk_1v1_black_limited), CommonUtil.getStringRes(com.galmeto.kkcommon.R.string.kk_know), null, null, null, false);
                break;
        }
        stopPush();
        showReadyToLive();
    }

    @Override
    public void onUserInfo(final UserInfo2 user) {
        super.onUserInfo(user);

        TextView name = (TextView) userInfoLayout.findViewById(R.id.name);
        // Tapping the name only records a stat event.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRemark.insertPage(activity, "505", "50508");
            }
        });
        // The name comes from getCountry, truncated to 10 by truncateText. When the result is
        // empty, the old text stays and the log tells an empty source apart from one emptied by
        // formatting.
        final String name1 = CommonUtil.truncateText(user.getCountry(), 10);
        if (TextUtils.isEmpty(name1)) {
            if (TextUtils.isEmpty(user.getCountry())) {
                DebugLog.error(TAG20, "onOppositeUser profile name is empty");
            } else {
                DebugLog.error(TAG20, "onOppositeUser format name is empty, profile name = " + user.getCountry());
            }
        } else {
            name.setText(name1);
        }
        TextView onlineInfo = (TextView) userInfoLayout.findViewById(R.id.online_info);
        // getLevel selects the region name; an empty result falls back to the default city string.
        String r = CommonUtil.getRegionName(activity, user.getLevel(), false);
        onlineInfo.setText(TextUtils.isEmpty(r) ? activity.getString(R.string.kk_room_cityname_default) : r);

        CircleImageView avator = (CircleImageView) userInfoLayout.findViewById(R.id.avatar);
        avator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initRankPopup(user.getBirthday());
                StatRemark.insertPage(activity, "505", "50508");
            }
        });
        // Gender 1 uses the men's placeholder and any other value the women's. Loading through the
        // application instance ties the request to the application's lifecycle, not the
        // activity's.
        int headRes = user.getGender() == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
        Glide.with(KKCommonApplication.getInstance()).load(user.getDisplayName()).asBitmap().placeholder(headRes).into(avator);

        // Assigned last, after the views are filled; the video and close callbacks compare ids
        // against it.
        oppositeUser = user;
    }

    @Override
    public void onSystemMessage(String message) {
        super.onSystemMessage(message);

    }

    @Override
    public void onCostNotify(int leftSeconds, int secondsPerMin) {
        postPresenterUpdate(leftSeconds, secondsPerMin);
    }

    @Override
    public void onInsufficientBalance(int requiredBalance, int roomFlag) {
        // Stores the new values and updates the presenter, but unlike onChargeInfo it leaves the
        // state unchanged.
        this.roomFlag = roomFlag;
        this.requiredBalance = requiredBalance;
        if (presenter != null) {
            presenter.setGuestInfo(this.roomFlag, this.requiredBalance);
        }
    }

    @Override
    public void onGiftReceived(GiftInfo giftInfo) {
        super.onGiftReceived(giftInfo);
        Gift gift = GiftManager.getInstance().getGift(giftInfo.giftId);
        // A gift that GiftManager marks as selected has its animation path passed to setPushUrl.
        if (gift != null && gift.isSelected()) {
            pushStreamer.setPushUrl(CommonUtil.getGiftAnimationPath(giftInfo.giftId));
        }
        if (anchorPanel != null && currentUser != null) {
            anchorPanel.showGiftMessage(activity, giftInfo, currentUser, AppSettings.getInstance().getCurrentUser());
        }

        // true means the new gift did not merge: the old pending gift is put at the head of the
        // list and the new one becomes pending.
        if (mergeGift(giftInfo)) {
            giftList.add(0, pendingGift);
            pendingGift = giftInfo;
            if (morePopup != null) {
                morePopup.refresh();
            }
        }
        // The flush is moved back on every gift, so the pending gift reaches the list 3 seconds
        // after the last gift.
        mainHandler.removeCallbacks(flushGiftTask);
        mainHandler.postDelayed(flushGiftTask, 3 * 1000);
    }

    // Merges the gift into the pending one when it is the same gift within 3 seconds;
    // returns true when the pending gift has to be moved into the list instead.
    private boolean mergeGift(GiftInfo giftInfo) {
        // Example: pending id 7, count 2, time 10000, and new id 7, count 1, time 12500 merge into
        // count 3, time 12500, and false is returned. With a new time of 13000 the gap is 3
        // seconds, so true is returned.
        boolean addNew = false;
        if (pendingGift == null) {
            pendingGift = giftInfo;
        } else {
            if (pendingGift.giftId == giftInfo.giftId) {
                if (isWithinThreeSeconds(pendingGift.time, giftInfo.time)) {
                    pendingGift.count += giftInfo.count;
                    pendingGift.total += giftInfo.total;
                    // Moving the time forward makes the window slide from the latest merged gift.
                    pendingGift.time = giftInfo.time;
                } else {
                    addNew = true;
                }
            } else {
                addNew = true;
            }
        }
        return addNew;
    }

    private boolean isWithinThreeSeconds(long t1, long t2) {
        // Integer division truncates: a 2999 ms gap gives 2 and merges, while 3000 gives 3 and
        // does not; Math.abs makes the order of the two times irrelevant.
        return Math.abs(t2 - t1) / 1000 < 3;
    }

    /**
     * Posted 3 seconds after each gift; cancelled by the next gift, by endLive and by onDestroy.
     */
    Runnable flushGiftTask = new Runnable() {
        @Override
        public void run() {
            if (pendingGift != null) {
                giftList.add(0, pendingGift);
                pendingGift = null;
                if (morePopup != null) {
                    morePopup.refresh();
                }
            }
        }
    };

    @Override
    public void onCameraClosed() {
        if (pushStreamer != null) {
            // Covers the little surface, then enters the connected state if not already there.
            pushStreamer.setLittleCameraCoverVisible(true);
        }
        showConnected();
    }

    @Override
    public void onCameraOpened() {
        // Uncovering runs on mainHandler and does not change the state.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pushStreamer != null) {
                    pushStreamer.setLittleCameraCoverVisible(false);
                }
            }
        });
    }
}
