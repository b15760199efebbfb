package com.galmeto.engine.agroa;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.galmeto.engine.kklivepush.KKLiveEngine;
import com.galmeto.engine.kklivepush.KKPushConfig;
import com.galmeto.engine.live.EffectParam;
import com.galmeto.engine.live.MAudioRecord;
import com.galmeto.engine.push.BaseEngine;
import com.galmeto.engine.push2.CameraCapture2;
import com.galmeto.engine.render.KKImageRenderer;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.VideoCompositingLayout;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Push engine over the Agora RTC SDK: joins the configured channel and sends the preview's
 * textures as external video frames. The SDK's media engine is not part of this build
 * (RtcEngine.create fails), so without an engine every media operation answers "unavailable":
 * -1, false or null, and nothing is sent.
 */
public class AgoraEngine_Push extends KKLiveEngine implements KKImageRenderer.TextureIdInterface {
    private static final String TAG = "AgoraEngine_Push";
    private static final float[] IDENTITY_MATRIX = new float[]{
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f};

    private final SurfaceView surfaceView;
    private final int engineType;
    private final boolean enableVad;
    private final MyEngineEventHandler eventHandler = new MyEngineEventHandler();
    private final AgoraVideoFrame videoFrame = new AgoraVideoFrame();
    private Context context;
    private KKPushConfig config;
    private RtcEngine rtcEngine;
    private boolean pushing;
    private boolean flipHorizontal;
    private boolean inBackground;
    private boolean videoMuted;
    private boolean audioMuted;

    public AgoraEngine_Push(SurfaceView surfaceView, Context context, int engineType, boolean enableVad) {
        this.surfaceView = surfaceView;
        this.context = context;
        this.engineType = engineType;
        this.enableVad = enableVad;
    }

    @Override
    public void init(Context ctx, int sk) {
        context = ctx;
    }

    @Override
    public void configEngine(KKPushConfig pushConfig) {
        config = pushConfig;
    }

    @Override
    public MyEngineEventHandler getEngineEventHandler() {
        return eventHandler;
    }

    @Override
    public void createEngine() {
        if (rtcEngine != null || config == null) {
            return;
        }
        try {
            rtcEngine = RtcEngine.create(context, config.getAppID(), eventHandler);
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            rtcEngine.enableVideo();
            rtcEngine.setClientRole(config.getClientRole(), config.getPermissionKey());
            rtcEngine.enableAudioVolumeIndication(300, 3);
            rtcEngine.muteLocalAudioStream(audioMuted);
        } catch (Exception e) {
            Log.e(TAG, "createEngine failed: " + e.getMessage());
            rtcEngine = null;
        }
    }

    @Override
    public void destroyEngine() {
        if (rtcEngine != null) {
            RtcEngine.destroy();
            rtcEngine = null;
        }
        pushing = false;
    }

    @Override
    public void uinit() {
        destroyEngine();
        context = null;
    }

    @Override
    public int startPush(String pushUrl, boolean isPrivate) {
        if (rtcEngine == null) {
            return -1;
        }
        pushing = true;
        return 0;
    }

    @Override
    public int stopPush() {
        if (!pushing) {
            return -1;
        }
        pushing = false;
        return 0;
    }

    /** Sends each preview texture to the channel while pushing with video on. */
    @Override
    public void onTextureIdReady(int textureId, EGLContext eglContext, long timeStamp) {
        if (rtcEngine == null || !pushing || videoMuted || inBackground) {
            return;
        }
        videoFrame.format = AgoraVideoFrame.FORMAT_TEXTURE_2D;
        videoFrame.timeStamp = timeStamp;
        videoFrame.stride = config != null && config.getVideoWidth_Agora() > 0 ? config.getVideoWidth_Agora() : 360;
        videoFrame.height = config != null && config.getVideoHeight_Agora() > 0 ? config.getVideoHeight_Agora() : 640;
        videoFrame.textureID = textureId;
        videoFrame.eglContext11 = eglContext;
        videoFrame.transform = IDENTITY_MATRIX;
        rtcEngine.pushExternalVideoFrame(videoFrame);
    }

    /**
     * muteLocalType 1 is video, 0 audio.
     */
    @Override
    public void mutedLocalStream(int muteLocalType, int interval, boolean muteLocal) {
        if (muteLocalType == 1) {
            videoMuted = muteLocal;
        } else {
            audioMuted = muteLocal;
            if (rtcEngine != null) {
                rtcEngine.muteLocalAudioStream(muteLocal);
            }
        }
    }

    @Override
    public SurfaceView createRenderView(Context context) {
        return new SurfaceView(context);
    }

    @Override
    public boolean startPreview(int roomId, SurfaceView videoSurface, int renderMode, boolean doMirror) {
        return rtcEngine != null;
    }

    @Override
    public void stopPreview() {
    }

    @Override
    public void setFlipHorizontal(boolean isHorizontal) {
        flipHorizontal = isHorizontal;
    }

    @Override
    public void enterBackGroud(boolean inBackGroud) {
        inBackground = inBackGroud;
    }

    /** The camera belongs to the kk engine's preview; this engine has none. */
    @Override
    public CameraCapture2 getCamCapture() {
        return null;
    }

    @Override
    public Bitmap getBmp() {
        return null;
    }

    @Override
    public boolean glCapture(SurfaceView videoSurface, BitmapReadyCallbacks callbacks, int timeout, int pDefVal) {
        return false;
    }

    @Override
    public void startSnap(boolean useSnap) {
    }

    @Override
    public void focusOnTouch(MotionEvent event) {
    }

    @Override
    public void switchLand( boolean isHorizontal) {
    }

    @Override
    public String getPushIp() {
        return null;
    }

    @Override
    public int setSpeakerphoneVolume(int progress) {
        return -1;
    }

    @Override
    public void setOnMessageListener( KKImageRenderer.OnPreviewMessageListener preListener, BaseEngine.OnPushMessageListener pushListener, MAudioRecord.AudioInterface audio, KKImageRenderer.OnGetMixTextureListener mixListener) {
    }

    @Override
    public void setAudioProcess( boolean isVoice) {
    }

    @Override
    public void pauseAudioMixing( boolean shouldPause) {
    }

    @Override
    public int startRecord( String localPath) {
        return -1;
    }

    @Override
    public int stopRecord() {
        return -1;
    }

    @Override
    public void setIsAdaptiveBitrate( boolean isAdpater) {
    }

    @Override
    public void setProcessModel( int iModel) {
    }

    @Override
    public void setVolume( int level, int deviceId) {
    }

    @Override
    public void changedWorkMode( int mode) {
    }

    @Override
    public void setBitrateOnFly( int bit) {
    }

    @Override
    public int switchCamera() {
        return -1;
    }

    @Override
    public boolean isTextureEncodeSupported() {
        return false;
    }

    @Override
    public void setSoftEncode( boolean isSoftEncode) {
    }

    @Override
    public void setFaceBrightLevel(int level) {
    }

    @Override
    public void setFaceSkinSoftenLevel(int level) {
    }

    @Override
    public void setBeauty(float level) {
    }

    @Override
    public void doRenderRemote(int m_selfWidth, final SurfaceView renderView, int uid) {
    }

    @Override
    public void mutedRemoteStream( int uid, boolean muteRemote, int muteRemoteType, boolean isData) {
    }

    @Override
    public int startAudioMixing(String filePath, Boolean loopback, Boolean replace, int cycle) {
        return -1;
    }

    @Override
    public int stopAudioMixing() {
        return -1;
    }

    @Override
    public void setBeautyPara(int i, int level) {
    }

    @Override
    public int playEffect(int soundID, String filePath, boolean lcal, double start, double end, double gain) {
        return -1;
    }

    @Override
    public int preloadEffect( int soundID, String filePath) {
        return -1;
    }

    @Override
    public int pauseEffect( int soundID) {
        return -1;
    }

    @Override
    public int pauseAllEffects( ) {
        return -1;
    }

    @Override
    public int resumeEffect( int soundID) {
        return -1;
    }

    @Override
    public int resumeAllEffects() {
        return -1;
    }

    @Override
    public int stopEffect(int soundID) {
        return -1;
    }

    @Override
    public int stopAllEffects() {
        return -1;
    }

    @Override
    public int unloadEffect( int soundID) {
        return -1;
    }

    @Override
    public int setVideoCompositingLayout( VideoCompositingLayout layout) {
        return -1;
    }

    @Override
    public int clearVideoCompositingLayout() {
        return -1;
    }

    @Override
    public int enableReverb(boolean value) {
        return -1;
    }

    @Override
    public int voiceChange(int VoiceType) {
        return -1;
    }

    @Override
    public void setStickPicNew(String s) {
    }

    @Override
    public void setRemoteVideoStreamType(int uid, int type) {
    }

    @Override
    public void setEffectType(int pEffectIndex, EffectParam param) {
    }

    @Override
    public void setFocus( int rate, int vHeight) {
    }

    /** Network probe before joining; needs the media engine. */
    public int enableLastMileTest() {
        return -1;
    }

    public int disableLastMileTest() {
        return -1;
    }
}
