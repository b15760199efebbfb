/*
 * Offers a preprocessing API in which every method does nothing: getters return null, 0 or false,
 * and the constructor, setters and process ignore their arguments.
 */
package com.galmeto.engine.render;

import android.content.Context;
import android.graphics.Bitmap;

import com.galmeto.engine.push.PushEngine;

public class ArcsoftPreprocess {

	public ArcsoftPreprocess(Context context) {
	}

	public Bitmap getPic() {
		return null;
	}

	public int getfaceCount() {
		return 0;
	}

	public int getTexY() {
		return 0;
	}

	public int getTexUV() {
		return 0;
	}

	public boolean getBPreview() {
		return false;
	}

	public boolean getBPreviewsizechanged() {
		return false;
	}

	public void setPara(int inWidth, int inHeight, boolean bFilpHor) {
	}

	public void setPushEngine(PushEngine pushEngine) {
	}

	private void initProcessCallback() {
	}

	public void setPreProcess(int flipMode, int BeautyLevel) {
	}

	/**
	 * Input frames are discarded, so no face count or texture ever results.
	 */
	public void process(byte[] inputData) {
	}

	public void UninitspotlightProcessor() {
	}
}
