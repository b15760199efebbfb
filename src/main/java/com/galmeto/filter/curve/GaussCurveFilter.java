/*
 * Renders through a curve-adjustment shader and manages three extra shader programs, five
 * offscreen render targets and two 256x1 lookup textures. onInit builds the programs, caches their
 * attribute and uniform locations, and uploads a fixed tone table and a computed gamma table.
 * onOutputSizeChanged rebuilds the render targets at sizes derived from the output size, and
 * onPrepare pushes the current strength to the main shader. onDestroy frees render targets,
 * programs and lookup textures before the superclass cleans up, and it expects onInit to have run
 * first.
 */
package com.galmeto.filter.curve;

import android.opengl.GLES20;

import com.example.render.ImageRenderer;
import com.galmeto.audio.Encoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GaussCurveFilter extends GlFilter {

    /**
     * Shader sources are fetched once from Encoder at class initialisation; CURVE_SHADER is the
     * main fragment shader given to the superclass, and the other two feed programs built in
     * initLocations.
     */
    public static final String PASSTHROUGH_SHADER = Encoder.getImage(65540);
    public static final String CURVE_SHADER = Encoder.getImage(65541);
    public static final String VIDEO_SHADER = Encoder.getImage(65542);
    // Tone curve lookup, uploaded as a 256x1 luminance texture
    private static final byte[] CURVE_TABLE = new byte[]{
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        1, 2, 3, 5, 6, 7, 8, 10, 11, 13, 14, 15, 17, 18, 19, 21,
        22, 24, 25, 26, 28, 29, 31, 32, 34, 35, 36, 38, 39, 41, 42, 44,
        45, 46, 48, 49, 51, 52, 54, 55, 56, 58, 59, 61, 62, 63, 65, 66,
        68, 69, 71, 72, 73, 75, 76, 78, 79, 80, 82, 83, 84, 86, 86, 89,
        90, 91, 93, 94, 95, 97, 98, 99, 101, 102, 104, 105, 106, 107, 109, 110,
        111, 113, 114, 115, 117, 118, 119, 120, 122, 123, 124, 125, 127, -128, -127, -126,
        -124, -123, -122, -121, -119, -118, -117, -116, -115, -114, -113, -111, -110, -109, -108, -107,
        -106, -105, -104, -103, -102, -101, -100, -99, -98, -97, -96, -95, -94, -93, -92, -91,
        -90, -89, -88, -87, -86, -85, -84, -83, -83, -82, -81, -80, -79, -78, -77, -76,
        -76, -75, -74, -73, -72, -71, -71, -70, -69, -68, -67, -66, -66, -65, -64, -63,
        -62, -62, -61, -60, -59, -59, -58, -57, -56, -55, -55, -54, -53, -52, -52, -51,
        -50, -49, -49, -48, -47, -47, -46, -45, -44, -44, -43, -42, -41, -41, -40, -39,
        -38, -38, -37, -36, -36, -35, -34, -34, -33, -32, -31, -31, -30, -29, -29, -28,
        -27, -26, -26, -25, -24, -24, -23, -22, -22, -21, -20, -19, -19, -18, -17, -17,
        -16, -15, -15, -14, -13, -12, -12, -11, -10, -10, -9, -8, -7, -7, -6, -5,
        -5, -4, -3, -2, -2, -1};
    private int strengthLocation;
    private int gaussLocation;
    private int curveLocation;
    private int redLocation;
    private int brightLocation;
    private int tableLocation;
    private int videoTextureLocation;
    private int videoOffsetLocation;
    private int gaussPositionAttrib;
    private int gaussInputTextureLocation;
    private int gaussCoordAttrib;
    private int passPositionAttrib;
    private int passInputTextureLocation;
    private int passCoordAttrib;
    private int videoPositionAttrib;
    private int videoCoordAttrib;
    /**
     * Handles of the three extra programs created in initLocations and freed by deletePrograms.
     */
    private int gaussProgram;
    private int passProgram;
    private int videoProgram;
    /**
     * Output size captured by createFramebuffers, plus two derived target sizes whose longer side
     * is 800 and 500 pixels while keeping the output's aspect ratio.
     */
    private int viewWidth;
    private int viewHeight;
    private int largeWidth;
    private int largeHeight;
    private int smallWidth;
    private int smallHeight;
    private float strength;
    private float brightness;
    private float redScale;
    private float defaultStrength;
    /**
     * Parallel arrays of five where blurFramebuffers[i] renders into blurTextures[i]; both are
     * null before createFramebuffers and after releaseTextures.
     */
    private int[] blurTextures;
    private int[] blurFramebuffers;
    /**
     * Slot 0 holds the fixed tone table and slot 1 the computed gamma table, both filled in
     * onInit.
     */
    private int[] curveTextures;
    /**
     * Assigned from strengthLocation in initLocations, so setStrength writes the "strength"
     * uniform.
     */
    private int intensityLocation;
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureBuffer;
    private final FloatBuffer videoTextureBuffer;

    /**
     * Starts with strength 1.2.
     */
    public GaussCurveFilter() {
        this(1.2F);
    }

    public GaussCurveFilter(float strength) {
        super(vertexShader, CURVE_SHADER);
        this.strength = strength;
        this.brightness = 1.0F;
        this.redScale = 1.0F;
        this.defaultStrength = 1.2F;
        // Four bytes per float; GLES20 vertex-array calls read direct, native-order buffers, and
        // position(0) rewinds after the relative put so reads begin at the first coordinate.
        this.vertexBuffer = ByteBuffer.allocateDirect(QuadMesh.VERTEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.vertexBuffer.put(QuadMesh.VERTEX_COORDS).position(0);
        // QuadMesh supplies coordinates for NORMAL rotation with the flags false, true, while the
        // video buffer reuses ImageRenderer's vertex coordinates.
        float[] textureCoords = QuadMesh.getTextureCoords(Rotation2.NORMAL, false, true);
        this.textureBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.textureBuffer.put(textureCoords).position(0);
        this.videoTextureBuffer = ByteBuffer.allocateDirect(ImageRenderer.VERTEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.videoTextureBuffer.put(ImageRenderer.VERTEX_COORDS).position(0);
    }

    /**
     * The null checks make this a no-op before the first createFramebuffers or on a repeat call,
     * and nulling the arrays stops later calls from deleting the same names twice.
     */
    private void releaseTextures() {
        if(this.blurTextures != null) {
            GLES20.glDeleteTextures(this.blurTextures.length, this.blurTextures, 0);
            this.blurTextures = null;
        }

        if(this.blurFramebuffers != null) {
            GLES20.glDeleteFramebuffers(this.blurFramebuffers.length, this.blurFramebuffers, 0);
            this.blurFramebuffers = null;
        }

    }

    /**
     * Example: a 1920x1080 output gives large 800x450 (1080*800/1920) and small 500x281
     * (1080*500/1920 truncated); a 1080x1920 output swaps the roles to 450x800 and 281x500.
     */
    private void createFramebuffers() {
        if(this.blurFramebuffers != null) {
            this.releaseTextures();
        }

        this.blurFramebuffers = new int[5];
        this.blurTextures = new int[5];
        this.viewWidth = this.getOutputWidth();
        this.viewHeight = this.getOutputHeight();
        // Square outputs take the landscape branch; a 0x0 output reaches the integer division by
        // viewWidth and throws ArithmeticException.
        if(viewWidth >= viewHeight) {
            this.largeWidth = 800;
            this.largeHeight = this.viewHeight * 800 / this.viewWidth;
            this.smallWidth = 500;
            this.smallHeight = this.viewHeight * 500 / this.viewWidth;
        } else {
            this.largeHeight = 800;
            this.largeWidth = this.viewWidth * 800 / this.viewHeight;
            this.smallHeight = 500;
            this.smallWidth = this.viewWidth * 500 / this.viewHeight;
        }

        // Standard GL values: 3553 is GL_TEXTURE_2D, 6408 GL_RGBA, 5121 GL_UNSIGNED_BYTE, 9729
        // GL_LINEAR, 33071 GL_CLAMP_TO_EDGE, 36160 GL_FRAMEBUFFER and 36064 GL_COLOR_ATTACHMENT0.
        // Passing null allocates storage with no initial content; slots 0 and 4 get the large size
        // and slots 1 to 3 the small size.
        GLES20.glGenFramebuffers(1, this.blurFramebuffers, 0);
        GLES20.glGenTextures(1, this.blurTextures, 0);
        GLES20.glBindTexture(3553, this.blurTextures[0]);
        GLES20.glTexImage2D(3553, 0, 6408, this.largeWidth, this.largeHeight, 0, 6408, 5121, null);
        GLES20.glTexParameterf(3553, 10240, 9729.0F);
        GLES20.glTexParameterf(3553, 10241, 9729.0F);
        GLES20.glTexParameterf(3553, 10242, 33071.0F);
        GLES20.glTexParameterf(3553, 10243, 33071.0F);
        GLES20.glBindFramebuffer(36160, this.blurFramebuffers[0]);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.blurTextures[0], 0);
        GLES20.glGenFramebuffers(1, this.blurFramebuffers, 1);
        GLES20.glGenTextures(1, this.blurTextures, 1);
        GLES20.glBindTexture(3553, this.blurTextures[1]);
        GLES20.glTexImage2D(3553, 0, 6408, this.smallWidth, this.smallHeight, 0, 6408, 5121, null);
        GLES20.glTexParameterf(3553, 10240, 9729.0F);
        GLES20.glTexParameterf(3553, 10241, 9729.0F);
        GLES20.glTexParameterf(3553, 10242, 33071.0F);
        GLES20.glTexParameterf(3553, 10243, 33071.0F);
        GLES20.glBindFramebuffer(36160, this.blurFramebuffers[1]);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.blurTextures[1], 0);
        GLES20.glGenFramebuffers(1, this.blurFramebuffers, 2);
        GLES20.glGenTextures(1, this.blurTextures, 2);
        GLES20.glBindTexture(3553, this.blurTextures[2]);
        GLES20.glTexImage2D(3553, 0, 6408, this.smallWidth, this.smallHeight, 0, 6408, 5121, null);
        GLES20.glTexParameterf(3553, 10240, 9729.0F);
        GLES20.glTexParameterf(3553, 10241, 9729.0F);
        GLES20.glTexParameterf(3553, 10242, 33071.0F);
        GLES20.glTexParameterf(3553, 10243, 33071.0F);
        GLES20.glBindFramebuffer(36160, this.blurFramebuffers[2]);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.blurTextures[2], 0);
        GLES20.glGenFramebuffers(1, this.blurFramebuffers, 3);
        GLES20.glGenTextures(1, this.blurTextures, 3);
        GLES20.glBindTexture(3553, this.blurTextures[3]);
        GLES20.glTexImage2D(3553, 0, 6408, this.smallWidth, this.smallHeight, 0, 6408, 5121, null);
        GLES20.glTexParameterf(3553, 10240, 9729.0F);
        GLES20.glTexParameterf(3553, 10241, 9729.0F);
        GLES20.glTexParameterf(3553, 10242, 33071.0F);
        GLES20.glTexParameterf(3553, 10243, 33071.0F);
        GLES20.glBindFramebuffer(36160, this.blurFramebuffers[3]);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.blurTextures[3], 0);
        GLES20.glGenFramebuffers(1, this.blurFramebuffers, 4);
        GLES20.glGenTextures(1, this.blurTextures, 4);
        GLES20.glBindTexture(3553, this.blurTextures[4]);
        GLES20.glTexImage2D(3553, 0, 6408, this.largeWidth, this.largeHeight, 0, 6408, 5121, null);
        GLES20.glTexParameterf(3553, 10240, 9729.0F);
        GLES20.glTexParameterf(3553, 10241, 9729.0F);
        GLES20.glTexParameterf(3553, 10242, 33071.0F);
        GLES20.glTexParameterf(3553, 10243, 33071.0F);
        GLES20.glBindFramebuffer(36160, this.blurFramebuffers[4]);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.blurTextures[4], 0);
        // Unbinding leaves the default framebuffer current, so later draws do not land in the last
        // target built here.
        GLES20.glBindTexture(3553, 0);
        GLES20.glBindFramebuffer(36160, 0);
    }

    private void deletePrograms() {
        GLES20.glDeleteProgram(this.gaussProgram);
        GLES20.glDeleteProgram(this.passProgram);
        GLES20.glDeleteProgram(this.videoProgram);
    }

    /**
     * The main program's uniforms come from getProgram(), so this must run after the superclass
     * has built that program.
     */
    private void initLocations() {
        this.gaussLocation = GLES20.glGetUniformLocation(this.getProgram(), "textureGauss");
        this.curveLocation = GLES20.glGetUniformLocation(this.getProgram(), "textureCurve");
        this.strengthLocation = GLES20.glGetUniformLocation(this.getProgram(), "strength");
        this.intensityLocation = this.strengthLocation;
        this.redLocation = GLES20.glGetUniformLocation(this.getProgram(), "red");
        this.brightLocation = GLES20.glGetUniformLocation(this.getProgram(), "bright");
        this.tableLocation = GLES20.glGetUniformLocation(this.getProgram(), "textureTable");
        // Uses the inherited vertexShader and fragmentShader fields; the other two programs pair
        // the same vertex shader with PASSTHROUGH_SHADER and VIDEO_SHADER.
        this.gaussProgram = GlProgram.loadProgram(vertexShader, fragmentShader);
        this.gaussPositionAttrib = GLES20.glGetAttribLocation(this.gaussProgram, "position");
        this.gaussInputTextureLocation = GLES20.glGetUniformLocation(this.gaussProgram, "inputImageTexture");
        this.gaussCoordAttrib = GLES20.glGetAttribLocation(this.gaussProgram, "inputTextureCoordinate");
        this.passProgram = GlProgram.loadProgram(vertexShader, PASSTHROUGH_SHADER);
        this.passPositionAttrib = GLES20.glGetAttribLocation(this.passProgram, "position");
        this.passInputTextureLocation = GLES20.glGetUniformLocation(this.passProgram, "inputImageTexture");
        this.passCoordAttrib = GLES20.glGetAttribLocation(this.passProgram, "inputTextureCoordinate");
        this.videoProgram = GlProgram.loadProgram(vertexShader, VIDEO_SHADER);
        this.videoPositionAttrib = GLES20.glGetAttribLocation(this.videoProgram, "position");
        this.videoTextureLocation = GLES20.glGetUniformLocation(this.videoProgram, "textureVideo");
        this.videoCoordAttrib = GLES20.glGetAttribLocation(this.videoProgram, "inputTextureCoordinate");
        this.videoOffsetLocation = GLES20.glGetUniformLocation(this.videoProgram, "Offset");
    }

    @Override
    public void onInit() {
        // CURVE_TABLE holds exactly 256 entries, which fills tableBuffer; a longer table would
        // make put throw BufferOverflowException, and the relative put needs the rewind to
        // position 0 before upload.
        ByteBuffer tableBuffer = ByteBuffer.allocate(256);
        ByteBuffer gammaBuffer = ByteBuffer.allocate(256);
        tableBuffer.put(CURVE_TABLE).position(0);
        // The superclass initialisation runs before initLocations because initLocations reads
        // getProgram().
        super.onInit();
        this.initLocations();
        this.curveTextures = new int[2];
        GLES20.glGenTextures(1, this.curveTextures, 0);
        GLES20.glBindTexture(3553, this.curveTextures[0]);
        GLES20.glTexParameterf(3553, 10240, 9729.0F);
        GLES20.glTexParameterf(3553, 10241, 9729.0F);
        GLES20.glTexParameterf(3553, 10242, 33071.0F);
        GLES20.glTexParameterf(3553, 10243, 33071.0F);
        // 6409 is GL_LUMINANCE, giving one byte per texel across 256x1; with GL_UNSIGNED_BYTE the
        // negative Java bytes read back as 128 to 255, so -1 becomes 255.
        GLES20.glTexImage2D(3553, 0, 6409, 256, 1, 0, 6409, 5121, tableBuffer);
        GLES20.glGenTextures(1, this.curveTextures, 1);
        GLES20.glBindTexture(3553, this.curveTextures[1]);
        GLES20.glTexParameterf(3553, 10240, 9729.0F);
        GLES20.glTexParameterf(3553, 10241, 9729.0F);
        GLES20.glTexParameterf(3553, 10242, 33071.0F);
        GLES20.glTexParameterf(3553, 10243, 33071.0F);

        // Gamma curve with exponent 0.88
        for(int i = 0; i < 256; ++i) {
            double gamma = Math.pow((double)i / 255.0D, 0.88D);
            int value = (int)(255.0D * gamma);
            gammaBuffer.put(i, (byte)value);
        }

        GLES20.glTexImage2D(3553, 0, 6409, 256, 1, 0, 6409, 5121, gammaBuffer);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Every size change discards and recreates all five targets from the new output size.
        this.createFramebuffers();
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // Sends the stored strength to the shader again on each prepare, so a value set before the
        // program existed still reaches it.
        this.setStrength(this.strength);
    }

    @Override
    public void setStrength(float strength) {
        this.strength = strength;
        this.setFloat(this.intensityLocation, this.strength);
        // Brightness tracks half the strength, so the default 1.2 gives 0.6.
        float brightness = (float) (strength / 2.0D);
        this.brightness = brightness;
    }

    @Override
    public void onDestroy() {
        this.releaseTextures();
        this.deletePrograms();
        // curveTextures is dereferenced without a null check, so this relies on onInit having run.
        GLES20.glDeleteTextures(this.curveTextures.length, this.curveTextures, 0);
        this.curveTextures = null;
        super.onDestroy();
    }
}
