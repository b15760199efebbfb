/*
 * Builds a live-push controller selected by pushType, plus a PushUrlFetcher for the push and
 * socket URLs, and routes the caller's commands to them. Both constructors run init(), which
 * creates the pusher first and then the fetcher. Almost every public method forwards to the pusher
 * behind a null check, and the URL methods forward to the fetcher. startPush is the one place the
 * two meet: it reads the fetcher's stored URL and hands it to the pusher, so a push URL request
 * must have completed first. After release() both are null and every call becomes a no-op.
 */
package com.galmeto.kkpush.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.galmeto.engine.kklivepush.KKLiveEngine;
import com.galmeto.engine.render.KkGLSurfaceView;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.struct.Point2;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.kkpush.engine.AgoraPushEngine;
import com.galmeto.kkpush.engine.DanceGamePushEngine;
import com.galmeto.kkpush.room.BaseKKPushRoom;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.GiftPlayCenter;

/**
 * 开播类
 */
public class PushManager2 {
    private static final String TAG = PushManager2.class.getSimpleName();

    private Context context;
    /**
     * Null when context is missing, when pushType is 0 without a preview view, when pushType is
     * not 0 to 3, or after release(); every caller must tolerate that.
     */
    private PushController pusher;
    private CombinedPushHandler pushCallback;
    private int pushType = 0;
    private KkGLSurfaceView previewView;
    private int resolution = RoomConstants.VideoQuality.NORMAL;
    /**
     * Created once per manager; createUrlFetcher skips creation if one already exists or context
     * is null.
     */
    private PushUrlFetcher urlFetcher;
    private BaseKKPushRoom.PushState roomCallback;
    private long userId;

    public PushManager2(Context context, long userId, int pushType, KkGLSurfaceView previewView, int resolution, CombinedPushHandler pushCallback, BaseKKPushRoom.PushState roomCallback) {
        this.context = context;
        this.userId = userId;
        this.pushType = pushType;
        this.pushCallback = pushCallback;
        this.resolution = resolution;
        this.previewView = previewView;
        this.roomCallback = roomCallback;
        init();
    }

    /**
     * Leaves previewView and roomCallback null and resolution at NORMAL, so pushType 0 creates no
     * pusher here and pushType 2 builds its engine with a null view and room listener.
     */
    public PushManager2(Context context, long userId, int pushType, CombinedPushHandler pushCallback) {
        this.context = context;
        this.userId = userId;
        this.pushType = pushType;
        this.pushCallback = pushCallback;
        init();
    }

    /**
     * 初始化推流控制器
     */
    private void init() {
        // Pusher creation runs before fetcher creation, but neither depends on the other, and both
        // read the fields set by the constructor.
        createPusher();
        createUrlFetcher();
    }

    /**
     * 创建推流器实例
     */
    private void createPusher() {
        // A null context exits before the switch, so neither a pusher nor a version report is
        // produced.
        if (context == null) {
            return;
        }
        switch (pushType) {
            // The default engine takes only context and callback; userId, preview and resolution
            // are not passed.
            case 1:{
                pusher = new DefaultPushEngine(context, pushCallback);
                break;
            }

            // The room listener is set right after construction, before any start call can reach
            // the engine.
            case 2: {
                pusher = new DanceGamePushEngine(context, this.userId, true, previewView, resolution, pushCallback);
                ((DanceGamePushEngine) pusher).setRoomListener(roomCallback);
                break;
            }
            // Constructed without a preview view or resolution.
            case 3: {
                pusher = new AgoraPushEngine(context, this.userId, true, pushCallback);
                break;
            }
            // Unlike the other types, this one needs a preview view; returning here also skips
            // reportFaceDanceVersions.
            case 0: {
                // 没有预览视图时不创建推流器，也不上报版本号
                if (previewView == null) {
                    return;
                }
                pusher = new LivePushView(context, previewView, resolution, pushCallback);
                ((LivePushView) pusher).setRoomListener(roomCallback);
                break;
            }
            // An unknown pushType leaves pusher null but still falls through to the version report
            // below.
            default:
        }

        reportFaceDanceVersions();
    }

    /**
     * 上报版本号
     */
    private void reportFaceDanceVersions() {
        // Saves two entries, keyed 105 and 106, each carrying the same "facedance" plugin version
        // from GiftPlayCenter, into PushSettings.
        List<Point2> faceDancePluginInfos = new ArrayList<>();
        Point2 versionInfo = new Point2();
        versionInfo.x = 105;
        versionInfo.y = GiftPlayCenter.getVersion("facedance");
        faceDancePluginInfos.add(versionInfo);
        versionInfo = new Point2();
        versionInfo.x = 106;
        versionInfo.y = GiftPlayCenter.getVersion("facedance");
        faceDancePluginInfos.add(versionInfo);

        PushSettings.getInstance().saveModeVersionInfos(faceDancePluginInfos);
    }



    /**
     * Null-guarding urlFetcher makes a repeated call harmless; it reuses the existing fetcher.
     */
    private void createUrlFetcher() {
        if (urlFetcher != null || context == null) {
            return;
        }

        urlFetcher = new PushUrlFetcher(context, userId, pushCallback);
    }

    /**
     * 开始推流
     */
    public void resume() {
        if (null != pusher) {
            pusher.onPushPause();
        }
    }

    /**
     * 结束推流
     */
    public void pause() {
        if (null != pusher) {
            pusher.onPushResume();
        }
    }

    /**
     * 设置预览模式
     */
    public void setPageType(int mode) {
        if (null != pusher) {
            pusher.setFilterLevel(mode);
        }
    }

    /**
     * 开始预览
     */
    public void startPreview() {
        DebugLog.info(TAG, "PushManager startPreview");
        if (null != pusher) {
            pusher.onResumeCamera();
        }
    }

    /**
     * 设置美颜级别
     */
    public void setBeautyLevel(int beautyLevel) {
        if (null != pusher) {
            pusher.setZoomLevel(beautyLevel);
        }
    }

    /**
     * 是否开启麦克风
     */
    public boolean isMuted() {
        // With no pusher this returns true; otherwise it returns the pusher's isPreviewReady()
        // result.
        return null == pusher || pusher.isPreviewReady();
    }

    /**
     * 是否正在推流
     */
    public boolean isPreviewStarted() {
        // False when there is no pusher; otherwise it is whatever isSwitchable() reports.
        return null != pusher && pusher.isSwitchable();
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        if (null != pusher) {
            pusher.onSwitchCamera();
        }
    }

    /**
     * 切换闪光灯
     */
    public void toggleFlash() {
        if (null != pusher) {
            pusher.onStartPreview();
        }
    }

    /**
     * 切换摄像头
     */
    public void startRecord() {
        if (null != pusher) {
            pusher.toggleMute();
        }
    }

    /**
     * 停止预览
     */
    public void resetGame() {
        if (null != pusher) {
            pusher.onStopPreview();
        }
    }

    /**
     * 设置帧率
     */
    public void setBitrate(int fps) {
        if (null != pusher) {
            pusher.setExposure(fps);
        }
    }

    /**
     * 设置视频码率
     */
    public void setResolution(int bitRate) {
        if (null != pusher) {
            pusher.setSmoothness(bitRate);
        }
    }


    /**
     * 设置音频码率
     */
    public void setFps(int bitRate) {
        if (null != pusher) {
            pusher.setWhiteness(bitRate);
        }
    }

    /**
     * 调节曝光
     */
    public void setMirror(int exposure) {
        if (null != pusher) {
            pusher.setBrightness(exposure);
        }
    }

    /**
     * 设置焦距级别
     */
    public void setFilter(int zoom) {
        if (null != pusher) {
            pusher.setRedness(zoom);
        }
    }

    /**
     * 设置水印
     */
    public void setPendingPath(String imgPath) {
        if (null != pusher) {
            pusher.onFilterChanged(imgPath);
        }
    }

    /**
     * 设置滤镜
     */
    public void setPushPath(String filter) {
        if (null != pusher) {
            pusher.onStickerChanged(filter);
        }
    }


    /**
     * 重新开启视频采集
     */
    public void flush() {
        if (null != pusher) {
            pusher.onResume();
        }
    }

    /**
     * 请求播放推流地址
     */
    public void startPush() {
        // The URL is filled in asynchronously by the fetcher's response, so calling this before
        // that response, or after refreshUrls has cleared it, silently does nothing.
        if (urlFetcher == null || TextUtils.isEmpty(urlFetcher.getPushUrl()) || null == pusher) {
            return;
        }

        pusher.startPush2(urlFetcher.getPushUrl());
    }

    /**
     * 显示预览界面
     */
    public void onPreviewReady() {
        // Only notifies the callback; the pusher is not touched.
        if (pushCallback != null) {
            pushCallback.onPushStart();
        }
    }

    /**
     * 释放资源
     */
    public void stopPush() {
        // The callback is told before the pusher stops; after release() pushCallback is null and
        // only the pusher step would run, but that is null too.
        if (pushCallback != null) {
            pushCallback.onStopPush();
        }

        if (null != pusher) {
            pusher.stopPush2();
        }
    }

    public boolean isPushing() {
        return pusher != null && pusher.isPushing();
    }

    public boolean isRecording() {
        return pusher != null && pusher.isRecording();
    }

    /**
     * Drops a push start that has to wait: the pusher stops.
     */
    public void cancelPush() {
        // Same pusher call as stopPush, but without the onStopPush notification.
        if (null != pusher) {
            pusher.stopPush2();
        }
    }

    /** Stops sending video; audio goes on. */
    public void pauseStream() {
        // Passes orientation value 0 to the pusher; resumeStream passes 1.
        if (null != pusher) {
            pusher.setOrientation(0);
        }
    }

    public void resumeStream() {
        if (null != pusher) {
            pusher.setOrientation(1);
        }

    }

    /**
     * 对焦
     */
    public void onTouch(MotionEvent mfocus) {
        if (pusher != null) {
            pusher.onFocusTouch(mfocus);
        }

    }

    /**
     * 视频说明
     */
    public void sendMessage(String message, String desc) {
        if (null != pusher) {
            pusher.setWatermark(message, desc);
        }
    }

    public boolean isConfigInited() {
        return null != pusher && pusher.isMuted();
    }


    /**
     * 设置美颜参数
     *
     * @param option 美颜项
     * @param level  美白级别
     * @param red    红润
     * @param eyes   大眼
     * @param face   瘦脸
     */
    public void setMixVolume(int option, float level, float red, float eyes, float face) {
        if (null != pusher) {
            pusher.setColorAdjust(option, level, red, eyes, face);
        }
    }

    /**
     * 镜像
     */
    public void setTouchEnabled(boolean is) {
        if (null != pusher) {
            pusher.setFlash(is);
        }
    }

    /**
     * 开始 face dance
     */
    public void startDanceGame(String jsonPlugin, String muicPlugin, GiftPlayCenter.FaceDanceListener l, float normalVolume) {
        // Only the two engine types that implement the dance game respond; any other pusher
        // ignores the call.
        if (null != pusher && (pusher instanceof DanceGamePushEngine||pusher instanceof LivePushView)) {
            if (pusher instanceof DanceGamePushEngine) {
                ((DanceGamePushEngine) pusher).beginDanceGame(jsonPlugin, muicPlugin, l, normalVolume);
            } else if (pusher instanceof LivePushView) {
                ((LivePushView) pusher).beginDanceGame(jsonPlugin, muicPlugin, l, normalVolume);
            }
        }
    }

    /**
     * 控制 dance
     */
    public void endGame(boolean isPause) {
        // For DanceGamePushEngine the flag goes to endDanceGame; for LivePushView the same flag
        // goes to setMuted.
        if (null != pusher&& (pusher instanceof DanceGamePushEngine||pusher instanceof LivePushView)) {
            if (pusher instanceof DanceGamePushEngine) {
                ((DanceGamePushEngine) pusher).endDanceGame(isPause);
            } else if (pusher instanceof LivePushView) {
                ((LivePushView) pusher).setMuted(isPause);
            }
        }
    }

    public void stopGame() {
        // Calls loadNativeLibrary on DanceGamePushEngine and releaseEngine on LivePushView; other
        // pusher types are ignored.
        if (null != pusher&& (pusher instanceof DanceGamePushEngine||pusher instanceof LivePushView)) {
            if (pusher instanceof DanceGamePushEngine) {
                ((DanceGamePushEngine) pusher).loadNativeLibrary();
            } else if (pusher instanceof LivePushView) {
                ((LivePushView) pusher).releaseEngine();
            }
        }
    }


    public int startAudioMixing(String recordFile, boolean localPlayback, boolean replace, int cycles) {
        // Returns -1 when there is no pusher, otherwise the pusher's own result.
        return null == pusher ? -1 : pusher.startAudioMixing(recordFile, localPlayback, replace, cycles);
    }

    /**
     * 设置放大缩小
     */
    public void adjustVolume(int mWidth, int mHeight, boolean is) {
        if (null != pusher) {
            pusher.setResolution(mWidth, mHeight, is);
        }
    }

    /**
     * 设置缩放强度
     */
    public void adjustUserVolume(int strength, boolean onebeat, int facebeat, boolean twobeat) {
        if (null != pusher) {
            pusher.setMirror(strength, onebeat, facebeat, twobeat);
        }
    }

    public int getRecordState() {
        // Returns -1 without a pusher; otherwise returns the result of stopAudioMixing, so calling
        // it also stops mixing.
        return null == pusher ? -1 : pusher.stopAudioMixing();
    }

    public void playEffect(String path) {
        if (null != pusher) {
            pusher.playSoundSnap(path);
        }
    }

    /**
     * 录制到本地文件
     */
    public void startRecord(String path) {
        // instanceof is false for null, so no separate null check is needed; only LivePushView
        // records.
        if (pusher instanceof LivePushView) {
            ((LivePushView) pusher).startRecordAsync(path);
        }
    }

    public void stopRecord() {
        if (pusher instanceof LivePushView) {
            ((LivePushView) pusher).stopRecordAsync();
        }
    }


    /**
     * 截屏
     */
    public boolean captureFrame(SurfaceView snapView, KKLiveEngine.BitmapReadyCallbacks snapCallbacks, int srcX, int srcY) {
        // False without a pusher; otherwise the pusher's snapshot result.
        return null != pusher && pusher.takeSnapshot(snapView, snapCallbacks, srcX, srcY);
    }

    /**
     * 设置用户id
     */
    public void setRoomId(long userId) {
        // Only future fetcher requests use the new id; an already-created pusher keeps the userId
        // it was built with.
        this.userId = userId;
        if (urlFetcher != null) {
            urlFetcher.setRoomId(userId);
        }
    }

    /**
     * 设置CDN节点
     */
    public void setFilterColor(int cdnType) {
        // setCdnType on the fetcher immediately sends a new push URL request with this CDN type.
        if (urlFetcher != null) {
            urlFetcher.setCdnType(cdnType);
        }
    }

    /**
     * 刷新推流地址标志位
     */
    public void requestPushUrl(boolean refresh) {
        // Clears the current push URL first, so getPushUrl returns null and startPush is a no-op
        // until the new response arrives; true also requests the socket URL.
        if (urlFetcher != null) {
            urlFetcher.refreshUrls(refresh);
        }
    }

    /**
     * 重新请求房间推流地址
     */
    public void refreshPushUrl() {
        if (urlFetcher != null) {
            urlFetcher.refreshPushUrl();
        }
    }

    public void requestSocketUrl() {
        if (urlFetcher != null) {
            urlFetcher.requestSocketUrl();
        }
    }

    /**
     * 获取当前推流地址
     */
    public String getPushUrl() {
        // Null when there is no fetcher or when no successful push URL response has been stored
        // yet.
        return urlFetcher == null ? null : urlFetcher.getPushUrl();
    }

    public void refreshOrientation() {
        if (null != pusher) {
            pusher.onViewReady();
        }
    }

    /**
     * Order matters: the pusher is destroyed before the fetcher is reset, and reset drops the
     * fetcher's listener so late network responses no longer reach pushCallback. init() is
     * private, so a released manager cannot be rebuilt.
     */
    public void release(){
        if (null != pusher) {
            pusher.destroy();
            pusher = null;
        }
        if (urlFetcher != null) {
            urlFetcher.reset();
            urlFetcher = null;
        }

        pushCallback = null;
    }
}
