package com.galmeto.filter.curve;

import android.opengl.GLES20;

/**
 * Sepia tone: the colour goes through a sepia matrix, mixed with the original by the strength.
 */
public class SepiaFilter extends GlFilter {
    private static final String SEPIA_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying mediump vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "uniform float intensity;\n"
            + "const mat3 sepia = mat3(0.3588, 0.2990, 0.2392, 0.7044, 0.5870, 0.4696, 0.1368, 0.1140, 0.0912);\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 toned = clamp(sepia * color.rgb * 1.2, 0.0, 1.0);\n"
            + "    gl_FragColor = vec4(mix(color.rgb, toned, intensity), color.a);\n"
            + "}";

    private int intensityLocation;
    private float intensity = 1.0f;

    public SepiaFilter() {
        super(vertexShader, SEPIA_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        setStrength(intensity);
    }

    /**
     * 0 leaves the image as it is, 1 is full sepia.
     */
    @Override
    public void setStrength(float strength) {
        intensity = strength;
        setFloat(intensityLocation, strength);
    }
}
