package com.galmeto.meshow.camera;

import org.lasque.tusdk.impl.components.camera.TuCameraOption;

/**
 * The camera settings the app's photo screens share.
 */
public class TuCameraHelper {

    /**
     * Shows the album entry on the camera screen, so a picture can also be picked there.
     */
    public static TuCameraOption applyDefaults(TuCameraOption option) {
        option.setDisplayAlbumPoster(true);
        return option;
    }
}
