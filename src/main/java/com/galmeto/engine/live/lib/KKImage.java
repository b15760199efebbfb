package com.galmeto.engine.live.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceView;

import com.galmeto.engine.kklivepush.KKLiveEngine;
import com.galmeto.engine.push.PushEngine;
import com.galmeto.engine.render.KKImageRenderer;
import com.galmeto.filter.curve.Rotation2;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Camera preview through a KKImageFilter onto a GLSurfaceView. With soft encoding the raw preview
 * frames also go to the push engine.
 */
public class KKImage {
    private static final String TAG = "KKImage";

    private final Context context;
    private final int beautyType;
    private final int effectType;
    private final boolean softEncode;
    private final KKImageRenderer renderer;
    private KKImageFilter filter;
    private GLSurfaceView glView;
    private PushEngine pushEngine;
    private Rotation2 rotation = Rotation2.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private Camera secondCamera;
    private int mainCameraId;
    private Bitmap lastBitmap;

    /** Parameters handed to the beauty preprocessing (the effect engine reads them per frame). */
    private double beautyValue;
    private int beautyKey;
    private String preprocessName;
    private String[] preprocessArgs;
    private Bitmap stickBitmap;
    private float[] stickSize;
    private float[] stickPosition;
    private float stickAngle;

    public KKImage(Context context, int beautyType, int effectType, boolean softEncode) {
        this.context = context;
        this.beautyType = beautyType;
        this.effectType = effectType;
        this.softEncode = softEncode;
        filter = new KKImageFilter();
        renderer = new KKImageRenderer(filter);
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        glView = view;
        renderer.attach(view);
        glView.setEGLContextClientVersion(2);
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        glView.setRenderer(renderer);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glView.requestRender();
    }

    /**
     * Starts the camera's preview into the renderer, turned by the camera's rotation.
     */
    public void setUpCamera(Camera camera, int cameraId, int degrees, boolean flipHorizontal, boolean flipVertical,
                            Context context, int previewFps, boolean needReEdgeCompute) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        mainCameraId = cameraId;
        setRotation(Rotation2.fromInt(degrees), flipHorizontal, flipVertical, cameraId == Camera.CameraInfo.CAMERA_FACING_BACK);
        if (softEncode) {
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    PushEngine engine = pushEngine;
                    if (engine != null) {
                        engine.pushVideoData(data, System.currentTimeMillis());
                    }
                }
            });
        }
        renderer.setUpSurfaceTexture(camera, size.width, size.height);
    }

    public void setFlipHorizontal(boolean flip) {
        flipHorizontal = flip;
        renderer.setRotation(rotation, flipHorizontal, flipVertical);
    }

    public void setRotation(Rotation2 rotation, boolean flipHorizontal, boolean flipVertical, boolean backCamera) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        renderer.setRotation(rotation, flipHorizontal, flipVertical);
    }

    public void releaseKkimage(Camera camera) {
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
        renderer.release(camera);
        closeSeondCam();
    }

    public void setPushEngine(PushEngine engine) {
        pushEngine = engine;
    }

    public void setFilter(KKImageFilter filter) {
        this.filter = filter;
        renderer.setFilter(filter);
    }

    public void setBeautyPara(double value, int key) {
        beautyValue = value;
        beautyKey = key;
        requestRender();
    }

    public void setPreprocess(String name, String[] args, double value, int key) {
        preprocessName = name;
        preprocessArgs = args;
        setBeautyPara(value, key);
    }

    public void setStickPic(String path) {
        setStickPic(path == null ? null : BitmapFactory.decodeFile(path));
    }

    public void setStickPic(Bitmap bitmap) {
        stickBitmap = bitmap;
        requestRender();
    }

    /** Sticker size and position as fractions of the frame, and its angle in degrees. */
    public void setStickData(float[] size, float[] position, float angle) {
        stickSize = size;
        stickPosition = position;
        stickAngle = angle;
        requestRender();
    }

    /**
     * Shows the other camera's preview, width x height, on a second view.
     */
    public void openSecondCam(int width, int height, SurfaceView view, Context context) {
        closeSeondCam();
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        try {
            secondCamera = Camera.open(mainCameraId == 0 ? 1 : 0);
            Camera.Parameters params = secondCamera.getParameters();
            params.setPreviewSize(width, height);
            secondCamera.setParameters(params);
            secondCamera.setPreviewDisplay(view.getHolder());
            secondCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "openSecondCam failed", e);
            closeSeondCam();
        }
    }

    public void closeSeondCam() {
        if (secondCamera != null) {
            secondCamera.stopPreview();
            secondCamera.release();
            secondCamera = null;
        }
    }

    public EGLContext getEglContext() {
        return renderer.getEglContext();
    }

    /** The last frame captured through capture(). */
    public Bitmap getBmp() {
        return lastBitmap;
    }

    /**
     * Reads the next shown frame back and hands it to the callback; false without a view. Where the GL thread draws no
     * frame within timeoutMs (it has no surface yet), the view's picture is copied from the screen instead, else none.
     */
    public boolean capture(final KKLiveEngine.BitmapReadyCallbacks callbacks, int timeoutMs) {
        if (glView == null) {
            return false;
        }
        final AtomicBoolean answered = new AtomicBoolean();
        final KKImageRenderer.CaptureCallback captured = new KKImageRenderer.CaptureCallback() {
            @Override
            public void onCaptured(Bitmap bitmap) {
                if (answered.compareAndSet(false, true)) {
                    lastBitmap = bitmap;
                    if (callbacks != null) {
                        callbacks.onBitmapReady(bitmap);
                    }
                }
            }
        };
        renderer.capture(captured);
        final Handler main = new Handler(Looper.getMainLooper());
        final GLSurfaceView view = glView;
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (answered.get()) {
                    return;
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || view.getWidth() <= 0 || view.getHeight() <= 0) {
                    captured.onCaptured(null);
                    return;
                }
                final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                try {
                    PixelCopy.request(view, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                        @Override
                        public void onPixelCopyFinished(int result) {
                            captured.onCaptured(result == PixelCopy.SUCCESS ? bitmap : null);
                        }
                    }, main);
                } catch (IllegalArgumentException invalidSurface) {
                    captured.onCaptured(null);
                }
            }
        }, timeoutMs);
        return true;
    }

    public void setTextureIdInterface(KKImageRenderer.TextureIdInterface l) {
        renderer.setTextureIdInterface(l);
    }

    public void setOnPreviewMessageListener(KKImageRenderer.OnPreviewMessageListener l) {
        renderer.setOnPreviewMessageListener(l);
    }

    public void setOnGetMixTextureListener(KKImageRenderer.OnGetMixTextureListener l) {
        renderer.setOnGetMixTextureListener(l);
    }

    public int getFrameWidth() {
        return renderer.getFrameWidth();
    }

    public int getFrameHeight() {
        return renderer.getFrameHeight();
    }

    private void requestRender() {
        if (glView != null) {
            glView.requestRender();
        }
    }
}
