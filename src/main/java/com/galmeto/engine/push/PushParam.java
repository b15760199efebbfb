/*
 * Holds the settings for one push or record session as plain fields with getters and setters,
 * alongside integer code tables for modes, flips, rotations, log levels, pixel formats, encode
 * types, status, profiles, audio channels and sample rates. Most setters store their value
 * unchecked. Two setters translate Android platform constants into this class's own codes:
 * setVideoFormat maps ImageFormat.NV21 to PUSH_VIDEO_FORMAT_NV21, and setAudioChannel maps
 * AudioFormat input channel masks to 1 or 2. The static checkSupportType lets a caller such as
 * ScreenRecord.create validate a stored value against one of three categories before handing the
 * object to the engine.
 */
package com.galmeto.engine.push;

import android.graphics.ImageFormat;
import android.media.AudioFormat;

public class PushParam {

    public static final int PUSH_CAMERA_MODE_NORMAL			=	1;
    public static final int PUSH_CAMERA_MODE_SMOOTH			=	2;

    /**
     * Category selectors passed as the type argument of checkSupportType; any other value falls
     * into its default branch and yields false.
     */
    public static final int SUPPORT_AUDIO_CHANNEL 		= 1;
    public static final int SUPPORT_AUDIO_SAMPLERATE 	= 2;
    public static final int SUPPORT_VIDEO_FORMAT 		= 3;


    /**
     * Each flip value is a separate bit, 0x02 and 0x04, with 0x00 meaning no flip; setVideoFlip
     * stores whatever it is given without checking.
     */
    public static final int PUSH_VIDEO_FLIP_NONE	= 0x00;
    public static final int PUSH_VIDEO_FLIP_HORIZONTAL	= 0x02;
    public static final int PUSH_VIDEO_FLIP_VERTICAL	= 0x04;


    /**
     * There is no constant for 0 rotation; videoRotate stays 0 until setVideoRotate is called.
     */
    public static final int PUSH_VIDEO_ROTATE_90		=	1;
    public static final int PUSH_VIDEO_ROTATE_180		=	2;
    public static final int PUSH_VIDEO_ROTATE_270		=	3;

    public static final int PUSH_LOGFLAG_INFO		=		0;
    public static final int PUSH_LOGFLAG_ERROR		=		1;
    public static final int PUSH_LOGFLAG_DEBUG		=		2;

    /**
     * Pixel format codes in this class's own numbering, not ImageFormat values, which is why
     * setVideoFormat has to translate NV21. Only NV21, RGB32 and BGR32 pass the
     * SUPPORT_VIDEO_FORMAT check in checkSupportType.
     */
    public static final int PUSH_VIDEO_FORMAT_I420	= 1342179345;
    public static final int PUSH_VIDEO_FORMAT_NV12	= 1879048195;
    public static final int PUSH_VIDEO_FORMAT_NV21	= 1879048194;
    public static final int PUSH_VIDEO_FORMAT_RGB32	= 385877879;
    public static final int PUSH_VIDEO_FORMAT_BGR32	= 385881975;

    /**
     * Values for encodeType; ScreenRecord.create overwrites it with PUSH_DATA_HARD_ENCODE whatever
     * the caller set.
     */
    public static final int PUSH_DATA_SOFT_ENCODE	=	1;
    public static final int PUSH_DATA_HARD_ENCODE	=	2;

    /**
     * Values for the engine's pushStatus: ScreenRecord writes 0 in create and destory, START at
     * the end of a successful startRecord and STOP in stopRecord, and pushAudioData accepts data
     * only in START.
     */
    public static final int KKPUSH_STATUS_NONE = 			0;
    public static final int KKPUSH_STATUS_START = 		1;
    public static final int KKPUSH_STATUS_STOP = 			2;
    public static final int KKPUSH_STATUS_ERROR = 		3;


    /**
     * These are fixed codes, not a ranking: main is 3 and high is 2.
     */
    public static final int PUSH_MAIN_PROFILE = 			3;
    public static final int PUSH_HIGH_PROFILE = 			2;
    public static final int PUSH_BASELINE_PROFILE = 		1;

    /**
     * Codes held in audioChannel after setAudioChannel translates an AudioFormat mask; the first
     * name is spelled CHANNLE and must be referenced that way.
     */
    public static final int PUSH_AUDIO_CHANNLE_MONO = 				1;
    public static final int PUSH_AUDIO_CHANNEL_STEREO = 			2;

    /**
     * The ten rates accepted by checkSupportType for SUPPORT_AUDIO_SAMPLERATE; setAudioSampleRate
     * itself stores any value.
     */
    public static final int PUSH_AUDIO_SAMPLERATE_48000 = 48000;
    public static final int PUSH_AUDIO_SAMPLERATE_44100 = 44100;
    public static final int PUSH_AUDIO_SAMPLERATE_36000 = 36000;
    public static final int PUSH_AUDIO_SAMPLERATE_32000 = 32000;
    public static final int PUSH_AUDIO_SAMPLERATE_24000 = 24000;
    public static final int PUSH_AUDIO_SAMPLERATE_22050 = 22050;
    public static final int PUSH_AUDIO_SAMPLERATE_16000 = 16000;
    public static final int PUSH_AUDIO_SAMPLERATE_12000 = 12000;
    public static final int PUSH_AUDIO_SAMPLERATE_11025 = 11025;
    public static final int PUSH_AUDIO_SAMPLERATE_8000 = 8000;

    /**
     * Stored only; ScreenRecord.startRecord takes its URL as a parameter rather than reading this
     * field.
     */
    private String		rtmpURL;

    private int         encodeType;

    private int			videoFormat;
    private int 		audioChannel;
    private int 		audioSampleRate;
    private int 		audioBitRate;
    private int 		videoWidth;
    private int 		videoHeight;
    private int 		videoBitRate;
    private int 		videoFrameRate;
    private int 		profile;
    private int 		previewWidth;
    private int 		previewHeight;
    private int 		videoRotate;
    private int 		logFlag;

    private int			videoFlip;

    /**
     * Held by reference as passed in and null until setVideoRect is called.
     */
    private MRect 		videoRect;

    private boolean     noVideo = false;

    /**
     * Readable only through the protected getter, so code outside the package and subclasses can
     * set it but not read it back.
     */
    private int			dstVideoFormat;

    private int			crf;
    private boolean		dynamicRate = false;

    private int			pushMode;

    private int 		protocolType = 0;

    public PushParam(){}



    /**
     * Returns true only when val is one of the listed codes for the chosen category. For example
     * checkSupportType(44100, SUPPORT_AUDIO_SAMPLERATE) is true, while checkSupportType(44100,
     * SUPPORT_AUDIO_CHANNEL) is false because that category matches only 1 and 2; an unknown type
     * always gives false.
     */
    public static boolean checkSupportType(int val, int type){
        boolean bSupport = false;
        switch(type) {
            case SUPPORT_AUDIO_CHANNEL:
                if(val == PushParam.PUSH_AUDIO_CHANNLE_MONO || val == PushParam.PUSH_AUDIO_CHANNEL_STEREO) {
                    bSupport = true;
                }
                break;
            case SUPPORT_AUDIO_SAMPLERATE:
                if(val == PushParam.PUSH_AUDIO_SAMPLERATE_48000 || val == PushParam.PUSH_AUDIO_SAMPLERATE_44100
                        || val == PushParam.PUSH_AUDIO_SAMPLERATE_36000 || val == PushParam.PUSH_AUDIO_SAMPLERATE_32000
                        || val == PushParam.PUSH_AUDIO_SAMPLERATE_24000 || val == PushParam.PUSH_AUDIO_SAMPLERATE_22050
                        || val == PushParam.PUSH_AUDIO_SAMPLERATE_16000 || val == PushParam.PUSH_AUDIO_SAMPLERATE_12000
                        || val == PushParam.PUSH_AUDIO_SAMPLERATE_11025 || val == PushParam.PUSH_AUDIO_SAMPLERATE_8000) {
                    bSupport = true;
                }
                break;
            case SUPPORT_VIDEO_FORMAT:
                if(val == PUSH_VIDEO_FORMAT_NV21 || val == PUSH_VIDEO_FORMAT_RGB32 || val == PUSH_VIDEO_FORMAT_BGR32) {
                    bSupport = true;
                }
                break;
            default:
                break;
        }

        return bSupport;
    }



    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }


    public String getRtmpURL() {
        return rtmpURL;
    }

    public void setRtmpURL(String url) {
        this.rtmpURL = url;
    }

    public int getVideoFormat() {
        return videoFormat;
    }

    /**
     * Callers may pass either ImageFormat.NV21 or one of the PUSH_VIDEO_FORMAT codes; only the
     * NV21 platform value is translated, all other values are stored unchanged.
     */
    public void setVideoFormat(int videoFormat) {
        if(videoFormat == ImageFormat.NV21) {
            this.videoFormat = PushParam.PUSH_VIDEO_FORMAT_NV21;
        }else {
            this.videoFormat = videoFormat;
        }
    }

    public int getAudioBitRate() {
        return audioBitRate;
    }

    public void setAudioBitRate(int audioBitRate) {
        this.audioBitRate = audioBitRate;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public int getAudioChannel() {
        return audioChannel;
    }

    /**
     * Only AudioFormat.CHANNEL_IN_MONO and CHANNEL_IN_STEREO are recognised; any other value,
     * including passing PUSH_AUDIO_CHANNLE_MONO or PUSH_AUDIO_CHANNEL_STEREO directly, stores 0,
     * which checkSupportType then rejects, so ScreenRecord.create returns -1.
     */
    public void setAudioChannel(int audioChannel) {
        if(audioChannel == AudioFormat.CHANNEL_IN_MONO) {
            this.audioChannel = PushParam.PUSH_AUDIO_CHANNLE_MONO;
        }else if(audioChannel == AudioFormat.CHANNEL_IN_STEREO) {
            this.audioChannel = PushParam.PUSH_AUDIO_CHANNEL_STEREO;
        }else {
            this.audioChannel = 0;
        }
    }

    public int getVideoBitRate() {
        return videoBitRate;
    }

    public void setVideoBitRate(int videoBitRate) {
        this.videoBitRate = videoBitRate;
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    public void setVideoFrameRate(int videoFrameRate) {
        this.videoFrameRate = videoFrameRate;
    }

    public int getProfile() {
        return profile;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    public int getVideoRotate() {
        return videoRotate;
    }

    public void setVideoRotate(int videoRotate) {
        this.videoRotate = videoRotate;
    }

    public MRect getVideoRect() {
        return videoRect;
    }

    public void setVideoRect(MRect videoRect) {
        this.videoRect = videoRect;
    }

    public int getLogFlag() {
        return logFlag;
    }

    public void setLogFlag(int logFlag) {
        this.logFlag = logFlag;
    }

    public int getVideoFlip() {
        return videoFlip;
    }

    public void setVideoFlip(int videoFlip) {
        this.videoFlip = videoFlip;
    }

    public boolean isNoVideo() {
        return noVideo;
    }

    public void setNoVideo(boolean noVideo) {
        this.noVideo = noVideo;
    }

    /**
     * Protected, unlike the public setter below it.
     */
    protected int getDstVideoFormat() {
        return dstVideoFormat;
    }

    public void setDstVideoFormat(int dstVideoFormat) {
        this.dstVideoFormat = dstVideoFormat;
    }

    public int getCrf() {
        return crf;
    }

    public void setCrf(int crf) {
        this.crf = crf;
    }

    public boolean isDynamicRate() {
        return dynamicRate;
    }

    public void setDynamicRate(boolean dynamicRate) {
        this.dynamicRate = dynamicRate;
    }

    public int getPushMode() {
        return pushMode;
    }

    public void setPushMode(int pushMode) {
        this.pushMode = pushMode;
    }

    public void setProtocolType(int type){
        this.protocolType = type;
    }
}
