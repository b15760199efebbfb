// Stand-in for the TuSDK photo SDK's TuCameraFragment: the camera screen, and the delegate told of captures and errors.
package org.lasque.tusdk.impl.components.camera;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public class TuCameraFragment extends TuFragment {

    public interface TuCameraFragmentDelegate {
        void onTuCameraFragmentCaptured(TuCameraFragment fragment, TuSdkResult result);

        /** True when the delegate handles the capture itself, off the main thread. */
        boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment, TuSdkResult result);

        void onTuAlbumDemand(TuCameraFragment fragment);

        void onComponentError(TuFragment fragment, TuSdkResult result, Error error);
    }

    private TuCameraFragmentDelegate delegate;

    public void setDelegate(TuCameraFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    public TuCameraFragmentDelegate getDelegate() {
        return delegate;
    }

    /**
     * The stand-in never shows a progress hub, so there is none to dismiss.
     */
    public void hubDismissRightNow() {
    }
}
