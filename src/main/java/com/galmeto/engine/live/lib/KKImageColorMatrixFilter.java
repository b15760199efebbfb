package com.galmeto.engine.live.lib;

import android.opengl.GLES20;

/**
 * Colour filter: each pixel becomes matrix * rgb + offset (a 3x3 matrix by columns), clamped to
 * 0..1. The ten preset filters only differ by their matrix and offset.
 */
public class KKImageColorMatrixFilter extends KKImageFilter {
    private static final String COLOR_MATRIX_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp mat3 colorMatrix;\n"
            + "uniform lowp vec3 colorOffset;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(clamp(colorMatrix * color.rgb + colorOffset, 0.0, 1.0), color.a);\n"
            + "}";

    private final float[] mMatrix;
    private final float[] mOffset;
    private int mMatrixLocation;
    private int mOffsetLocation;

    public KKImageColorMatrixFilter(float[] matrix, float[] offset) {
        super(NO_FILTER_VERTEX_SHADER, COLOR_MATRIX_FRAGMENT_SHADER);
        mMatrix = matrix;
        mOffset = offset;
    }

    /**
     * The matrix that scales saturation by s (1 keeps the colours, 0 gives grey by luminance),
     * then multiplies the channels by r, g and b.
     */
    protected static float[] saturation(float s, float r, float g, float b) {
        float lr = 0.299f * (1 - s);
        float lg = 0.587f * (1 - s);
        float lb = 0.114f * (1 - s);
        return new float[]{
                (lr + s) * r, lr * g, lr * b,
                lg * r, (lg + s) * g, lg * b,
                lb * r, lb * g, (lb + s) * b};
    }

    @Override
    public void onInit() {
        super.onInit();
        mMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "colorMatrix");
        mOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "colorOffset");
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniformMatrix3fv(mMatrixLocation, 1, false, mMatrix, 0);
        GLES20.glUniform3fv(mOffsetLocation, 1, mOffset, 0);
    }
}
