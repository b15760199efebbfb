/*
 * Runs a multi-pass GLES 2.0 image filter through five offscreen render targets. The draw helpers
 * form passes: a source texture is scaled into a target whose long side is 800 pixels, shrunk
 * through a second shader into 500-pixel targets where a Gaussian program can blur between them,
 * then combined by the parent's main program with two 256-entry lookup textures, and finally
 * copied to the screen at preview size. onInit builds the helper programs and lookup textures,
 * onOutputSizeChanged (re)allocates the targets, and onDestroy frees all three groups. Contrast,
 * strength, red and bright are uniforms of the main pass.
 */
package com.galmeto.engine.live.lib;

import com.galmeto.filter.curve.GlProgram;
import com.galmeto.filter.curve.QuadMesh;
import com.galmeto.filter.curve.Rotation2;

import android.opengl.GLES20;

import com.galmeto.engine.push.BaseEngine;
import com.galmeto.engine.render.KKImageRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class KKImageContrastFilter extends KKImageFilter {
    /**
     * Shader sources fetched from the native side by id; FILTER is used by the second resize
     * program and the final draw, NATUREBEAUTY by the parent's main program, GAUSS by the blur
     * program.
     */
    public static final String FILTER_FRAGMENT_SHADER = BaseEngine.native_getImage(65540);
    public static final String NATUREBEAUTY_FRAGMENT_SHADER = BaseEngine.native_getImage(65541);
    public static final String GAUSS_FRAGMENT_SHADER = BaseEngine.native_getImage(65542);
    /**
     * Tone curve uploaded in onInit as a one-row luminance texture; negative Java bytes are read
     * by GL as unsigned 128–255, and the array must fit the 256-byte buffer or put throws
     * BufferOverflowException.
     */
    private static final byte[] curve_1 = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 5, 6, 7, 8, 10, 11, 13, 14, 15, 17, 18, 19, 21, 22, 24, 25, 26, 28, 29, 31, 32, 34, 35, 36, 38, 39, 41, 42, 44, 45,
            46, 48, 49, 51, 52, 54, 55, 56, 58, 59, 61, 62, 63, 65, 66, 68, 69, 71, 72, 73, 75, 76, 78, 79, 80, 82, 83, 84, 86, 86, 89, 90, 91, 93, 94, 95, 97, 98, 99, 101, 102, 104, 105, 106, 107, 109,
            110, 111, 113, 114, 115, 117, 118, 119, 120, 122, 123, 124, 125, 127, -128, -127, -126, -124, -123, -122, -121, -119, -118, -117, -116, -115, -114, -113, -111, -110, -109, -108, -107, -106,
            -105, -104, -103, -102, -101, -100, -99, -98, -97, -96, -95, -94, -93, -92, -91, -90, -89, -88, -87, -86, -85, -84, -83, -83, -82, -81, -80, -79, -78, -77, -76, -76, -75, -74, -73, -72, -71,
            -71, -70, -69, -68, -67, -66, -66, -65, -64, -63, -62, -62, -61, -60, -59, -59, -58, -57, -56, -55, -55, -54, -53, -52, -52, -51, -50, -49, -49, -48, -47, -47, -46, -45, -44, -44, -43, -42,
            -41, -41, -40, -39, -38, -38, -37, -36, -36, -35, -34, -34, -33, -32, -31, -31, -30, -29, -29, -28, -27, -26, -26, -25, -24, -24, -23, -22, -22, -21, -20, -19, -19, -18, -17, -17, -16, -15,
            -15, -14, -13, -12, -12, -11, -10, -10, -9, -8, -7, -7, -6, -5, -5, -4, -3, -2, -2, -1};
    /**
     * Sampler uniform of the Gauss program, fed texture unit 0 in drawGauss.
     */
    private int mTextureVideoLocation;
    private int mGLUniformTexture_Resize;
    private int mGLAttribPosition_Resize;
    private int mGLAttribTextureCoordinate_Resize;
    private int mGLUniformTexture_Resize1;
    private int mGLAttribPosition_Resize1;
    private int mGLAttribTextureCoordinate_Resize1;
    private int mGLAttribPosition_Gauss;
    private int mGLAttribTextureCoordinate_Gauss;
    /**
     * Program handles created in createProgram and deleted in destroyProgram; the parent's main
     * program is not among them.
     */
    private int mProgramResize;
    private int mProgramResize1;

    private int mProgramGauss;
    /**
     * Location of the Gauss program's vec2 Offset uniform, set per pass from drawGauss's offset
     * array.
     */
    private int mOffsetLocation;

    /**
     * Main-program contrast uniform, written only through setContrast.
     */
    private int mContrastLocation;
    private float mContrast;
    /**
     * Two lookup textures: index 0 holds curve_1, index 1 the gamma table; drawWhite binds them to
     * units 2 and 3.
     */
    private int[] mTextureCurve;

    /**
     * Uniform locations in the main program; the float values beside them reach the shader only in
     * drawWhite.
     */
    private int mGLStrength;
    private float mStrength;

    private int mGLBright;
    private float mBright;

    private int mGLRed;
    private float mRed;

    private int mTableTextureLocation;
    private int mGaussTextureLocation;
    private int mCurveTextureLocation;
    /**
     * Five targets built together in createFramebuffer: slots 0 and 4 are
     * textureWidth×textureHeight, slots 1–3 texResizeWidth×texResizeHeight; texture i is the color
     * attachment of framebuffer i.
     */
    private int[] mFrameBuffers;
    private int[] mFrameBufferTextures;
    /**
     * Output size captured when the targets are built; draw uses it as the on-screen viewport.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Sizes derived in createFramebuffer from the preview size, keeping its aspect ratio.
     */
    private int textureWidth;
    private int textureHeight;
    private int texResizeWidth;
    private int texResizeHeight;

    //texture coordinate and cube buffers
    private final FloatBuffer mGLTextureBuffer;
    /**
     * Quad texture coordinates from getTextureCoords with Rotation2.NORMAL and flags false, true.
     */
    private final FloatBuffer mGLTextureFlipBuffer;
    /**
     * Full-screen quad positions from KKImageRenderer.CUBE, read two floats per vertex by every
     * draw helper.
     */
    private final FloatBuffer mGLCubeBuffer;

    /**
     * Default contrast 1.2, which onInitialized turns into strength 0.6.
     */
    public KKImageContrastFilter() {
        this(1.2F);
    }

    public KKImageContrastFilter(float contrast) {
        // The parent builds the main program from the plain vertex shader and the NATUREBEAUTY
        // fragment shader; its uniforms are looked up in createProgram.
        super(NO_FILTER_VERTEX_SHADER, NATUREBEAUTY_FRAGMENT_SHADER);
        this.mContrast = contrast;
        // Strength starts at 1.0, but setContrast, called from onInitialized, overwrites it with
        // contrast / 2.
        this.mStrength = 1.0F;
        this.mRed = 1.0F;
        this.mBright = 1.2F;
        // Direct buffer in native byte order, four bytes per float, so GL can read it; position(0)
        // rewinds after put so reads start at the first coordinate.
        this.mGLTextureBuffer = ByteBuffer.allocateDirect(QuadMesh.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.mGLTextureBuffer.put(QuadMesh.TEXTURE_NO_ROTATION).position(0);
        float[] flipTexture = QuadMesh.getTextureCoords(Rotation2.NORMAL, false, true);
        this.mGLTextureFlipBuffer = ByteBuffer.allocateDirect(flipTexture.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.mGLTextureFlipBuffer.put(flipTexture).position(0);
        this.mGLCubeBuffer = ByteBuffer.allocateDirect(KKImageRenderer.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.mGLCubeBuffer.put(KKImageRenderer.CUBE).position(0);
    }

    /**
     * Frees the offscreen textures and framebuffers and nulls both arrays, so a second call does
     * nothing.
     */
    private void destroyFramebuffers() {
        if(this.mFrameBufferTextures != null) {
            GLES20.glDeleteTextures(this.mFrameBufferTextures.length, this.mFrameBufferTextures, 0);
            this.mFrameBufferTextures = null;
        }

        if(this.mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(this.mFrameBuffers.length, this.mFrameBuffers, 0);
            this.mFrameBuffers = null;
        }

    }

    /**
     * Recreates all five targets for the current output size; any earlier set is deleted first.
     */
    private void createFramebuffer() {
        if(this.mFrameBuffers != null) {
            this.destroyFramebuffers();
        }

        this.mFrameBuffers = new int[5];
        this.mFrameBufferTextures = new int[5];
        this.previewWidth = this.getOutputWidth();
        this.previewHeight = this.getOutputHeight();
        // Long side becomes 800 (full targets) or 500 (small targets), short side scaled by
        // integer division: 1280×720 gives 800×450 and 500×281, 720×1280 gives 450×800 and
        // 281×500. A 0×0 output divides by zero and throws ArithmeticException.
        if (this.previewWidth >= this.previewHeight) {
            textureWidth = 800;
            textureHeight = previewHeight * 800 / previewWidth;

            texResizeWidth = 500;
            texResizeHeight = previewHeight * 500 / previewWidth;
        } else {
            textureHeight = 800;
            textureWidth = previewWidth * 800 / previewHeight;

            texResizeHeight = 500;
            texResizeWidth = previewWidth * 500 / previewHeight;
        }

        // Each block makes one framebuffer and an empty RGBA unsigned-byte texture with linear
        // filtering and clamp-to-edge on both axes, then attaches the texture as color attachment
        // 0.
        GLES20.glGenFramebuffers(1, this.mFrameBuffers, 0);
        GLES20.glGenTextures(1, this.mFrameBufferTextures, 0);
        GLES20.glBindTexture('\u0de1', this.mFrameBufferTextures[0]);
        GLES20.glTexImage2D('\u0de1', 0, '\u1908', this.textureWidth, this.textureHeight, 0, '\u1908', '\u1401', (Buffer)null);
        GLES20.glTexParameterf('\u0de1', '\u2800', 9729.0F);
        GLES20.glTexParameterf('\u0de1', '\u2801', 9729.0F);
        GLES20.glTexParameterf('\u0de1', '\u2802', 33071.0F);
        GLES20.glTexParameterf('\u0de1', '\u2803', 33071.0F);
        GLES20.glBindFramebuffer('\u8d40', this.mFrameBuffers[0]);
        GLES20.glFramebufferTexture2D('\u8d40', '\u8ce0', '\u0de1', this.mFrameBufferTextures[0], 0);
        GLES20.glGenFramebuffers(1, this.mFrameBuffers, 1);
        GLES20.glGenTextures(1, this.mFrameBufferTextures, 1);
        GLES20.glBindTexture('\u0de1', this.mFrameBufferTextures[1]);
        GLES20.glTexImage2D('\u0de1', 0, '\u1908', this.texResizeWidth, this.texResizeHeight, 0, '\u1908', '\u1401', (Buffer)null);
        GLES20.glTexParameterf('\u0de1', '\u2800', 9729.0F);
        GLES20.glTexParameterf('\u0de1', '\u2801', 9729.0F);
        GLES20.glTexParameterf('\u0de1', '\u2802', 33071.0F);
        GLES20.glTexParameterf('\u0de1', '\u2803', 33071.0F);
        GLES20.glBindFramebuffer('\u8d40', this.mFrameBuffers[1]);
        GLES20.glFramebufferTexture2D('\u8d40', '\u8ce0', '\u0de1', this.mFrameBufferTextures[1], 0);
        GLES20.glGenFramebuffers(1, this.mFrameBuffers, 2);
        GLES20.glGenTextures(1, this.mFrameBufferTextures, 2);
        GLES20.glBindTexture('\u0de1', this.mFrameBufferTextures[2]);
        GLES20.glTexImage2D('\u0de1', 0, '\u1908', this.texResizeWidth, this.texResizeHeight, 0, '\u1908', '\u1401', (Buffer)null);
        GLES20.glTexParameterf('\u0de1', '\u2800', 9729.0F);
        GLES20.glTexParameterf('\u0de1', '\u2801', 9729.0F);
        GLES20.glTexParameterf('\u0de1', '\u2802', 33071.0F);
        GLES20.glTexParameterf('\u0de1', '\u2803', 33071.0F);
        GLES20.glBindFramebuffer('\u8d40', this.mFrameBuffers[2]);
        GLES20.glFramebufferTexture2D('\u8d40', '\u8ce0', '\u0de1', this.mFrameBufferTextures[2], 0);
        GLES20.glGenFramebuffers(1, this.mFrameBuffers, 3);
        GLES20.glGenTextures(1, this.mFrameBufferTextures, 3);
        GLES20.glBindTexture('\u0de1', this.mFrameBufferTextures[3]);
        GLES20.glTexImage2D('\u0de1', 0, '\u1908', this.texResizeWidth, this.texResizeHeight, 0, '\u1908', '\u1401', (Buffer)null);
        GLES20.glTexParameterf('\u0de1', '\u2800', 9729.0F);
        GLES20.glTexParameterf('\u0de1', '\u2801', 9729.0F);
        GLES20.glTexParameterf('\u0de1', '\u2802', 33071.0F);
        GLES20.glTexParameterf('\u0de1', '\u2803', 33071.0F);
        GLES20.glBindFramebuffer('\u8d40', this.mFrameBuffers[3]);
        GLES20.glFramebufferTexture2D('\u8d40', '\u8ce0', '\u0de1', this.mFrameBufferTextures[3], 0);
        GLES20.glGenFramebuffers(1, this.mFrameBuffers, 4);
        GLES20.glGenTextures(1, this.mFrameBufferTextures, 4);
        GLES20.glBindTexture('\u0de1', this.mFrameBufferTextures[4]);
        // Slot 4 is full size again; it holds the combined result that draw copies to the screen.
        GLES20.glTexImage2D('\u0de1', 0, '\u1908', this.textureWidth, this.textureHeight, 0, '\u1908', '\u1401', (Buffer)null);
        GLES20.glTexParameterf('\u0de1', '\u2800', 9729.0F);
        GLES20.glTexParameterf('\u0de1', '\u2801', 9729.0F);
        GLES20.glTexParameterf('\u0de1', '\u2802', 33071.0F);
        GLES20.glTexParameterf('\u0de1', '\u2803', 33071.0F);
        GLES20.glBindFramebuffer('\u8d40', this.mFrameBuffers[4]);
        GLES20.glFramebufferTexture2D('\u8d40', '\u8ce0', '\u0de1', this.mFrameBufferTextures[4], 0);
        // Unbinding leaves later drawing on the default framebuffer with no 2D texture bound.
        GLES20.glBindTexture('\u0de1', 0);
        GLES20.glBindFramebuffer('\u8d40', 0);
    }

    /**
     * Deletes only the three helper programs; the main program is left to the parent.
     */
    private void destroyProgram() {
        GLES20.glDeleteProgram(this.mProgramResize);
        GLES20.glDeleteProgram(this.mProgramResize1);
        GLES20.glDeleteProgram(this.mProgramGauss);
    }

    /**
     * Caches the main program's uniform locations and compiles three helper programs, each sharing
     * the plain vertex shader with position and inputTextureCoordinate attributes.
     */
    private void createProgram() {
        //uniforms of the main program
        this.mGaussTextureLocation = GLES20.glGetUniformLocation(this.getProgram(), "textureGauss");
        this.mCurveTextureLocation = GLES20.glGetUniformLocation(this.getProgram(), "textureCurve");
        this.mGLStrength = GLES20.glGetUniformLocation(this.getProgram(), "strength");
        this.mGLRed = GLES20.glGetUniformLocation(this.getProgram(), "red");
        this.mGLBright = GLES20.glGetUniformLocation(this.getProgram(), "bright");
        this.mTableTextureLocation = GLES20.glGetUniformLocation(this.getProgram(), "textureTable");
        this.mContrastLocation = GLES20.glGetUniformLocation(this.getProgram(), "contrast");
        //resize
        this.mProgramResize = GlProgram.loadProgram(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
        this.mGLAttribPosition_Resize = GLES20.glGetAttribLocation(this.mProgramResize, "position");
        this.mGLUniformTexture_Resize = GLES20.glGetUniformLocation(this.mProgramResize, "inputImageTexture");
        this.mGLAttribTextureCoordinate_Resize = GLES20.glGetAttribLocation(this.mProgramResize, "inputTextureCoordinate");

        //resize1
        this.mProgramResize1 = GlProgram.loadProgram(NO_FILTER_VERTEX_SHADER, FILTER_FRAGMENT_SHADER);
        this.mGLAttribPosition_Resize1 = GLES20.glGetAttribLocation(this.mProgramResize1, "position");
        this.mGLUniformTexture_Resize1 = GLES20.glGetUniformLocation(this.mProgramResize1, "inputImageTexture");
        this.mGLAttribTextureCoordinate_Resize1 = GLES20.glGetAttribLocation(this.mProgramResize1, "inputTextureCoordinate");

        //gauss
        this.mProgramGauss = GlProgram.loadProgram(NO_FILTER_VERTEX_SHADER, GAUSS_FRAGMENT_SHADER);
        this.mGLAttribPosition_Gauss = GLES20.glGetAttribLocation(this.mProgramGauss, "position");
        this.mTextureVideoLocation = GLES20.glGetUniformLocation(this.mProgramGauss, "textureVideo");
        this.mGLAttribTextureCoordinate_Gauss = GLES20.glGetAttribLocation(this.mProgramGauss, "inputTextureCoordinate");
        this.mOffsetLocation = GLES20.glGetUniformLocation(this.mProgramGauss, "Offset");
    }

    @Override
    public void onInit() {
        // Heap buffers of 256 bytes: one for curve_1, one for the gamma table filled below.
        ByteBuffer curvBuf = ByteBuffer.allocate(256);
        ByteBuffer tableBuf = ByteBuffer.allocate(256);
        curvBuf.put(curve_1).position(0);
        // createProgram reads locations from getProgram(), so it comes after super.onInit().
        super.onInit();
        this.createProgram();
        //曲线滤镜和table滤镜
        this.mTextureCurve = new int[2];
        GLES20.glGenTextures(1, this.mTextureCurve, 0);
        GLES20.glBindTexture('\u0de1', this.mTextureCurve[0]);
        GLES20.glTexParameterf('\u0de1', '\u2800', 9729.0F);
        GLES20.glTexParameterf('\u0de1', '\u2801', 9729.0F);
        GLES20.glTexParameterf('\u0de1', '\u2802', 33071.0F);
        GLES20.glTexParameterf('\u0de1', '\u2803', 33071.0F);
        // Luminance upload, 256×1, unsigned bytes: one texel per input level, with linear
        // filtering between neighbours.
        GLES20.glTexImage2D('\u0de1', 0, '\u1909', 256, 1, 0, '\u1909', '\u1401', curvBuf);
        GLES20.glGenTextures(1, this.mTextureCurve, 1);
        GLES20.glBindTexture('\u0de1', this.mTextureCurve[1]);
        GLES20.glTexParameterf('\u0de1', '\u2800', 9729.0F);
        GLES20.glTexParameterf('\u0de1', '\u2801', 9729.0F);
        GLES20.glTexParameterf('\u0de1', '\u2802', 33071.0F);
        GLES20.glTexParameterf('\u0de1', '\u2803', 33071.0F);
        // An exponent below 1 lifts mid tones while keeping 0 and 255 fixed: level 128 gives
        // (int)(255 × (128/255)^0.88) = 139.
        double inputColr = 0.88;
        for (int i1 = 0; i1 < 256; i1++) {
            int j1 = (int) (255.0D * Math.pow(i1 / 255.0D, inputColr));
            // Absolute put by index keeps the buffer position at 0 for the upload; 255 is stored
            // as byte −1 and read by GL as 255.
            tableBuf.put(i1, (byte) j1);
        }
        GLES20.glTexImage2D('\u0de1', 0, '\u1909', 256, 1, 0, '\u1909', '\u1401', tableBuf);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // The parent records the new size first, since createFramebuffer reads it through
        // getOutputWidth and getOutputHeight.
        super.onOutputSizeChanged(width, height);
        this.createFramebuffer();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Pushes the stored contrast to the program and resets strength from it.
        this.setContrast(this.mContrast);
    }

    @Override
    public void setContrast(float newContrast) {
        this.mContrast = newContrast;
        this.setFloat(this.mContrastLocation, this.mContrast);
        // Strength follows contrast as half of it: 1.2 gives 0.6. A later setStrenght call
        // overrides this until the next setContrast.
        this.mStrength = (float) ((double) newContrast / 2.0D);
    }

    @Override
    public void setStrenght(float newStrenght) {
        // Only stored; it reaches the shader at the next drawWhite.
        this.mStrength = newStrenght;
    }

    public void setRed(float newRed) {
        this.mRed = newRed;
    }

    @Override
    public void setBright(float newBright) {
        this.mBright = newBright;
    }

    @Override
    public void onDestroy() {
        // Order: framebuffers, helper programs, lookup textures, then the parent. mTextureCurve is
        // dereferenced here, so onInit must have run.
        this.destroyFramebuffers();
        this.destroyProgram();
        GLES20.glDeleteTextures(this.mTextureCurve.length, this.mTextureCurve, 0);
        this.mTextureCurve = null;
        super.onDestroy();
    }

    /**
     * Scales texture texId into slot 0 at textureWidth×textureHeight with the plain program.
     */
    private void drawResize(int texId, FloatBuffer gLCubeBuffer, FloatBuffer gLTextureBuffer) {
        GLES20.glBindFramebuffer('\u8d40', this.mFrameBuffers[0]);
        GLES20.glViewport(0, 0, this.textureWidth, this.textureHeight);
        GLES20.glUseProgram(this.mProgramResize);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        gLCubeBuffer.position(0);
        GLES20.glVertexAttribPointer(this.mGLAttribPosition_Resize, 2, '\u1406', false, 0, gLCubeBuffer);
        GLES20.glEnableVertexAttribArray(this.mGLAttribPosition_Resize);
        gLTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(this.mGLAttribTextureCoordinate_Resize, 2, '\u1406', false, 0, gLTextureBuffer);
        GLES20.glEnableVertexAttribArray(this.mGLAttribTextureCoordinate_Resize);
        // -1 skips binding, so the sampler reads whatever is already on unit 0; otherwise texId is
        // bound as an external OES texture on unit 0.
        if(texId != -1) {
            GLES20.glActiveTexture('蓀');
            GLES20.glBindTexture('\u8d65', texId);
            GLES20.glUniform1i(this.mGLUniformTexture_Resize, 0);
        }

        // Triangle strip of four vertices covering the quad.
        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glBindTexture('\u0de1', 0);
        GLES20.glBindFramebuffer('\u8d40', 0);
    }

    /**
     * Reads slot 0's texture through the FILTER program and writes it into slot 1 at the smaller
     * resize size, where linear filtering does the downscale.
     */
    private void drawResize_1(FloatBuffer gLCubeBuffer, FloatBuffer gLTextureBuffer) {
        GLES20.glBindFramebuffer('\u8d40', this.mFrameBuffers[1]);
        GLES20.glViewport(0, 0, this.texResizeWidth, this.texResizeHeight);
        GLES20.glUseProgram(this.mProgramResize1);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        gLCubeBuffer.position(0);
        GLES20.glVertexAttribPointer(this.mGLAttribPosition_Resize1, 2, '\u1406', false, 0, gLCubeBuffer);
        GLES20.glEnableVertexAttribArray(this.mGLAttribPosition_Resize1);
        gLTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(this.mGLAttribTextureCoordinate_Resize1, 2, '\u1406', false, 0, gLTextureBuffer);
        GLES20.glEnableVertexAttribArray(this.mGLAttribTextureCoordinate_Resize1);
        GLES20.glActiveTexture('蓀');
        GLES20.glBindTexture('\u0de1', this.mFrameBufferTextures[0]);
        GLES20.glUniform1i(this.mGLUniformTexture_Resize1, 0);
        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glBindTexture('\u0de1', 0);
        GLES20.glBindFramebuffer('\u8d40', 0);
    }

    /**
     * Draws texture into the given frameBuffer at resize size, so the target should be one of
     * slots 1–3; offset is one vec2 sent to Offset.
     */
    private void drawGauss(FloatBuffer gLCubeBuffer, FloatBuffer gLTextureBuffer, float[] offset, int frameBuffer, int texture) {
        GLES20.glBindFramebuffer('\u8d40', frameBuffer);
        GLES20.glViewport(0, 0, this.texResizeWidth, this.texResizeHeight);
        GLES20.glUseProgram(this.mProgramGauss);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        gLCubeBuffer.position(0);
        GLES20.glVertexAttribPointer(this.mGLAttribPosition_Gauss, 2, '\u1406', false, 0, gLCubeBuffer);
        GLES20.glEnableVertexAttribArray(this.mGLAttribPosition_Gauss);
        gLTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(this.mGLAttribTextureCoordinate_Gauss, 2, '\u1406', false, 0, gLTextureBuffer);
        GLES20.glEnableVertexAttribArray(this.mGLAttribTextureCoordinate_Gauss);
        GLES20.glActiveTexture('蓀');
        GLES20.glBindTexture('\u0de1', texture);
        GLES20.glUniform1i(this.mTextureVideoLocation, 0);
        GLES20.glUniform2fv(this.mOffsetLocation, 1, offset, 0);
        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glBindTexture('\u0de1', 0);
        GLES20.glBindFramebuffer('\u8d40', 0);
    }

    /**
     * Combines into slot 4 at full size with the parent's main program: unit 0 gets the full-size
     * copy from slot 0, unit 1 slot 3 as textureGauss, unit 2 the curve, unit 3 the gamma table,
     * plus strength, red and bright. Slot 3 holds blur output only after a drawGauss pass has
     * written framebuffer 3.
     */
    private  void drawWhite(FloatBuffer gLCubeBuffer, FloatBuffer gLTextureBuffer) {
        GLES20.glBindFramebuffer('\u8d40', this.mFrameBuffers[4]);
        GLES20.glViewport(0, 0, this.textureWidth, this.textureHeight);
        GLES20.glUseProgram(mGLProgId);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        gLCubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, '\u1406', false, 0, gLCubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        gLTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, '\u1406', false, 0, gLTextureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glActiveTexture('蓀');
        GLES20.glBindTexture('\u0de1', this.mFrameBufferTextures[0]);
        GLES20.glUniform1i(mGLUniformTexture, 0);
        GLES20.glActiveTexture('蓁');
        GLES20.glBindTexture('\u0de1', this.mFrameBufferTextures[3]);
        GLES20.glUniform1i(this.mGaussTextureLocation, 1);
        GLES20.glActiveTexture('蓂');
        GLES20.glBindTexture('\u0de1', this.mTextureCurve[0]);
        GLES20.glUniform1i(this.mCurveTextureLocation, 2);
        GLES20.glActiveTexture('蓃');
        GLES20.glBindTexture('\u0de1', this.mTextureCurve[1]);
        GLES20.glUniform1i(this.mTableTextureLocation, 3);
        GLES20.glUniform1f(this.mGLStrength, this.mStrength);
        GLES20.glUniform1f(this.mGLRed, this.mRed);
        GLES20.glUniform1f(this.mGLBright, this.mBright);
        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glBindTexture('\u0de1', 0);
    }

    /**
     * Copies slot 4 to the default framebuffer at preview size through the FILTER program.
     */
    private void draw(FloatBuffer gLCubeBuffer, FloatBuffer gLTextureBuffer) {
        GLES20.glBindFramebuffer('\u8d40', 0);
        GLES20.glViewport(0, 0, this.previewWidth, this.previewHeight);
        GLES20.glUseProgram(this.mProgramResize1);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        gLCubeBuffer.position(0);
        GLES20.glVertexAttribPointer(this.mGLAttribPosition_Resize1, 2, '\u1406', false, 0, gLCubeBuffer);
        GLES20.glEnableVertexAttribArray(this.mGLAttribPosition_Resize1);
        gLTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(this.mGLAttribTextureCoordinate_Resize1, 2, '\u1406', false, 0, gLTextureBuffer);
        GLES20.glEnableVertexAttribArray(this.mGLAttribTextureCoordinate_Resize1);
        GLES20.glActiveTexture('蓀');
        GLES20.glBindTexture('\u0de1', this.mFrameBufferTextures[4]);
        GLES20.glUniform1i(this.mGLUniformTexture_Resize1, 0);
        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glBindTexture('\u0de1', 0);
    }
}
