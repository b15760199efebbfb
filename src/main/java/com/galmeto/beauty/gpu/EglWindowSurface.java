package com.galmeto.beauty.gpu;

import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface over an Android Surface (here the video encoder's input). Frames drawn
 * into it reach the encoder on swapBuffers, stamped with the last presentation time set.
 */
public class EglWindowSurface {
    private EglCore2 core;
    private Surface surface;
    private final boolean releaseSurface;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    /**
     * @param releaseSurface whether release() also releases the Surface itself
     */
    public EglWindowSurface(EglCore2 core, Surface surface, boolean releaseSurface) {
        this.core = core;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        eglSurface = core.createWindowSurface(surface);
    }

    public void makeCurrent() {
        core.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return core.swapBuffers(eglSurface);
    }

    /**
     * @param nsecs presentation time of the next frame in nanoseconds
     */
    public void setPresentationTime(long nsecs) {
        EGLExt.eglPresentationTimeANDROID(core.getDisplay(), eglSurface, nsecs);
    }

    /**
     * Destroys only the EGL surface; the Surface stays, so setCore can attach it to a new core.
     */
    public void releaseSurface() {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            core.releaseSurface(eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
    }

    /**
     * Moves the Surface to another core: a new EGL surface is created there.
     */
    public void setCore(EglCore2 newCore) {
        releaseSurface();
        core = newCore;
        eglSurface = core.createWindowSurface(surface);
    }

    public void release() {
        releaseSurface();
        if (surface != null) {
            if (releaseSurface) {
                surface.release();
            }
            surface = null;
        }
    }
}
