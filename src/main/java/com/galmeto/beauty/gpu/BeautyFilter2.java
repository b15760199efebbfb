package com.galmeto.beauty.gpu;

/**
 * Light skin smoothing in one pass: the pixel is mixed with the mean of eight samples two pixels
 * away, less where it differs strongly (edges), then brightened a little.
 */
public class BeautyFilter2 extends BaseFilter {
    private static final String SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec2 d = 2.0 * texelSize;\n"
            + "    vec3 sum = texture2D(inputImageTexture, textureCoordinate + vec2(d.x, 0.0)).rgb\n"
            + "             + texture2D(inputImageTexture, textureCoordinate - vec2(d.x, 0.0)).rgb\n"
            + "             + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, d.y)).rgb\n"
            + "             + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, d.y)).rgb\n"
            + "             + texture2D(inputImageTexture, textureCoordinate + d).rgb\n"
            + "             + texture2D(inputImageTexture, textureCoordinate - d).rgb\n"
            + "             + texture2D(inputImageTexture, textureCoordinate + vec2(d.x, -d.y)).rgb\n"
            + "             + texture2D(inputImageTexture, textureCoordinate + vec2(-d.x, d.y)).rgb;\n"
            + "    vec3 mean = sum / 8.0;\n"
            + "    float diff = length(c.rgb - mean);\n"
            + "    vec3 soft = mix(mean, c.rgb, smoothstep(0.05, 0.25, diff));\n"
            + "    gl_FragColor = vec4(clamp(soft * 1.05 + 0.02, 0.0, 1.0), c.a);\n"
            + "}";

    public BeautyFilter2() {
        super(VERTEX_SHADER, SHADER);
    }
}
