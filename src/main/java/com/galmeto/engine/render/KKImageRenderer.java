package com.galmeto.engine.render;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.galmeto.engine.live.lib.KKImageFilter;
import com.galmeto.filter.curve.GlProgram;
import com.galmeto.filter.curve.QuadMesh;
import com.galmeto.filter.curve.Rotation2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * Preview renderer: the camera draws into an external (OES) texture, which is copied into a 2D
 * texture, drawn to the view through the current KKImageFilter, and covered by the mix texture
 * (gift or game layer) when a listener gives one. Each frame's 2D texture goes to the texture
 * listener (for the RTC push) together with the GL context it lives in.
 */
public class KKImageRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "KKImageRenderer";

    /** Clip-space corners of the full-screen quad as a triangle strip. */
    public static final float[] CUBE = QuadMesh.VERTEX_COORDS;

    /** Engine messages from the preview (message id and two message-specific objects). */
    public interface OnPreviewMessageListener {
        void onPreviewMessage(int msgId, Object arg1, Object arg2);
    }

    /** Gives the texture to lay over each frame; 0 for none. Called on the GL thread. */
    public interface OnGetMixTextureListener {
        int onGetMixTextureCallBack();
    }

    /** Gets each finished frame as a 2D texture of the given GL context; called on the GL thread. */
    public interface TextureIdInterface {
        void onTextureIdReady(int textureId, EGLContext eglContext, long timeStamp);
    }

    /** Gets one frame read back from the view. */
    public interface CaptureCallback {
        void onCaptured(Bitmap bitmap);
    }

    private static final String OES_FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final LinkedList<Runnable> runOnDraw = new LinkedList<Runnable>();
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;
    private final FloatBuffer plainTextureBuffer;
    private final KKImageFilter mixFilter = new KKImageFilter();
    private final float[] texMatrix = new float[16];

    private KKImageFilter filter;
    private GLSurfaceView view;
    private EGLContext eglContext;
    private SurfaceTexture surfaceTexture;
    private int oesTexture = -1;
    private int oesProgram;
    private int[] frameBuffer;
    private int[] frameTexture;
    private int frameWidth;
    private int frameHeight;
    private int outputWidth;
    private int outputHeight;

    private OnPreviewMessageListener previewMessageListener;
    private OnGetMixTextureListener mixTextureListener;
    private TextureIdInterface textureIdInterface;
    private CaptureCallback pendingCapture;

    public KKImageRenderer(KKImageFilter filter) {
        this.filter = filter;
        cubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(CUBE).position(0);
        textureBuffer = ByteBuffer.allocateDirect(QuadMesh.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(QuadMesh.TEXTURE_NO_ROTATION).position(0);
        plainTextureBuffer = ByteBuffer.allocateDirect(QuadMesh.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        plainTextureBuffer.put(QuadMesh.TEXTURE_NO_ROTATION).position(0);
    }

    public void attach(GLSurfaceView view) {
        this.view = view;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        eglContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        oesProgram = GlProgram.loadProgram(KKImageFilter.NO_FILTER_VERTEX_SHADER, OES_FRAGMENT_SHADER);
        filter.init();
        mixFilter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(filter.getProgram());
        filter.onOutputSizeChanged(width, height);
        mixFilter.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        runAll();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (surfaceTexture == null || frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        ensureFrameBuffer();
        copyCameraFrame();
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        filter.onDraw(frameTexture[0], cubeBuffer, plainTextureBuffer, texMatrix);
        OnGetMixTextureListener mix = mixTextureListener;
        int mixTexture = mix != null ? mix.onGetMixTextureCallBack() : 0;
        if (mixTexture > 0) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            mixFilter.onDraw(mixTexture, cubeBuffer, plainTextureBuffer, texMatrix);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        TextureIdInterface textureListener = textureIdInterface;
        if (textureListener != null) {
            textureListener.onTextureIdReady(frameTexture[0], eglContext, surfaceTexture.getTimestamp());
        }
        CaptureCallback capture;
        synchronized (this) {
            capture = pendingCapture;
            pendingCapture = null;
        }
        if (capture != null) {
            capture.onCaptured(readPixels(outputWidth, outputHeight));
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        if (view != null) {
            view.requestRender();
        }
    }

    /**
     * Makes the camera draw its preview into a new external texture (on the GL thread); the
     * frames are width x height as the camera gives them.
     */
    public void setUpSurfaceTexture(final Camera camera, final int width, final int height) {
        queue(new Runnable() {
            @Override
            public void run() {
                releaseTexture();
                releaseFrameBuffer();
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                oesTexture = textures[0];
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                surfaceTexture = new SurfaceTexture(oesTexture);
                surfaceTexture.setOnFrameAvailableListener(KKImageRenderer.this);
                frameWidth = width;
                frameHeight = height;
                try {
                    camera.setPreviewTexture(surfaceTexture);
                    camera.startPreview();
                } catch (IOException e) {
                    Log.e(TAG, "setPreviewTexture failed", e);
                }
            }
        });
    }

    /**
     * Detaches the camera; the textures are freed on the GL thread.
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
                releaseFrameBuffer();
            }
        });
    }

    /**
     * Orients the camera image: rotation first, then the mirroring.
     */
    public void setRotation(Rotation2 rotation, boolean flipHorizontal, boolean flipVertical) {
        final float[] coords = QuadMesh.getTextureCoords(rotation, flipHorizontal, flipVertical);
        queue(new Runnable() {
            @Override
            public void run() {
                textureBuffer.clear();
                textureBuffer.put(coords).position(0);
            }
        });
    }

    /**
     * Swaps the filter on the GL thread; the old one is destroyed there.
     */
    public void setFilter(final KKImageFilter newFilter) {
        queue(new Runnable() {
            @Override
            public void run() {
                KKImageFilter old = filter;
                filter = newFilter;
                if (old != null && old.isInitialized()) {
                    old.destroy();
                }
                filter.init();
                GLES20.glUseProgram(filter.getProgram());
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }
        });
    }

    /** Reads the next drawn frame back from the view. */
    public void capture(CaptureCallback callback) {
        synchronized (this) {
            pendingCapture = callback;
        }
        if (view != null) {
            view.requestRender();
        }
    }

    public void setOnPreviewMessageListener(OnPreviewMessageListener l) {
        previewMessageListener = l;
    }

    public OnPreviewMessageListener getOnPreviewMessageListener() {
        return previewMessageListener;
    }

    public void setOnGetMixTextureListener(OnGetMixTextureListener l) {
        mixTextureListener = l;
    }

    public void setTextureIdInterface(TextureIdInterface l) {
        textureIdInterface = l;
    }

    /** The GL context the frames are drawn in; null until the surface exists. */
    public EGLContext getEglContext() {
        return eglContext;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    /** Runs a task on the GL thread before the next frame is drawn. */
    public void queue(Runnable task) {
        synchronized (runOnDraw) {
            runOnDraw.add(task);
        }
        if (view != null) {
            view.requestRender();
        }
    }

    private void runAll() {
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

    private void ensureFrameBuffer() {
        if (frameBuffer != null) {
            return;
        }
        frameBuffer = new int[1];
        frameTexture = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenTextures(1, frameTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frameWidth, frameHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameTexture[0], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Draws the camera's OES texture, oriented, into the 2D frame texture. */
    private void copyCameraFrame() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        GLES20.glUseProgram(oesProgram);
        int position = GLES20.glGetAttribLocation(oesProgram, "position");
        int coord = GLES20.glGetAttribLocation(oesProgram, "inputTextureCoordinate");
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(position);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(oesProgram, "inputImageTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** The current framebuffer's pixels as a bitmap, turned upright. */
    static Bitmap readPixels(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.position(0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.postScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
    }

    private void releaseTexture() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (oesTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{oesTexture}, 0);
            oesTexture = -1;
        }
    }

    private void releaseFrameBuffer() {
        if (frameBuffer != null) {
            GLES20.glDeleteTextures(1, frameTexture, 0);
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            frameBuffer = null;
            frameTexture = null;
        }
    }
}
