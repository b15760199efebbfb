/*
 * Opens a camera through CameraCapture2, registers itself as the preview callback and passes each
 * preview frame to an optional camDataInterface listener, together with the preview size read at
 * start. stopPreview releases and clears the capture object and startPreview builds a new one, so
 * the two can alternate.
 */
package com.galmeto.engine.render;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;

import com.galmeto.engine.push2.CameraCapture2;

/**
 * 相机采集控制类
 *
 */
public class KKCameraPreview implements Camera.PreviewCallback {
	private static String TAG = KKCameraPreview.class.getSimpleName();

	private CameraCapture2 mCamCapture = null;
	private Camera.Size mPreviewSize = null;
	private camDataInterface mCamDataInterface = null;
	private SurfaceView mSurfaceView = null;
	private Context mContext = null;

	/**
	 * Receives each raw preview frame with its width and height.
	 */
	public interface camDataInterface{
		void camDataCallback(byte[] data, int width, int height);
	}

	public KKCameraPreview(SurfaceView sv, Context context){
		mSurfaceView = sv;
		mContext = context;
		if(mCamCapture == null){
			mCamCapture = new CameraCapture2(sv, context);
		}
	}
	
	/**
	 * Sets the display orientation and stores the camera's current preview size for frame
	 * callbacks.
	 */
	public void startPreview(int resolution, int displayOrientation){
		if(mCamCapture == null){
			mCamCapture = new CameraCapture2(mSurfaceView, mContext);
		}
		if(mCamCapture != null){
			mCamCapture.setPreviewType(true);
			if(!mCamCapture.open(resolution)){
				Log.i(TAG, "KKCameraPreview openCam failed!");
			}
			mCamCapture.getCamera().setDisplayOrientation(displayOrientation);
			mCamCapture.getCamera().setPreviewCallback(this);
		}
		// mCamCapture is recreated above if stopPreview has cleared it.
		Camera.Size preSize = mCamCapture.getCamera().getParameters().getPreviewSize();
		if(mPreviewSize != preSize)
			mPreviewSize = preSize;
	}

	public void stopPreview(){
		if(mCamCapture != null){
			// startPreview creates a new capture object after this.
			mCamCapture.release();
			mCamCapture = null;
		}
	}

	public camDataInterface getCamDataInterface() {
		return mCamDataInterface;
	}

	public void setCamDataInterface(camDataInterface mCamDataInterface) {
		this.mCamDataInterface = mCamDataInterface;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		camera.addCallbackBuffer(data);
		if(mCamDataInterface != null){
			// mPreviewSize is set in startPreview, which also registers this callback, so it is
			// present whenever frames arrive.
			mCamDataInterface.camDataCallback(data, mPreviewSize.width, mPreviewSize.height);
		}
	}
}
