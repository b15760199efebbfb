package com.galmeto.engine.push2;

/**
 * Modes of the short-video engine. The first group picks the preview filter engine of
 * CameraPreviewer; the second picks the frame rate PushEngine2.setZoom forces while encoding.
 */
public class CameraMode {
    /** Curve filters (beauty by Gauss curve by default). */
    public static final int MODE_CURVE = 0;
    /** Identity filter, preprocessing done by the renderer. */
    public static final int MODE_IDENTITY = 1;
    /** Camera frames as Y and UV planes with an overlay. */
    public static final int MODE_YUV_OVERLAY = 2;
    /** Camera texture with an overlay. */
    public static final int MODE_OVERLAY = 3;

    /** Single frames: 1 fps. */
    public static final int MODE_STILL = 4;
    /** Recorded video: 15 fps. */
    public static final int MODE_VIDEO = 5;
    /** Preview only: 15 fps. */
    public static final int MODE_PREVIEW = 6;
    /** Live push: 15 fps. */
    public static final int MODE_LIVE = 7;

    public static final int DEFAULT = MODE_CURVE;

    private CameraMode() {
    }
}
