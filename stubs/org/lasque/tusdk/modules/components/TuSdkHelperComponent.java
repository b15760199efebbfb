// Stand-in for the TuSDK photo SDK's TuSdkHelperComponent: presents SDK screens from an activity; unlicensed, a camera screen's delegate gets TuSdk.licenceError() instead.
package org.lasque.tusdk.modules.components;

import android.app.Activity;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraFragment;

public class TuSdkHelperComponent {
    private final Activity activity;

    public TuSdkHelperComponent(Activity activity) {
        this.activity = activity;
    }

    public Activity activity() {
        return activity;
    }

    public void presentModalNavigationActivity(TuFragment fragment, boolean filpAction) {
        if (fragment instanceof TuCameraFragment) {
            TuCameraFragment.TuCameraFragmentDelegate delegate = ((TuCameraFragment) fragment).getDelegate();
            if (delegate != null) {
                delegate.onComponentError(fragment, null, TuSdk.licenceError());
            }
        }
    }
}
