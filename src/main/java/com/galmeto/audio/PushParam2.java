/*
 * Holds the settings for one PushEngine2 session: frame size, formats, audio rate and channels,
 * record and push modes and a crop rect. createEngine checks channels, sample rate and video
 * format through isParamSupported, and createEngine and initHardEncoder then rewrite record mode,
 * encode buffer size, width and height while setting up.
 */
package com.galmeto.audio;

import android.graphics.ImageFormat;
import android.media.AudioFormat;

import com.galmeto.engine.push.MRect;
import com.galmeto.engine.push.PushParam;

public class PushParam2
{
  private int width;
  private int height;
  /**
   * Only 1 and 2 appear in the shown code; 2 selects the hardware record path in PushEngine2.
   */
  private int recordMode;
  private int videoFormat;
  private int audioBitrate;
  private int audioSampleRate;
  private int audioChannels;
  private int frameRate;
  private int videoBitrate;
  private MRect cropRect;
  private int keyFrameInterval;
  private int cropX;
  private int cropY;
  private int rotation;
  private int gop;
  private int sendBufferSize;
  private boolean hardwareEnabled = false;
  private int encodeBufferSize;
  private int rotateDegrees;
  private boolean muteAudio = false;
  /**
   * 2 makes createEngine require SDK 18 and force record mode 2.
   */
  private int pushMode;
  private int errorCode = 0;
  
  public int getWidth()
  {
    return width;
  }
  
  public void setWidth(int width)
  {
    this.width = width;
  }
  
  public int getHeight()
  {
    return height;
  }
  
  public void setHeight(int height)
  {
    this.height = height;
  }
  
  public int getRecordMode()
  {
    return recordMode;
  }
  
  public void setRecordMode(int recordMode)
  {
    this.recordMode = recordMode;
  }
  
  public int getVideoFormat()
  {
    return videoFormat;
  }
  
  public void setVideoFormat(int videoFormat)
  {
    // ImageFormat.NV21 is stored as PushParam's own NV21 code so isParamSupported kind 3 accepts
    // it; any other value is stored unchanged.
    if (videoFormat == ImageFormat.NV21) {
      this.videoFormat = PushParam.PUSH_VIDEO_FORMAT_NV21;
    } else {
      this.videoFormat = videoFormat;
    }
  }
  
  public void setAudioBitrate(int audioBitrate)
  {
    this.audioBitrate = audioBitrate;
  }
  
  public int getAudioSampleRate()
  {
    return audioSampleRate;
  }
  
  public void setAudioSampleRate(int audioSampleRate)
  {
    this.audioSampleRate = audioSampleRate;
  }
  
  public int getAudioChannels()
  {
    return audioChannels;
  }
  
  /**
   * Takes an AudioFormat channel mask, not a count: mono gives 1, stereo 2, anything else 0, which
   * isParamSupported kind 1 rejects.
   */
  public void setAudioChannelConfig(int channelConfig)
  {
    if (channelConfig == AudioFormat.CHANNEL_IN_MONO) {
      audioChannels = 1;
    } else if (channelConfig == AudioFormat.CHANNEL_IN_STEREO) {
      audioChannels = 2;
    } else {
      audioChannels = 0;
    }
  }
  
  public int getFrameRate()
  {
    return frameRate;
  }
  
  public void setFrameRate(int frameRate)
  {
    this.frameRate = frameRate;
  }
  
  public int getVideoBitrate()
  {
    return videoBitrate;
  }
  
  /**
   * Returns the stored rect itself, so initHardEncoder's alignment changes it in place.
   */
  public MRect getCropRect()
  {
    return cropRect;
  }
  
  public void setVideoBitrate(int videoBitrate)
  {
    this.videoBitrate = videoBitrate;
  }
  
  public void setKeyFrameInterval(int keyFrameInterval)
  {
    this.keyFrameInterval = keyFrameInterval;
  }
  
  public void setCropX(int cropX)
  {
    this.cropX = cropX;
  }
  
  public void setCropY(int cropY)
  {
    this.cropY = cropY;
  }
  
  public void setRotation(int rotation)
  {
    this.rotation = rotation;
  }
  
  public void setGop(int gop)
  {
    this.gop = gop;
  }
  
  public void setSendBufferSize(int sendBufferSize)
  {
    this.sendBufferSize = sendBufferSize;
  }
  
  public void setHardwareEnabled(boolean hardwareEnabled)
  {
    this.hardwareEnabled = hardwareEnabled;
  }
  
  public void setEncodeBufferSize(int encodeBufferSize)
  {
    this.encodeBufferSize = encodeBufferSize;
  }
  
  public void setRotateDegrees(int rotateDegrees)
  {
    this.rotateDegrees = rotateDegrees;
  }
  
  public void setMuteAudio(boolean muteAudio)
  {
    this.muteAudio = muteAudio;
  }
  
  public boolean isMuteAudio()
  {
    return muteAudio;
  }
  
  /**
   * kind selects the check: 1 for a channel count of 1 or 2, 2 for one of ten sample rates, 3 for
   * one of three video formats; any other kind returns false. For example (44100, 2) is true and
   * (44100, 1) is false.
   */
  public static boolean isParamSupported(int value, int kind)
  {
    boolean supported = false;
    switch (kind)
    {
    case 1: 
      if ((value == 1) || (value == 2)) {
        supported = true;
      }
      break;
    case 2: 
      if ((value == 8000) || (value == 11025) || (value == 12000) || (value == 16000) || (value == 22050) || (value == 24000) || (value == 32000) || (value == 36000) || (value == 44100) || (value == 48000)) {
        supported = true;
      }
      break;
    case 3: 
      if ((value == PushParam.PUSH_VIDEO_FORMAT_NV21) || (value == PushParam.PUSH_VIDEO_FORMAT_RGB32) || (value == PushParam.PUSH_VIDEO_FORMAT_BGR32)) {
        supported = true;
      }
      break;
    default: 
      break;
    }
    return supported;
  }
  
  public int getPushMode()
  {
    return pushMode;
  }
  
  public void setPushMode(int pushMode)
  {
    this.pushMode = pushMode;
  }
}
