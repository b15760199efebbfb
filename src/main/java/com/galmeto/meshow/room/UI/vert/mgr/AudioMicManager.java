/*
 * Connects the user to a room's audio voice channel and keeps the mic-seat and member-panel views
 * in step with it. A config request keyed by room id and source supplies the app id and channel
 * id; joinChannel joins as audience once both are known, or defers itself until the matching
 * response arrives. Mic events switch the push engine to broadcaster (resumeAudioPush) or back to
 * audience (removeUserFromMic). Push-engine callbacks and room events post view updates to the
 * main thread, into micListManager (member panel) and micSeatManager (seat status 0–3). The
 * micMode and micDisabled flags choose the status that follows leaving the mic and which toast is
 * shown; release nulls the managers, so several posted runnables check for null first.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import com.galmeto.kkcommon.activity.BaseActivity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.TimedTask;
import com.galmeto.kkcommon.parser.ChannelIdParser;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.PendingRoomQueue;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.struct.ConfigFlags;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.util.LifecycleDispatcher;
import com.galmeto.kkpush.engine.AgoraPushEngine;
import com.galmeto.kkpush.engine.PushEngineCallback;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.listener.SnsMessages;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;

public class AudioMicManager extends BaseRoomPresenter implements LifecycleDispatcher.LifecycleListener,
        RoomEventListener.HostListener, RoomEventListener.StateListener, RoomEventListener.MicListener,
        BaseActivity.KeyboardListener {

    private static final String TAG = AudioMicManager.class.getSimpleName();

    // Callback interface for micmanager events
    public interface AudioMicCallback extends AudioPanelManager.AudioPanelListener {
        void onMicOn();
        void onMicOff();
        void onMicLayoutChanged(int layout);
        void onBackRequested();
        void onMemberCountChanged(int count);
    }

    // View and state
    private final View view;
    private Context context;
    /**
     * Used for three things: deciding whether a config response is still current, recognising the
     * departing user whose id equals it, and setting autoPlay for that member; onNewRoom replaces
     * it.
     */
    private long roomId;
    private int roomSource;

    // Engine
    private AudioReqManager micSeatManager;
    private AudioPanelManager micListManager;
    private AgoraPushEngine audioPush;

    // Service references
    private RoomView roomService;
    private RoomPopper eventListener;

    // Callback
    private AudioMicCallback callback;

    // Channel configuration
    private String appId;
    private String channelId;

    // State
    private int configRetryCount = 0;
    /**
     * Set by onMicToggled; when the mic is left it decides whether the seat returns to 0 (may
     * request) or 3 (unavailable), and which end-of-mic toast removeUserFromMic shows.
     */
    private boolean micMode = false;
    private boolean micDisabled = false;

    // Pending task
    private DelayedTask pendingJoinTask;

    /**
     * Engine callbacks; the ones that touch views (remote user status, volume) hand their work to
     * the main thread, and member joins go through fetchRoomMemberInfo, which posts in turn.
     */
    private PushEngineCallback pushListener = new PushEngineCallback() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid) {
            ImLogger.info(TAG, "onJoinChannelSuccess *** channel = " + channel + " ** uid = " + uid);
            // Room service clears view on join
            if (roomService != null) {
                roomService.clearView();
            }
        }

        @Override
        public void onUserJoined(int uid) {
            ImLogger.info(TAG, "onUserJoined** uid = " + uid);
            fetchRoomMemberInfo(uid);
        }

        @Override
        public void onRemoteUserStatus(long uid, int status) {
            ImLogger.info(TAG, "onUserOffline ** uid = " + uid);
            postToMain(new Runnable() {
                @Override
                public void run() {
                    // The user whose id equals roomId going away ends the session: leave the
                    // channel, empty the panel and mark the seat unavailable.
                    if (uid == roomId) {
                        leaveChannel();
                        micListManager.clearMembers();
                        micSeatManager.setMicStatus(3);
                    } else if (uid == AppSettings.getInstance().getBindingMarket()) {
                        // Only a seat still at 0 is reset here, to 0 or 3 according to micMode; a
                        // seat in another state keeps its status.
                        if (getMicState() == 0 && micSeatManager != null) {
                            micSeatManager.setMicStatus(micMode ? 0 : 3);
                        }
                        micListManager.removeAudioMember(uid);
                        if (callback != null) {
                            callback.onMemberCountChanged(micListManager.getAudioMemberCount());
                        }
                    } else {
                        micListManager.removeAudioMember(uid);
                        if (callback != null) {
                            callback.onMemberCountChanged(micListManager.getAudioMemberCount());
                        }
                    }
                }
            });
        }

        @Override
        public void onAudioVolume(final IRtcEngineEventHandler.AudioVolumeInfo[] speakers, final int totalVolume) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    // Null check because release may have run between posting and running.
                    if (micListManager != null) {
                        micListManager.onAudioVolume(speakers, totalVolume);
                    }
                }
            });
        }

        @Override
        public void onConnectionInterrupted() {
            ImLogger.info(TAG, "onConnectionInterrupted");
        }

        @Override
        public void onConnectionLost() {
            ImLogger.info(TAG, "onConnectionLost");
        }

        @Override
        public void onPushError(int error) {
            ImLogger.info(TAG, "onError ** errorCode = " + error);
        }

        @Override
        public void onErrorVendorKey() {
            ImLogger.info(TAG, "onInValidChannelName ");
        }

        @Override
        public void onErrorChannelName() {
            ImLogger.info(TAG, "onLookUpChannelRejected ");
        }

        @Override
        public void onErrorNotInChannel() {
            ImLogger.info(TAG, "onOpenChannelRejected ");
        }

        @Override
        public void onErrorJoinTimeout() {
            ImLogger.info(TAG, "onLoadMediaEngineFailed ");
        }

        @Override
        public void onErrorCameraFailed() {
            ImLogger.info(TAG, "onStartCallFailed ");
        }

        @Override
        public void onErrorAudioDevice() {
            ImLogger.info(TAG, "onAgoraCameraError ");
        }

        @Override
        public void onPushStart() {
            ImLogger.info(TAG, "onStartPush ");
        }

        @Override
        public void onPushEnded() {
            ImLogger.info(TAG, "onStopPush ");
        }

        @Override
        public void onNetworkSlow() {
            ImLogger.info(TAG, "onPushTimeOut ");
        }

        @Override
        public void onReconnecting() {
            ImLogger.info(TAG, "onPushConnectFailed ");
        }

        @Override
        public void onPushError() {
            ImLogger.info(TAG, "onPushFailed ");
        }

        @Override
        public void onPushConnected() {
            ImLogger.info(TAG, "onPushSuccess ");
        }

        @Override
        public void onReconnected() {}

        @Override
        public void onUnmuted() {
            ImLogger.info(TAG, "onPushMicOn ");
            if (callback != null) {
                callback.onMicOn();
            }
        }

        @Override
        public void onMuted() {
            ImLogger.info(TAG, "onPushMicOff ");
            if (callback != null) {
                callback.onMicOff();
            }
        }

        @Override
        public void onSnapshot(Bitmap bmp) {}

        @Override
        public void onFaceBitmap(Bitmap bitmap) {}
    };

    @Override
    public void onHostIdChanged(long speakerId) {
        if (micListManager != null) {
            micListManager.onHostIdChanged(speakerId);
        }
    }

    @Override
    public void setGameDisabled(boolean fullScreen) {
        if (micListManager != null) {
            micListManager.setGameDisabled(fullScreen);
        }
    }

    /**
     * Builds the panel and seat managers, creates the engine and starts the first config request;
     * it does not join the channel, which is left to joinChannel, onNewRoom or onOnline.
     */
    public AudioMicManager(Context context,
                           View container,
                           long roomId,
                           int roomSource,
                           RoomView roomService,
                           RoomPopper eventListener,
                           AudioMicCallback callback) {
        ImLogger.info(TAG, "AudioMicManager create");
        this.context = context;
        this.view = container;
        this.roomId = roomId;
        this.roomSource = roomSource;
        this.roomService = roomService;
        this.eventListener = eventListener;
        this.callback = callback;

        micListManager = new AudioPanelManager(context, container, roomService, this.callback, false);
        micSeatManager = new AudioReqManager(context, container, roomService, callback);

        initAudioPush();
        requestChannelConfig(this.roomId, this.roomSource);
    }

    private void initAudioPush() {
        ImLogger.info(TAG, "initAudioPush");
        // Both checks let this be called again: onNewRoom uses it to recreate the engine after
        // onStateReset destroyed it, and it does nothing while an engine exists.
        if (context != null && audioPush == null) {
            audioPush = new AgoraPushEngine(context, AppSettings.getInstance().getBindingMarket(), false, pushListener);
        }
    }

    public void joinChannel() {
        ImLogger.info(TAG, "joinChannel");
        // A call while the engine is already pushing does nothing, so repeated joins are harmless;
        // with no engine (after onStateReset) it also does nothing.
        if (audioPush != null && !audioPush.isPushing()) {
            // Both ids must be set. Otherwise the join is deferred into pendingJoinTask, and a new
            // config request is sent whose successful response calls joinChannel again.
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(channelId)) {
                audioPush.setWatermark(appId, channelId);
                // The channel is entered as audience; resumeAudioPush later switches to
                // broadcaster when the mic is granted.
                audioPush.switchToAudience();
                audioPush.startPush2(null);
            } else {
                pendingJoinTask = new DelayedTask() {
                    @Override
                    public void run() {
                        joinChannel();
                    }
                };
                requestChannelConfig(roomId, roomSource);
            }
        }
    }

    public void leaveChannel() {
        ImLogger.info(TAG, "leaveChannel");
        if (audioPush != null) {
            audioPush.stopPush2();
        }
    }

    @Override
    public void onNewRoom(GiftBundle giftBundle) {
        // Cleared so that a join before the new room's response is deferred instead of using the
        // old ids; the roomId and roomSource set next make the guard in requestChannelConfig drop
        // late responses for the old room.
        appId = null;
        channelId = null;
        roomId = giftBundle.getRoomId();
        roomSource = giftBundle.getRoomSource();
        ImLogger.info(TAG, "onNewRoom ** mRoomId = " + roomId + " ** mRoomSource = " + roomSource + " ** this = " + this);
        // Only an active channel is left and its members cleared; the panel clear runs on the main
        // thread.
        if (audioPush != null && audioPush.isPushing()) {
            leaveChannel();
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (micListManager != null) {
                        micListManager.clearMembers();
                    }
                }
            });
        }
        // Because the ids were just cleared, joinChannel below stores pendingJoinTask and sends a
        // second config request; the first matching success runs the join, and a later one only
        // refreshes the ids.
        requestChannelConfig(roomId, roomSource);
        initAudioPush();
        if (roomService != null) {
            roomService.onTitleChanged(SnsMessages.buildLiveModeQueryMsg());
        }
        fetchRoomMemberInfo(roomId);
        joinChannel();
    }

    @Override
    public boolean onBackPressed2(boolean isDown) {
        // Only on key down and only while requesting (1) or on mic (2): the callback handles it
        // and the press is consumed by returning true.
        if (isDown && (getMicState() == 1 || getMicState() == 2)) {
            if (callback != null) {
                callback.onBackRequested();
            }
            return true;
        }
        return super.onBackPressed2(isDown);
    }

    @Override
    public void onBeforeShow() {
        ImLogger.info(TAG, "onExitRoom ");
        leaveChannel();
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        release();
    }

    @Override
    public void onPause4() {
        ImLogger.info(TAG, "onNavigationShow ");
    }

    @Override
    public void onResume4() {
        ImLogger.info(TAG, "onNavigationHide ");
    }

    /**
     * Leaves, clears the panel and destroys the engine; until initAudioPush runs again
     * (constructor or onNewRoom), joinChannel and the mic actions that need the engine do nothing.
     */
    @Override
    public void onStateReset() {
        ImLogger.info(TAG, "onKKLogin ");
        leaveChannel();
        if (micListManager != null) {
            micListManager.clearMembers();
        }
        releaseAudioPush();
    }

    @Override
    public void onStateCleared() {
        ImLogger.info(TAG, "onKKLogout ");
    }

    @Override
    public void onStateChanged(boolean isFollowed, long userId) {
        ImLogger.info(TAG, "onFollow isFollowed = " + isFollowed + " userId = " + userId);
    }

    /**
     * Leaves the channel, then on the main thread empties and hides the member area and marks the
     * seat unavailable (3).
     */
    @Override
    public void onPageEnter() {
        ImLogger.info(TAG, "offline");
        leaveChannel();
        postToMain(new Runnable() {
            @Override
            public void run() {
                micListManager.clearMembers();
                micListManager.setAreaVisible(false);
                micSeatManager.setMicStatus(3);
            }
        });
    }

    /**
     * Re-adds the room-id member to the panel and joins; the join is deferred if the channel ids
     * are not yet known.
     */
    @Override
    public void onOnline() {
        ImLogger.info(TAG, "online");
        roomService.onTitleChanged(SnsMessages.buildLiveModeQueryMsg());
        fetchRoomMemberInfo(roomId);
        joinChannel();
    }

    public void onRoomModeChange(int mode) {
    }

    @Override
    public void onMicIndexChanged(int id) {
        ImLogger.info(TAG, "onTemplateIdChange id = " + id);
    }

    @Override
    public void onMicToggled(boolean isMicMode) {
        ImLogger.info(TAG, "isMicMode isMicMode = " + isMicMode);
        // Stored before posting, so runnables posted by removeUserFromMic read the new value when
        // they run.
        this.micMode = isMicMode;
        if (isMicMode) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    micSeatManager.setMicStatus(0);
                }
            });
        } else {
            // Turning mic mode off while on mic (2) first takes this user off the mic; the seat
            // then ends at 3 either way.
            if (micSeatManager.getMicStatus() == 2) {
                removeUserFromMic(AppSettings.getInstance().getBindingMarket());
            }
            postToMain(new Runnable() {
                @Override
                public void run() {
                    micSeatManager.setMicStatus(3);
                }
            });
        }
    }

    @Override
    public void onMicListUpdated(long userId, ArrayList<Long> pos, ArrayList<Long> hide) {
        ImLogger.info(TAG, "onMicPositionChange fullScreen = " + userId + " ** pos = " + pos.toString() + " ** hide = " + hide.toString());
    }

    @Override
    public void onMicMessage(String strUrl) {
        ImLogger.info(TAG, "onMicAllowed channelId = " + strUrl);
        // A grant takes effect by switching the existing channel session to broadcaster.
        resumeAudioPush();
    }

    @Override
    public void onMicRoleChanged(int seconds) {
        ImLogger.info(TAG, "onMicDisable reason = " + seconds);
        // The flag tells the following onMicStateChanged for the local user to re-request the mic
        // instead of removing it again, and selects the disabled-by-host toast.
        micDisabled = true;
        removeUserFromMic(AppSettings.getInstance().getBindingMarket());
    }

    @Override
    public void onMicStateChanged(long userId, int reason) {
        ImLogger.info(TAG, "onMicRemoved userId = " + userId + " ** reason = " + reason);
        // Acts only for the getBindingMarket id. micDisabled is consumed once: the first such
        // event after onMicRoleChanged re-requests the mic with requestMic(true) and clears the
        // flag; later events remove the user.
        if (userId == AppSettings.getInstance().getBindingMarket()) {
            if (micDisabled) {
                micDisabled = false;
                if (micSeatManager != null) {
                    micSeatManager.requestMic(true);
                }
            } else {
                removeUserFromMic(userId);
            }
        }
    }

    @Override
    public void onMicClosed() {
        ImLogger.info(TAG, "onMicCutOff");
        removeUserFromMic(AppSettings.getInstance().getBindingMarket());
    }

    @Override
    public void onMicReset() {
        ImLogger.info(TAG, "onMicDenyNoVip");
        removeUserFromMic(AppSettings.getInstance().getBindingMarket());
    }

    @Override
    public void onMicTextReceived(String strUrl) {
        ImLogger.info(TAG, "onMicAlreadyInMicLine ** channelId = " + strUrl);
    }

    @Override
    public void onMicSeatChanged(long userId, int type) {
        ImLogger.info(TAG, "onMutedLocalStream ** userId = " + userId + " ** type = " + type);
        // Only userId > 0 is handled, and it is not compared with any particular user; type 0
        // mutes, 1 unmutes, and any other type is ignored.
        if (userId > 0 && audioPush != null) {
            if (type == 0) {
                audioPush.setMuted(true);
            } else if (type == 1) {
                audioPush.setMuted(false);
            }
        }
    }

    /**
     * Does nothing unless userId is the getBindingMarket id and the engine is pushing. The switch
     * to audience happens at once; view updates and the toast run later on the main thread,
     * reading status and flags when they run.
     */
    public void removeUserFromMic(final long userId) {
        if (userId == AppSettings.getInstance().getBindingMarket() && audioPush != null && audioPush.isPushing()) {
            audioPush.switchToAudience();
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onMicOff();
                    }
                    if (micListManager != null) {
                        micListManager.removeAudioMember(userId);
                    }
                    // The toast and cancellation apply only while requesting or on mic. Example:
                    // micMode true, micDisabled false, status 2 gives the audio_end_mic toast, and
                    // the seat then returns to 0.
                    if (getMicState() == 2 || getMicState() == 1) {
                        if (!micDisabled) {
                            if (!micMode) {
                                CommonUtil.showShortToastById(context, R.string.kk_meshow_audio_actor_end_mic);
                            } else {
                                CommonUtil.showShortToastById(context, R.string.kk_meshow_audio_end_mic);
                            }
                        } else {
                            CommonUtil.showShortToastById(context, R.string.kk_meshow_mic_disable_by_actor);
                        }
                        if (getMicState() == 1) {
                            micSeatManager.cancelRequestMic();
                        }
                    }
                    if (micSeatManager != null) {
                        micSeatManager.setMicStatus(micMode ? 0 : 3);
                    }
                }
            });
        }
    }

    /**
     * Switches to broadcaster, adds this user to the panel through the member lookup, and marks
     * the seat on mic (2) on the main thread.
     */
    private void resumeAudioPush() {
        if (audioPush != null) {
            audioPush.switchToBroadcaster();
            fetchRoomMemberInfo(AppSettings.getInstance().getBindingMarket());
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (micSeatManager != null) {
                        micSeatManager.setMicStatus(2);
                    }
                }
            });
        }
    }

    public void setMicLayout(int layoutType) {
        if (micSeatManager != null) {
            micSeatManager.onMicChanged(layoutType);
        }
    }

    public void setMicEnabled(long userId, boolean enabled) {
        if (micListManager != null) {
            micListManager.updateMicMuted(userId, enabled);
        }
    }

    public void refreshAudioPush() {
        if (audioPush != null && audioPush.isPushing()) {
            // Only while pushing; the engine reports the result through onMuted or onUnmuted,
            // which forward it to the callback.
            audioPush.toggleMute();
        }
    }

    public void setMicUserInfo(RoomMember member) {
        if (micListManager != null) {
            micListManager.addToMicQueue(member);
        }
    }

    private void goFinish() {
        ImLogger.info(TAG, "goFinish  ");
    }

    /**
     * Leaves before destroying the engine, then nulls the managers and callback so posted
     * runnables that check them do nothing; calling it twice is harmless because each step checks
     * for null.
     */
    public void release() {
        ImLogger.info(TAG, "clear  ");
        leaveChannel();
        if (audioPush != null) {
            audioPush.destroy();
            audioPush = null;
        }
        if (micListManager != null) {
            micListManager.release();
            micListManager = null;
        }
        if (micSeatManager != null) {
            micSeatManager.release();
            micSeatManager = null;
        }
        if (roomService != null) {
            roomService = null;
        }
        if (callback != null) {
            callback = null;
        }
    }

    private void releaseAudioPush() {
        if (audioPush != null) {
            audioPush.destroy();
            audioPush = null;
        }
    }

    /**
     * The room id and source are captured so a response is ignored once the manager has moved to
     * another room or source. A failure only counts the attempt; no new request is sent from here.
     */
    public void requestChannelConfig(final long roomId, final int source) {
        ImLogger.info(TAG, "requestMyAppIdAndChannelId **  request ** roomId = " + roomId + " ** roomSource = " + source);

        TaskRegistry.getInstance().submit(
            new TimedTask(roomId, source, new ResultCallback<ChannelIdParser>() {
                @Override
                public void onResult(ChannelIdParser parser) throws Exception {
                    if (roomId != AudioMicManager.this.roomId || source != roomSource) {
                        return;
                    }
                    if (parser.isSuccess()) {
                        appId = parser.getAppId();
                        channelId = parser.getChannelId();
                        configRetryCount = 0;
                        if (pendingJoinTask != null) {
                            // The deferred join runs here, with appId and channelId already set,
                            // so joinChannel can proceed.
                            pendingJoinTask.run();
                            pendingJoinTask = null;
                        }
                    } else {
                        configRetryCount++;
                        if (configRetryCount > 3) {
                            CommonUtil.showShortToastById(context, R.string.kk_meshow_mic_get_config_err);
                            goFinish();
                        }
                    }
                    ImLogger.info(TAG, "requestMyAppIdAndChannelId **  onResponse ** appId = " + appId + " ** channelId = " + channelId);
                }
            })
        );
    }

    /**
     * Looks the user up asynchronously; a null member is ignored. autoPlay is set only for the
     * room id, showHint is always false, and the settings come from member.copy2().
     */
    public void fetchRoomMemberInfo(long userId) {
        ImLogger.info(TAG, "getRoomMemberInfo *** userId = " + userId);
        PendingRoomQueue.requestRoom(new PendingRoomQueue.PendingRequest(userId), new PendingRoomQueue.RoomDataCallback() {
            @Override
            public void onRoomLoaded(RoomMember member) {
                ImLogger.info(TAG, "getRoomMemberInfo ***onUserInfoGot  member = " + member);
                if (member != null) {
                    ConfigFlags flags = new ConfigFlags();
                    if (userId == roomId) {
                        flags.autoPlay = true;
                    }
                    flags.showHint = false;
                    flags.settings = member.copy2();
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on main after an asynchronous lookup, so it does nothing if
                            // release has already cleared micListManager.
                            if (micListManager == null) {
                                return;
                            }
                            micListManager.addAudioMember(flags);
                            if (callback != null) {
                                // The count is read after adding, so it includes the new member.
                                callback.onMemberCountChanged(micListManager.getAudioMemberCount());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only in mic mode: 0 requests the mic, 1 cancels the request, 2 leaves the mic, and 3 does
     * nothing.
     */
    public void toggleMicState() {
        if (micSeatManager != null && micMode) {
            if (micSeatManager.getMicStatus() == 0) {
                micSeatManager.requestMic(false);
            } else if (micSeatManager.getMicStatus() == 1) {
                micSeatManager.cancelRequestMic();
            } else if (micSeatManager.getMicStatus() == 2) {
                removeUserFromMic(AppSettings.getInstance().getBindingMarket());
            }
        }
    }

    // 0 = may request, 1 = requesting, 2 = on mic, 3 = unavailable
    public int getMicState() {
        // Reports 3 (unavailable) once release has cleared the seat manager.
        return micSeatManager != null ? micSeatManager.getMicStatus() : 3;
    }
}
