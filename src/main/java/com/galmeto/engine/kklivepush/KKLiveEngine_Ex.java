/*
 * Wraps one of two streaming backends behind the KKLiveEngine API and routes each call by the
 * engine type fixed in the constructor. In kkengine mode only a KKEngine_Push exists. In
 * agoraengine mode a KKEngine_Push is also created for the camera, preview and beauty calls, and
 * init hands it the AgoraEngine_Push through setTextureIdInterface. Push, record, remote-stream,
 * audio-mixing and effect calls go to whichever engine matches the type, while camera, beauty and
 * snapshot calls go to the KK engine in either mode. A static microphone probe opens and releases
 * a short-lived AudioRecord before any push, and glCapture picks its snapshot path from the kind
 * of view it is given.
 */
package com.galmeto.engine.kklivepush;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.galmeto.Logger;
import com.galmeto.engine.render.AgoraCapture;
import com.galmeto.engine.agroa.AgoraEngine_Push;
import com.galmeto.engine.agroa.MyEngineEventHandler;
import com.galmeto.engine.live.BeautyFlag;
import com.galmeto.engine.push2.CameraCapture2;
import com.galmeto.engine.live.EffectParam;
import com.galmeto.engine.live.KKEngine_Push;
import com.galmeto.engine.live.MAudioRecord;
import com.galmeto.engine.push.BaseEngine;
import com.galmeto.engine.render.KKImageRenderer;
import com.galmeto.engine.render.KkGLSurfaceView;

import io.agora.rtc.video.VideoCompositingLayout;

import java.io.File;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Holds at most one engine per backend; which fields are non-null depends only on the engine type
 * given to the constructor and on whether uinit has run.
 */
public class KKLiveEngine_Ex extends KKLiveEngine {
    /**
     * Created in both modes; uinit sets it to null, after which the null-checked delegates do
     * nothing and return their fallback values.
     */
    private KKEngine_Push mKkengine = null;
    /**
     * Created only when the engine type is the agoraengine ordinal, so it stays null in kkengine
     * mode and every Agora-only query returns its fallback.
     */
    private AgoraEngine_Push mAgoraengine = null;
    /**
     * Compared against Engine_Type ordinals, 0 for kkengine and 1 for agoraengine; the constructor
     * overwrites this default, and a value matching neither leaves both engines null.
     */
    private int mEngine_Type = Engine_Type.kkengine.ordinal();
    /**
     * Replaced by the constructor's beautyType before being passed to KKEngine_Push.
     */
    private int mBeauty_Type = BeautyFlag.ARCSOFT_ENGINE040117;

    /**
     * Returns null when the KK engine was never built or uinit has cleared it; the Agora engine is
     * never asked.
     */
    @Override
    public CameraCapture2 getCamCapture() {
        if(mKkengine != null){
            return mKkengine.getCamCapture();
        }
        return null;
    }

    /**
     * In agoraengine mode the KK engine is initialised first and then linked to the Agora engine,
     * and only after that is the Agora engine initialised; a missing KK engine skips the link, but
     * the Agora engine is still initialised.
     */
    @Override
    public void init(Context ctx, int buyMsg) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null)
                mKkengine.init(ctx, buyMsg);
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mKkengine != null) {
                mKkengine.init(ctx, buyMsg);
                if (mAgoraengine != null)
                    mKkengine.setTextureIdInterface(mAgoraengine);
            }
            if (mAgoraengine != null)
                mAgoraengine.init(ctx, buyMsg);
        }
    }

    /**
     * Releases the engines and drops their references; the engine type is left unchanged and only
     * the constructor builds engines, so this object cannot be reused with fresh engines.
     */
    @Override
    public void uinit() {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                mKkengine.uinit();
                mKkengine = null;
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            // Both engines are released in agoraengine mode, the KK engine first and then the
            // Agora engine.
            if (mKkengine != null) {
                mKkengine.uinit();
                mKkengine = null;
            }
            if (mAgoraengine != null) {
                mAgoraengine.uinit();
                mAgoraengine = null;
            }
        }
    }

    /**
     * Only the engine matching the type receives the config, so in agoraengine mode the KK engine,
     * which still runs the camera, is not configured here.
     */
    @Override
    public void configEngine(KKPushConfig config) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null)
                mKkengine.configEngine(config);
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null)
                mAgoraengine.configEngine(config);
        }
    }

    /**
     * As with configEngine, only the matching engine is created; in agoraengine mode nothing is
     * called on the KK engine here.
     */
    @Override
    public void createEngine() {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null)
                mKkengine.createEngine();
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null)
                mAgoraengine.createEngine();
        }
    }

    /**
     * Mirror of createEngine: destroys only the engine matching the type and keeps the references,
     * which uinit clears afterwards.
     */
    @Override
    public void destroyEngine() {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null)
                mKkengine.destroyEngine();
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null)
                mAgoraengine.destroyEngine();
        }
    }

    /**
     * The constructor fixes the mode once; for agoraengine both engines receive the same surface,
     * context and VAD flag. With any other type no engine is built, so later calls either do
     * nothing or return -1, 0 or null.
     */
    public KKLiveEngine_Ex(KkGLSurfaceView surface, Context ctx, int engineType, int beautyType, boolean enableVad) {
        mEngine_Type = engineType;
        mBeauty_Type = beautyType;
        // Example: engineType 0 builds only KKEngine_Push; engineType 1 builds it and
        // AgoraEngine_Push; engineType 2 builds neither.
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine == null)
                mKkengine = new KKEngine_Push(surface, ctx, mEngine_Type, mBeauty_Type, enableVad);
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mKkengine == null)
                mKkengine = new KKEngine_Push(surface, ctx, mEngine_Type, mBeauty_Type, enableVad);
            // The Agora engine gets no beautyType; beauty calls in this class go only to the KK
            // engine.
            if (mAgoraengine == null)
                mAgoraengine = new AgoraEngine_Push(surface, ctx, mEngine_Type, enableVad);
        }
    }

    /**
     * Only the Agora engine can supply a render view, so this returns null in kkengine mode.
     */
    @Override
    public SurfaceView createRenderView(Context context) {
        if(mAgoraengine != null) {
            return mAgoraengine.createRenderView(context);
        }
        return null;
    }

    /**
     * Preview runs through the KK engine whichever backend pushes; without that engine the result
     * stays false.
     */
    @Override
    public boolean startPreview(int camId, SurfaceView surface, int renView, boolean maxDegree) {
        boolean ret = false;
        if (mKkengine != null)
            ret = mKkengine.startPreview(camId, surface, renView, maxDegree);
        return ret;
    }

    @Override
    public void stopPreview() {
        if (mKkengine != null)
            mKkengine.stopPreview();
    }

    /**
     * Returns -1 without contacting either engine when the microphone probe fails; otherwise the
     * matching engine's result is returned. The probe opens a real recorder on every call, so it
     * adds that cost to each push start.
     */
    @Override
    public int startPush(String url, boolean bVideoEnable) {
        int ret = -1;
        if(isHasMicPermission()){
            if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
                ret = mKkengine.startPush(url, bVideoEnable);
            } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
                ret = mAgoraengine.startPush(url, bVideoEnable);
            }
        }
        return ret;
    }

    /**
     * Returns -1 for an unknown engine type, otherwise the matching engine's own result.
     */
    @Override
    public int stopPush() {
        int ret = -1;
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            ret = mKkengine.stopPush();
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            ret = mAgoraengine.stopPush();
        }
        return ret;
    }

    /**
     * An existing regular file at the path is deleted first so the recording starts fresh; a
     * directory at that path is left alone, and a failed delete is not reported, so recording is
     * still attempted.
     */
    @Override
    public int startRecord(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            Log.d("lzx", "lzx file is exists");
            boolean res = file.delete();
            if (res) {
                Log.d("lzx", "lzx delete file is success");
            }
        }

        int ret = -1;
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            ret = mKkengine.startRecord(path);
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            ret = mAgoraengine.startRecord(path);
        }
        return ret;
    }

    @Override
    public int stopRecord() {
        int ret = -1;
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            ret = mKkengine.stopRecord();
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            ret = mAgoraengine.stopRecord();
        }
        return ret;
    }

    @Override
    public void enterBackGroud(boolean enter) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            mKkengine.enterBackGroud(enter);
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            mAgoraengine.enterBackGroud(enter);
        }

    }

    /* 预览是否水平镜像*/
    @Override
    public void setFlipHorizontal(boolean isFlip) {
        // In agoraengine mode the flip goes to the Agora engine, not to the KK engine that
        // startPreview uses.
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            mKkengine.setFlipHorizontal(isFlip);
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            mAgoraengine.setFlipHorizontal(isFlip);
        }
    }

    //暂停、恢复 本地流
    @Override
    public void mutedLocalStream(int type, int pos, boolean muted) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            mKkengine.mutedLocalStream(type, pos, muted);
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            mAgoraengine.mutedLocalStream(type, pos, muted);
        }
    }

    ///暂停、恢复 远端流
    @Override
    public void mutedRemoteStream(int type, boolean muted, int stream, boolean isSmall) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            mKkengine.mutedRemoteStream(type, muted, stream, isSmall);
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            mAgoraengine.mutedRemoteStream(type, muted, stream, isSmall);
        }
    }

    /**
     * Takes Agora's layout type in both modes; -1 means no engine matched the type.
     */
    @Override
    public int setVideoCompositingLayout(VideoCompositingLayout layout) {
        int ret = -1;
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            ret = mKkengine.setVideoCompositingLayout(layout);
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            ret = mAgoraengine.setVideoCompositingLayout(layout);
        }
        return ret;
    }

    @Override
    public int clearVideoCompositingLayout() {
        int ret = -1;
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            ret = mKkengine.clearVideoCompositingLayout();
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            ret = mAgoraengine.clearVideoCompositingLayout();
        }
        return ret;
    }

    /**
     * Snapshot state lives in the KK engine, and getBmp below reads the result from that same
     * engine.
     */
    @Override
    public void startSnap(boolean enable) {
        if (mKkengine != null)
            mKkengine.startSnap(enable);
    }

    @Override
    public Bitmap getBmp() {
        if (mKkengine != null)
            return mKkengine.getBmp();
        return null;
    }

    @Override
    public void setProcessModel(int enable) {
        if (mKkengine != null)
            mKkengine.setProcessModel(enable);
    }

    @Override
    public void setFaceBrightLevel(int beautyLevel) {
        if (mKkengine != null)
            mKkengine.setFaceBrightLevel(beautyLevel);
    }

    @Override
    public void setFaceSkinSoftenLevel(int buffingLevelIOS) {
        if (mKkengine != null)
            mKkengine.setFaceSkinSoftenLevel(buffingLevelIOS);
    }

    @Override
    public void setStickPicNew(String path) {
        if (mKkengine != null)
            mKkengine.setStickPicNew(path);
    }

    @Override
    public void setBeautyPara(int beautyType, int value) {
        if (mKkengine != null)
            mKkengine.setBeautyPara(beautyType, value);
    }

    /**
     * Remote rendering follows the engine type, unlike local preview, which stays with the KK
     * engine.
     */
    @Override
    public void doRenderRemote(int uid, SurfaceView renView, int renMode) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            mKkengine.doRenderRemote(uid, renView, renMode);
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            mAgoraengine.doRenderRemote(uid, renView, renMode);
        }
    }

    @Override
    public void setRemoteVideoStreamType(int uid, int type) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            mKkengine.setRemoteVideoStreamType(uid, type);
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            mAgoraengine.setRemoteVideoStreamType(uid, type);
        }
    }

    /**
     * Returns -1 when there is no KK engine; camera switching never goes to Agora, even in
     * agoraengine mode.
     */
    @Override
    public int switchCamera() {
        int ret = -1;
        if (mKkengine != null)
            ret = mKkengine.switchCamera();
        return ret;
    }

    @Override
    public void switchLand(boolean flag) {
        if (mKkengine != null)
            mKkengine.switchLand(flag);
    }

    @Override
    public void focusOnTouch(MotionEvent event) {
        if (mKkengine != null)
            mKkengine.focusOnTouch(event);
    }

    /**
     * Null in kkengine mode, because the handler comes only from the Agora engine.
     */
    @Override
    public MyEngineEventHandler getEngineEventHandler() {
        if(mAgoraengine != null) {
            return mAgoraengine.getEngineEventHandler();
        } else {
            return null;
        }
    }

    /**
     * All four listeners are registered on the KK engine only; Agora events are obtained
     * separately through getEngineEventHandler.
     */
    @Override
    public void setOnMessageListener(KKImageRenderer.OnPreviewMessageListener listener1, BaseEngine.OnPushMessageListener listener2, MAudioRecord.AudioInterface audioBytes, KKImageRenderer.OnGetMixTextureListener mixListener) {
        if (mKkengine != null) {
            mKkengine.setOnMessageListener(listener1, listener2, audioBytes, mixListener);
        }
    }

    /**
     * Taken from the KK engine even in agoraengine mode; null only when that engine is absent.
     */
    @Override
    public String getPushIp() {
        if (mKkengine != null)
            return mKkengine.getPushIp();
        return null;
    }

    @Override
    public void setVolume(int id, int volume) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                mKkengine.setVolume(id, volume);
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                mAgoraengine.setVolume(id, volume);
            }
        }
    }

    /**
     * Falls back to 0 when no engine matches, unlike the mixing and effect calls below, which fall
     * back to -1.
     */
    @Override
    public int setSpeakerphoneVolume(int volume) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                return mKkengine.setSpeakerphoneVolume(volume);
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                return mAgoraengine.setSpeakerphoneVolume(volume);
            }
        }
        return 0;
    }

    /**
     * loopback and replace are boxed Booleans passed on as they are; -1 signals that no engine was
     * available.
     */
    @Override
    public int startAudioMixing(String filePath, Boolean loopback, Boolean replace, int cycle) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                return mKkengine.startAudioMixing(filePath, loopback, replace, cycle);
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                return mAgoraengine.startAudioMixing(filePath, loopback, replace, cycle);
            }
        }
        return -1;
    }

    @Override
    public int stopAudioMixing() {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                return mKkengine.stopAudioMixing();
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                return mAgoraengine.stopAudioMixing();
            }
        }
        return -1;
    }

    @Override
    public void pauseAudioMixing(boolean pause) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                mKkengine.pauseAudioMixing(pause);
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                mAgoraengine.pauseAudioMixing(pause);
            }
        }
    }

    @Override
    public void changedWorkMode(int workType) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                mKkengine.changedWorkMode(workType);
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                mAgoraengine.changedWorkMode(workType);
            }
        }
    }

    public void setEffectType_Ex(int effectType) {
        if (mKkengine != null) {
            mKkengine.setEffectType_Ex(effectType);
        }
    }

    @Override
    public void setEffectType(int effectType, EffectParam param) {
        if (mKkengine != null) {
            mKkengine.setEffectType(effectType,param);
        }
    }

    @Override
    public void setBeauty(float beautyLevel) {
        if (mKkengine != null) {
            mKkengine.setBeauty(beautyLevel);
        }
    }

    @Override
    public void setAudioProcess(boolean enable) {
        if (mKkengine != null) {
            mKkengine.setAudioProcess(enable);
        }
    }

    /**
     * Defaults to true when there is no Agora engine, so kkengine mode reports texture encoding as
     * supported without asking the KK engine.
     */
    @Override
    public boolean isTextureEncodeSupported() {
        boolean result = true;
        if (mAgoraengine != null) {
            result = mAgoraengine.isTextureEncodeSupported();
        }
        return result;
    }

    /**
     * Returns a constant string and touches neither engine.
     */
    public String getKkLiveEngineVersion() {
        return "引擎当前版本:1943:1944M2018-06-19-04-40";
    }

    /**
     * Returns 0 rather than -1 when no engine matches, like setSpeakerphoneVolume and voiceChange.
     */
    @Override
    public int enableReverb(boolean enable) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                return mKkengine.enableReverb(enable);
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                return mAgoraengine.enableReverb(enable);
            }
        }
        return 0;
    }

    @Override
    public int voiceChange(int voiceChange) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                return mKkengine.voiceChange(voiceChange);
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                return mAgoraengine.voiceChange(voiceChange);
            }
        }
        return 0;
    }

    /**
     * The same soundId is what stopEffect, pauseEffect, resumeEffect and unloadEffect take later;
     * pitch, pan and gain pass through unchanged.
     */
    @Override
    public int playEffect(int soundId, String filePath, boolean loop, double pitch, double pan, double gain) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                return mKkengine.playEffect(soundId, filePath, loop, pitch, pan, gain);
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                return mAgoraengine.playEffect(soundId, filePath, loop, pitch, pan, gain);
            }
        }
        return -1;
    }

    @Override
    public int stopEffect(int soundId) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                return mKkengine.stopEffect(soundId);
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                return mAgoraengine.stopEffect(soundId);
            }
        }
        return -1;
    }

    @Override
    public int stopAllEffects() {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                return mKkengine.stopAllEffects();
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                return mAgoraengine.stopAllEffects();
            }
        }
        return -1;

    }

    /**
     * Uses the same soundId as playEffect; returns -1 when no engine matches.
     */
    @Override
    public int preloadEffect(int soundId, String filePath) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                return mKkengine.preloadEffect(soundId, filePath);
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                return mAgoraengine.preloadEffect(soundId, filePath);
            }
        }
        return -1;

    }

    @Override
    public int unloadEffect(int soundId) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                return mKkengine.unloadEffect(soundId);
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                return mAgoraengine.unloadEffect(soundId);
            }
        }
        return -1;
    }

    @Override
    public int pauseEffect(int soundId) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                return mKkengine.pauseEffect(soundId);
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                return mAgoraengine.pauseEffect(soundId);
            }
        }
        return -1;
    }

    @Override
    public int pauseAllEffects() {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                return mKkengine.pauseAllEffects();
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                return mAgoraengine.pauseAllEffects();
            }
        }
        return -1;
    }

    @Override
    public int resumeEffect(int soundId) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                return mKkengine.resumeEffect(soundId);
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                return mAgoraengine.resumeEffect(soundId);
            }
        }
        return -1;
    }

    @Override
    public int resumeAllEffects() {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                return mKkengine.resumeAllEffects();
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                return mAgoraengine.resumeAllEffects();
            }
        }
        return -1;
    }

    /**
     * Probes microphone access by opening a 44.1 kHz stereo 16-bit recorder and checking that it
     * actually enters the recording state, rather than querying a permission. It is static and
     * touches no engine, so it can run before construction.
     */
    public static boolean isHasMicPermission() {
        boolean hasPermission = true;
        // The minimum buffer size for these exact settings keeps the probe's allocation as small
        // as the platform allows.
        int minBuff = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord ar = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBuff);
        // Each branch below releases the recorder, so the microphone is handed back whether the
        // start succeeds, fails to reach the recording state or throws.
        try {
            // 开始录音
            ar.startRecording();
            // 检测是否进入录音状态
            if (ar.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                // A start that does not reach the recording state counts as no permission.
                hasPermission = false;
                ar.release();
            } else {
                // 需要停止，否则这个ar对象没有释放，一直占用录音资源
                ar.stop();
                // Release also follows a successful start, so the recorder is handed back before
                // the real push opens its own capture.
                ar.release();
            }
        } catch (Exception e) {
            // A thrown exception, such as an IllegalStateException from startRecording on an
            // uninitialised recorder, also counts as no permission.
            e.printStackTrace();
            hasPermission = false;
            ar.release();
        }
        return hasPermission;
    }


    /**
     * Second-camera control lives in the KK engine alone; in agoraengine mode nothing is sent to
     * Agora.
     */
    public void openSecondCam(int backSurW, int backSurH, SurfaceView view, Context ctx) {
        if (mKkengine != null) {
            mKkengine.openSecondCam(backSurW, backSurH, view, ctx);
        }
    }

    public void closeSecondCam() {
        if (mKkengine != null) {
            mKkengine.closeSecondCam();
        }
    }

    /**
     * Returns the KK engine's EGL context, or null without that engine; the Agora engine has no
     * part in it.
     */
    public javax.microedition.khronos.egl.EGLContext getEglContext() {
        if (mKkengine != null) {
            return mKkengine.getEglContext();
        }
        return null;
    }

    /**
     * Unlike most dispatch methods here, agoraengine mode sets the flag on both engines.
     */
    @Override
    public void setSoftEncode(boolean enable) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                mKkengine.setSoftEncode(enable);
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mKkengine != null) {
                mKkengine.setSoftEncode(enable);
            }
            if (mAgoraengine != null) {
                mAgoraengine.setSoftEncode(enable);
            }
        }

    }

    /**
     * Returns -1 when no engine matches the type or the matching one has been cleared.
     */
    public int enableLastMileTest() {
        int ret = -1;
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                ret = mKkengine.enableLastMileTest();
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                ret = mAgoraengine.enableLastMileTest();
            }
        }
        return ret;
    }


    public int disableLastMileTest() {
        int ret = -1;
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                ret = mKkengine.disableLastMileTest();
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                ret = mAgoraengine.disableLastMileTest();
            }
        }
        return ret;
    }


    @Override
    public void setFocus(int x, int y) {
        if (mKkengine != null) {
            mKkengine.setFocus(x, y);
        }
    }

    /**
     * Adaptive bitrate goes only to the engine of the current type; setBitrateOnFly below follows
     * the same rule.
     */
    @Override
    public void setIsAdaptiveBitrate(boolean enable) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                mKkengine.setIsAdaptiveBitrate(enable);
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                mAgoraengine.setIsAdaptiveBitrate(enable);
            }
        }
    }

    @Override
    public void setBitrateOnFly(int bitrate) {
        if (mEngine_Type == Engine_Type.kkengine.ordinal()) {
            if (mKkengine != null) {
                mKkengine.setBitrateOnFly(bitrate);
            }
        } else if (mEngine_Type == Engine_Type.agoraengine.ordinal()) {
            if (mAgoraengine != null) {
                mAgoraengine.setBitrateOnFly(bitrate);
            }
        }
    }

    /**
     * Returns true once a capture has been handed off, which for a plain GLSurfaceView means the
     * bitmap arrives later on another thread. False means bad arguments, no KK engine for a
     * KkGLSurfaceView, or a view that offers no path.
     */
    @Override
    public boolean glCapture(SurfaceView view, KKLiveEngine.BitmapReadyCallbacks callbacks, int type, int beType) {
        // type must be positive, and callbacks and view must be non-null, otherwise nothing is
        // captured and the callback is never called.
        if (callbacks == null || view == null || type <= 0) {
            Logger.log("bc == null || view == null || scale <= 0");
            return false;
        }
        // KkGLSurfaceView is tested first, so a KK view never takes the Agora path even if it is
        // also a GLSurfaceView.
        if (view instanceof KkGLSurfaceView) {
            return mKkengine != null && mKkengine.kkGLSurfaceViewCapture(callbacks, type);
        } else {
            // A non-null bitmap from here is delivered synchronously on the calling thread; only
            // when it is null does the code fall back to reading the GL view.
            Bitmap bitmap = AgoraCapture.capture(1, beType);
            if (bitmap != null) {
                callbacks.onBitmapReady(bitmap);
            } else if (view instanceof GLSurfaceView) {
                // 在GL线程读取像素，再在新线程转换成Bitmap
                ((GLSurfaceView) view).queueEvent(new Run(callbacks, view.getWidth(), view.getHeight()));
            } else {
                // With no Agora bitmap and no GL view to read, the callback is never invoked.
                return false;
            }
            return true;
        }
    }


    /**
     * Keeps the callback and the view size taken at call time, so a resize before the GL thread
     * runs still reads the earlier dimensions.
     */
    private static class Run implements Runnable {

        private KKLiveEngine.BitmapReadyCallbacks cb;
        private int w;
        private int h;

        Run(KKLiveEngine.BitmapReadyCallbacks cb, int w, int h) {
            this.cb = cb;
            this.w = w;
            this.h = h;
        }

        /**
         * The callback therefore fires on a fresh background thread, neither the UI thread nor the
         * GL thread, so receivers that touch views must post back to the UI themselves.
         */
        @Override
        public void run() {
            final ByteBuffer buffer = AgoraCapture.getBitmapBuffer(w, h);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    Bitmap bitmap = AgoraCapture.buffer2Bitmap(buffer, w, h);
                    // The converted bitmap is passed on unchecked, unlike the Agora path in
                    // glCapture, which calls back only with a non-null bitmap.
                    cb.onBitmapReady(bitmap);
                }
            }).start();
        }
    }


    /**
     * Callers pass ordinal() values, so kkengine must stay 0 and agoraengine 1; reordering changes
     * what every stored engine-type int means.
     */
    public enum Engine_Type {
        kkengine,
        agoraengine
    }

    /**
     * Ordinal 0 is fit_in and 1 is fit_out; reordering changes the meaning of any int taken from
     * ordinal().
     */
    public enum Render_Mode {
        fit_in,
        fit_out,
    }

    /**
     * Same ordinals as Render_Mode, 0 for fit_in and 1 for fit_out, with the same risk if the
     * order changes.
     */
    public enum Push_Mode {
        fit_in,
        fit_out,
    }
}
