/*
 * Wraps one android.hardware.Camera. open() maps a facing to the first camera with that facing,
 * releases any camera already held, opens the new one, applies preview size, focus mode and NV21
 * format, and starts preview. By default (mode 2) the camera is not bound to the view's holder
 * here; mode 1, chosen by setPreviewType before open, shows preview on the view's own
 * SurfaceHolder. The focus, torch and format calls act on the camera that is currently open, and
 * do nothing or return -1 when none is open.
 */
package com.galmeto.engine.push2;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraCapture2 {
    private static final boolean DEBUG = com.galmeto.config.Preferences.isEnabled();

    private String TAG = "SVEngine KKCameraCapture";
	private Camera camera = null;
	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;

	//camera args
    private int previewMode = 2;
    private Camera.Size previewSize = null;
    /**
     * Never assigned in this class, so setRecordingHint always receives false.
     */
    private boolean recordingHint;
    /**
     * Holds the camera index returned by findCameraIndex, not the facing value passed to open().
     */
    private int cameraId;

    private Context context = null;
    /**
     * 预览宽度下限
     */
    private int previewWidthTarget = 1280;
    /**
     * 预览宽度上限
     */
    private int previewHeightTarget = 1280;
    private boolean autoFocusEnabled = true;

	/**
	 * Without a view there is no holder, and focusOnTouch returns at once.
	 */
	public CameraCapture2(SurfaceView glSurfaceView, Context context){
	    if (glSurfaceView != null) {
            this.surfaceView = glSurfaceView;
            surfaceHolder = surfaceView.getHolder();
        }
	}
	
	//Camera Parameters
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera2) {
            if (!success) {
                camera2.cancelAutoFocus();
            }
        }
    };

    private void applyCameraParameters() {
        if (DEBUG) Log.i(TAG, "setCameraParameters");
        if (camera != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            Camera.Parameters parameters = camera.getParameters();

            // 前置摄像头只用 640
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                previewWidthTarget = 640;
            } else {
                previewWidthTarget = 1280;
            }
            // 按宽度从大到小排序，取宽度在范围内且为 16:9 的第一个尺寸
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            Collections.sort(previewSizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size lhs, Camera.Size rhs) {
                    return (lhs.width < rhs.width ? 1 : -1);
                }
            });
            previewSize = null;
            for (int i = 0; i < previewSizes.size(); i++) {
                // The 16:9 test compares doubles exactly. For 1280x720 both sides are 80.0 and the
                // size passes; for 1280x768 the sides are 80.0 and 85.33 and it fails. Sizes are
                // sorted widest first, so a front camera gets the widest 16:9 size between 640 and
                // 1280.
                if (previewSizes.get(i).width >= previewWidthTarget && previewSizes.get(i).width <= previewHeightTarget &&
                        previewSizes.get(i).width * 1.0 / 16 == previewSizes.get(i).height * 1.0 / 9) {
                    previewSize = previewSizes.get(i);
                    break;
                }
            }

            // The auto mode is chosen when listed, and the match ignores case.
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null) {
                for (String mode : focusModes) {
                    if (mode.equalsIgnoreCase("auto")) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        break;
                    }
                }
            }
            // For id 0 continuous video focus, when supported, replaces the auto mode chosen above.
            if (cameraId == 0 && focusModes != null
                    && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            parameters.setRecordingHint(recordingHint);
            // If no size matched, the camera's current preview size is used.
            if (previewSize == null)
                previewSize = parameters.getPreviewSize();
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            // NV21 is requested whatever the camera's default is; PushEngine2 reads it back
            // through getPreviewFormat2.
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            if (DEBUG) Log.i(TAG, "setCameraParameters bef startPreview\t");
            // Preview starts here, so open() returns with the camera already previewing.
            camera.startPreview();
        }
    }

    /**
     * The id is a facing value, checked by hasCamera; the first camera with that facing is opened.
     * Any exception releases a partly opened camera and
     * returns false.
     */
    public boolean open(int cameraId) {
        boolean result = true;
        Log.i(TAG, "openCam");
        if (!hasCamera(cameraId)) {
            Log.e(TAG, "no camera");
            result = false;
        } else {
            // hasCamera has just found a camera with this facing, so findCameraIndex does not
            // return -1 here.
            this.cameraId = findCameraIndex(cameraId);
            Log.i(TAG, "bef releaseCamera");
            try {
                // Any camera already held is released first, since Camera.open fails on a camera
                // that is in use.
                release();
                Log.i(TAG, "bef setCameraParameters");
                camera = Camera.open(this.cameraId);
                // In mode 1 the holder must be attached before parameters are applied and preview
                // is started.
                if (previewMode == 1)
                    camera.setPreviewDisplay(surfaceHolder);
                applyCameraParameters();
            } catch (Exception e) {
                result = false;
                if (camera != null) {
                    Log.e(TAG, "dbg openCam setPreviewDisplay exception = " + e);
                    camera.release();
                    camera = null;
                }
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Does nothing when no camera is open. Callbacks, texture, buffers and the display are
     * detached before release(); a failure in setPreviewTexture is swallowed so that the release
     * still happens.
     */
    public void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            try {
                camera.setPreviewTexture(null);
            } catch (Exception e) {
            }
            camera.addCallbackBuffer(null);
            if (previewMode == 1) {
                try {
                    camera.setPreviewDisplay(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * Switches to torch only when the camera lists torch mode and torch is not already on;
     * otherwise the parameters are left untouched.
     */
    public void enableTorch() {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (params != null) {
                List<String> flashModes = params.getSupportedFlashModes();
                if (flashModes != null) {
                    String flashMode = params.getFlashMode();
                    if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                        // Turn on the flash
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(params);
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs when the camera lists flash modes but does not list off.
     */
    public void disableTorch() {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();

            if (params != null) {
                List<String> flashModes = params.getSupportedFlashModes();
                String flashMode = params.getFlashMode();
                if (flashModes != null) {
                    if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                        // Turn off the flash
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(params);
                        } else {
                            Log.e(TAG, "FLASH_MODE_OFF not supported");
                        }
                    }
                }
            }
        }
    }

    /**
     * true shows the preview on the view's own surface (mode 1); false leaves it to a texture.
     */
    public void setPreviewType(boolean onSurface) {
        previewMode = onSurface ? 1 : 2;
    }

    /**
     * Focuses on the touched point of the preview view.
     */
    public void focusOnTouch(MotionEvent event) {
        if (surfaceView == null || surfaceView.getWidth() == 0 || surfaceView.getHeight() == 0) {
            return;
        }
        // Maps view pixels onto the camera's -1000..1000 range. Example: a touch at x 270 on a
        // 1080-wide view gives 270*2000/1080 - 1000 = -500.
        setFocus((int) (event.getX() * 2000 / surfaceView.getWidth()) - 1000,
                (int) (event.getY() * 2000 / surfaceView.getHeight()) - 1000);
    }

    /**
     * Focuses on (x, y) in camera coordinates, -1000..1000 on both axes.
     */
    public void setFocus(int x, int y) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() > 0) {
                // The corner is clamped to -1000..900 so that the 100-wide area stays inside
                // -1000..1000. Example: x = 980 gives min(900, 930) = 900, so the area spans
                // 900..1000.
                int left = Math.max(-1000, Math.min(900, x - 50));
                int top = Math.max(-1000, Math.min(900, y - 50));
                List<Camera.Area> areas = new ArrayList<Camera.Area>();
                areas.add(new Camera.Area(new Rect(left, top, left + 100, top + 100), 1000));
                params.setFocusAreas(areas);
                camera.setParameters(params);
            }
            // Any running focus is cancelled before a new one starts. Exceptions from the
            // parameter or focus calls are logged, not thrown.
            camera.cancelAutoFocus();
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            Log.e(TAG, "setFocus failed", e);
        }
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Returns -1 when no camera is open; otherwise reads the live parameters, which
     * applyCameraParameters sets to NV21.
     */
    public int getPreviewFormat2() {
        if (camera == null)
            return -1;
        else
            return camera.getParameters().getPreviewFormat();
    }

    /**
     * The size chosen by the last applyCameraParameters call; null before the first open, and kept
     * after release().
     */
    public Camera.Size getPreviewSize() {
        return previewSize;
    }

	/**
	 * True if any camera reports this facing. API levels below 9 always give false.
	 */
	private boolean hasCamera(int zType) {
		if (getSdkVersion() >= 9 ) {
			int zNumberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		    for (int zIdx = 0; zIdx < zNumberOfCameras; zIdx++) {
		    	Camera.getCameraInfo(zIdx, cameraInfo);
		    	if(zType==cameraInfo.facing){
			    	return true;
			    }
		    }
		    return false;
		}  return false;
	}
	
    /**
     * Index of the first camera with this facing, or -1 when there is none.
     */
    private int findCameraIndex(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int idx = 0; idx < Camera.getNumberOfCameras(); idx++) {
            Camera.getCameraInfo(idx, cameraInfo);
            if (facing == cameraInfo.facing) {
                return idx;
            }
        }
        return -1;
    }

	public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
