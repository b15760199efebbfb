package com.galmeto.beauty.gpu;

/**
 * Mirrors the left half of the image onto the right half.
 */
public class MirrorFilter extends BaseFilter {
    private static final String SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    vec2 p = textureCoordinate;\n"
            + "    if (p.x > 0.5) {\n"
            + "        p.x = 1.0 - p.x;\n"
            + "    }\n"
            + "    gl_FragColor = texture2D(inputImageTexture, p);\n"
            + "}";

    public MirrorFilter() {
        super(VERTEX_SHADER, SHADER);
    }
}
