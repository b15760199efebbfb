package com.galmeto.beauty.gpu;

/**
 * Sobel edge detection on luminance: edges light, flat areas dark.
 */
public class EdgeFilter extends BaseFilter {
    private static final String SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "float lum(vec2 p)\n"
            + "{\n"
            + "    return dot(texture2D(inputImageTexture, p).rgb, vec3(0.299, 0.587, 0.114));\n"
            + "}\n"
            + "void main()\n"
            + "{\n"
            + "    vec2 t = texelSize;\n"
            + "    float tl = lum(textureCoordinate + vec2(-t.x, t.y));\n"
            + "    float tc = lum(textureCoordinate + vec2(0.0, t.y));\n"
            + "    float tr = lum(textureCoordinate + vec2(t.x, t.y));\n"
            + "    float ml = lum(textureCoordinate + vec2(-t.x, 0.0));\n"
            + "    float mr = lum(textureCoordinate + vec2(t.x, 0.0));\n"
            + "    float bl = lum(textureCoordinate + vec2(-t.x, -t.y));\n"
            + "    float bc = lum(textureCoordinate + vec2(0.0, -t.y));\n"
            + "    float br = lum(textureCoordinate + vec2(t.x, -t.y));\n"
            + "    float gx = (tr + 2.0 * mr + br) - (tl + 2.0 * ml + bl);\n"
            + "    float gy = (tl + 2.0 * tc + tr) - (bl + 2.0 * bc + br);\n"
            + "    float e = clamp(length(vec2(gx, gy)), 0.0, 1.0);\n"
            + "    gl_FragColor = vec4(vec3(e), 1.0);\n"
            + "}";

    public EdgeFilter() {
        super(VERTEX_SHADER, SHADER);
    }
}
