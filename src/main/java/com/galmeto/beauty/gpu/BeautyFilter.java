/*
 * Applies a skin-smoothing style filter to an external texture through a fixed chain of offscreen
 * OpenGL ES 2.0 passes. The input frame is drawn into an 800px-long-side target, shrunk into a
 * 500px-long-side target, blurred horizontally and then vertically, and finally combined with the
 * sharp frame, a curve lookup texture and a gamma lookup texture by the inherited program before
 * being stretched onto the default framebuffer. onInit must run before onSizeChanged, which builds
 * the five framebuffer/texture pairs, and both must run before onDraw. The strength, red and
 * bright values set by the setters are pushed as uniforms on every composite pass.
 */
package com.galmeto.beauty.gpu;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.galmeto.filter.curve.Rotation2;
import com.galmeto.filter.curve.GlProgram;
import com.galmeto.filter.curve.QuadMesh;
import com.galmeto.audio.Encoder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Owns three extra GL programs, five offscreen render targets and two lookup textures in addition
 * to whatever BaseFilter holds; every GL call here assumes the caller is on the thread that owns
 * the current EGL context.
 */
public class BeautyFilter extends BaseFilter {

    /**
     * Fragment shader sources looked up from Encoder by id: the passthrough source drives the copy
     * and screen passes, the base source is handed to the superclass as the composite shader, and
     * the blur source drives both blur passes.
     */
    public static final String passthroughSource = Encoder.getImage(65540);
    public static final String baseSource = Encoder.getImage(65541);
    public static final String blurSource = Encoder.getImage(65542);

    /**
     * Full clip-space quad in triangle-strip order (bottom-left, bottom-right, top-left,
     * top-right), so four vertices cover the whole viewport of every internal pass.
     */
    static final float quadVertices[] = new float[]{
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };

    // 256-entry tone curve, uploaded as a 256x1 luminance texture
    private final static byte[] curveTable = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 1, 2, 3, 5, 6, 7, 8, 10, 11, 13, 14, 15, 17, 18, 19,
            21, 22, 24, 25, 26, 28, 29, 31, 32, 34, 35, 36, 38, 39, 41, 42,
            44, 45, 46, 48, 49, 51, 52, 54, 55, 56, 58, 59, 61, 62, 63, 65,
            66, 68, 69, 71, 72, 73, 75, 76, 78, 79, 80, 82, 83, 84, 86, 86,
            89, 90, 91, 93, 94, 95, 97, 98, 99, 101, 102, 104, 105, 106, 107, 109,
            110, 111, 113, 114, 115, 117, 118, 119, 120, 122, 123, 124, 125, 127, -128, -127,
            -126, -124, -123, -122, -121, -119, -118, -117, -116, -115, -114, -113, -111, -110, -109, -108,
            -107, -106, -105, -104, -103, -102, -101, -100, -99, -98, -97, -96, -95, -94, -93, -92,
            -91, -90, -89, -88, -87, -86, -85, -84, -83, -83, -82, -81, -80, -79, -78, -77,
            -76, -76, -75, -74, -73, -72, -71, -71, -70, -69, -68, -67, -66, -66, -65, -64,
            -63, -62, -62, -61, -60, -59, -59, -58, -57, -56, -55, -55, -54, -53, -52, -52,
            -51, -50, -49, -49, -48, -47, -47, -46, -45, -44, -44, -43, -42, -41, -41, -40,
            -39, -38, -38, -37, -36, -36, -35, -34, -34, -33, -32, -31, -31, -30, -29, -29,
            -28, -27, -26, -26, -25, -24, -24, -23, -22, -22, -21, -20, -19, -19, -18, -17,
            -17, -16, -15, -15, -14, -13, -12, -12, -11, -10, -10, -9, -8, -7, -7, -6,
            -5, -5, -4, -3, -2, -2, -1};

    /**
     * Direct, native-ordered buffers built once in the constructor; vertexBuffer is never drawn
     * with, while quadBuffer and texCoordBuffer feed every pass after the input pass.
     */
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;
    private final FloatBuffer quadBuffer;

    /**
     * Program handles created in loadLocations and freed in deletePrograms; the composite program
     * itself is the inherited one, not stored here.
     */
    private int sourceProgram;
    private int copyProgram;
    private int blurProgram;

    /**
     * Uniform locations on the inherited composite program, filled in loadLocations and written in
     * renderComposite.
     */
    private int gaussTextureLoc;
    private int curveTextureLoc;

    private int sourcePositionLoc;
    private int sourceImageLoc;
    private int sourceTexCoordLoc;

    private int copyPositionLoc;
    private int copyImageLoc;
    private int copyTexCoordLoc;

    private int blurPositionLoc;
    private int blurTextureLoc;
    private int blurTexCoordLoc;
    private int blurOffsetLoc;

    /**
     * Locations for the three tuning uniforms of the composite shader; a location of -1 (uniform
     * absent or optimised out) makes the matching glUniform1f call a no-op.
     */
    private int strengthLoc;
    private int redLoc;
    private int brightLoc;

    private int tableTextureLoc;

    /**
     * Tuning values, each starting at 1 except intensity; strength, redLevel and brightLevel are
     * sent unchanged to the shader every frame, with no clamping.
     */
    private float intensity;
    private float strength;
    private float redLevel;
    private float brightLevel;

    /**
     * Render-target sizes derived from the view's aspect ratio in createFramebuffers; the big pair
     * is used by textures 0 and 4, the small pair by textures 1 to 3.
     */
    private int bigWidth;
    private int bigHeight;
    private int smallWidth;
    private int smallHeight;

    /**
     * Output size cached when the targets are rebuilt, used only for the final viewport onto the
     * default framebuffer.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Index i of framebuffers renders into textures[i]: 0 holds the input frame, 1 the downscaled
     * copy, 2 the horizontal blur, 3 the vertical blur and 4 the composite result.
     */
    private int[] framebuffers;
    private int[] textures;
    /**
     * Index 0 holds the curveTable texture, index 1 the computed gamma table; both are 256x1
     * luminance textures created in onInit.
     */
    private int[] curveTextures;

    public BeautyFilter() {
        this(1.2f);
    }

    /**
     * Passes the base source to BaseFilter as the composite shader and prepares the client-side
     * vertex data, no GL calls happen here, so the object can be built before a context exists.
     */
    public BeautyFilter(float intensity) {
        super(VERTEX_SHADER,baseSource);
        this.intensity = intensity;
        this.strength = 1f;
        this.redLevel = 1f;
        this.brightLevel = 1f;

        // glVertexAttribPointer reads client memory directly, so each buffer is direct and in
        // native byte order; 4 bytes per float gives the allocation size, and position(0) rewinds
        // after the bulk put so drawing starts at the first vertex.
        vertexBuffer = ByteBuffer.allocateDirect(QuadMesh.VERTEX_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) vertexBuffer.put(QuadMesh.VERTEX_COORDS)).position(0);

        // Texture coordinates from QuadMesh for Rotation2.NORMAL with the given flags; the same
        // coordinates are reused for every internal pass and the screen pass.
        float TEX0[] = QuadMesh.getTextureCoords(Rotation2.NORMAL, false, true);
        texCoordBuffer = ByteBuffer.allocateDirect(TEX0.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) texCoordBuffer.put(TEX0)).position(0);

        quadBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4).
                order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) quadBuffer.put(quadVertices)).position(0);
    }

    /**
     * Null checks and nulling afterwards let this run more than once, for example on both a resize
     * and destroy, without deleting the same GL names twice.
     */
    private void releaseFramebuffers() {
        if(textures != null) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
            textures = null;
        }

        if(framebuffers != null) {
            GLES20.glDeleteFramebuffers(framebuffers.length,framebuffers,0);
            framebuffers = null;
        }
    }


    /**
     * Rebuilds all five render targets for the current output size, so it has to follow the
     * superclass size update that getOutputWidth and getOutputHeight read.
     */
    private void createFramebuffers() {
        if(framebuffers != null) {
            releaseFramebuffers();
        }

        // Fresh arrays each time; releaseFramebuffers above has already deleted the old names so
        // resizing does not leak GL objects.
        framebuffers = new int[5];
        textures = new int[5];

        viewWidth = getOutputWidth();
        viewHeight = getOutputHeight();

        // offscreen targets: 800px on the long side for full passes, 500px for blur passes
        if(viewWidth >= viewHeight) {
            // Integer division truncates: a 1920x1080 view gives big 800x450 and small 500x281,
            // and a 1080x1920 view gives big 450x800 and small 281x500.
            bigWidth = 800;
            bigHeight = 800 * viewHeight / viewWidth;
            smallWidth = 500;
            smallHeight = 500 * viewHeight / viewWidth;
        }else {
            bigHeight = 800;
            bigWidth = 800 * viewWidth / viewHeight;
            smallHeight = 500;
            smallWidth = 500 * viewWidth / viewHeight;
        }


        // Each block generates one framebuffer and one texture, allocates storage with null data,
        // sets linear filtering and edge clamping, and attaches the texture as colour attachment
        // 0; clamp-to-edge and no mipmaps are required because these sizes are usually not powers
        // of two under OpenGL ES 2.0.
        GLES20.glGenFramebuffers(1,framebuffers,0);
        GLES20.glGenTextures(1,textures,0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textures[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0,GLES20.GL_RGBA,bigWidth,bigHeight,0,
                GLES20.GL_RGBA,GLES20.GL_UNSIGNED_BYTE,null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,framebuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D,textures[0],0);

        // Targets 1 to 3 use the small size so both blur passes run on fewer pixels; linear
        // filtering lets the composite pass upscale the blurred result smoothly.
        GLES20.glGenFramebuffers(1,framebuffers,1);
        GLES20.glGenTextures(1,textures,1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textures[1]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0,GLES20.GL_RGBA,smallWidth,smallHeight,0,
                GLES20.GL_RGBA,GLES20.GL_UNSIGNED_BYTE,null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,framebuffers[1]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D,textures[1],0);

        GLES20.glGenFramebuffers(1,framebuffers,2);
        GLES20.glGenTextures(1,textures,2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textures[2]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0,GLES20.GL_RGBA,smallWidth,smallHeight,0,
                GLES20.GL_RGBA,GLES20.GL_UNSIGNED_BYTE,null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,framebuffers[2]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D,textures[2],0);

        GLES20.glGenFramebuffers(1,framebuffers,3);
        GLES20.glGenTextures(1,textures,3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textures[3]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0,GLES20.GL_RGBA,smallWidth,smallHeight,0,
                GLES20.GL_RGBA,GLES20.GL_UNSIGNED_BYTE,null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,framebuffers[3]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D,textures[3],0);

        // Target 4 matches the big size of target 0 because the composite pass mixes the
        // full-detail frame with the blur at that resolution.
        GLES20.glGenFramebuffers(1,framebuffers,4);
        GLES20.glGenTextures(1,textures,4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textures[4]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0,GLES20.GL_RGBA,bigWidth,bigHeight,0,
                GLES20.GL_RGBA,GLES20.GL_UNSIGNED_BYTE,null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,framebuffers[4]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D,textures[4],0);

        // Unbinding leaves no texture or framebuffer bound, so the next drawing code starts from
        // the default framebuffer.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);
    }

    /**
     * Only the three programs created in loadLocations are deleted here; the inherited program is
     * left to BaseFilter.
     */
    private void deletePrograms() {
        GLES20.glDeleteProgram(sourceProgram);
        GLES20.glDeleteProgram(copyProgram);
        GLES20.glDeleteProgram(blurProgram);
    }

    /**
     * Must run after super.onInit because the first block queries uniforms on getProgram(), the
     * composite program built by the superclass.
     */
    private void loadLocations() {
        gaussTextureLoc = GLES20.glGetUniformLocation(getProgram(),"textureGauss");
        curveTextureLoc = GLES20.glGetUniformLocation(getProgram(),"textureCurve");

        strengthLoc = GLES20.glGetUniformLocation(getProgram(),"strength");
        redLoc = GLES20.glGetUniformLocation(getProgram(),"red");
        brightLoc = GLES20.glGetUniformLocation(getProgram(),"bright");
        tableTextureLoc = GLES20.glGetUniformLocation(getProgram(),"textureTable");

        // The input pass uses the inherited fragmentShader source, compiled a second time into its
        // own program so it can sample the external texture into target 0.
        sourceProgram = GlProgram.loadProgram(VERTEX_SHADER, fragmentShader);
        sourcePositionLoc = GLES20.glGetAttribLocation(sourceProgram,"position");
        sourceImageLoc = GLES20.glGetUniformLocation(sourceProgram,"inputImageTexture");
        sourceTexCoordLoc = GLES20.glGetAttribLocation(sourceProgram,"inputTextureCoordinate");

        copyProgram = GlProgram.loadProgram(VERTEX_SHADER,passthroughSource);
        copyPositionLoc = GLES20.glGetAttribLocation(copyProgram,"position");
        copyImageLoc = GLES20.glGetUniformLocation(copyProgram,"inputImageTexture");
        copyTexCoordLoc = GLES20.glGetAttribLocation(copyProgram,"inputTextureCoordinate");

        blurProgram = GlProgram.loadProgram(VERTEX_SHADER,blurSource);
        blurPositionLoc = GLES20.glGetAttribLocation(blurProgram,"position");
        // The blur shader samples from a uniform named textureVideo and steps by the two-component
        // Offset uniform set per pass.
        blurTextureLoc = GLES20.glGetUniformLocation(blurProgram,"textureVideo");
        blurTexCoordLoc = GLES20.glGetAttribLocation(blurProgram,"inputTextureCoordinate");
        blurOffsetLoc = GLES20.glGetUniformLocation(blurProgram,"Offset");
    }

    @Override
    public void onInit() {
        // Two 256-byte heap buffers back the two luminance lookup textures; buffer is rewound
        // after the put so glTexImage2D reads from byte 0.
        ByteBuffer buffer = ByteBuffer.allocate(256);
        ByteBuffer buffer2 = ByteBuffer.allocate(256);
        buffer.put(curveTable).position(0);
        // The superclass initialisation comes before loadLocations, which depends on the composite
        // program existing.
        super.onInit();
        loadLocations();

        curveTextures = new int[2];
        // The curve table texture is 256x1 with linear filtering, so a shader lookup between
        // entries interpolates neighbouring values.
        GLES20.glGenTextures(1,curveTextures,0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,curveTextures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0,GLES20.GL_LUMINANCE,256,1,0,GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE,buffer);

        GLES20.glGenTextures(1,curveTextures,1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,curveTextures[1]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        // gamma table with exponent 0.88
        for(int k=0;k<256;k++) {
            // Gamma with exponent 0.88 brightens mid-tones: k=128 gives 255*(128/255)^0.88 ≈ 139;
            // values above 127 wrap negative in the byte cast but read back unchanged as unsigned
            // bytes, so k=255 stores -1 and the texture sees 255.
            byte b= (byte)(255 * Math.pow(k/255.0,0.88));
            buffer2.put(k,b);
        }
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0,GLES20.GL_LUMINANCE,256,1,0,GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE,buffer2);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width,height);
        // Targets are recreated on every size change, after super has stored the new output size.
        createFramebuffers();
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    /**
     * Takes effect on the next onDraw, when renderComposite uploads it.
     */
    public void setStrength(float strength) {
        this.strength = strength;
    }

    /**
     * Stored and sent to the composite shader on the next frame; logged on every call.
     */
    public void setRed(float red) {
        Log.e("","red:"+red);
        this.redLevel = red;
    }

    public void setBright(float bright) {
        Log.e("","bright:"+bright);
        this.brightLevel = bright;
    }

    /**
     * Frees the render targets, the three extra programs and the lookup textures before the
     * superclass cleans up its own program.
     */
    @Override
    public void onDestroy() {
        releaseFramebuffers();
        deletePrograms();

        GLES20.glDeleteTextures(curveTextures.length,curveTextures,0);
        curveTextures = null;
        super.onDestroy();
    }

    /**
     * Draws the incoming frame into target 0 at the big size; the caller supplies the geometry and
     * texture coordinates, which may carry rotation or cropping.
     */
    private void renderInput(int texId, FloatBuffer pVertex, FloatBuffer pTexCoord) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,framebuffers[0]);
        GLES20.glViewport(0,0,bigWidth,bigHeight);
        GLES20.glUseProgram(sourceProgram);

        GLES20.glClearColor(0,0,0,1);

        pVertex.position(0);
        GLES20.glVertexAttribPointer(sourcePositionLoc, 2, GLES20.GL_FLOAT, false, 0, pVertex);
        GLES20.glEnableVertexAttribArray(sourcePositionLoc);
        pTexCoord.position(0);
        GLES20.glVertexAttribPointer(sourceTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, pTexCoord);
        GLES20.glEnableVertexAttribArray(sourceTexCoordLoc);
        // A texId of -1 skips binding, so the pass then samples whatever external texture is
        // already bound on unit 0.
        if(texId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // The input is bound as an external OES texture, the kind produced by a
            // SurfaceTexture, which the source shader must sample with an external sampler.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
            GLES20.glUniform1i(sourceImageLoc, 0);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(sourcePositionLoc);
        GLES20.glDisableVertexAttribArray(sourceTexCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);
    }

    /**
     * Downscales target 0 into target 1 through the passthrough shader; linear filtering on
     * textures[0] averages neighbouring texels while shrinking.
     */
    private void renderCopy(FloatBuffer pVertex, FloatBuffer pTexCoord) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,framebuffers[1]);
        GLES20.glViewport(0,0,smallWidth,smallHeight);
        GLES20.glUseProgram(copyProgram);

        GLES20.glClearColor(0,0,0,1);

        pVertex.position(0);
        GLES20.glVertexAttribPointer(copyPositionLoc, 2, GLES20.GL_FLOAT, false, 0, pVertex);
        GLES20.glEnableVertexAttribArray(copyPositionLoc);
        pTexCoord.position(0);
        GLES20.glVertexAttribPointer(copyTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, pTexCoord);
        GLES20.glEnableVertexAttribArray(copyTexCoordLoc);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glUniform1i(copyImageLoc, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(copyPositionLoc);
        GLES20.glDisableVertexAttribArray(copyTexCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * One pass of a separable blur: the same routine runs twice with perpendicular offsets,
     * writing into framebufferId from inputTex, both at the small size.
     */
    private void renderBlur(FloatBuffer pVertex, FloatBuffer pTexCoord,
                            float[] offset, int framebufferId, int inputTex) {

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,framebufferId);
        GLES20.glViewport(0,0,smallWidth,smallHeight);
        GLES20.glUseProgram(blurProgram);

        GLES20.glClearColor(0,0,0,1);

        pVertex.position(0);
        GLES20.glVertexAttribPointer(blurPositionLoc, 2, GLES20.GL_FLOAT, false, 0, pVertex);
        GLES20.glEnableVertexAttribArray(blurPositionLoc);
        pTexCoord.position(0);
        GLES20.glVertexAttribPointer(blurTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, pTexCoord);
        GLES20.glEnableVertexAttribArray(blurTexCoordLoc);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTex);
        GLES20.glUniform1i(blurTextureLoc, 0);
        // Offset is one texel in the pass direction, e.g. (1/281, 0) for a 281-pixel-wide small
        // target, so the shader steps exactly one source pixel per sample.
        GLES20.glUniform2fv(blurOffsetLoc,1,offset,0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // These disable the blur program's attribute locations.
        GLES20.glDisableVertexAttribArray(blurPositionLoc);
        GLES20.glDisableVertexAttribArray(blurTexCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Combines the sharp frame and the blurred frame in the inherited program, writing into target
     * 4 at the big size.
     */
    private void renderComposite(FloatBuffer pVertex, FloatBuffer pTexCoord) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[4]);
        GLES20.glViewport(0,0,bigWidth,bigHeight);
        GLES20.glUseProgram(programId);

        GLES20.glClearColor(0,0,0,1);

        pVertex.position(0);
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, pVertex);
        GLES20.glEnableVertexAttribArray(attribPosition);
        pTexCoord.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, pTexCoord);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Unit 0 holds the sharp big frame, bound to the inherited uniformTexture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glUniform1i(uniformTexture, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // Unit 1 holds the result of the vertical blur pass, which already includes the horizontal
        // pass.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[3]);
        GLES20.glUniform1i(gaussTextureLoc,1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        // Units 2 and 3 hold the curve table and the gamma table; each sampler uniform is set to
        // its unit number.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTextures[0]);
        GLES20.glUniform1i(curveTextureLoc,2);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTextures[1]);
        GLES20.glUniform1i(tableTextureLoc,3);

        // Current tuning values are read here on every frame, which is why the setters need no GL
        // calls.
        GLES20.glUniform1f(strengthLoc,strength);
        GLES20.glUniform1f(redLoc,redLevel);
        GLES20.glUniform1f(brightLoc,brightLevel);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(sourcePositionLoc);
        GLES20.glDisableVertexAttribArray(sourceTexCoordLoc);
        // Target 4 stays bound here; renderToScreen binds the default framebuffer itself before
        // drawing.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
    }

    /**
     * Stretches target 4 from the big size onto the default framebuffer at the full view size with
     * the passthrough shader.
     */
    private void renderToScreen(FloatBuffer pVertex, FloatBuffer pTexCoord) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0,0,viewWidth,viewHeight);
        GLES20.glUseProgram(copyProgram);

        GLES20.glClearColor(0,0,0,1);

        pVertex.position(0);
        GLES20.glVertexAttribPointer(copyPositionLoc, 2, GLES20.GL_FLOAT, false, 0, pVertex);
        GLES20.glEnableVertexAttribArray(copyPositionLoc);
        pTexCoord.position(0);
        GLES20.glVertexAttribPointer(copyTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, pTexCoord);
        GLES20.glEnableVertexAttribArray(copyTexCoordLoc);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[4]);
        GLES20.glUniform1i(copyImageLoc, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(copyPositionLoc);
        GLES20.glDisableVertexAttribArray(copyTexCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Only cubeBuffer1, textureBuffer3 and textures0 are read, and only by the input pass; every
     * later pass draws the internal full-screen quad.
     */
    @Override
    public void onDraw(float[] cubeBuffer, FloatBuffer cubeBuffer1,
                       int x, int y, int width, int height,
                       float[] textureBuffer2, FloatBuffer textureBuffer3,
                       int textures0, int textureType) {

        // One-texel steps in the small targets: horizontal for the first blur pass and vertical
        // for the second.
        float[] offsetDirection1 = new float[]{(float)(1.0/smallWidth),0.0f};
        float[] offsetDirection2 = new float[]{0.0f,(float)(1.0/smallHeight)};
        // Nothing is drawn until the filter is initialised, and the six passes must keep this
        // order because each reads the texture written by an earlier one.
        if(isInitialized()) {
            // input -> downscale -> horizontal blur -> vertical blur -> composite -> screen
            renderInput(textures0,cubeBuffer1,textureBuffer3);
            renderCopy(quadBuffer,texCoordBuffer);
            renderBlur(quadBuffer,texCoordBuffer,offsetDirection1,framebuffers[2],textures[1]);
            renderBlur(quadBuffer,texCoordBuffer,offsetDirection2,framebuffers[3],textures[2]);
            renderComposite(quadBuffer,texCoordBuffer);
            renderToScreen(quadBuffer,texCoordBuffer);
        }
    }


}
