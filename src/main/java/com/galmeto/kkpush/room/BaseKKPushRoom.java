/*
 * Runs a broadcaster's live room. It builds the push pages, creates a PushManager2 for the current
 * push type, and starts a live through a chain of callbacks. A push url is fetched once the pages
 * exist. startPush then connects the room socket, and the socket's open callback sends the
 * start-live message. A TYPE_START_PUSH result in onResult finally calls callStartPush. Work that
 * must wait for one of these steps is held in PendingAction fields, each run once and cleared. A
 * push type change releases the manager and rebuilds it later on mainHandler, and manager, socket
 * and task events reach the page fragments through roomListener.
 */
package com.galmeto.kkpush.room;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.engine.kklivepush.KKLiveEngine;
import com.galmeto.engine.render.KkGLSurfaceView;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.cfg.EnvConfig;
import com.galmeto.kkcommon.k.LayoutType;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.manager.callback.SocketUrlRequest;
import com.galmeto.kkcommon.net.manager.callback.TimedTask;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.net.message.RoomSocketManager;
import com.galmeto.kkcommon.net.message.SocketMessageBase;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ChannelIdParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.RoomSocketParser;
import com.galmeto.kkcommon.room.PendingRoomQueue;
import com.galmeto.kkcommon.room.audio.AudioFocusManager;
import com.galmeto.kkcommon.struct.CloneableState;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DeviceUtils;
import com.galmeto.kkcommon.util.DownloadManager2;
import com.galmeto.kkcommon.util.LifecycleDispatcher;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.kkpush.R;
import com.galmeto.kkpush.manager.CombinedPushHandler;
import com.galmeto.kkpush.manager.FocusGestureHandler;
import com.galmeto.kkpush.manager.PushManager2;
import com.galmeto.kkpush.message.HandlerMapProvider;
import com.galmeto.kkpush.notification.NotificationHelper;
import com.galmeto.kkpush.notification.NotificationMessage;
import com.galmeto.kkpush.room.RoomControl;

import io.agora.rtc.IRtcEngineEventHandler;

import java.io.File;

import org.cocos2dx.lib.GiftPlayCenter;

/**
 * Abstract host activity: subclasses supply the page fragments (createPushPage, createDefaultPage)
 * and the ids of the root view, surface container and fragment container. As the ResultCallback it
 * implements, it is registered with TaskManager in onCreate, and its onResult switches on the
 * parsed result type. It is also registered as a LifecycleDispatcher listener in onCreate and
 * released in onDestroy.
 */
public abstract class BaseKKPushRoom extends CommonRoom<RoomViewListener> implements ResultCallback<BaseParser>, LifecycleDispatcher.LifecycleListener {
    private static final String TAG = BaseKKPushRoom.class.getSimpleName();

    /**
     * Read-only view of the room's current mode flags. It is handed to PushManager2 as
     * pushStateProvider, so the manager reads the room's live values instead of a snapshot taken
     * at construction.
     */
    public interface PushState {
        boolean isPkPush();

        boolean isDanceMode();

        boolean isFaceDancePush();

        boolean isMicPush();
    }

    //当前显示的页面ID
    private int currentPage = RoomConstants.RoomFlags.PAGE_PORTRAIT;
    //直播方向
    private int screenType = RoomConstants.RoomFlags.PAGE_PORTRAIT;
    /**
     * Room source sent with socket connects and the start-live message. It is 9 by default, 17 in
     * audio push and 20 for full screen. initDataFromIntent may take it from the intent, and a
     * value of 20 there forces normal push.
     */
    private int roomSource = 9;
    //推流类型
    private int pushType = 1;
    // agora 参数
    private String appId;
    /**
     * Agora channel id, paired with appId. Both start from CommonSettings in onCreate and are
     * replaced by setAgoraConfig or requestMyAppIdAndChannelId. Non-normal pushes request them
     * when either is empty, and setAudioMode clears both so the rebuilt manager requests them
     * again.
     */
    private String channelId;

    //ROOM_ID
    private long roomId;
    /**
     * Id of the other side, set by setPkUser; getPkOrRoomId returns it instead of roomId for PK
     * and face-dance pushes.
     */
    private long pkUserId;
    /**
     * Room source of the other side; getPushSource uses it only in PK push, not in face-dance
     * push.
     */
    private int pkRoomSource;
    /**
     * Room info from the TYPE_ROOM_INFO result, with its room id and source overwritten by this
     * room's own values before it is stored.
     */
    private GiftBundle roomInfo;
    //长链接 地址
    private String socketUrl;
    /**
     * Key returned by TaskManager.registerWithAlias in onCreate; onDestroy unregisters with it and
     * nulls it so the unregister runs at most once.
     */
    private String registerKey;

    /**
     * Shared push socket from RoomSocketManager.acquirePush in initSocket; onDestroy calls
     * RoomSocketManager.releasePush when it was acquired.
     */
    protected RoomSocketManager socketManager;
    /**
     * Null from releasePushManager until the delayed initPushManager of a push type change runs.
     * It also stays null while a non-normal push waits for its Agora ids, because initPushManager
     * returns before building it.
     */
    private PushManager2 pushManager;
    /**
     * Built lazily by initPushCallback and nulled by releasePushManager. onSocketCreated and the
     * PK restart in changePushMode check it for null to tell whether a rebuild is under way.
     */
    private CombinedPushHandler pushListener;
    /**
     * Fan-out of view events to the fragments held by RoomManager. It is built in onCreate before
     * initPushManager, which reads it through getSurfaceLayoutParams when laying out a PK surface.
     */
    RoomViewListener roomListener;
    private ImageView backgroundImageView;
    /**
     * Local preview surface: either a KkGLSurfaceView made by createSurfaceLayout, or, on KitKat
     * and older, the surface reported by onLocalSurfaceCreated. removeSurfaceView nulls it so the
     * next initPushManager starts from a fresh one.
     */
    private SurfaceView surfaceView;
    private ImageView focusIcon;
    private ScaleAnimation focusAnimation;
    /**
     * Touch handler built on the surface by createFocusIcon; it drives the focus icon animation
     * and roomListener.onFocus, and onDestroy releases it.
     */
    private FocusGestureHandler surfaceTouchHandler;
    /**
     * Last path given to setEmotionPath, replayed into the new manager after every delayed rebuild
     * so the effect survives a push type change.
     */
    private String pendingText;
    /**
     * Set by restartPush and cleared when callStartPush starts the push again; while it is true, a
     * TYPE_LIVE_FINISH_INFO result is ignored so the stop done by the restart does not end the
     * room.
     */
    private boolean isRePushing = false;
    /**
     * Width over height of the full-screen surface, passed to startDanceGame. It stays 0.5625
     * (9/16) until the full-screen branch of getSurfaceLayoutParams recomputes it.
     */
    private float surfaceRatio = 0.5625f;

    /**
     * Set when a tap starts the focus animation and cleared by hideFocusIcon; while set, further
     * taps neither move the icon nor reach pushManager.onTouch.
     */
    private boolean focusAnimating = false;
    // 是否已经获取推流地址
    private boolean pushUrlReady = false;
    /**
     * Time of the last push url success. isPushUrlValid treats the url as stale 300000 ms (5
     * minutes) after it, and a failure resets it to 0.
     */
    private long pushUrlTime;
    /**
     * Parameter object created in initSocket and passed to every socket connect made in this
     * class; onDestroy drops it.
     */
    protected HandlerMapProvider pushParams;
    //推流模式
    private int liveMode = 4;
    //连接长链接的耗时
    protected long socketCreateDuration;
    /**
     * Start of the socket timing, reset in onCreate and onNewIntent; the socket open callback
     * stores the elapsed time in socketCreateDuration.
     */
    private long startTime;
    /**
     * The one retry dialog at a time: each retry dialog dismisses the previous one before showing,
     * and onPushSuccess dismisses it.
     */
    private Dialog netDialog;
    /**
     * Notification used for the living tip while the app is in the background; onDestroy releases
     * the helper and nulls this field.
     */
    private NotificationHelper liveNotification;

    /**
     * Set by TYPE_SHOW_INVALID_DLG and cleared by LOG_IN. While it is set, the live-finish result
     * is ignored after the forced stopPush.
     */
    private boolean isLoginInvalid = false;

    /**
     * Set when the server refuses the start (TYPE_START_PUSH false) and cleared by onStartPush. A
     * PK rebuild in changePushMode resends the start while it is set.
     */
    private boolean pushStartPending = false;

    /**
     * Run once by runAfterConfigReady when both Agora ids are known. initPushManager sets it to
     * rebuild itself, and callStartPush sets it to start the push.
     */
    PendingAction runAfterGetConfig;
    /**
     * Run once by onGetSocketUrl; reconnectSocket sets it to startPush. When it is null,
     * onGetSocketUrl starts the push on its own if a live page is shown.
     */
    PendingAction runAfterGetSocketUrl;
    /**
     * Run once by onGetPushUrlSuccess; startPush and changePushMode set it so the socket connect
     * or push start waits for a fresh push url.
     */
    PendingAction runAfterGetPushUrl;
    /**
     * Dance game start or stop waiting for a live push, set by onDanceModeChange for a real game
     * and run once by checkIsNeedBeginDanceGame.
     */
    private PendingAction runAfterPushSuccess;
    /**
     * Work to run once after resetToNormalPush has rebuilt the manager; updatePageLayout sets it
     * for landscape, and onSocketCreated may chain a start onto it.
     */
    private PendingAction runAfterPushRestart;

    /**
     * Taken from an intent push_type of 5 (4 for needAutoPk below). Either flag skips the default
     * page, delays onPageVisible by a second, and makes onFragmentInited request matching and
     * start the push.
     */
    private boolean needAutoDance = false;
    private boolean needAutoPk = false;

    /**
     * Dance mode flag from onDanceModeChange, kept apart from pushType; beginDanceGame refuses to
     * start while it is false.
     */
    private boolean danceMode = false;
    /**
     * Source user of the dance, -1 until onDanceModeChange gets a positive id. The volume calls in
     * beginDanceGame and stopDanceGame run only for a positive id that is not the own user id.
     */
    private long danceSourceUserId = -1;
    /**
     * Built once by getFaceDanceListener and reused for every later game.
     */
    private GiftPlayCenter.FaceDanceListener faceDanceListener;
    /**
     * Remote stream surface from onRemoteSurfaceCreated; onCrazyTimeBegin captures a frame from
     * it.
     */
    public SurfaceView streamSurfaceView;

    private boolean fragmentsLoading = false;
    /**
     * Set at the end of initPushPages; updatePageLayout does nothing before it.
     */
    private boolean fragmentsInited = false;

    /**
     * Tracks onPause and onResume; while paused, taps do not show the focus icon.
     */
    private boolean paused = false;
    /**
     * Set when the finish dialog is confirmed, cleared again in onResume.
     */
    private boolean finishClicked = false;
    /**
     * Push url retries since the last success; reGetPushUrl shows the error dialog once it reaches
     * 3. socketRetryCount below counts the same way for socket url requests.
     */
    private int pushUrlRetryCount = 0;
    private int socketRetryCount = 0;
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that builds the activity. onDestroy removes its pending work and nulls it.
     */
    private Handler mainHandler = new Handler();
    /**
     * Set by showLivingTip so dismissLivingTip stops the notification only when one was shown.
     */
    private boolean livingTipShown = false;
    /**
     * Transaction shared by beginTransaction, the add, show, hide and remove calls, and
     * commitTransaction; each change must begin a new one before using it.
     */
    private FragmentTransaction fragmentTransaction;

    /**
     * Tri-state: null until the first onNavigationShow or onNavigationHide, then the last value
     * reported.
     */
    Boolean navigationShown = null;
    /**
     * Set by changeDanceEndState and reset by onDanceModeChange. While it is set, navigation
     * changes keep the half-width dance layout instead of the normal surface layout.
     */
    boolean punished = false;
    boolean fullScreenFlag = true;
    /**
     * Starts true. The system UI listener forwards a change to the fragment while it is true, and
     * when it is false it swallows one change and sets it back to true.
     */
    boolean ignoreNextUiChange = true;

    /**
     * Example: in PK or face-dance push with pkUserId 42, 42 is returned; in normal, mic or audio
     * push, roomId is returned.
     */
    public long getPkOrRoomId() {
        return (isPkPush() || isFaceDancePush()) ? pkUserId : roomId;
    }

    /**
     * Only PK push uses the other side's room source; face-dance push uses its own source even
     * though getPkOrRoomId returns pkUserId there.
     */
    public int getPushSource() {
        return isPkPush() ? pkRoomSource : getRoomSource();
    }

    private View rootView;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(getIntent().getExtras());
    }

    /**
     * Sets the other side's id and source. Call it before a PK config request, since
     * requestMyAppIdAndChannelId is given getPkOrRoomId and getPushSource.
     */
    public void setPkUser(long userId, int roomSource) {
        pkUserId = userId;
        pkRoomSource = roomSource;
    }

    /**
     * Setup order matters here. The intent data selects the push type and page flags, the socket
     * is acquired, and the listener exists before the pages and manager that use it.
     * onFragmentInited runs last because it asks the push manager for a push url.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.info(TAG, "roomlife onCreate()");
        DebugLog.info(TAG, "id=====>  " + getTaskId());
        // Restores saved extras before super.onCreate. The intent extras are read again further
        // down; roomId and roomSource fall back to the restored values, while screenType always
        // resets to portrait when it is absent.
        if (savedInstanceState != null) {
            initDataFromIntent(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        PushSettings.getInstance().setVideoEnabled(true);
        KKCommonApplication.getInstance().setLoaded(true);
        // Start from the stored Agora ids; when either is empty, initPushManager requests them for
        // a non-normal push.
        appId = CommonSettings.getInstance().getMyAgoraAppId();
        channelId = CommonSettings.getInstance().getMyAgoraChannelId();
        liveNotification = NotificationHelper.getInstance(this).getInstanceFor(ResUtil.getDrawableId("app_icon"));
        // Delivers an event with id -65498 under the name BaseKKRoom; the result of the delivery
        // is not used here.
        TaskManager.getInstance().deliverEvent("BaseKKRoom", new BaseRequest() {
            @Override
            public int getId() {
                return -65498;
            }
        });

        LifecycleDispatcher.init();
        LifecycleDispatcher.register(this);
        initSystemUiListener();
        // Registers the room under an alias; the returned key is kept for onDestroy.
        registerKey = TaskManager.getInstance().registerWithAlias(this, "BaseKKPushRoom");
        // Single-target events go to getFragment(currentPage) or getCurrentFragment(), and
        // broadcast events (push type, room info, finish) visit every fragment. Methods not
        // overridden here fall back to the interface defaults.
        roomListener = new RoomViewListener() {
            @Override
            public void onSocketConnecting() {
                RoomViewListener.super.onSocketConnecting();
            }

            @Override
            public void requestDanceMatching() {
                RoomManager.getInstance().getFragment(currentPage).requestDanceMatching();
            }

            @Override
            public void requestPkMatching() {
                RoomManager.getInstance().getFragment(currentPage).requestPkMatching();
            }

            @Override
            public void onDanceModeStart(boolean isStart) {
                RoomManager.getInstance().getFragment(currentPage).onDanceModeStart(isStart);
            }

            @Override
            public void onDanceModeEnd(boolean start) {
                RoomManager.getInstance().getFragment(currentPage).onDanceModeEnd(start);
            }

            @Override
            public void onDanceScore(int count, int isAudio, boolean end) {
                RoomManager.getInstance().getFragment(currentPage).onDanceScore(count, isAudio, end);
            }

            @Override
            public boolean handleBackPressed(boolean chargeLimit) {
                return RoomManager.getInstance().getFragment(currentPage).handleBackPressed(chargeLimit);
            }

            @Override
            public void onPushSuccess() {
                RoomManager.getInstance().getFragment(currentPage).onPushSuccess();
            }

            @Override
            public void onPushFailed() {
                RoomManager.getInstance().getFragment(currentPage).onPushFailed();
            }

            @Override
            public void onPushInterrupted() {
                RoomManager.getInstance().getFragment(currentPage).onPushInterrupted();
            }

            @Override
            public void onPushEnd() {
                RoomManager.getInstance().getFragment(currentPage).onPushEnd();
            }

            @Override
            public void showTip(int flag, String msg) {
                RoomManager.getInstance().getFragment(currentPage).showTip(flag, msg);
            }

            @Override
            public void refreshView() {
                // A failure in the fragment's refresh is printed and swallowed so the caller
                // continues.
                try {
                    RoomManager.getInstance().getFragment(currentPage).refreshView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLiveFinished(CloneableState cs) {
                try {
                    RoomManager.getInstance().getFragment(currentPage).onLiveFinished(cs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPushTypeChanged(final int pushType) {
                RoomManager.getInstance().forEachFragment(new RoomManager.FragmentVisitor() {
                    @Override
                    public void visit(int key, BaseRoomFragment fragment) {
                        fragment.onPushTypeChanged(pushType);
                    }
                });
            }

            @Override
            public void onRoomInfoInited() {
                RoomManager.getInstance().forEachFragment(new RoomManager.FragmentVisitor() {
                    @Override
                    public void visit(int key, BaseRoomFragment fragment) {
                        // Each fragment is marked inited before it is told, so the flag is already
                        // set when its onRoomInfoInited runs.
                        fragment.setRoomInfoInited(true);
                        fragment.onRoomInfoInited();
                    }
                });
            }

            @Override
            public void onFinishClicked() {
                RoomManager.getInstance().forEachFragment(new RoomManager.FragmentVisitor() {
                    @Override
                    public void visit(int key, BaseRoomFragment fragment) {
                        fragment.onFinishClicked();
                    }
                });
            }

            @Override
            public void onFocus(float rawX, float rawY) {
                RoomManager.getInstance().getCurrentFragment().onFocus(rawX, rawY);
            }

            @Override
            public void onLogin() {
                RoomManager.getInstance().getCurrentFragment().onLogin();
            }

            @Override
            public void onLogout() {
                RoomManager.getInstance().getCurrentFragment().onLogout();
            }

            @Override
            public void onAudioModeChanged(boolean isAudioPush) {
                RoomManager.getInstance().getCurrentFragment().onAudioModeChanged(isAudioPush);
            }

            @Override
            public void onCameraOpened() {
                RoomManager.getInstance().getCurrentFragment().onCameraOpened();
            }

            @Override
            public void onCameraClosed() {
                RoomManager.getInstance().getCurrentFragment().onCameraClosed();
            }

            @Override
            public void onFlashOn() {
                RoomManager.getInstance().getCurrentFragment().onFlashOn();
            }

            @Override
            public void onFlashOff() {
                RoomManager.getInstance().getCurrentFragment().onFlashOff();
            }

            @Override
            public void onMicOn() {
                RoomManager.getInstance().getCurrentFragment().onMicOn();
            }

            @Override
            public void onMicOff() {
                RoomManager.getInstance().getCurrentFragment().onMicOff();
            }

            @Override
            public void onVideoEnabled() {
                RoomManager.getInstance().getCurrentFragment().onVideoEnabled();
            }

            @Override
            public void onVideoDisabled() {
                RoomManager.getInstance().getCurrentFragment().onVideoDisabled();
            }

            @Override
            public void onCostChanged(int cost) {
                RoomManager.getInstance().getCurrentFragment().onCostChanged(cost);
            }

            @Override
            public void onLeftTimeChanged(int leftTime) {
                RoomManager.getInstance().getCurrentFragment().onLeftTimeChanged(leftTime);
            }

            @Override
            public void onVideoQualityChanged(int videoQuality) {
                RoomManager.getInstance().getCurrentFragment().onVideoQualityChanged(videoQuality);
            }

            @Override
            public void onPushCostChanged(int pushCost) {
                RoomManager.getInstance().getCurrentFragment().onPushCostChanged(pushCost);
            }

            @Override
            public void onTimedPriceChanged(int pushTimedPrice) {
                RoomManager.getInstance().getCurrentFragment().onTimedPriceChanged(pushTimedPrice);
            }

            @Override
            public void onRoomShown() {
                RoomManager.getInstance().getCurrentFragment().onRoomShown();
            }

            @Override
            public void onRemoteSurface(long userId, SurfaceView surfaceView) {
                RoomManager.getInstance().getCurrentFragment().onRemoteSurface(userId, surfaceView);
            }

            @Override
            public void onStreamEvent(String mixId, int value) {
                RoomManager.getInstance().getCurrentFragment().onStreamEvent(mixId, value);
            }

            @Override
            public Region getUserRegion(long userId) {
                return RoomManager.getInstance().getCurrentFragment().getUserRegion(userId);
            }

            @Override
            public void onNetworkChanged(int netType) {
                RoomManager.getInstance().getCurrentFragment().onNetworkChanged(netType);
            }

            @Override
            public void onNetworkQuality(long networkQuality, int loss) {
                RoomManager.getInstance().getCurrentFragment().onNetworkQuality(networkQuality, loss);
            }

            @Override
            public void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakerInfo, int totalVolume) {
                RoomManager.getInstance().getCurrentFragment().onAudioVolume(speakerInfo, totalVolume);
            }

            @Override
            public void onRemoteUserLeft(int state) {
                RoomManager.getInstance().getCurrentFragment().onRemoteUserLeft(state);
            }

            @Override
            public void onRtcJoined() {
                RoomManager.getInstance().getCurrentFragment().onRtcJoined();
            }

            @Override
            public void onRtcLeft() {
                RoomManager.getInstance().getCurrentFragment().onRtcLeft();
            }

            @Override
            public void onRtcReconnecting() {
                RoomManager.getInstance().getCurrentFragment().onRtcReconnecting();
            }

            @Override
            public void onRtcReconnected() {
                RoomManager.getInstance().getCurrentFragment().onRtcReconnected();
            }

            @Override
            public void onRtcConnectionLost() {
                RoomManager.getInstance().getCurrentFragment().onRtcConnectionLost();
            }

            @Override
            public void onRtcError() {
                RoomManager.getInstance().getCurrentFragment().onRtcError();
            }

            @Override
            public void onSnapshot(Bitmap bmp) {
                RoomManager.getInstance().getCurrentFragment().onSnapshot(bmp);
            }
        };
        // Read the intent data before anything that depends on pushType, roomSource, screenType or
        // the auto flags.
        initDataFromIntent(getIntent().getExtras());
        // Hands the room source to EnvConfig; onDestroy resets EnvConfig.
        EnvConfig.getInstance().setPendingId(getRoomSource());
        socketCreateDuration = 0;
        startTime = System.currentTimeMillis();
        initSocket();
        rootView = this.findViewById(getRootViewId());
        backgroundImageView = (ImageView) findViewById(R.id.bg_image_view);
        // Builds the pages before the manager, since changePageType sets currentPage, which
        // initPushManager passes to PushManager2 and uses for the surface layout.
        initPushPages();
        initPushManager();

        // When initPushManager deferred itself waiting for Agora ids, pushManager is still null
        // here and the push url request inside is skipped.
        onFragmentInited();
    }

    /**
     * Ignored unless both values are non-empty. An existing manager gets the new ids at once;
     * otherwise initPushManager sends them when it builds one.
     */
    public void setAgoraConfig(String appId, String channelId) {
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(channelId)) {
            this.appId = appId;
            this.channelId = channelId;
            if (null != pushManager) {
                pushManager.sendMessage(this.appId, this.channelId);
            }
        }
    }

    /**
     * Fetches Agora ids for the given user and source. It returns at once when both ids are
     * already set, so a pending runAfterGetConfig is not run from here in that case.
     */
    public void requestMyAppIdAndChannelId(final long userId, final int roomSource) {
        DebugLog.info(TAG, "requestMyAppIdAndChannelId **  request ** userId = " + userId + " ** roomSource = " + roomSource +
                " **** mAppId = " + appId + " **** mChannelId = " + channelId);
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(channelId))
            return;
        // The task result arrives in the callback below; on success the ids reach the fields, the
        // manager and runAfterConfigReady in that order.
        TaskRegistry.getInstance().submit(new TimedTask(userId, roomSource, new ResultCallback<ChannelIdParser>() {
            @Override
            public void onResult(ChannelIdParser result) throws Exception {
                String appId = "";
                String channelId = "";
                if (result.isSuccess()) {
                    appId = result.getAppId();
                    channelId = result.getChannelId();
                    // Only non-PK pushes store the ids in CommonSettings, so the next onCreate
                    // starts from them; PK ids stay in the fields only.
                    if (!isPkPush()) {
                        CommonSettings.getInstance().setMyAgoraAppId(appId);
                        CommonSettings.getInstance().setMyAgoraChannelId(channelId);
                    }
                    BaseKKPushRoom.this.appId = appId;
                    BaseKKPushRoom.this.channelId = channelId;
                    if (null != pushManager) {
                        pushManager.sendMessage(BaseKKPushRoom.this.appId, BaseKKPushRoom.this.channelId);
                    }
                    // Runs the deferred init or start that was waiting for these ids.
                    runAfterConfigReady();
                } else {
                    // A failed request ends the room through the finish dialog; the fields keep
                    // their old values.
                    CommonUtil.showFinishDialog(BaseKKPushRoom.this, R.string.kk_room_force_exit_1);
                }
                DebugLog.info(TAG, "requestMyAppIdAndChannelId **  onResponse ** appId = " + appId + " ** channelId = " + channelId);
            }
        }));
    }

    /**
     * Reads room data from extras, doing nothing on null. Push types 5 and 4 set PushSettings mode
     * 1 and the auto flags but leave this.pushType unchanged. Example: push_type 5 with a current
     * type of 1 leaves pushType 1 and needAutoDance true; push_type 2 sets pushType 2.
     */
    protected void initDataFromIntent(Bundle extras) {
        if (extras != null) {
            roomId = extras.getLong("roomId", roomId);
            roomSource = extras.getInt("roomSource", roomSource);
            screenType = extras.getInt("screenType", RoomConstants.RoomFlags.PAGE_PORTRAIT);
            // This local shadows the field; only the final else branch copies it into
            // this.pushType.
            int pushType = extras.getInt("push_type", PushSettings.getInstance().getPushMicMode());
            if (pushType == 5) {
                PushSettings.getInstance().setPushMode(1);
                needAutoDance = true;
            } else if (pushType == 4) {
                PushSettings.getInstance().setPushMode(1);
                needAutoPk = true;
            } else {
                this.pushType = pushType;
            }
            // Room source 20 overrides whatever push type was read and forces normal push (type
            // 1).
            if (roomSource == 20) {
                PushSettings.getInstance().setPushMode(1);
                this.pushType = 1;
            }
            DebugLog.info(TAG, "initDataFromIntent ** requestPushType = " + pushType + " *** mNeedAutoRequestDanceMatching = " + needAutoDance
                            + " *** mCurrentPushType = " + this.pushType
            );

        }
    }

    /**
     * Builds the push callback and the push manager for the current push type, then the focus
     * icon. Normal push always gets a surface and a manager with mode argument 0. Non-normal
     * pushes need both Agora ids first.
     */
    private void initPushManager() {
        initPushCallback();
        if (!isNormalPush()) {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(channelId)) {
                //以防没有AppId和channelId的情况
                if (isAudioPush() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT
                        ) {
                    /** 语音连麦直接在 拿到AppId和channelId之后 再初始化页面*/
                    runAfterGetConfig = new PendingAction() {
                        @Override
                        public void perform() {
                            initPushManager();
                        }
                    };
                    requestMyAppIdAndChannelId(getPkOrRoomId(), getPushSource());
                    return;
                } else {
                    // Other video pushes continue with empty ids; the request callback sends the
                    // real ids to the manager once they arrive.
                    requestMyAppIdAndChannelId(getPkOrRoomId(), getPushSource());
                }


            }
            // create surface
            if (!isAudioPush() && (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)) {
                createSurfaceLayout();
            }
            // create push manager
            if (pushManager == null) {
                if (!isAudioPush()) {
                    // Video pushes get mode argument 2 and the preview surface, audio pushes mode
                    // argument 3 and no surface; an existing manager is reused as is.
                    pushManager = new PushManager2(this, roomId, 2, (KkGLSurfaceView) surfaceView, this.currentPage, pushListener, pushStateProvider);
                } else {
                    pushManager = new PushManager2(this, roomId, 3, pushListener);
                }
            }
            // Sent on every call, including with empty ids in the non-deferred branch.
            pushManager.sendMessage(appId, channelId);

            if (!isAudioPush()) {
                // start preview
                if (screenType == RoomConstants.RoomFlags.PAGE_FULL_SCREEN) {
                    pushManager.setBeautyLevel(0);
                } else {
                    pushManager.startPreview();
                }
            }
        } else {
            // create surface
            createSurfaceLayout();
            // create push manager
            if (pushManager == null) {
                pushManager = new PushManager2(this, roomId, 0, (KkGLSurfaceView) surfaceView, this.currentPage, pushListener, pushStateProvider);
                // start preview
                if (screenType == RoomConstants.RoomFlags.PAGE_FULL_SCREEN) {
                    PushSettings.getInstance().setCameraId(0);
                    pushManager.setBeautyLevel(0);
                } else {
                    pushManager.startPreview();
                }
            }
        }
        // 添加聚焦图片
        createFocusIcon();
    }

    /**
     * Push type codes: 1 normal, 2 mic, 3 audio, 4 PK, 5 face dance. pushType is changed by
     * initDataFromIntent, setAudioMode, changePushMode and resetToNormalPush.
     */
    public boolean isNormalPush() {
        return pushType == 1;
    }

    public boolean isAudioPush() {
        return pushType == 3;
    }

    public boolean isMicPush() {
        return pushType == 2;
    }

    public boolean isPkPush() {
        return pushType == 4;
    }

    public boolean isFaceDancePush() {
        return pushType == 5;
    }

    /**
     * Independent of pushType: set by onDanceModeChange, so it can be true in practice mode
     * without a face-dance push.
     */
    public boolean isDanceMode() {
        return danceMode;
    }

    /**
     * Every type other than normal (1).
     */
    private boolean isSpecialPush() {
        return pushType == 2 || pushType == 3 || pushType == 4 || pushType == 5;
    }

    /**
     * Allows only types 1..5 that differ from the current one, and only while in normal push (type
     * 1) or when leaving mic push for normal push; other changes from mic, audio, pk or face-dance
     * mode must be forced.
     */
    private boolean canChangePushType(int newType) {
        // Examples: from 1 to 2 is allowed, and from 2 to 1 is allowed. From 2 to 4, from 3 to 1,
        // any change to the current type, and any change to 0 or 6 are refused.
        return newType >= 1 &&
                newType <= 5 &&
                pushType != newType
                && (!isSpecialPush() || (isMicPush() && newType == 1));
    }

    /**
     * Exposes the room's live flags to PushManager2, so a flag change is seen by the manager
     * without rebuilding it.
     */
    private PushState pushStateProvider = new PushState() {
        @Override
        public boolean isPkPush() {
            return BaseKKPushRoom.this.isPkPush();
        }

        @Override
        public boolean isDanceMode() {
            return BaseKKPushRoom.this.isDanceMode();
        }

        @Override
        public boolean isFaceDancePush() {
            return BaseKKPushRoom.this.isFaceDancePush();
        }

        @Override
        public boolean isMicPush() {
            return BaseKKPushRoom.this.isMicPush();
        }
    };

    /**
     * Builds the manager listener once per manager. releasePushManager nulls it, so each rebuild
     * gets a fresh instance with its own toast timer.
     */
    private void initPushCallback() {
        if (pushListener == null) {
            pushListener = new CombinedPushHandler() {
                // Time of the last network error toast, used to show at most one toast per 30 s
                // window.
                private long lastToastTime = 0L;

                // Sends the stop-live message right away when the socket is connected, then tells
                // the pages the push ended.
                @Override
                public void onStopPush() {
                    DebugLog.info(TAG, "onStopPush ---> send stoplive message");
                    if (socketManager != null && socketManager.isConnected()) {
                        socketManager.sendMessageNow(MessageJson.requestStopLive());
                    }
                    roomListener.onPushEnd();
                }

                @Override
                public void onPushInterrupted() {
                    roomListener.onPushInterrupted();
                }

                @Override
                public void onRemoteSurfaceCreated(long userId, SurfaceView sur) {
                    streamSurfaceView = sur;
                    roomListener.onRemoteSurface(userId, sur);
                }

                // Only KitKat and older take the manager's local surface here. Layout and focus
                // icon are posted to mainHandler since they touch views.
                @Override
                public void onLocalSurfaceCreated(long userId, SurfaceView sur) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        surfaceView = sur;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                createSurfaceLayout();
                                createFocusIcon();
                            }
                        });
                    }
                }

                @Override
                public void onCameraPermissionDenied() {
                    showCameraPermissionDialog();
                }

                @Override
                public Region getUserRegion(long userId) {
                    return roomListener.getUserRegion(userId);
                }

                // A stream event may be the moment a waiting dance game can run, so the pending
                // dance action is checked after forwarding.
                @Override
                public void onStreamEvent(String filePath, int getRestSize) {
                    roomListener.onStreamEvent(filePath, getRestSize);
                    checkIsNeedBeginDanceGame();
                }

                @Override
                public void onNetworkChanged(int state) {
                    roomListener.onNetworkChanged(state);
                }

                @Override
                public void onNetworkQuality(long rtt, int lost) {
                    roomListener.onNetworkQuality(rtt, lost);
                }

                @Override
                public void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakerInfo, int totalVolume) {
                    roomListener.onAudioVolume(speakerInfo, totalVolume);
                }

                @Override
                public void onAudioMixingStart() {
                }

                @Override
                public void onAudioMixingFinish() {
                }

                @Override
                public void onRemoteVideoStart() {
                }

                @Override
                public void onRemoteVideoStop() {
                }

                @Override
                public void onRemoteUserLeft(int uid) {
                    roomListener.onRemoteUserLeft(uid);
                }

                @Override
                public void onRtcJoined() {
                    roomListener.onRtcJoined();
                }

                @Override
                public void onRtcLeft() {
                    roomListener.onRtcLeft();
                }

                @Override
                public void onRtcReconnecting() {
                    roomListener.onRtcReconnecting();
                }

                @Override
                public void onRtcReconnected() {
                    roomListener.onRtcReconnected();
                }

                @Override
                public void onRtcConnectionLost() {
                    roomListener.onRtcConnectionLost();
                }

                @Override
                public void onRtcError() {
                    roomListener.onRtcError();
                }

                @Override
                public void onGetSocketUrlStart() {
                    DebugLog.debug(TAG, "llll ---> onGetSocketUrlStart()");
                    roomListener.onGetSocketUrlStart();
                }

                // Clears the socket url and asks again. requestSocketUrl counts the attempts and
                // shows the recover dialog after three.
                @Override
                public void onGetSocketUrlFailed(long error) {
                    DebugLog.debug(TAG, "llll ---> onGetSocketUrlFailed()");
                    roomListener.onGetSocketUrlFailed(error);
                    socketUrl = null;
                    requestSocketUrl();
                }

                // A pending action runs once and is cleared. Otherwise the push starts by itself,
                // but only when the current page is not a prepare page and is displayed.
                @Override
                public void onGetSocketUrl(String socketUrl) {
                    DebugLog.debug(TAG, "llll ---> onGetSocketUrl()");
                    BaseKKPushRoom.this.socketUrl = socketUrl;

                    if (runAfterGetSocketUrl != null) {
                        runAfterGetSocketUrl.perform();
                        runAfterGetSocketUrl = null;
                    } else {
                        // 取回流地址之后自动开播推流
                        BaseRoomFragment fragment = RoomManager.getInstance().getCurrentFragment();
                        if (!RoomConstants.RoomFlags.isPreparePage(fragment.getPageType()) && fragment.isDisplayed()) {
                            startPush();
                        }
                    }
                }

                // The ready flag and its time feed isPushUrlValid. The pending action, if any,
                // runs once and is cleared.
                @Override
                public void onGetPushUrlSuccess() {
                    DebugLog.debug(TAG, "llll ---> onGetPushUrlSuccess() *** runAfterGetPushUrl = " + runAfterGetPushUrl);
                    pushUrlReady = true;
                    pushUrlTime = System.currentTimeMillis();

                    if (runAfterGetPushUrl != null) {
                        runAfterGetPushUrl.perform();
                        runAfterGetPushUrl = null;
                    }
                }

                // Invalidates the url and retries through reGetPushUrl, which gives up with a
                // dialog after three refreshes.
                @Override
                public void onGetPushUrlFailed(long error) {
                    DebugLog.debug(TAG, "llll ---> onGetPushUrlFailed()");
                    pushUrlReady = false;
                    pushUrlTime = 0;

                    reGetPushUrl();
                }

                @Override
                public void onCameraOpenFailed(int state) {
                    showCameraPermissionDialog();
                }

                // Forwards the audio mode and, when connected, sends the follow-state message for
                // it.
                @Override
                public void onSwitchAudioMode(boolean isAudioMode) {
                    DebugLog.debug(TAG, "llll ---> onSwitchAudioMode() is socket connected = " + (BaseKKPushRoom.this.socketManager.isConnected() ? "true" : "false"));
                    roomListener.onAudioModeChanged(isAudioMode);
                    if (socketManager != null && socketManager.isConnected()) {
                        String followState = MessageJson.requestFollowState(isAudioMode);
                        socketManager.sendMessage(followState);
                    }
                }

                @Override
                public void onCameraOpened() {
                    roomListener.onCameraOpened();
                }

                @Override
                public void onCameraClosed() {
                    roomListener.onCameraClosed();
                }

                // Flash state is stored as 1 for on and 2 for off; the mic handlers below use the
                // same 1 and 2.
                @Override
                public void onFlashOn() {
                    PushSettings.getInstance().setFlashState(1);
                    roomListener.onFlashOn();
                }

                @Override
                public void onFlashOff() {
                    PushSettings.getInstance().setFlashState(2);
                    roomListener.onFlashOff();
                }

                @Override
                public void onVideoEnabled() {
                    roomListener.onVideoEnabled();
                }

                @Override
                public void onVideoDisabled() {
                    roomListener.onVideoDisabled();
                }

                @Override
                public void onCostChanged(int cost) {
                    roomListener.onCostChanged(cost);
                }

                @Override
                public void onLeftTimeChanged(int time) {
                    roomListener.onLeftTimeChanged(time);
                }

                @Override
                public void onVideoQualityChanged(int videoQuality) {
                    roomListener.onVideoQualityChanged(videoQuality);
                }

                @Override
                public void onPushCostChanged(int timePriceCost) {
                    roomListener.onPushCostChanged(timePriceCost);
                }

                @Override
                public void onTimedPriceChanged(int timedPrice) {
                    roomListener.onTimedPriceChanged(timedPrice);
                }

                // Reached from onSocketCreated and the PK rebuild, it clears the refused-start
                // flag and sends start-live, then the mode list request. The server's
                // TYPE_START_PUSH answer to start-live leads to callStartPush.
                @Override
                public void onStartPush() {
                    DebugLog.info(TAG, "onStartPush ---> send startlive  mSocketMgr = " + socketManager);
                    pushStartPending = false;
                    // The start-live message carries liveMode (4), the orientation of the current
                    // page and the room source.
                    int k = RoomConstants.RoomFlags.getOrientation(currentPage);
                    if (socketManager != null) {
                        socketManager.sendMessage(MessageJson.startLive(liveMode, k, getRoomSource()));
                        String requestModeListJson = MessageJson.requestModeList(PushSettings.getInstance().getModeVersionInfos());
                        sendSocketMessage(requestModeListJson);
                    }
                }

                @Override
                public void onPushClosed() {
                    roomListener.onPushFailed();
                }

                @Override
                public void onPushFailed() {
                    DebugLog.debug(TAG, "llll ---> onPushFailed()");
                    roomListener.onPushFailed();
                }

                // A success zeroes both retry counters, closes any retry dialog and runs a dance
                // game waiting for a live push.
                @Override
                public void onPushSuccess() {
                    DebugLog.debug(TAG, "llll ---> onPushSuccess()");
                    DebugLog.debug(TAG, "llll ---> netDlg isShow: " + ((netDialog != null && netDialog.isShowing()) ? "true" : "false"));
                    roomListener.onPushSuccess();
                    //重试的次数清楚
                    resetPushUrlRetry();
                    if (netDialog != null && netDialog.isShowing()) {
                        netDialog.dismiss();
                    }
                    checkIsNeedBeginDanceGame();
                }

                @Override
                public void onMicOn() {
                    PushSettings.getInstance().setMicState(1);
                    roomListener.onMicOn();
                }

                @Override
                public void onMicOff() {
                    PushSettings.getInstance().setMicState(2);
                    roomListener.onMicOff();
                }

                @Override
                public void onSnapshot(Bitmap bitmap) {
                    roomListener.onSnapshot(bitmap);
                }

                // The toast is posted to mainHandler, and lastToastTime is updated only when the
                // posted toast runs; errors within 30 s after that are dropped.
                @Override
                public void onNetworkError() {
                    if (System.currentTimeMillis() - lastToastTime > 30 * 1000) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showLongToastById(BaseKKPushRoom.this, R.string.kk_web_err_str);
                                lastToastTime = System.currentTimeMillis();
                            }
                        });
                    }
                }
            };
        }
    }

    /**
     * Dismissing the camera message finishes the activity; the camera denial and camera open
     * failure handlers both land here.
     */
    private void showCameraPermissionDialog() {
        CommonUtil.showMessageWithListener(this, R.string.kk_permission_camera,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    /**
     * Both the push url and the socket url retry counters are zeroed.
     */
    private void resetPushUrlRetry() {
        // Called from onPushSuccess, so retries after a later failure count from zero again.
        pushUrlRetryCount = 0;
        socketRetryCount = 0;
    }

    /**
     * Attaches the preview surface to the surface container, creating a KkGLSurfaceView if none is
     * held. Calling it again is harmless: it returns in audio push, without the container, or when
     * the surface is already a child.
     */
    private void createSurfaceLayout() {
        RelativeLayout layout = (RelativeLayout) findViewById(getSurfaceLayoutId());
        if (isAudioPush() || layout == null || (surfaceView != null && layout.indexOfChild(surfaceView) > -1)) {
            return;
        }
        if (surfaceView == null) {
            surfaceView = new KkGLSurfaceView(this);
        }
        RelativeLayout.LayoutParams l = getSurfaceLayoutParams();
        DebugLog.error(TAG, "createAndResetSurfaceLayout --> surface  width = " + l.width + " height = " + l.height);
        surfaceView.setLayoutParams(l);
        if (surfaceView instanceof KkGLSurfaceView) {
            ((KkGLSurfaceView) surfaceView).setIsRemoveOrAdd(true);
        }
        // Index 0 puts the surface below the container's other children; the focus icon is
        // inserted right after it.
        layout.addView(surfaceView, 0);
    }

    /**
     * Detaches the surface and nulls the field, so the next initPushManager creates a new one; it
     * does nothing when the surface is missing or not attached.
     */
    private void removeSurfaceView() {
        if (surfaceView == null) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) findViewById(getSurfaceLayoutId());
        if (layout == null || layout.indexOfChild(surfaceView) < 0) {
            return;
        }
        if (surfaceView instanceof KkGLSurfaceView) {
            ((KkGLSurfaceView) surfaceView).setIsRemoveOrAdd(true);
        }
        layout.removeView(surfaceView);
        surfaceView = null;
    }

    /**
     * Recomputes the surface layout for the current page; does nothing without a surface.
     */
    private void refreshSurfaceLayout() {
        if (surfaceView == null)
            return;
        RelativeLayout.LayoutParams l = getSurfaceLayoutParams();
        DebugLog.error(TAG, "refreshSurFaceLayout --> surface  width = " + l.width + " height = " + l.height);
        surfaceView.setLayoutParams(l);
        surfaceView.requestLayout();
    }

    /**
     * Navigation changes resize the surface; a punished dance keeps its half-width layout rather
     * than the normal one.
     */
    @Override
    public void onNavigationHide() {
        navigationShown = false;
        DebugLog.debug("pushroom", "KKpushRoom onNavigationHide()");
        // 横竖屏切换时设置surfaceView
        if (surfaceView != null) {
            surfaceView.setLayoutParams(punished ? getDanceLayoutParams() : getSurfaceLayoutParams());
        }
    }

    @Override
    public void onNavigationShow() {
        navigationShown = true;
        DebugLog.debug("pushroom", "KKpushRoom onNavigationShow()");
        if (surfaceView != null) {
            surfaceView.setLayoutParams(punished ? getDanceLayoutParams() : getSurfaceLayoutParams());
        }
    }

    /**
     * Returns null without a surface. Landscape gets a 16:9 box, PK a box from the user's region,
     * and other pages fill the parent; PK and other pages also tell a displayed current fragment
     * the size.
     */
    private RelativeLayout.LayoutParams getSurfaceLayoutParams() {
        RelativeLayout.LayoutParams layoutParams;
        if (surfaceView == null) {
            return null;
        }

        DebugLog.debug("pushroom", "KKpushRoom initSurfaceLayout");
        // Example: screenWidth 1080 gives height 1080 and width 1920. With screenHeight 1800, both
        // side margins become (1800 - 1920) / 2 = -60, so the wider box hangs evenly past both
        // edges.
        if (currentPage == RoomConstants.RoomFlags.PAGE_LANDSCAPE) {
            int videoHeight = AppConfig.screenWidth;
            int videoWidth = AppConfig.screenWidth * 16 / 9;
            layoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (videoWidth > AppConfig.screenHeight) {
                layoutParams.leftMargin = (AppConfig.screenHeight - videoWidth) / 2;
                layoutParams.rightMargin = (AppConfig.screenHeight - videoWidth) / 2;
            }
        } else if (isPkPush()) {
            // The PK stage is screen width by three quarters of it. The region's fractions scale
            // against that stage, and it is placed below an 83 dp room info bar.
            Region region = roomListener.getUserRegion(CommonSettings.getInstance().getUserId());
            final int videoWidth = AppConfig.screenWidth;
            final int videoHeight = AppConfig.screenWidth * 3 / 4;
            DebugLog.info(TAG, "getSurfaceLayoutParms PK ** 1 region = " + region);
            if (null != region) {
                DebugLog.info(TAG, "getSurfaceLayoutParms PK ** 2 region = " + region.toString());
                // Example: width 1080 gives a 1080 x 810 stage. A region of x 0.5, y 0, width 0.5,
                // height 1 becomes 540 x 810, with left margin 540 and top margin equal to the 83
                // dp bar.
                int width = (int) (region.width * videoWidth);
                int height = (int) (region.height * videoHeight);

                layoutParams = new RelativeLayout.LayoutParams(width, height);
                layoutParams.leftMargin = (int) (region.x * videoWidth);
                int roomInfoHeight = CommonUtil.dpToPx(83);
                // The y offset scales by videoHeight, so the top margin follows the stage
                // height.
                layoutParams.topMargin = (int) (region.y * videoHeight) + roomInfoHeight;
                DebugLog.info(TAG, "getSurfaceLayoutParms PK ** 3 layoutParams.width = " + layoutParams.width + " layoutParams.height = " + layoutParams.height +
                        " layoutParams.leftMargin = " + layoutParams.leftMargin + " layoutParams.topMargin = " + layoutParams.topMargin);
            } else {
                // Without a region, the surface takes the left half of the stage, for example 540
                // x 810 on a 1080-wide screen.
                layoutParams = new RelativeLayout.LayoutParams(videoWidth / 2, videoHeight);
                int roomInfoHeight = CommonUtil.dpToPx(83);
                layoutParams.topMargin = roomInfoHeight;
            }

            BaseRoomFragment fragment = RoomManager.getInstance().getCurrentFragment();
            if (fragment != null && fragment.isDisplayed()) {
                fragment.setSurfaceSize(layoutParams.width, layoutParams.height);
            }
        } else {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // Example: 1080 wide, 1920 high, 72 px status bar gives 1080 / 1848 ≈ 0.584; this
            // value later goes to startDanceGame.
            surfaceRatio = (float) AppConfig.screenWidth / (AppConfig.screenHeight - AppConfig.statusBarHeight);
            BaseRoomFragment fragment = RoomManager.getInstance().getCurrentFragment();
            if (fragment != null && fragment.isDisplayed()) {
                fragment.setSurfaceSize(layoutParams.width, layoutParams.height);
            }
        }
        return layoutParams;
    }

    /**
     * 跳舞结束后根据是否惩罚调整surfaceView的布局
     *
     * @param isPunish 是否惩罚
     */
    public void changeDanceEndState(final boolean isPunish) {
        DebugLog.info(TAG, "changeDanceEndState *** isPunish = " + isPunish + " ** mSurfaceView = " + surfaceView + " ** isPushFaceDance() = " + isFaceDancePush());

        // Only a face-dance push with a surface changes state here. The game stops on the calling
        // thread, and the resize is posted to the UI thread and happens only for a punishment.
        if (surfaceView == null || !isFaceDancePush())
            return;
        stopDanceGame(false);
        punished = isPunish;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isPunish) {
                    RelativeLayout.LayoutParams layoutParams = getDanceLayoutParams();
                    BaseRoomFragment fragment = RoomManager.getInstance().getCurrentFragment();
                    surfaceView.setLayoutParams(layoutParams);
                    surfaceView.requestLayout();

                    if (fragment != null && fragment.isDisplayed()) {
                        fragment.setSurfaceSize(layoutParams.width, layoutParams.height);
                    }
                }
            }
        });
    }

    /**
     * Half the screen width at 9:16 below the 83 dp bar; for example 1080 gives 540 x 960.
     */
    public RelativeLayout.LayoutParams getDanceLayoutParams() {
        int videoWidth = AppConfig.screenWidth / 2;
        int videoHeight = videoWidth * 16 / 9;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        int roomInfoHeight = CommonUtil.dpToPx(83);
        layoutParams.topMargin = roomInfoHeight;
        return layoutParams;
    }

    /**
     * 创建surface上的触摸聚焦闪烁icon
     */
    private void createFocusIcon() {
        // Needs a surface and a non-audio push. The icon and animation are built once, while the
        // touch handler is rebuilt on every call for the current surface.
        if (surfaceView != null) {
            if (!isAudioPush()) {
                if (focusIcon == null) {
                    focusIcon = new ImageView(this);

                    RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(CommonUtil.dpToPxCtx(this, 100), CommonUtil.dpToPxCtx(this, 100));
                    // Starts centered: a 100 dp box offset by half the remaining screen width and
                    // height.
                    l.setMargins((AppConfig.screenWidth - CommonUtil.dpToPxCtx(this, 100)) / 2, (AppConfig.screenHeight - CommonUtil.dpToPxCtx(this, 100)) / 2, 0, 0);
                    focusIcon.setLayoutParams(l);
                    focusIcon.setImageResource(R.drawable.kk_push_live_focus_icon);
                    RelativeLayout layout = (RelativeLayout) findViewById(getSurfaceLayoutId());
                    // Placed right above the surface, so it draws over the preview; the container
                    // is assumed present since the surface exists.
                    layout.addView(focusIcon, layout.indexOfChild(surfaceView) + 1);
                    focusIcon.setVisibility(View.GONE);
                }
                if (focusAnimation == null) {
                    // Shrinks from full to half size around its center over 500 ms and keeps the
                    // end frame; the end schedules hiding after one more second.
                    focusAnimation = new ScaleAnimation(1, 0.5f, 1f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    focusAnimation.setDuration(500);
                    focusAnimation.setFillAfter(true);
                    focusAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // 1秒后隐藏icon
                            mainHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    hideFocusIcon();
                                }
                            }, 1000);
                        }
                    });
                }
                // set surface touch
                surfaceTouchHandler = new FocusGestureHandler(surfaceView);
                surfaceTouchHandler.setFocusListener(new FocusGestureHandler.FocusListener() {

                    @Override
                    public void onZoom(float zoom) {
                    }

                    @Override
                    public void onTouchDown(MotionEvent event) {
                        // Taps are ignored while an animation runs, while paused, or before the
                        // icon exists. The touch reaches the manager only when the animation
                        // starts.
                        if (focusIcon != null && focusAnimation != null && !focusAnimating && !paused) {
                            int x = focusIcon.getWidth() / 2;
                            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) focusIcon.getLayoutParams();

                            // Centers the icon on the tap. Raw coordinates are screen-based, so
                            // the status bar height is taken off the top. Example: a 300 px wide
                            // icon, rawX 500 and rawY 800 with a 72 px bar give margins 350 and
                            // 578.
                            l.setMargins((int) (event.getRawX() - x), (int) (event.getRawY() - x - AppConfig.statusBarHeight), 0, 0);
                            focusIcon.setLayoutParams(l);
                            focusIcon.setVisibility(View.VISIBLE);
                            focusAnimating = true;
                            focusIcon.startAnimation(focusAnimation);
                            if (pushManager != null)
                                pushManager.onTouch(event);
                        }
                    }

                    @Override
                    public void onFocus(float x, float y) {
                        // 聚焦
                        if (roomListener != null)
                            roomListener.onFocus(x, y);
                    }
                });
            }
        }
    }

    /**
     * Clears the animation's kept end frame as it hides, and always clears focusAnimating so the
     * next tap can animate.
     */
    public void hideFocusIcon() {
        if (focusIcon != null && focusIcon.getVisibility() == View.VISIBLE) {
            focusIcon.clearAnimation();
            focusIcon.setVisibility(View.GONE);
        }
        focusAnimating = false;
    }

    /**
     * Adds the pages in a fixed order: the default page unless a dance or PK auto start was
     * requested, then portrait, then the page for screenType. Any type other than full screen or
     * landscape adds the PK page here.
     */
    private void initPushPages() {
        fragmentsLoading = true;
        BaseRoomFragment first = null;
        if (!needAutoDance && !needAutoPk) {
            first = createDefaultPage();
            if (null != first) {
                addPushFragment(first);
            }
        }

        addPushFragment(createPushPage(RoomConstants.RoomFlags.PAGE_PORTRAIT));

        if (screenType == RoomConstants.RoomFlags.PAGE_FULL_SCREEN) {
            addPushFragment(createPushPage(RoomConstants.RoomFlags.PAGE_FULL_SCREEN));
        } else if (screenType == RoomConstants.RoomFlags.PAGE_LANDSCAPE) {
            addPushFragment(createPushPage(RoomConstants.RoomFlags.PAGE_LANDSCAPE));
        } else {
            addPushFragment(createPushPage(RoomConstants.RoomFlags.PAGE_PK));
        }

        // With a default page the room opens on PAGE_START; without one it opens on screenType.
        // changePageType adds a PAGE_START page itself if none is registered under that type.
        changePageType(null == first ? screenType : RoomConstants.RoomFlags.PAGE_START);
        fragmentsInited = true;
    }

    /**
     * Each fragment gets its own transaction, committed at once, and is registered in RoomManager
     * only after the commit call.
     */
    private void addPushFragment(BaseRoomFragment fragment) {
        beginTransaction();
        fragmentTransaction.add(getFragmentContainerId(), fragment);
        commitTransaction();
        DebugLog.debug("pushroom", "fragment count =" + RoomManager.getInstance().fragmentCount());
        RoomManager.getInstance().addFragment(fragment);
    }

    /**
     * Shows the page for type and hides the rest, creating it first if it is missing. currentPage
     * is updated before the visit, so each fragment is compared against the new page.
     */
    public void changePageType(int type) {
        if (RoomManager.getInstance().getFragment(type) == null) {
            addPushFragment(createPushPage(type));
        }
        beginTransaction();

        currentPage = type;
        RoomManager.getInstance().setCurrentId(type);
        if (null != pushManager) {
            pushManager.setPageType(type);
        }
        RoomManager.getInstance().forEachFragment(new RoomManager.FragmentVisitor() {
            @Override
            public void visit(final int id, final BaseRoomFragment fragment) {
                if (currentPage == fragment.getPageType()) {
                    fragmentTransaction.show(fragment);
                } else {
                    fragmentTransaction.hide(fragment);
                }
                // During an auto dance or PK start, visibility callbacks wait one second. The
                // posted runnable compares against currentPage when it runs, not when it was
                // posted.
                if (needAutoDance || needAutoPk) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragment.onPageVisible(id == currentPage);
                        }
                    }, 1000);
                } else {
                    fragment.onPageVisible(id == currentPage);
                }
            }
        });
        commitTransaction();
    }

    /**
     * Removes the fragment RoomManager holds for the given page type, then drops that type from
     * RoomManager; null is ignored.
     */
    private void removePushFragment(BaseRoomFragment fragment) {
        if (fragment != null) {
            beginTransaction();
            fragmentTransaction.remove(RoomManager.getInstance().getFragment(fragment.getPageType()));
            commitTransaction();
            RoomManager.getInstance().removeFragment(fragment.getPageType());
        }
    }

    /**
     * Starts a new transaction in the shared field, so any uncommitted change on the previous one
     * is abandoned.
     */
    private FragmentTransaction beginTransaction() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        return fragmentTransaction;
    }

    /**
     * commitAllowingStateLoss does not throw when the commit comes after the activity state was
     * saved, which the delayed page changes can hit.
     */
    private void commitTransaction() {
        DebugLog.debug("pushroom", "transaction commit soon!");
        fragmentTransaction.commitAllowingStateLoss();
    }

    // LifeCycle
    @Override
    protected void onStart() {
        DebugLog.info(TAG, "=====>roomLife onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        DebugLog.info(TAG, "=====>roomLife onStop");
        super.onStop();
    }

    /**
     * Returning to the foreground clears the pause flag and the living tip, takes audio focus,
     * resets the finish flag, and resumes the manager and the socket.
     */
    @Override
    protected void onResume() {
        DebugLog.info(TAG, "=====>roomlife onresume()");
        super.onResume();
        paused = false;

        dismissLivingTip();
        AudioFocusManager.getInstance().requestFocus();

        finishClicked = false;

        if (pushManager != null) {
            pushManager.resume();
        }
        if (socketManager != null)
            socketManager.reconnectIfNeeded();
    }

    /**
     * Pauses the manager. When it is still pushing, a background check decides whether to warn
     * that the live continues.
     */
    @Override
    protected void onPause() {
        DebugLog.info(TAG, "=====>roomlife  onPause() is finish btn click" + finishClicked);
        super.onPause();
        paused = true;

        hideFocusIcon();

        if (pushManager != null) {
            pushManager.pause();
            if (pushManager.isPushing()) {
                checkLiveOnBackground();
            }
        }
    }

    /**
     * A new intent refreshes the room data and socket timing; the manager and pages are kept, and
     * the pages hear about it through roomListener.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.info(TAG, "roomlife onNewIntent()");
        initDataFromIntent(intent.getExtras());
        socketCreateDuration = 0;
        startTime = System.currentTimeMillis();
        roomListener.onNewIntent(intent, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        roomListener.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Teardown order: task and listener registrations, touch handler, notification, then the push
     * manager before the surface it draws to. The fragments and socket follow, and the handler
     * last, after which mainHandler is null.
     */
    @Override
    protected void onDestroy() {
        DebugLog.info(TAG, "onDestroy");
        super.onDestroy();
        PendingRoomQueue.reset();
        KKCommonApplication.getInstance().setLoaded(false);
        TaskRegistry.getInstance().cancelTag("BaseKKPushRoom");
        LifecycleDispatcher.release();

        if (null != registerKey) {
            TaskManager.getInstance().unregister(registerKey);
            registerKey = null;
        }

        if (surfaceTouchHandler != null) {
            surfaceTouchHandler.release();
            surfaceTouchHandler = null;
        }
        pendingText = null;
        focusIcon = null;
        focusAnimation = null;
        dismissLivingTip();
        if (null != liveNotification) {
            NotificationHelper.release();
            liveNotification = null;
        }

        // Also nulls pushListener, so callbacks still in flight find no listener.
        releasePushManager();
        // 释放所有Fragment
        RoomManager.getInstance().reset();
        // 清除surface
        if (surfaceView != null) {
            if (surfaceView instanceof KkGLSurfaceView)
                ((KkGLSurfaceView) surfaceView).surfaceDestroyed(null);
            surfaceView = null;
        }
        if (socketManager != null) {
            RoomSocketManager.releasePush();
        }
        pushParams = null;

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        // Mic state goes back to on (1) for the next room.
        PushSettings.getInstance().setMicState(1);

        EnvConfig.getInstance().reset();
        DeviceUtils.clearUserManagerInstance();
    }


    /**
     * Drops the listener before releasing the manager; initPushManager builds both again.
     */
    private void releasePushManager() {
        pushListener = null;

        if (pushManager != null) {
            pushManager.release();
            pushManager = null;
        }
    }

    /**
     * The current page gets the first chance to handle back with true; if it does not, the room
     * asks to finish.
     */
    @Override
    public void onBackPressed() {
        if (roomListener == null || !roomListener.handleBackPressed(true)) {
            confirmFinish();
            if (roomListener != null && roomListener.handleBackPressed(false)) {

            }
        }
    }

    /**
     * Waits a second off the main thread so a quick return to the app does not trigger the tip.
     * showLivingTip then runs on that worker thread.
     */
    private void checkLiveOnBackground() {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    if (!CommonUtil.isAppOnTop(BaseKKPushRoom.this)) {
                        showLivingTip();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stops the notification only if the tip was shown.
     */
    private void dismissLivingTip() {
        if (livingTipShown && liveNotification != null) {
            liveNotification.stop();
            livingTipShown = false;
        }
    }

    /**
     * Shows the living tip at once, then after 120 s starts a repeated countdown message seeded
     * with the text for 10. Each next call rewrites the text for the remain value it gets and
     * shows the end title at 1. When the countdown finishes, the tip is dismissed and the room is
     * finished.
     */
    private void showLivingTip() {
        livingTipShown = true;
        liveNotification.showMessage(new NotificationMessage(getString(R.string.onlive_liveing_tip), ResUtil.getString("app_name"), getString(R.string.onlive_liveing_tip)));
        liveNotification.postDelayedMessage(120 * 1000, new NotificationMessage(getString(R.string.onlive_liveing_tip), ResUtil.getString("app_name"), getString(R.string.onlive_liveing_tip)),
                new NotificationHelper.DoneCallback() {
                    @Override
                    public void onDone() {
                        liveNotification.postRepeatedMessage(10, 1000, new NotificationMessage(String.format(getString(R.string.kk_live_end_timetimer), 10),
                                ResUtil.getString("app_name"), String.format(getString(R.string.kk_live_end_timetimer), 10)),
                                new NotificationHelper.RepeatCallback() {
                                    @Override
                                    public NotificationMessage next(int remain, NotificationMessage lastMessage) {
                                        lastMessage.ticker = String.format(getString(R.string.kk_live_end_timetimer), remain);
                                        lastMessage.content = lastMessage.ticker;
                                        if (remain == 1) {
                                            lastMessage.ticker = getString(R.string.kk_room_live_end_title);
                                            lastMessage.content = lastMessage.ticker;
                                        }
                                        return lastMessage;
                                    }

                                    @Override
                                    public void onFinished() {
                                        dismissLivingTip();
                                        finishRoom();
                                    }
                                });
                    }
                });
    }

    /**
     * Entering PK forces type 4. Leaving it forces the stored mic mode, and either change goes
     * through the forced path of changePushMode.
     */
    public void onPkModeChange(final boolean isPKMode) {
        DebugLog.info(TAG, "BaseKKPushRoom *** onPKModeChange *** isPKMode = " + isPKMode + " *** mCurrentPushType = " + this.pushType);
        changePushMode(isPKMode ? 4 : PushSettings.getInstance().getPushMicMode(), true);
    }

    /**
     * Not forced: from a special push other than mic the change is refused, and only PushSettings
     * records the wanted mode.
     */
    public void onMicModeChange(final boolean isMicMode) {
        DebugLog.info(TAG, "BaseKKPushRoom *** onMicModeChange *** isMicMode = " + isMicMode
                        + " *** mCurrentPushType =" + this.pushType
        );
        changePushMode(isMicMode ? 2 : 1, false);
    }

    /**
     * Practice starts or stops the game at once on the current push. A real game first switches
     * the push (to 5, or back to the stored mic mode) and runs the start or stop after the new
     * push succeeds.
     */
    public void onDanceModeChange(final boolean isDanceMode, boolean isPractice, final long musicId, final long sourceUserId) {
        DebugLog.info(TAG, "BaseKKPushRoom *** onDanceModeChange *** isDanceMode = " + isDanceMode + " ** isPractice = " + isPractice + " ** sourceUserId = " + sourceUserId);
        this.danceMode = isDanceMode;
        punished = false;
        // A zero or negative source keeps the previous one.
        if (sourceUserId > 0) {
            this.danceSourceUserId = sourceUserId;
        }
        if (isDanceMode) {
            roomListener.onDanceModeStart(isPractice);
        } else {
            roomListener.onDanceModeEnd(isPractice);
        }
        if (isPractice) { // 如果是练习
            if (isDanceMode) { // 准备开始游戏
                beginDanceGame(musicId);
            } else {
                stopDanceGame(false);
            }
        } else { // 游戏
            // Run by checkIsNeedBeginDanceGame on the next push success or stream event, after the
            // forced push change below.
            runAfterPushSuccess = new PendingAction() {
                @Override
                public void perform() {
                    if (isDanceMode) {
                        beginDanceGame(musicId);
                    } else {
                        stopDanceGame(false);
                    }
                }
            };
            changePushMode(isDanceMode ? 5 : PushSettings.getInstance().getPushMicMode(), true);
        }
    }

    /**
     * Runs the waiting dance action once and clears it, so repeated push events do not restart the
     * game.
     */
    private void checkIsNeedBeginDanceGame() {
        DebugLog.info(TAG, "checkIsNeedBeginDanceGame *** mRunDanceAfterPushSuccess = " + runAfterPushSuccess);
        if (null != runAfterPushSuccess) {
            runAfterPushSuccess.perform();
            runAfterPushSuccess = null;
        }

    }

    /**
     * Switches between audio push (type 3, source 17) and the stored mic mode (source 9). It does
     * nothing when the mode is unchanged, and it rebuilds the manager after 500 ms.
     */
    public void setAudioMode(boolean audioPush) {
        DebugLog.info(TAG, "setAudioMode isAudioPush = " + audioPush);

        if (isAudioPush() == audioPush)
            return;
        releasePushManager();
        pushType = audioPush ? 3 : PushSettings.getInstance().getPushMicMode();
        roomSource = audioPush ? 17 : 9;
        DebugLog.info(TAG, "setAudioMode after mRoomSource = " + roomSource);
        { // 释放agora & 拿appId channelId
            // Clearing the ids makes the rebuilt manager request fresh ones for the new source.
            appId = null;
            channelId = null;
        }
        // The delay gives the released manager time before the surface is removed and a new
        // manager is built; the saved effect path is then replayed and the pages are told the new
        // type.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeSurfaceView();
                initPushManager();
                setEmotionPath(pendingText);
                if (null != roomListener)
                    roomListener.onPushTypeChanged(pushType);
            }
        }, 500);
    }

    /**
     * Unforced changes that canChangePushType refuses only record the mode in PushSettings.
     * Otherwise the manager is released, rebuilt after 500 ms, and 3500 ms later the push is
     * started on a valid url.
     */
    private void changePushMode(final int pushType, boolean needFourceRepush) {
        DebugLog.info(TAG, "BaseKKPushRoom *** changePushMode *** pushType = " + pushType +
                        " *** mCurrentPushType =" + this.pushType
                        + " *** needFourceRepush = " + needFourceRepush
        );
        if (!needFourceRepush && !canChangePushType(pushType)) {
            PushSettings.getInstance().setPushMode(pushType);
            return;
        }
        releasePushManager();
        this.pushType = pushType;
        PushSettings.getInstance().setPushMode(this.pushType);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeSurfaceView();
                initPushManager();
                // A PK server start refused earlier is sent again once the new listener exists.
                if (isPkPush() && pushStartPending && null != pushListener)
                    pushListener.onStartPush();
                setEmotionPath(pendingText);
            }
        }, 500);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.info(TAG, "BaseKKPushRoom *** changePushMode 2 ***** isPushUrlValid() = " + isPushUrlValid());
                // A stale or missing url is fetched again first, with the retry count reset, and
                // the push starts only if the socket is connected when it arrives. A valid url
                // starts the push now if the socket is connected.
                if (!isPushUrlValid()) {
                    pushUrlRetryCount = 0;
                    runAfterGetPushUrl = new PendingAction() {
                        @Override
                        public void perform() {
                            if (isSocketConnected()) {
                                DebugLog.info(TAG, "BaseKKPushRoom *** changePushMode 3 *** runAfterGetPushUrl callStartPush ");
                                callStartPush();
                            }
                        }
                    };
                    requestPushUrl(false);
                } else if (isSocketConnected()) {
                    DebugLog.info(TAG, "BaseKKPushRoom *** changePushMode 4 *** callStartPush ");
                    callStartPush();
                }
            }
        }, 3500);
    }

    /**
     * Forces normal push and rebuilds after 500 ms like changePushMode, then runs
     * runAfterPushRestart once.
     */
    private void resetToNormalPush() {
        releasePushManager();
        pushType = 1;
        PushSettings.getInstance().setPushMode(pushType);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeSurfaceView();
                initPushManager();
                setEmotionPath(pendingText);
                if (null != runAfterPushRestart) {
                    runAfterPushRestart.perform();
                    runAfterPushRestart = null;
                }
            }
        }, 500);
    }

    @Override
    public void switchToLandscape() {
        // 删除之前的fragment
        switchPage(RoomConstants.RoomFlags.PAGE_LANDSCAPE);
    }

    @Override
    public void switchToPortrait() {
        switchPage(RoomConstants.RoomFlags.PAGE_PORTRAIT);
    }

    public void switchToFullscreenMode() {
        switchPage(RoomConstants.RoomFlags.PAGE_FULL_SCREEN);
    }

    /**
     * Sets the 16:9 ratio for the game layout, sizes a non-audio surface to the screen point below
     * a small top margin and right-aligned, and gives a displayed fragment the vertical game size.
     * Audio push skips the surface but still sizes the fragment.
     */
    @Override
    public void onGameModeLayout(int type) {
        LayoutType.setRatio(16, 9);
        if (!this.isAudioPush()) {

            if (surfaceView == null) {
                return;
            }
            Point p = CommonUtil.getScreenPoint();
            // Width and height given here are replaced just below by the screen point's x and y.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppConfig.screenWidth, p.y);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.topMargin = CommonUtil.getSmallItemSize();
            layoutParams.rightMargin = CommonUtil.getSmallMargin();
            layoutParams.width = p.x;
            layoutParams.height = p.y;
            DebugLog.error(TAG, "refreshSurFaceLayout --> surface  width = " + layoutParams.width + " height = " + layoutParams.height);
            surfaceView.setLayoutParams(layoutParams);
            surfaceView.requestLayout();
        }
        final BaseRoomFragment fragment = RoomManager.getInstance().getCurrentFragment();
        if (fragment != null && fragment.isDisplayed()) {
            fragment.setSurfaceSize(LayoutType.TYPE_VERT_GAME.width, LayoutType.TYPE_VERT_GAME.height);
        }
    }

    public void setColorIndex(int colorIndex) {
        if (pushManager != null)
            pushManager.setFilterColor(colorIndex);
    }

    /**
     * Runs the waiting action once, and only when both ids are non-empty; synchronized because the
     * id request result and other callers can reach it.
     */
    private synchronized void runAfterConfigReady() {
        DebugLog.info(TAG, "checkRunAfterConfig  **** isPushMicLine() = " + isMicPush() +
                        " **** mAppId = " + appId + " **** mChannelId = " + channelId + " **** runAfterGetConfig = " + runAfterGetConfig
        );
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(channelId) && runAfterGetConfig != null) {
            runAfterGetConfig.perform();
            runAfterGetConfig = null;
        }
    }

    /**
     * Connects the room socket when its url is known, and does nothing before that. A missing or
     * stale push url is refreshed first, with the connect deferred until the url arrives; the
     * socket's open callback then continues the start.
     */
    public void startPush() {
        DebugLog.info(TAG, "startPush ---> mSocketUrl = " + socketUrl + "  mIsGetPushUrlSuccess = " + pushUrlReady);

        if (socketUrl != null) {
            // The retry count is zeroed so reGetPushUrl grants three fresh refreshes before its
            // dialog.
            if (!isPushUrlValid()) {
                pushUrlRetryCount = 0;
                runAfterGetPushUrl = new PendingAction() {
                    @Override
                    public void perform() {
                        socketManager.connect(roomId, roomSource, socketUrl, pushParams);
                        roomListener.onSocketConnecting();
                    }
                };
                reGetPushUrl();
            } else {
                socketManager.connect(roomId, roomSource, socketUrl, pushParams);
                roomListener.onSocketConnecting();
            }
        }

    }

    /**
     * onStopPush on the listener then sends the stop-live message and notifies the pages.
     */
    public void stopPush() {
        if (pushManager != null) {
            pushManager.stopPush();
        }
    }

    public void toggleFlash() {
        if (!isAudioPush() && pushManager != null)
            pushManager.toggleFlash();
    }

    /** Flips the local mirror (the pusher's onStopPreview, reached through resetGame). */
    public void toggleMirror() {
        if (!isAudioPush() && pushManager != null)
            pushManager.resetGame();
    }

    /** Mutes or unmutes the pusher's mic (the pusher's toggleMute, reached through startRecord). */
    public void toggleMute() {
        // Calls the manager's no-argument startRecord, the same call setScreenType makes when the
        // screen type changes.
        if (pushManager != null)
            pushManager.startRecord();
    }

    public void switchCamera() {
        if (!isAudioPush() && pushManager != null)
            pushManager.switchCamera();
    }

    /**
     * Takes a frame of the push surface; the bitmap reaches the pages through onSnapshot.
     */
    public void captureScreen() {
        // Needs both a manager and a surface. Capture arguments are 5 and 3, and the bitmap is
        // posted to mainHandler before it reaches the pages.
        if (pushManager == null || surfaceView == null)
            return;
        pushManager.captureFrame(surfaceView, new KKLiveEngine.BitmapReadyCallbacks() {
            @Override
            public void onBitmapReady(final Bitmap bitmap) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (roomListener != null)
                            roomListener.onSnapshot(bitmap);
                    }
                });
            }
        }, 5, 3);
    }

    /**
     * Picks the CDN line of the push; the push url is fetched again for it.
     */
    public void setCdnLine(int line) {
        if (pushManager != null)
            pushManager.setFilterColor(line);
    }

    /**
     * Example: a success at time T stays valid until T + 299999 ms; at T + 300000 the url counts
     * as stale, as it does with an empty url or no manager.
     */
    private boolean isPushUrlValid() {
        return pushUrlReady && pushManager != null && !TextUtils.isEmpty(pushManager.getPushUrl()) && (System.currentTimeMillis() - pushUrlTime < 1000 * 60 * 5);
    }

    /**
     * Refreshes the surface layout; in audio push there is no surface, so a displayed fragment is
     * given the full screen size instead.
     */
    @Override
    public void onPageReady() {
        refreshSurfaceLayout();
        if (isAudioPush()) {
            final BaseRoomFragment fragment = RoomManager.getInstance().getCurrentFragment();
            if (fragment != null && fragment.isDisplayed()) {
                fragment.setSurfaceSize(AppConfig.screenWidth, AppConfig.screenHeight);
            }
        }
    }

    public void onPushPageReady() {
    }

    /** The record button: starts recording the live to a file, or stops the running recording. */
    public void startPushRecord() {
        // A toggle: a running recording stops; otherwise a new one starts in the cache directory,
        // named with the current millisecond time and .mp4.
        if (!isAudioPush() && null != pushManager) {
            if (pushManager.isRecording())
                pushManager.stopRecord();
            else
                pushManager.startRecord(AppConfig.cacheDir + System.currentTimeMillis() + ".mp4");
        }
    }

    public void stopPushRecord() {
        if (!isAudioPush() && null != pushManager)
            pushManager.stopRecord();
    }

    public void pauseStream() {
        if (pushManager != null)
            pushManager.pauseStream();
    }

    public void resumeStream() {
        if (!isAudioPush() && null != pushManager)
            pushManager.resumeStream();
    }

    /**
     * This method and the three setBeauty methods below forward their argument to setBitrate,
     * setResolution, setFps and setMirror on the manager. Each is skipped in audio push or without
     * a manager.
     */
    public void setBeautyWhite(int bitrate) {
        if (!isAudioPush() && pushManager != null)
            pushManager.setBitrate(bitrate);
    }

    public void setBeautyRuddy(int resolution) {
        if (!isAudioPush() && pushManager != null)
            pushManager.setResolution(resolution);
    }

    public void setBeautySoften(int fps) {
        if (!isAudioPush() && pushManager != null)
            pushManager.setFps(fps);
    }

    public void setBeautyThinning(int mirror) {
        if (!isAudioPush() && pushManager != null)
            pushManager.setMirror(mirror);
    }

    public void setBeautyFilter(int filter) {
        if (!isAudioPush() && pushManager != null)
            pushManager.setFilter(filter);
    }

    public void onPushEffectChanged(final int position) {

    }

    /**
     * Stored only for video pushes, and stored even without a manager, so the rebuild after a type
     * change can replay it.
     */
    public void setEmotionPath(String path) {
        if (!isAudioPush()) {
            pendingText = path;
            if (pushManager != null)
                pushManager.setPendingPath(path);
        }
    }

    public void setPushPath(String pushPath) {
        if (!isAudioPush()) {
            if (pushManager != null)
                pushManager.setPushPath(pushPath);
        }
    }

    public void flushPushData() {
        if (!isAudioPush()) {
            if (pushManager != null)
                pushManager.flush();
        }
    }

    /**
     * After the page change, every other fragment is removed except the PK page while portrait is
     * current. The surface layout is then refreshed for the new page.
     */
    private void switchPage(final int newType) {
        changePageType(newType);
        RoomManager.getInstance().forEachFragment(new RoomManager.FragmentVisitor() {
            @Override
            public void visit(int id, BaseRoomFragment fragment) {
                // Example: switching to landscape removes portrait and PK, while switching to
                // portrait removes landscape and full screen but keeps PK.
                if (currentPage != id && (currentPage != RoomConstants.RoomFlags.PAGE_PORTRAIT || id != RoomConstants.RoomFlags.PAGE_PK)) {
                    removePushFragment(RoomManager.getInstance().getFragment(id));
                }
            }
        });
        refreshSurfaceLayout();
    }

    private void beginDanceGame(final long musicId) {
        DebugLog.info(TAG, "beginDanceGame *** musicId = " + musicId + "** isDanceMode() = " + isDanceMode() + " ** mPushManager = " + pushManager +
                        " ** mPushManager.isPushing() = " + (pushManager != null && pushManager.isPushing()) + " *** mSourceUserId = " + danceSourceUserId
        );

        // The game needs dance mode, a non-negative music id and an active push; it is skipped
        // when either the config or music path is empty.
        if (!isDanceMode() || musicId < 0)
            return;

        if (null == pushManager || !pushManager.isPushing())
            return;
        String musicPath;
        String configPath;
        configPath = DownloadManager2.getInstance().getGamePath();
        musicPath = DownloadManager2.getInstance().getMusicPath(musicId);
        DebugLog.info(TAG, "beginDanceGame 2  *** gameFolderPath = " + configPath + " ** musicFolderPath = " + musicPath);

        if (TextUtils.isEmpty(configPath) || TextUtils.isEmpty(musicPath))
            return;

        // When the dance source is another user, that user's volume and the overall mix are
        // adjusted before the game starts; stopDanceGame makes the same calls with false.
        if (danceSourceUserId > 0 && danceSourceUserId != CommonSettings.getInstance().getUserId()) {
            pushManager.adjustUserVolume(0, false, (int) danceSourceUserId, true);
            pushManager.adjustVolume(0, (1), true);
        }

        // The surface ratio lets the game match the full-screen preview shape.
        pushManager.startDanceGame(configPath, musicPath, getFaceDanceListener(), surfaceRatio);
    }

    /**
     * Stops and ends the game, ends the music mix and resets the game. For a dance source other
     * than the own user, it also undoes the volume adjustments from beginDanceGame.
     */
    private void stopDanceGame(boolean isEnd) {
        DebugLog.info(TAG, "endDanceGame ** mPushManager = " + pushManager + " *** mSourceUserId = " + danceSourceUserId);
        if (pushManager != null) {
            pushManager.stopGame();
            pushManager.endGame(isEnd);
            // 结束音频混合处理
            stopAudioMixing();

            pushManager.resetGame();
            if (danceSourceUserId > 0 && danceSourceUserId != CommonSettings.getInstance().getUserId()) {
                pushManager.adjustUserVolume(0, false, (int) danceSourceUserId, false);
                pushManager.adjustVolume(0, (1), false);
            }
        }
    }

    /**
     * Built once and reused. Its retry counters live in the instance and are reset at each crazy
     * time.
     */
    private GiftPlayCenter.FaceDanceListener getFaceDanceListener() {
        if (faceDanceListener != null)
            return faceDanceListener;

        faceDanceListener = new GiftPlayCenter.FaceDanceListener() {
            private int surfaceRetries = 0;

            private int streamRetries = 0;

            // Scores go to the pages on the main thread. The last score stops the game as
            // finished, on the calling thread.
            @Override
            public void onScoreResult(final int score, final int combo, final boolean isLast) {
                DebugLog.info(TAG, "onScoreResult score = " + score + " ** combo = " + combo + " ** isEnd = " + isLast);
                mainHandler.post(new
                                         Runnable() {
                                             @Override
                                             public void run() {
                                                 if (null != roomListener)
                                                     roomListener.onDanceScore(score, combo, isLast);
                                             }
                                         });
                if (isLast) {
                    stopDanceGame(true);
                }
            }

            @Override
            public void onStartMusic(final String filePath) {
                DebugLog.info(TAG, "onStartMusic filePath = " + filePath);
                if (null != pushManager)
                    startAudioMixing(filePath);
            }

            @Override
            public void onEndMusic(String filePath) {
                DebugLog.info(TAG, "onEndMusic *** filePath = " + filePath);
                if (null != pushManager)
                    stopAudioMixing();
            }

            @Override
            public void onPlayEffect(final String filePath) {
                DebugLog.info(TAG, "onPlayEffect *** filePath = " + filePath);
                if (null != pushManager)
                    pushManager.playEffect(filePath);
            }

            // Captures one frame from the local surface and one from the remote stream; the
            // bitmaps are stored as the VS_FROM and VS_TO attributes.
            @Override
            public void onCrazyTimeBegin() {
                DebugLog.info(TAG, "onCrazyTimeBegin ***");
                surfaceRetries = 0;
                streamRetries = 0;
                if (surfaceView != null) {
                    captureSurfaceFrame(new KKLiveEngine.BitmapReadyCallbacks() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            // A null bitmap retries after 1500 ms until five have failed. Trace:
                            // the first null makes the count 1 and retries, and so on until the
                            // fifth null makes it 5 and stops, so at most five captures run after
                            // the first 10 ms delay.
                            if (bitmap == null) {
                                surfaceRetries++;
                                if (surfaceRetries < 5) {
                                    captureSurfaceFrame(this, 1500);
                                }
                            } else {
                                KKCommonApplication.getInstance().putAttribute(RoomConstants.ExtraKeys.VS_FROM, bitmap);
                            }
                        }
                    }, 10);
                }

                if (streamSurfaceView != null) {
                    captureStreamFrame(new KKLiveEngine.BitmapReadyCallbacks() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            if (bitmap == null) {
                                streamRetries++;
                                if (streamRetries < 5) {
                                    captureStreamFrame(this, 1500);
                                }
                            } else {
                                KKCommonApplication.getInstance().putAttribute(RoomConstants.ExtraKeys.VS_TO, bitmap);
                            }
                        }
                    }, 10);
                }
            }

            @Override
            public void onBeginGame() {
            }

            // Sleeps on a background thread before capturing with arguments 1 and 3; an
            // interrupted sleep is printed and the capture still runs. The surface capture below
            // uses 5 and 3.
            private void captureStreamFrame(final KKLiveEngine.BitmapReadyCallbacks bitmapReadyCallbacks, final long delay) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (null != pushManager)
                            pushManager.captureFrame(streamSurfaceView, bitmapReadyCallbacks, 1, 3);
                    }
                });
            }

            private void captureSurfaceFrame(final KKLiveEngine.BitmapReadyCallbacks bitmapReadyCallbacks, final long delay) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (null != pushManager)
                            pushManager.captureFrame(surfaceView, bitmapReadyCallbacks, 5, 3);
                    }
                });
            }
        };
        return faceDanceListener;
    }

    /**
     * Posted to the main thread and skipped once mainHandler is null after onDestroy.
     */
    private void startAudioMixing(final String filePath) {
        DebugLog.info(TAG, "startAudioMixing filePath = " + filePath);
        if (null != mainHandler) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The music mixes in mode 1 when the dance source is another user, else 0;
                    // this runs on the main thread and is skipped once pushManager is released.
                    if (pushManager == null)
                        return;
                    // The -1 default source also differs from the own id, so mixing without a
                    // known source takes the other-user mode.
                    final boolean isOtherField = danceSourceUserId != CommonSettings.getInstance().getUserId();
                    final int avMode = isOtherField ? 1 : 0;
                    int code = pushManager.startAudioMixing(filePath, (avMode == 1), true, 1);
                    DebugLog.info(TAG, "startAudioMixing code = " + code);
                }
            });
        }
    }

    /**
     * Posted like startAudioMixing and skipped once mainHandler is null; the runnable only logs
     * the code from getRecordState.
     */
    private void stopAudioMixing() {
        DebugLog.info(TAG, "stopAudioMixing ");
        if (null != mainHandler) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    final int code = pushManager.getRecordState();
                    DebugLog.info(TAG, "stopAudioMixing code = " + code);
                }
            });
        }
    }

    /**
     * True while the landscape push page is shown.
     */
    public boolean isLandscape() {
        return RoomConstants.RoomFlags.isLandscape(currentPage);
    }

    public int getMode() {
        return screenType;
    }

    /**
     * Accepts only the portrait, landscape, full-screen and PK constants, and only when the value
     * changes. Full screen sets source 20 and calls the manager's no-argument startRecord when it
     * is recording; the others set source 9 and make that call when it is not recording.
     */
    public void setScreenType(int flag) {
        if (flag != screenType && (flag == RoomConstants.RoomFlags.PAGE_PORTRAIT || flag == RoomConstants.RoomFlags.PAGE_LANDSCAPE || flag == RoomConstants.RoomFlags.PAGE_FULL_SCREEN || flag == RoomConstants.RoomFlags.PAGE_PK)) {
            screenType = flag;
            if (flag == RoomConstants.RoomFlags.PAGE_FULL_SCREEN) {
                roomSource = 20;
                if (pushManager != null && !isAudioPush() && pushManager.isPreviewStarted() && pushManager.isRecording()) {
                    pushManager.startRecord();
                }
            } else {
                roomSource = 9;
                if (pushManager != null && !isAudioPush() && pushManager.isPreviewStarted() && !pushManager.isRecording()) {
                    pushManager.startRecord();
                }
            }
        }
    }

    /**
     * Does nothing before initPushPages finishes. When the page differs from screenType, it
     * rotates first if the orientation differs, then switches page; any other type goes to
     * portrait.
     */
    public void updatePageLayout() {
        if (!fragmentsInited)
            return;
        if (currentPage != screenType) {
            if (RoomConstants.RoomFlags.getOrientation(currentPage) != RoomConstants.RoomFlags.getOrientation(screenType)) {
                if (RoomConstants.RoomFlags.isLandscape(screenType)) {
                    onLandscape();
                } else {
                    onPortrait();
                }
            }
            if (screenType == RoomConstants.RoomFlags.PAGE_PORTRAIT) {
                switchToPortrait();
            } else if (screenType == RoomConstants.RoomFlags.PAGE_LANDSCAPE) {
                switchToLandscape();
            } else if (screenType == RoomConstants.RoomFlags.PAGE_FULL_SCREEN) {
                switchToFullscreenMode();
            } else {
                switchToPortrait();
            }
        }
        // Landscape restarts as a normal push, with the orientation refresh and a second
        // onRoomShown queued until the rebuild; the first notice is sent now.
        if (screenType == RoomConstants.RoomFlags.PAGE_LANDSCAPE) {
            runAfterPushRestart = new PendingAction() {
                @Override
                public void perform() {
                    if (null != pushManager && !isAudioPush())
                        pushManager.refreshOrientation();
                    notifyRoomShown();
                }
            };
            resetToNormalPush();
            notifyRoomShown();
        } else {
            notifyRoomShown();
        }
    }

    /**
     * The page hears onRoomShown one second later, giving the page change time to settle.
     */
    private void notifyRoomShown() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != roomListener)
                    roomListener.onRoomShown();
            }
        }, 1000);

    }

    /**
     * Requests the first push url. For an auto dance or PK start, it also requests matching and
     * tries startPush after 500 ms; that does nothing while the socket url is still unknown.
     */
    private void onFragmentInited() {
        DebugLog.debug(TAG, "BaseKKPushRoom onFragmentInited() *** mNeedAutoRequestDanceMatching = " + needAutoDance);
        requestPushUrl(true);

        if (null != roomListener && (needAutoDance || needAutoPk)) {
            if (needAutoDance)
                roomListener.requestDanceMatching();
            if (needAutoPk) {
                roomListener.requestPkMatching();
            }

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPush();
                }
            }, 500);
        }
    }

    private void requestPushUrl(boolean first) {
        if (pushManager != null)
            pushManager.requestPushUrl(first);
    }

    @Override
    public void goBack() {
        onBackPressed();
    }

    /**
     * Empty messages and a missing socket are ignored.
     */
    public void sendSocketMessage(String message) {
        if (socketManager != null && !TextUtils.isEmpty(message))
            socketManager.sendMessage(message);
    }

    /**
     * Only mic, PK and face-dance pushes mix per-user volume; the user id is narrowed to int.
     */
    public void setUserMixVolume(long auId, float srcVolumeLevel, float destVolumeLevel, float mixLocal, float mixRemote) {
        if (isMicPush() || isPkPush() || isFaceDancePush()) {
            if (!isAudioPush() && null != pushManager)
                pushManager.setMixVolume((int) auId, srcVolumeLevel, destVolumeLevel, mixLocal, mixRemote);
        }
    }

    public boolean isPushing() {
        return null != pushManager ? pushManager.isPushing() : false;
    }

    /**
     * Only mic push forwards the touch setting.
     */
    public void setDanceTouchEnabled(boolean enabled) {
        if (isMicPush()) {
            if (null != pushManager)
                pushManager.setTouchEnabled(enabled);
        }
    }

    public boolean isSocketConnected() {
        return socketManager.isConnected();
    }

    public RoomViewListener getRoomListener() {
        return roomListener;
    }

    /**
     * 横屏
     */
    @Override
    public void onLandscape() {
        // Requests landscape and sets the fullscreen window flag on every version; Jelly Bean and
        // later also hide the system bars.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideSystemBars();
        }
    }

    /**
     * 竖屏
     */
    @Override
    public void onPortrait() {
        // Requests portrait, clears the fullscreen flag and restores the system bars.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        showSystemBars();
    }

    /**
     * Only API 16 and later switch to immersive mode.
     */
    public void hideSystemBars() {
        if (CommonUtil.getSdkVersion() >= 16) {
            fullScreenFlag = true;
            CommonUtil.setImmersive(this);
        }

    }

    /**
     * On API 16 and later, sets the stable layout; KitKat and later also clear the translucent
     * status and navigation flags.
     */
    public void showSystemBars() {
        if (CommonUtil.getSdkVersion() >= 16) {
            CommonUtil.setStableLayout(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    @Override
    public int getRoomSource() {
        return roomSource;
    }

    /**
     * Prepares the pending room queue, takes the shared push socket and attaches the open listener
     * and the room message filter.
     */
    private void initSocket() {
        PendingRoomQueue.init();
        socketManager = RoomSocketManager.acquirePush();
        pushParams = new HandlerMapProvider();
        socketManager.setOpenListener(new SocketMessageBase.OpenListener() {
            @Override
            public void onOpen() {
                DebugLog.info(TAG, "socket created ---------- >>>>>> ");
                // The elapsed time since the last reset of startTime is stored before the
                // start-live chain continues.
                socketCreateDuration = System.currentTimeMillis() - startTime;
                onSocketCreated();
            }
        }).addListener(new RoomMessageFilter());
    }

    private void pauseSocket() {
        if (socketManager != null)
            socketManager.pauseSocket();
    }

    private void resumeSocket() {
        if (socketManager != null)
            socketManager.reconnectIfNeeded();
    }

    /** The start-live tap connected the socket: the room leaves the preview for its live page and asks to start the push. */
    private void onSocketCreated() {
        // Runs on mainHandler. A room still on a no-push page first moves to its live page, then
        // asks to start the push.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (RoomConstants.RoomFlags.isNoPushPage(currentPage))
                    updatePageLayout();
                // With a listener, start-live is sent now. During a rebuild, the start is chained
                // after the pending restart action; with neither, nothing is sent.
                if (pushListener != null)
                    pushListener.onStartPush();
                else if (runAfterPushRestart != null) {
                    // The landscape page restarts the push: it asks to start once the push is rebuilt.
                    final PendingAction onRebuilt = runAfterPushRestart;
                    runAfterPushRestart = new PendingAction() {
                        @Override
                        public void perform() {
                            onRebuilt.perform();
                            if (pushListener != null)
                                pushListener.onStartPush();
                        }
                    };
                }
            }
        });
    }

    //设置背景图片
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackgroundDrawable(Drawable drawable) {
        DebugLog.verbose(TAG, "setBackground " + drawable + " , mRootView = "
                + rootView);
        if (backgroundImageView == null || backgroundImageView == null) {
            return;
        }
        backgroundImageView.setImageDrawable(drawable);
    }

    /*************** full screen start **********************/
    private void initSystemUiListener() {
        // Tracks the system UI: the bars count as shown when the fullscreen bit is clear. Only the
        // landscape page is told about the change.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                final boolean show = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
                fullScreenFlag = !show;
                DebugLog.debug("pushroom", "on status bar shown=" + show);
                if (currentPage == RoomConstants.RoomFlags.PAGE_LANDSCAPE) {
                    BaseRoomFragment fragment = RoomManager.getInstance().getFragment(currentPage);
                    if (fragment != null) {
                        fragment.onStatusBarVisible(show);
                    }
                    // While the flag is true, each change also reaches onSystemUiChanged. When it
                    // is false, one change is swallowed and the flag set back.
                    if (ignoreNextUiChange) {
                        if (fragment != null) {
                            fragment.onSystemUiChanged(show);
                        }
                    } else {
                        ignoreNextUiChange = true;
                    }

                }
            }
        });
    }
    /*************** full screen end **************************/

    /*************** PK start ********************************/
    public void startPkMode(final long pkUserId) {
        // Shows the PK page, then after one second fetches the socket url of the other user's
        // room. On success the manager and socket move to that room; a failure leaves things as
        // they are.
        changePageType(RoomConstants.RoomFlags.PAGE_PK);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pushListener != null) pushListener.onGetSocketUrlStart();
                TaskRegistry.getInstance().submit(new SocketUrlRequest(BaseKKPushRoom.this, pkUserId, new ResultCallback<RoomSocketParser>() {
                    @Override
                    public void onResult(RoomSocketParser result) {
                        // The room id and source come from the result, so the manager and socket
                        // follow the room that answered.
                        if (result != null && result.isSuccess() && !TextUtils.isEmpty(result.url)) {
                            if (pushManager != null) {
                                pushManager.setRoomId(result.roomId);
                            }
                            resumeSocket();
                            socketManager.connect(result.roomId, result.roomSource, result.url, pushParams);
                            roomListener.onSocketConnecting();
                        }
                    }
                }));
            }
        }, 1000);
    }

    public void backToOwnRoom() {
        // The reverse of startPkMode: shows portrait and reconnects to the own user's room the
        // same way; requestSocketUrl also uses it while the PK page is current.
        changePageType(RoomConstants.RoomFlags.PAGE_PORTRAIT);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pushListener != null) pushListener.onGetSocketUrlStart();
                TaskRegistry.getInstance().submit(new SocketUrlRequest(BaseKKPushRoom.this, CommonSettings.getInstance().getUserId(), new ResultCallback<RoomSocketParser>() {
                    @Override
                    public void onResult(RoomSocketParser result) {
                        if (result != null && result.isSuccess() && !TextUtils.isEmpty(result.url)) {
                            if (pushManager != null) {
                                pushManager.setRoomId(result.roomId);
                            }
                            resumeSocket();
                            socketManager.connect(result.roomId, result.roomSource, result.url, pushParams);
                            roomListener.onSocketConnecting();
                        }
                    }
                }));
            }
        }, 1000);
    }
    /****************** PK end *****************************************/

    /***************** reconnect method ****************************************/
    private void showRecoverDialog() {
        DebugLog.debug("llll", "showRec dlg");
        // Replaces any shown retry dialog. Leaving finishes the room; retrying with no network
        // (type 0) shows the finish dialog, otherwise it restarts the push.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (netDialog != null && netDialog.isShowing()) {
                    netDialog.dismiss();
                }
                netDialog = CommonUtil.showRetryDialog(BaseKKPushRoom.this,
                        getString(R.string.kk_room_force_exit_net_error),
                        getString(R.string.kk_room_retry_push), getString(R.string.kk_room_leave_push),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goFinish();
                            }
                        }, new CommonUtil.ConfirmClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (CommonUtil.getNetworkType(BaseKKPushRoom.this) == 0) {
                                    CommonUtil.showFinishDialog(BaseKKPushRoom.this, R.string.kk_room_force_exit_1);
                                } else {
                                    restartPush();
                                }
                            }
                        });
            }
        });
    }

    /**
     * 连续三次重新获取推流地址都失败
     */
    private void showRegetPushUrlErrorDialog() {
        DebugLog.debug(TAG, "showRegetPushUrlErrorDialog ");
        // Shown once three push url refreshes have failed. Retrying with no network shows the
        // finish dialog, otherwise it starts a new round of refreshes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (netDialog != null && netDialog.isShowing()) {
                    netDialog.dismiss();
                }

                netDialog = CommonUtil.showRetryDialog(BaseKKPushRoom.this,
                        getString(R.string.kk_push_force_exit_pushurl_error),
                        getString(R.string.kk_leave), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goFinish();
                            }
                        }, new CommonUtil.ConfirmClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (CommonUtil.getNetworkType(BaseKKPushRoom.this) == 0) {
                                    CommonUtil.showFinishDialog(BaseKKPushRoom.this,
                                            R.string.kk_room_force_exit_net_error);
                                } else {
                                    reGetPushUrl();
                                }
                            }
                        });
            }
        });
    }

    /**************************** leave room ***************************************/

    public void confirmFinish() {
        // On a prepare page there is nothing live, so pending tasks are cancelled and the activity
        // finishes at once. Otherwise a confirm dialog is posted.
        if (RoomConstants.RoomFlags.isPreparePage(RoomManager.getInstance().getCurrentFragment().getPageType())) {
            TaskRegistry.getInstance().cancelTag("BaseKKPushRoom");
            finish();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.createDialog(BaseKKPushRoom.this, "", BaseKKPushRoom.this.getString(R.string.kk_push_confirm_finish_video),
                            BaseKKPushRoom.this.getString(R.string.kk_push_finish_video), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    StatRemark.insertPage(BaseKKPushRoom.this.getParent(), "300", "30002");
                                    finishClicked = true;
                                    roomListener.onFinishClicked();
                                    DebugLog.info(TAG, "goCheckFinish **** isPushing() = " + isPushing());
                                    // A no-push page, or a socket or push that is not live,
                                    // finishes now. A live push only stops here, and the room
                                    // stays open for the events that follow the stop.
                                    if (RoomConstants.RoomFlags.isNoPushPage(currentPage)) {
                                        goFinish();
                                    } else if (socketManager != null && socketManager.isConnected() && isPushing()) {
                                        stopPush();
                                    } else {
                                        goFinish();
                                    }
                                }
                            }, BaseKKPushRoom.this.getString(R.string.kk_push_think_again), null, true);


                }
            });
        }
    }

    @Override
    public void goFinish() {
        DebugLog.info("pushroom", "=====> goFinish");
        finishRoom();
    }

    /**
     * Stops the push and cancels tasks; after 100 ms it calls resumeSocket and finishes the
     * activity.
     */
    private void finishRoom() {
        stopPush();
        TaskRegistry.getInstance().cancelTag("BaseKKPushRoom");
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resumeSocket();
                finish();
            }
        }, 100);
    }

    /************************* retry get push urlparam ***********************************/
    private synchronized void reGetPushUrl() {
        DebugLog.debug(TAG, "reGetPushUrl() --> ");
        // Example: three calls each refresh the url (count 1, 2, 3); the fourth shows the error
        // dialog and resets the count to 0.
        if (pushUrlRetryCount >= 3) {
            showRegetPushUrlErrorDialog();
            pushUrlRetryCount = 0;
        } else {
            pushUrlRetryCount++;
            if (pushManager != null) {
                pushManager.refreshPushUrl();
            }
        }
    }

    /**
     * Marks the restart so the live-finish result caused by stopping is ignored, then stops and
     * reconnects the socket.
     */
    public synchronized void restartPush() {
        DebugLog.debug(TAG, "llll restartPush");
        isRePushing = true;
        stopPush();
        reconnectSocket();
    }

    /**
     * Pauses the socket and queues startPush for the next socket url success before retrying the
     * connect.
     */
    private void reconnectSocket() {
        pauseSocket();
        runAfterGetSocketUrl = new PendingAction() {
            @Override
            public void perform() {
                startPush();
            }
        };
        retryConnect();
    }

    /**
     * Reconnects with the socket's own url when it has one. Otherwise it requests a new url, which
     * is what runAfterGetSocketUrl waits for.
     */
    @Override
    public void retryConnect() {
        if (socketManager != null) {
            if (socketManager.hasUrl()) {
                socketManager.reconnect(false);
            } else
                // request socket url
                requestSocketUrl();
        }
    }

    /**
     * Same three-try pattern as reGetPushUrl: the fourth call shows the recover dialog and resets
     * the count. On the PK page the request goes through backToOwnRoom instead of the manager.
     */
    public void requestSocketUrl() {
        if (socketRetryCount >= 3) {
            showRecoverDialog();
            socketRetryCount = 0;
        } else {
            socketRetryCount++;
            roomListener.onGetSocketUrlStart();
            DebugLog.debug(TAG, "==========1202 start requestSocket");
            if (currentPage == RoomConstants.RoomFlags.PAGE_PK) {
                backToOwnRoom();
            } else {
                if (pushManager != null) {
                    pushManager.requestSocketUrl();
                }
            }

        }
    }

    @Override
    public long getRoomId() {
        return roomId;
    }

    @Override
    public GiftBundle getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(GiftBundle room) {
        this.roomInfo = room;
    }

    /****************************** retry get socketURL *************************************/

    private void callStartPush() {
        // Locks on the class so overlapping start requests run one at a time. Normal push starts
        // at once. Other pushes first make sure the manager has its Agora config, and if not,
        // defer the start until the ids arrive.
        synchronized (BaseKKPushRoom.class) {
            DebugLog.info(TAG, "callStartPush() **** isPushMicLine() = " + isMicPush());
            if (isNormalPush()) {
                DebugLog.info(TAG, "callStartPush normal");
                if (pushManager != null) {
                    pushManager.startPush();
                    isRePushing = false;
                }
            } else {
                if (pushManager != null) {
                    DebugLog.info(TAG, "callStartPush() **** mMicOwnerPushManager.isConfigInited() = " + pushManager.isConfigInited());
                    // Known ids are pushed first; the config is checked again because sending may
                    // not complete it.
                    if (!pushManager.isConfigInited()) {
                        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(channelId)) {
                            pushManager.sendMessage(appId, channelId);
                        }
                        if (!pushManager.isConfigInited()) {
                            runAfterGetConfig = new PendingAction() {
                                @Override
                                public void perform() {
                                    DebugLog.info(TAG, "callStartPush agora **** runAfterGetConfig");
                                    pushManager.startPush();
                                    isRePushing = false;
                                }
                            };
                            requestMyAppIdAndChannelId(getPkOrRoomId(), getPushSource());
                        } else {
                            pushManager.startPush();
                            isRePushing = false;
                        }
                    } else {
                        DebugLog.info(TAG, "callStartPush agora **** else ConfigInited");
                        pushManager.startPush();
                        isRePushing = false;
                    }
                }
            }
        }
    }

    @Override
    public void onResult(BaseParser parser) throws Exception {
        // Only ParseResult values are handled; each case is chosen by the result type.
        if (parser == null || !(parser instanceof ParseResult))
            return;

        ParseResult p = (ParseResult) parser;
        switch (p.getType()) {
            case -65533: // TYPE_ROOM_INFO
                DebugLog.debug(TAG, "BaseKKPushRoom onRoomInfoInted() 1");
                final GiftBundle info = (GiftBundle) p.getData();
                DebugLog.info(TAG, "BaseKKPushRoom onResponse TYPE_ROOM_INFO roomSource = " + info.getRoomMode());
                info.setRoomId(roomId);
                info.setRoomSource(roomSource);
                setRoomInfo(info);
                // Room mode 1 caches the video background and mode 2 the audio background; an
                // empty url downloads nothing.
                if (info.getRoomMode() == 1) {
                    if (!TextUtils.isEmpty(info.backgroundUrl)) {
                        new DownloadTask().execute(info.backgroundUrl);
                    }
                } else if (info.getRoomMode() == 2) {
                    if (!TextUtils.isEmpty(info.audioBackgroundUrl)) {
                        new DownloadTask().execute(info.audioBackgroundUrl);
                    }
                }

                CommonSettings.getInstance().updateRoomExtra(info.getExtraType(), info.getExtraValue());
                DebugLog.debug(TAG, "BaseKKPushRoom onRoomInfoInted() 2");
                roomListener.onRoomInfoInited();
                break;
            case -65516: // LOG_OUT
                DebugLog.debug(TAG, "BaseKKPushRoom onResponse LOG_OUT() ");
                roomListener.onLogout();
                // Logging out tells the pages, then finishes the room.
                goFinish();
                break;
            case -65514: // 通话状态变化
                // Call state changes are only logged.
                switch (p.getEventType()) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // 空闲
                        DebugLog.debug("pushroom", "CALL_STATE_IDLE");
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        // 响铃
                        DebugLog.debug("pushroom", "CALL_STATE_RINGING");
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // 通话
                        DebugLog.debug("pushroom", "CALL_STATE_OFFHOOK");
                        break;
                    default:
                        break;
                }
                break;
            case -65501: // LOG_IN
                DebugLog.debug(TAG, "BaseKKPushRoom onResponse LOG_IN() ");
                isLoginInvalid = false;
                roomListener.onLogin();
                break;
            case -65500: { // TYPE_START_PUSH
                DebugLog.info(TAG, "onResponse ----- > TYPE_START_PUSH ***  p.isBoolResult() = " + p.isBoolResult());
                // Ignored on no-push pages. A true result starts the push except in PK, whose
                // start goes through changePushMode. A false result marks the start as pending and
                // cancels the push.
                if (!RoomConstants.RoomFlags.isNoPushPage(currentPage)) {
                    if (p.isBoolResult()) {
                        if (!isPkPush()) {
                            callStartPush();
                        }
                    } else {
                        pushStartPending = true;
                        if (null != pushManager)
                            pushManager.cancelPush();
                    }
                }
            }
            break;
            case -65497: // TYPE_SHOW_INVALID_DLG
                DebugLog.info(TAG, "BaseKKPushRoom onResponse ** TYPE_SHOW_INVALID_DLG");
                // An invalid login stops the push and blocks the live-finish handling that would
                // follow.
                isLoginInvalid = true;
                stopPush();
                break;
            case -65455: // TYPE_LIVE_FINISH_INFO
                DebugLog.info(TAG, "BaseKKPushRoom **  onResponse TYPE_LIVE_FINISH_INFO ** mIsRePushing = " + isRePushing + " ** mIsLoginInvalid = " + isLoginInvalid);
                // Skipped during a restart or after an invalid login. Otherwise tasks are
                // cancelled, landscape returns to portrait, and the pages get the end data.
                if (isRePushing || isLoginInvalid)
                    return;
                final CloneableState livingEnd = (CloneableState) p.getData();
                resumeSocket();
                TaskRegistry.getInstance().cancelTag("BaseKKPushRoom");
                if (currentPage == RoomConstants.RoomFlags.PAGE_LANDSCAPE) {
                    onPortrait();
                }
                roomListener.onLiveFinished(livingEnd);
                break;
            default:
                break;
        }
    }

    /**
     * Both type getters return 0 for this room.
     */
    @Override
    public int getRoomType() {
        return 0;
    }

    @Override
    public int getStreamType() {
        return 0;
    }

    /**
     * Subclasses return the page for a page type; changePageType calls this for any type not yet
     * registered.
     */
    public abstract BaseRoomFragment createPushPage(int type);

    public abstract BaseRoomFragment createDefaultPage();

    public abstract int getSurfaceLayoutId();

    protected abstract int getRootViewId();

    public abstract int getFragmentContainerId();

    /**
     * Caches a background image under the image cache path named by the url's hash, and skips the
     * download when that file already exists.
     */
    private static class DownloadTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... params) {
            final String url = params[0];
            final String imgPath = AppConfig.imageCachePath + url.hashCode();
            File file = new File(imgPath);
            DebugLog.info(TAG, "DownLoadurl =" + url);
            DebugLog.info(TAG, "imgPath =" + imgPath);
            if (!file.exists()) {
                long size = CommonUtil.downloadFile(url, imgPath);
                if (size != 0) {
                    DebugLog.error(TAG, "download failed:" + size);
                }
            }
            return null;
        }
    }

    /**
     * Deferred step held in the runAfter fields; each holder calls perform once and then clears
     * the field.
     */
    interface PendingAction {
        void perform();
    }

}
