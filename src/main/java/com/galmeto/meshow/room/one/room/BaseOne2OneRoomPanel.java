/*
 * Runs one side of a one-to-one video room. The constructor builds the video streamer and the gift
 * panels, registers with the task bus, the message center, the Pomelo listener list and telephony,
 * and asks the server for the app id and channel id that the streamer needs. Streaming-engine
 * events from pushCallback and bottom-bar actions from playerCallback are forwarded to abstract
 * hooks, so each subclass supplies the room-specific behaviour. appId and channelId arrive
 * asynchronously. Work that needs them, or needs the Pomelo bind, is parked in runAfterConfig or
 * pendingBindCallback and run once. onDestroy undoes the registrations and releases every helper.
 */
package com.galmeto.meshow.room.one.room;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.ActivityCallback;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.TimedTask;
import com.galmeto.kkcommon.net.manager.callback.UserRankMatchRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ChannelIdParser;
import com.galmeto.kkcommon.parser.FollowFansParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.UnfollowParser;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.ReportContextMenu;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.kkpush.engine.PushEngineCallbackAdapter;
import com.galmeto.kkpush.engine.PushEngineControl;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.GiftDisplayManager;
import com.galmeto.meshow.room.UI.vert.mgr.ReportManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.one.PomeloManager;
import com.galmeto.meshow.room.one.pomelo.PomeloListenerAdapter;
import com.galmeto.meshow.room.poplayout.RankPopup;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;
import com.galmeto.meshow.struct.GiftInfo;

import java.lang.ref.SoftReference;

/**
 * Base panel for a one-to-one room, parameterised by the bottom-bar type that createPresenter
 * returns. It acts as a Pomelo listener, a click and activity-lifecycle callback, a message-center
 * listener, and the result callback for tasks registered on TaskManager.
 */
public abstract class BaseOne2OneRoomPanel<T extends One2OneBottomBar> extends PomeloListenerAdapter implements View.OnClickListener, ActivityCallback, MessageCenter.MessageListener, ResultCallback {

    protected final RoomNode roomData;

    private static final String TAG = BaseOne2OneRoomPanel.class.getSimpleName();

    /**
     * Created first in the constructor and set to null in onDestroy, which is why asynchronous
     * callbacks null-check it before use.
     */
    protected One2OneVideoManager pushStreamer;

    protected One2OneGiftNoticeManager anchorPanel;

    private GiftDisplayManager giftPanel;

    protected One2OneNoticeScroller chatHelper;

    protected  One2OneRoom activity;
    /**
     * Set by setKeyboardShown and cleared by clearKeyboardShown. handleRoomClick reads it to
     * decide whether to hide the soft keyboard before toggling the chat bar.
     */
    private boolean keyboardShown;

    /**
     * requestAppConfig clears it and pushCallback.stopPush sets it. The restart loop in
     * onErrorAudioDevice retries only while it is false.
     */
    public boolean pushStopped;


    protected int roomFlag;

    protected String appId;

    protected long userId;

    protected boolean isAnchor;
    private boolean paused;

    protected ToolbarSlider chatInputBar;

    /**
     * Threshold compared with the account balance in onMsg. The money dialog is cancelled once the
     * balance reaches it.
     */
    protected int requiredBalance;
    protected T presenter;

    protected View rootView;

    /**
     * Kept so that onMsg can cancel the dialog after a top-up and onDestroy can dismiss it.
     */
    private Dialog moneyDialog;

    private RankPopup rankPopup;


    /**
     * Bound to the main looper. It runs the deferred preview start and the delayed push restarts,
     * and onDestroy clears everything still queued on it.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());


    protected String channelId;

    private TelephonyManager telephonyManager;

    private ReportManager reportManager;

    /**
     * One-shot task run by runPendingCallback once both appId and channelId are non-empty, then
     * cleared.
     */
    protected DelayedTask runAfterConfig;

    /**
     * Passed both to the app id and channel request and to One2OneGiftNoticeManager.
     */
    protected int roomSource = 15;

    /**
     * Held in a field so that onDestroy can unregister it from the TelephonyManager.
     */
    private CallStateListener phoneStateListener;

    /**
     * Key returned by TaskManager.registerWithAlias; onDestroy needs it to unregister this panel.
     */
    private String busRegistrationKey;

    private String msgRegistrationKey;

    protected Dialog loadingDialog;


    /**
     * While false, the next mute or unmute callback skips its toast and sets this back to true, so
     * one call to setShowMicTip(false) silences exactly one tip.
     */
    private boolean m_bShowMicTip = true;




    /**
     * Holds the panel through a SoftReference, so the telephony service's reference to the
     * listener does not keep the panel alive on its own. Only the RINGING state reaches the panel,
     * through onIncomingCall. Idle and off-hook states are only logged.
     */
    private static class CallStateListener extends PhoneStateListener {

        private SoftReference<BaseOne2OneRoomPanel> activityRef;

        public CallStateListener(BaseOne2OneRoomPanel one2OneRoomPanel) {
            this.activityRef = new SoftReference<>(one2OneRoomPanel);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            DebugLog.info(TAG, "[Listener] onCallStateChanged <==" + incomingNumber); // incomingNumber是来电号码
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    DebugLog.info(TAG, "[phone Listener]IDLE:" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    DebugLog.info(TAG, "[phone Listener]RINGING:" + incomingNumber);
                    BaseOne2OneRoomPanel onERoom = activityRef.get();
                    if (onERoom != null) {
                        onERoom.onIncomingCall();
                    }

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    DebugLog.info(TAG, "[phone Listener]OFFHOOK:" + incomingNumber);
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Stays null until onUserInfo delivers a user. Until then, clicks on the user info area and
     * sendReport do nothing.
     */
    protected UserInfo2 currentUser = null;


    /**
     * Starts at -1, so isViewerRole returns false and the chat bar does not toggle until a
     * subclass sets the role to 3.
     */
    protected int viewerRole = -1;


    /**
     * Set only when Pomelo was not yet connected in initRoom. onBindUserSuccess runs it once and
     * clears it.
     */
    private DelayedTask pendingBindCallback;

    /**
     * Counts consecutive push restarts in onErrorAudioDevice. It is reset when a video belonging
     * to someone other than the current user is set up.
     */
    private int restartPushCount = 0;


    /**
     * The order matters: the streamer comes first; initRoom creates popupManager before
     * One2OneGiftNoticeManager receives it; then both gift panels get the same room bundle and
     * start hidden. After that the app id request is sent, Pomelo listening is registered, the
     * notice scroller is built, and requestAppConfig tries to start the preview.
     */
    public BaseOne2OneRoomPanel(One2OneRoom activity, View rootView, RoomNode roomNode, boolean isAnchor) {
        this.activity = activity;
        this.rootView = rootView;
        this.isAnchor = isAnchor;
        this.userId = roomNode.userId;
        this.roomData = roomNode;
        restartPushCount = 0;

        pushStreamer = new One2OneVideoManager(activity, rootView, isAnchor, pushCallback);
        // initRoom assigns popupManager, so it must run before the gift notice manager below is
        // constructed with it.
        initRoom();
        pushStreamer.setLoadingText(roomNode.roomThumbBig);
        anchorPanel = new One2OneGiftNoticeManager(activity, rootView, popupManager, roomTimeCallback, loadingDialog, userId, roomSource);


        // Anonymous subclass that pins the page type to 3 and places the display 83dp (converted
        // to pixels) via the helper.
        giftPanel = new GiftDisplayManager(activity, rootView, userId, CommonUtil.dpToPx(83.0F), roomMgrCallback, true) {
            @Override
            public int getPageType() {
                return 3;
            }
        };
        GiftBundle info = new GiftBundle();
        info.setUserId(roomNode.userId);
        info.setNickname(roomNode.nickName);
        info.setType(roomNode.roomSource);
        info.setAvatarUrl(roomNode.avatar);
        anchorPanel.onNewRoom(info);
        anchorPanel.setHidden(true);
        giftPanel.onNewRoom(info);
        giftPanel.setHidden(true);

        // This response arrives asynchronously. When requestAppConfig runs a few lines later,
        // appId and channelId are normally still empty, so that method issues a second request.
        requestAppIdAndChannel(userId, roomSource);
        PomeloManager.getInstance().addListener(this);
        if (isAnchor) {
            // Only the anchor side forces video on in the shared push settings; a viewer keeps
            // whatever state it already had.
            PushSettings.getInstance().setVideoEnabled(true);
        }
        chatHelper = new One2OneNoticeScroller(this.activity, this.rootView);
        requestAppConfig();
    }

    /**
     * Registers on the task bus and the message center first, so that replies to later requests
     * can reach this panel. If Pomelo is already connected, onConfigReady runs immediately.
     * Otherwise a connect is started and onConfigReady is deferred until onBindUserSuccess. The
     * method then builds views, the presenter, the chat slider, the phone listener and the report
     * manager.
     */
    protected void initRoom() {
        busRegistrationKey = TaskManager.getInstance().registerWithAlias(this, "One2OneRoom");
        msgRegistrationKey = MessageCenter.getInstance().registerListener(this);
        if (PomeloManager.getInstance().isConnected()) {
            onConfigReady();
        } else {
            PomeloManager.getInstance().connect();
            pendingBindCallback = new DelayedTask() {
                @Override
                public void execute() {
                    onConfigReady();
                }
            };
        }
        popupManager = new RoomPopper(rootView);
        initViews();

        presenter = createPresenter();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleRoomClick();
            }
        });
        // createPresenter may return null. In that case there is no chat slider, and all the
        // chat-bar helpers do nothing.
        if (presenter != null) {
            chatInputBar = new ToolbarSlider(activity, userInfoLayout, presenter.getBottomView());
        }
        initPhoneListener();
        reportManager = new ReportManager(activity);
        // After a successful report the subclass hook runs and any open room popup is closed.
        // Report errors are ignored.
        reportManager.setListener(new ReportManager.ReportCallback() {
            @Override
            public void onReportSuccess() {
                DebugLog.info(TAG, "onReportSuccess");
                BaseOne2OneRoomPanel.this.onReportSuccess();
                if (popupManager != null && popupManager.isShowing()) {
                    popupManager.dismiss();
                }
            }

            @Override
            public void onReportError(long errCode) {

            }
        });
    }

    @Override
    public void onBindUserSuccess() {
        if (pendingBindCallback != null) {
            DebugLog.info(TAG, "send msg onBindSuccess");
            pendingBindCallback.execute();
            pendingBindCallback = null;
        }
    }

    /**
     * The confirm button records pending tag "501" before opening the payment screen. The other
     * button only cancels the dialog. The dialog is kept in moneyDialog so that onMsg and
     * onDestroy can close it.
     */
    private void showMoneyNotEnoughDialog() {
        moneyDialog = CommonUtil.createCenteredDialog(activity, null, CommonUtil.getStringRes(R.string.kk_money_not_enough_to_charge),
                CommonUtil.getStringRes(R.string.kk_charge_immediately), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        CommonSettings.getInstance().setPendingTag("501");
                        CommonUtil.startPaymentMethods(activity);
                        dialogInterface.dismiss();
                    }
                }, CommonUtil.getStringRes(R.string.kk_s_i_know), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                }, false);
    }

    @Override
    public void onMsgError(int code, String message) {
        switch (code) {
            case 1:
                showMoneyNotEnoughDialog();
                break;
            case 2:
                CommonUtil.showShortToast(activity, activity.getString(R.string.kk_money_not_enough));
                break;
            default:
                if (!TextUtils.isEmpty(message)) {
                    CommonUtil.showShortToast(activity, message);
                }
                break;
        }
    }

    @Override
    public void onCustomerClose(int value, long id, int type) {
        super.onCustomerClose(value, id, type);
        chatHelper.stopScroll();
    }

    @Override
    public void onSystemMessage(String nickname) {
        super.onSystemMessage(nickname);
        chatHelper.addNotice(nickname);
    }

    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    protected View userInfoLayout;

    protected RoomPopper popupManager;

    /**
     * Tapping the user info area opens the rank popup, passing currentUser.getBirthday() as the
     * target user id. Nothing happens before a user has arrived.
     */
    protected void initViews() {
        userInfoLayout = findView(R.id.user_info_layout);
        userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentUser != null) {
                    initRankPopup(currentUser.getBirthday());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        if (giftPanel != null) {
            giftPanel.onShow();
        }
        paused = false;
    }

    @Override
    public void onPause() {
        if (giftPanel != null) {
            giftPanel.onHide();
        }
        paused = true;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (anchorPanel != null) {
            anchorPanel.onActivityResult2(requestCode, resultCode, data);
        }
        if (reportManager != null) {
            reportManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds a four-item menu. Each item sends a report with level 1 to 4, in menu order, and
     * closes the menu.
     */
    private void showReportOptions() {
        final ReportContextMenu menu = new ReportContextMenu(activity);
        menu
                .addItem(
                        R.string.kk_user_report_red,
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                sendReport(1);
                                menu.dismiss();
                            }
                        });
        menu.addItem(R.string.kk_user_report_yellow, new View.OnClickListener() {
            public void onClick(View v) {
                sendReport(2);
                menu.dismiss();
            }
        });
        menu.addItem(R.string.kk_user_report_green, new View.OnClickListener() {
            public void onClick(View v) {
                sendReport(3);
                menu.dismiss();
            }
        });
        menu.addItem(R.string.kk_user_report_other, new View.OnClickListener() {
            public void onClick(View v) {
                sendReport(4);
                menu.dismiss();
            }
        });
        menu.showTitle();
        menu.show();
    }

    /**
     * A single-item menu whose entry opens the detailed report options and then dismisses itself.
     */
    protected void showReportDialog() {
        final ReportContextMenu menu = new ReportContextMenu(activity);
        menu.addItem(R.string.kk_user_report_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportOptions();
                menu.dismiss();
            }
        }).show();
    }

    /**
     * Builds a type-6 record. It copies getBirthday as the timestamp only when it is positive,
     * puts this.userId in startTime, and sets getCountry as the title only when it is non-empty.
     * With no currentUser, nothing is sent.
     */
    private void sendReport(int level) {
        if (currentUser != null) {
            RecordInfo info = new RecordInfo();
            info.setType(6);
            if (currentUser.getBirthday() > 0L)
                info.setTimestamp(currentUser.getBirthday());
            info.setStartTime(this.userId);
            if (!TextUtils.isEmpty(currentUser.getCountry()))
                info.setTitle(currentUser.getCountry());
            info.setLevel(level);
            if (reportManager != null) {
                reportManager.requestProjection(info, activity);
            }
        }

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }


    /**
     * The height argument is not used; only the shown flag changes.
     */
    public void setKeyboardShown(int height) {
        keyboardShown = true;
    }


    public void clearKeyboardShown() {
        keyboardShown = false;
    }

    protected boolean isKeyboardShown() {
        return this.keyboardShown;
    }

    /**
     * If the keyboard is up, it is hidden with HIDE_IMPLICIT_ONLY first. The chat bar is then
     * toggled, but only for the viewer role.
     */
    protected void handleRoomClick() {
        if (isKeyboardShown()) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    One2OneRoom.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

        }
        if (chatInputBar != null && isViewerRole()) {
            chatInputBar.toggle();
        }
    }

    protected boolean isViewerRole() {
        return viewerRole == 3;
    }

    protected void hideChatInput() {
        if (chatInputBar != null) {
            chatInputBar.onSlideStep();
        }
    }

    public void showChatInput() {
        if (chatInputBar != null) {
            chatInputBar.reset();
        }
    }

    /**
     * Resets pushStopped, then checks the ids. If either id is empty on KitKat or lower, the
     * preview start is wrapped in runAfterConfig, a request is sent and the method returns; the
     * preview starts once the response fills both ids. On newer SDKs a request is sent but
     * execution falls through, so setStreamInfo and startPreview run at once with the current
     * values, and the response later passes the real ids to the streamer.
     */
    protected void requestAppConfig() {
        this.pushStopped = false;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(channelId)) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                runAfterConfig = new DelayedTask() {
                    @Override
                    public void execute() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pushStreamer != null)
                                    pushStreamer.startPreview(PushSettings.getInstance().getPushMode());
                            }
                        });
                    }
                };
                requestAppIdAndChannel(userId, roomSource);
                return;
            } else {
                requestAppIdAndChannel(userId, roomSource);
            }
        }
        pushStreamer.setStreamInfo(appId, channelId);
        pushStreamer.startPreview(PushSettings.getInstance().getPushMode());
    }

    public void finishRoom() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Pomelo listening is removed first, so no room events arrive during teardown. Queued handler
     * work is dropped, so a pending preview start or delayed startPush cannot touch released
     * objects. The streamer is nulled after release, and asynchronous callbacks check for that
     * null. The phone listener is unregistered with LISTEN_NONE, and the bus key is cleared after
     * unregistering.
     */
    @Override
    public void onDestroy() {

        PomeloManager.getInstance().removeListener(this);

        mainHandler.removeCallbacksAndMessages(null);

        if (moneyDialog != null && moneyDialog.isShowing()) {
            moneyDialog.dismiss();
        }

        if (pushStreamer != null) {
            pushStreamer.release();
            pushStreamer = null;
        }
        if (presenter != null) {
            presenter.release();
        }


        if (anchorPanel != null) {
            anchorPanel.onBeforeShow();
            anchorPanel.onDestroy2();
        }
        if (giftPanel != null) {
            giftPanel.onDestroy2();
        }
        if (chatInputBar != null) {
            chatInputBar.release();
        }
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateListener = null;
        telephonyManager = null;
        if (reportManager != null) {
            reportManager.release();
        }
        if (busRegistrationKey != null) {
            TaskManager.getInstance().unregister(busRegistrationKey);
            busRegistrationKey = null;
        }
        if (msgRegistrationKey != null) {
            MessageCenter.getInstance().unregisterListener(msgRegistrationKey);
        }
        DebugLog.info(TAG, "onDestroy end");
    }

    protected void onFollowSuccess() {
    }

    protected void onCancelFollowSuccess() {
    }

    /**
     * Without an app id and channel the room cannot stream, so the user gets a toast and the
     * activity is finished.
     */
    protected void onAppIdFailed() {
        CommonUtil.showShortToastById(activity.getApplicationContext(), R.string.kk_1v1_get_appid_and_channelid_failed);
        finishRoom();
    }

    protected void setPushMicOn(boolean isOn) {
        // Stores 1 for on and 2 for off in the shared push settings, then lets the presenter
        // redraw its mic icon.
        PushSettings.getInstance().setMicState(isOn ? 1 : 2);
        if (presenter != null) {
            presenter.updateMicIcon();
        }
    }

    protected void setShowMicTip(boolean flag) {
        m_bShowMicTip = flag;
    }

    /**
     * Synchronized so that the check-run-clear sequence on runAfterConfig cannot run twice at
     * once. It does nothing until both ids are non-empty.
     */
    protected synchronized void runPendingCallback() {

        DebugLog.info(TAG, "checkRunAfterConfig  ****  **** mAppId = " + appId + " **** mChannelId = " + channelId + " **** runAfterGetConfig = "+ runAfterConfig);
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(channelId)) {
            if (runAfterConfig != null) {
                runAfterConfig.execute();
                runAfterConfig = null;
            }
        }
    }

    /**
     * Submits a TimedTask for the given user and source. On success both ids are stored in fields,
     * handed to the streamer if it still exists, and any deferred runAfterConfig work runs. On
     * failure onAppIdFailed closes the room.
     */
    public void requestAppIdAndChannel(long userId, int roomSource) {
        DebugLog.info(TAG, "requestMyAppIdAndChannelId **  request ** userId = " + userId + " ** roomSource = " + roomSource);
        TaskRegistry.getInstance().submit(new TimedTask(userId, roomSource, new ResultCallback<ChannelIdParser>() {
            @Override
            public void onResult(ChannelIdParser result) throws Exception {
                if (result.isSuccess()) {
                    appId = result.getAppId();
                    channelId = result.getChannelId();
                    if (pushStreamer != null) {
                        pushStreamer.setStreamInfo(appId, channelId);
                    }
                    runPendingCallback();
                } else {
                    onAppIdFailed();
                }
                DebugLog.info(TAG, "requestMyAppIdAndChannelId **  onResponse ** appId = " + appId + " ** channelId = "
                        + channelId + " ** p.getRc() = " + result.getCode());
            }
        }));
    }

    /**
     * Only onClose does anything: it hides the gift notice popup. isReady always reports true.
     */
    private RoomCallbacks.GiftCallback roomTimeCallback = new RoomCallbacks.EmptyGiftCallback() {
        @Override
        public void onAttach() {

        }

        @Override
        public void onClose() {
            anchorPanel.hidePopup();
        }

        @Override
        public void onDetach() {

        }

        @Override
        public void onOpen() {

        }

        @Override
        public boolean isReady() {
            return true;
        }
    };

    /**
     * Always allows management actions in the gift display panel.
     */
    RoomCallbacks.RoomMgrCallback roomMgrCallback = new RoomCallbacks.RoomMgrCallback() {
        @Override
        public boolean canManage() {
            return true;
        }
    };


    /**
     * Maps bottom-bar actions onto the subclass hooks: gift runs onPlayStarted, hang-up runs
     * onPlayStopped, popup confirm switches the camera, and the mic button runs onRoomClosed.
     */
    One2OneBottomBar.One2OneBottomActionListener playerCallback = new One2OneBottomBar.One2OneBottomActionListener() {
        @Override
        public void onGiftClick() {
            onPlayStarted();
        }

        @Override
        public void onHangUpClick() {
            onPlayStopped();
        }

        @Override
        public void onPopupConfirm() {
            if (pushStreamer != null) {
                pushStreamer.switchCamera();
            }
        }

        @Override
        public void onMicClick() {
            onRoomClosed();
        }
    };

    /**
     * Bridges streaming-engine events to this panel. Most events go straight to an abstract hook;
     * mode, mic and error events update shared settings or drive the restart loop.
     */
    PushEngineControl pushCallback = new PushEngineCallbackAdapter() {


        @Override
        public void onPushStart() {
        }

        @Override
        public void onPushError() {
        }

        // onFlip stores push mode 1 and startRecording stores mode 0; requestAppConfig later reads
        // this mode when it starts the preview.
        @Override
        public void onFlip() {
            PushSettings.getInstance().setPushMode(1);
        }

        @Override
        public void startRecording() {
            PushSettings.getInstance().setPushMode(0);
        }

        // Shows the mic-on tip unless it was suppressed once through setShowMicTip(false). It then
        // records the mic as on and logs a stat with OnOff set to 1. onMuted mirrors this with off
        // and 0.
        @Override
        public void onUnmuted() {
            if (m_bShowMicTip) {
                CommonUtil.showShortToast(activity, activity.getResources().getString(R.string.one2one_room_mic_on_tip));
            }else {
                m_bShowMicTip = true;
            }

            setPushMicOn(true);
            StatRemark.insertRemarkArgs("505", "50504", new String[]{"OnOff", "1"});

        }

        @Override
        public void onMuted() {
            if (m_bShowMicTip) {
                CommonUtil.showShortToast(activity, activity.getResources().getString(R.string.one2one_room_mic_off_tip));
            }else {
                m_bShowMicTip = true;
            }

            setPushMicOn(false);
            StatRemark.insertRemarkArgs("505", "50504", new String[]{"OnOff", "0"});

        }

        @Override
        public void onSnapshot(Bitmap bitmap) {

        }

        @Override
        public void setupRemoteVideo(long uid, SurfaceView view) {
            BaseOne2OneRoomPanel.this.onLocalVideo(uid, view);
            if (uid != AppSettings.getInstance().getCurrentUserId()) {
                restartPushCount = 0;
            }
        }

        @Override
        public void setupLocalVideo(long elapsed, SurfaceView view) {
            BaseOne2OneRoomPanel.this.onRemoteVideo(elapsed, view);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int elapsed) {
            BaseOne2OneRoomPanel.this.onStreamEvent(channel, elapsed);
        }

        @Override
        public void onUserJoined(int savedRole) {
            BaseOne2OneRoomPanel.this.onStatusChanged(savedRole);
        }

        @Override
        public void onRemoteUserStatus(long userId, int flag) {
            BaseOne2OneRoomPanel.this.onRoomModeChanged(userId, flag);
        }

        @Override
        public void onConnectionInterrupted() {
            BaseOne2OneRoomPanel.this.onBackgroundEntered();
        }

        @Override
        public void onConnectionLost() {
            BaseOne2OneRoomPanel.this.onForegroundEntered();
        }

        @Override
        public void stopPush() {
            pushStopped = true;
            onLiveStarted2();
        }

        @Override
        public Region getUserInfo(long userId) {
            return getRoomUser(userId);
        }

        @Override
        public void onErrorAudioDevice() {
            DebugLog.info(TAG, "onOpenCameraFailed *** 1 *** mCurrentRestartpushTime = " + restartPushCount
                    + " *** call stopPush ");
            if (!pushStopped) {
                if (restartPushCount >= 100) {
                    restartPushCount = 0;
                    BaseOne2OneRoomPanel.this.stopPush();
                    finishRoom();
                } else {
                    BaseOne2OneRoomPanel.this.stopPush();
                    restartPushCount++;
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.info(TAG, "onOpenCameraFailed *** 2 ****** call startPush ");
                            startPush();
                        }
                    }, 100);

                }
            }

        }
    };


    /**
     * Empty by default. Subclasses override it so that the delayed restart in onErrorAudioDevice
     * has something to start.
     */
    protected void startPush() {

    }

    protected abstract void onStreamEvent(String stream, int joinRoomTime);

    protected abstract void onStatusChanged(int status);

    protected abstract void onRoomModeChanged(long userId, int remoteMode);

    /**
     * 停止推流
     */
    protected abstract void stopPush();

    protected abstract  Region getRoomUser(long userId);

    protected abstract void onLiveStarted2();

    protected abstract void onRemoteVideo(long userId, SurfaceView view);

    protected abstract void onLocalVideo(long systemId, SurfaceView view);

    protected abstract void onPlayStopped();

    protected abstract void onPlayStarted();

    protected abstract void onForegroundEntered();

    protected abstract void onBackgroundEntered();

    protected abstract void onRoomClosed();

    protected abstract T createPresenter();

    protected abstract void onConfigReady();

    protected abstract void showInvalidDialog();

    protected abstract void onReportSuccess();

    protected abstract void onIncomingCall();


    @Override
    public void onResult(BaseParser result) throws Exception {
        if (result instanceof FollowFansParser) {
            if (result.isSuccess()) {
                if (rankPopup != null && popupManager.isShowing()) {
                    rankPopup.onAttentionChanged(true, ((FollowFansParser) result).getFollowId());
                }
                CommonUtil.showShortToastById(activity, R.string.kk_follow_success);
                onFollowSuccess();
            }
        } else if (result instanceof UnfollowParser) {
            if (result.isSuccess()) {
                if (rankPopup != null && popupManager.isShowing()) {
                    rankPopup.onAttentionChanged(false, ((UnfollowParser) result).getFollowId());
                }
                CommonUtil.showShortToastById(activity, R.string.kk_cancel_follow_success);
                onCancelFollowSuccess();
            }
        } else if (result instanceof ParseResult) {
            switch (((ParseResult) result).getStatus()) {
                case -65497:
                    DebugLog.info("yhw", "onResponse  TYPE_SHOW_INVALID_DLG");
                    showInvalidDialog();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onGiftReceived(GiftInfo giftInfo) {
        super.onGiftReceived(giftInfo);
        Gift gift = GiftManager.getInstance().getGiftById(giftInfo.giftId);
        if (gift != null) {
            if (!gift.isSelected()) {
                giftPanel.onGiftMessage(giftInfo.count, userId, gift.isSelected(), giftInfo.giftId, gift.getType(),
                        GiftManager.getInstance().getGiftUrlByType(giftInfo.giftId, gift.getType()), giftInfo.time);
            }
        }
    }


    @Override
    public void onSocketRelease() {
        finishRoom();
    }

    @Override
    public void onError(Exception e) {
        finishRoom();
    }

    @Override
    public void onError(int err, int actionId) {
        finishRoom();
    }

    @Override
    public void onVideoProceedTime(long start) {
        if (presenter != null) {
            presenter.correctLiveTime(start);
        }
    }

    @Override
    public void onUserInfo(UserInfo2 info) {
        super.onUserInfo(info);
        this.currentUser = info;
    }

    /**
     * The service may be unavailable; in that case the listener is created but never registered,
     * and onDestroy skips the unregister.
     */
    private void initPhoneListener() {
        telephonyManager = (TelephonyManager) activity.getSystemService(
                One2OneRoom.TELEPHONY_SERVICE);
        phoneStateListener = new CallStateListener(this);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Each call builds a new popup and replaces the previous reference. The last argument is true
     * for non-anchors. Action type 8 closes the popup, and both info clicks open the report
     * dialog. The popup is shown centred at the top, and then the rank-match data is requested for
     * the same user.
     */
    protected void initRankPopup(long targetUserId) {
        rankPopup = new RankPopup(activity, targetUserId, !this.isAnchor);
        rankPopup.setActionListener(new RoomMemMenuPop.ActionListener() {
            @Override
            public void onMemberAction(int actionType, long senderId, String senderName, boolean isForbidden, String name, boolean onMyGuard) {
                switch (actionType) {
                    case 8:
                        popupManager.dismiss();
                        break;
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onSelfInfoClick(RecordInfo senderInfo) {
                showReportDialog();
            }

            @Override
            public void onOtherInfoClick(RecordInfo receiverInfo) {
                showReportDialog();
            }
        });
        popupManager.setContent(rankPopup);
        popupManager.showAlignedTop(Gravity.CENTER);

        requestRankMatch(targetUserId);
    }

    /**
     * On success with data, the PK rank section is filled. Two specific failure codes hide that
     * section, and other failures leave the popup unchanged. rankPopup is re-checked because the
     * reply may arrive after the popup has been replaced or cleared.
     */
    private void requestRankMatch(final long targetUserId) {
        TaskRegistry.getInstance().submit(new UserRankMatchRequest(activity, targetUserId, new ResultCallback<GenericParser<UserRankMatchInfo>>() {
            @Override
            public void onResult(GenericParser<UserRankMatchInfo> result) throws Exception {
                if (result.isSuccess()) {
                    UserRankMatchInfo matchInfo = result.getData();
                    if (matchInfo != null && rankPopup != null) {
                        rankPopup.showPkRank(matchInfo);
                    }
                } else if (result.getCode() == 5106040201L || result.getCode() == 10000000L) {
                    if (rankPopup != null) {
                        rankPopup.hidePkRank();
                    }
                }
            }
        }));
    }

    @Override
    public void onMsg(AppMessage msg) {

        int msgType = msg.getMessageType();
        long rc = msg.getRc();

        switch (msgType) {
            case 10005030:
                if (rc == 0 && moneyDialog != null) {
                    if (AppSettings.getInstance().getBalance() >= requiredBalance) {
                        moneyDialog.cancel();
                    }
                }
                break;
        }
    }
}
