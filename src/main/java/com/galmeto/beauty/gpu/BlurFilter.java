package com.galmeto.beauty.gpu;

/**
 * Softens with a 3x3 box blur of output pixels.
 */
public class BlurFilter extends BaseFilter {
    private static final String SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "void main()\n"
            + "{\n"
            + "    vec3 sum = vec3(0.0);\n"
            + "    for (int x = -1; x <= 1; x++) {\n"
            + "        for (int y = -1; y <= 1; y++) {\n"
            + "            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * texelSize).rgb;\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = vec4(sum / 9.0, 1.0);\n"
            + "}";

    public BlurFilter() {
        super(VERTEX_SHADER, SHADER);
    }
}
