/*
 * Builds a GLES20 filter that converts a frame held as a Y texture and a combined UV texture to
 * RGB, and can composite an overlay texture inside a rectangle given in texture coordinates.
 * onInit fetches every attribute and uniform the shaders read and throws a RuntimeException when
 * one is missing, so a mismatched program fails at initialization.
 */
package com.galmeto.engine.live.lib;

import android.opengl.GLES20;

public class KKImageArcsoftFilter extends KKImageFilter{

	/**
	 * Reads a_position and a_texCoord and copies the coordinate into both varyings; as a static
	 * field, it hides the same-named vertex shader inherited from KKImageFilter when referenced
	 * through this class.
	 */
	public final static String NO_FILTER_VERTEX_SHADER = "" +
			"attribute vec4 a_position;\n" +
			"attribute vec2 a_texCoord;\n" +
			"//varying vec2 v_texCoord;\n" +
			"varying vec2 textureCoordinate, textureCoordinate2;\n" +
			"void main(){\n" +
			"\tgl_Position = a_position;\n" +
			"\t//v_texCoord = a_texCoord;\n" +
			"\t textureCoordinate = a_texCoord;\n"+
			"\t textureCoordinate2 = a_texCoord;\n" +
			"}\n";

	/**
	 * Also declares position and inputTextureCoordinate, but main reads only a_position and
	 * a_texCoord, which is why onInit looks up those two.
	 */
	private  final static String NO_FILTER_VERTEX_SHADER_ARCSOFT = "" +
			"attribute vec4 position;\n" +
			"attribute vec4 inputTextureCoordinate;\n" +
			"attribute vec4 a_position;\n" +
			"attribute vec2 a_texCoord;\n" +
			"//varying vec2 v_texCoord;\n" +
			"varying vec2 textureCoordinate, textureCoordinate2;\n" +
			"void main(){\n" +
			"\tgl_Position = a_position;\n" +
			"\t//v_texCoord = a_texCoord;\n" +
			"\t textureCoordinate = a_texCoord;\n"+
			"\t textureCoordinate2 = a_texCoord;\n" +
			"}\n";

	// Converts the Y and UV planes to RGB and blends an overlay texture over the given region.
	public static final String NO_FILTER_FRAGMENT_SHADER_ARCSOFT = "" +
			"varying highp vec2 textureCoordinate;\n" +
			"varying highp vec2 textureCoordinate2;\n" +
			"\n" +
			"//uniform sampler2D inputImageTexture;\n" +
			"uniform sampler2D inputImageTexture2;\n" +
			"\n" +
			"uniform lowp vec2 texture2_offset;\n" +
			"uniform lowp vec2 texture2_size;\n" +
			"uniform lowp vec2 texture2_closeTx;\n" +
			"//uniform lowp mat4 texture2_rotateMatrix;\n" +
			"\n" +
			"#ifdef GL_ES\t\t\t\t\t\t\t\t\t\t\n" +
			"precision highp float; \t\t\t\t\t\t\t\n" +
			"#endif \t\t\t\t\t\t\t\t\t\t\t\n" +
			"//varying vec2 v_texCoord;\n" +
			"uniform sampler2D y_texture;\n" +
			"uniform sampler2D uv_texture;\n" +
			"lowp vec4 blendNormal(lowp vec4 c1, lowp vec4 c2) {\n" +
			"lowp vec4 outputColor;\n" +
			"outputColor.r = c1.r + c2.r * c2.a * (1.0 - c1.a);\n" +
			"outputColor.g = c1.g + c2.g * c2.a * (1.0 - c1.a);\n" +
			"outputColor.b = c1.b + c2.b * c2.a * (1.0 - c1.a);\n" +
			"outputColor.a = c1.a + c2.a * (1.0 - c1.a);\n" +
			"return outputColor;\n" +
			"}\n" +
			"\n" +
			"void main()\n" +
			"{\n" +
			"lowp float xscale = 1.0 / texture2_size.x;\n" +
			"lowp float yscale = 1.0 / texture2_size.y;\n" +
			"float r, g, b, y, u, v;\n" +
			"//y = texture2D(y_texture, v_texCoord).r;\n" +
			"y = texture2D(y_texture, textureCoordinate).r;\n" +
			"//u = texture2D(uv_texture, v_texCoord).a - 0.5;\n" +
			"//v = texture2D(uv_texture, v_texCoord).r - 0.5;\n" +
			"u = texture2D(uv_texture, textureCoordinate).a - 0.5;\n" +
			"v = texture2D(uv_texture, textureCoordinate).r - 0.5;\n" +
			"r = y + 1.4*v;\n" +
			"g = y - 0.343*u - 0.711*v;\n" +
			"b = y + 1.765*u;\n" +
			"//gl_FragColor = vec4(r, g, b, 1.0);\n" +
			"lowp vec4 textureColor = vec4(r, g, b, 1.0);\n" +
			"//lowp vec4 originCoord = vec4(textureCoordinate2.x - texture2_offset.x - texture2_size.x * 0.5, textureCoordinate2.y - texture2_offset.y - texture2_size.y * 0.5, 0, 1.0);\n" +
			"lowp vec4 originCoord = vec4(textureCoordinate2.x, textureCoordinate2.y, 0, 1.0);\n" +
			"//originCoord = texture2_rotateMatrix * originCoord;\n" +
			"//originCoord = originCoord + vec4(texture2_offset.x + texture2_size.x * 0.5,texture2_offset.y + texture2_size.y * 0.5,0.0,0.0);\n" +
			"\n" +
			"//lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
			"if((originCoord.x > texture2_offset.x && originCoord.x < (texture2_offset.x + texture2_size.x)\n" +
			"&& originCoord.y > texture2_offset.y && originCoord.y < (texture2_offset.y + texture2_size.y)) && (texture2_closeTx.x!=0.0)){\n" +
			"lowp vec2 texture_pos = vec2((originCoord.x - texture2_offset.x) * xscale,(originCoord.y - texture2_offset.y) * yscale);\n" +
			"//lowp vec2 texture_pos = vec2((originCoord.x - texture2_offset.x),(originCoord.y - texture2_offset.y));\n" +
			"lowp vec2 texture_pos2 = vec2((1.0-texture_pos.x),texture_pos.y);\n"+
			"lowp vec4 textureColor2 = texture2D(inputImageTexture2, texture_pos2);\n" +
			"gl_FragColor = blendNormal(textureColor2,textureColor);\n" +
			"}\n" +
			"else{\n" +
			"gl_FragColor = textureColor;\n" +
			"}\n" +
			"}";


	/**
	 * The fragment shader takes y from y_texture's red channel, u from uv_texture's alpha and v
	 * from its red, each chroma minus 0.5, then computes r = y + 1.4v, g = y - 0.343u - 0.711v, b
	 * = y + 1.765u; y 0.5, u 0, v 0.1 gives about (0.64, 0.43, 0.5).
	 */
	public KKImageArcsoftFilter() {
		super(NO_FILTER_VERTEX_SHADER_ARCSOFT, NO_FILTER_FRAGMENT_SHADER_ARCSOFT);
	}

	@Override
	public void onInit() {
		super.onInit();

		// Overwrites any location super.onInit stored with the names this vertex shader reads; -1
		// means the linked program has no such active attribute.
		mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "a_position");
		if (mGLAttribPosition == -1)
			throw new RuntimeException("Could not get attribute location for a_position");
		mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "a_texCoord");
		if (mGLAttribTextureCoordinate == -1)
			throw new RuntimeException("Could not get attribute location for a_texCoord");

		m_Yhandle = GLES20.glGetUniformLocation(mGLProgId, "y_texture");
		if (m_Yhandle == -1)
			throw new RuntimeException("Could not get uniform location for y_texture");
		m_UVhandle = GLES20.glGetUniformLocation(mGLProgId, "uv_texture");
		if (m_UVhandle == -1)
			throw new RuntimeException("Could not get uniform location for uv_texture");

		// The overlay shows only strictly inside offset to offset+size and when texture2_closeTx.x
		// is non-zero; with offset (0.2, 0.2) and size (0.5, 0.25), coordinate (0.3, 0.3) scales
		// to (0.2, 0.4), is mirrored to (0.8, 0.4), and blendNormal yields overlay + camera * (1 -
		// overlay alpha).
		mGLUniformTexture2 = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture2");
		_sizeUniform = GLES20.glGetUniformLocation(mGLProgId, "texture2_size");
		 _offsetUniform = GLES20.glGetUniformLocation(mGLProgId, "texture2_offset");
		 _closeTx = GLES20.glGetUniformLocation(mGLProgId, "texture2_closeTx");
		if (mGLUniformTexture2 == -1 || _sizeUniform == -1 || _offsetUniform == -1 || _closeTx == -1)
			throw new RuntimeException("Could not get some uniform values");
	}

	/**
	 * Sets nothing before the draw, so the Y, UV and overlay uniforms keep their last stored
	 * values; a linked program starts them at zero, leaving the overlay branch off until
	 * texture2_closeTx is set.
	 */
	@Override
	protected void onDrawArraysPre() {
	}

}
