// Stand-in for the TuSDK photo SDK's CameraHelper: checks for a camera and shows an alert when the device has none.
package org.lasque.tusdk.core.utils.hardware;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;

public class CameraHelper {

    /**
     * True (after showing an alert) when the device has no camera; context must be able to show a
     * dialog.
     */
    public static boolean showAlertIfNotSupportCamera(Context context) {
        if (Camera.getNumberOfCameras() > 0) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setMessage("This device has no camera.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }
}
