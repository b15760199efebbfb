package com.galmeto.filter.curve;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Maps each colour channel through a tone curve held in a 256x1 RGBA lookup texture. The curve
 * of each channel is given as control points (x, y in 0..255) joined linearly; the strength mixes
 * the mapped colour with the original.
 */
public class ToneCurveFilter extends GlFilter {
    private static final String CURVE_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying mediump vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "uniform sampler2D toneCurveTexture;\n"
            + "uniform float intensity;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float r = texture2D(toneCurveTexture, vec2(color.r, 0.5)).r;\n"
            + "    float g = texture2D(toneCurveTexture, vec2(color.g, 0.5)).g;\n"
            + "    float b = texture2D(toneCurveTexture, vec2(color.b, 0.5)).b;\n"
            + "    gl_FragColor = vec4(mix(color.rgb, vec3(r, g, b), intensity), color.a);\n"
            + "}";

    /** A gentle S-curve that adds contrast. */
    private static final int[] CONTRAST = {0, 0, 64, 54, 128, 128, 192, 202, 255, 255};

    private final int[] redPoints;
    private final int[] greenPoints;
    private final int[] bluePoints;
    private int curveLocation;
    private int intensityLocation;
    private float intensity = 1.0f;
    private int[] curveTexture;

    public ToneCurveFilter() {
        this(CONTRAST, CONTRAST, CONTRAST);
    }

    /**
     * Each array holds x0, y0, x1, y1, ... with x rising from 0 to 255.
     */
    protected ToneCurveFilter(int[] redPoints, int[] greenPoints, int[] bluePoints) {
        super(vertexShader, CURVE_SHADER);
        this.redPoints = redPoints;
        this.greenPoints = greenPoints;
        this.bluePoints = bluePoints;
    }

    /**
     * The 256 values of a curve through the control points, joined linearly.
     */
    static int[] curve(int[] points) {
        int[] values = new int[256];
        for (int x = 0; x < 256; x++) {
            int i = 2;
            while (i < points.length - 2 && x > points[i]) {
                i += 2;
            }
            int x0 = points[i - 2];
            int y0 = points[i - 1];
            int x1 = points[i];
            int y1 = points[i + 1];
            int y = x1 == x0 ? y1 : y0 + (y1 - y0) * (x - x0) / (x1 - x0);
            values[x] = Math.max(0, Math.min(255, y));
        }
        return values;
    }

    @Override
    public void onInit() {
        super.onInit();
        curveLocation = GLES20.glGetUniformLocation(getProgram(), "toneCurveTexture");
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        int[] red = curve(redPoints);
        int[] green = curve(greenPoints);
        int[] blue = curve(bluePoints);
        ByteBuffer table = ByteBuffer.allocateDirect(256 * 4);
        for (int i = 0; i < 256; i++) {
            table.put((byte) red[i]).put((byte) green[i]).put((byte) blue[i]).put((byte) 255);
        }
        table.position(0);
        curveTexture = new int[1];
        GLES20.glGenTextures(1, curveTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, table);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        setStrength(intensity);
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture[0]);
        GLES20.glUniform1i(curveLocation, 3);
    }

    /**
     * 0 leaves the image as it is, 1 applies the full curve.
     */
    @Override
    public void setStrength(float strength) {
        intensity = strength;
        setFloat(intensityLocation, strength);
    }

    @Override
    public void onDestroy() {
        if (curveTexture != null) {
            GLES20.glDeleteTextures(1, curveTexture, 0);
            curveTexture = null;
        }
        super.onDestroy();
    }
}
