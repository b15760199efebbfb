package com.galmeto.beauty.gpu;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.galmeto.filter.curve.QuadMesh;
import com.galmeto.filter.curve.Rotation2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one camera frame (an external texture) into the current EGL surface through the active
 * filter: a full-surface quad whose texture coordinates follow the rotation, the mirror flag and
 * the SurfaceTexture's transform.
 */
public class GlRenderer {
    private static final int COORDS_PER_VERTEX = 2;
    private static final int STRIDE = COORDS_PER_VERTEX * 4;
    private static final float[] IDENTITY = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    private BaseFilter filter;
    private Rotation2 rotation;
    /** Whether the caller asked for the source aspect to be kept. */
    private boolean keepAspect;
    private boolean mirrored;

    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texBuffer;
    private float[] baseTexCoords;
    private final float[] texCoords = new float[8];

    public GlRenderer(BaseFilter filter, Rotation2 rotation, boolean keepAspect, boolean mirrored) {
        this.filter = filter;
        vertexBuffer = ByteBuffer.allocateDirect(QuadMesh.VERTEX_COORDS.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(QuadMesh.VERTEX_COORDS).position(0);
        texBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        updateConfig(rotation, keepAspect, mirrored);
    }

    /**
     * Rotation and mirroring take effect with the next frame; a null rotation counts as none.
     */
    public synchronized void updateConfig(Rotation2 rotation, boolean keepAspect, boolean mirrored) {
        this.rotation = rotation == null ? Rotation2.NORMAL : rotation;
        this.keepAspect = keepAspect;
        this.mirrored = mirrored;
        // GL orientation (origin bottom-left), which the SurfaceTexture transform expects
        baseTexCoords = QuadMesh.getTextureCoords(this.rotation, mirrored, true);
    }

    /**
     * Hands drawing to another filter; the old one is freed unless it is the same.
     */
    public void setFilter(BaseFilter newFilter) {
        if (filter != null && filter != newFilter) {
            filter.release();
        }
        filter = newFilter;
    }

    /**
     * @param textureId external (OES) texture with the camera frame
     * @param transform the SurfaceTexture's 4x4 texture transform
     */
    public void drawFrame(int textureId, float[] transform) {
        if (filter == null) {
            return;
        }
        synchronized (this) {
            for (int i = 0; i < 8; i += 2) {
                float s = baseTexCoords[i];
                float t = baseTexCoords[i + 1];
                texCoords[i] = transform[0] * s + transform[4] * t + transform[12];
                texCoords[i + 1] = transform[1] * s + transform[5] * t + transform[13];
            }
        }
        texBuffer.put(texCoords).position(0);
        if (filter.getOutputWidth() > 0 && filter.getOutputHeight() > 0) {
            GLES20.glViewport(0, 0, filter.getOutputWidth(), filter.getOutputHeight());
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        filter.onDraw(IDENTITY, vertexBuffer, 0, QuadMesh.VERTEX_COORDS.length / COORDS_PER_VERTEX,
                COORDS_PER_VERTEX, STRIDE, transform, texBuffer, textureId, STRIDE);
    }

    /**
     * @param releaseFilter also free the filter's GL objects (needs its context current); false
     *                      when the context is going away anyway
     */
    public void release(boolean releaseFilter) {
        if (filter != null && releaseFilter) {
            filter.release();
        }
        filter = null;
    }
}
