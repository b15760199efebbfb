package com.galmeto.filter.curve;

import android.opengl.GLES20;

/**
 * Cartoon look: Sobel edges above the threshold are drawn black, other colours are reduced to
 * a few levels per channel.
 */
public class ToonFilter extends GlFilter {
    private static final String TOON_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying mediump vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform float threshold;\n"
            + "uniform float quantizationLevels;\n"
            + "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n"
            + "float lum(vec2 offset) {\n"
            + "    return dot(texture2D(inputImageTexture, textureCoordinate + offset * texelSize).rgb, W);\n"
            + "}\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float tl = lum(vec2(-1.0, -1.0));\n"
            + "    float t = lum(vec2(0.0, -1.0));\n"
            + "    float tr = lum(vec2(1.0, -1.0));\n"
            + "    float l = lum(vec2(-1.0, 0.0));\n"
            + "    float r = lum(vec2(1.0, 0.0));\n"
            + "    float bl = lum(vec2(-1.0, 1.0));\n"
            + "    float b = lum(vec2(0.0, 1.0));\n"
            + "    float br = lum(vec2(1.0, 1.0));\n"
            + "    float h = -tl - 2.0 * t - tr + bl + 2.0 * b + br;\n"
            + "    float v = -bl - 2.0 * l - tl + br + 2.0 * r + tr;\n"
            + "    float mag = length(vec2(h, v));\n"
            + "    vec3 posterized = floor((color.rgb * quantizationLevels) + 0.5) / quantizationLevels;\n"
            + "    float thresholdTest = 1.0 - step(threshold, mag);\n"
            + "    gl_FragColor = vec4(posterized * thresholdTest, color.a);\n"
            + "}";

    private int texelSizeLocation;
    private int thresholdLocation;
    private int levelsLocation;
    private float threshold = 0.2f;
    private float levels = 10.0f;

    public ToonFilter() {
        super(vertexShader, TOON_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize");
        thresholdLocation = GLES20.glGetUniformLocation(getProgram(), "threshold");
        levelsLocation = GLES20.glGetUniformLocation(getProgram(), "quantizationLevels");
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        setFloat(thresholdLocation, threshold);
        setFloat(levelsLocation, levels);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (width > 0 && height > 0) {
            setFloatVec2(texelSizeLocation, new float[]{1.0f / width, 1.0f / height});
        }
    }

    /**
     * A stronger effect lowers the edge threshold, so more edges are drawn.
     */
    @Override
    public void setStrength(float strength) {
        if (strength <= 0f) {
            return;
        }
        threshold = 0.2f / strength;
        setFloat(thresholdLocation, threshold);
    }
}
