/*
 * Writes bitmaps as JPEG files, and crops, scales and composes them. saveBitmap and
 * saveBitmapAndScan share one write path: create parent folders, compress into a stream, close it.
 * The second then asks the media scanner to index the file. composeAndSave draws two bitmaps on a
 * white canvas, writes it through saveBitmap at quality 80, then recycles the canvas.
 * centerCropBitmap and decodeScaledBitmap recycle their input whenever they return a new bitmap.
 */
package com.galmeto.meshow.push.apply;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理公共方法
 *
 */

public class BitmapUtils {

	/**
	 * Returns true once the stream closes without an exception, even if compress returned false.
	 * Any exception is printed and gives false.
	 */
	public static boolean saveBitmap(Bitmap map,String Path, int quality) {
		boolean bSaved = false;
		File file = new File(Path);
		ensureParentDir(file);
			
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				if (map.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
					// The stream is flushed only when compression succeeds.
					out.flush();
				}
			} finally {
				out.close();
			}
			bSaved = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bSaved;
	}

	/**
	 * Same write as saveBitmap without a result. An IO exception skips the media scan; a false
	 * compress still reaches it.
	 */
	public static void saveBitmapAndScan(Context context, Bitmap map,String Path, int quality) {
		File file = new File(Path);
		ensureParentDir(file);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				if (map.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
					out.flush();
				}
			} finally {
				out.close();
			}
			scanMedia(context, file.getPath());
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The path must have a parent folder, since a bare file name gives a null parent here. A
	 * failed mkdirs surfaces when the stream is opened.
	 */
	private static void ensureParentDir(File file) {
		File dir = new File(file.getParent());
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Crops the centre region and recycles the source unless it is itself returned, so the caller
	 * must not use it afterwards. The target must not be larger than the source, or createBitmap throws. Example:
	 * 1000x800 cropped to 600x600 starts at (200,100).
	 */
	public static Bitmap centerCropBitmap(Bitmap source, int targetWidth, int targetHeight) {
		if (source == null) {
			return null;
		}
		int width = source.getWidth();
		int height = source.getHeight();
		Matrix translateMatrix = new Matrix();
		Bitmap result = Bitmap.createBitmap(source, (width - targetWidth) / 2
				, (height - targetHeight) / 2, targetWidth, targetHeight, translateMatrix, false);
		if (source != null && source != result && !source.isRecycled()) {
			source.recycle();
		}
		return result;
	}

	/**
	 * Decodes the whole file, then scales it by the larger of the two ratios, so the result is at
	 * least the preferred size on both sides. Example: 2000x1000 to 800x600 gives ratios 0.4 and
	 * 0.6, so 0.6 and 1200x600. Returns null if the file can't be decoded.
	 */
	public static Bitmap decodeScaledBitmap(String path, int preferredWidth, int preferredHeight) {
		BitmapFactory.Options options = null;
		Bitmap source = BitmapFactory.decodeFile(path, options);
		if (source == null) {
			return null;
		}

		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		float widthScale = preferredWidth * 1.0f / sourceWidth, heightScale = preferredHeight * 1.0f / sourceHeight;
		float scale = widthScale < heightScale ? heightScale : widthScale;

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap result = Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix, false);
		if (source != null && source != result && !source.isRecycled()) {
			source.recycle();
		}
		return result;
	}

	/**
	 * remidPhoto is centred horizontally with its bottom edge 15 px above the middle; idPhoto is
	 * centred with its top 15 px below. Example: 720x1280 with a 400x300 remidPhoto draws it at
	 * (160, 325).
	 */
	public static boolean composeAndSave(Bitmap remidPhoto, Bitmap idPhoto, int width, int height, String dest) {
		boolean bSaved = false;
		int idPhotoLeft = (width - remidPhoto.getWidth()) / 2;
		int idPhotoTop = height/2 - remidPhoto.getHeight() - 15;
		int remidPhotoLeft = (width - idPhoto.getWidth()) / 2;
		int remidPhotoTop = height/2 + 15;

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			return false;
		}
		bitmap.eraseColor(Color.WHITE);
		Canvas cv = new Canvas(bitmap);
		cv.drawBitmap(remidPhoto, idPhotoLeft, idPhotoTop, null);
		cv.drawBitmap(idPhoto, remidPhotoLeft, remidPhotoTop, null);
		bSaved = saveBitmap(bitmap, dest, 80);
		// Only the canvas bitmap is recycled; the caller keeps ownership of both input bitmaps.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return bSaved;

	}

	public static void scanMedia(Context context,String file){
		MediaScannerConnection.scanFile(context,new String[]{file},null,null);
	}
}
