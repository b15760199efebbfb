// Stand-in for the ArcSoft Spotlight SDK's face tracker: no tracking engine is bundled, so every frame is reported as holding no face.
package com.arcsoft.livebroadcast;

import android.content.Context;

import java.io.File;

public class ArcSpotlightFaceAligment
{
    public static final int OK = 0;
    /** Returned by initialize when the track model file cannot be read. */
    public static final int ERROR_MODEL_MISSING = 1;
    /** Returned by process before initialize has succeeded. */
    public static final int ERROR_NOT_INITIALIZED = 5;

    private boolean initialized;

    /**
     * The context is not needed: nothing is loaded from resources.
     */
    public ArcSpotlightFaceAligment(final Context context) {
    }

    /**
     * Only checks that the track model file is readable; with no tracker, maxFaces has no effect.
     */
    public int initialize(final String trackDataPath, final int maxFaces) {
        this.initialized = trackDataPath != null && new File(trackDataPath).canRead();
        return this.initialized ? OK : ERROR_MODEL_MISSING;
    }

    /**
     * Clears faceInfo and faceStatus to "no face found"; the image and orientation are not looked
     * at.
     */
    public int process(final ArcSpotlightOffscreen image, final int orientation, final ArcSpotlightFaceInfo faceInfo, final ArcSpotlightFaceStatus faceStatus) {
        if (faceInfo != null) {
            faceInfo.faceCount = 0;
        }
        if (faceStatus != null) {
            java.util.Arrays.fill(faceStatus.mouthOpenStatus, 0);
            java.util.Arrays.fill(faceStatus.eyeBlinkStatus, 0);
            java.util.Arrays.fill(faceStatus.eyebrowRaiseStatus, 0);
            java.util.Arrays.fill(faceStatus.headNodStatus, 0);
            java.util.Arrays.fill(faceStatus.headShakeStatus, 0);
        }
        return this.initialized ? OK : ERROR_NOT_INITIALIZED;
    }

    public void uninitialize() {
        this.initialized = false;
    }
}
