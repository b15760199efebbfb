/*
 * Java front end for a native beauty-filter engine: the constructor creates the engine and keeps
 * its handle in the inherited nativeObjectRef, and every public method forwards that handle to a
 * native call. initialize passes the Context kept from construction, setFeatureLevel maps an enum
 * constant to a numeric feature code, process hands two offscreen buffers and face info to the
 * engine, and finalize destroys the engine when the object is collected. No call order is checked
 * on the Java side.
 */
package com.arcsoft.livebroadcast;

import android.content.Context;

public class ArcSpotlightBeauty extends ArcSpotlightBase
{
    /**
     * The codes equal the enum ordinal plus one, e.g. SkinSoften at ordinal 0 sends 1, but the
     * switch matches by constant, so reordering the enum does not change what is sent.
     */
    private static final int EYSENLARGEMENT = 5;
    private static final int FACESLENDER = 4;
    private static final int SKINRUDDY = 6;
    private static final int SKINSOFTEN = 1;
    private static final int SKINTONEBRIGHT = 2;
    private static final int SKINTONESTYLE = 3;
    private Context mContext;
    
    public ArcSpotlightBeauty(final Context mContext) {
        this.mContext = mContext;
        this.nativeObjectRef = this.nativeCreateEngine();
    }
    
    private native long nativeCreateEngine();
    
    private native void nativeDestroyEngine(final long p0);
    
    private native int nativeInitial(final Context p0, final long p1);
    
    private native int nativeProcess(final ArcSpotlightOffscreen p0, final ArcSpotlightFaceInfo p1, final ArcSpotlightOffscreen p2, final long p3);
    
    private native void nativeSetFeatureLevel(final int p0, final int p1, final long p2);
    
    private native void nativeUninitial(final long p0);
    
    @Override
    public native Object nativeGetVersion(final long p0);
    
    @Override
    protected void finalize() throws Throwable {
        this.nativeDestroyEngine(this.nativeObjectRef);
        super.finalize();
    }
    
    public int initialize() {
        return this.nativeInitial(this.mContext, this.nativeObjectRef);
    }
    
    public int process(final ArcSpotlightOffscreen arcSpotlightOffscreen, final ArcSpotlightFaceInfo arcSpotlightFaceInfo, final ArcSpotlightOffscreen arcSpotlightOffscreen2) {
        return this.nativeProcess(arcSpotlightOffscreen, arcSpotlightFaceInfo, arcSpotlightOffscreen2, this.nativeObjectRef);
    }
    
    public void setFeatureLevel(final BeautyFeature beautyFeature, final int n) {
        // n goes to the engine unchecked; a null feature makes the enum switch throw
        // NullPointerException, and the default branch sends nothing.
        switch (beautyFeature) {
            default: {
                break;
            }
            case SkinRuddy: {
                this.nativeSetFeatureLevel(6, n, this.nativeObjectRef);
                break;
            }
            case FaceSlender: {
                this.nativeSetFeatureLevel(4, n, this.nativeObjectRef);
                break;
            }
            case SkinToneStyle: {
                this.nativeSetFeatureLevel(3, n, this.nativeObjectRef);
                break;
            }
            case SkinToneBright: {
                this.nativeSetFeatureLevel(2, n, this.nativeObjectRef);
                break;
            }
            case SkinSoften: {
                this.nativeSetFeatureLevel(1, n, this.nativeObjectRef);
                break;
            }
            case EyeEnlargement: {
                this.nativeSetFeatureLevel(5, n, this.nativeObjectRef);
                break;
            }
        }
    }
    
    public void uninitialize() {
        this.nativeUninitial(this.nativeObjectRef);
    }
    
    public enum BeautyFeature
    {
        SkinSoften, 
        SkinToneBright, 
        SkinToneStyle, 
        FaceSlender, 
        EyeEnlargement, 
        SkinRuddy;
    }
}
