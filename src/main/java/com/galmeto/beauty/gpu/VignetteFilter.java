package com.galmeto.beauty.gpu;

/**
 * Darkens towards the corners: full brightness up to 0.3 from the centre, black at 0.75.
 */
public class VignetteFilter extends BaseFilter {
    private static final String SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float d = distance(textureCoordinate, vec2(0.5));\n"
            + "    gl_FragColor = vec4(c.rgb * (1.0 - smoothstep(0.3, 0.75, d)), c.a);\n"
            + "}";

    public VignetteFilter() {
        super(VERTEX_SHADER, SHADER);
    }
}
