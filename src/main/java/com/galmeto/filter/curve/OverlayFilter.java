/*
 * Draws the camera texture and blends a second texture over it inside a rectangle given in texture
 * coordinates. The vertex shader passes position and texture coordinate straight through, and the
 * fragment shader decides for each pixel whether it lies in the overlay rectangle. initProgram
 * builds the program from the same shader strings and stores attribute and uniform locations in
 * the base GlFilter fields.
 */
package com.galmeto.filter.curve;

import android.opengl.GLES20;

public class OverlayFilter extends GlFilter {
    	private static final String VERTEX_SHADER = 
    			"attribute vec4 a_position;\n" 
    	      + "attribute vec2 a_texCoord;\n"
    	      + "varying vec2 textureCoordinate;\n"
    	      + "void main(){\n" 
    	      + "\tgl_Position = a_position;\n"
    	      + "\ttextureCoordinate = a_texCoord;\n" 
    	      + "}\n"; 

    	/**
    	 * A pixel shows the overlay only when its coordinate lies strictly between texture2_offset
    	 * and texture2_offset + texture2_size on both axes and texture2_closeTx.x is non-zero.
    	 * There, its position is rescaled into the overlay's 0..1 range: offset (0.1, 0.2), size
    	 * (0.5, 0.25) and pixel (0.35, 0.3) sample the overlay at (0.5, 0.4). blendNormal puts the
    	 * overlay (c1) over the camera color (c2); with overlay alpha 0.25 and camera alpha 1, the
    	 * RGB is the overlay RGB plus 0.75 times the camera RGB.
    	 */
    	private  static final String FRAGMENT_SHADER =
    			"varying highp vec2 textureCoordinate;\n"
    	+ "uniform sampler2D inputImageTexture;\n"
    	+ "uniform sampler2D inputImageTexture2;\n"
    	+ "uniform lowp vec2 texture2_offset;\n"
    	+ "uniform lowp vec2 texture2_size;\n"
    	+ "uniform lowp vec2 texture2_closeTx;\n"
	  	+"#ifdef GL_ES\t\t\t\t\t\t\t\t\t\t\n"  
	  	+"precision highp float; \t\t\t\t\t\t\t\n"
	  	+"#endif \t\t\t\t\t\t\t\t\t\t\t\n"
    	+ "lowp vec4 blendNormal(lowp vec4 c1, lowp vec4 c2) {\n" 
    	+ "lowp vec4 outputColor;\n" 
    	+ "outputColor.r = c1.r + c2.r * c2.a * (1.0 - c1.a);\n" 
    	+ "outputColor.g = c1.g + c2.g * c2.a * (1.0 - c1.a);\n" 
    	+ "outputColor.b = c1.b + c2.b * c2.a * (1.0 - c1.a);\n" 
    	+ "outputColor.a = c1.a + c2.a * (1.0 - c1.a);\n" 
    	+ "return outputColor;\n" 
    	+ "}\n" 
    	+ "void main()\n"
    	+ "{\n" 
    	+ "lowp float xscale = 1.0 / texture2_size.x;\n"
    	+ "lowp float yscale = 1.0 / texture2_size.y;\n"
    	+ "lowp vec4 originCoord = vec4(textureCoordinate.x, textureCoordinate.y, 0, 1.0);\n"
    	+ "lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
    	+ "//gl_FragColor = texture2D(inputImageTexture2, textureCoordinate);\n"
    	+ "if((originCoord.x > texture2_offset.x" 
    	+ " && originCoord.x < (texture2_offset.x + texture2_size.x)\n" 
    	+ "&& originCoord.y > texture2_offset.y" 
    	+ " && originCoord.y < (texture2_offset.y + texture2_size.y))" 
    	+ " && (texture2_closeTx.x!=0.0)){\n"
        + "lowp vec2 texture_pos = vec2((originCoord.x - texture2_offset.x) * xscale,(originCoord.y - texture2_offset.y) * yscale);\n"
    	+ "lowp vec2 texture_pos2 = texture_pos;// vec2((1.0-texture_pos.x),texture_pos.y);\n"
    	+ "lowp vec4 textureColor2 = texture2D(inputImageTexture2, texture_pos2);\n"
		+ "gl_FragColor = blendNormal(textureColor2,textureColor);\n"
    	   + "}\n"
    	   + "else{\n"
    	   + "gl_FragColor = textureColor;\n"
    	   + "}\n"
    	+ "}"; 

		public OverlayFilter() {
			super(VERTEX_SHADER, FRAGMENT_SHADER);

	}

		@Override
		public void initProgram() { 
			// Compiles the shaders here rather than calling the base initProgram, then fetches
			// each location by the names used in the shader strings above.
			program = GlProgram.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER); 
			positionLocation = GLES20.glGetAttribLocation(program, "a_position"); 
		  	if( positionLocation == -1 )
		  	{
		  		;
		  	} 
			texCoordLocation = GLES20.glGetAttribLocation(program, "a_texCoord"); 
		  	if( texCoordLocation == -1 )
		  	{ 
		  		;
		  	}
		 	inputImageTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
		 	inputTexture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");
		 	texture2SizeLocation = GLES20.glGetUniformLocation(program, "texture2_size");
		 	texture2OffsetLocation = GLES20.glGetUniformLocation(program, "texture2_offset");
		 	texture2CloseTxLocation = GLES20.glGetUniformLocation(program, "texture2_closeTx");
		 
		  	if( inputTexture2Location == -1 ||
		  		texture2SizeLocation == -1 ||
		  		texture2OffsetLocation == -1 ||
		  		texture2CloseTxLocation == -1 )
		  	{ 
		  		;
		  	}
		  		
		 	initialized = true;
		}
}
