/*
 * Holds one audio frame: its own copy of the caller's bytes plus timestamp and size, as built by
 * PushEngine2.encodeFrame.
 */
package com.galmeto.audio;

public class AudioFrame
{
  private byte[] data;
  private long timestamp;
  private int flags;
  private int offset;
  private int size;
  
  protected AudioFrame(byte[] buffer, int size, int offset, int flags, long timestamp)
  {
    // Size zero or less leaves data null; a null or too-short buffer leaves the new array all
    // zeros.
    if (size > 0) {
      data = new byte[size];
    }
    if ((data != null) && (buffer != null) && (size <= buffer.length)) {
      System.arraycopy(buffer, 0, data, 0, size);
    }
    this.timestamp = timestamp;
    this.flags = flags;
    this.offset = offset;
    this.size = size;
  }
  
  public byte[] getData()
  {
    return data;
  }
  
  public long getTimestamp()
  {
    return timestamp;
  }
  
  public int getSize()
  {
    return size;
  }
}
