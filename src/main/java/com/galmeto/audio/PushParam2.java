package com.galmeto.audio;

import android.graphics.ImageFormat;
import android.media.AudioFormat;

import com.galmeto.engine.push.MRect;
import com.galmeto.engine.push.PushParam;

/**
 * Holds the encoder and stream settings. The engine may change the record mode, width, height and
 * buffer size while it initializes.
 */
public class PushParam2
{
  private int width;
  private int height;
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
  private int pushMode;
  private int errorCode = 0;
  
  public int getWidth()
  {
    return width;
  }
  
  public void setWidth(int paramInt)
  {
    width = paramInt;
  }
  
  public int getHeight()
  {
    return height;
  }
  
  public void setHeight(int paramInt)
  {
    height = paramInt;
  }
  
  public int getRecordMode()
  {
    return recordMode;
  }
  
  public void setRecordMode(int paramInt)
  {
    recordMode = paramInt;
  }
  
  public int getVideoFormat()
  {
    return videoFormat;
  }
  
  public void setVideoFormat(int paramInt)
  {
    // Input format 17 is stored as a different internal code, and only the codes accepted in case
    // 3 of isParamSupported pass validation.
    if (paramInt == ImageFormat.NV21) {
      videoFormat = PushParam.PUSH_VIDEO_FORMAT_NV21;
    } else {
      videoFormat = paramInt;
    }
  }
  
  public void setAudioBitrate(int paramInt)
  {
    audioBitrate = paramInt;
  }
  
  public int getAudioSampleRate()
  {
    return audioSampleRate;
  }
  
  public void setAudioSampleRate(int paramInt)
  {
    audioSampleRate = paramInt;
  }
  
  public int getAudioChannels()
  {
    return audioChannels;
  }
  
  public void setAudioChannelConfig(int paramInt)
  {
    // Maps the channel mask 16 to mono and 12 to stereo. Any other value becomes 0, which
    // isParamSupported rejects.
    if (paramInt == AudioFormat.CHANNEL_IN_MONO) {
      audioChannels = 1;
    } else if (paramInt == AudioFormat.CHANNEL_IN_STEREO) {
      audioChannels = 2;
    } else {
      audioChannels = 0;
    }
  }
  
  public int getFrameRate()
  {
    return frameRate;
  }
  
  public void setFrameRate(int paramInt)
  {
    frameRate = paramInt;
  }
  
  public int getVideoBitrate()
  {
    return videoBitrate;
  }
  
  public MRect getCropRect()
  {
    return cropRect;
  }
  
  public void setVideoBitrate(int paramInt)
  {
    videoBitrate = paramInt;
  }
  
  public void setKeyFrameInterval(int paramInt)
  {
    keyFrameInterval = paramInt;
  }
  
  public void setCropX(int paramInt)
  {
    cropX = paramInt;
  }
  
  public void setCropY(int paramInt)
  {
    cropY = paramInt;
  }
  
  public void setRotation(int paramInt)
  {
    rotation = paramInt;
  }
  
  public void setGop(int paramInt)
  {
    gop = paramInt;
  }
  
  public void setSendBufferSize(int paramInt)
  {
    sendBufferSize = paramInt;
  }
  
  public void setHardwareEnabled(boolean paramBoolean)
  {
    hardwareEnabled = paramBoolean;
  }
  
  public void setEncodeBufferSize(int paramInt)
  {
    encodeBufferSize = paramInt;
  }
  
  public void setRotateDegrees(int paramInt)
  {
    rotateDegrees = paramInt;
  }
  
  public void setMuteAudio(boolean paramBoolean)
  {
    muteAudio = paramBoolean;
  }
  
  public boolean isMuteAudio()
  {
    return muteAudio;
  }
  
  /**
   * Case 1 checks the channel count, case 2 the sample rate and case 3 the format code. Any
   * unknown kind returns false.
   */
  public static boolean isParamSupported(int paramInt1, int paramInt2)
  {
    boolean bool = false;
    switch (paramInt2)
    {
    case 1: 
      if ((paramInt1 == 1) || (paramInt1 == 2)) {
        bool = true;
      }
      break;
    case 2: 
      if ((paramInt1 == 8000) || (paramInt1 == 11025) || (paramInt1 == 12000) || (paramInt1 == 16000) || (paramInt1 == 22050) || (paramInt1 == 24000) || (paramInt1 == 32000) || (paramInt1 == 36000) || (paramInt1 == 44100) || (paramInt1 == 48000)) {
        bool = true;
      }
      break;
    case 3: 
      if ((paramInt1 == PushParam.PUSH_VIDEO_FORMAT_NV21) || (paramInt1 == PushParam.PUSH_VIDEO_FORMAT_RGB32) || (paramInt1 == PushParam.PUSH_VIDEO_FORMAT_BGR32)) {
        bool = true;
      }
      break;
    default: 
      break;
    }
    return bool;
  }
  
  public int getPushMode()
  {
    return pushMode;
  }
  
  public void setPushMode(int paramInt)
  {
    pushMode = paramInt;
  }
}
