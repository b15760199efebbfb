package com.galmeto.engine.push;

import android.util.Log;

import com.galmeto.engine.live.EffectParam;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Base of the push engines: the state shared with the encoder threads (queues of raw frames, the
 * start time both streams count from, the encoders), the message listener, and the bridge to the
 * native push library (the native_ methods).
 *
 * The native push library (RTMP sender, soft encoder, colour conversion, shader texts) is not part
 * of this build. The native_ methods stand in for it: native_create gives the engine a handle, so
 * the Java side (the hardware encoders, the recording to a file) runs; the sender is not here, so
 * the others return -1, false or null.
 */
public abstract class BaseEngine {
    private static final String TAG = "BaseEngine";

    /**
     * Receives the engine's messages (connection, bitrate, statistics) as message id and two
     * arguments.
     */
    public interface OnPushMessageListener {
        void onPushMessage(int msgId, Object arg1, Object arg2);
    }

    /** Handle of the native engine; 0 while none is created. */
    protected long engineHandle = 0;
    protected PushParam pushParam = null;
    /** 0 created, 1 pushing, 2 stopped. */
    protected int pushStatus = 0;
    /** Time stamp of the first audio frame; both streams are timed from it. */
    protected long startPushTime = 0;
    protected EncodeAudio encodeAudio = null;
    protected EncodeVideo encodeVideo = null;
    protected EncodeRecord encodeRecord = null;
    protected TextureEncoder textureEncoder = null;
    /** Size of one converted video frame for the hardware encoder. */
    protected int videoBufSize = 0;
    protected SendData audioData = null;
    protected SendData videoData = null;
    protected final LinkedBlockingQueue<SendData> audioQueue = new LinkedBlockingQueue<SendData>();
    protected final LinkedBlockingQueue<SendData> videoQueue = new LinkedBlockingQueue<SendData>();

    private OnPushMessageListener messageListener = null;
    private boolean isAdaptiveBitrate = false;

    public abstract int pushAudioData(byte[] audioData, int audioSize, long pts);

    public LinkedBlockingQueue<SendData> getAudioQueue() {
        return audioQueue;
    }

    public LinkedBlockingQueue<SendData> getVideoQueue() {
        return videoQueue;
    }

    public void setOnMessageListener(OnPushMessageListener listener) {
        this.messageListener = listener;
    }

    /**
     * Hands a message to the listener. The text argument, when given, is the first argument
     * (e.g. the push URL); otherwise the number is.
     */
    public void messageProcess(int msgId, String text, int value) {
        OnPushMessageListener listener = messageListener;
        if (listener == null) {
            return;
        }
        Object arg1 = text != null ? text : Integer.valueOf(value);
        listener.onPushMessage(msgId, arg1, Integer.valueOf(value));
    }

    /**
     * Whether the sender may lower the bitrate when the network is slow.
     */
    public void setIsAdaptiveBitrate(boolean enable) {
        this.isAdaptiveBitrate = enable;
        native_setChangeBitRate(enable);
    }

    public boolean getIsAdaptiveBitrate() {
        return isAdaptiveBitrate;
    }

    /**
     * Sets the video bitrate while pushing, on the hardware encoder and the native sender.
     */
    public void setBitrateOnFly(int bitrate) {
        if (encodeVideo != null) {
            encodeVideo.SetBitrateOnFly(bitrate);
        }
        native_setBitrate(bitrate);
    }

    public void setVideoFlip(int flip) {
        native_setVideoFlip(flip);
    }

    public int setVideoRotate(int rotation) {
        return native_setVideoRotate(rotation);
    }

    public void setEffect(int effectType, EffectParam effectParams, int engineType) {
        native_setPushEffect(effectType);
    }

    public String getPushIp() {
        return native_getPushIp();
    }

    /**
     * Sends one encoded H.264 frame (time stamp in ms).
     */
    public int sendH264Data(byte[] data, int size, long pts) {
        return native_sendH264Data(data, size, pts);
    }

    /**
     * Sends one encoded AAC frame (time stamp in ms).
     */
    public int sendAACData(byte[] data, int size, long pts) {
        return native_sendAACData(data, size, pts);
    }

    // ---- bridge to the native push library (absent here, see the class comment) ----

    protected int native_create(PushParam param) {
        engineHandle = 1;
        return 0;
    }

    protected int native_destory() {
        return -1;
    }

    protected int native_startPush(String url) {
        return -1;
    }

    protected int native_stopPush() {
        return -1;
    }

    protected int native_pushVideoData(byte[] data, int format, long pts, boolean adaptiveBitrate) {
        return -1;
    }

    protected int native_pushAudioData(byte[] data, int size, long pts) {
        return -1;
    }

    protected int native_sendH264Data(byte[] data, int size, long pts) {
        return -1;
    }

    protected int native_sendAACData(byte[] data, int size, long pts) {
        return -1;
    }

    protected int native_setChangeBitRate(boolean enabled) {
        return -1;
    }

    protected int native_setBitrate(int bitrate) {
        return -1;
    }

    protected int native_setNoVideoPrePush(boolean enabled) {
        return -1;
    }

    protected int native_setMuted(boolean muted) {
        return -1;
    }

    protected boolean native_isMuted() {
        return false;
    }

    protected int native_setVideoFlip(int flip) {
        return -1;
    }

    protected int native_setVideoFlipMult(int[] flip) {
        return -1;
    }

    protected int native_setVideoRect(MRect rect) {
        return -1;
    }

    protected int native_setVideoRotate(int rotation) {
        return -1;
    }

    protected int native_setRunBackGround(boolean background) {
        return -1;
    }

    protected int native_setPushEffect(int effect) {
        return -1;
    }

    protected int native_setPreviewSizeFormat(int width, int height, int format) {
        return -1;
    }

    protected int native_getPushDelay() {
        return -1;
    }

    protected String native_getPushIp() {
        return null;
    }

    /**
     * Converts a camera frame (NV21) into the encoder's colour format; without the library the
     * frame is copied unchanged.
     */
    protected int native_convertColorFormat(int size, byte[] src, byte[] dst) {
        System.arraycopy(src, 0, dst, 0, Math.min(size, Math.min(src.length, dst.length)));
        return -1;
    }

    /**
     * The shader texts kept in the native library; none without it.
     */
    public static String native_getImage(int id) {
        return null;
    }
}
