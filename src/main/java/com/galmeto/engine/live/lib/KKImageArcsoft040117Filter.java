/*
 * Draws a full quad through GLES20 as a filter stage: onDraw samples one texture, while onDrawTest
 * also binds a second texture to unit 1. Both paths keep the same order: use the program, run
 * queued tasks, stop if not initialized, point the attributes at the caller's buffers, bind
 * textures, call the onDrawArraysPre hook, then draw four vertices as a triangle strip.
 */
package com.galmeto.engine.live.lib;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class KKImageArcsoft040117Filter extends KKImageFilter {
	/**
	 * Copies the incoming coordinate unchanged into both varyings, so both samplers in the
	 * matching fragment shader start from the same per-vertex position.
	 */
	public final static String NO_FILTER_VERTEX_SHADER_ARCSOFTPP040117_Test = "" +
			"attribute vec4 position;\n" +
			"attribute vec4 inputTextureCoordinate;\n" +

		     " \n" +
			"varying vec2 textureCoordinate,textureCoordinateTest;\n" +
		     " \n" +
		     "void main()\n" +
		     "{\n" +
		     "    gl_Position = position;\n" +
			"    textureCoordinate = inputTextureCoordinate.xy;\n" +
			"    textureCoordinateTest = inputTextureCoordinate.xy;\n" +
		     "}";

	 public static final String NO_FILTER_FRAGMENT_SHADER_ARCSOFTPP040117 = "" +
			 "varying highp vec2 textureCoordinate;\n" +
					 " \n" +
					 "uniform sampler2D inputImageTexture;\n" +
					 " \n" +
					 "void main()\n" +
					 "{\n" +
					 "\t  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
					 "}";


	 /**
	  * Rescales the second coordinate before sampling the second texture: x is multiplied by 7.2,
	  * and y is shifted by 0.8 and then multiplied by 11.8, so (0.1, 0.85) samples at (0.72,
	  * 0.59); the two samples are added and clamped per channel to 0.1 through 1.0.
	  */
	 public static final String NO_FILTER_FRAGMENT_SHADER_ARCSOFTPP040117_Test = "" +
			 "varying highp vec2 textureCoordinate;\n" +
			 "varying highp vec2 textureCoordinateTest;\n" +
					 " \n" +
					 "uniform sampler2D inputImageTexture;\n" +
			 "uniform sampler2D inputImageTextureTest;\n" +
			         " \n" +
					 "void main()\n" +
					 "{\n" +
					"mediump vec4 originCoord = vec4(textureCoordinateTest.x, textureCoordinateTest.y, 0, 1.0);\n" +
					"mediump float x_coord = (originCoord.x - 0.0)*72.0/10.0;\n"+
					 "mediump float y_coord = (originCoord.y - 0.8)*118.0/10.0;\n"+
	                 "gl_FragColor = clamp(texture2D(inputImageTextureTest, vec2(x_coord,y_coord))+texture2D(inputImageTexture, textureCoordinate), 0.1, 1.0);\n" +
					 "}";



	/**
	 * Location of the inputImageTextureTest uniform, filled in by onInit and pointed at texture
	 * unit 1 by onDrawTest.
	 */
	protected int mGLUniformTextureTest;

	public KKImageArcsoft040117Filter() {
		super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER_ARCSOFTPP040117);
	}

	@Override
	public void onInit() {
		super.onInit();
		mGLUniformTextureTest = GLES20.glGetUniformLocation(mGLProgId, "inputImageTextureTest");
	}

	@Override
	public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer, float[] mtx) {
		GLES20.glUseProgram(mGLProgId);
		runPendingOnDrawTasks();
		if (!mIsInitialized) {
			return;
		}

		// Source factor one with destination factor one minus source alpha suits colours already
		// multiplied by alpha; blending stays enabled after this method returns.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable(GLES20.GL_BLEND);


		cubeBuffer.position(0);
		GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0,
				cubeBuffer);
		GLES20.glEnableVertexAttribArray(mGLAttribPosition);
		GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false,
				0, textureBuffer);
		GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
		// A textureId of -1 skips both the bind and the sampler assignment, so the draw uses
		// whatever unit 0 and the uniform already hold.
		if (textureId != -1) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GLES20.glUniform1i(mGLUniformTexture, 0);
		}
		onDrawArraysPre();
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	@Override
	public void onDrawTest(final int textureId,final int textureIdTest, final FloatBuffer cubeBuffer,
						   final FloatBuffer textureBuffer, float[] mtx) {
		GLES20.glUseProgram(mGLProgId);
		runPendingOnDrawTasks();
		if (!mIsInitialized) {
			return;
		}

		cubeBuffer.position(0);
		GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0,
				cubeBuffer);
		GLES20.glEnableVertexAttribArray(mGLAttribPosition);
		GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false,
				0, textureBuffer);
		GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
		if (textureId != -1) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GLES20.glUniform1i(mGLUniformTexture, 0);
		}

		if (textureIdTest != -1) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIdTest);
			GLES20.glUniform1i(mGLUniformTextureTest, 1);
		}
		onDrawArraysPre();
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		// Unbinds only the active unit, which is unit 1 when the second texture was bound, so unit
		// 0 keeps textureId.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	/**
	 * Empty hook, so nothing extra is set between binding the textures and glDrawArrays.
	 */
	@Override
	protected void onDrawArraysPre() {

	}
}
