/*
 * Wraps the Agora RtcEngine to send rendered GL textures into a live channel. Calls must run in
 * order: attach supplies the context and event handler, configure copies EngineConfig values into
 * fields, and createEngine builds the SDK engine from them. applyConfig does nothing until the
 * engine exists, so createEngine applies the settings again after creation. onFrame is the
 * ImageRenderer callback. It pushes each texture as an external video frame only while the engine
 * exists and both push flags are set. destroyEngine tears the SDK engine down, and createEngine
 * may then build a new one.
 */
package com.galmeto.rtc.push;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.text.TextUtils;

import com.example.render.ImageRenderer;
import com.galmeto.engine.core.BaseEngine2;
import com.galmeto.engine.core.EngineConfig;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.RtcEngineEx;
import io.agora.rtc.video.AgoraVideoFrame;

import java.io.File;

import javax.microedition.khronos.egl.EGLContext;

public class AgoraEngine extends BaseEngine2 implements ImageRenderer.FrameCallback {
    private static String TAG = "AgoraEngine_Push";
    private RtcEngine rtcEngine = null;
    private Context context = null;
    private GLSurfaceView glView = null;
    private RtcEventHandler frameHelper = null;

    private String appId = null;
    private int channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
    private int audioProfile = Constants.AUDIO_PROFILE_DEFAULT;
    private String channelName = null;
    private String token = null;
    private int clientRole = Constants.CLIENT_ROLE_BROADCASTER;
    private int videoBitrate = 30;
    private String roleToken = null;
    private boolean videoEnabled = false;
    private boolean dualStreamEnabled  = false;
    /**
     * Milliseconds between volume reports, passed with a smoothing factor of 3.
     */
    private int volumeInterval = 300;
    private boolean pushing = false;

    private EGLContext eglContext = null;
    private int textureId = -1;

    private boolean pushEnabled = true;

    private int videoWidth = 360;
    private int videoHeight = 640;
    private int videoFps = 0;
    private boolean aecEnabled = false;

    /**
     * Identity transform: texture coordinates reach the SDK unchanged.
     */
    private static final float[] IDENTITY_MATRIX = new float[]{
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };
    private AgoraVideoFrame videoFrame = null;

    /**
     * Of the arguments, only pushing is kept, as pushEnabled, which onFrame checks.
     */
    public AgoraEngine(GLSurfaceView surfaceView, Context context, int eglContext, boolean pushing) {
        pushEnabled = pushing;
    }

    public void attach(Context ctx, int channel) {
        this.context = ctx;
        this.videoFrame = new AgoraVideoFrame();

        this.frameHelper = new RtcEventHandler(null, null);
    }

    /**
     * createEngine must not run after detach without another attach, since it reads
     * frameHelper.handler.
     */
    public void detach() {
        this.context = null;
        this.videoFrame = null;
        this.frameHelper = null;
    }

    public void applyConfig() {
        if (rtcEngine == null) {
            return;
        }
        // The SDK log goes to agora-rtc.log at the external storage root and is set again on every
        // apply.
        rtcEngine.setLogFile(Environment.getExternalStorageDirectory().getPath()
                .concat(File.separator)
                .concat("agora-rtc.log"));
        rtcEngine.setChannelProfile(channelProfile);
        // Video setup runs only while dualStreamEnabled is false, and then dual stream is switched
        // off explicitly.
        if (!dualStreamEnabled) {
            rtcEngine.enableVideo();
            rtcEngine.enableDualStreamMode(false);
            rtcEngine.setVideoProfile(videoBitrate, videoEnabled);
        }
        rtcEngine.setClientRole(clientRole, roleToken);
        if (!pushing) {
        }

        rtcEngine.enableAudioVolumeIndication(volumeInterval, 3);
        // Echo cancellation is sent both ways as a raw JSON parameter, so switching the config
        // from true to false also takes effect.
        if (aecEnabled){
            rtcEngine.setParameters("{\"che.audio.enable.aec\":true}");
        } else {
            rtcEngine.setParameters("{\"che.audio.enable.aec\":false}");
        }
    }

    /**
     * Each config getter feeds the field it is assigned to here, for example the preview width
     * becomes clientRole and the push URL becomes token, so change the mapping on both sides
     * together.
     */
    public void configure(EngineConfig cfg) {
        appId = cfg.getToken();
        clientRole = cfg.getPreviewWidth();
        videoBitrate = cfg.getPreviewHeight();
        audioProfile = cfg.getDisplayRotation();

        channelName =  cfg.getStreamName();
        token = cfg.getPushUrl();
        roleToken =  cfg.getTitle();

        videoEnabled = cfg.isRecording();
        dualStreamEnabled  = cfg.isMirrored();

        videoWidth = cfg.getWidth();
        videoHeight = cfg.getHeight();
        // Integer division: 30000 gives 30, and any value under 1000 gives 0.
        videoFps = cfg.getChannelCount() / 1000;
        aecEnabled = cfg.isEnabled();

        // On a live engine, the new values take effect at once; before createEngine this call
        // returns early.
        applyConfig();
    }


    public void createEngine() {
        // Calling it again is harmless once an engine exists.
        if (rtcEngine != null) {
            return;
        }

        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("NEED TO use your App ID");
        }

        // A failed create is only printed, which leaves rtcEngine null, so later calls such as
        // applyConfig and setMuted quietly do nothing.
        try {
            rtcEngine = RtcEngineEx.create(context, appId, frameHelper.handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        applyConfig();
    }

    public void destroyEngine() {
        if (rtcEngine == null) {
            return;
        }

        // RtcEngine.destroy is static and tears down the SDK's engine. The reference is cleared
        // only if it returns normally.
        try {
            RtcEngine.destroy();
            rtcEngine = null;
        } catch (Exception e) {
        }
    }


    public void setPushingEnabled(boolean enabled) {
    }

    /**
     * Mutes or unmutes the local microphone stream; nothing happens before createEngine.
     */
    public void setMuted(boolean muted) {
        if (rtcEngine != null) {
            rtcEngine.muteLocalAudioStream(muted);
        }
    }

    @Override
    public void onFrame(int textureId, EGLContext eglContext, long timeStamp) {
        // The latest GL context is cached even when nothing is pushed, so it is current once
        // pushing begins.
        if (this.eglContext != eglContext) {
            this.eglContext = eglContext;
        }

        if (rtcEngine == null || !pushing || !pushEnabled) {
            return;
        }
        // One AgoraVideoFrame is reused: each call overwrites its fields before pushing.
        videoFrame.format = AgoraVideoFrame.FORMAT_TEXTURE_2D;
        videoFrame.timeStamp = timeStamp;
        // Stride and height follow videoWidth and videoHeight (360x640 by default).
        videoFrame.stride = videoWidth;
        videoFrame.height = videoHeight;
        videoFrame.textureID = textureId;
        videoFrame.eglContext11 = this.eglContext;
        videoFrame.transform = IDENTITY_MATRIX;
        rtcEngine.pushExternalVideoFrame(videoFrame);
    }
}
