/*
 * Shared lifecycle for push engines. Subclasses supply the config (createConfig), the engine
 * object (newEngine) and the start hooks, and this class drives them through init (config, then
 * engine), setWatermark (app id and channel, then reconfigure), startPush2/stopPush2 and clear. It
 * also receives the engine's channel, user, volume, connection and error events and forwards them
 * to the PushEngineCallback, mapping known error codes to specific callbacks and stream reports.
 * The flags mIsEngineInited and mIsPushing gate most calls, and once clear has run, those gated
 * calls do nothing.
 */
package com.galmeto.kkpush.engine;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.engine.agroa.AGEventHandler;
import com.galmeto.engine.kklivepush.KKLiveEngine;
import com.galmeto.engine.kklivepush.KKLiveEngine_Ex;
import com.galmeto.engine.kklivepush.KKPushConfig;
import com.galmeto.engine.render.KKImageRenderer;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StreamEventReporter;
import com.galmeto.kkpush.manager.PushController;

import io.agora.rtc.IRtcEngineEventHandler;

public abstract class BasePushEngine extends PushController implements AGEventHandler,KKImageRenderer.OnPreviewMessageListener {

    private static final String TAG = BasePushEngine.class.getSimpleName();
    protected KKPushConfig mConfig;
    protected KKLiveEngine mEngine;
    /**
     * This is set to true only by initConfig, when the config exists and both mAppId and
     * mChannelId are non-empty, and releaseEngine3 resets it.
     */
    protected boolean mIsConfigReady = false;
    protected int mClientRole = 1;
    protected long mUid = -1;
    protected String mAppId = null;
    protected String mChannelId = null;
    protected String mPushUrl;
    protected String mChannelKey = "";

    protected boolean mIsEngineInited = false;
    protected boolean mIsPushing = false;
    protected boolean mIsRoomReady = false;
    protected boolean mIsLocalMuted = false;
    protected boolean mIsRoomOwnerMode = false;                // 是否是主播模式
    protected Context mContext;

    protected PushEngineCallback mCallback;

    private static void loadNativeLibrary() {
        System.loadLibrary("pushengine");
    }
    public BasePushEngine(Context context, long uid, boolean isRoomOwnerMode, PushEngineCallback callback){
        // Load the native push library only once per process
        if(!CommonSettings.getInstance().isPushEngineLoaded()) {
            loadNativeLibrary();
            CommonSettings.getInstance().setPushEngineLoaded(true);
        }
        mContext = context;
        mUid = uid;
        mIsRoomOwnerMode = isRoomOwnerMode;
        mCallback = callback;
    }

    public void init(){
        DebugLog.info(TAG, "init() **** ");
        // The config must come first, because initEngine skips building the engine while mConfig
        // is null.
        initConfig();
        initEngine();
    }

    private void initConfig() {
        DebugLog.info(TAG, "initConfig() **** ");
        mConfig = createConfig();
        // At construction mAppId and mChannelId are still null, so the config is built but stays
        // not ready until setWatermark supplies both values.
        if (mConfig != null && !TextUtils.isEmpty(mAppId) && !TextUtils.isEmpty(mChannelId)) {
            mIsConfigReady = true;
        }
    }

    protected abstract KKPushConfig createConfig();

    private void initEngine() {
        DebugLog.info(TAG, "initEngine ******* mConfig = " + mConfig + " *** mEngine = " + mEngine);
        // The engine is built only once, so calling init again keeps the existing engine and only
        // rebuilds the config.
        if (mEngine == null && mConfig != null) {
            mEngine = newEngine();
            mEngine.init(mContext,KKLiveEngine_Ex.Engine_Type.agoraengine.ordinal());
            mEngine.configEngine(mConfig);
            mIsEngineInited = true;
        }
    }

    protected abstract KKLiveEngine newEngine();

    @Override
    public void setWatermark(String appId, String channelId) {
        DebugLog.info(TAG, "setAppIdAndChannelId *** appId = " + appId + " *** channelId = " + channelId + " *** mIsEngineInited = " + mIsEngineInited);
        // Before the engine is initialized, both values are dropped and not kept for later.
        if (mIsEngineInited) {
            mAppId = appId;
            mChannelId = channelId;
            initConfig();
            mEngine.configEngine(mConfig);
            DebugLog.info(TAG, "setAppId *** 2   mChannelId = " + mChannelId);
        }
    }

    @Override
    public boolean isMuted() {
        return mIsConfigReady;
    }

    @Override
    public void startPush2(String rtmpUrl) {
        DebugLog.info(TAG, "startPush()  ****   mIsEngineInited = " + mIsEngineInited + " *** mIsRoomOwnerMode = " + mIsRoomOwnerMode + " *** pushUrl = " + rtmpUrl + " *** channelId = " + mConfig.getChannelName());
        // Room-owner mode needs a non-empty RTMP URL to start. In any other mode the push starts
        // whatever the URL is, and null is passed instead.
        if (mIsEngineInited && (!mIsRoomOwnerMode || !TextUtils.isEmpty(rtmpUrl))) {
            if(shouldCreateEngine()){
                mEngine.createEngine();
            }
            // This object is registered as an event handler on each start, and stopPush2 removes
            // it again.
            mEngine.getEngineEventHandler().addEventHandler(this);
            mEngine.setOnMessageListener(this, null, null, getMixTextureListener());

            // The URL is kept only in owner mode; the stream reports in onJoinChannelSuccess and
            // onError use it.
            mPushUrl = mIsRoomOwnerMode ? rtmpUrl : null;
            String usePushUrl = !mIsRoomOwnerMode ? null : rtmpUrl;
            int ret = mEngine.startPush(usePushUrl, mIsRoomOwnerMode);
            DebugLog.info(TAG, "startPush() 2  ****   ret = " + ret);
            // The pushing flag is set whatever ret the engine returned.
            mIsPushing = true;
        }
    }

    @Override
    public void stopPush2() {
        DebugLog.info(TAG, "stopPush()  ****  ** ");
        if (mIsEngineInited) {
            // The handler is removed after the engine stops, so events raised during the stop can
            // still reach this object.
            mEngine.stopPush();
            mIsPushing = false;
            mEngine.getEngineEventHandler().removeEventHandler(this);
        }
    }

    @Override
    public boolean isPushing() {
        return mIsPushing;
    }

    @Override
    public void setVideoBitrate(int value){
        // 0 mutes local stream (0, 1), 1 unmutes it, and any other value changes nothing.
        if(value == 0){
            mEngine.mutedLocalStream(0, 1, true);
        }else if(value == 1){
            mEngine.mutedLocalStream(0, 1, false);
        }
    }

    @Override
    public void toggleMute() {
        // The stored flag is flipped only when setMuted accepts the call, so toggling before a
        // push starts changes nothing.
        setMuted(!mIsLocalMuted);
    }

    public void setMuted(boolean muted) {
        // Before a push or after clear, nothing happens and no callback fires; releaseEngine3
        // resets mIsEngineInited, so the nulled mCallback is not reached here.
        if (mIsEngineInited && mIsPushing) {
            mEngine.mutedLocalStream(0, 1, muted);
            mIsLocalMuted = muted;
            if(muted){
                mCallback.onMuted();
            }else{
                mCallback.onUnmuted();
            }
        }
    }

    @Override
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        // Returns -1 when there is no engine, the path is empty or the file does not exist;
        // otherwise it returns the engine's own result.
        return (mEngine != null && !TextUtils.isEmpty(filePath) && CommonUtil.fileExists(filePath)) ?
                mEngine.startAudioMixing(filePath, loopback, replace, cycle) : -1;
    }

    @Override
    public int stopAudioMixing() {
        return mEngine == null ? -1 : mEngine.stopAudioMixing();
    }

    @Override
    public void playSoundSnap(String filePath) {
        if (mEngine != null && !TextUtils.isEmpty(filePath)) {
            // Plays sound id 0 without looping, at pitch 1, pan 0 and gain 100; the result is only
            // logged.
            int ret = playEffect(0, filePath, false, 1, 0, 100);
            DebugLog.info(TAG, "playSoundSnap ret = " + ret + " **  filePath = " + filePath);
        }
    }

    @Override
    public void stopSoundSnap() {
        if (mEngine != null) {
            int ret = stopAllEffects();
            DebugLog.info(TAG, "stopSoundSnap ret = " + ret);
        }
    }

    @Override
    public int playEffect(int soundId, String filePath, boolean loop, double pitch, double pan, double gain) {
        return (mEngine != null && !TextUtils.isEmpty(filePath)) ?
                mEngine.playEffect(soundId, filePath, loop, pitch, pan, gain) : -1;
    }

    @Override
    public int stopAllEffects() {
        return mEngine == null ? -1 : mEngine.stopAllEffects();
    }

    protected abstract boolean shouldCreateEngine();
    @Override
    public void clear() {
        DebugLog.info(TAG, "clear()  ****  ** ");
        // The push is stopped while the engine still exists, because releaseEngine3 nulls mEngine
        // and stopPush2 would then be skipped.
        stopPush2();
        releaseEngine3();
    }

    protected void releaseEngine3(){
        DebugLog.info(TAG, "releaseEngine()  ****  ** ");
        mIsConfigReady = false;
        if (mEngine != null) {
            // The engine is destroyed before it is uninitialized. After mEngine is nulled, the
            // null-checked audio methods return -1 and the gated ones return early.
            mEngine.destroyEngine();
            mEngine.uinit();
            mIsEngineInited = false;
            mEngine = null;
        }
        if(mContext != null){
            mContext = null;
        }
        if(mCallback != null){
            mCallback = null;
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        DebugLog.info(TAG, "onFirstRemoteVideoDecoded()  ****  ** uid = " + uid + " ** width = " + width + " ** height = " + height + " ** elapsed = " + elapsed);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        DebugLog.info(TAG, "onJoinChannelSuccess()  ****  ** uid = " + uid + " ** channel = " + channel);
        if(mCallback != null){
            mCallback.onJoinChannelSuccess(channel,uid);
        }
        // A successful join is reported with the pair (1, 0), and onError uses (0, n) for the
        // mapped failures.
        StreamEventReporter.reportAgoraBegin(mContext, mPushUrl, 1, 0);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        DebugLog.info(TAG, "onUserJoined()  ****  ** uid = " + uid + " ** elapsed = " + elapsed);
        if(mCallback != null){
            mCallback.onUserJoined(uid);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        DebugLog.info(TAG, "onUserOffline()  ****  ** uid = " + uid + " ** reason = " + reason);
        if(mCallback != null){
            // The offline reason is passed on as the status, and the int uid widens to the
            // callback's long.
            mCallback.onRemoteUserStatus(uid, reason);
        }
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfo, int totalVolume) {
        if(mCallback != null){
            mCallback.onAudioVolume(audioVolumeInfo, totalVolume);
        }
    }

    @Override
    public void onError(int errcode) {
        DebugLog.info(TAG, "onError *** errcode = " + errcode);
        if(mCallback != null){
            // With no callback, neither a callback nor a report happens. For example, 1001 calls
            // onErrorJoinTimeout and reports (0, 4), while a code not listed here only reaches
            // onPushError and is not reported.
            switch(errcode){
                case 102:{
                    mCallback.onErrorVendorKey();
                    StreamEventReporter.reportAgoraBegin(mContext, mPushUrl, 0, 1);
                }break;
                case 105:{
                    mCallback.onErrorChannelName();
                    StreamEventReporter.reportAgoraBegin(mContext, mPushUrl, 0, 2);
                }break;
                case 107:{
                    mCallback.onErrorNotInChannel();
                    StreamEventReporter.reportAgoraBegin(mContext, mPushUrl, 0, 3);
                }break;
                case 1001:{
                    mCallback.onErrorJoinTimeout();
                    StreamEventReporter.reportAgoraBegin(mContext, mPushUrl, 0, 4);
                }break;
                case 1002:{
                    mCallback.onErrorCameraFailed();
                    StreamEventReporter.reportAgoraBegin(mContext, mPushUrl, 0, 5);
                }break;
                case 1003:{
                    mCallback.onErrorAudioDevice();
                    StreamEventReporter.reportAgoraBegin(mContext, mPushUrl, 0, 6);
                }break;
                default:{
                    mCallback.onPushError(errcode);
                }break;
            }
        }

    }

    @Override
    public void onWarning(int warn) {
        DebugLog.info(TAG, "onWarning code = " + warn);
    }

    protected abstract KKImageRenderer.OnGetMixTextureListener getMixTextureListener();

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        DebugLog.info(TAG, "onUserMuteAudio i = " + uid + "  b = " + muted);
    }

    @Override
    public void onConnectionInterrupted() {
        DebugLog.info(TAG,"===============  onConnectionInterrupted  =================");
        if(mCallback != null){
            mCallback.onConnectionInterrupted();
        }
    }

    @Override
    public void onConnectionLost() {
        DebugLog.info(TAG,"===============  onConnectionLost  =================");
        if(mCallback != null){
            mCallback.onConnectionLost();
        }
    }

    @Override
    public void onPreviewMessage(int msg_id, Object arg1, Object arg2) {
        DebugLog.info(TAG,"onPushMessage *** msg_id = " + msg_id);
    }
}
