/*
 * Runs the date room: it builds the seat model (SeatManager), the seat panel (DateSeatPanel), the
 * room message sender (DateMessageSender) and the gift animator, and ties them to an audio channel
 * through DateEngineWrapper. Going online sends room messages, fetches channel and app ids through
 * a TimedTask when none are cached, then joins the channel. resetChannel releases the engine and
 * empties the ids, so the next onOnline fetches them again. Engine callbacks are posted to handler
 * before they touch seats or the panel, and panel actions come back through dateListener as
 * outgoing messages. A non-null rtcEngine marks an active join and blocks a second one.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import com.galmeto.kkcommon.activity.BaseActivity;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.TimedTask;
import com.galmeto.kkcommon.parser.ChannelIdParser;
import com.galmeto.kkcommon.room.parser.GiftMessageParser;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.TimeSlot;
import com.galmeto.kkcommon.struct.TimelineItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkpush.engine2.DateEngineWrapper;
import com.galmeto.kkpush.engine2.PushListener;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.DateVertFragment;
import com.galmeto.meshow.room.UI.vert.mgr.date.DateMessageSender;
import com.galmeto.meshow.room.UI.vert.mgr.date.DateSeatPanel;
import com.galmeto.meshow.room.UI.vert.mgr.date.DateSponsorHelper;
import com.galmeto.meshow.room.UI.vert.mgr.date.SeatManager;
import com.galmeto.meshow.userreport.UserReport;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.List;

public class DateRoomManager extends BaseRoomPresenter implements RoomEventListener.StateListener, BaseActivity.KeyboardListener {

    private static final String TAG = "DateRoomManager";

    private DateVertFragment roomUi;
    private Context context;

    private RoomView roomData;
    private RoomCallbacks.RoomJumpListener roomCallback;

    private SeatManager dateManager;
    private DateMessageSender dateStateController;
    private DateSeatPanel datePanel;

    private DateEngineWrapper rtcEngine;
    private String channelId, appId;

    /**
     * Created with the looper of the thread that constructs this manager; engine callbacks and
     * gift-end reports are posted here, so seat, panel and room-callback work runs on that thread.
     */
    private Handler handler = new Handler();

    private GiftAnimationManager giftAnimator;

    public DateRoomManager(Context context, DateVertFragment dateUi, View content, View navBar,
                           RoomPopper popper, RoomCallbacks.RoomJumpListener roomUi) {
        this.context = context;
        this.roomUi = dateUi;
        this.roomCallback = roomUi;

        roomData = dateUi.getRoomController();
        roomData.setVisibleFlag(true);

        dateManager = new SeatManager(DateRoomManager.this);

        datePanel = new DateSeatPanel(context, dateUi, DateRoomManager.this, content, navBar, popper);
        // dateListener is a field initializer, so it is already set when the constructor body
        // runs; the panel is then registered with the seat model so seat changes reach it.
        datePanel.setActionListener(dateListener);
        dateManager.addListener(datePanel);

        dateStateController = new DateMessageSender(dateUi);

        giftAnimator = new GiftAnimationManager(context, content);
    }

    public void playGiftAnimation(final GiftMessageParser message) {
        if (dateManager == null || giftAnimator == null) {
            return;
        }

        RoomMember sender = message.getSender();
        RoomMember receiver = message.getReceiver();

        if (sender == null || receiver == null) {
            return;
        }

        // Both ends are looked up among the seats by user id; a null means that user is not
        // seated.
        TimelineItem from = dateManager.findSeatByUserId(sender.getUserId());
        TimelineItem to = dateManager.findSeatByUserId(receiver.getUserId());

        // 不在座位上的用户使用占位座位
        if (from == null) {
            // The placeholder has user id 0 and position 2147483646, the value
            // GiftAnimationManager checks to center the icon horizontally instead of using a seat
            // column.
            from = new TimelineItem();
            from.setUserId(0L);
            from.position = 2147483646;
        }

        if (to == null) {
            to = new TimelineItem();
            to.setUserId(0L);
            to.position = 2147483646;
        }

        // Set before each flight, which keeps it: overlapping flights each report their own
        // message.
        giftAnimator.setEndListener(new EndCallback() {
            @Override
            public void onEnd() {
                if (roomCallback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            roomCallback.onGiftMessage(message);
                        }
                    });
                }
            }
        });
        // The gift price is passed as the animator's giftType, which decides how the flight ends;
        // only the ordinary ending calls the listener set above.
        giftAnimator.playGiftFly(from, to, message.getGiftPrice(), message.getGiftId());
    }

    public interface EndCallback {
        void onEnd();
    }

    /**
     * Only remote surfaces and speaker volumes are forwarded, each posted to handler; the join
     * success is only logged, and the other callbacks do nothing.
     */
    private PushListener rtcListener = new PushListener() {
        @Override
        public void onFrameCaptured(Bitmap btBmp) {

        }

        @Override
        public void onRemoteSurfaceReady(final long uid, final SurfaceView surface) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    datePanel.bindSurface(uid, surface);
                }
            });
        }

        @Override
        public Region getRegion(long uid) {
            return null;
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid) {
            DebugLog.info(TAG, "加入声网成功，uid = " + uid);
        }

        @Override
        public void onUserStateChanged(long uid, int status) {
        }

        @Override
        public void onAudioVolumeIndication(final IRtcEngineEventHandler.AudioVolumeInfo[] speakers, final int totalVolume) {
            // Empty or missing speaker arrays are dropped before posting, so updateVolumes always
            // gets at least one speaker.
            if (speakers != null && speakers.length > 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dateManager.updateVolumes(speakers, totalVolume);
                    }
                });
            }
        }
    };

    public void stopMicPublish() {
        // Takes the audience role only if a channel was joined, but the panel still returns to its
        // game guide without an engine.
        if (rtcEngine != null) {
            rtcEngine.setAudience();
        }
        if (roomUi.showVideoPanel() != null)
            roomUi.showVideoPanel().showGameGuide();
    }

    private void joinChannel() {
        // rtcEngine stays non-null from here until resetChannel, so a repeated call, such as two
        // onOnline fetches finishing, only logs and returns.
        if (rtcEngine != null) {
            DebugLog.error(TAG, "joinChannel but mEngine has inited");
            return;
        }
        rtcEngine = new DateEngineWrapper(rtcListener);

        long uid = CommonSettings.getInstance().getUserId();
        // A user id of zero or below falls back to the current time in milliseconds, so a guest
        // still gets a positive uid.
        if (uid <= 0) {
            uid = System.currentTimeMillis();
        }
        DebugLog.info(TAG, "uid = " + uid);
        // The room id is narrowed to int as the remote uid; setup then takes the ids cached by
        // onOnline and an empty string, and startPush must follow setup.
        rtcEngine.setRemoteUid((int) roomUi.getRoomId());
        rtcEngine.setup(context, appId, channelId, "", uid);
        rtcEngine.startPush();
    }

    public void setMicOn(boolean isOn) {
        // Does nothing before joinChannel. Turning on shows a tip, asks for RECORD_AUDIO (the cast
        // needs context to be an Activity) and takes the anchor role; turning off shows the other
        // tip and takes the audience role.
        if (rtcEngine != null) {
            if (isOn) {
                CommonUtil.showShortToastById(context, R.string.kk_allow_mic_tip);
                CommonUtil.requestPermission((Activity) context, Manifest.permission.RECORD_AUDIO);
                if (roomUi.showVideoPanel() != null) {
                    roomUi.showVideoPanel().onMicOpened();
                }
                rtcEngine.setAnchor();
            } else {
                CommonUtil.showShortToastById(context, R.string.kk_disallow_mic_tip);
                if (roomUi.showVideoPanel() != null) {
                    roomUi.showVideoPanel().showGameGuide();
                }
                rtcEngine.setAudience();
            }
        }
    }

    public void toggleMic() {
        if (rtcEngine != null) {
            // 开启/关闭麦克风
            if (rtcEngine.isAudioEnabled()) {
                rtcEngine.muteAudio();
                dateStateController.sendCountMessage(0);
                StatRemark.insertPage("319", "31914");
            } else {
                rtcEngine.unmuteAudio();
                dateStateController.sendCountMessage(1);
                StatRemark.insertPage("319", "31915");
            }
        }
    }

    public void startDateVideo() {
        datePanel.startVideo();
    }

    /**
     * Stops the date video while the room is paused; startDateVideo brings it back.
     */
    public void clearDatePanel() {
        datePanel.stopVideo();
    }

    public void onRoomChange() {
        // Stops video, refreshes the seat list and drops the channel; the emptied ids make the
        // next onOnline fetch them again.
        DebugLog.info(TAG, "onRoomChange");

        datePanel.stopVideo();
        dateManager.refreshSeats();
        resetChannel();
    }

    /**
     * Opens the report screen for a seated guest or the host; sourceName (the seat label) is shown
     * as the reported user's name.
     */
    public static void reportUser(long userId, String sourceName, String roomName) {
        // The application context is used, which is why FLAG_ACTIVITY_NEW_TASK is added before
        // starting the activity.
        Context context = KKCommonApplication.getInstance();
        Intent intent = new Intent(context, UserReport.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.galmeto.meshow.room.UserReport.toUserId", userId);
        intent.putExtra("com.galmeto.meshow.room.UserReport.toUserName", sourceName);
        intent.putExtra("com.galmeto.meshow.room.UserReport.reportTag", 5);
        context.startActivity(intent);
    }

    public SeatManager getDateManager() {
        return dateManager;
    }

    public DateMessageSender getDateStateController() {
        return dateStateController;
    }

    public DateSeatPanel getDatePanel() {
        return datePanel;
    }

    public void showGiftForUser(long userId, int id, int level) {
        // A null seat (user not seated) makes showGift return without drawing, unlike
        // playGiftAnimation, which substitutes a placeholder.
        TimelineItem seat = dateManager.findSeatByUserId(userId);
        giftAnimator.showGift(seat, id, level);
    }

    public void showHeartPopIfNeeded() {
        // 提示坐下面板
        if (!AppSettings.getInstance().hasShownHeartPop()
                && dateManager.containsUser(CommonSettings.getInstance().getUserId())) {
            // Reached only while the flag is unset and the current user is in a seat; this method
            // reads the flag but does not change it.
            DebugLog.info(TAG, "showHeartPop");
            datePanel.showSitList(dateManager.getSeats());
        }
    }

    @Override
    public void onNewRoom(GiftBundle room) {
        DebugLog.info(TAG, "room id = " + room.getUserId());

        // The new room's data becomes the seat model's current user.
        dateManager.setCurrentUser(room);
    }

    @Override
    public void onBeforeShow() {
        // Logged as onExitRoom: it drops the channel, cancels gift flights without their end
        // callbacks, clears the seat model and then sends the current-user message.
        DebugLog.info(TAG, "onExitRoom");

        resetChannel();

        // 清空送礼动画
        if (giftAnimator != null) {
            giftAnimator.cancelAll();
        }

        // 重置相亲信息
        if (dateManager != null) {
            dateManager.release();
        }

        if (dateStateController != null) {
            dateStateController.sendCurrentUserMessage();
        }
    }

    protected void resetChannel() {
        // 结束推流
        if (rtcEngine != null) {
            rtcEngine.releaseEngine2();
            rtcEngine = null;
        }
        channelId = "";
        appId = "";
    }

    public void onFragmentDestroy() {
        DebugLog.info(TAG, "onFragmentDestroy");
        // 释放资源
        datePanel.release();
        if (rtcEngine != null)
            rtcEngine.releaseEngine2();

        // Clears the sponsor state held statically by DateSponsorHelper.
        DateSponsorHelper.clearSponsor();
    }

    public void updateRoomUsers(List<TimeSlot> slots) {
        // Seat states are updated from the slot list, and the sit-down list is closed.
        dateManager.updateSeatStates(slots);
        datePanel.hideSitList();
    }

    public void showPairResult(TimelineItem user1, TimelineItem user2) {
        if (user1 == null || user2 == null) {
            return;
        }

        // The score shown is the one the seat model holds for user1; if either user is missing,
        // the animation is skipped.
        datePanel.playDateAnimation(user1, user2, dateManager.getUserScore(user1.getUserId()));
    }

    public void endDate() {
        DebugLog.info(TAG, "onDateEnd");
        // Resets the seat model before stopping the pair animation.
        dateManager.reset();
        // 清除动画
        datePanel.stopDateAnimation();
    }

    /**
     * Panel actions become room messages through dateStateController; only a mic-off on a state 2
     * seat also touches the engine.
     */
    private DateSeatPanel.DateActionListener dateListener = new DateSeatPanel.DateActionListener() {

        @Override
        public void onMicOffRequested(TimelineItem user) {
            // State 1 sends a reject and state 2 leaves the mic role; any other state skips both,
            // but the current-user message is sent in every case.
            if (user.state == 1) {
                dateStateController.sendRejectMessage();
            } else if (user.state == 2) {
                stopMicPublish();
            }
            dateStateController.sendCurrentUserMessage();
        }

        @Override
        public void onSeatSelected(int seatNumber) {
            TimelineItem user = dateManager.findSeatByPosition(seatNumber);
            // Unknown or empty seat numbers send nothing.
            if (user != null && !user.isEmpty()) {
                dateStateController.sendUserMessage(user.getUserId());
            }
        }

        @Override
        public void onUserProfileRequested(long userId) {
            roomCallback.showUserProfile(userId);
        }

        @Override
        public void onSitDownRequested(int state) {
            dateStateController.sendDistanceMessage(state);
        }

        @Override
        public void onInviteCancelled(int seatNumber) {
            dateStateController.sendAgeMessage(seatNumber);
        }

        @Override
        public void onSeatPriceChosen(int channelId, long price) {
            dateStateController.sendCombinedMessage(channelId, price);
        }
    };

    @Override
    public void onKeyboardHidden() {
        // The gift area is hidden while the keyboard is shown and shown again when it hides.
        if (giftAnimator != null) {
            giftAnimator.show();
        }
    }

    @Override
    public void onKeyboardShown(int height) {
        if (giftAnimator != null) {
            giftAnimator.hide();
        }
    }

    public void onOffline() {
        // Going offline hides the video panel, drops the channel and sends a reject; the
        // current-user message is sent only while this user is seated.
        roomUi.hideVideoPanel();
        resetChannel();
        dateStateController.sendRejectMessage();
        if (dateManager.isSelfOnSeat()) {
            dateStateController.sendCurrentUserMessage();
        }

        roomUi.showVideoPanel().resetButtons();
        datePanel.dismissNotice();
        DebugLog.info(TAG, "offline");
    }

    @Override
    public void onPageEnter() {
        // The parent's page-enter runs first; then the channel is dropped and the panel buttons
        // and notice are reset, as when going offline.
        super.onPageEnter();
        // 重置声网频道
        resetChannel();
        roomUi.showVideoPanel().resetButtons();
        datePanel.dismissNotice();
    }

    @Override
    public void onOnline() {
        DebugLog.info(TAG, "online");

        // These two messages are sent on every online event, before the channel join.
        dateStateController.sendInviteMessage();
        dateStateController.sendNameMessage(roomUi.getRoomId());
        // Cached ids last until resetChannel, so only the first online event after a reset waits
        // for the fetch; the callback stores both ids before joinChannel reads them.
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(appId)) {
            // 进声网并初始化引擎
            TaskRegistry.getInstance().submit(
                    new TimedTask(roomUi.getRoomId(), roomUi.getRoomType(), new ResultCallback<ChannelIdParser>() {
                        @Override
                        public void onResult(ChannelIdParser response) throws Exception {
                            channelId = response.getChannelId();
                            appId = response.getAppId();

                            DebugLog.info(TAG, "appId = " + appId);
                            DebugLog.info(TAG, "channelId = " + channelId);

                            // 加入频道并准备推流
                            joinChannel();
                        }
                    }));
        } else {
            joinChannel();
        }
    }

    public void onRoomModeChange(int panelStyle) {
    }

    @Override
    public void onStateReset() {
        DebugLog.info(TAG, "onKKLogin 重新进声网");
        // resetChannel empties the ids, so the previous channel is kept here for the rejoin below.
        String lastChannelId = channelId, lastAppId = appId;
        resetChannel();
        if (datePanel != null) {
            datePanel.stopVideo();
        }
        // Without a previous channel nothing is rejoined, and the next onOnline fetches ids as
        // usual.
        if (!TextUtils.isEmpty(lastChannelId)) {
            channelId = lastChannelId;
            appId = lastAppId;
            joinChannel();
        }
        roomUi.showVideoPanel().onStateReset();
    }

    @Override
    public void onStateCleared() {
        DebugLog.info(TAG, "onKKLogout");
    }

    @Override
    public void onStateChanged(boolean visibleFlag, long roomId) {

    }
}
