/*
 * Java front end for a native sticker engine, built like ArcSpotlightBeauty: the constructor
 * creates the engine handle, Initialize passes four settings plus the stored Context, process
 * takes face info and a face status object, and two render methods take either texture ints or an
 * input offscreen plus an output offscreen. Each native call gets the handle as its first
 * argument, and finalize destroys the engine.
 */
package com.arcsoft.livebroadcast;

import android.content.Context;

public class ArcSpotlightSticker extends ArcSpotlightBase
{
    private Context mContext;
    /**
     * This field hides the inherited nativeObjectRef that ArcSpotlightBeauty assigns; every native
     * call in this class uses this one.
     */
    private long nativeObjectRef;
    
    public ArcSpotlightSticker(final Context mContext) {
        this.mContext = null;
        this.mContext = mContext;
        this.nativeObjectRef = this.nativeCreateEngine();
    }
    
    private native long nativeCreateEngine();
    
    private native void nativeDestroyEngine(final long p0);
    
    private native int nativeInitialize(final long p0, final int p1, final int p2, final boolean p3, final int p4, final Context p5);
    
    private native int nativeProcess(final long p0, final ArcSpotlightFaceInfo p1, final ArcSpotlightFaceStatus p2);
    
    private native int nativeRenderWithImageData(final long p0, final Object p1, final boolean p2, final int p3, final int[] p4, final ArcSpotlightOffscreen p5);
    
    private native int nativeRenderWithTexture(final long p0, final int p1, final int p2, final int p3, final boolean p4, final int p5, final int[] p6, final ArcSpotlightOffscreen p7);
    
    private native void nativeSetStickerTemplate(final long p0, final String p1);
    
    private native void nativeUninitialize(final long p0);
    
    @Override
    public native Object nativeGetVersion(final long p0);
    
    @Override
    protected void finalize() throws Throwable {
        this.nativeDestroyEngine(this.nativeObjectRef);
        super.finalize();
    }
    
    public int Initialize(final int n, final int n2, final boolean b, final int n3) {
        return this.nativeInitialize(this.nativeObjectRef, n, n2, b, n3, this.mContext);
    }
    
    public int process(final ArcSpotlightFaceInfo arcSpotlightFaceInfo, final ArcSpotlightFaceStatus arcSpotlightFaceStatus) {
        return this.nativeProcess(this.nativeObjectRef, arcSpotlightFaceInfo, arcSpotlightFaceStatus);
    }
    
    /**
     * Compared with renderWithImageData, this variant takes three ints in place of the input
     * offscreen, followed by the same flag, int, int array and output offscreen.
     */
    public int renderRenderWithTexture(final int n, final int n2, final int n3, final boolean b, final int n4, final int[] array, final ArcSpotlightOffscreen arcSpotlightOffscreen) {
        return this.nativeRenderWithTexture(this.nativeObjectRef, n, n2, n3, b, n4, array, arcSpotlightOffscreen);
    }
    
    public int renderWithImageData(final ArcSpotlightOffscreen arcSpotlightOffscreen, final boolean b, final int n, final int[] array, final ArcSpotlightOffscreen arcSpotlightOffscreen2) {
        return this.nativeRenderWithImageData(this.nativeObjectRef, arcSpotlightOffscreen, b, n, array, arcSpotlightOffscreen2);
    }
    
    public void setStickerTemplate(final String s) {
        this.nativeSetStickerTemplate(this.nativeObjectRef, s);
    }
    
    public void uninitialize() {
        this.nativeUninitialize(this.nativeObjectRef);
    }
}
