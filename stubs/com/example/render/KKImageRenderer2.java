// Stand-in for the preview renderer library's KKImageRenderer2: binds the camera preview to an external GL texture and hands each new frame's texture to the FrameCallback; it applies no filter or preprocessing.
package com.example.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.galmeto.filter.curve.GlFilter;
import com.galmeto.filter.curve.KKImage2;
import com.galmeto.filter.curve.Rotation2;

import java.io.IOException;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class KKImageRenderer2 implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "KKImageRenderer2";

    /**
     * Gets every drawn frame: the external (OES) texture holding the camera image, the GL context
     * it lives in, and the frame's time stamp in nanoseconds.
     */
    public interface FrameCallback {
        void onFrame(int textureId, EGLContext eglContext, long timeStamp);
    }

    public interface FrameListener {
    }

    private final KKImage2 image;
    private final Context context;
    private final int pushEngineType;
    private final int preprocessEngineType;
    private GlFilter filter;
    /** The push engine that records what is shown; this renderer only keeps it. */
    private Object recorder;
    private FrameCallback frameCallback;
    private FrameListener frameListener;

    private Rotation2 rotation;
    private boolean backCamera;
    private int snapshotWidth;
    private int snapshotHeight;
    private double numericParam;
    private int numericUserData;
    private String stringParamName;
    private String[] stringParamValues;
    private double stringParamValue;
    private int stringUserData;

    /** Work that must run on the GL thread, done at the start of the next frame. */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<Runnable>();
    private SurfaceTexture surfaceTexture;
    private int textureId = -1;

    public KKImageRenderer2(GlFilter filter, KKImage2 image, Context context, int pushEngineType, int preprocessEngineType) {
        this.filter = filter;
        this.image = image;
        this.context = context;
        this.pushEngineType = pushEngineType;
        this.preprocessEngineType = preprocessEngineType;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        runPending();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (surfaceTexture == null) {
            return;
        }
        surfaceTexture.updateTexImage();
        FrameCallback callback = frameCallback;
        if (callback != null) {
            EGLContext eglContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
            callback.onFrame(textureId, eglContext, surfaceTexture.getTimestamp());
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        image.requestRender();
    }

    /**
     * Makes the camera draw its preview into a new external texture (on the GL thread).
     */
    public void setupPreview(final Camera camera, Context context) {
        queue(new Runnable() {
            @Override
            public void run() {
                releaseTexture();
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                textureId = textures[0];
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                surfaceTexture = new SurfaceTexture(textureId);
                surfaceTexture.setOnFrameAvailableListener(KKImageRenderer2.this);
                try {
                    camera.setPreviewTexture(surfaceTexture);
                } catch (IOException e) {
                    Log.e(TAG, "setPreviewTexture failed", e);
                }
            }
        });
    }

    /**
     * Detaches the camera from the preview texture, which is freed on the GL thread.
     */
    public void release(Camera camera) {
        if (camera != null) {
            try {
                camera.setPreviewTexture(null);
            } catch (IOException e) {
                Log.e(TAG, "setPreviewTexture(null) failed", e);
            }
        }
        queue(new Runnable() {
            @Override
            public void run() {
                releaseTexture();
            }
        });
    }

    public void setRotationWithCamera(Rotation2 rotation, boolean lastIsBackCamera, boolean backCamera, int snapshotWidth, int snapshotHeight) {
        this.rotation = rotation;
        this.backCamera = backCamera;
        this.snapshotWidth = snapshotWidth;
        this.snapshotHeight = snapshotHeight;
    }

    /**
     * Takes the app's push engine (PushEngine2) without relying on its type, as it feeds it nothing.
     */
    public void setRecorder(Object recorder) {
        this.recorder = recorder;
    }

    public void setRenderer(GlFilter filter) {
        this.filter = filter;
    }

    public void setNumericParam(double value, int userData) {
        this.numericParam = value;
        this.numericUserData = userData;
    }

    public void setStringParam(String name, String[] values, double value, int userData) {
        this.stringParamName = name;
        this.stringParamValues = values;
        this.stringParamValue = value;
        this.stringUserData = userData;
    }

    public void setFrameCallback(FrameCallback callback) {
        this.frameCallback = callback;
    }

    public void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }

    private void queue(Runnable task) {
        synchronized (runOnDraw) {
            runOnDraw.add(task);
        }
        image.requestRender();
    }

    private void runPending() {
        while (true) {
            Runnable task;
            synchronized (runOnDraw) {
                task = runOnDraw.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    private void releaseTexture() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }
}
