/*
 * Runs camera frames through Arcsoft face alignment, beauty and sticker engines held in offscreen
 * buffers, and maps detected faces into view coordinates. The constructor creates the three
 * engines and copies the tracking data asset to dateFile. initProcessor must then run to size and
 * initialize the engines and allocate the offscreens and face structures. For each frame, process
 * aligns faces, beautifies the frame in place and updates stickers, and render then draws the
 * frame with stickers into a GL texture and desOffscreen. uninit releases the engines and drops
 * the buffers, so initProcessor must run again before the next frame.
 */
package com.galmeto.engine.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.arcsoft.livebroadcast.ArcSpotlightBeauty;
import com.arcsoft.livebroadcast.ArcSpotlightBeauty.BeautyFeature;
import com.arcsoft.livebroadcast.ArcSpotlightFaceAligment;
import com.arcsoft.livebroadcast.ArcSpotlightFaceInfo;
import com.arcsoft.livebroadcast.ArcSpotlightFaceStatus;
import com.arcsoft.livebroadcast.ArcSpotlightOffscreen;
import com.arcsoft.livebroadcast.ArcSpotlightSticker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ArcsoftPreprocess040117 {
	private final String tag = getClass().getSimpleName();
	private ArcSpotlightSticker arcSpotlightSticker = null;
	private ArcSpotlightFaceAligment arcSpotlightFaceAligment = null;
	private ArcSpotlightBeauty arcSpotlightBeauty = null;

	/**
	 * Default image size, used until initProcessor supplies the real one.
	 */
	private final int previewWidth = 1280;
	private final int previewHeight = 720;
	/**
	 * The constructor writes the tracking data here, and face alignment loads it in initProcessor.
	 */
	private String dateFile = "/sdcard/track_data_demo.dat";

	private ArcSpotlightFaceInfo arcSpotlightFaceInfo = null;
	private ArcSpotlightFaceStatus arcSpotlightFaceStatus = null;
	private String stickerPath_noStick = "/sdcard/noStick";
	private String mStick = stickerPath_noStick;

	private int mWidth_Image = previewWidth;
	private int mHeight_Image = previewHeight;
	/**
	 * Cached beauty levels. setProcessor forwards only the values that differ from these, and
	 * initProcessor reapplies all of them after reinitializing.
	 */
	private int mSkinSoften = 1;
	private int mSkinRuddy = 1;
	private int mSkinBright = 1;
	private int mEyeEnlargement = 1;
	private int mFaceSlender = 1;
	private int mSkinToneStyle = 50;
	/**
	 * Sticker template name, which each initProcessor applies again.
	 */
	private String mInItemName = "";
	/**
	 * render sets this from mirrorMode, and setProcessor uses it when it reinitializes the sticker
	 * engine.
	 */
	private boolean mbFlip = true;

	/**
	 * View size and derived scales, set by getArcSpotlightFaceInfo on each call.
	 */
	private int mWidth_View = 0;
	private int mHeight_View = 0;
	private double mScaleH = 1.0;
	private double mScaleW = 1.0;
	private double mAspectRatio_Image = 1.0;
	private double mAspectRatio_View = 1.0;
	private boolean mBland = false;
	/**
	 * 90, or 270 when render is called with mBland true.
	 */
	private int mRotation = 90;
	private SurfaceTexture surfaceTexture;
	private KkGLSurfaceView mGLSurfaceView;
	private int orientationDegree;
	private ArcSpotlightOffscreen srcOffscreen;

	private ArcSpotlightOffscreen desOffscreen;

	private ArcSpotlightOffscreen desOffscreenBeauty;
	
	public ArcsoftPreprocess040117(Context context) {
		arcSpotlightSticker = new ArcSpotlightSticker(context);
		arcSpotlightBeauty = new ArcSpotlightBeauty(context);
		arcSpotlightFaceAligment = new ArcSpotlightFaceAligment(context);
		saveTrackData(context);
	}

	/**
	 * Leaves the engine objects in place so initProcessor can initialize them again; only the
	 * buffers and face structures are dropped.
	 */
	public void uninit() {
		if (arcSpotlightSticker != null) {
			arcSpotlightSticker.uninitialize();
		}
		if (arcSpotlightBeauty != null) {
			arcSpotlightBeauty.uninitialize();
		}
		if (arcSpotlightFaceAligment != null) {
			arcSpotlightFaceAligment.uninitialize();
		}

		srcOffscreen = null;
		desOffscreen = null;
		desOffscreenBeauty = null;
		arcSpotlightFaceInfo = null;
		arcSpotlightFaceStatus = null;
	}

	/**
	 * Example: calling twice with the same arguments makes no engine calls the second time.
	 */
	public void setProcessor(int skinSoften, int skinBright, int skinRuddy, int eyeEnlargement, int faceSlender,
			int skinToneStyle, String inItemName) {
		if (mSkinSoften != skinSoften) {
			mSkinSoften = skinSoften;
			arcSpotlightBeauty.setFeatureLevel(BeautyFeature.SkinSoften, mSkinSoften);
		}
		if (mSkinBright != skinBright) {
			mSkinBright = skinBright;
			arcSpotlightBeauty.setFeatureLevel(BeautyFeature.SkinToneBright, mSkinBright);
		}
		if (mSkinRuddy != skinRuddy) {
			mSkinRuddy = skinRuddy;
			arcSpotlightBeauty.setFeatureLevel(BeautyFeature.SkinRuddy, mSkinRuddy);
		}
		if (mEyeEnlargement != eyeEnlargement) {
			mEyeEnlargement = eyeEnlargement;
			arcSpotlightBeauty.setFeatureLevel(BeautyFeature.EyeEnlargement, mEyeEnlargement);
		}
		if (mFaceSlender != faceSlender) {
			mFaceSlender = faceSlender;
			arcSpotlightBeauty.setFeatureLevel(BeautyFeature.FaceSlender, mFaceSlender);
		}
		if (mSkinToneStyle != skinToneStyle) {
			mSkinToneStyle = skinToneStyle;
			arcSpotlightBeauty.setFeatureLevel(BeautyFeature.SkinToneStyle, mSkinToneStyle);
		}
		// A non-null name that is not the same String object as the stored one is applied. An
		// empty name first reinitializes the sticker engine at the current image size with the
		// current flip setting.
		if (mInItemName != inItemName && inItemName != null) {
			mInItemName = inItemName;
			if (mInItemName.isEmpty()) {
				arcSpotlightSticker.uninitialize();
				arcSpotlightSticker.Initialize(mWidth_Image, mHeight_Image, mbFlip, 90);
			}
			arcSpotlightSticker.setStickerTemplate(mInItemName);
		}
	}

	public void initProcessor(int inWidth, int inHeight, int rotation, int stickerColorFormat) {
		mWidth_Image = inWidth;
		mHeight_Image = inHeight;
		// Releases any earlier engine state, so this method can be called again when the frame
		// size changes.
		uninit();
		arcSpotlightSticker.Initialize(mWidth_Image, mHeight_Image, true, 90);
		arcSpotlightSticker.setStickerTemplate(mInItemName);
		arcSpotlightBeauty.initialize();
		// Restores the cached levels, since the beauty engine was just reinitialized.
		arcSpotlightBeauty.setFeatureLevel(BeautyFeature.SkinSoften, mSkinSoften);
		arcSpotlightBeauty.setFeatureLevel(BeautyFeature.SkinToneBright, mSkinBright);
		arcSpotlightBeauty.setFeatureLevel(BeautyFeature.SkinRuddy, mSkinRuddy);
		arcSpotlightBeauty.setFeatureLevel(BeautyFeature.EyeEnlargement, mEyeEnlargement);
		arcSpotlightBeauty.setFeatureLevel(BeautyFeature.FaceSlender, mFaceSlender);
		arcSpotlightBeauty.setFeatureLevel(BeautyFeature.SkinToneStyle, mSkinToneStyle);
		arcSpotlightFaceAligment.initialize(dateFile, 4);
		srcOffscreen = new ArcSpotlightOffscreen(mWidth_Image, mHeight_Image, 2050);
		// Output buffers hold 4 bytes per pixel, which at 1280x720 is 3,686,400 bytes each.
		desOffscreen = new ArcSpotlightOffscreen(mWidth_Image, mHeight_Image, 773,
				new byte[mWidth_Image * mHeight_Image * 4]);
		// Allocated with width and height swapped.
		desOffscreenBeauty = new ArcSpotlightOffscreen(mHeight_Image, mWidth_Image, 773,
				new byte[mWidth_Image * mHeight_Image * 4]);
		arcSpotlightFaceInfo = new ArcSpotlightFaceInfo();
		arcSpotlightFaceStatus = new ArcSpotlightFaceStatus();
	}

	private void saveTrackData(Context context) {
		// Overwrites any existing file, so each construction refreshes dateFile.
		copyRawResource2File(context, 0, dateFile, true);
	}

	/**
	 * Requires initProcessor first, because srcOffscreen and the face structures are null before
	 * it and after uninit.
	 */
	public void process(byte[] yuvData) {
		srcOffscreen.setData(yuvData);
		arcSpotlightFaceAligment.process(srcOffscreen, -1, arcSpotlightFaceInfo, arcSpotlightFaceStatus);

		// Uses the faces found just above and writes the result back into srcOffscreen, so
		// getBeautyData returns the beautified frame.
		arcSpotlightBeauty.process(srcOffscreen, arcSpotlightFaceInfo, srcOffscreen);
		arcSpotlightSticker.process(arcSpotlightFaceInfo, arcSpotlightFaceStatus);
	}

	public byte[] getBeautyData() {
		return srcOffscreen.getData();
	}

	public byte[] getRenderData() {
		return desOffscreen.getData();
	}

	/**
	 * Issues GL calls, so it must run on the GL thread. mirrorMode 1 turns flipping on, and any
	 * other value turns it off.
	 */
	public int render(int mirrorMode, boolean mBland) {
		if (mirrorMode == 1) {
			mbFlip = true;
		} else {
			mbFlip = false;
		}
		int[] texture = new int[1];
		// Blending assumes the source color is already multiplied by alpha.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable(GLES20.GL_BLEND);
		// Pixel rows are taken as tightly packed, with no padding to 4-byte boundaries.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		this.mBland = mBland;
		if (this.mBland) {
			mRotation = 270;
		} else {
			mRotation = 90;
		}
		// Fills texture[0] with the rendered texture, and fills desOffscreen with the pixels that
		// getRenderData returns.
		arcSpotlightSticker.renderWithImageData(srcOffscreen, mbFlip, mRotation, texture, desOffscreen);

		return texture[0];
	}

	// The resource id is ignored; the data is always read from the "track_data.dat" asset.
	public static boolean copyRawResource2File(Context context, int resId, String dstPath, boolean overWrite) {
		File dstFile = new File(dstPath);
		// With overWrite false, an existing file counts as success and is left untouched.
		if (!overWrite && dstFile.exists()) {
			return true;
		}

		// I/O errors are printed, any partial file is removed and false is returned.
		try {
			InputStream in = context.getResources().getAssets().open("track_data.dat");

			byte[] buf = new byte[in.available()];
			in.read(buf);
			in.close();

			FileOutputStream fos = new FileOutputStream(new File(dstPath));
			fos.write(buf);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			dstFile.delete();
			return false;
		}

		return true;
	}

	/**
	 * Rewrites the shared face info in place and returns it, so call it once per processed frame;
	 * a second call would transform the already mapped values again. The image is treated as
	 * turned a quarter turn: image width maps to view height and image height to view width.
	 */
	public ArcSpotlightFaceInfo getArcSpotlightFaceInfo(int inWidth, int inHeight) {
		mWidth_View = inWidth;
		mHeight_View = inHeight;
		// for scale
		mScaleH = (double) mHeight_View / (double) mWidth_Image;
		mScaleW = (double) mWidth_View / (double) mHeight_Image;
		mAspectRatio_Image = (double) mWidth_Image / (double) mHeight_Image;
		mAspectRatio_View = (double) mHeight_View / (double) mWidth_View; // 记录view的比例

		// Example: an orientation pair (0, 10) becomes (-90, -10).
		arcSpotlightFaceInfo.faceOrientations[0] = -(arcSpotlightFaceInfo.faceOrientations[0] + 90);
		arcSpotlightFaceInfo.faceOrientations[1] = -arcSpotlightFaceInfo.faceOrientations[1];
		// for scale faceOutlinePoints
		for (int i = 0; i < arcSpotlightFaceInfo.faceOutlinePoints.length; i++) {
			// A relatively wider view scales by mScaleW and shifts along the view height by half
			// the overflow. For image 1280x720 and view 1080x1440, mScaleW is 1.5 and the shift is
			// (1920 - 1440) / 2 = 240.
			if (mAspectRatio_View < mAspectRatio_Image) { // mAspectRatio_View
															// 比例 < Image比例
															// 外面移动位置进行补齐
				int tempX = mHeight_View - (int) ((double) arcSpotlightFaceInfo.faceOutlinePoints[i].x * mScaleW)
						+ (int) (mWidth_Image * mScaleW - mHeight_View) / 2;
				int tempY = mWidth_View - (int) ((double) arcSpotlightFaceInfo.faceOutlinePoints[i].y * mScaleW);
				// Coordinates are swapped: the new x comes from the mirrored old y, and the new y
				// from the mirrored old x.
				arcSpotlightFaceInfo.faceOutlinePoints[i].x = tempY;
				arcSpotlightFaceInfo.faceOutlinePoints[i].y = tempX;
			} else if (mAspectRatio_View > mAspectRatio_Image) { // mAspectRatio_View
																	// 比例 >
																	// Image比例
																	// 左右移进行补齐
				int tempX = mHeight_View - (int) ((double) arcSpotlightFaceInfo.faceOutlinePoints[i].x * mScaleH);
				// A relatively taller view scales by mScaleH and shifts along the view width; in
				// the 1080x2160 example the shift is (int)(1215 - 1080) / 2 = 67.
				int tempY = mWidth_View - (int) ((double) arcSpotlightFaceInfo.faceOutlinePoints[i].y * mScaleH)
						+ (int) (mHeight_Image * mScaleH - mWidth_View) / 2;
				arcSpotlightFaceInfo.faceOutlinePoints[i].x = tempY;
				arcSpotlightFaceInfo.faceOutlinePoints[i].y = tempX;
			} else { // 比例相同，无需补齐
				// Equal ratios need no shift. Here mScaleH and mScaleW are equal, since
				// viewH/imageW equals viewW/imageH.
				int tempX = mHeight_View - (int) ((double) arcSpotlightFaceInfo.faceOutlinePoints[i].x * mScaleH);
				int tempY = mWidth_View - (int) ((double) arcSpotlightFaceInfo.faceOutlinePoints[i].y * mScaleW);
				arcSpotlightFaceInfo.faceOutlinePoints[i].x = tempY;
				arcSpotlightFaceInfo.faceOutlinePoints[i].y = tempX;
			}
		}
		// for scale faceRects
		for (int i = 0; i < arcSpotlightFaceInfo.faceRects.length; i++) {
			if (mAspectRatio_View < mAspectRatio_Image) { // switch width and height, 上下补齐
				int bottom = mWidth_View - (int) ((double) arcSpotlightFaceInfo.faceRects[i].bottom * mScaleW);
				int top = mWidth_View - (int) ((double) arcSpotlightFaceInfo.faceRects[i].top * mScaleW);
				int left = mHeight_View - (int) ((double) arcSpotlightFaceInfo.faceRects[i].right * mScaleW)
						+ (int) (mWidth_Image * mScaleW - mHeight_View) / 2;
				int right = mHeight_View - (int) ((double) arcSpotlightFaceInfo.faceRects[i].left * mScaleW)
						+ (int) (mWidth_Image * mScaleW - mHeight_View) / 2;
				// Rect edges turn with the points. The new left and right come from the old top
				// and bottom, the new top from the old left and the new bottom from the old right,
				// each mirrored.
				arcSpotlightFaceInfo.faceRects[i].left = top;
				arcSpotlightFaceInfo.faceRects[i].right = bottom;
				arcSpotlightFaceInfo.faceRects[i].top = right;
				arcSpotlightFaceInfo.faceRects[i].bottom = left;
			} else if (mAspectRatio_View > mAspectRatio_Image) { // 左右补齐
				int bottom = mWidth_View - (int) ((double) arcSpotlightFaceInfo.faceRects[i].bottom * mScaleH)
						+ (int) (mHeight_Image * mScaleH - mWidth_View) / 2;
				int top = mWidth_View - (int) ((double) arcSpotlightFaceInfo.faceRects[i].top * mScaleH)
						+ (int) (mHeight_Image * mScaleH - mWidth_View) / 2;
				int left = mHeight_View - (int) ((double) arcSpotlightFaceInfo.faceRects[i].right * mScaleH);
				int right = mHeight_View - (int) ((double) arcSpotlightFaceInfo.faceRects[i].left * mScaleH);
				arcSpotlightFaceInfo.faceRects[i].left = top;
				arcSpotlightFaceInfo.faceRects[i].right = bottom;
				arcSpotlightFaceInfo.faceRects[i].top = right;
				arcSpotlightFaceInfo.faceRects[i].bottom = left;
			} else {
				int bottom = mWidth_View - (int) ((double) arcSpotlightFaceInfo.faceRects[i].bottom * mScaleW);
				int top = mWidth_View - (int) ((double) arcSpotlightFaceInfo.faceRects[i].top * mScaleW);
				int left = mHeight_View - (int) ((double) arcSpotlightFaceInfo.faceRects[i].right * mScaleH);
				int right = mHeight_View - (int) ((double) arcSpotlightFaceInfo.faceRects[i].left * mScaleH);
				arcSpotlightFaceInfo.faceRects[i].left = top;
				arcSpotlightFaceInfo.faceRects[i].right = bottom;
				arcSpotlightFaceInfo.faceRects[i].top = right;
				arcSpotlightFaceInfo.faceRects[i].bottom = left;
			}
		}
		return arcSpotlightFaceInfo;
	}

}
