/*
 * Builds the camera color from a luma texture and a chroma texture, converts it to RGB in the
 * shader, and blends a horizontally mirrored overlay over a rectangle of the image. The vertex
 * shader copies a_texCoord into both varyings, so the color lookup and the overlay test use the
 * same coordinate. initProgram lets the base class set up first, then looks up every attribute and
 * uniform and throws if any is missing.
 */
package com.galmeto.filter.curve;

import android.opengl.GLES20;

public class YuvOverlayFilter extends GlFilter {
	   private static final String VERTEX_SHADER = 
		      "attribute vec4 position;\n" + 
		      "attribute vec4 inputTextureCoordinate;\n" +
			  "attribute vec4 a_position;\n" + 
			  "attribute vec2 a_texCoord;\n" +
		      "//varying vec2 v_texCoord;\n" +
			  "varying vec2 textureCoordinate, textureCoordinate2;\n" +
			  "void main(){\n" +
			  "\tgl_Position = a_position;\n" +
			  "\t//v_texCoord = a_texCoord;\n" +
			  "\t textureCoordinate = a_texCoord;\n" +
			  "\t textureCoordinate2 = a_texCoord;\n" +
			  "}\n"; 
		   
		   /**
		    * Y comes from the red channel of y_texture; U comes from the alpha channel and V from
		    * the red channel of uv_texture, each shifted down by 0.5. For y 0.5, u 0.5 and v 0.6,
		    * the shifted chroma is 0 and 0.1, giving r 0.64, g about 0.429 and b 0.5, with alpha
		    * fixed at 1. The rectangle test and rescaling match OverlayFilter, but the overlay x
		    * is then mirrored as 1 - x, so a rescaled (0.2, 0.4) samples the overlay at (0.8,
		    * 0.4).
		    */
		   private static final String FRAGMENT_SHADER = 
				    "varying highp vec2 textureCoordinate;\n" +
				    "varying highp vec2 textureCoordinate2;\n" +
				    "\n//uniform sampler2D inputImageTexture;\n" +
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
				    "if((originCoord.x > texture2_offset.x" +
				    " && originCoord.x < (texture2_offset.x + texture2_size.x)\n" +
				    "&& originCoord.y > texture2_offset.y" +
				    " && originCoord.y < (texture2_offset.y + texture2_size.y)) && (texture2_closeTx.x!=0.0)){\n" +
				    "lowp vec2 texture_pos = vec2((originCoord.x - texture2_offset.x) * xscale,(originCoord.y - texture2_offset.y) * yscale);\n" +
				    "//lowp vec2 texture_pos = vec2((originCoord.x - texture2_offset.x),(originCoord.y - texture2_offset.y));\n" +
				    "lowp vec2 texture_pos2 = vec2((1.0-texture_pos.x),texture_pos.y);\n" +
				    "lowp vec4 textureColor2 = texture2D(inputImageTexture2, texture_pos2);\n" +
				    "gl_FragColor = blendNormal(textureColor2,textureColor);\n" +
				    "}\n" +
				    "else{\n" +
				    "gl_FragColor = textureColor;\n" +
				    "}\n" +
				    "}";
	  
		public YuvOverlayFilter() {
			super(VERTEX_SHADER, FRAGMENT_SHADER);
		       
			}
		
		@Override
		public void initProgram() {

			// The base setup runs before the lookups, all of which read the program handle.
			super.initProgram();
		
			positionLocation = GLES20.glGetAttribLocation(program, "a_position"); 
		  	// Unlike OverlayFilter, any lookup that returns -1 ends setup with a RuntimeException.
		  	// A name that changes in the shader strings therefore fails here at init instead of
		  	// drawing with a missing input.
		  	if( positionLocation == -1 )
		  	{
		      throw new RuntimeException("Could not get attribute location for a_position");
		  	} 
			texCoordLocation = GLES20.glGetAttribLocation(program, "a_texCoord"); 
		  	if( texCoordLocation == -1 )
		  	{ 
		      throw new RuntimeException("Could not get attribute location for a_texCoord");
		  	}
		  	// The camera planes are sampled through y_texture and uv_texture; this fragment shader
		  	// does not declare inputImageTexture.
		  	yTextureLocation = GLES20.glGetUniformLocation(program, "y_texture");
		  	if( yTextureLocation == -1 )
		  		throw new RuntimeException("Could not get uniform location for y_texture");
		  	uvTextureLocation = GLES20.glGetUniformLocation(program, "uv_texture");
		  	if( uvTextureLocation == -1 )
		  		throw new RuntimeException("Could not get uniform location for uv_texture");
		 	inputTexture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");
		 	texture2SizeLocation = GLES20.glGetUniformLocation(program, "texture2_size");
		 	texture2OffsetLocation = GLES20.glGetUniformLocation(program, "texture2_offset");
		 	texture2CloseTxLocation = GLES20.glGetUniformLocation(program, "texture2_closeTx");
		  	// The four overlay uniforms are checked together, so the message does not say which
		  	// one is missing.
		  	if( inputTexture2Location == -1 ||
		  		texture2SizeLocation == -1 ||
		  		texture2OffsetLocation == -1 ||
		  		texture2CloseTxLocation == -1 )
		  		throw new RuntimeException("Could not get some uniform values");
		}
}
