/*
 * Drives a legacy android.hardware.Camera whose preview is shown in the given SurfaceHolder, and
 * passes every NV21 preview frame to a CameraFrameListener. openFrontCamera and openBackCamera
 * pick an id and call open. open frees any previous camera, sets orientation, size, format and a
 * reusable callback buffer, starts the preview and records the camera's CameraInfo. switchCamera
 * reads that CameraInfo to choose the opposite side, togglePreview stops or restarts the preview
 * on the open camera, and release or close free the camera. The flash flag is worked out on each
 * open and gates the torch calls.
 */
package com.galmeto.meshow.room.onmic;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.view.SurfaceHolder;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.List;

class CameraController implements Camera.PreviewCallback{
	private static final String TAG = CameraController.class.getSimpleName();
	private Context context;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	/**
	 * Index of the camera chosen by findCameraId; close sets it to -1.
	 */
	int cameraId;
	private Camera.CameraInfo cameraInfo;
	private boolean flashSupported;
	private CameraFrameListener frameListener;
	private boolean previewing;
	private boolean torchOn;

	public void setFrameListener(CameraFrameListener frameListener)
	{
		this.frameListener = frameListener;
	}

	public interface CameraFrameListener
	{
		public void onFrontCameraChanged(boolean isFrontCamera);
		public void onFrame(byte[] frame);
	}

	public CameraController(Context context, SurfaceHolder surfaceHolder) {
		this.context = context;
		this.surfaceHolder = surfaceHolder;
	}

	public boolean openFrontCamera() {
		cameraId = findCameraId(true);
		return open();
	}

	public boolean openBackCamera() {
		cameraId = findCameraId(false);
		return open();
	}

	/**
	 * Returns false when no camera has been opened, since cameraInfo is only set by open and is
	 * cleared by release.
	 */
	public boolean switchCamera() {
		CameraInfo cameraInfo = getCameraInfo();
		if (cameraInfo != null) {
			return (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) ? openBackCamera()
					: openFrontCamera();
		} else {
			return false;
		}
	}

	public void setTorch(boolean on) {
		if (camera != null && flashSupported) {
			Parameters parameters = camera.getParameters();
			List<String> flashmodes = parameters.getSupportedFlashModes();
			if (flashmodes != null && flashmodes.contains(Parameters.FLASH_MODE_TORCH)) {
				try {
					if (on) {
						parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
					} else {
						parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
					}
					// torchOn is set before setParameters, so a rejected change falls back to
					// false in the catch.
					torchOn = on;
					camera.setParameters(parameters);
				} catch (Exception e) {
					e.printStackTrace();
					torchOn = false;
				}
			}
		}

	}

	public Parameters getParameters() {
		return camera != null ? camera.getParameters() : null;
	}

	public CameraInfo getCameraInfo() {
		return cameraInfo;
	}

	/**
	 * With no camera this opens one and returns whether opening succeeded; otherwise it returns
	 * the new preview state.
	 */
	public boolean togglePreview() {
		if (camera == null) {
			if (!open()) {
				return false;
			}
		}else {
			if(previewing)
			{
				setTorch(false);
				camera.stopPreview();
				previewing = false;
			}
			else
			{
				camera.startPreview();
				Camera.Size size = camera.getParameters().getPreviewSize();
				// Restarting the preview registers a fresh callback buffer, sized the same way as
				// the one in open.
				camera.addCallbackBuffer(new byte[size.width * size.height * 2]);
				camera.setPreviewCallbackWithBuffer(this);
				previewing = true;
			}
			return previewing;
		}

		return true;
	}

	public boolean isPreviewing() {
		return previewing;
	}

	public boolean isTorchOn() {
		// The torch is reported as on only while the current camera supports it.
		return torchOn & flashSupported;
	}

	public boolean isFrontCamera() {
		return cameraInfo != null ? (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				: false;
	}

	public boolean isFlashSupported() {
		return flashSupported;
	}

	public boolean open() {
		if (hasCamera()) {
			try {
				// Any earlier camera is released first, which also clears cameraInfo and
				// previewing until this open succeeds.
				release();

				camera = Camera.open(cameraId);

				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(surfaceHolder);
				Parameters parameters = camera.getParameters();
				updateFlashSupport(parameters);

				List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
				// 640x480 is chosen only if the camera lists it; otherwise the camera's default
				// preview size stays.
				for (int i = 0; i < previewSizes.size(); i++) {
					DebugLog.error(TAG, "size:" + previewSizes.get(i).width + " " + previewSizes.get(i).height);
					if(previewSizes.get(i).width == 640 && previewSizes.get(i).height == 480)
					{
						parameters.setPreviewSize(640, 480);
						break;
					}
				}

				parameters.setPreviewFormat(ImageFormat.NV21);
				camera.setParameters(parameters);

				// The parameters are read back so the buffer matches the size the camera accepted:
				// at 640x480 it is 640 * 480 * 2 = 614400 bytes, more than the 460800 bytes an
				// NV21 frame of that size needs.
				Camera.Parameters parameters2 = camera.getParameters();
				DebugLog.error(TAG, "==============rotate = " + parameters2.get("rotation"));
				Camera.Size previewSize = parameters2.getPreviewSize();
				camera.addCallbackBuffer(new byte[previewSize.width * previewSize.height * 2]);
				camera.setPreviewCallbackWithBuffer(this);
				camera.startPreview();
				{
					cameraInfo = new CameraInfo();
					Camera.getCameraInfo(cameraId, cameraInfo);
					if(frameListener != null) {
						frameListener.onFrontCameraChanged(cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT);
					}
				}
				previewing = true;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure open returns false with previewing cleared.
				previewing = false;
			}
		}
		return false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if(frameListener != null)
		{
			frameListener.onFrame(data);
		}
		// The same array goes back to the camera as soon as the listener returns, so a listener
		// that keeps frame data must copy it.
		camera.addCallbackBuffer(data);
	}

	public void release() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
		cameraInfo = null;
		previewing = false;
	}

	private int findCameraId(boolean isFront) {
		// Falls back to id 0 when no camera faces the requested way, so on a device whose only
		// camera is a back camera at id 0, a front request opens that back camera.
		int cameraId = 0;
		int numberOfCameras = getCameraCount();
		CameraInfo cameraInfo = new CameraInfo();

		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (isFront) {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					cameraId = i;
					break;
				}
			} else {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					cameraId = i;
					break;
				}
			}
		}
		return cameraId;
	}

	private boolean hasCamera() {
		return getCameraCount() > 0;
	}

	private int getCameraCount() {
		return RoomCommonUtils.getCameraCount(context.getApplicationContext());
	}

	private void updateFlashSupport(Parameters parameters) {
		List<String> flashmodes = parameters.getSupportedFlashModes();
		// Flash counts as supported only when torch mode is listed and
		// RoomCommonUtils.hasCameraFlash also returns true.
		flashSupported = flashmodes != null && flashmodes.contains(Parameters.FLASH_MODE_TORCH);
		flashSupported = flashSupported
				&& RoomCommonUtils.hasCameraFlash(context.getApplicationContext());
	}

	public void close() {
		release();
		// With -1 stored, openFrontCamera or openBackCamera has to choose an id again before open
		// can use one.
		cameraId = -1;
	}

}
