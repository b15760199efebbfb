package com.galmeto.beauty.gpu;

/**
 * Sepia tone through the usual sepia colour matrix.
 */
public class SepiaFilter extends BaseFilter {
    private static final String SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "const mat3 sepia = mat3(0.393, 0.349, 0.272, 0.769, 0.686, 0.534, 0.189, 0.168, 0.131);\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(clamp(sepia * c.rgb, 0.0, 1.0), c.a);\n"
            + "}";

    public SepiaFilter() {
        super(VERTEX_SHADER, SHADER);
    }
}
