/*
 * Holds a private copy of one buffer with its timestamp and source size, so the caller may reuse
 * its own array once this object is queued.
 */
package com.galmeto.engine.push;

public class SendData {
    private byte[]		data;
    private long		frameTime;
    private int			srcWidth;
    private int 		srcHeight;
    private int 		bufSize;

    /**
     * A bufSize of 0 or less leaves data null; a null or shorter source leaves the new array
     * zero-filled, for example bufSize 4096 from a 2048-byte source gives 4096 zeros, with bufSize
     * still stored.
     */
    protected SendData(byte[] data, int bufSize, int srcW, int srcH, long timestamp){
        if(bufSize > 0) {
            this.data = new byte[bufSize];
        }
        if(data != null && this.data != null && bufSize <= data.length) {
            System.arraycopy(data, 0, this.data, 0, bufSize);
        }

        this.frameTime = timestamp;
        this.srcHeight = srcH;
        this.srcWidth = srcW;
        this.bufSize = bufSize;
    }

    public byte[] getData() {
        return data;
    }

    public long getFrameTime() {
        return frameTime;
    }

    public int getSrcWidth() {
        return srcWidth;
    }

    public int getSrcHeight() {
        return srcHeight;
    }

    public int getBufSize() {
        return bufSize;
    }
}
