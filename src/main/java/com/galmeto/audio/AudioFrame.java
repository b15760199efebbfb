package com.galmeto.audio;

public class AudioFrame
{
  private byte[] data;
  private long timestamp;
  private int flags;
  private int offset;
  private int size;
  
  /**
   * Copies the buffer so the caller can reuse its array. When the size is not positive, data stays
   * null.
   */
  protected AudioFrame(byte[] paramArrayOfByte, int paramInt1, int paramInt2, int paramInt3, long paramLong)
  {
    if (paramInt1 > 0) {
      data = new byte[paramInt1];
    }
    // When the size exceeds the source length or the source is null, data is left zero-filled or
    // null.
    if ((data != null) && (paramArrayOfByte != null) && (paramInt1 <= paramArrayOfByte.length)) {
      System.arraycopy(paramArrayOfByte, 0, data, 0, paramInt1);
    }
    timestamp = paramLong;
    flags = paramInt3;
    offset = paramInt2;
    size = paramInt1;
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
