// Stand-in for the TuSDK photo SDK's TuFragment: the base of the SDK's screens.
package org.lasque.tusdk.impl.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class TuFragment extends Fragment {

    /**
     * Closes the activity holding this screen, if any.
     */
    public void dismissActivityWithAnim() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
