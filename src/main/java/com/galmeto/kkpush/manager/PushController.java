package com.galmeto.kkpush.manager;

import android.view.MotionEvent;
import android.view.SurfaceView;

import com.galmeto.engine.kklivepush.KKLiveEngine;

/**
 * Base class for push engines. Optional features are no-ops that return defaults, so only the
 * abstract methods must be implemented.
 */
public abstract class PushController {

    public void onFilterChanged(String name) {
    }

    public void onStickerChanged(String path) {
    }

    public void setWatermark(String path, String text) {
    }

    public void setResolution(int width, int height, boolean adjustBitrate) {
    }

    public void setFlash(boolean on) {
    };

    /**
     * Default for engines without mute tracking; this always reports unmuted.
     */
    public boolean isMuted() {
        return false;
    }

    public void setZoomLevel(int zoom) {
    }

    /**
     * Defaults to ready, so engines without a preview never block callers that wait for one.
     */
    public boolean isPreviewReady() {
        return true;
    }

    public void setMirror(int localMirror, boolean isLocalMixMirror, int remoteMirror, boolean isRemoteMixMirror) {
    }

    public void setColorAdjust(int index, float increase, float decrease, float baseColor, float low2High) {
    }

    public boolean isSwitchable() {
        return false;
    }

    public void onSwitchCamera() {
    }

    public void setVideoBitrate(int value) {
    }

    /**
     * Returns false when snapshots are not supported. In that case the callback is never invoked.
     */
    public boolean takeSnapshot(SurfaceView preview, KKLiveEngine.BitmapReadyCallbacks callback, int originX, int originY) {
        return false;
    }

    public void setExposure(int level) {

    }

    public void setWhiteness(int level) {

    }

    public void setSmoothness(int level) {

    }

    public void setBrightness(int level) {

    }

    public void setOrientation(int value) {

    }

    public void setRedness(int level) {
    }

    public void setFilterLevel(int level){
    }

    public boolean isRecording() {
        return false;
    }

    public void onFocusTouch(MotionEvent event) {
    }

    public void onPauseCamera() {
    }

    public void onResumeCamera() {
    }

    /**
     * Default camera state is 0 for engines without a camera.
     */
    public int getCameraState(){
        return 0;
    }

    /**
     * Face capture goes through the process-wide FaceUploader singleton, so every controller
     * shares one schedule.
     */
    protected void startFaceCapture(int timeInterval, FaceUploader.BitmapProvider bitmapProvider) {
        FaceUploader.getInstance().startPeriodicCapture(timeInterval, bitmapProvider);
    }

    protected void stopFaceCapture(){
        FaceUploader.getInstance().stopPeriodicCapture();
    }

    public void destroy() {
    }

    /**
     * Stops pushing and frees the engine; engines without one have nothing to free.
     */
    public void clear() {
    }

    public void onStartPreview() {
    }

    public void onViewReady() {
    }

    public void onResume() {

    }

    public void onStopPreview() {
    }

    public void playSoundSnap(String path) {
    }

    public void stopSoundSnap() {
    }

    /**
     * The -1 defaults match the failure value that AbstractPushEngine returns when it has no
     * engine.
     */
    public int startAudioMixing(String path, boolean isLoop, boolean publish, int cycle) {
        return -1;
    }

    public int stopAudioMixing() {
        return -1;
    }

    public int playEffect(int soundId, String filePath, boolean loop, double pitch, double pan, double gain) {
        return -1;
    }

    public int stopAllEffects() {
        return -1;
    }

    public abstract void toggleMute();

    public abstract void startPush2(String url);

    public abstract void onPushPause();

    public abstract void onPushResume();

    public abstract void stopPush2();

    public abstract boolean isPushing();

}
