/*
 * Pairs a bitmap with an integer position; toString needs a non-null bitmap.
 */
package com.galmeto.kkcommon.room.image;

import android.graphics.Bitmap;

/**
 * 图片帧
 */
public class BitmapFrame {
	public Bitmap bitmap;
	public int position;
	@Override
	public String toString() {
		return "[" + bitmap.toString() + "," + position + "]";
	}
	
	
}
