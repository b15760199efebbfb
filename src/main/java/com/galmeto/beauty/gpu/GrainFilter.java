package com.galmeto.beauty.gpu;

/**
 * Film grain: adds a fixed pseudo-random noise of up to +/-0.06 per output pixel.
 */
public class GrainFilter extends BaseFilter {
    private static final String SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "float noise(vec2 p)\n"
            + "{\n"
            + "    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);\n"
            + "}\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float n = (noise(floor(textureCoordinate / texelSize)) - 0.5) * 0.12;\n"
            + "    gl_FragColor = vec4(clamp(c.rgb + n, 0.0, 1.0), c.a);\n"
            + "}";

    public GrainFilter() {
        super(VERTEX_SHADER, SHADER);
    }
}
