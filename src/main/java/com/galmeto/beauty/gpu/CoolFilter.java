package com.galmeto.beauty.gpu;

/**
 * Cooler colours: red down by 10 %, blue up by 10 %.
 */
public class CoolFilter extends BaseFilter {
    private static final String SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(clamp(c.rgb * vec3(0.9, 1.0, 1.1), 0.0, 1.0), c.a);\n"
            + "}";

    public CoolFilter() {
        super(VERTEX_SHADER, SHADER);
    }
}
