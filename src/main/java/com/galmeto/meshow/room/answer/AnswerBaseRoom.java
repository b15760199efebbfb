/*
 * Polls the server for the state of a scheduled activity and, once it reports state 1, hides the
 * preview panel, plays the live stream and opens a socket to the room's node address. The preview
 * panel's listener drives polling and entry, and leaveRoom undoes entry and returns to the
 * preview. The video listener drives stream retries. The socket callbacks, the watchdog and the
 * network control drive reconnects. The watchdog exists from onCreate or entry until leaveRoom
 * releases it, and it reconnects to the last chat address when it stalls. UI work triggered by
 * socket and watchdog callbacks is posted to handler, and subclasses supply onRoomReady, the
 * banner and getRoomSettings.
 */
package com.galmeto.meshow.room.answer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.ijkplayer.widget.media.AnswerVideoView;
import com.galmeto.kkcommon.ijkplayer.widget.media.IjkVideoView;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.net.message.SocketEventDispatcher;
import com.galmeto.kkcommon.net.message.SocketMessageBase;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.popup.ActionPopup;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.VideoLoadingController;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DeviceUtils;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.answer.invite.InviteSharePop;
import com.galmeto.meshow.room.answer.preview.AnswerManager;
import com.galmeto.meshow.room.answer.preview.AnswerPreviewPop;
import com.galmeto.meshow.room.poplayout.ResurgeDetailPop;
import com.galmeto.meshow.room.poplayout.RoomPopFullScreen;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser2;
import com.galmeto.meshow.room.sns.httpparser.AnswerNoticeParser;
import com.galmeto.meshow.room.sns.request.ProfileConfigRequest;
import com.galmeto.meshow.room.sns.request.SettingsRequest;
import com.galmeto.meshow.struct.AnswerNoticeInfo;
import com.galmeto.meshow.struct.AnswerRoomInfo;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AnswerBaseRoom extends BaseActivity implements ResultCallback {

    protected RoomPopper popLayer;
    protected RelativeLayout popArea;
    protected AnswerVideoView videoView;
    protected View logoView;
    protected AnswerPreviewPop roomPanel;
    protected AnswerNetworkControl chatPanel;
    /**
     * isActive is cleared in onResult, and none of the three is set here. When all three are
     * false, a socket failure shows the not-connected dialog. isLive also decides between showing
     * a stream error and retrying the stream, and whether leaveRoom polls again.
     */
    protected boolean isLive, isActive, isLoading;
    /**
     * Set only by a successful room-info result whose activityState is 1; enterAnswer does nothing
     * while it is null.
     */
    private AnswerRoomInfo roomInfo;
    private Timer timer;
    private VideoLoadingController loadingHelper;
    protected CustomProgressDialog loadingDialog;
    /**
     * Created by initHeartbeat and set to null by releaseHeartbeat, so it exists from onCreate or
     * entry until the next leave.
     */
    protected ConnectWatchdog heartbeat;
    protected String answerId;
    protected int roundIndex;
    /**
     * isAnswering is true from enterAnswer until leaveRoom or a room-info result whose state is
     * not 1, and it decides whether back leaves the room or closes the activity; keyboardVisible
     * keeps repeated shown events from notifying twice.
     */
    protected boolean isAnswering, keyboardVisible;
    /**
     * Set once the keyboard has been shown, so onDestroy knows to clear input method views.
     */
    private boolean keyboardUsed;
    protected Dialog disconnectDialog;
    protected View gameOverView;
    protected View rootView;
    protected String activityName;
    private String activityPosterBig, activityPoster;
    /**
     * Key returned by TaskManager.register in onCreate, needed to unregister in onDestroy.
     */
    private String registrationKey;
    /**
     * chatAddress is the last address given to connectChatRoom, reused by the watchdog and the
     * network control to reconnect; streamUrl is the last stream loaded, reused by reload
     * attempts.
     */
    private String chatAddress, streamUrl;
    /**
     * Counts consecutive stream reloads while not live; onStreamGot resets it to 0.
     */
    private int reloadCount;
    protected SocketMessageBase socket;
    /**
     * Has no message handling and is used only to post runnables; it is created with the activity,
     * so they run on the main thread.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    private KeyboardListener keyboardListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_answer_room);

        videoView = (AnswerVideoView) findViewById(R.id.answer_video_view);
        videoView.setVideoListener(new AnswerVideoView.VideoListener() {
            @Override
            public void onFullscreenChanged(boolean isFullscreen) {
                // Places the logo 50dp from the top in fullscreen and 93dp otherwise, making it
                // visible in both cases.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
                if(isFullscreen) {
                    params.topMargin = CommonUtil.dpToPx(50.0F);
                } else {
                    params.topMargin = CommonUtil.dpToPx(93.0F);
                }
                logoView.setLayoutParams(params);
                logoView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onVideoStarted() {
                loadingHelper.hide();
            }
        });
        logoView = findViewById(R.id.logo);
        rootView = findViewById(R.id.root);
        rootView.setKeepScreenOn(true);
        gameOverView = findViewById(R.id.game_over);
        popLayer = new RoomPopper(rootView);
        popArea = (RelativeLayout) findViewById(R.id.pop_area);

        // Registration makes this activity receive TaskManager results in onResult until onDestroy
        // unregisters it.
        registrationKey = TaskManager.getInstance().register(this);
        loadingHelper = new VideoLoadingController(rootView);
        // enterAnswer calls initHeartbeat again to recreate the watchdog after leaveRoom has
        // released it.
        initHeartbeat();

        roomPanel = new AnswerPreviewPop(this, rootView);
        roomPanel.setListener(new AnswerPreviewPop.PreviewListener() {
            @Override
            public void onGetResurgence(int resurgeCount) {
                final ResurgeDetailPop resurgePop = new ResurgeDetailPop(AnswerBaseRoom.this);
                popLayer.setContent(resurgePop);
                popLayer.showAlignedTop(Gravity.CENTER);
                // The pop is already shown; it gets the count only when the subclass returns room
                // settings.
                if(getRoomSettings() != null) {
                    resurgePop.setResurgeCount(resurgeCount);
                }
                resurgePop.setResurgeListener(new Runnable() {
                    @Override
                    public void run() {
                        // Like onInviteFriend, this opens the invite share panel with the current
                        // answerId.
                        showRankDialog();
                    }
                });
                resurgePop.setWatchListener(new ResurgeDetailPop.WatchInviteListener() {
                    @Override
                    public void onWatchInvite() {
                        // Dismisses the pop before finishing so it is not left attached.
                        popLayer.dismiss();
                        finish();
                    }
                });
            }

            @Override
            public void onInviteFriend() {
                showRankDialog();
            }

            @Override
            public void onCountdownFinish() {
                // Passing true means a state-1 result enters the room with hidePanel(true).
                refreshRoom(true);
            }

            @Override
            public void onPreviewEnded() {
                // After the preview ends, the room is polled once a minute. Close to start,
                // onStartingSoon tightens this to every 15 seconds.
                startTimer(60 * 1000);
            }

            @Override
            public void onStartingSoon() {
                // startTimer cancels the minute timer first, so only one poll schedule is active.
                startTimer(15 * 1000);
            }

            @Override
            public void onInputInviteCode() {
                // Records round 1 for later keyboard events, then shows the login check.
                setRoundIndex(1);
            }

            @Override
            public void onStartPlay() {
                // Enters with the last loaded roomInfo; nothing happens if no state-1 result has
                // arrived.
                enterAnswer(true);
            }
        });

        loadingDialog = new CustomProgressDialog(this);
        loadingDialog.setMessage(CommonUtil.getStringRes(R.string.kk_dynamic_loading));
        // Stays up until the first room-info result, leaveRoom or onDestroy dismisses it.
        loadingDialog.show();

        initKeyboardListener();
        // First poll; if the activity is already running, the room is entered with
        // hidePanel(false).
        refreshRoom(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(roomPanel != null) {
            // The preview is paused while the activity is not in front and resumed in onResume.
            roomPanel.suppressPreview();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(roomPanel != null) {
            roomPanel.resumePreview();
        }
    }

    protected void setRoundIndex(int roundIndex) {
        this.roundIndex = roundIndex;
        CommonUtil.showLoginCheck(this);
    }

    private void initChat() {
        // Created once, on first entry, and kept across leaves; its onDestroy runs from the
        // activity's onDestroy.
        chatPanel = new AnswerNetworkControl(this);
        chatPanel.onCreate(null);
        chatPanel.setCallback(new AnswerNetworkControl.NetworkControlCallback() {
            @Override
            public void onNetworkChanged() {
            }

            @Override
            public void onForceExitShown() {
                // Closes any not-connected dialog when the network control shows its force-exit
                // notice.
                dismissDisconnectDialog();
            }

            @Override
            public void onReconnectAttempt() {
                // Reconnects only if an address has been stored, with reconnect true so the
                // connect request is built as a reconnect.
                if (!TextUtils.isEmpty(chatAddress)) {
                    connectChatRoom(chatAddress, true);
                }
            }
        });
    }

    private void dismissDisconnectDialog() {
        if (disconnectDialog != null && disconnectDialog.isShowing()) {
            disconnectDialog.cancel();
        }
    }

    private void initHeartbeat() {
        // Keeps an existing watchdog, so repeated entries do not create a second one.
        if (heartbeat == null) {
            heartbeat = new ConnectWatchdog();
            heartbeat.setStallListener(new Runnable() {
                @Override
                public void run() {
                    // Reconnects only when the network is up and AppSettings.isEnabled() is false;
                    // the socket replacement is posted to the main thread.
                    if (CommonUtil.isNetworkConnected() && !AppSettings.getInstance().isEnabled()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                connectChatRoom(chatAddress, true);
                            }
                        });
                    }
                }
            });
        }
    }

    protected void loadRoomInfo(final boolean enter, final boolean onTime) {
        TaskRegistry.getInstance().submit(new SettingsRequest(this, new ResultCallback<AnswerNoticeParser>() {
            @Override
            public void onResult(AnswerNoticeParser result) throws Exception {
                // Every result, success or failure, dismisses the initial loading dialog.
                dismissLoading();

                if(result.isSuccess()) {
                    final AnswerNoticeInfo info = result.getNoticeInfo();
                    if (info != null) {
                        roomPanel.updateInfo(info, onTime, false);

                        activityPoster = info.activityPoster;
                        activityPosterBig = info.activityPosterBig;
                        activityName = info.activityName;
                        // With onTime true, the call stops after updating the panel and poster
                        // fields, without entering, stopping the timer or fetching the invite
                        // code; refreshRoom always passes false here.
                        if (onTime) {
                            return;
                        }

                    }
                    // Only state 1 stores roomInfo and enters, which also stops polling; any other
                    // state clears isAnswering without leaving the room.
                    if (result.activityState == 1) {
                        roomInfo = result.getRoomInfo();
                        enterAnswer(enter);
                        stopTimer();
                    } else {
                        isAnswering = false;
                    }

                    // Retried on every successful poll until a non-empty answerId is stored.
                    if (TextUtils.isEmpty(answerId)) {
                        // 刷新一次是否存在邀请码
                        loadAnswerStatus();
                    }
                } else {
                    long errorCode = result.getCode();
                    // Failure codes 30001005 and 30001007 are only logged; any other failure also
                    // shows an exit dialog.
                    if (errorCode != 30001005 && errorCode != 30001007) {
                        CommonUtil.showExitDialog(AnswerBaseRoom.this, CommonUtil.getStringRes(R.string.kk_server_disappear));
                    }
                    DebugLog.warn("AnswerBaseRoom", "请求房间信息失败 errorCode => " + errorCode);
                }
            }
        }));
    }

    protected void refreshRoom(boolean onTime) {
        // The flag becomes enter, and onTime is always false, so a state-1 result always enters
        // the room.
        loadRoomInfo(onTime, false);
    }

    private void enterAnswer(boolean onTime) {
        if (roomInfo != null) {
            isAnswering = true;

            // Pops and the preview panel are cleared before the stream and socket start; the chat
            // control is created only once.
            popLayer.dismiss();
            roomPanel.hidePanel(onTime);
            if (chatPanel == null) {
                initChat();
            }
            initHeartbeat();
            hideGameOver();

            if (roomInfo != null) {
                // Video and socket use separate roomInfo addresses: liveAddress for the stream,
                // nodeAddress for the socket.
                loadStream(roomInfo.liveAddress);
                connectSocket(roomInfo.nodeAddress);
            }
            // Passes the name and big poster from the last notice info, which are null if none has
            // arrived.
            showActivityBanner(activityName, activityPosterBig);
        }
    }

    /**
     * Reverses enterAnswer: stops the stream, destroys the socket, drops the watchdog so it cannot
     * reconnect, and shows the preview; it polls again only when isLive.
     */
    protected void leaveRoom() {
        DebugLog.info("AnswerBaseRoom", "leaveRoom");
        pauseStream();
        disconnectSocket();
        releaseHeartbeat();
        dismissLoading();

        roomPanel.showPanel(true);
        isAnswering = false;

        if(isLive) {
            refreshRoom(false);
        }
    }

    protected void loadAnswerStatus() {
        TaskRegistry.getInstance().submit(new ProfileConfigRequest(this, new ResultCallback<AddPraiseParser2>() {
            @Override
            public void onResult(AddPraiseParser2 result) throws Exception {
                if(result.isSuccess()) {
                    // A successful result stores the invite code and passes its flag to the
                    // preview panel.
                    setAnswerId(result.getInviteCode(), result.getAddCodeFlag());
                }
            }
        }));
    }

    protected void setAnswerId(String answerId, int addCodeFlag) {
        this.answerId = answerId;
        roomPanel.setInviteCode(addCodeFlag, this.answerId);
    }

    /**
     * Replaces any running schedule; java.util.Timer runs the task on its own thread, first after
     * one period and then with that delay between runs, so startTimer(15000) polls about every 15
     * seconds until stopTimer.
     */
    protected void startTimer(long period) {
        stopTimer();
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    refreshRoom(true);
                }
            }, period, period);
        }
    }

    /**
     * Called on entry and in onDestroy; the field is nulled because a cancelled Timer cannot
     * schedule again.
     */
    protected void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void loadStream(String url) {
        DebugLog.info("AnswerBaseRoom", "loadStream url=> " + url);
        // Stored even when empty, so reloads retry the same url.
        streamUrl = url;
        if (!TextUtils.isEmpty(url)) {
            // Stops any current stream first; the view stays invisible behind the loading
            // indicator until onStreamGot reveals it and the logo.
            pauseStream();
            loadingHelper.show();
            videoView.setVisibility(View.INVISIBLE);
            videoView.setVideoPath(url);
            videoView.setListener(streamListener);
            logoView.setVisibility(View.GONE);
            videoView.start();
        }
    }

    private void connectSocket(final String url) {
        connectChatRoom(url, false);
    }

    /**
     * chatAddress is stored before the empty check, so an empty address clears it and later
     * reconnects from the network control are skipped.
     */
    private void connectChatRoom(final String address, final boolean reconnect) {
        chatAddress = address;
        if(!TextUtils.isEmpty(address)) {
            disconnectSocket();

            socket = new SocketMessageBase(this, -1L, -1, new SocketEventDispatcher() {
                @Override
                public void onConnected() {
                    DebugLog.info("AnswerBaseRoom", "Socket onConnected !!!");
                    // The connect request, built with the reconnect flag, is sent as soon as the
                    // socket reports connected.
                    String msg = MessageJson.requestConnect(reconnect);
                    sendMessage(msg);

                    // Posted so the network control reset and dialog dismissal run on the main
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (chatPanel != null) {
                                chatPanel.resetState();
                            }
                            dismissDisconnectDialog();
                        }
                    });
                    // This resets the watchdog's stall counting after a successful connect. If
                    // leaveRoom ran meanwhile and nulled heartbeat, there is nothing to reset.
                    ConnectWatchdog watchdog = heartbeat;
                    if (watchdog != null) {
                        watchdog.resetRefreshCount();
                    }
                }

                @Override
                public void onError(Exception e) {
                    reportConnectFailure();
                }

                @Override
                public void onIntRange(int position, int duration) {
                    // Treated the same as an error: as a failed connection.
                    reportConnectFailure();
                }
            });

            // onRoomReady runs after socket holds the new instance and before connect is called.
            onRoomReady();

            socket.connect(address);
        }
    }

    protected void reportConnectFailure() {
        // No dialog while isLive, isActive or isLoading is set; the dialog is posted because this
        // runs from socket callbacks.
        if (!isLive && !isActive && !isLoading) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showNotConnected();
                }
            });
        }
    }

    protected void showNotConnected() {
        // Only one not-connected dialog at a time; keeping the reference lets
        // dismissDisconnectDialog close it.
        if (disconnectDialog == null || !disconnectDialog.isShowing()) {
            disconnectDialog = CommonUtil.showFinishDialog(this, R.string.kk_room_not_connected);
        }
    }

    public void sendMessage(final String msg) {
        // Messages are dropped when no socket has been created yet.
        if (socket != null) {
            DebugLog.info("AnswerBaseRoom", "sendMsg msg=> " + msg);
            socket.sendMessage(msg);
        }
    }

    protected void showStreamError() {
        // Used for failures while live: video, logo and spinner are hidden with no retry.
        videoView.setVisibility(View.GONE);
        logoView.setVisibility(View.GONE);
        loadingHelper.hide();
    }

    protected void pauseStream() {
        if(videoView != null) {
            videoView.stopStream();
        }
    }

    protected void showGameOver() {
        gameOverView.setVisibility(View.VISIBLE);
    }

    protected void hideGameOver() {
        gameOverView.setVisibility(View.GONE);
    }

    private void initKeyboardListener() {
        keyboardListener = new KeyboardListener() {
            @Override
            public void onKeyboardShown(int bottomAreaHeight) {
                // Only the first shown event after a hide notifies AnswerManager with the round
                // index and bottom area height; hidden events always notify.
                if (!keyboardVisible) {
                    keyboardVisible = true;
                    keyboardUsed = true;
                    AnswerManager.getInstance().onKeyboardOpened(roundIndex, bottomAreaHeight);
                }
            }

            @Override
            public void onKeyboardHidden() {
                keyboardVisible = false;
                AnswerManager.getInstance().onKeyboardClosed(roundIndex);
            }
        };
        this.addKeyboardListener(rootView, keyboardListener);
    }

    public boolean checkLogin(boolean tryLogin) {
        // Returns false only when AppSettings.isEnabled() is false and getEnabledFlag() is
        // non-null; otherwise it optionally opens the login options and returns true.
        if (!AppSettings.getInstance().isEnabled() && AppSettings.getInstance().getEnabledFlag() != null) {
            return false;
        }
        if (tryLogin) {
            showMorePopup();
        }
        return true;
    }

    public boolean ensureLogin() {
        return checkLogin(true);
    }

    public void showMorePopup() {
        // Each of the six buttons dismisses popLayer first and then starts a different login or
        // registration flow, whatever its setter name says.
        ActionPopup more = new RoomPopFullScreen(this);
        more.setOnShareClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popLayer.dismiss();
                CommonUtil.startLogin(AnswerBaseRoom.this);
            }
        });
        more.setOnReportClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popLayer.dismiss();
                CommonUtil.startRegister(AnswerBaseRoom.this, 0L);
            }
        });
        more.setOnCopyClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popLayer.dismiss();
                CommonUtil.startPhoneLogin(AnswerBaseRoom.this, 0L);
            }
        });
        more.setOnDeleteClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popLayer.dismiss();
                CommonUtil.startLoginByDefault(AnswerBaseRoom.this, 0L);
            }
        });
        more.setOnEditClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popLayer.dismiss();
                CommonUtil.startWeChatLogin(AnswerBaseRoom.this, 0L);
            }
        });
        more.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popLayer.dismiss();
                CommonUtil.startQqLogin(AnswerBaseRoom.this, 0L);
            }
        });
        popLayer.setContent(more);
        popLayer.showAlignedTop(Gravity.BOTTOM);
    }

    @Override
    public void onBackPressed() {
        // AnswerManager gets first chance at back; otherwise back leaves the room while answering
        // instead of closing the activity.
        if (!AnswerManager.getInstance().consumeBackPress()) {
            if (isAnswering) {
                leaveRoom();
            } else {
                super.onBackPressed();
            }
        }
    }

    public void showRankDialog() {
        // Uses the current answerId, which stays null until loadAnswerStatus stores one.
        InviteSharePop dialog = new InviteSharePop(this, answerId);
        dialog.setDismissListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popLayer.dismiss();
            }
        });
        popLayer.setContent(dialog);
        popLayer.showAlignedTop(Gravity.BOTTOM);
    }

    private void disconnectSocket() {
        if (socket != null) {
            // connectChatRoom calls this before creating each new socket.
            socket.destroy();
        }
    }

    protected void releaseHeartbeat() {
        if(heartbeat != null) {
            // Nulling stops its stall listener from reconnecting; initHeartbeat makes a new one on
            // the next entry.
            heartbeat.stopTimer();
            heartbeat = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (chatPanel != null) {
            chatPanel.onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(chatPanel != null) {
            chatPanel.onDestroy();
        }
        disconnectSocket();
        AnswerManager.getInstance().onDestroy();
        // Drops posted reconnects and dialog runnables so none runs after destroy.
        handler.removeCallbacksAndMessages(null);
        // Stops the polling timer, whose task would otherwise keep submitting room-info requests.
        stopTimer();
        if (keyboardListener != null) {
            removeKeyboardListener(keyboardListener);
        }
        if (registrationKey != null) {
            TaskManager.getInstance().unregister(registrationKey);
            registrationKey = null;
        }
        if (loadingHelper != null) {
            loadingHelper.reset();
        }
        if (keyboardUsed) {
            DeviceUtils.clearInputMethodViews(this);
        }
        dismissLoading();
        pauseStream();
        releaseHeartbeat();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    @Override
    public void onResult(BaseParser result) {
        // Handles TaskManager results: status -65516 resumes AnswerManager and finishes, and
        // -65501 clears isActive, pauses AnswerManager and polls again; other statuses and
        // non-ParseResult results are ignored.
        if (result != null) {
            if (result instanceof ParseResult) {
                ParseResult parseResult = (ParseResult) result;
                switch (result.getStatus()) {
                    case -65516:
                        AnswerManager.getInstance().onResume();
                        finish();
                        break;
                    case -65501:
                        isActive = false;
                        AnswerManager.getInstance().onPause();
                        refreshRoom(false);
                        break;
                }
            }
        }
    }

    /**
     * Initialized with the activity, before onCreate, so loadStream can attach it.
     */
    IjkVideoView.PlaybackListener streamListener = new IjkVideoView.PlaybackListener() {
        @Override
        public void onLoadFailed() {
            DebugLog.info("AnswerBaseRoom", "onLoadFailed");
            if (isLive) {
                showStreamError();
            } else if(reloadCount < 10){
                loadStream(streamUrl);
                reloadCount++;
                DebugLog.info("AnswerBaseRoom", "reload stream count => "+reloadCount);
            }
        }

        @Override
        public void onBufferLoading(int progress) {
            DebugLog.info("AnswerBaseRoom", "onBuffLoading => "+progress);
        }

        @Override
        public void onPrepared() {
            DebugLog.info("AnswerBaseRoom", "onPrepared");
        }

        @Override
        public void onStreamGot() {
            DebugLog.info("AnswerBaseRoom", "onStreamGot");
            // The stream arrived: reveal the video and logo and reset the retry count.
            loadingHelper.hide();
            videoView.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.VISIBLE);
            reloadCount = 0;
        }
    };

    /**
     * Called by connectChatRoom after the new socket is assigned and before it connects.
     */
    protected abstract void onRoomReady();

    /**
     * Called on each entry with the activity name and big poster from the last notice info.
     */
    protected abstract void showActivityBanner(String name, String posterBig);

    /**
     * May return null, in which case the resurge pop keeps its count unset.
     */
    protected abstract AnswerLogicControl getRoomSettings();

}
