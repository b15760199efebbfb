/*
 * Runs a live video room as an abstract activity that ties together a video player, a room socket
 * and a set of room fragments, all chosen from intent extras. onCreate reads extras through
 * loadExtras, registers socket listeners in connectSocket, shows a poster background, picks
 * fragments with switchRoomSource, prepares the player, then adds the fragments later through
 * fragmentInitTask. Player callbacks installed by setupVideoListeners drive the loading overlay,
 * the timing report and the socket connect, which is held in pendingTask until every fragment has
 * its view. Network changes and player failures are retried through RoomMessageHandler, and after
 * three reconnect attempts an exit dialog is shown. onNewIntent re-reads extras and rebuilds or
 * switches fragments when the room id, source or screen type changed, and onResult reacts to
 * dispatched app events by status code.
 */
package com.galmeto.kkcommon.room;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.cfg.EnvConfig;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.ijkplayer.PlayerManager;
import com.galmeto.kkcommon.ijkplayer.services.MediaPlayerService;
import com.galmeto.kkcommon.ijkplayer.widget.media.IjkVideoView;
import com.galmeto.kkcommon.k.LayoutType;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.RoomSocketParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.manager.callback.SocketUrlRequest;
import com.galmeto.kkcommon.net.message.ForwardingMessageListener;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.net.message.RoomSocketManager;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.net.message.SocketMessageBase;
import com.galmeto.kkcommon.room.audio.AudioFocusManager;
import com.galmeto.kkcommon.room.delegate.BroadcastRoomListener;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.BitmapBlur;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.util.SourceTracker;
import com.galmeto.kkcommon.util.GlideBitmapLoader;
import com.galmeto.kkcommon.util.LifecycleDispatcher;
import com.galmeto.kkcommon.util.LiveFilterConfig;
import com.galmeto.kkcommon.util.StatRemark;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.cocos2dx.lib.GiftPlayCenter;

import tv.danmaku.ijk.media.player.KkIMediaPlayer;

/**
 * 视频直播房间父类
 */
public abstract class BaseKKRoom extends CommonRoom<RoomFragmentCallbacks> implements ResultCallback<BaseParser> {

    private static final String TAG = BaseKKRoom.class.getSimpleName();
    private long roomId;                // 房间ID
    private long userId;                // 发起房间的用户ID
    private String callbackKey;
    /**
     * Stays -1 until activateFragment or switchFragment sets it. Its value masked with 2 selects
     * which fragment index switchFragment shows, and it is the key used to look up the fragment
     * that receives forwarded callbacks.
     */
    private int currentFragmentId = -1;             // 当前房间的类型
    /**
     * This value and screenType below are the fallbacks loadExtras uses when the bundle has no
     * "roomSource" or "screenType" key. Player stream info and room info events can overwrite them
     * later.
     */
    private int roomSource = 1;    // 房间类型
    protected int screenType = 1;

    /**
     * Set in the socket onOpen listener. Cleared on onLeaveRoom and whenever onNewIntent resets
     * the room. In this class it is only read for logging.
     */
    private boolean socketConnected = false;
    /**
     * True while a retry dialog is queued after the network dropped. The handler shows the dialog
     * only if this is still true, and a network recovery clears it first.
     */
    private boolean reconnecting = false;
    /**
     * Last value from CommonUtil.getNetworkType. The receiver compares each new value against it
     * to detect a drop or a change.
     */
    private int lastNetState = 0;
    /**
     * Counts reconnect attempts since the last reset. It is reset in onStart, in onNewIntent, when
     * a stream arrives, and after the exit dialog is shown.
     */
    private int reconnectCount = 0;
    private Dialog forceExitDialog;
    private static final int MSG_SHOW_RETRY_DIALOG = 1;
    private static final int MSG_RECONNECT = 2;
    /**
     * Created here and again in onStart only if null. It carries the delayed retry-dialog and
     * reconnect messages, which onStop drops.
     */
    private Handler roomHandler = new RoomMessageHandler(this);
    private boolean isPlayBack = false;
    private boolean isPlayBackMode = false;
    /**
     * Set true from onCreate until onVideoPrepared runs. onPreviewStart shows the loading overlay
     * only while this is still true.
     */
    boolean isLoading = true;
    private boolean portrait;
    private ImageView bgImageView;
    private VideoLoadingController loadingHelper;
    private View contentView;
    private boolean gameModeOn;
    /**
     * Holds one of the POSTER_ constants. It decides whether a late-arriving poster bitmap may
     * still be shown and whether onVideoPrepared must replace it.
     */
    private int posterState;
    private String enterFrom;
    private int fromType;
    private BroadcastReceiver networkReceiver;
    private Handler mainHandler;
    RoomFragmentCallbacks roomCallback;
    protected long socketConnectTime;
    protected long videoReadyTime;
    private IjkVideoView videoView;
    private FragmentTransaction fragmentTransaction;
    private GiftBundle roomInfo;
    private boolean needSocketConnect = true;       // 播放器就绪时是否需要连接socket
    /**
     * A socket connect saved by onUrlReady while fragment views do not exist yet.
     * releasePendingTask runs it once and then clears it.
     */
    DelayedTask pendingTask;
    /**
     * Non-null only when LiveFilterConfig matched during the last loadExtras. The room info event
     * reapplies these values to the received bundle.
     */
    Integer overrideSource;
    Integer overrideScreenType;

    private long startTime;  // 记录进入房间时间，为上报做准备 (ms)

    /**
     * POSTER_INITIAL means no poster is on screen. POSTER_SHOWN means the blurred poster is
     * visible and the video is not ready yet. POSTER_READY means the video became ready first, so
     * a later poster bitmap is ignored.
     */
    private static final int POSTER_INITIAL = 0;
    private static final int POSTER_SHOWN = 1;
    private static final int POSTER_READY = 2;

    /**
     * 处理重连与重试对话框消息的handler
     */
    private static class RoomMessageHandler extends Handler {

        /**
         * Holds the room weakly so a delayed message does not keep a finished activity reachable.
         * Once the reference is cleared, every message is a no-op.
         */
        WeakReference<BaseKKRoom> roomRef;

        public RoomMessageHandler(BaseKKRoom room) {
            roomRef = new WeakReference<BaseKKRoom>(room);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // Acts only if the room is still marked reconnecting, and clears that mark first.
                // A network recovery that removed the message or reset the flag therefore prevents
                // the dialog.
                case MSG_SHOW_RETRY_DIALOG:
                    if (roomRef.get() != null && roomRef.get().reconnecting) {
                        roomRef.get().reconnecting = false;
                        roomRef.get().showExitDialog();
                    }
                    break;
                case MSG_RECONNECT:
                    if (roomRef.get() != null) {
                        roomRef.get().reconnect();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * socket出错时重置播放器
     */
    public static class PlaybackErrorCallback extends ForwardingMessageListener {
        /**
         * Wraps another socket listener. Only onError is overridden here.
         */
        public PlaybackErrorCallback(SocketListener2 listener) {
            super(listener);
        }

        @Override
        public void onError(Exception ex) {
            // On a socket error the player is reloaded and its source set to null. This override
            // does not call super.
            PlayerManager.getInstance().reloadPlayer();
            PlayerManager.getInstance().setVideoSource((String) null);
        }
    }

    abstract protected int getContentViewId();

    @Override
    public abstract int getVideoViewId();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // When the launching intent carries extras, super saves into that extras bundle instead of
        // outState, so outState receives nothing from super in that case.
        if (getIntent() != null && getIntent().getExtras() != null) {
            super.onSaveInstanceState(getIntent().getExtras());
        } else {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public int getStatusBarColor() {
        return Color.parseColor("#232335");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        DebugLog.debug("roomlife", "BaseKKRoom roomlife onCreate() this = " + this);
        DebugLog.info("kkroom", "id=====>  " + getTaskId());

        // Restored state is read before super.onCreate. The intent extras are read again further
        // down and overwrite what was restored here.
        if (savedInstanceState != null) {
            loadExtras(savedInstanceState);
        }
        KKCommonApplication.getInstance().setLoaded(false);
        KKCommonApplication.getInstance().pushPage(getClass().getSimpleName());
        // A socket still open while the app holds no stored room id is closed before this room
        // sets up its own socket.
        if (!KKCommonApplication.getInstance().hasRoomId() && RoomSocketManager.isActive())
            RoomSocketManager.getInstance().closeSocket();
        super.onCreate(savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());
        MediaPlayerService.setMediaPlayer((KkIMediaPlayer) null);
        LifecycleDispatcher.init();

        setupSystemUiListener();

        // Registers this activity as the ResultCallback that receives dispatched events in
        // onResult. The key is kept so onDestroy can unregister it and onNewIntent can re-register
        // if it is missing.
        callbackKey = TaskManager.getInstance().registerWithAlias(this, "BaseKKRoom");

        // Adapter that forwards room events to the fragment for currentFragmentId. Most forwards
        // assume RoomManager returns a fragment for that id. adjustLayoutParams returns null when
        // there is none, and onDataRefresh swallows any exception.
        roomCallback = new BroadcastRoomListener() {

            @Override
            public void onPause2() {
                // This is called from onStreamGot. It ends the loading state through
                // onVideoPrepared.
                super.onPause2();
                DebugLog.debug("kkroom", "loading end from onVideoPrepareEnd");
                onVideoPrepared();
            }

            @Override
            public void onRoomInfoInited() {
                super.onRoomInfoInited();
            }

            @Override
            public void onLeaveRoom() {
                // Cleared before super runs. In this class onLeaveRoom is called right after each
                // socket connect or logout send.
                socketConnected = false;
                super.onLeaveRoom();
            }

            @Override
            public void onOtherRoomChanged(long roomId, int roomSource,int screenType) {
                RoomManager.getInstance().getRoom(currentFragmentId).onOtherRoomChanged(roomId, roomSource, screenType);
            }

            @Override
            public boolean canHandleBack(boolean fromBackKey) {
                return RoomManager.getInstance().getRoom(currentFragmentId).canHandleBack(fromBackKey);
            }

            @Override
            public RelativeLayout.LayoutParams adjustLayoutParams(RelativeLayout.LayoutParams params) {
                return RoomManager.getInstance().getRoom(currentFragmentId) != null ? RoomManager.getInstance().getRoom(currentFragmentId).adjustLayoutParams(params) : null;
            }

            @Override
            public void onMessageReceived(int sendType, String stringExtra) {
                RoomManager.getInstance().getRoom(currentFragmentId).onMessageReceived(sendType, stringExtra);
            }

            @Override
            public void onDataRefresh() {
                try {
                    RoomManager.getInstance().getRoom(currentFragmentId).onDataRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAttach() {
                // Every registered fragment is notified. goFinish calls this just before leaving
                // the room.
                RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
                    @Override
                    public void visit(int fragmentIndex, BaseRoomFragment fragment) {
                        fragment.onAttach();
                    }
                });
            }

            @Override
            public void onRoomDetached() {
                // Forwarded only when every fragment already has its view, because the current
                // fragment may not be usable before that.
                if (isFragmentsCreated()) {
                    RoomManager.getInstance().getCurrentRoom().onRoomDetached();
                }
            }

            @Override
            public void onResumeState() {
                if (isFragmentsCreated()) {
                    RoomManager.getInstance().getCurrentRoom().onResumeState();
                }
            }


            @Override
            public void onResume2() {
                RoomManager.getInstance().getRoom(currentFragmentId).onResume2();
            }

            @Override
            public void onStart2() {
                RoomManager.getInstance().getRoom(currentFragmentId).onStart2();
            }
        };
        // Sets roomId, userId, roomSource and screenType. Because these intent extras are read
        // after any saved state, they take precedence.
        loadExtras(getIntent().getExtras());
        EnvConfig.getInstance().setPendingId(getRoomSource());
        videoReadyTime = 0;
        socketConnectTime = 0;
        // startTime is the base for both socketConnectTime and videoReadyTime, which are reported
        // together by reportRoomTiming.
        startTime = System.currentTimeMillis();
        // The open listener and message filter are registered here, before any connect, so the
        // first onOpen is not missed.
        connectSocket();

        // loadPoster writes into bgImageView, so the view lookups must come first.
        contentView = findViewById(getContentViewId());
        bgImageView = (ImageView) findViewById(R.id.bg_image_view);
        loadPoster();

        DebugLog.debug("kkroom", "loading start from onCreate");
        isLoading = true;

        // Passing true skips the activate-only branch, so the created fragments are always
        // registered anew with RoomManager. They are added to the FragmentManager later, by
        // rebuildFragments.
        switchRoomSource(true);

        // The video view must exist before applyRoomSourceLayout, because updateVideoLayout does
        // nothing while videoView is null.
        initVideoView();
        applyRoomSourceLayout();
        onFragmentInited2();


        CommonUtil.registerColorHandler();
        // Whenever the player runs this task, the fragment build is re-posted 400 ms later,
        // replacing an earlier post. After the build has run, fragmentInitTask is null and this
        // does nothing.
        PlayerManager.getInstance().setPendingTask(new DelayedTask() {
            @Override
            public void execute() {
                if (fragmentInitTask != null) {
                    mainHandler.removeCallbacks(fragmentInitTask);
                    mainHandler.postDelayed(fragmentInitTask, 400);
                }
            }
        });

        // This is the fallback trigger for the fragment build: 800 ms when a poster is shown,
        // otherwise the next main-loop pass. For example, roomSource 13 makes isPosterRequired
        // false, so the delay is 0.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fragmentInitTask != null) {
                    fragmentInitTask.run();
                }
            }
        }, isPosterRequired() ? 800 : 0);
    }

    /**
     * Runs at most once: it nulls itself after rebuilding, and both triggers check for null before
     * running it.
     */
    Runnable fragmentInitTask = new Runnable() {

        @Override
        public void run() {
            DebugLog.debug("kkroom", "room time node fragment create start " + (System.currentTimeMillis() % 100000));
            rebuildFragments();
            fragmentInitTask = null;
        }
    };

    private void loadPoster() {
        // The poster URL is removed from the app attributes under "poster_" plus roomId, so it is
        // used only once.
        String url = (String) KKCommonApplication.getInstance().removeAttribute("poster_" + roomId);
        posterState = POSTER_INITIAL;
        // With no URL, or for sources 14, 16 and 17, the static background for the source is shown
        // and no bitmap is loaded.
        if (TextUtils.isEmpty(url)
                || roomSource == 14
                || roomSource == 17
                || roomSource == 16) {
            bgImageView.setImageResource(RoomBackgrounds.getBackgroundResId(roomSource));
        } else {
            GlideBitmapLoader.create(this).setSize(180, 320).load(url, new GlideBitmapLoader.ResultCallback<Bitmap>() {
                @Override
                public void onResult(Bitmap bitmap) {
                    // The blurred 180x320 bitmap is applied only if the video has not become ready
                    // in the meantime. Otherwise the state is READY and the bitmap is dropped.
                    if (posterState == POSTER_INITIAL) {
                        bgImageView.setImageBitmap(BitmapBlur.blur(bitmap));
                        posterState = POSTER_SHOWN;
                    }
                }
            });
        }
    }

    /**
     * False for sources 13, 14, 16, 17 and any kind-eight source. The result only picks the delay
     * before the fragment build.
     */
    private boolean isPosterRequired() {
        return roomSource != 13
                && !RoomConstants.RoomModes.isKindEight(roomSource)
                && roomSource != 14
                && roomSource != 17
                && roomSource != 16;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public abstract int getFragmentPosition();

    public void showLoading() {
        // The overlay controller is created on the first call and reused afterwards. onDestroy
        // resets it.
        if (loadingHelper == null) {
            loadingHelper = new VideoLoadingController(contentView);
        }
        loadingHelper.show();
    }

    public void onVideoPrepared() {
        isLoading = false;
        if (loadingHelper != null) {
            loadingHelper.hide();
        }

        // A visible poster is replaced by the source background. If no poster was shown yet, READY
        // stops a poster that arrives later.
        if (posterState == POSTER_SHOWN) {
            bgImageView.setImageResource(RoomBackgrounds.getBackgroundResId(roomSource));
            posterState = POSTER_INITIAL;
        } else {
            posterState = POSTER_READY;
        }

    }

    /**
     * Every fragment in the room list (popped from the manager by removeFragment) is removed in its
     * own transaction. After that, fragments not yet marked visible are added in one transaction,
     * and the current one is shown.
     */
    private void rebuildFragments() {
        // Each fragment gets its own transaction before iterator.remove drops it from the
        // manager's list.
        Iterator<BaseRoomFragment> iterator = RoomManager.getInstance().roomList.iterator();
        while (iterator.hasNext()) {
            BaseRoomFragment fragment = iterator.next();
            beginTransaction2();
            fragmentTransaction.remove(fragment);
            commitTransaction();
            iterator.remove();
        }
        // A single transaction adds every fragment the manager reports as not yet visible into the
        // getFragmentPosition container. Each one is then marked visible so a later rebuild does
        // not add it twice.
        beginTransaction2();
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int fragmentIndex, BaseRoomFragment fragment) {
                if (!RoomManager.getInstance().isVisible(fragmentIndex)) {
                    fragmentTransaction.add(getFragmentPosition(), fragment);
                    RoomManager.getInstance().markVisible(fragmentIndex);
                }
            }
        });
        commitTransaction();
        // Show and hide for the current type happen in a separate transaction after the adds have
        // been committed.
        switchFragment(currentFragmentId);
    }

    /**
     * 设置系统栏显示/隐藏监听
     */
    boolean statusBarShown = true;
    /**
     * hideStatusBar sets this to false. The next visibility change then skips the right-panel
     * notification once and sets it back to true.
     */
    boolean skipStatusBarToggle = true;

    private void setupSystemUiListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // The flag is clear when the status bar is visible. statusBarShown
                        // follows shown here, and toggleFullscreen depends on this field.
                        boolean shown = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
                        statusBarShown = shown;
                        DebugLog.debug("kkroom", "on status bar shown=" + shown);
                        // Panels are told only when currentFragmentId is in a category with flag
                        // two. The left panel is told on every change.
                        if (RoomConstants.RoomCategories.hasFlagTwo(currentFragmentId)) {
                            RoomManager.getInstance().getRoom(currentFragmentId).onLeftPanelToggled(shown);
                            if (skipStatusBarToggle) {
                                RoomManager.getInstance().getRoom(currentFragmentId).onRightPanelToggled(shown);
                            } else {
                                skipStatusBarToggle = true;
                            }
                        }
                    }
                });
    }

    /**
     * 转换房间
     *
     * @return 是否新建了fragment
     */
    private boolean switchRoomSource(boolean roomSourceChange) {
        DebugLog.debug("kkroom", "roomSourceChange " + roomSourceChange);
        boolean rebuilt = false;
        // Every switch re-arms needSocketConnect, so the next socket URL can be deferred until the
        // new fragments have views.
        needSocketConnect = true;

        // A null main fragment removes and recycles whatever sits at index 2. If the fragment's
        // mode is already active and the source category did not change, it is only activated
        // again. Otherwise it replaces the old one.
        BaseRoomFragment fragment = createFragment(getRoomSource(), screenType);
        if (fragment == null) {
            removeFragment(RoomManager.getInstance().getRoom(2));
        } else if (RoomManager.getInstance().isRoomActive(fragment.getRoomMode()) && !roomSourceChange) {
            activateFragment(fragment);
        } else {
            showFragment(fragment);
            rebuilt = true;
        }

        // The fallback fragment follows the same activate-or-replace rule, and a null fallback is
        // skipped. The result is true if either fragment was newly shown, which tells the caller
        // to rebuild the fragments.
        BaseRoomFragment fallback = createFallbackFragment(getRoomSource(), screenType);
        if (fallback != null && RoomManager.getInstance().isRoomActive(fallback.getRoomMode()) && !roomSourceChange) {
            activateFragment(fallback);
        } else if (fallback != null) {
            showFragment(fallback);
            rebuilt = true;
        }

        return rebuilt;
    }

    @Override
    public int getScreenType() {
        return screenType;
    }

    /** The room's video player view; null before the room's views are set up. */
    public IjkVideoView getVideoPlayer() {
        return videoView;
    }

    public void showVideo() {
        // Requires initVideoView to have run, since videoView is dereferenced directly.
        videoView.setVisibility(View.VISIBLE);
        PlayerManager.getInstance().showSurface();
    }

    public void hideVideo() {
        videoView.setVisibility(View.GONE);
        PlayerManager.getInstance().hideSurface();
    }

    /**
     * 显示roomtype 对应 room 0为竖版 2为横版
     *
     * @param roomFragment
     */
    private void showFragment(BaseRoomFragment roomFragment) {
        // A fragment already registered for the same mode is removed and recycled before the new
        // one is added. This keeps one fragment per mode.
        if (RoomManager.getInstance().hasRoom(roomFragment.getRoomMode())) {
            removeFragment(roomFragment);
        }
        DebugLog.debug("kkroom", "fragment count =" + RoomManager.getInstance().getRoomCount());
        RoomManager.getInstance().addRoom(roomFragment);

        activateFragment(roomFragment);

    }

    private void activateFragment(BaseRoomFragment roomFragment) {
        // Bit 0 of the masked type asks for an orientation change, and hasFlagTwo picks landscape.
        // For example, 3 gives landscape, 1 gives portrait, and 2 changes nothing and does not
        // make the fragment current.
        int maskedType = roomFragment.getMaskedType(getRoomSource());
        if (hasFlagOne(maskedType)) {
            if (hasFlagTwo(maskedType)) {
                setLandscapeOrientation();
            } else {
                setPortraitOrientation();
            }
            currentFragmentId = roomFragment.getRoomMode();
            RoomManager.getInstance().setCurrentRoomType(currentFragmentId);
        }
    }

    private void removeFragment(BaseRoomFragment roomFragment) {
        // A null fragment is ignored. Otherwise the manager's fragment for that mode is removed
        // and handed to recycleRoom.
        if (roomFragment != null) {
            BaseRoomFragment fragment = RoomManager.getInstance().removeRoom(roomFragment.getRoomMode());
            RoomManager.getInstance().recycleRoom(fragment);
        }
    }


    @Override
    protected void onStart() {
        DebugLog.info("lll", "=====>roomLife onStart");
        super.onStart();
        if (roomHandler == null)
            roomHandler = new RoomMessageHandler(this);
        // Retry state starts fresh on each start, and an exit dialog left open from before is
        // dismissed.
        lastNetState = CommonUtil.getNetworkType(this);
        reconnectCount = 0;
        reconnecting = false;
        if (forceExitDialog != null && forceExitDialog.isShowing()) {
            forceExitDialog.dismiss();
        }
        if (networkReceiver == null) {
            // The receiver is built once and then reused. It is registered on every start and
            // unregistered in onStop, so registrations stay paired.
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        int netState = CommonUtil.getNetworkType(BaseKKRoom.this);
                        DebugLog.info("llll", "on netWork change state before : " + lastNetState +
                                " ,after : " + netState + " socketState = " + socketConnected + " ,isShake :" + reconnecting);
                        // A lower network type than before shows the shake toast. For example,
                        // going from 1 to 0 gives a difference of -1, so the toast appears and the
                        // branch for 0 follows.
                        if ((netState - lastNetState) < 0) {
                            CommonUtil.showShortToastById(KKCommonApplication.getInstance(), R.string.kk_live_room_net_state_shake);
                        }

                        // For 2 or 1, a pending retry dialog is cancelled and a reconnect
                        // scheduled if one was awaited. For 2 a toast is also shown.
                        if (netState == 2) {
                            lastNetState = netState;
                            if (reconnecting) {
                                roomHandler.removeMessages(MSG_SHOW_RETRY_DIALOG);
                                reconnecting = false;
                                scheduleReconnect();
                            }
                            CommonUtil.showShortToastById(KKCommonApplication.getInstance(), R.string.kk_live_room_net_state_mobile);
                        } else if (netState == 1) {
                            lastNetState = netState;
                            if (reconnecting) {
                                roomHandler.removeMessages(MSG_SHOW_RETRY_DIALOG);
                                reconnecting = false;
                                scheduleReconnect();
                            }
                        } else if ((netState == 0 || (netState - lastNetState) != 0)
                                && !roomHandler.hasMessages(MSG_SHOW_RETRY_DIALOG)) {
                            lastNetState = netState;
                            roomHandler.removeMessages(MSG_SHOW_RETRY_DIALOG);
                            reconnecting = true;
                            if (roomCallback != null) {
                                roomCallback.onStart2();
                            }
                            roomHandler.sendMessageDelayed(roomHandler.obtainMessage(MSG_SHOW_RETRY_DIALOG), 10000);
                        }
                    }
                }
            };
        }
        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, netFilter);


    }

    /**
     * 显示进入房间失败重连对话框
     */
    private void showExitDialog() {
        DebugLog.debug("llll", "showRec dlg");
        // Only one dialog is shown at a time. The leave button finishes the room. The retry button
        // shows a finish dialog when the network type is 0, and otherwise schedules a reconnect.
        if (forceExitDialog == null || !forceExitDialog.isShowing()) {
            if (roomCallback != null) roomCallback.onDestroyView2();
            forceExitDialog = CommonUtil.showRetryDialog(this,
                getString(R.string.kk_room_force_exit_1),
                getString(R.string.kk_leave),
                new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    goFinish();
                }
            }, new CommonUtil.ConfirmClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (CommonUtil.getNetworkType(BaseKKRoom.this) == 0) {
                        CommonUtil.showFinishDialog(BaseKKRoom.this, R.string.kk_room_force_exit_net_error);
                    } else {
                        scheduleReconnect();
                    }
                }
            });
        }
    }

    public void scheduleReconnect() {
        // Reconnect requests are merged: while one MSG_RECONNECT is pending, further calls add
        // nothing. The pending one runs 200 ms later.
        if (!roomHandler.hasMessages(MSG_RECONNECT) && roomHandler != null) {
            roomHandler.sendMessageDelayed(roomHandler.obtainMessage(MSG_RECONNECT), 200);
        }
    }

    /**
     * 重连播放, 重连次数过多时弹窗提示
     */
    private synchronized void reconnect() {
        DebugLog.debug("llll", "reconnecting count = " + reconnectCount);
        // Each attempt arms a 5 s retry-dialog message if none is queued. That message shows the
        // dialog only while reconnecting is true.
        if (!roomHandler.hasMessages(MSG_SHOW_RETRY_DIALOG)) {
            roomHandler.sendMessageDelayed(roomHandler.obtainMessage(MSG_SHOW_RETRY_DIALOG), 5000);
        }
        // Counts 0, 1 and 2 each call onRoomResume and increment the count. On the fourth call,
        // with the count at 3, the exit dialog is shown and the count goes back to 0.
        if (reconnectCount >= 3) {
            showExitDialog();
            reconnectCount = 0;
        } else {
            reconnectCount++;
            PlayerManager.getInstance().onRoomResume(userId, roomId, roomSource);
        }
    }

    @Override
    protected void onStop() {
        DebugLog.info("llll", "=====>roomLife onStop");
        super.onStop();
        // This pairs with the registration in onStart. Dropping the queued messages keeps a
        // stopped room from showing the dialog or reconnecting.
        unregisterReceiver(networkReceiver);
        if (roomHandler.hasMessages(MSG_SHOW_RETRY_DIALOG)) {
            roomHandler.removeMessages(MSG_SHOW_RETRY_DIALOG);
        }
        if (roomHandler.hasMessages(MSG_RECONNECT)) {
            roomHandler.removeMessages(MSG_RECONNECT);
        }
    }
    boolean firstResume = true;

    @Override
    protected void onResume() {
        DebugLog.info("kkroom", "=====>roomlife onresume() room in stack " + KKCommonApplication.getInstance().isRoomInStack());
        super.onResume();
        // On a later resume, if the app reports no room in its stack, the app's top activity is
        // resumed.
        if (!firstResume && !KKCommonApplication.getInstance().isRoomInStack())
            KKCommonApplication.getInstance().resumeTopActivity((Context) this);

        firstResume = false;
        AudioFocusManager.getInstance().requestFocus();
        finishedByUser = false;
        KKCommonApplication.getInstance().setWaitingForLogin(false);
        // roomIdChanged is set by the latest loadExtras. When the room id changed, onNewIntent
        // restarts playback itself, so a resume from hang-up is skipped.
        if (!roomIdChanged) {
            DebugLog.debug("", "330=== onresume videomanager resume");
            PlayerManager.getInstance().resumeFromHangup();
        }
        RoomSocketManager.getInstance().reconnectIfNeeded();

        if (PlayerManager.getInstance().isInterrupted()) {
            PlayerManager.getInstance().resumePlay();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.info("kkroom", "=====>roomlife  onPause() is finish btn click" + finishedByUser);
        // The player is hung up on every pause and resumed from hang-up in onResume.
        PlayerManager.getInstance().hangUp(getRoomId());
    }

    private void requestSocket() {
        roomCallback.onEnterRoom();
        DebugLog.debug("BaseKKRoom", "==========1202 start requestSocket");
        // When the app already holds a room id, a logout message goes over the existing socket
        // instead of a new connection.
        if (KKCommonApplication.getInstance().hasRoomId()) {
            RoomSocketManager.getInstance().sendMessage(MessageJson.requestLogout());
            roomCallback.onLeaveRoom();
        } else {
            // Tagged "BaseKKRoom", so cancelTag in goFinish and onDestroy drops it. A null parser
            // is ignored. A response for another room switches rooms. A non-empty URL connects,
            // with its host replaced by an IP when GlobalConfig.isIdle is set. A failure passes
            // its code to onRoomSwitched.
            TaskRegistry.getInstance().submitToTag(new SocketUrlRequest(this, userId,
                    new ResultCallback<RoomSocketParser>() {
                        @Override
                        public void onResult(RoomSocketParser parser) {
                            DebugLog.info("BaseKKRoom", "==========1202 response onSocketUrlGot ...");
                            if (parser != null) {
                                if (parser.isSuccess()) {
                                    if (parser.shouldDrop(roomId, roomSource)) {
                                        roomCallback.onOtherRoomChanged(parser.roomId, parser.roomSource,parser.screenType);
                                    } else if (!TextUtils.isEmpty(parser.wsUrl)) {
                                        if (GlobalConfig.isIdle) {
                                            parser.wsUrl = CommonUtil.replaceHostWithIp(parser.wsUrl, BaseKKRoom.this);
                                        }
                                        RoomSocketManager.getInstance().connect(roomId, roomSource, parser.wsUrl);
                                        roomCallback.onLeaveRoom();
                                    }
                                } else {
                                    roomCallback.onRoomSwitched(parser.getCode());
                                }
                            }
                        }
                    }), "BaseKKRoom");
        }
    }

    /**
     * 初始化fragment时调用, 开始播放
     */
    private void onFragmentInited2() {
        needSocketConnect = true;
        DebugLog.debug("roomlife", "BaseKKRoom onFragmentInited()");
        // Starts playback for the current ids. The socket URL arrives later through onUrlReady.
        PlayerManager.getInstance().changeRoom(userId, roomId, roomSource);
    }


    /**
     * 上报进入直播的时间
     */
    private void reportRoomTiming() {
        // Reports only when both timings are known, and -1 counts as known. For example, socket
        // 1200 ms with video 0 sends nothing. Once video is 1800 ms, or -1 when there is no live
        // video, the report is sent.
        if (socketConnectTime > 0 && videoReadyTime != 0) {
            StatRemark.insertRoomOpenRemark(this, AppConfig.lastUpdateTime, videoReadyTime, socketConnectTime, fromType);
        }
    }

    /**
     * 初始化房间socket并监听连接成功
     */
    private void connectSocket() {
        PendingRoomQueue.init();
        RoomSocketManager.acquirePull();
        RoomSocketManager.getInstance()
        .setOpenListener(new SocketMessageBase.OpenListener() {
            @Override
            public void onOpen() {
                socketConnected = true;
                socketConnectTime = System.currentTimeMillis() - startTime;
                DebugLog.debug("kkroom", "room time node socket connected " + (System.currentTimeMillis() % 100000) + " connet time=" + socketConnectTime);
                reportRoomTiming();
                setSocketToken(MessageJson.requestLogout());
                postLeaveMessage();
            }
        })
        // Fragment的消息过滤器
        .addListener(new RoomMessageFilter());
    }

    // 最低位为1时需要切换屏幕方向
    private boolean hasFlagOne(int maskedType) {
        return (maskedType & 1) == 1;
    }

    // 第二位为1时为横屏
    private boolean hasFlagTwo(int maskedType) {
        // True only for 2 and 3. For example, 3 shifted right gives 1, so it is true, while 6
        // shifted right gives 3, so it is false.
        return maskedType >> 1 == 1;
    }

    /**
     * 初始化视频控件
     */
    private void initVideoView() {

        videoView = (IjkVideoView) findViewById(getVideoViewId());

        // Kept invisible until showVideo, setVideoVisible or the fragments make it visible.
        videoView.setVisibility(View.INVISIBLE);
        PlayerManager.getInstance().preparePlayer(videoView, 2, 7, roomId, roomSource);
        setupVideoListeners();
    }

    protected void updateVideoLayout() {
        // The current fragment may adjust the view's RelativeLayout params through roomCallback.
        // Other param types, or a null result, leave the layout unchanged.
        if (videoView != null && roomCallback != null) {
            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            if (lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rp = roomCallback.adjustLayoutParams((RelativeLayout.LayoutParams) lp);
                if (rp != null) {
                    DebugLog.debug("kkroom", "ijk set topmargin = " + rp.topMargin);
                    videoView.setLayoutParams(rp);
                }
            }
        }
    }

    /**
     * Replaces both player listeners. It runs in onCreate and again in onNewIntent after playback
     * restarts.
     */
    protected void setupVideoListeners() {

        PlayerManager
                .getInstance()
                .setStateListener(
                        new IjkVideoView.PlaybackListener() {

                            @Override
                            public void onLoadFailed() {
                                // A load failure reloads the player, notifies the room, and
                                // schedules a reconnect through the handler.
                                PlayerManager.getInstance().reloadPlayer();
                                roomCallback.onShow();
                                scheduleReconnect();
                            }

                            @Override
                            public void onBufferLoading(int progress) {
                                // Progress is ignored for source 17. For other sources it goes to
                                // the overlay, when one exists, and to the room.
                                if (roomSource != 17) {
                                    if (loadingHelper != null) {
                                        loadingHelper.setProgress(progress);
                                    }
                                    roomCallback.onPlayerProgress(progress);
                                }
                            }

                            @Override
                            public void onPrepared() {
                                roomCallback.onVideoPrepareStart();
                            }

                            @Override
                            public void onStreamGot() {
                                // The first stream ends loading through roomCallback.onPause2,
                                // records the video timing, and resets the reconnect count and
                                // exit dialog so a retry cycle ends.
                                roomCallback.onPause2();
                                videoReadyTime = System.currentTimeMillis() - startTime;
                                reportRoomTiming();
                                reconnectCount = 0;
                                if (forceExitDialog != null && forceExitDialog.isShowing()) {
                                    forceExitDialog.dismiss();
                                }

                            }
                        });

        PlayerManager.getInstance().setPlayerListener(
                new PlayerManager.PlayerListener() {

                    @Override
                    public void onRequestStart() {
                        roomCallback.onEnterRoom();
                    }

                    @Override
                    public void onPreviewStart() {

                        // While loading, the overlay waits 500 ms so a quick stream skips it.
                        // isLoading is checked again when the post runs.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isLoading) {
                                    showLoading();
                                }
                            }
                        }, isLoading ? 500 : 0);
                    }

                    @Override
                    public void onFailed(long error) {
                        // The player error code goes to the room, and a reconnect is scheduled.
                        roomCallback.onRoomSwitched(error);
                        scheduleReconnect();
                    }

                    @Override
                    public void onRoomInfo(long roomId, int roomSource,int screenType) {
                        roomCallback.onOtherRoomChanged(roomId, roomSource,screenType);
                    }

                    @Override
                    public void onRoomSwitch() {
                        roomCallback.onVideoStop();
                    }

                    @Override
                    public void onStreamInfo(int newRoomSource, int screenType) {
                        // Updates the source and screen type in both the fields and roomInfo,
                        // without switching fragments.
                        roomSource = newRoomSource;
                        BaseKKRoom.this.screenType = screenType;
                        if (roomInfo != null) {
                            roomInfo.setRoomSource(newRoomSource);
                            roomInfo.setScreenType(screenType);
                        }
                    }

                    @Override
                    public void onUrlReady(final String wsUrl) {
                        // With fragment views missing, the connect is stored in pendingTask and
                        // needSocketConnect is cleared, so a second URL before the next switch
                        // connects at once. In both paths a stored room id sends a logout message
                        // instead of connecting.
                        if (needSocketConnect && !isFragmentsCreated()) {
                            DebugLog.debug("kkroom", "room time node socket start connect wait UI " + (System.currentTimeMillis() % 100000));
                            pendingTask = new DelayedTask() {
                                @Override
                                public void execute() {
                                    if (KKCommonApplication.getInstance().hasRoomId()) {
                                        RoomSocketManager.getInstance().sendMessage(MessageJson.requestLogout());
                                    } else {
                                        DebugLog.debug("kkroom", "room time node socket start connect " + (System.currentTimeMillis() % 100000));
                                        RoomSocketManager.getInstance().connect(roomId, roomSource, wsUrl);
                                    }
                                    roomCallback.onLeaveRoom();

                                }
                            };
                            needSocketConnect = false;
                        } else {
                            if (KKCommonApplication.getInstance().hasRoomId()) {
                                RoomSocketManager.getInstance().sendMessage(MessageJson.requestLogout());
                            } else {
                                DebugLog.debug("kkroom", "room time node socket start connect " + (System.currentTimeMillis() % 100000));
                                RoomSocketManager.getInstance().connect(roomId, roomSource, wsUrl);
                            }
                            roomCallback.onLeaveRoom();
                        }

                    }

                });
    }

    /**
     * 保证fragment transaction的提交
     */
    private void commitTransaction() {
        DebugLog.debug("kkroom", "transaction commit soon!");
        // Allowing state loss keeps a commit made after onSaveInstanceState from throwing. It
        // commits whatever beginTransaction2 stored last.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    public void switchFragment(int roomType) {
        beginTransaction2();
        currentFragmentId = roomType;
        RoomManager.getInstance().setCurrentRoomType(roomType);
        // currentFragmentId is also passed to the app's setNetworkType.
        KKCommonApplication.getInstance().setNetworkType(this.currentFragmentId);
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int fragmentIndex, BaseRoomFragment fragment) {
                //根据是否有二级横竖标志来switch
                if ((currentFragmentId & 2) == fragmentIndex) {
                    fragmentTransaction.show(fragment);
                } else {
                    fragmentTransaction.hide(fragment);
                }
                fragment.setRoomInfoInited(fragmentIndex == (currentFragmentId & 2));
            }
        });

        commitTransaction();
    }

    private FragmentTransaction beginTransaction2() {
        // The transaction is kept in a field because commitTransaction and the visitors use it. A
        // begin must therefore precede each add, show or commit.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        return fragmentTransaction;
    }

    /**
     * 切换到竖屏房间
     */
    @Override
    public void showVerticalRoom() {
        // Remembers orientation 0 and switches to the mode of the fragment at index 0. That
        // fragment must exist, since getRoom(0) is dereferenced.
        CommonSettings.getInstance()
                .setLastOrientation(0);
        RoomManager.getInstance().getRoom(0);
        this.selectRoomSource(RoomManager.getInstance().getRoom(0).getRoomMode());
    }

    /**
     * 切换视频方向
     * @param type
     */
    private void selectRoomSource(int type) {
        // Shows the selected fragment first, so applyRoomLayout reads the new current fragment.
        switchFragment(type);
        applyRoomLayout();
    }

    public void applyRoomLayout() {
        setBackground(RoomManager.getInstance().getCurrentRoom().getBackgroundDrawable());
        updateVideoLayout();
        boolean horizontal = RoomConstants.RoomCategories.hasFlagTwo(currentFragmentId);
        // The vertical game layout is used only when game mode is on, set by event -65438, and
        // portrait was set. Otherwise the layout is chosen by the horizontal flag.
        if (gameModeOn && portrait) {
            PlayerManager.getInstance().setLayout(LayoutType.TYPE_VERT_GAME);
        } else {
            PlayerManager.getInstance().setLayout(LayoutType.selectByRotation(horizontal, 0));
        }

    }

    public void applyRoomSourceLayout() {
        // Uses the source background instead of a fragment's, so it works before any fragment is
        // current. The layout is applied silently.
        setBackground(RoomBackgrounds.getBackgroundDrawable(roomSource));
        updateVideoLayout();
        boolean horizontal = RoomConstants.RoomCategories.hasFlagTwo(currentFragmentId);
        PlayerManager.getInstance().setLayoutSilent(LayoutType.selectByVideo(horizontal, roomSource, screenType, 0));
    }

    public void refreshRoomFragment() {
        setBackground(RoomManager.getInstance().getCurrentRoom().getBackgroundDrawable());
    }

    /**
     * 切换到横屏房间
     */
    @Override
    public void showHorizontalRoom() {
        // Remembers orientation 2 and switches to the mode of the fragment at index 2, which must
        // exist.
        CommonSettings.getInstance()
                .setLastOrientation(2);
        RoomManager.getInstance().getRoom(2);
        this.selectRoomSource(RoomManager.getInstance().getRoom(2).getRoomMode());

    }

    @Override
    public void applyGameLayout(int height) {
        setBackground(RoomManager.getInstance().getCurrentRoom().getBackgroundDrawable());
        updateVideoLayout();
        // The game height is stored before the vertical game layout is applied.
        PlayerManager.getInstance().setGameHeight(height);
        PlayerManager.getInstance().setLayout(LayoutType.TYPE_VERT_GAME);


    }

    @Override
    public void refreshLayout() {
        applyRoomLayout();

    }

    public void refreshRoomFragmentOnStart() {
        setBackground(RoomManager.getInstance().getCurrentRoom().getBackgroundDrawable());
    }

    public void refreshRoomFragmentOnResume() {
        setBackground(RoomManager.getInstance().getCurrentRoom().getBackgroundDrawable());
    }

    @TargetApi(16)
    public void setBackground(Drawable drawable) {
        DebugLog.verbose(TAG, "setBackground " + drawable + " , mRootView = "
                + bgImageView);
        // Does nothing while the background view has not been looked up yet.
        if (bgImageView != null) {
            bgImageView.setImageDrawable(drawable);
        }
    }

    /**
     * 获取房间类型
     */
    @Override
    public int getRoomSource() {
        return roomSource;
    }

    /**
     * 设置房间类型
     *
     * @param roomSource
     */
    public void setRoomSource(int roomSource) {
        this.roomSource = roomSource;
    }

    /**
     * 获取房间 id
     */
    @Override
    public long getRoomId() {
        return roomId;
    }

    @Override
    public boolean isPlayBack() {
        return isPlayBack;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    private boolean finishedByUser = false;
    boolean roomSourceChanged = false;
    boolean roomIdChanged = false;
    boolean screenTypeChanged = false;

    @Override
    protected void onNewIntent(Intent newIntent) {
        DebugLog.info("kkroom", "fatherClass onNewIntent()");
        if (callbackKey == null) {
            callbackKey = TaskManager.getInstance().registerWithAlias(this, "BaseKKRoom");
        }
        KKCommonApplication.getInstance().pushPage(getClass().getSimpleName());
        lastNetState = CommonUtil.getNetworkType(this);
        reconnectCount = 0;
        reconnecting = false;
        // The change flags are cleared before loadExtras so they reflect only this intent. An
        // intent without extras changes nothing beyond the retry reset.
        roomSourceChanged = false;
        roomIdChanged = false;
        screenTypeChanged = false;
        if (newIntent.getExtras() != null) {
            super.onNewIntent(newIntent);
            setIntent(newIntent);
            loadExtras(newIntent.getExtras());
            // The socket connect can be deferred again only if the player is not hung up.
            if (!PlayerManager.getInstance().isHungUp()) {
                needSocketConnect = true;
            }

            // 房间号、房间类型或屏幕类型改变时重置房间
            if (roomIdChanged || roomSourceChanged || screenTypeChanged) {
                socketConnected = false;
                if (roomIdChanged) {
                    PlayerManager.getInstance().hideSurface();
                }
                videoReadyTime = 0;
                socketConnectTime = 0;
                startTime = System.currentTimeMillis();
                if (roomSourceChanged) {
                    EnvConfig.getInstance().setPendingId(getRoomSource());
                    KKCommonApplication.getInstance().clearRoomId();
                    RoomSocketManager.getInstance().closeSocket();
                }
                boolean rebuilt = switchRoomSource(roomSourceChanged);
                if (rebuilt) {
                    rebuildFragments();
                } else {
                    switchFragment(currentFragmentId);
                }
                applyRoomSourceLayout();
                roomCallback.onIntentReceived(newIntent, rebuilt);
                // After a room or source change, listeners are reinstalled on the restarted
                // player. The stored room id is cleared and the socket closed again, then
                // changeRoom starts the new room.
                if (roomIdChanged || roomSourceChanged) {
                    PlayerManager.getInstance().restartPlayback(getRoomId(), getRoomSource());
                    setupVideoListeners();
                    KKCommonApplication.getInstance().clearRoomId();
                    RoomSocketManager.getInstance().closeSocket();
                    onFragmentInited2();
                }
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the current fragment through the room callback.
        roomCallback.onActivityResult(requestCode, resultCode, data);
    }


    protected void loadExtras(Bundle bundle) {
        int roomSource = 0;
        // Defaults when keys are missing: roomId -1, userId equal to roomId, and roomSource and
        // screenType equal to the current fields. With no bundle at all, roomSource and screenType
        // are 0.
        Long roomId = -1L;
        int screenType;

        if (bundle != null) {
            roomId = bundle.getLong("roomId", -1L);
            userId = bundle.getLong("userId", roomId.longValue());
            roomSource = bundle.getInt("roomSource",
                    this.roomSource);
            screenType = bundle.getInt("screenType",
                    this.screenType);
            int type = bundle.getInt("from", -1);
            String enterFrom = bundle.getString("enterFrom", "");
            setEnterFrom(enterFrom, type);
            setFromType(bundle.getInt("fromType", 0));
            isPlayBack = bundle.getBoolean("isPlayBack", false);
            isPlayBackMode = bundle.getBoolean("isPlayBackMode", false);

            DebugLog.debug("kkroom", "room intent roomId=" + roomId + ",roomSource=" + roomSource + ",streamType=" + screenType);

            if (bundle.getBoolean("com.galmeto.meshow.room.isThirdParty", false)) {
            }
        } else {
            screenType = 0;
        }

        // Overrides are reset so an earlier match cannot persist. They are read right after
        // applyFilters returns, so only a match reported during that call takes effect.
        overrideSource = null;
        overrideScreenType = null;
        LiveFilterConfig.getInstance().applyFilters(roomId, screenType, new LiveFilterConfig.FilterCallback() {
            @Override
            public void onMatch(Integer targetRoomSource, Integer targetScreenType) {
                overrideSource = targetRoomSource;
                overrideScreenType = targetScreenType;
            }
        });
        if (overrideSource != null) {
            roomSource = overrideSource;
        }
        if (overrideScreenType != null) {
            screenType = overrideScreenType;
        }

        // A roomId of -1 always counts as changed. For example, extras without "roomId" set
        // roomIdChanged and store -1.
        if (roomId.longValue() != -1L && roomId.longValue() == getRoomId()) {
        } else {
            roomIdChanged = true;
            setRoomId(roomId.longValue());
        }

        // A new source marks a change only if it lies in another category, but the new value is
        // stored either way.
        if (RoomConstants.RoomCategories.isSameCategory(this.roomSource, roomSource)) {

        } else {
            roomSourceChanged = true;
        }
        setRoomSource(roomSource);


        if (screenType != getScreenType()) {
            screenTypeChanged = true;
            this.screenType = screenType;
        }

    }

    @CallSuper
    @Override
    protected void onDestroy() {
        DebugLog.info("kkroom", "=====>roomlife onDestroy(),this = " + this);
        // All posts on the main handler are dropped, including a fragment build that has not run
        // yet.
        if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
        if (loadingHelper != null) loadingHelper.reset();

        PendingRoomQueue.reset();
        LifecycleDispatcher.release();
        TaskRegistry.getInstance().cancelTag("BaseKKRoom");
        if (callbackKey != null) {
            TaskManager.getInstance().unregister(callbackKey);
            callbackKey = null;
        }
        // With no stored room id, as after goFinish cleared it, the player and socket pull are
        // stopped entirely. With one, as after goBack stored it, the socket pull ends and the
        // player is released asynchronously.
        if (!KKCommonApplication.getInstance().hasRoomId()) {
            PlayerManager.getInstance().stopAll();
            RoomSocketManager.getInstance();
            RoomSocketManager.releasePull();
        } else {
            RoomSocketManager.getInstance().onPullEnd();
            PlayerManager.getInstance().releaseAsync();
        }
        super.onDestroy();
        // Fragment bookkeeping and app-wide room state are reset after super.onDestroy, so the
        // next room starts clean.
        RoomManager.getInstance().reset();
        networkReceiver = null;
        GiftPlayCenter.endSound();
        EnvConfig.getInstance().reset();
        KKCommonApplication.getInstance().setWaitingForLogin(false);
        SourceTracker.getInstance().setEnterFrom("");
        AppConfig.lastUpdateTime = 0;
    }

    @Override
    public void onBackPressed() {
        StatRemark.insertRoom2Remark(this, "300", "97", AppConfig.lastUpdateTime, null, null);
        DebugLog.info("kkroom", "=====> onBackPressed()");
        try {
            // Back is handled by the current fragment when it can be; otherwise the room is left.
            // If a callback throws before the room is left, the room is left anyway.
            if (roomCallback == null || !roomCallback.canHandleBack(true)) {

                goFinish();

                if (roomCallback != null && roomCallback.canHandleBack(false)) {
                }
            }

        } catch (Exception e) {
            // finishedByUser prevents a second goFinish when the exception came after goFinish had
            // already set the flag.
            if (!finishedByUser) {
                goFinish();
            }
        }
    }

    @Override
    public void goFinish() {
        DebugLog.info("kkroom", "=====> goFinish");
        // The flag is read by the onBackPressed exception path and reset in onResume. Pending room
        // requests are cancelled and every fragment is notified.
        finishedByUser = true;
        TaskRegistry.getInstance().cancelTag("BaseKKRoom");
        roomCallback.onAttach();
        postLeaveMessage();
        finish();
    }
    protected void postLeaveMessage() {
        // Clearing the stored room id makes onDestroy stop the player and socket. The dispatched
        // event carries id -65464 with code 0 and no data.
        KKCommonApplication.getInstance().clearRoomId();
        TaskManager.getInstance().dispatchEvent(new BaseRequest() {

            @Override
            public BaseParser createResult() {
                return createParseResult();
            }

            @Override
            public int getId() {
                return -65464;
            }

            @Override
            public ParseResult createParseResult() {
                ParseResult result = new ParseResult();
                result.setCode(0);
                return result;
            }
        });
    }

    @Override
    public void goBack() {
        DebugLog.info("kkroom", "=====> goabck");
        // Storing the room id through postBackMessage makes onDestroy keep the socket and release
        // the player asynchronously.
        postBackMessage();
        overridePendingTransition(R.anim.kk_main_in,
                R.anim.kk_chat_room_out);
        finish();
    }

    protected void postBackMessage() {
        // The room id is stored even when roomInfo is null. The event, with the same id -65464 and
        // code 1, is dispatched with roomInfo only when roomInfo is set.
        KKCommonApplication.getInstance().setRoomId(roomId);
        if (roomInfo != null) {
            TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                @Override
                public BaseParser createResult() {
                    return createParseResult();
                }

                @Override
                public int getId() {
                    return -65464;
                }

                @Override
                public ParseResult createParseResult() {
                    ParseResult result = new ParseResult();
                    result.setCode(1);
                    result.setData(roomInfo);
                    return result;
                }
            });
        }

    }

    @Override
    public void finish() {
        // Set to true on every finish. onResume and onDestroy set it back to false.
        KKCommonApplication.getInstance().setWaitingForLogin(true);
        super.finish();
    }

    /**
     * 切换系统栏显示/隐藏.
     */
    public boolean toggleFullscreen() {
        // showStatusBar sets the field directly, but on hide it changes only when the system UI
        // listener fires. The return reads the field as it stands right after the call.
        if (!statusBarShown) {
            showStatusBar();
        } else {
            hideStatusBar();
        }
        return !statusBarShown;
    }
  /**
     * 显示系统栏
     */
    public void showStatusBar() {
        // Below API 16 nothing happens and the field stays unchanged.
        if (CommonUtil.getSdkVersion() >= 16) {
            statusBarShown = true;
            CommonUtil.setImmersive(this);
        }
    }
  /**
     * 隐藏系统栏
     */
    public void hideStatusBar() {
        if (CommonUtil.getSdkVersion() >= 16) {
            // Makes the next system UI change skip the right-panel notification once.
            skipStatusBarToggle = false;
            CommonUtil.setFullscreenLayout(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }
/**
     * 恢复系统栏布局
     */
    public void restoreSystemUi() {
        if (CommonUtil.getSdkVersion() >= 16) {
            CommonUtil.setStableLayout(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }
/**
     * 设置房间界面类型为Horizontal
     */
    @Override
    public void setLandscapeOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Below API 16 the window fullscreen flag is used, and from API 16 onward showStatusBar is
        // called instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            showStatusBar();
        }
    }
/**
     * 设置房间界面类型为vertical
     */
    @Override
    public void setPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Clears fullscreen and translucent bars so portrait uses the stable layout.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        restoreSystemUi();
    }

    @Override
    public void connectRoomSocket() {
        // With a known URL the socket reconnects. Otherwise a new URL is requested through
        // requestSocket.
        if (RoomSocketManager.getInstance().hasUrl()) {
            RoomSocketManager.getInstance().reconnect(false);
        } else {
            requestSocket();
        }

    }


    /**
     * 连接房间socket
     *
     * @param token
     */
    public void setSocketToken(String token) {
        // An empty or null token sends nothing.
        if (!TextUtils.isEmpty(token)) {
            RoomSocketManager.getInstance().sendMessage(token);
        }
    }


    public boolean isVideoPlaying() {
        return PlayerManager.getInstance().isPlaying();
    }

    public void stopVideo() {
        PlayerManager.getInstance().reloadPlayer();
    }

    public void setVideoVisible(boolean visible) {
        // The player is told first. Then true hides the video view and false shows it.
        PlayerManager.getInstance().onRoomRefresh(visible, roomId, roomSource);

        if (visible) {
            hideVideo();
        } else {
            showVideo();
        }
    }

    @Override
    public void onResult(BaseParser parser) {
        // Events dispatched through TaskManager arrive here. Only ParseResult instances are
        // handled, by their status.
        if (parser != null && parser instanceof ParseResult) {
            ParseResult result = (ParseResult) parser;
            switch (result.getStatus()) {

                case -65486: {
                    DebugLog.info("TEST", "BaseKkRoom ****  onResponse KKType.AppMessageType.TYPE_ROOM_PROG_ON_NEWACT_CHANGE");
                    UserInfo2 user = (UserInfo2) result.getData();
                    if (user != null) {
                        // The user id is taken from getBirthday, and only a positive value changes
                        // the user and notifies the player.
                        long userId = user.getBirthday();
                        if (userId > 0) {
                            this.userId = userId;
                            PlayerManager.getInstance().onActorChanged(this.userId, roomId, roomSource);
                        }
                    }

                    break;
                }

                case -65498:
                    goFinish();

                    finish();
                    break;

                case -65438:
                    gameModeOn = result.isFlag();
                    break;

                case -65534: {

                    // Type 0 sets the player waiting. The extras "roomSource" and "screenType" are
                    // unboxed, so both must be present. A source of 0 keeps the current source.
                    int type = result.getCode2();
                    PlayerManager.getInstance().setWaiting(type == 0);
                    DebugLog.info("kkroom", "====ROOM_MODE " + type);

                    final int roomSource = (Integer) result.getExtra("roomSource");
                    final int screenType = (Integer) result.getExtra("screenType");
                    roomCallback.onRoomInfoChanged(type, result.isFlag(), result.getTime(), roomSource);
                    // For playback rooms each branch switches the player. When the reported source
                    // is nonzero and in another category, onOtherRoomChanged is posted 1 s later.
                    // For example, with playback mode off and type 0, the mode is set to true
                    // before switching.
                    if (isPlayBack) {
                        if (isPlayBackMode && type == 0) {  //切换到直播
                            PlayerManager.getInstance().switchRoom(roomId, roomSource == 0 ? this.roomSource : roomSource, isPlayBackMode);
                            if (roomSource != 0 && !RoomConstants.RoomCategories.isSameCategory(roomSource, this.roomSource)) {
                                mainHandler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                roomCallback.onOtherRoomChanged(roomId, roomSource,screenType);
                                                            }
                                                        }, 1000
                                );
                            }
                        } else if (!isPlayBackMode && type == 0) {//切换回播
                            isPlayBackMode = true;

                            PlayerManager.getInstance().switchRoom(roomId, roomSource == 0 ? this.roomSource : roomSource, isPlayBackMode);
                            if (roomSource != 0 && !RoomConstants.RoomCategories.isSameCategory(roomSource, this.roomSource)) {
                                mainHandler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                roomCallback.onOtherRoomChanged(roomId, roomSource,screenType);
                                                            }
                                                        }, 1000
                                );
                            }
                        } else if (type > 0) {//切换到预告
                            // Leaving playback mode ends loading, clears playback, reports timing
                            // with -1, and then blocks the calling thread for 3.5 s before
                            // switching.
                            if (isPlayBackMode) {
                                onVideoPrepared();
                                PlayerManager.getInstance().clearPlayback();
                                videoReadyTime = -1;
                                reportRoomTiming();
                                try {
                                    Thread.sleep(3500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            isPlayBackMode = false;
                            PlayerManager.getInstance().switchRoom(roomId, roomSource == 0 ? this.roomSource : roomSource, isPlayBackMode);
                            if (roomSource != 0 && !RoomConstants.RoomCategories.isSameCategory(roomSource, this.roomSource)) {
                                mainHandler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                roomCallback.onOtherRoomChanged(roomId, roomSource,screenType);
                                                            }
                                                        }, 1000
                                );
                            }
                            break;
                        }
                    } else if (type == 0) {
                        onVideoPrepared();

                        PlayerManager.getInstance().clearPlayback();
                        videoReadyTime = -1;
                        reportRoomTiming();
                    } else {

                        PlayerManager.getInstance().restartPlayback(roomId, roomSource == 0 ? this.roomSource : roomSource);
                        if (roomSource != 0 && !RoomConstants.RoomCategories.isSameCategory(roomSource, this.roomSource)) {
                            mainHandler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            roomCallback.onOtherRoomChanged(roomId, roomSource,screenType);
                                                        }
                                                    }, 1000
                            );
                        }


                    }
                    break;
                }

                case -65533: {
                    DebugLog.info("roomlife", "BaseKKRoom onRoomInfoInted() 1");
                    // The bundle is stamped with the current id, source and screen type before it
                    // is stored. Source 8 with room type 107 is rewritten to 6856 here and in
                    // LayoutType, and the layout is reapplied on the UI thread.
                    GiftBundle giftBundle = (GiftBundle) result.getData();
                    giftBundle.setRoomId(roomId);
                    giftBundle.setRoomSource(roomSource);
                    giftBundle.setScreenType(screenType);
                    if (giftBundle.getRoomSource() == 8 && giftBundle.getRoomType() == 107) {
                        giftBundle.setRoomSource(6856);
                        LayoutType.sourceType = 6856;
                        roomSource = 6856;
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applyRoomLayout();
                            }
                        });
                    }
                    setRoomInfo(giftBundle);
                    // A filter match from loadExtras is reapplied, so the recorded history uses
                    // the overridden screen type.
                    if (overrideSource != null){
                        giftBundle.setRoomSource(roomSource);
                    }
                    if (overrideScreenType != null) {
                        giftBundle.setScreenType(overrideScreenType.intValue());
                    }
                    CommonSettings.getInstance().addRoomHistory(giftBundle.getRoomId(),giftBundle.getScreenType());
                    DebugLog.info("roomlife", "BaseKKRoom onRoomInfoInted() 2 mRoomSource = " + this.roomSource + " *** roomInfo.getRoomSource() = " + giftBundle.getRoomSource());
                    roomCallback.onRoomInfoInited();
                    break;
                }
                case -65501:
                    roomCallback.onRoomDetached();
                    break;
                case -65516:
                    roomCallback.onResumeState();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取房间信息
     */
    @Override
    public GiftBundle getRoomInfo() {
        return roomInfo;
    }

    /**
     * 设置房间信息
     *
     * @param giftBundle
     */
    public void setRoomInfo(GiftBundle giftBundle) {
        this.roomInfo = giftBundle;
    }

    public RoomFragmentCallbacks getRoomCallback() {
        return roomCallback;
    }

    public void switchRoomToSource(String roomSource) {
        PlayerManager.getInstance().stopPlayback();
    }

    public abstract BaseRoomFragment createFragment(int roomSource, int screenType);

    protected void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public String getEnterFrom() {
        return enterFrom;
    }

    public void setEnterFrom(String enterFrom, int type) {
        this.enterFrom = enterFrom;
        // The entry source also goes to SourceTracker, and onDestroy resets it to empty.
        SourceTracker.getInstance().setEnterFrom(this.enterFrom);
        SourceTracker.getInstance().setFrom(type);
    }


    public void releasePendingTask() {
        // Runs the deferred socket connect at most once, and only after every fragment has its
        // view.
        if (isFragmentsCreated() && pendingTask != null) {
            pendingTask.execute();
            pendingTask = null;
        }
    }

    /**
     * Written by the visitor in isFragmentsCreated. When the manager visits no fragment, the
     * previous value is kept.
     */
    boolean fragmentsCreated;

    protected boolean isFragmentsCreated() {
        // All visited fragments' isViewCreated results are combined with AND. For example, views
        // created true then false gives false.
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            boolean first = true;

            @Override
            public void visit(int fragmentIndex, BaseRoomFragment fragment) {
                if (first) {
                    fragmentsCreated = fragment.isViewCreated();
                    first = false;
                } else {
                    fragmentsCreated &= fragment.isViewCreated();
                }
            }
        });

        if (fragmentsCreated) {
            DebugLog.debug("kkroom", "room time node fragment created " + (System.currentTimeMillis() % 100000));
        }
        return fragmentsCreated;
    }

    /**
     * May return null, in which case switchRoomSource sets up only the main fragment.
     */
    public abstract BaseRoomFragment createFallbackFragment(int roomSource,int screentype );
}
