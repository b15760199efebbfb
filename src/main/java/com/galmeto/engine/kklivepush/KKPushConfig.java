package com.galmeto.engine.kklivepush;

/**
 * Settings of a live push, for the app's own push engine and for the RTC (Agora) engine; the
 * _Agora values are the RTC engine's own video size, rate and bitrate.
 */
public class KKPushConfig {
    private String appID;
    private String channelKey;
    private String channelName;
    private String permissionKey;
    private int uid;
    /** 1 broadcaster, 2 audience. */
    private int clientRole;
    /** The RTC video profile; -1 means the _Agora size, rate and bitrate are used instead. */
    private int videoProfile;
    /** Whether the RTC engine swaps width and height (portrait). */
    private boolean wapWidthAndHeight;
    private boolean audioAec;
    private int audioBitRate;
    private int videoBitRate;
    private int videoFrameRate;
    private int videoWidth;
    private int videoHeight;
    private int videoBitRate_Agora;
    private int videoFrameRate_Agora;
    private int videoWidth_Agora;
    private int videoHeight_Agora;
    /** Constant rate factor of the soft encoder. */
    private int crf;
    private int profile;
    private boolean dynamicRate;
    /** Log level of the native engine. */
    private int logFlag;
    /** 1 soft, 2 hardware encoding. */
    private int encodeType;
    private int videoFormat;
    /** Audio-only push. */
    private boolean noVideo;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getPermissionKey() {
        return permissionKey;
    }

    public void setPermissionKey(String permissionKey) {
        this.permissionKey = permissionKey;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getClientRole() {
        return clientRole;
    }

    public void setClientRole(int clientRole) {
        this.clientRole = clientRole;
    }

    public int getVideoProfile() {
        return videoProfile;
    }

    public void setVideoProfile(int videoProfile) {
        this.videoProfile = videoProfile;
    }

    public boolean isWapWidthAndHeight() {
        return wapWidthAndHeight;
    }

    public void setWapWidthAndHeight(boolean wapWidthAndHeight) {
        this.wapWidthAndHeight = wapWidthAndHeight;
    }

    public boolean isAudioAec() {
        return audioAec;
    }

    public void setAudioAec(boolean audioAec) {
        this.audioAec = audioAec;
    }

    public int getAudioBitRate() {
        return audioBitRate;
    }

    public void setAudioBitRate(int audioBitRate) {
        this.audioBitRate = audioBitRate;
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

    public int getVideoBitRate_Agora() {
        return videoBitRate_Agora;
    }

    public void setVideoBitRate_Agora(int videoBitRate_Agora) {
        this.videoBitRate_Agora = videoBitRate_Agora;
    }

    public int getVideoFrameRate_Agora() {
        return videoFrameRate_Agora;
    }

    public void setVideoFrameRate_Agora(int videoFrameRate_Agora) {
        this.videoFrameRate_Agora = videoFrameRate_Agora;
    }

    public int getVideoWidth_Agora() {
        return videoWidth_Agora;
    }

    public void setVideoWidth_Agora(int videoWidth_Agora) {
        this.videoWidth_Agora = videoWidth_Agora;
    }

    public int getVideoHeight_Agora() {
        return videoHeight_Agora;
    }

    public void setVideoHeight_Agora(int videoHeight_Agora) {
        this.videoHeight_Agora = videoHeight_Agora;
    }

    public int getCrf() {
        return crf;
    }

    public void setCrf(int crf) {
        this.crf = crf;
    }

    public int getProfile() {
        return profile;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    public boolean isDynamicRate() {
        return dynamicRate;
    }

    public void setDynamicRate(boolean dynamicRate) {
        this.dynamicRate = dynamicRate;
    }

    public int getLogFlag() {
        return logFlag;
    }

    public void setLogFlag(int logFlag) {
        this.logFlag = logFlag;
    }

    public int getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }

    public int getVideoFormat() {
        return videoFormat;
    }

    public void setVideoFormat(int videoFormat) {
        this.videoFormat = videoFormat;
    }

    public boolean isNoVideo() {
        return noVideo;
    }

    public void setNoVideo(boolean noVideo) {
        this.noVideo = noVideo;
    }
}
