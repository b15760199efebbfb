/*
 * Runs the current viewer's own mic link in a vertical room. It drives a full-size enlarge layer
 * with the camera preview, a request/hang-up button, a live timer and a beauty panel. micState
 * moves from IDLE to REQUESTING when requestMicLive sends the start message, to ONLINE when
 * onJoinChannelSuccess is called, and back to IDLE through cancelMicLive or endMicLive. Room mic
 * events arrive through the RoomEventListener methods; most post a runnable that ends the mic,
 * redraws the controls according to coverHidden and closes the enlarge layer. The push engine is
 * built per room in onNewRoom, and the appId and channelId that joinChannel needs are fetched when
 * mic mode turns on. EnlargeCallback carries every state change back to the host.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.engine.render.KkGLSurfaceView;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.parser.ChannelIdParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.TimedTask;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DownloadManager2;
import com.galmeto.kkcommon.util.LifecycleDispatcher;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.kkpush.engine.DanceGamePushEngine;
import com.galmeto.kkpush.engine.PushEngineControl;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.BeautyPop;
import com.galmeto.meshow.room.sns.listener.SnsMessages;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The three interfaces feed it lifecycle calls, page visibility and mic events. The public methods
 * are driven by the host that implements EnlargeCallback.
 */
public class MicVertEnlargeManager extends BaseRoomPresenter implements LifecycleDispatcher.LifecycleListener, RoomEventListener.PageListener, RoomEventListener.MicListener {

    private static final String logTag = MicVertEnlargeManager.class.getSimpleName();

    /**
     * Values held in micState. REQUESTING is set only in requestMicLive, ONLINE only in
     * onJoinChannelSuccess, and IDLE in cancelMicLive and endMicLive.
     */
    public static final int MIC_STATE_IDLE = 0;
    public static final int MIC_STATE_REQUESTING = 1;
    public static final int MIC_STATE_ONLINE = 2;

    /**
     * Reported with every notifyMicState call, and read by the timer task, the click listener and
     * back handling to choose their branch.
     */
    private int micState = MIC_STATE_IDLE;
    /**
     * True after clearCoverView has shrunk the layer to a bare video with no controls; false again
     * after showCoverView or showSurfaceView(true). Most handlers redraw controls only while this
     * is false.
     */
    private boolean coverHidden = false;

    /**
     * The timer runs only while on mic. micStartTime is the epoch millisecond it started, and it
     * is reset to 0 when the timer stops.
     */
    private Timer micTimer = null;
    private MicLiveTimerTask micTimerTask = null;
    private long micStartTime = 0L;

    /**
     * Set by onMicRoleChanged. It is consumed either by onMicStateChanged, which re-requests the
     * mic, or by the delayed check in handler. While it is set, endMicLive keeps the surface
     * attached and requestMicLive reports isClosed true.
     */
    private boolean needAutoRequestLive = false;
    private boolean endMicPending = false;//点击下麦后会回调onMicRemoved，用此标志位避免提示被移除
    /**
     * Set by onPageHidden and cleared by onPageShown. While it is set, closing the enlarge layer
     * reports isClosed false.
     */
    private boolean paused = false;

    private RelativeLayout enlargeRoot;
    private Context context;
    private long roomId;
    private int roomSource;
    private PushEngineControl pushConfig;
    private GiftBundle roomInfo;
    private String appId;
    private String channelId;
    private EnlargeCallback callback;
    /**
     * Mirrors the last onMicToggled value. A closed layer reports isClosed true only when this is
     * true and the page is not paused.
     */
    private boolean micMode = false;

    private final View rootView;
    private final RoomView roomController;
    private DanceGamePushEngine pushClient;
    /**
     * Stored by attachSurface; isSurfaceDetached and fillSurface read it.
     */
    public SurfaceView surfaceView;
    /**
     * Created in onNewRoom only above API level 19; otherwise it stays null and the engine is
     * built with null.
     */
    private KkGLSurfaceView glSurfaceView = null;
    /**
     * Acquired in startPreview; released in stopPreview or onDestroy2.
     */
    private PowerManager.WakeLock wakeLock;

    private RelativeLayout surfaceContainer;

    //顶部按钮
    private ImageView backButton;
    private ImageView narrowButton;

    //状态
    private View statusLayout;
    private ImageView statusIcon;
    private TextView statusTip;

    //底部
    private View bottomLayout;
    private Button requestButton;
    private ImageView switchCameraButton;
    private ImageView beautyButton;

    //美颜面板
    private BeautyPop beautyPanel;
    /**
     * A popup host shared with other panels. showBeautyPanel first dismisses whatever it is
     * currently showing.
     */
    private RoomPopper panelManager;


    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that builds this manager. It receives per-second ticks from the Timer thread and the delayed
     * auto-request check.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MicLiveTimerTask.MSG_MIC_TIME:
                    // A boxed Long of elapsed milliseconds computed in MicLiveTimerTask.run.
                    Long duration = (Long) msg.obj;
                    updateMicTimeView(duration);
                    break;
                // Fires 3000 ms after onMicRoleChanged. If onMicStateChanged already consumed
                // needAutoRequestLive, the flag is false here and nothing happens.
                case MicLiveTimerTask.MSG_CHECK_AUTO_REQUEST_LIVE:
                    ImLogger.info(logTag, "handleMessage *** MSG_CHECK_AUTO_REQUEST_LIVE  **  mIsNeedAutoRequestLive = " + needAutoRequestLive);
                    if (needAutoRequestLive) {
                        needAutoRequestLive = false;
                        // Both branches close the enlarge layer. When the cover is hidden, the mic
                        // is ended first.
                        if (!coverHidden) {
                            showEnlargeView(false);
                        } else {
                            endMicLive();
                            showEnlargeView(false);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Shared by the back, narrow, request/hang-up, switch-camera and beauty buttons, dispatching
     * on view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.kk_vert_mic_enlarg_back_btn) {
                showEnlargeView(false);
            } else if (id == R.id.kk_vert_mic_enlarg_narrow_btn) {
                // Narrow shrinks the layer into its seat and keeps the mic and preview running.
                // Nothing happens when no callback is set.
                if (callback != null) {
                    clearCoverView();
                    callback.onEnlargeReset();
                    hidePanel();
                    StatRemark.insertPage("316", "31605");
                }
            } else if (id == R.id.kk_vert_mic_request_or_end_onlive) {
                // Any non-idle state acts as hang-up. endMicPending makes the later
                // onMicStateChanged for this user skip the "removed" toast.
                if (micState == MIC_STATE_ONLINE || micState == MIC_STATE_REQUESTING) {
                    CommonUtil.showShortToastById(context, R.string.kk_meshow_end_mic_tip);
                    endMicPending = true;
                    endMicRequest();
                    StatRemark.insertPage("316", "31604");
                } else if (micState == MIC_STATE_IDLE) {
                    // A request is sent only when the host says its enlarge mode is not active.
                    // The layer is then shrunk at once while the request waits.
                    if (callback != null && !callback.isEnlargeActive()) {
                        requestMicLive();
                        clearCoverView();
                        if (callback != null) {
                            callback.onEnlargeReset();
                        }
                        hidePanel();
                        StatRemark.insertPage("316", "31603");
                    }
                }
            } else if (id == R.id.kk_vert_mic_switch_camera_btn) {
                switchCamera();
                StatRemark.insertPage("316", "31601");
            } else if (id == R.id.kk_vert_mic_beauty_btn) {
                showBeautyPanel();
                StatRemark.insertPage("316", "31602");
            }
        }
    };

    /**
     * Maps panel callbacks onto engine setters, as coded. onBeautyReset sets skin smoothing,
     * onBeautyAdjusted whitening, onBeautyFiltered face slimming, onBeautyMoistened eye enlarging
     * and onBeautyEdited the filter index. Every callback is ignored while no engine exists.
     */
    private BeautyPop.BeautyPopListener popupListener = new BeautyPop.BeautyPopListener() {
        @Override
        public void onEmotionSelected(AnimationsListDownloadInfo info) {
            if (pushClient != null) {
                // A null selection clears the animation from the stream.
                if (info == null) {
                    pushClient.setAnimationPath(null);
                } else {
                    StringBuilder sb = new StringBuilder();
                    // The directory and the zip name are joined with no separator added, so the
                    // path is only right if getPreZipDir ends in one.
                    sb.append(DownloadManager2.getInstance().getPreZipDir()).append(info.getAnimationPreZipName());
                    pushClient.setAnimationPath(sb.toString());
                }
            }
        }

        @Override
        public void onBeautyReset(int progress) {
            if (pushClient != null) {
                pushClient.setSkinSmooth(progress);
            }
        }

        @Override
        public void onBeautyAdjusted(int progress) {
            if (pushClient != null) {
                pushClient.setSkinWhiten(progress);
            }
        }

        @Override
        public void onBeautyFiltered(int progress) {
            if (pushClient != null) {
                pushClient.setFaceSlim(progress);
            }
        }

        @Override
        public void onBeautyMoistened(int progress) {
            if (pushClient != null) {
                pushClient.setEyeEnlarge(progress);
            }
        }

        @Override
        public void onBeautyEdited(int position) {
            if (pushClient != null) {
                pushClient.setFilter(position);
            }
        }
    };

    /**
     * Binds all controls under rootView and registers for lifecycle callbacks. No push engine
     * exists until onNewRoom, so preview, push and beauty calls before then are no-ops.
     */
    public MicVertEnlargeManager(Context context, View rootView, long roomId,
                                 int roomSource, RoomView roomController,
                                 PushEngineControl config, EnlargeCallback callback, RoomPopper panelManger) {
        this.context = context;
        this.rootView = rootView;
        this.roomId = roomId;
        this.roomSource = roomSource;
        this.pushConfig = config;
        this.panelManager = panelManger;
        enlargeRoot = (RelativeLayout) rootView.findViewById(R.id.kk_vert_mic_enlarge_root);
        this.roomController = roomController;
        this.callback = callback;
        LifecycleDispatcher.register(this);

        surfaceContainer = (RelativeLayout) rootView.findViewById(R.id.kk_vert_mic_enlarg_surface_container);

        backButton = (ImageView) rootView.findViewById(R.id.kk_vert_mic_enlarg_back_btn);
        backButton.setOnClickListener(clickListener);

        narrowButton = (ImageView) rootView.findViewById(R.id.kk_vert_mic_enlarg_narrow_btn);
        narrowButton.setOnClickListener(clickListener);

        bottomLayout = rootView.findViewById(R.id.kk_vert_mic_enlarge_bottom_layout);
        requestButton = (Button) rootView.findViewById(R.id.kk_vert_mic_request_or_end_onlive);
        requestButton.setOnClickListener(clickListener);

        switchCameraButton = (ImageView) rootView.findViewById(R.id.kk_vert_mic_switch_camera_btn);
        switchCameraButton.setOnClickListener(clickListener);
        beautyButton = (ImageView) rootView.findViewById(R.id.kk_vert_mic_beauty_btn);
        beautyButton.setOnClickListener(clickListener);

        // On API level 19 and below the beauty button is hidden. This matches onNewRoom, which
        // creates no GL surface there.
        if (Build.VERSION.SDK_INT <= 19) {
            beautyButton.setVisibility(View.INVISIBLE);
        }

        statusLayout = rootView.findViewById(R.id.kk_vert_mic_status_layout);
        statusIcon = (ImageView) rootView.findViewById(R.id.kk_vert_mic_status_icon);
        statusTip = (TextView) rootView.findViewById(R.id.kk_vert_mic_status_tip);
        // Reports the initial IDLE state with isClosed false.
        notifyMicState(false);
    }

    @Override
    public void onMicIndexChanged(int status) {
        if (!isCoverHidden() && roomSource != 9) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    hidePanel();
                    clearCoverView();
                    if (callback != null) {
                        callback.onEnlargeReset();
                    }
                    notifyMicState(coverHidden);
                }
            });
        }
    }

    @Override
    public void onMicToggled(boolean isMicMode) {
        micMode = isMicMode;
        if (!micMode) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    endMicLive();
                    if (!coverHidden) {
                        showIdleView();
                    }
                    showEnlargeView(false);
                }
            });
        } else {
            ImLogger.info("TEST", "1 **** MicVertEnlargeManager *** isMicMode *** request Mic APPID");
            requestMyAppIdAndChannelId(roomId, roomSource);
        }
    }

    @Override
    public void onMicListUpdated(long roomId, ArrayList<Long> members, ArrayList<Long> applicants) {
        if (!isCoverHidden()) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    hidePanel();
                    clearCoverView();
                    if (callback != null) {
                        callback.onEnlargeReset();
                    }
                    notifyMicState(coverHidden);
                }
            });
        }
    }

    @Override
    public void onMicMessage(final String channelId) {
        ImLogger.info(logTag, "onMicAllowed **** channelId = " + channelId);
        if (pushClient != null && (!pushClient.isPushing())) {
            ImLogger.info("TEST", "2 **** MicVertEnlargeManager *** onMicAllowed *** setConfig  channelId = " + channelId);
            postToMain(new Runnable() {
                @Override
                public void run() {
                    joinChannel();
                    if (!isCoverHidden()) {
                        hidePanel();
                        clearCoverView();
                        if (callback != null) {
                            callback.onEnlargeReset();
                        }
                    }
                    notifyMicState(coverHidden);
                }
            });
        }
    }

    @Override
    public void onMicRoleChanged(final int reason) {
        ImLogger.info(logTag, "onMicDisable **** ****");
        needAutoRequestLive = true;
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (reason == 2) {
                    endMicPending = true;
                    CommonUtil.showShortToastById(context, R.string.kk_meshow_mic_disable_and_wait_retry);
                }
                endMicLive();
                if (!coverHidden) {
                    showIdleView();
                }

                //如果没有收到onMicRemoved的回调
                Message msg = handler.obtainMessage();
                msg.what = MicLiveTimerTask.MSG_CHECK_AUTO_REQUEST_LIVE;
                handler.sendMessageDelayed(msg, 3000);// onMicRemoved的响应时间
            }
        });
    }

    @Override
    public void onMicStateChanged(long userId, int reason) {
        ImLogger.info(logTag, "onMicRemoved **** ****  userId = " + userId);
        if (userId == AppSettings.getInstance().getUserId()) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    //通过是否点击下麦了，来判断是否提示用户被踢了
                    if (endMicPending) {
                        endMicPending = false;
                    } else {
                        CommonUtil.showShortToastById(context, R.string.kk_meshow_mic_removed);
                    }
                    // Auto re-request path. requestMicLive runs while the flag is still true, so
                    // it reports isClosed true; the flag is cleared only afterwards. The surface
                    // and layer are left as they are.
                    if (needAutoRequestLive) {
                        if (callback != null) {
                            callback.onMicEnded();
                        }
                        requestMicLive();
                        needAutoRequestLive = false;
                    } else {
                        endMicLive();
                        if (!coverHidden) {
                            showIdleView();
                        }
                        showEnlargeView(false);
                    }
                }
            });
        }
    }

    @Override
    public void onMicClosed() {
        ImLogger.info(logTag, "onMicCutOff **** ***");
        postToMain(new Runnable() {
            @Override
            public void run() {
                endMicLive();
                if (!coverHidden) {
                    showIdleView();
                }
            }
        });
    }

    @Override
    public void onMicReset() {
        postToMain(new Runnable() {
            @Override
            public void run() {

                endMicLive();
                if (!coverHidden) {
                    showIdleView();
                }
                showEnlargeView(false);
            }
        });
    }

    @Override
    public void onPageChanged(int status) {

    }

    /**
     * The current push stops first, so onMicMessage (the mic-allowed event) sees a non-pushing engine and joins the new
     * channel.
     */
    @Override
    public void onMicTextReceived(String channelId) {
        if (pushClient != null && pushClient.isPushing()) {
            pushClient.stopPush2();
        }
        onMicMessage(channelId);
    }

    @Override
    public void onMicSeatChanged(long userId, int volume) {
        if (userId == AppSettings.getInstance().getUserId()) {
            setMicVolume(volume);
        }
    }

    @Override
    public void onPageHidden() {
        paused = true;
        postToMain(new Runnable() {
            @Override
            public void run() {
                endMicLive();
                if (!coverHidden) {
                    showIdleView();
                }
                showEnlargeView(false);
            }
        });
    }

    @Override
    public void onPageShown() {
        paused = false;
    }


    /**
     * Public entry for the same teardown as onMicReset.
     */
    public void resetMicView() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                endMicLive();
                if (!coverHidden) {
                    showIdleView();
                }
                showEnlargeView(false);
            }
        });
    }

    @Override
    public void onResume4() {
        if (!isCoverHidden()) {
            fillSurface();
        }
    }

    @Override
    public void onPause4() {
        if (!isCoverHidden()) {
            fillSurface();
        }
    }

    /**
     * REQUESTING cancels by sending the stop message. ONLINE ends the push and stops the camera.
     * Both then close the layer; IDLE does nothing.
     */
    public void endMicRequest() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (micState == MIC_STATE_REQUESTING) {
                    cancelMicLive();
                    showEnlargeView(false);
                } else if (micState == MIC_STATE_ONLINE) {
                    endMicLive();
                    stopPreview();
                    showEnlargeView(false);
                }
            }
        });
    }

    /**
     * Does nothing until a surface is attached. Passing false keeps coverHidden as it is, and the
     * host is told only when the cover ends up shown.
     */
    public void showSurfaceView(boolean isShow) {
        if (surfaceView != null) {
            enlargeRoot.setVisibility(View.VISIBLE);
            if (isShow) {
                coverHidden = false;
            }
            if (callback != null && !coverHidden) {
                callback.onEnlargeShown(true);
            }
        }
    }

    /**
     * True when the container or surface is missing, or the surface is not a direct child of the
     * container.
     */
    public boolean isSurfaceDetached() {
        if (surfaceContainer == null || surfaceView == null || surfaceContainer.indexOfChild(surfaceView) < 0) {
            return true;
        }
        return false;
    }

    /**
     * Calls setIsRemoveOrAdd(true) on GL surfaces before they are added or removed; any other view
     * is left alone.
     */
    private void markRemovable(View v) {
        if (v != null && v instanceof KkGLSurfaceView) {
            KkGLSurfaceView glSurface = (KkGLSurfaceView) v;
            glSurface.setIsRemoveOrAdd(true);

        }
    }

    /**
     * The field is stored at once, while the view work runs in the posted runnable. Nothing
     * happens when the container or the surface is null.
     */
    public void attachSurface(final SurfaceView surface) {
        ImLogger.info(logTag, "setSurface **** surfaceV = " + surface + " *** mSurfaceContainer = " + surfaceContainer);
        if (surfaceContainer != null && surface != null) {
            this.surfaceView = surface;
            postToMain(new Runnable() {
                @Override
                public void run() {
                    removeSurface();
                    RelativeLayout.LayoutParams rly = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    surface.setLayoutParams(rly);
                    surface.setOnTouchListener(touchListener);
                    markRemovable(surface);
                    surfaceContainer.addView(surface);
                    // Puts this surface above ordinary SurfaceViews in the same window, so it
                    // shows over the room's media surface.
                    surface.setZOrderMediaOverlay(true);
                }
            });
        }
    }

    /**
     * Needs the container, the surface and the root all non-null. It resets the root to full size
     * with zero margins and stretches the surface to fill it.
     */
    public void fillSurface() {
        if (surfaceContainer != null && surfaceView != null && enlargeRoot != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) enlargeRoot.getLayoutParams();
                    lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    lp.leftMargin = 0;
                    lp.topMargin = 0;
                    enlargeRoot.setLayoutParams(lp);
                    enlargeRoot.requestLayout();

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    surfaceView.setLayoutParams(layoutParams);
                    surfaceView.requestLayout();
                }
            });
        }
    }

    /**
     * Skips posting when the container is empty at call time. The child count is read again inside
     * the runnable.
     */
    public void removeSurface() {
        ImLogger.info(logTag, "removeSurface ******* ");
        if (surfaceContainer != null && surfaceContainer.getChildCount() != 0) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    int childCount = surfaceContainer.getChildCount();
                    // 从后往前移除，避免下标错位
                    for (int i = childCount - 1; i >= 0; i--) {
                        View childView = surfaceContainer.getChildAt(i);
                        markRemovable(childView);
                        surfaceContainer.removeViewAt(i);
                    }
                }
            });
        }
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {
        ImLogger.info(logTag, "onNewRoom ******* ");
        this.appId = null;
        this.channelId = null;
        this.roomInfo = roomInfo;
        this.roomId = this.roomInfo.getRoomId();
        this.roomSource = this.roomInfo.getRoomSource();
        if (context != null) {
            if (Build.VERSION.SDK_INT > 19) {
                glSurfaceView = new KkGLSurfaceView(context);
            }
            pushClient = new DanceGamePushEngine(context, AppSettings.getInstance().getUserId(),
                    false, glSurfaceView, RoomConstants.RoomFlags.FLAG_A, pushConfig);
            pushClient.setWatermark("", "");
        }
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        ImLogger.info(logTag, "onExitRoom ******* ");
        postToMain(new Runnable() {
            @Override
            public void run() {
                endMicLive();
                showEnlargeView(false);
                if (pushClient != null) {
                    pushClient.destroy();
                }
            }
        });
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        pushConfig = null;
        callback = null;
        // Stops pending timer ticks and the delayed auto-request check.
        stopMicLiveTimer();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (pushClient != null) {
            pushClient.destroy();
        }
        context = null;

    }

    @Override
    public boolean onBackPressed2(boolean sure) {
        if (sure && micState != MIC_STATE_IDLE) {
            if (callback != null) {
                if (coverHidden == false) {
                    clearCoverView();
                    callback.onEnlargeReset();
                } else {
                    callback.setEnlargeMode(true);
                }
            }
            return true;
        } else {
            return super.onBackPressed2(sure);
        }
    }

    /**
     * Hidden cover while requesting: the touch is reported to the host and consumed. Hidden cover
     * otherwise: the touch is passed through. Shown cover: the touch is always consumed.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImLogger.info(logTag, "mTouchListener ******* return = " + (!coverHidden));
            if (coverHidden && micState == MIC_STATE_REQUESTING) {
                if (callback != null) {
                    callback.onEnlargeTouched();
                }
                return true;
            } else if (coverHidden) {
                return false;
            }
            return true;
        }
    };

    /**
     * Uses isSwitchable as the preview flag, the same test stopPreview and switchCamera use.
     */
    public boolean isPreviewing2() {
        return pushClient != null ? pushClient.isSwitchable() : false;
    }

    public void startPreview() {
        ImLogger.info(logTag, "startPreview ******* isPreviewing() ");
        // Returns early when there is no engine, the preview is already running or the engine is
        // pushing, so a second wake lock is never taken for a running preview.
        if (pushClient == null || pushClient.isSwitchable() || pushClient.isPushing()) {
            return;
        }
        // With both ids present, the config is applied before the camera starts. Without them, API
        // 19 and below aborts with a toast, while newer versions start the preview with no config.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(channelId)) {
            pushClient.setWatermark(appId, channelId);
        } else {
            if (Build.VERSION.SDK_INT <= 19) {
                CommonUtil.showShortToastById(context, R.string.kk_meshow_mic_get_config_err);
                showEnlargeView(false);
                return;
            }
        }
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen bright during preview; ON_AFTER_RELEASE lets it
        // stay on briefly after release.
        wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MicVertEnlargeManager");
        wakeLock.acquire();
        pushClient.onResumeCamera();
    }

    public void stopPreview() {
        ImLogger.info(logTag, "stopPreview ******* ");
        // Only a running preview is paused, and its wake lock released.
        if (pushClient == null || !pushClient.isSwitchable()) {
            return;
        }
        pushClient.onPauseCamera();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public void switchCamera() {
        ImLogger.info(logTag, "switchCamera ******* ");
        // Camera switching is allowed only while previewing.
        if (pushClient == null || !pushClient.isSwitchable()) {
            return;
        }
        pushClient.onSwitchCamera();
    }

    public void showBeautyPanel() {
        // Needs the popup host, a context and a live callback; after onDestroy2 this always
        // returns here.
        if (panelManager == null || context == null || callback == null) {
            return;
        }
        if (panelManager.isShowing()) {
            panelManager.dismiss();
        }

        // The panel is built once and reused. Its nav control is enabled only while the front
        // camera is in use.
        if (beautyPanel == null) {
            beautyPanel = new BeautyPop(context, popupListener, false, false);
        }
        beautyPanel.setNavEnabled(PushSettings.getInstance().isFrontCamera());

        panelManager.setContent(beautyPanel);
        panelManager.setStatInfo(null, "403", context);

        panelManager.showAlignedTop(Gravity.BOTTOM);
    }

    public void hidePanel() {
        if (panelManager != null && panelManager.isShowing()) {
            panelManager.dismiss();
        }
    }

    /**
     * Idle controls: request label, back button shown, narrow button and status hidden.
     */
    private void showIdleView() {
        ImLogger.info(logTag, "showIdleView ******* ");
        bottomLayout.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        narrowButton.setVisibility(View.GONE);
        requestButton.setText(context.getResources().getString(R.string.kk_meshow_vert_mic_request));
    }

    /**
     * The orange status means waiting. Narrow replaces back, and the button becomes hang-up.
     */
    private void showRequestingView() {
        ImLogger.info(logTag, "showRequestingView ******* ");
        bottomLayout.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.kk_vert_mic_status_icon_orange);
        statusTip.setText(context.getResources().getString(R.string.kk_meshow_mic_status_requesting));
        backButton.setVisibility(View.GONE);
        narrowButton.setVisibility(View.VISIBLE);
        requestButton.setText(context.getResources().getString(R.string.kk_meshow_vert_mic_hangup));
    }

    /**
     * The green status starts with a fixed text that updateMicTimeView overwrites about once a
     * second.
     */
    private void showConnectedView() {
        ImLogger.info(logTag, "showConnectedView ******* ");
        bottomLayout.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.kk_vert_mic_status_icon_green);
        statusTip.setText(context.getResources().getString(R.string.kk_meshow_mic_status_connected_timing));
        backButton.setVisibility(View.GONE);
        narrowButton.setVisibility(View.VISIBLE);
        requestButton.setText(context.getResources().getString(R.string.kk_meshow_vert_mic_hangup));
        statusIcon.invalidate();
    }

    /**
     * passed is in milliseconds since micStartTime, formatted by CommonUtil.formatDuration.
     */
    private void updateMicTimeView(long passed) {
        ImLogger.info(logTag, "updateMicTimeView **** time = " + passed);
        statusTip.setText(CommonUtil.formatDuration(passed));
    }

    /**
     * The flag is set at once, and notifyMicState(false) runs before the posted runnable. The
     * controls follow micState as it is when the runnable runs; an unknown value falls back to
     * idle.
     */
    public void showCoverView() {
        ImLogger.info(logTag, "showCoverView ******* mCurrentMicState = " + micState);
        coverHidden = false;
        postToMain(new Runnable() {
            @Override
            public void run() {
                switch (micState) {
                    case MIC_STATE_IDLE:
                        showIdleView();
                        break;
                    case MIC_STATE_REQUESTING:
                        showRequestingView();
                        break;
                    case MIC_STATE_ONLINE:
                        showConnectedView();
                        break;
                    default:
                        showIdleView();
                        break;
                }
            }
        });
        notifyMicState(false);
    }

    /**
     * Changes views directly instead of posting. Its callers are the click listener, posted
     * runnables and back handling.
     */
    public synchronized void clearCoverView() {
        ImLogger.info(logTag, "clearCoverVeiw *******");
        coverHidden = true;
        statusLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        narrowButton.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Sends the caller's isClosed along with the current micState.
     */
    public void notifyMicState(boolean isClosed) {
        if (callback != null) {
            callback.onMicStateNotified(isClosed, micState);
        }
    }

    /**
     * No-op when requesting or online. Otherwise it sends the start-live message through the room
     * and enters REQUESTING. isClosed is true only for an automatic re-request.
     */
    public void requestMicLive() {

        ImLogger.info(logTag, "requestMicLive ******* ** mCurrentMicState = " + micState);
        if (micState == MIC_STATE_ONLINE || micState == MIC_STATE_REQUESTING) {
            return;
        }
        roomController.sendMessage(SnsMessages.buildStartLiveMsg());
        micState = MIC_STATE_REQUESTING;
        if (needAutoRequestLive) {
            notifyMicState(true);
        } else {
            notifyMicState(false);
        }
    }

    /**
     * Only a pending request can be cancelled; it sends the stop-live message and reports IDLE
     * with isClosed true.
     */
    public void cancelMicLive() {
        ImLogger.info(logTag, "cancelMicLive ******* ** mCurrentMicState = " + micState);
        if (micState == MIC_STATE_REQUESTING) {
            roomController.sendMessage(SnsMessages.buildStopLiveMsg());
            micState = MIC_STATE_IDLE;
            notifyMicState(true);
        }
    }

    /**
     * micState becomes ONLINE on the calling thread before the UI work is posted, so the timer's
     * first tick already sees ONLINE.
     */
    public void onJoinChannelSuccess() {
        ImLogger.info(logTag, "onJoinChannelSuccess ******* **");
        micState = MIC_STATE_ONLINE;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (roomController != null) {
                    if (callback != null) {
                        callback.onMicConnectionChanged(true);
                    }
                    roomController.setMicLive(true);
                }
                startMicLiveTimer();
                if (!coverHidden) {
                    showConnectedView();
                }
                notifyMicState(coverHidden);
            }
        });
    }

    /**
     * Two independent steps. The state is reset and reported only if it was not IDLE, and the
     * engine is torn down only if it is pushing. A call while idle and not pushing does nothing.
     */
    public void endMicLive() {
        ImLogger.info(logTag, "endMicLive ******* **");
        if (micState != MIC_STATE_IDLE) {
            micState = MIC_STATE_IDLE;
            notifyMicState(coverHidden);
        }
        if (pushClient != null && pushClient.isPushing()) {
            stopMicLiveTimer();
            pushClient.stopPush2();
            if (roomController != null) {
                // During an automatic re-request the surface stays attached for the next push.
                if (!needAutoRequestLive) {
                    removeSurface();
                }
                if (callback != null) {
                    callback.onMicConnectionChanged(false);
                }
                roomController.setMicLive(false);
            }
        }
    }

    public void setMicVolume(int volume) {
        if (pushClient != null) {
            pushClient.setVolume(volume);
        }
    }

    /**
     * Returns when there is no engine or it is already pushing. A muted engine starts pushing
     * without the id check or config. Otherwise missing ids show a toast and close the layer.
     */
    public void joinChannel() {
        ImLogger.info(logTag, "joinChannel ******* **");
        if (pushClient == null || pushClient.isPushing()) {
            return;
        }
        if (!pushClient.isMuted()) {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(channelId)) {
                CommonUtil.showShortToastById(context, R.string.kk_meshow_mic_get_config_err);
                showEnlargeView(false);
                return;
            }
            pushClient.setWatermark(appId, channelId);//在startPreviwe中初始设置一次，在startPush中再重置一次
        }
        pushClient.startPush2(null);
    }

    public View getEnlargeRoot() {
        return enlargeRoot;
    }

    /**
     * Idle opens the layer if the host's enlarge mode is inactive. Any other state hangs up as the
     * request button does.
     */
    public void onEndMicClicked() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (micState == MIC_STATE_IDLE) {
                    if (callback != null && !callback.isEnlargeActive()) {
                        showEnlargeView(true);
                    }
                } else {
                    CommonUtil.showShortToastById(context, R.string.kk_meshow_end_mic_tip);
                    endMicPending = true;
                    endMicRequest();
                }
            }
        });
    }

    /**
     * Opening resets the root to full size, starts the preview and reports IDLE with isClosed
     * false. Closing stops the preview, removes the surface and reports isClosed as micMode &&
     * !paused; for example, micMode true with paused false gives true.
     */
    public void showEnlargeView(final boolean isShow) {
        ImLogger.info(logTag, "showEnlargeView ******* ** isShow = " + isShow);
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) enlargeRoot.getLayoutParams();
                    lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    lp.leftMargin = 0;
                    lp.topMargin = 0;
                    enlargeRoot.setLayoutParams(lp);

                    enlargeRoot.setVisibility(View.VISIBLE);
                    startPreview();
                    showIdleView();
                    notifyMicState(false);
                    if (callback != null) {
                        callback.onEnlargeShown(true);
                    }
                } else {
                    hidePanel();
                    stopPreview();
                    enlargeRoot.setVisibility(View.GONE);
                    removeSurface();
                    if (paused || !micMode) {
                        notifyMicState(false);
                    } else {
                        notifyMicState(true);
                    }
                    if (callback != null) {
                        callback.onEnlargeShown(false);
                    }
                }
            }
        });
    }

    /**
     * Plain accessor for micState; no thread guard.
     */
    public int getMicState() {
        return micState;
    }

    public boolean isCoverHidden() {
        return coverHidden;
    }

    /**
     * True while the enlarge view shows this viewer's video full size with its controls, i.e. not
     * shrunk into its seat (see clearCoverView).
     */
    public boolean isEnlarged() {
        return enlargeRoot != null && enlargeRoot.getVisibility() == View.VISIBLE && !coverHidden;
    }

    /**
     * True from onNewRoom on, as long as a context was set.
     */
    public boolean hasPushEngine() {
        return pushClient != null;
    }

    public boolean isPushing() {
        return pushClient != null && pushClient.isPushing();
    }


    /**
     * Runs on the Timer's own thread and touches no views; it hands work to handler. Once the
     * state is no longer ONLINE, it cancels its own timer.
     */
    private class MicLiveTimerTask extends TimerTask {

        public static final int MSG_MIC_TIME = 0x01;
        public static final int MSG_CHECK_AUTO_REQUEST_LIVE = 0x02;

        @Override
        public void run() {
            ImLogger.info(logTag, "MicLiveTimerTask **** run *** mCurrentMicState = " + micState);
            if (micState == MicVertEnlargeManager.MIC_STATE_ONLINE) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_MIC_TIME;
                // For example, if started at time T, a tick at T+3010 sends 3010.
                long duration = System.currentTimeMillis() - micStartTime;
                msg.obj = duration;
                handler.sendMessage(msg);
            } else {
                stopMicLiveTimer();
            }
        }
    }

    /**
     * Any running timer is cancelled first. Ticks start 10 ms after this call and repeat every
     * 1000 ms.
     */
    private void startMicLiveTimer() {
        ImLogger.info(logTag, "startMicLiveTimer *******");
        if (null != micTimer) {
            stopMicLiveTimer();
        }
        micTimer = new Timer();
        micTimerTask = new MicLiveTimerTask();
        micStartTime = System.currentTimeMillis();
        micTimer.schedule(micTimerTask, 10L, 1000L);
    }

    /**
     * Cancelling the Timer also stops its scheduled task; micTimerTask keeps its old reference.
     */
    private void stopMicLiveTimer() {
        ImLogger.info(logTag, "stopMicLiveTimer *******");
        if (null != micTimer) {
            micTimer.cancel();
            micTimer = null;
            micStartTime = 0L;
        }
    }

    /**
     * Asynchronous. Only a successful result overwrites appId and channelId, so a failure leaves
     * them as before, null after onNewRoom. The arguments, not the fields, pick the room.
     */
    public void requestMyAppIdAndChannelId(long roomId, int roomSource) {
        ImLogger.info(logTag, "requestMyAppIdAndChannelId **  request ** roomId = " + roomId
                + " ** roomSource = " + roomSource);
        TaskRegistry.getInstance().submit(new TimedTask(roomId, roomSource, new ResultCallback<ChannelIdParser>() {
            @Override
            public void onResult(ChannelIdParser result) throws Exception {
                if (result.isSuccess()) {
                    MicVertEnlargeManager.this.appId = result.getAppId();
                    MicVertEnlargeManager.this.channelId = result.getChannelId();
                }
                ImLogger.info(logTag, "requestMyAppIdAndChannelId **  onResponse ** appId = " + ""
                        + " ** channelId = " + "");
            }
        }));
    }


    /**
     * Implemented by the host. isEnlargeActive gates opening the layer and requesting the mic, and
     * onMicStateNotified receives isClosed with the current micState.
     */
    public interface EnlargeCallback {
        void onEnlargeTouched();
        void onEnlargeShown(boolean isShow);
        void onMicStateNotified(boolean isClosed, int state);
        void onMicConnectionChanged(boolean onMic);
        boolean isEnlargeActive();
        void setEnlargeMode(boolean useMicPush);
        void onEnlargeReset();
        void onMicEnded();
    }
}
