package com.galmeto.filter.curve;

import android.opengl.GLES20;

/**
 * Skin smoothing: each pixel is averaged with its neighbours, weighted by how close their colour
 * is (so edges stay sharp), then mixed with the original by the strength and slightly
 * brightened.
 */
public class BeautyFilter extends GlFilter {
    private static final String BEAUTY_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying mediump vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform float strength;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 center = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 sum = center.rgb;\n"
            + "    float weights = 1.0;\n"
            + "    for (int x = -2; x <= 2; x++) {\n"
            + "        for (int y = -2; y <= 2; y++) {\n"
            + "            vec3 c = texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * texelSize * 2.0).rgb;\n"
            + "            float w = 1.0 - min(distance(c, center.rgb) * 4.0, 1.0);\n"
            + "            sum += c * w;\n"
            + "            weights += w;\n"
            + "        }\n"
            + "    }\n"
            + "    vec3 smoothed = sum / weights;\n"
            + "    vec3 result = mix(center.rgb, smoothed, clamp(strength / 2.0, 0.0, 1.0));\n"
            + "    result = pow(result, vec3(1.0 / (1.0 + strength * 0.1)));\n"
            + "    gl_FragColor = vec4(result, center.a);\n"
            + "}";

    private int texelSizeLocation;
    private int strengthLocation;
    private float strength = 1.2f;

    public BeautyFilter() {
        super(vertexShader, BEAUTY_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize");
        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        setStrength(strength);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (width > 0 && height > 0) {
            setFloatVec2(texelSizeLocation, new float[]{1.0f / width, 1.0f / height});
        }
    }

    /**
     * 0 leaves the skin as it is; 2 is the strongest smoothing.
     */
    @Override
    public void setStrength(float strength) {
        this.strength = strength;
        setFloat(strengthLocation, strength);
    }
}
