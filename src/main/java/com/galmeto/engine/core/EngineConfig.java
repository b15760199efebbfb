/*
 * Mutable holder for stream, audio, camera and publishing settings that EngineFacade.configure
 * passes to PushEngine2 or the Agora engine. Some fields have only setters and others only
 * getters; the getter-only fields are never assigned inside this class, so they report their
 * defaults: zero, null, false, or true for enabled.
 */
package com.galmeto.engine.core;

public class EngineConfig {
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}
	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}
	public int getSampleRate() {
		return sampleRate;
	}
	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}
	public int getChannelCount() {
		return channelCount;
	}
	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}
	public int getAudioBitrate() {
		return audioBitrate;
	}
	public void setAudioBitrate(int audioBitrate) {
		this.audioBitrate = audioBitrate;
	}
	/**
	 * PushEngine2.configure reads these under other roles: sampleRate as the audio bitrate,
	 * channelCount as the frame rate, audioBitrate as the video bitrate, height as the output
	 * width and zoom as the rotation.
	 */
	private int width;
	private int height;
	private int bitrate;
	private int frameRate;
	private int sampleRate;
	private int channelCount;
	private int audioBitrate;

	private int rotation;
	private int orientation;
	/**
	 * PushEngine2.configure also reads this flag to turn on hardware encoding and to pick NV21
	 * output with zero crop.
	 */
	private boolean mirrored=false;
	private int zoom;
	private boolean hardwareEncoding=false;

	private int previewWidth;
	private int previewHeight;
	private int displayRotation;

	private String pushUrl;
	private String streamName;
	private String token;
	private String title;
	private boolean recording;
	private boolean enabled = true;

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	public boolean isMirrored() {
		return mirrored;
	}
	public int getZoom() {
		return zoom;
	}
	public void setZoom(int zoom) {
		this.zoom = zoom;
	}
	public void setHardwareEncoding(boolean isHardwarEncode) {
		hardwareEncoding = isHardwarEncode;
	}

	public int getPreviewWidth() {
		return previewWidth;
	}
	public int getPreviewHeight() {
		return previewHeight;
	}
	public int getDisplayRotation() {
		return displayRotation;
	}
	public String getPushUrl() {
		return pushUrl;
	}
	public String getStreamName() {
		return streamName;
	}
	public String getToken() {
		return token;
	}
	public String getTitle() {
		return title;
	}

	public boolean isRecording() {
		return recording;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
