package com.galmeto.beauty.gpu;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Colour grading through a 256-entry look-up table per channel (a 256x1 RGBA texture on unit 1).
 * The table built here is a gentle S-curve: more contrast in the mid-tones, ends unchanged.
 */
public class LutFilter extends BaseFilter {
    private static final String SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "uniform sampler2D lookupTable;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 i = c.rgb * (255.0 / 256.0) + 0.5 / 256.0;\n"
            + "    gl_FragColor = vec4(texture2D(lookupTable, vec2(i.r, 0.5)).r,\n"
            + "                        texture2D(lookupTable, vec2(i.g, 0.5)).g,\n"
            + "                        texture2D(lookupTable, vec2(i.b, 0.5)).b, c.a);\n"
            + "}";

    private int lookupTableLoc;
    private final int[] lookupTexture = new int[1];

    public LutFilter() {
        super(VERTEX_SHADER, SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        lookupTableLoc = GLES20.glGetUniformLocation(getProgram(), "lookupTable");
        ByteBuffer table = ByteBuffer.allocateDirect(256 * 4);
        for (int k = 0; k < 256; k++) {
            double x = k / 255.0;
            // smoothstep blended half-way with the identity
            double y = 0.5 * x + 0.5 * x * x * (3 - 2 * x);
            byte v = (byte) Math.round(255 * y);
            table.put(v).put(v).put(v).put((byte) 255);
        }
        table.position(0);
        GLES20.glGenTextures(1, lookupTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, table);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture[0]);
        GLES20.glUniform1i(lookupTableLoc, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void onDestroy() {
        GLES20.glDeleteTextures(1, lookupTexture, 0);
        super.onDestroy();
    }
}
