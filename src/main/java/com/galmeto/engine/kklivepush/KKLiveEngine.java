/*
 * Declares, without any implementation, the operations of a live-streaming engine: camera preview,
 * focus and switching, pushing to a URL, local recording, audio mixing and sound effects, beauty
 * and effect filters, and rendering or muting remote users' streams. Callers hold a KKLiveEngine
 * reference and a subclass supplies the behavior. Apart from the static VERBOSE flag, the class
 * keeps no state.
 */
package com.galmeto.engine.kklivepush;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.galmeto.engine.agroa.MyEngineEventHandler;
import com.galmeto.engine.push2.CameraCapture2;
import com.galmeto.engine.live.EffectParam;
import com.galmeto.engine.live.MAudioRecord;
import com.galmeto.engine.push.BaseEngine;
import com.galmeto.engine.render.KKImageRenderer;

import io.agora.rtc.video.VideoCompositingLayout;

public abstract class KKLiveEngine {
    /**
     * This is a mutable static, so one value is shared by every subclass instance in the process
     * instead of being set per engine.
     */
    public static boolean VERBOSE = false;
    public  abstract  void startSnap(boolean useSnap);

    public  abstract  boolean startPreview(int roomId, SurfaceView videoSurface, int renderMode, boolean doMirror);
    public  abstract  void focusOnTouch(MotionEvent event);
    public  abstract  void switchLand( boolean isHorizontal);

    public abstract MyEngineEventHandler getEngineEventHandler() ;

    //创建engine
    public abstract void createEngine();
    public abstract void init( Context ctx, int sk) ;
   public abstract void configEngine( KKPushConfig pushConfig) ;

    public abstract String getPushIp() ;

    public abstract int setSpeakerphoneVolume(int progress) ;
    public abstract void setOnMessageListener( KKImageRenderer.OnPreviewMessageListener preListener,
                                      BaseEngine.OnPushMessageListener pushListener, MAudioRecord.AudioInterface audio,
                                      KKImageRenderer.OnGetMixTextureListener mixListener);
    public abstract  void stopPreview();
    public abstract int stopPush() ;
    public abstract  int startPush( String pushUrl, boolean isPrivate) ;

    public abstract void enterBackGroud( boolean inBackGroud);
    public abstract void setAudioProcess( boolean isVoice);
    public abstract void pauseAudioMixing( boolean shouldPause) ;
    public abstract int startRecord( String localPath) ;
    public abstract int stopRecord() ;

    public abstract void setIsAdaptiveBitrate( boolean isAdpater) ;
    public abstract void setProcessModel( int iModel) ;
    public abstract void setVolume( int level, int deviceId) ;
    public abstract void setFlipHorizontal( boolean isHorizontal) ;

    public abstract void uinit() ;
    public abstract void destroyEngine() ;
    public abstract void changedWorkMode( int mode) ;
    public abstract void setBitrateOnFly( int bit) ;
    /**
     * Final on the parameters of an abstract method binds no subclass. The Bitmap comes back
     * through BitmapReadyCallbacks rather than the return value, and the meaning of pDefVal is not
     * fixed by the signature.
     */
    public abstract boolean glCapture(final SurfaceView videoSurface, final BitmapReadyCallbacks callbacks, int timeout, int pDefVal) ;
    public abstract int switchCamera() ;
    public abstract boolean isTextureEncodeSupported();
    public abstract Bitmap getBmp() ;

    public abstract void setSoftEncode( boolean isSoftEncode);
    public abstract void setFaceBrightLevel(int level);
    public abstract void setFaceSkinSoftenLevel(int level);
    public abstract void setBeauty(float level);
    public abstract CameraCapture2 getCamCapture();

    /**
     * It has a single abstract method, so a lambda can supply it on Java 8 and later, and
     * glCapture takes one to hand back a Bitmap.
     */
    public interface BitmapReadyCallbacks{
        void onBitmapReady( Bitmap bitmap);
    }

    public abstract SurfaceView createRenderView(Context context);
    public abstract void doRenderRemote(int m_selfWidth, final SurfaceView renderView, int uid);
    /**
     * 静音
     * @param uid  远程的uid
     * @param muteRemote  是否静音
     * @param muteRemoteType 远程静音类型 1 视频 0 音频
     * @param isData 是否数据流
     */
    public abstract void mutedRemoteStream( int uid, boolean muteRemote,
                                   int muteRemoteType, boolean isData) ;
    /**
     * This is the counterpart of mutedRemoteStream for the local stream. Unlike that method, it
     * takes an interval and puts the mute flag last, so arguments must not be passed in the remote
     * method's order.
     */
    public abstract void mutedLocalStream( int muteLocalType, int interval,
                                  boolean muteLocal) ;

    /**
     * Loopback and replace are boxed Boolean, so null can be passed here, while the other flags in
     * this class are primitives.
     */
    public abstract int startAudioMixing(String filePath, Boolean loopback, Boolean replace, int cycle);

    public abstract int stopAudioMixing() ;
    public abstract void setBeautyPara(int i, int level);
    /**
     * Sound effects are keyed by soundID, so the id used here is what preloadEffect, pauseEffect,
     * resumeEffect, stopEffect and unloadEffect take for the same sound.
     */
    public abstract int playEffect(int soundID, String filePath, boolean lcal, double start, double end, double gain);
    public abstract int preloadEffect( int soundID, String filePath);
    public abstract int pauseEffect( int soundID) ;

    public abstract int pauseAllEffects( );
    public abstract int resumeEffect( int soundID) ;
    public abstract int resumeAllEffects() ;

    public abstract int stopEffect(int soundID) ;

    public abstract int stopAllEffects();
    public abstract int unloadEffect( int soundID) ;

    /**
     * This is paired with clearVideoCompositingLayout below, and the layout type comes from the
     * Agora SDK.
     */
    public abstract int setVideoCompositingLayout( VideoCompositingLayout layout) ;
    public abstract int clearVideoCompositingLayout() ;

    public abstract int enableReverb(boolean value);
    public abstract int voiceChange(int VoiceType);
    public abstract void setStickPicNew(String s);
    public  abstract  void setRemoteVideoStreamType(int uid, int type);
    public abstract void setEffectType(int pEffectIndex, EffectParam param);
    /**
     * It takes a rate and the video height, unlike focusOnTouch, which takes a raw MotionEvent.
     */
    public abstract void setFocus( int rate, int vHeight) ;
}
