package com.galmeto.filter.curve;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * The plain preview filter: draws the camera's external (OES) texture unchanged. Subclasses give
 * their own shaders and parameters.
 */
public class GlFilter {

    /**
     * Vertex shader shared by the filters: a quad with one set of texture coordinates.
     */
    protected static final String vertexShader = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    /**
     * Fragment shader that copies the camera's external texture.
     */
    protected static final String fragmentShader = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying mediump vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final LinkedList<Runnable> runOnDraw = new LinkedList<Runnable>();
    private final String vertexSource;
    private final String fragmentSource;

    protected int program;
    protected int positionLocation;
    protected int texCoordLocation;
    protected int inputImageTextureLocation;
    /** Locations of the overlay inputs of the two-texture filters. */
    protected int inputTexture2Location = -1;
    protected int texture2SizeLocation = -1;
    protected int texture2OffsetLocation = -1;
    protected int texture2CloseTxLocation = -1;
    /** Locations of the luma and chroma planes of the YUV filters. */
    protected int yTextureLocation = -1;
    protected int uvTextureLocation = -1;
    protected boolean initialized;

    private int outputWidth;
    private int outputHeight;

    public GlFilter() {
        this(vertexShader, fragmentShader);
    }

    public GlFilter(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    /**
     * Builds the program and prepares the parameters; runs on the GL thread.
     */
    public final void init() {
        onInit();
        onPrepare();
    }

    /**
     * Links the program from the constructor's shaders and looks up the common locations.
     */
    public void initProgram() {
        program = GlProgram.loadProgram(vertexSource, fragmentSource);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        inputImageTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        initialized = true;
    }

    public void onInit() {
        initProgram();
    }

    /**
     * Sends the initial parameter values once the program exists.
     */
    public void onPrepare() {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * Sets the strength of the effect; a filter without one keeps drawing unchanged.
     */
    public void setStrength(float strength) {
    }

    public final void destroy() {
        initialized = false;
        onDestroy();
    }

    public void onDestroy() {
        GLES20.glDeleteProgram(program);
    }

    /**
     * Draws the external texture over the quad with this filter's program.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        runPendingOnDrawTasks();
        if (!initialized) {
            return;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glUniform1i(inputImageTextureLocation, 0);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    /**
     * Binds a subclass's extra textures before the quad is drawn.
     */
    protected void onDrawArraysPre() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getProgram() {
        return program;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    /**
     * Moves the overlay rectangle of the two-texture filters to (x, y) in output pixels; filters
     * without an overlay ignore it.
     */
    public void setOverlayPosition(int x, int y) {
        if (texture2OffsetLocation == -1 || outputWidth <= 0 || outputHeight <= 0) {
            return;
        }
        setFloatVec2(texture2OffsetLocation, new float[]{(float) x / outputWidth, (float) y / outputHeight});
    }

    protected void setFloat(final int location, final float value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, value);
            }
        });
    }

    protected void setFloatVec2(final int location, final float[] value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, value, 0);
            }
        });
    }

    protected void runOnDraw(Runnable task) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(task);
        }
    }

    protected void runPendingOnDrawTasks() {
        while (true) {
            Runnable task;
            synchronized (runOnDraw) {
                task = runOnDraw.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }
}
