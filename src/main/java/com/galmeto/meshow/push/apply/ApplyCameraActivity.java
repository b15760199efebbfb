/*
 * Runs a full-screen camera for taking one photo with the front or back lens, chosen by the
 * "orientation" extra (frontOrientation or backOrientation). onResume opens the camera and starts
 * the preview, onPause releases it, and switchCamera swaps lenses in between. configureCamera
 * sizes both the picture and the SurfaceView from the chosen picture size. A shot is decoded,
 * rotated, scaled to the preview area, saved as JPEG and then shown in ApplyShowPicActivity. When
 * that screen returns RESULT_OK, the saved path is handed back to this activity's caller under
 * "img_path".
 */
package com.galmeto.meshow.push.apply;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.io.IOException;
import java.util.List;

public class ApplyCameraActivity extends BaseActivity implements SurfaceHolder.Callback {
	
	// view
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private ImageView exitView;
	private ImageView flashView;
	private ImageView switchView;
	private ImageView takeView;
	private View frontBackground;
	private View backBackground;
	private TextView tipsView;
	private CustomProgressDialog loadingDialog;
	
	// data
	private Context context;
	/**
	 * Read once in onCreate. screenWidth sets both the preview width and the width of the saved
	 * picture.
	 */
	private int screenWidth, screenHeight;
	private Handler handler;
	private String savedPath;

	// camera 
	private Camera camera;
	/**
	 * Set on each configureCamera call, and previewHeight is derived from it.
	 */
	private Camera.Size pictureSize;
	/**
	 * Index passed to Camera.open. It stays 0 until onResume or switchCamera picks a lens, and 0
	 * is also what findCameraId returns when no camera faces the requested way.
	 */
	private int cameraId;
	private Camera.CameraInfo cameraInfo;
	/**
	 * Height the SurfaceView is given and also the height the captured bitmap is scaled to, so the
	 * saved image matches what was on screen.
	 */
	private int previewHeight;
	/**
	 * 1 while the torch is meant to be on and 0 otherwise. Only the back camera uses it.
	 */
	private int flashMode = 0;
	
	/**
	 * Taken from the intent, compared with frontOrientation and backOrientation, and forwarded to
	 * ApplyShowPicActivity as "ori".
	 */
	private int orientation;
	
	private final int frontOrientation = 11;
	private final int backOrientation = 12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_activity_apply_carmera);
		
		// The default 0 matches neither constant. In that case onResume sets no tips or
		// backgrounds and opens camera 0.
		orientation = getIntent().getIntExtra("orientation", 0);
		
		initViews();
		
		readScreenSize();
	}
	
	private void initViews() {
		context = this;
		handler = new Handler();
		
		surfaceView = (SurfaceView) findViewById(R.id.kk_apply_camera_surfaceview);
		surfaceHolder = surfaceView.getHolder();
		// Surface events are routed to this activity, and only surfaceChanged acts on them.
		surfaceHolder.addCallback(this);
		
		exitView = (ImageView) findViewById(R.id.kk_apply_camera_exit_iamge);
		exitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		flashView = (ImageView) findViewById(R.id.kk_apply_camera_flash_iamge);
		flashView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFlash();
			}
		});
		
		switchView = (ImageView) findViewById(R.id.kk_apply_camera_switch_iamge);
		switchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchCamera();
			}
		});
		
		takeView = (ImageView) findViewById(R.id.kk_apply_camera_take_iamge);
		exitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		takeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until onResume has opened a camera, and also when that open
				// failed.
				if (camera == null) return;
				showLoading("");
				// Camera.takePicture throws RuntimeException synchronously, for example when the
				// preview is not running. Catching it here dismisses the dialog, which would
				// otherwise stay up.
				try {
					takePicture();
				} catch (RuntimeException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}
		});
		
		frontBackground = findViewById(R.id.kk_apply_camera_front_backgound);
		backBackground = findViewById(R.id.kk_apply_camera_backbackgound);
		tipsView = (TextView) findViewById(R.id.kk_apply_camera_tips);
	}
	
	/**
	 * Starts an asynchronous capture. All the work happens in the JPEG callback, which also
	 * dismisses the loading dialog that the caller showed.
	 */
	private void takePicture() {
        if (camera != null) {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    Bitmap orientedBitmap = CameraHelper2.getInstance().rotateBitmapForCamera(cameraId, bitmap);
                    // Scales to the preview area. For example, screenWidth 720 and previewHeight
                    // 1280 give a 720x1280 bitmap whatever the camera's raw size was.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(orientedBitmap, screenWidth, previewHeight, true);
                    // Copies the whole scaled bitmap (same origin and same size), so bitmap2 holds
                    // the same pixels.
                    Bitmap bitmap2 = Bitmap.createBitmap(scaledBitmap, 0, 0, screenWidth, previewHeight);
                    
                    // A millisecond timestamp names each file, so successive shots get different
                    // paths.
                    savedPath = AppConfig.applyCacheDir + System.currentTimeMillis() + ".jpg";

                    BitmapUtils.saveBitmapAndScan(context, bitmap2, savedPath, 80);

                    if (!bitmap.isRecycled()) {
                    	bitmap.recycle();
                    }
                    
                    if (!bitmap2.isRecycled()) {
                    	bitmap2.recycle();
                    }
                    
                    dismissLoading();
                    
                    Intent intent = new Intent(context, ApplyShowPicActivity.class);
                    intent.putExtra("img_path", savedPath);
                    intent.putExtra("ori", orientation);
                    // Request code 9 is not checked in onActivityResult; only the result code
                    // matters there.
                    startActivityForResult(intent, 9);
                    DebugLog.debug("bitmapWidth==", "" + bitmap.getWidth());
                    DebugLog.debug("bitmapHeight==", "" + bitmap.getHeight());
                }
            });
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any result other than RESULT_OK, such as a back press on the preview screen, leaves this
    	// activity open so the user can shoot again.
    	switch (resultCode) {
		case RESULT_OK:
			// savedPath is set only after a shot has been saved, so a result that arrives before
			// any shot is ignored.
			if (!TextUtils.isEmpty(savedPath)) {
				Intent intent = new Intent();
				intent.putExtra("img_path", savedPath);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void toggleFlash() {
		// The front camera gets no torch, and flashView is hidden while the front camera is in
		// use.
		if (cameraId == findCameraId(true)) return;
		switch (flashMode) {
		case 0:
			flashMode = 1;
			flashView.setImageResource(R.drawable.kk_apply_camera_flash_p);
			CameraHelper2.getInstance().turnOnTorch(camera);
			break;
		case 1:
			flashMode = 0;
			flashView.setImageResource(R.drawable.kk_apply_camera_flash_n);
			CameraHelper2.getInstance().turnOffTorch(camera);
			break;
		}
	}
	
	private void readScreenSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		DebugLog.info("ApplyCameraActivity", "screenWidth : =" + screenWidth);
		DebugLog.info("ApplyCameraActivity", "screenHeight : =" + screenHeight);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Restarts the preview with fresh parameters and layout whenever the surface changes.
		// Before a camera is open there is nothing to restart.
		if (camera != null) {
			camera.stopPreview();
			startPreview(camera, holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	
	/**
	 * Releases the current camera first, because the camera can be held by only one client.
	 * Switching to the back lens resets the torch state to off and shows its button; switching to
	 * the front lens hides the button.
	 */
	public void switchCamera() {
        releaseCamera();
        if (cameraId == findCameraId(true)) {
        	flashMode = 0;
        	flashView.setVisibility(View.VISIBLE);
        	flashView.setImageResource(R.drawable.kk_apply_camera_flash_n);
    		cameraId = findCameraId(false);
        } else {
        	cameraId = findCameraId(true);
        	flashView.setVisibility(View.GONE);
        }
        // openCamera returns null on failure, and startPreview then does nothing.
        camera = openCamera(cameraId);
        if (surfaceHolder != null) startPreview(camera, surfaceHolder);
    }
	
	private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling the field lets onResume see that the camera has to be reopened.
            camera = null;
        }
    }
	
	/**
	 * Camera.open throws when the lens is in use or unavailable. The error is logged and null is
	 * returned, so every caller must cope with null.
	 */
	private Camera openCamera(int cameraId) {
        Camera cam = null;
        try {
            cam = Camera.open(cameraId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cam;
    }
	
	private void startPreview(Camera camera, SurfaceHolder surfaceHolder) {
        if (camera != null && surfaceHolder != null) {
            try {
                // Parameters and the SurfaceView size are set before the display is attached and
                // the preview starts, because the preview size cannot change while a preview is
                // running.
                configureCamera(camera);
                camera.setPreviewDisplay(surfaceHolder);
                CameraHelper2.getInstance().setCameraDisplayOrientation(this, cameraId, camera);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
	
	private void configureCamera(Camera camera) {
        if (camera != null) {
        	Camera.Parameters parameters = camera.getParameters();
    		List<String> supportedFocusModes = parameters.getSupportedFocusModes();
    		// Continuous picture focus is applied only when the device lists it; otherwise the
    		// default focus mode stays.
    		if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
    			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    		}
    		
    		Camera.Size previewSize = CameraHelper2.getInstance().selectPreviewSize(parameters.getSupportedPreviewSizes(), 800);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            
            pictureSize = CameraHelper2.getInstance().selectPictureSize(parameters.getSupportedPictureSizes(), 800);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            
            camera.setParameters(parameters);
            
            DebugLog.debug("mSurfaceView", surfaceView.getWidth() + "---" + surfaceView.getHeight());

            // Keeps the picture's aspect ratio across the screen width. Camera sizes are
            // landscape, so width over height gives the portrait height. For example, a 1280x720
            // picture on a 720-pixel-wide screen gives 720 * 1280 / 720 = 1280. Multiplying before
            // dividing keeps the integer division from losing precision.
            previewHeight = screenWidth * pictureSize.width / pictureSize.height;
            
            // Centred in the FrameLayout, so any leftover screen height is split between the space
            // above and below.
            FrameLayout.LayoutParams parames = new FrameLayout.LayoutParams(screenWidth, previewHeight);
            parames.gravity = Gravity.CENTER;
            surfaceView.setLayoutParams(parames);
        }
    }
	
	/**
	 * Scans cameras in index order and returns the first one facing the requested way, or 0 if
	 * none does. It also overwrites the shared cameraInfo field with the last camera queried.
	 */
	private int findCameraId(boolean isFront) {
        int cameraId = 0;
        int numberOfCameras = RoomCommonUtils.getCameraCount(context.getApplicationContext());
        cameraInfo = new Camera.CameraInfo();
        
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
	
	@Override
	protected void onResume() {
		super.onResume();
		// camera is null on the first resume and after onPause has released it. So the lens, tips
		// and background are reapplied each time the activity comes back.
		if (camera == null) {
			if (orientation == frontOrientation) {
				tipsView.setText(R.string.kk_apply_carmea_front_tip);
				backBackground.setVisibility(View.GONE);
				frontBackground.setVisibility(View.VISIBLE);
				
				cameraId = findCameraId(true);
				flashView.setVisibility(View.GONE);
			} else if(orientation == backOrientation) {
				tipsView.setText(R.string.kk_apply_carnea_back_tip);
				backBackground.setVisibility(View.VISIBLE);
				frontBackground.setVisibility(View.GONE);
				
				cameraId = findCameraId(false);
				flashView.setVisibility(View.VISIBLE);
			}
			
			camera = openCamera(cameraId);
	        if (surfaceHolder != null) startPreview(camera, surfaceHolder);
			// The torch state is lost when the camera is released, so it is turned on again if the
			// user had it on for the back camera.
			if (camera != null && flashMode == 1 && cameraId != findCameraId(true)) {
				CameraHelper2.getInstance().turnOnTorch(camera);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Releasing in onPause frees the camera for other apps while this screen is hidden.
		releaseCamera(); 
	}
	
	@Override
	protected void onDestroy() {
		releaseCamera();
        
        if (surfaceView != null ) {
        	surfaceView.removeCallbacks(null);
        	surfaceView = null;
        }
        
        if (context != null) {
        	context = null;
        }
		
        // Dismissing before super.onDestroy keeps the dialog's window from outliving the activity.
        dismissLoading();
        
		super.onDestroy();
	}
	
	/**
	 * The message only takes effect on the first call, because createLoadingDialog builds the
	 * dialog once and then reuses it.
	 */
	public void showLoading(String msg) {
        createLoadingDialog(msg);
		loadingDialog.show();
    }
	
	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	public void createLoadingDialog(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new CustomProgressDialog(this);
			loadingDialog.setMessage(msg);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
	}
	
}
