package com.galmeto.filter.curve;

import android.opengl.GLES20;

/**
 * Darkens the edges: full colour inside `start` (distance from the centre in texture units),
 * black from `end` on, smooth in between. The strength moves the dark ring inwards.
 */
public class VignetteFilter extends GlFilter {
    private static final String VIGNETTE_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying mediump vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "uniform vec2 vignetteCenter;\n"
            + "uniform float vignetteStart;\n"
            + "uniform float vignetteEnd;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float d = distance(textureCoordinate, vignetteCenter);\n"
            + "    float percent = smoothstep(vignetteStart, vignetteEnd, d);\n"
            + "    gl_FragColor = vec4(mix(color.rgb, vec3(0.0), percent), color.a);\n"
            + "}";

    private int centerLocation;
    private int startLocation;
    private int endLocation;
    private float start = 0.3f;
    private float end = 0.75f;

    public VignetteFilter() {
        super(vertexShader, VIGNETTE_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteCenter");
        startLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteStart");
        endLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteEnd");
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        setFloatVec2(centerLocation, new float[]{0.5f, 0.5f});
        setFloat(startLocation, start);
        setFloat(endLocation, end);
    }

    /**
     * Strength 1 keeps the default ring (0.3 to 0.75); 2 halves its radii.
     */
    @Override
    public void setStrength(float strength) {
        if (strength <= 0f) {
            return;
        }
        start = 0.3f / strength;
        end = 0.75f / strength;
        setFloat(startLocation, start);
        setFloat(endLocation, end);
    }
}
