/*
 * Captures a photo of one side of an ID document through the legacy Camera API and hands the saved
 * file path back to the caller. onResume opens a camera and starts a preview on the SurfaceView,
 * onPause releases it, and surfaceChanged restarts the preview. The capture button decodes the
 * JPEG, rotates it, centre-crops it to a 1.58 width-to-height frame and saves it, then opens
 * ApplyShowPicActivity; when that screen returns RESULT_OK, the saved path is returned as
 * "img_path". The camera, cameraId and flashMode fields are shared by the flash, switch and
 * preview code.
 */
package com.galmeto.meshow.payee.verifyIdCard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.push.apply.ApplyShowPicActivity;
import com.galmeto.meshow.push.apply.BitmapUtils;
import com.galmeto.meshow.push.apply.CameraHelper2;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.io.IOException;
import java.util.List;

public class VerifyCameraActivity extends BaseActivity implements SurfaceHolder.Callback {

    private SurfaceView surfaceView;                                // 相机预览
    private ImageView exitImage;                                    /**退出图片*/
    private ImageView flashImage;                                   //闪光灯
    private ImageView takeImage;                                    //拍摄

    private Context context;
    private int screenWidth;                                        /** 屏幕宽度 */
    private int screenHeight;                                       /** 屏幕高度 */
    private SurfaceHolder surfaceHolder;
    private Camera camera;                                          //创建相机实例
    private int cameraId;                                           //摄像机id
    /**
     * Compared with frontOrientation and backOrientation in onResume to pick the tip text and
     * flash visibility, and forwarded to the preview screen as "ori".
     */
    private int orientation;                                        //拍摄的证件面（正面/反面）
    private int previewHeight;                                      // 预览尺寸
    /**
     * Chosen in setCameraParameters; its width and height set the height of the preview surface.
     */
    private Camera.Size pictureSize;                                // 拍摄的照片大小
    /**
     * 0 means torch off and 1 means on; the value outlives onPause, so onResume can turn the torch
     * back on.
     */
    private int flashMode = 0;                                      //闪光灯关闭
    private CustomProgressDialog progressDialog;                    /**进度框*/
    private ImageView switchImage;
    /**
     * Values of the "orientation" extra that select the front or back side of the document.
     */
    private final int frontOrientation = 11;
    private final int backOrientation = 12;
    /**
     * Path of the last saved capture; onActivityResult only returns a result when it is non-empty.
     */
    private String imagePath;
    private TextView tipsView;    
    private CameraInfo cameraInfo;                                  //相机信息类实例

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_verify_id_camera);
        // Defaults to 0, which matches neither side value, so onResume then leaves the tip text
        // and flash visibility untouched and keeps cameraId at 0.
        orientation = getIntent().getIntExtra("orientation", 0);
        initViews();
        // The screen width is needed later for both the crop margin and the preview height.
        initScreenSize();
    }


    private void initViews() {
        context = this;
        surfaceView = (SurfaceView) findViewById(R.id.kk_apply_camera_surfaceview);
        surfaceHolder = surfaceView.getHolder();
        // Registers this activity for surface callbacks so the preview can be restarted when the
        // surface changes.
        surfaceHolder.addCallback(this);
        exitImage = (ImageView) findViewById(R.id.kk_apply_camera_exit_iamge);
        exitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        flashImage = (ImageView) findViewById(R.id.kk_apply_camera_flash_iamge);
        flashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });
        switchImage = (ImageView) findViewById(R.id.kk_apply_camera_switch_iamge);
        switchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
        takeImage = (ImageView) findViewById(R.id.kk_apply_camera_take_iamge);
        exitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        takeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while no camera is open, for example after Camera.open failed.
                if (camera == null) {
                    return;
                }
                // The dialog stays up until the picture callback finishes; if takePicture throws a
                // RuntimeException right away, it is dismissed here instead.
                showProgress("");
                try {
                    takePicture();
                } catch (RuntimeException e) {
                    dismissProgress();
                    e.printStackTrace();
                }
            }
        });
        tipsView = (TextView) findViewById(R.id.kk_apply_camera_tips);
    }


    /**
     * onPictureTaken runs later, after the shot, so all decoding, saving and navigation happen
     * inside the callback.
     */
    private void takePicture() {
        if (camera != null) {
            camera.takePicture(null, null, new PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // The rotation depends on the cameraId that took the shot, so switching
                    // cameras changes how the result is turned.
                    Bitmap rotatedBitmap = CameraHelper2.getInstance().rotateBitmapForCamera(cameraId, bitmap);
                    // 按证件比例裁剪照片并压缩保存
                    int newWidth = (int) (rotatedBitmap.getWidth()
                            * (1.0f - (float) CommonUtil.dpToPx(18.0f) / screenWidth));
                    // newWidth keeps the rotated width less an 18 dp share of the screen width,
                    // and the height follows a 1.58 ratio; for example, a 1080 px wide bitmap on a
                    // 1080 px screen where 18 dp is 54 px gives 1080 × 0.95 = 1026 wide and 1026 /
                    // 1.58 ≈ 649 high.
                    int newHeight = (int) (newWidth / 1.58f);
                    Bitmap croppedBitmap = BitmapUtils.centerCropBitmap(rotatedBitmap,
                            newWidth, newHeight);
                    // A millisecond timestamp names each file, so successive captures get separate
                    // paths in the cache folder.
                    imagePath = AppConfig.CACHE_IMAGE_PATH + System.currentTimeMillis()
                            + ".jpg";
                    BitmapUtils.saveBitmapAndScan(context, croppedBitmap, imagePath, 80);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    if (!croppedBitmap.isRecycled()) {
                        croppedBitmap.recycle();
                    }
                    dismissProgress();

                    Intent intent = new Intent(context, ApplyShowPicActivity.class);
                    intent.putExtra("img_path", imagePath);
                    intent.putExtra("ori", orientation);
                    // Request code 9 is not checked in onActivityResult; only the result code
                    // decides what happens.
                    startActivityForResult(intent, 9);
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHight = bitmap.getHeight();
                    DebugLog.debug("bitmapWidth==", "" + bitmapWidth);
                    DebugLog.debug("bitmapHeight==", "" + bitmapHight);
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves this screen open, so the user can shoot again.
        switch (resultCode) {
            case RESULT_OK:
                if (!TextUtils.isEmpty(imagePath)) {
                    Intent resultData = new Intent();
                    resultData.putExtra("img_path", imagePath);
                    setResult(RESULT_OK, resultData);
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void toggleFlash() {
        // The torch is only toggled when the active camera is not the one findCameraId(true)
        // reports as front-facing; flashMode and the icon flip together between 0 and 1.
        if (cameraId != findCameraId(true)) {
            switch (flashMode) {
                case 0:
                    flashMode = 1;
                    flashImage.setImageResource(R.drawable.kk_apply_camera_flash_p);
                    CameraHelper2.getInstance().turnOnTorch(camera);
                    break;
                case 1:
                    flashMode = 0;
                    flashImage.setImageResource(R.drawable.kk_apply_camera_flash_n);
                    CameraHelper2.getInstance().turnOffTorch(camera);
                    break;
            }
        }
    }


    private void initScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        DebugLog.info("VerifyCameraActivity", "screenWidth : =" + screenWidth);
        DebugLog.info("VerifyCameraActivity", "screenHeight : =" + screenHeight);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stops and restarts the preview so the parameters and surface layout are applied again
        // after the surface changes; nothing happens before a camera is open.
        if (camera != null) {
            camera.stopPreview();
            startPreview(camera, holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    public void switchCamera() {
        // The current camera has to be released before Camera.open can take another one.
        releaseCamera();
        // Going from front to back resets flashMode to 0 and shows the off icon for the newly
        // opened camera; going to front hides the flash button.
        if (cameraId == findCameraId(true)) {
            flashMode = 0;
            flashImage.setVisibility(View.VISIBLE);
            flashImage.setImageResource(R.drawable.kk_apply_camera_flash_n);
            cameraId = findCameraId(false);
        } else {
            cameraId = findCameraId(true);
            flashImage.setVisibility(View.GONE);
        }
        camera = openCamera(cameraId);
        if (surfaceHolder != null) {
            startPreview(camera, surfaceHolder);
        }
    }


    private void releaseCamera() {
        if (camera != null) {
            // Clears the preview callback, stops and releases the camera, then nulls the field, so
            // later null checks treat the camera as closed.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }


    /**
     * Returns null when Camera.open throws, for example when the camera is busy or the index is
     * invalid; callers must handle that null.
     */
    private Camera openCamera(int index) {
        Camera camera = null;
        try {
            camera = Camera.open(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return camera;
    }

    private void startPreview(Camera camera, SurfaceHolder holder) {
        // Returns quietly when opening failed or there is no holder.
        if (camera == null || holder == null) {
            return;
        }
        try {
            // Parameters are applied first, then the display is attached and its orientation set,
            // and startPreview comes last; only the IOException from setPreviewDisplay is caught
            // here.
            setCameraParameters(camera);
            camera.setPreviewDisplay(holder);
            CameraHelper2.getInstance().setCameraDisplayOrientation(this, cameraId, camera);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setCameraParameters(Camera camera) {
        if (camera == null) {
            return;
        }

        Camera.Parameters parameters = camera.getParameters();
        // 对焦模式设置
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus is used only when the device lists it; otherwise the default
        // focus mode stays.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // 设置预览尺寸
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        Camera.Size previewSize = null;
        // Both sizes are picked by CameraHelper2 from the supported lists with the same argument,
        // 800; the chosen picture size also sets the surface height below.
        previewSize = CameraHelper2.getInstance().selectPreviewSize(previewSizes, 800);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        // 设置输出的图片尺寸
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        pictureSize = CameraHelper2.getInstance().selectPictureSize(pictureSizes, 800);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        camera.setParameters(parameters);
        DebugLog.debug("mSurfaceView", surfaceView.getWidth() + "---" + surfaceView.getHeight());
        // 根据设置的尺寸重新调整预览的尺寸
        previewHeight = (screenWidth * pictureSize.width) / pictureSize.height;
        //surfaceView将会居中显示
        LayoutParams layoutParams = new LayoutParams(screenWidth, previewHeight);
        // previewHeight scales the screen width by the picture's width-to-height ratio; for
        // example, screenWidth 1080 and a 1920x1080 picture size give 1080 × 1920 / 1080 = 1920
        // px, and the surface is centred in its FrameLayout parent.
        layoutParams.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(layoutParams);
    }


    /**
     * Returns the index of the first camera facing front when flag is true, or back when false,
     * and 0 when none matches; it also overwrites the shared cameraInfo.
     */
    private int findCameraId(boolean flag) {
        int cameraCount = RoomCommonUtils.getCameraCount(context.getApplicationContext());
        cameraInfo = new CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (flag) {
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    return i;
                }
            } else {
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                    return i;
                }
            }
        }
        return 0;
    }


    /**
     * Opens a camera only if none is held, and onPause releases it, so this normally runs on each
     * return to the screen. Both side values select the back camera and differ only in tip text
     * and flash visibility.
     */
    protected void onResume() {
        super.onResume();
        if (camera == null) {
            if (orientation == frontOrientation) {
                tipsView.setText(R.string.kk_payee_verify_id_camera_front_tip);
                cameraId = findCameraId(false);
                flashImage.setVisibility(View.GONE);
            } else if (orientation == backOrientation) {
                tipsView.setText(R.string.kk_payee_verify_id_camera_back_tip);
                cameraId = findCameraId(false);
                flashImage.setVisibility(View.VISIBLE);
            }
            camera = openCamera(cameraId);
            if (surfaceHolder != null) {
                startPreview(camera, surfaceHolder);
            }
            // Turns the torch back on when it was on before the pause and the camera is not
            // front-facing.
            if (camera != null && flashMode == 1 && cameraId != findCameraId(true)) {
                CameraHelper2.getInstance().turnOnTorch(camera);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }


    protected void onDestroy() {
        // Releases the camera, drops the view and context references and closes any progress
        // dialog before the activity goes away.
        releaseCamera();
        if (surfaceView != null) {
            surfaceView.removeCallbacks(null);
            surfaceView = null;
        }
        if (context != null) {
            context = null;
        }
        dismissProgress();
        super.onDestroy();
    }


    /**
     * 显示进度框
     */
    public void showProgress(String msg) {
        initProgress(msg);
        progressDialog.show();
    }


    /**
     * 消失进度框
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    public void initProgress(String msg) {
        // The dialog is created once; msg is only applied on creation, so messages passed to later
        // showProgress calls are ignored.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.setMessage(msg);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }
}
