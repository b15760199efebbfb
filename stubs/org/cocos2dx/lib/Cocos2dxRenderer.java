// Stand-in for the Cocos2d-x Cocos2dxRenderer used for gifts: no native engine is bundled, so it draws a clear frame and reports the GL surface's life cycle.
package org.cocos2dx.lib;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {

    public enum SurfaceState {
        NONE, CREATING, CREATED, DESTROYING
    }

    /**
     * Told on the main thread when the GL surface is ready, and when the engine has ended.
     */
    public interface SurfaceViewListener {
        void onSurfaceViewCreated();

        void onSurfaceViewDestroyed();
    }

    /**
     * Entry of the native engine (libcocos2dcpp), which this build does not carry.
     */
    public static native void nativeInit(int width, int height);

    private final GiftPlayCenter.ViewModel viewModel;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile SurfaceState surfaceState = SurfaceState.NONE;
    private volatile SurfaceViewListener surfaceViewListener;

    public Cocos2dxRenderer(GiftPlayCenter.ViewModel model) {
        viewModel = model;
    }

    public void setSurfaceViewListener(SurfaceViewListener listener) {
        surfaceViewListener = listener;
    }

    public SurfaceViewListener getSurfaceViewListener() {
        return surfaceViewListener;
    }

    public SurfaceState getSurfaceState() {
        return surfaceState;
    }

    public void setSurfaceState(SurfaceState state) {
        surfaceState = state;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A transparent clear colour, as the gift layer lies over the room.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        if (surfaceState == SurfaceState.DESTROYING) {
            return;
        }
        surfaceState = SurfaceState.CREATED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SurfaceViewListener listener = surfaceViewListener;
                if (listener != null) {
                    listener.onSurfaceViewCreated();
                }
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
