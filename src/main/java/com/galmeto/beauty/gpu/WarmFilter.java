package com.galmeto.beauty.gpu;

/**
 * Warmer colours: red up by 10 %, blue down by 10 %.
 */
public class WarmFilter extends BaseFilter {
    private static final String SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(clamp(c.rgb * vec3(1.1, 1.0, 0.9), 0.0, 1.0), c.a);\n"
            + "}";

    public WarmFilter() {
        super(VERTEX_SHADER, SHADER);
    }
}
