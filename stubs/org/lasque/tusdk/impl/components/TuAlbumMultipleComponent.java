// Stand-in for the TuSDK photo SDK's TuAlbumMultipleComponent: picks up to a given number of pictures from the album (camera included).
package org.lasque.tusdk.impl.components;

import android.app.Activity;

import org.lasque.tusdk.impl.components.camera.TuCameraOption;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuAlbumMultipleComponent extends TuSdkComponent {

    public static class ComponentOption {
        private final TuCameraOption cameraOption = new TuCameraOption();

        public TuCameraOption cameraOption() {
            return cameraOption;
        }
    }

    private final ComponentOption componentOption = new ComponentOption();
    private final int maxSelection;

    public TuAlbumMultipleComponent(Activity activity, TuSdkComponentDelegate delegate, int maxSelection) {
        super(activity, delegate);
        this.maxSelection = maxSelection;
    }

    public ComponentOption componentOption() {
        return componentOption;
    }
}
