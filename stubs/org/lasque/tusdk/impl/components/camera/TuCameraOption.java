// Stand-in for the TuSDK photo SDK's TuCameraOption: settings of the camera screen, and the factory of that screen.
package org.lasque.tusdk.impl.components.camera;

public class TuCameraOption {
    private boolean displayAlbumPoster;

    public void setDisplayAlbumPoster(boolean displayAlbumPoster) {
        this.displayAlbumPoster = displayAlbumPoster;
    }

    public TuCameraFragment fragment() {
        return new TuCameraFragment();
    }
}
