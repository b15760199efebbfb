/*
 * Drives the game room's loading overlay through one Handler: the public setters post numbered
 * messages, and handleLoadingMessage applies them to the views on the handler's looper. Code 20
 * shows the percent panel, 17 shows the spinner with a text, 16 hides the loading views, 19
 * inflates and shows a custom loading view, and 33 shows a toast. init() resets the overlay and
 * discards pending messages. Subclasses supply the spinner background.
 */
package com.galmeto.game.room;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

public abstract class LoadingOverlay {
    private static final String tag = LoadingOverlay.class.getSimpleName();
    protected Context context;
    protected GameRoomFragment host;
    protected View rootView;
    protected boolean loading;

    protected int loadingPercent;

    // 点播加载的动画
    protected View loadingLayout;
    protected TextView loadingText;
    protected ProgressBar loadingBar;
    protected RelativeLayout percentLayout;
    protected TextView percentText;
    protected AnimationDrawable loadingAnimation;
    protected View customLoadingView;

    // 初始化时间
    protected long initTime;

    // 当前播放模式
    protected int videoMode = CommonSettings.getInstance().getPlayMode();

    private boolean networkTipShown;
    protected ViewStub loadingStub;

    public LoadingOverlay(GameRoomFragment host, View rootView, ViewStub stub) {
        this.host = host;
        this.context = host.getRoom();
        this.rootView = rootView;
        this.loadingStub = stub;

        loadingLayout = rootView.findViewById(R.id.loadinglayout);
        loadingText = rootView.findViewById(R.id.loadingtxt);

        loadingBar = rootView.findViewById(R.id.loadingbar);

        percentLayout = rootView.findViewById(R.id.layout_loading_percent);
        percentText = rootView.findViewById(R.id.txt_loading_precent);
        ImageView animatedImg = rootView.findViewById(R.id.image_loading_precent);
        // The ImageView's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        if (animatedImg != null) loadingAnimation = (AnimationDrawable) animatedImg.getDrawable();

        if (percentLayout != null) {
            // 拦截点击事件
            percentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.verbose(tag, "just Intercept the click");
                }
            });
        }

        // Field initializers, including handler, run before this body, so init() can already clear
        // the handler. getLoadingBackground() also runs here, before a subclass's own fields are
        // initialized.
        init(0);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the overlay, so
     * every view update below runs on that thread.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            handleLoadingMessage(msg);
        }
    };

    /**
     * Protected, so a subclass can override it. Codes 21 and 22 from showBuffering/hideBuffering
     * match no case in this switch.
     */
    protected void handleLoadingMessage(Message msg) {
        switch (msg.what) {
            case 20:
                DebugLog.info(tag, "handle MSG_SET_BUFFING_PERCENT");

                rootView.setVisibility(View.VISIBLE);
                percentLayout.setVisibility(View.VISIBLE);
                // 隐藏旋转loading
                if (loadingLayout.isShown()) {
                    loadingLayout.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.kk_fade_out);
                    animation.setDuration(650);
                    loadingLayout.startAnimation(animation);
                }

                DebugLog.info(tag, "handle MSG_SET_LOADING_PERCENT : " + loadingPercent + " -> "
                        + msg.arg1);
                if (loadingAnimation != null)
                    loadingAnimation.start();

                // Uses the latest loadingPercent, not msg.arg1. For example, 45 shows "45%" and
                // 100 shows "100%" and hides rootView; values outside 1..100 show "0%".
                int percent2 = 0;
                if (loadingPercent > 0 && loadingPercent <= 100) {
                    percent2 = loadingPercent;
                }
                percentText.setText(percent2 + "%");

                if (percent2 >= 100) {
                    rootView.setVisibility(View.GONE);
                }
                break;
            case 17:
                DebugLog.info(tag, "handle MSG_SET_LOADING_TXT");

                // The text update is dropped while the room controller reports isLoading().
                if (((RoomView) host.getRoomController()).isLoading()) {
                    DebugLog.verbose(tag, "MSG_SET_LOADING_TXT but videoPlayer isPlaying");
                    break;
                }

                rootView.setVisibility(View.VISIBLE);

                loadingBar.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                percentLayout.setVisibility(View.GONE);

                String loadingTxt = null;
                // A missing or non-String obj falls back to the default loading string.
                if (msg.obj != null && msg.obj instanceof String) {
                    loadingTxt = (String) msg.obj;
                } else {
                    loadingTxt = context.getString(R.string.kk_game_room_loading_str);
                }

                DebugLog.info(tag, "handle MSG_SET_LOADING_TXT : " + loadingTxt);
                loadingText.setText(loadingTxt);

                break;
            case 16:
                DebugLog.info(tag, "handle MSG_HIDE_LOADING");
                percentLayout.setVisibility(View.VISIBLE);
                int percent3 = 0;
                if (loadingPercent > 0 && loadingPercent <= 100) {
                    percent3 = loadingPercent;
                }
                percentText.setText(percent3 + "%");
                // The whole overlay is hidden only once loadingPercent reaches 100. Below that,
                // only the spinner and custom views are hidden and the percent panel stays.
                if (loadingPercent >= 100) {
                    rootView.setVisibility(View.GONE);
                }

                if (loadingLayout.isShown()) {
                    loadingLayout.setVisibility(View.GONE);
                    Animation animationdis = AnimationUtils.loadAnimation(context,
                            R.anim.kk_fade_out);
                    animationdis.setDuration(650);
                    loadingLayout.startAnimation(animationdis);
                }
                // Set again outside the isShown() branch so the spinner is gone even when it was
                // not visible on screen.
                loadingLayout.setVisibility(View.GONE);
                if (customLoadingView != null) {
                    customLoadingView.setVisibility(View.GONE);
                }


                break;
            case 19:
                // A ViewStub can be inflated only once, so the inflated view is kept and reused on
                // later messages.
                if (customLoadingView == null) {
                    customLoadingView = loadingStub.inflate();
                }
                customLoadingView.setVisibility(View.VISIBLE);

                rootView.setVisibility(View.GONE);

                break;

            case 33:
                // 弹出Toast
                if (msg.arg1 > 0) {
                    CommonUtil.showShortToastById(context, msg.arg1);
                }
                break;
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    protected abstract int getLoadingBackground();

    public void init(long initTime) {
        DebugLog.verbose(tag, "init : " + initTime);
        this.initTime = initTime;
        loading = false;
        rootView.setVisibility(View.VISIBLE);
        if (percentLayout != null) {
            percentLayout.setVisibility(View.GONE);
        }
        // Drops messages posted before this reset so stale text or percent updates are not applied
        // afterwards.
        handler.removeCallbacksAndMessages(null);

        int loadingBackground = getLoadingBackground();
        // A background of 0 leaves the layout's current background unchanged.
        if (loadingBackground != 0) {
            loadingLayout.setBackgroundResource(loadingBackground);
        }
    }

    public void onPause() {
        DebugLog.verbose(tag, "onPaused");

    }


    public void onDestroy() {
        DebugLog.verbose(tag, "onDestroy");
        handler.removeCallbacksAndMessages(null);

    }

    public void showBuffering() {
        handler.sendEmptyMessage(21);
    }

    public void hideBuffering() {
        handler.sendEmptyMessage(22);
    }

    private int roomMode = 0;

    public void setRoomMode(int mode) {
        DebugLog.verbose(tag, " ROOM_MODE: " + mode);
        roomMode = mode;
        switch (mode) {
            // Modes 1, 2 and 5 only log; mode 0 shows the custom loading view; any other mode only
            // updates roomMode.
            case 1:
            case 2:
            case 5:
                DebugLog.verbose(tag, "live mode ");
                break;
            case 0:
                Message message = handler.obtainMessage(19);
                handler.sendMessage(message);
                break;
        }

    }

    public void setLoadingMessage(String message) {
        DebugLog.verbose(tag, "setLoadingMsg : " + message);
        Message msg = handler.obtainMessage(17);
        msg.obj = message;
        handler.sendMessage(msg);
    }

    public void setLoadingPercent(int percent) {
        DebugLog.verbose(tag, "setLoadingPercent : " + percent);
        loadingPercent = percent;
        // Coalesces updates: if a code-20 message is still pending, only the field changes. For
        // example, 30 then 60 set before handling produce one message that shows "60%".
        if (!handler.hasMessages(20)) {
            Message msg2 = handler.obtainMessage(20);
            msg2.arg1 = percent;
            handler.sendMessage(msg2);
        }
    }

    public void hideLoading() {
        DebugLog.verbose(tag, "hideLoading");
        Message msg = handler.obtainMessage(16);
        handler.sendMessage(msg);
    }

    public void onStreamLoadFailed() {
        DebugLog.error(tag, ">>>>>onStreamLoadFailed");
        // level is only logged here.
        int level = videoMode != 10 ? 7 : 10;
        DebugLog.verbose(tag, "level = " + level + "");
    }

    public void onNetworkBlock() {
        DebugLog.error(tag, ">>>>>onNetworkBlock");
        // The network toast is shown at most once per instance, and only when videoMode is 10.
        if (networkTipShown || videoMode != 10)
            return;
        networkTipShown = true;
        Message msg = handler.obtainMessage(33);
        msg.arg1 = R.string.kk_video_network_tips;
        handler.sendMessage(msg);
    }

}
