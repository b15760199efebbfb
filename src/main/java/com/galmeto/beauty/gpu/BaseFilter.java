package com.galmeto.beauty.gpu;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.galmeto.filter.curve.GlProgram;

import java.nio.FloatBuffer;

/**
 * The plain encoder filter: one program that draws the camera's external (OES) texture over the
 * quad it is given. Subclasses pass their own fragment shader, which reads inputImageTexture at
 * textureCoordinate and may use the uniform texelSize (one output pixel in texture units).
 */
public class BaseFilter {

    /**
     * A quad with one set of texture coordinates; positions and coordinates arrive ready to use.
     */
    public static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    /**
     * Copies the external texture unchanged.
     */
    public static final String fragmentShader = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final String vertexSource;
    private final String fragmentSource;

    protected int programId;
    protected int attribPosition;
    protected int attribTextureCoordinate;
    protected int uniformTexture;
    private int texelSizeLoc = -1;

    private boolean initialized;
    private int outputWidth;
    private int outputHeight;

    public BaseFilter() {
        this(VERTEX_SHADER, fragmentShader);
    }

    public BaseFilter(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    /**
     * Builds the program; needs a current GL context.
     */
    public final void init() {
        onInit();
        initialized = true;
    }

    public void onInit() {
        programId = GlProgram.loadProgram(vertexSource, fragmentSource);
        attribPosition = GLES20.glGetAttribLocation(programId, "position");
        attribTextureCoordinate = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        uniformTexture = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        texelSizeLoc = GLES20.glGetUniformLocation(programId, "texelSize");
    }

    public void onSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * Stops drawing and frees the GL objects; needs the filter's context current.
     */
    public final void release() {
        onRelease();
        onDestroy();
    }

    public void onRelease() {
        initialized = false;
    }

    public void onDestroy() {
        GLES20.glDeleteProgram(programId);
        programId = 0;
    }

    /**
     * Draws vertexCount vertices from firstVertex as a triangle strip. The coordinates come
     * already transformed by the renderer; the two matrices are the ones it applied.
     */
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer,
                       int firstVertex, int vertexCount, int coordsPerVertex, int vertexStride,
                       float[] texMatrix, FloatBuffer texBuffer,
                       int textureId, int texStride) {
        if (!initialized) {
            return;
        }
        GLES20.glUseProgram(programId);
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(attribPosition, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);
        texBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(uniformTexture, 0);
        if (texelSizeLoc >= 0 && outputWidth > 0 && outputHeight > 0) {
            GLES20.glUniform2f(texelSizeLoc, 1.0f / outputWidth, 1.0f / outputHeight);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount);
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Binds a subclass's extra inputs before the quad is drawn.
     */
    protected void onDrawArraysPre() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getProgram() {
        return programId;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }
}
