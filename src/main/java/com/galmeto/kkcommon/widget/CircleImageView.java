/*
 * An ImageView that draws its image cropped to a circle, with an optional stroked ring. Each image
 * setter turns the drawable into a bitmap and calls updateShader. updateShader builds a
 * BitmapShader, derives both radii from the view and border size, and sets a matrix that
 * centre-crops the bitmap into the inner area. onDraw then only paints two circles. Calls arriving
 * before setup are deferred through the ready and pendingSetup flags.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.CommonUtil;

/**
 * 圆形头像
 * 
 */
public class CircleImageView extends ImageView {
	private Context context;
	/** 缩放类型. */
	private static final ScaleType scaleType = ScaleType.CENTER_CROP;

	/** 初始化 bitmap的ARGB. */
	private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	/**
	 * Source bitmap for the shader. It is null when no image is set or when the drawable could not
	 * be rasterised, and then updateShader leaves the paint unchanged.
	 */
	private Bitmap image;
	private BitmapShader shader;
	private final RectF innerRect = new RectF();
	private final RectF viewRect = new RectF();
	private final Matrix shaderMatrix = new Matrix();
	protected float imageRadius;
	private float borderRadius;
	protected final Paint imagePaint = new Paint();
	private final Paint borderPaint = new Paint();
	private int borderColor = Color.BLACK;
	private int borderWidth = 0;
	private int bitmapHeight;
	private int bitmapWidth;
	/**
	 * ready stays false until setup runs. ImageView's constructor can call the image setters
	 * before this class's constructor body runs, and those calls then only set pendingSetup.
	 * Neither flag has an initializer, so that value survives until setup.
	 */
	private boolean ready; 
	private boolean pendingSetup;
	private boolean drawBackground = true;
	private boolean grayDraw = false;

	public CircleImageView(Context context) {
		super(context);  
		this.context = context;
		setup();
	}
	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// In edit mode setup is skipped, so ready stays false and no shader is ever built.
		if(isInEditMode()) return;
		TypedArray a = context.getResources().obtainAttributes(attrs,
				R.styleable.circle_image);
		// 是否绘制背景
		drawBackground = a.getBoolean(R.styleable.circle_image_draw_bg, true);
		// 带边框的圆形图片，边框初始大小
		borderWidth = a.getInt(R.styleable.circle_image_border_wide, CommonUtil.dpToPxCtx(context, 2));
		// 边框颜色
		borderColor = a.getColor(R.styleable.circle_image_border_color,context.getResources()
				.getColor(R.color.kk_background_white));
		// 释放TypedArray
		a.recycle();
		setup();
	}

	protected void setup() {
		if(isInEditMode()) return;
		// Calls the superclass directly because this class's own setScaleType accepts CENTER_CROP
		// but does not forward it.
		super.setScaleType(scaleType);
		ready = true;
		if (pendingSetup) {
			updateShader();
			pendingSetup = false;
		}
	}

	@Override
	public ScaleType getScaleType() {
		return scaleType;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Any other scale type throws; CENTER_CROP is accepted but changes nothing, since it is
		// fixed in setup.
		if (scaleType != CircleImageView.scaleType) {
			throw new IllegalArgumentException(String.format(
					"ScaleType %s not supported.", scaleType));
		}
	}

	/** 是否绘制边框 */
	public void setDrawBackground(boolean drawBackground) {
		// No invalidate here, so the change shows on the next redraw.
		this.drawBackground = drawBackground;
	}

	/** 是否灰色图 */
	public void setGrayDraw(boolean grayDraw) {
		// Read only inside updateShader, so the filter changes the next time the shader is
		// rebuilt, for example when an image is set or the size changes.
		this.grayDraw = grayDraw;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) return;
		// 绘制圆形图片
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
		//边框
		if (borderWidth != 0 && drawBackground) {
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius,borderPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both radii and the matrix depend on the view size, so they are recomputed whenever it
		// changes.
		updateShader();
	}

	/**
	 * 获取圆形头像边框颜色
	 */
	public int getBorderColor() {
		return borderColor;
	}

	/**
	 * 设置圆形头像边框颜色
	 */
	public void setBorderColor(int borderColor) {
		if (borderColor == this.borderColor) return;
		this.borderColor = borderColor;
		this.borderPaint.setColor(this.borderColor);
		invalidate();
	}

	/**
	 * 获取圆形头像边框宽度
	 */
	public int getBorderWidth() {
		return borderWidth;
	}

	/**
	 * 设置圆形头像边框宽度
	 */
	public void setBorderWidth(int borderWidth) {
		if (borderWidth == this.borderWidth) return;
		this.borderWidth = borderWidth;
		// The border width moves the inner rectangle and both radii, so the whole geometry is
		// rebuilt rather than only the paint.
		updateShader();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		image = bm;
		updateShader();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		image = drawableToBitmap(drawable);
		updateShader();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		image = drawableToBitmap(getDrawable());
		updateShader();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		image = drawableToBitmap(getDrawable());
		updateShader();
	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				bitmap = bitmapDrawable.getBitmap();
			} else {
				try {
					if (drawable instanceof ColorDrawable) {
						// A ColorDrawable is drawn into a 1x1 bitmap; the shader's CLAMP mode then
						// spreads that single colour over the circle.
						bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
					} else {
						// Throws IllegalArgumentException for drawables whose intrinsic size is -1
						// or 0; that and OutOfMemoryError leave the bitmap null.
						bitmap = Bitmap.createBitmap(
								drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight(), bitmapConfig);
					}
					Canvas canvas = new Canvas(bitmap);
					drawable.setBounds(0, 0, canvas.getWidth(),
							canvas.getHeight());
					drawable.draw(canvas);
				} catch (OutOfMemoryError e) {
					bitmap = null;
				} catch (IllegalArgumentException e) {
					bitmap = null;
				}
			}
		}

		return bitmap;
	}

	private void updateShader() {
		if (!ready) {
			pendingSetup = true;
			return;
		}

		if (image == null) {
			return;
		}

		shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		imagePaint.setAntiAlias(true);
		imagePaint.setShader(shader);
		if (grayDraw) {
			// 实现灰色头像
			ColorMatrix cm = new ColorMatrix();
			// This matrix multiplies red, green and blue by 0.64 each and keeps alpha unchanged,
			// so the image is darkened rather than desaturated.
			cm.set(new float[] { 0.64f, 0, 0, 0, 0, 0, 0.64f, 0, 0, 0, 0, 0,
					0.64f, 0, 0, 0, 0, 0, 1, 0 });
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
			imagePaint.setColorFilter(filter);
		} else {
			imagePaint.setColorFilter(null);
		}

		// 设置边框画笔
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);

		bitmapHeight = image.getHeight();
		bitmapWidth = image.getWidth();

		viewRect.set(0, 0, getWidth(), getHeight());

		// 边框圆半径
		borderRadius = Math.min((viewRect.height() - borderWidth) / 2,
				(viewRect.width() - borderWidth) / 2);

		innerRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth,
				viewRect.height() - borderWidth);

		// 中心图半径
		imageRadius = Math.min(innerRect.height() / 2, innerRect.width() / 2);

		updateMatrix();
		invalidate();
	}

	private void updateMatrix() {
		float scale;
		float dx = 0;
		float dy = 0;

		shaderMatrix.set(null);
		// 选择最小的相对缩放范围与imageView相对应
		if (bitmapWidth * innerRect.height() > innerRect.width() * bitmapHeight) {

			scale = innerRect.height() / (float) bitmapHeight;
			dx = (innerRect.width() - this.bitmapWidth * scale) * 0.5f;
		} else {
			scale = innerRect.width() / (float) bitmapWidth;
			dy = (innerRect.height() - this.bitmapHeight * scale) * 0.5f;
		}

		// 设置缩放与平移
		shaderMatrix.setScale(scale, scale);
		// The offsets are rounded to whole pixels and shifted by borderWidth, so the scaled bitmap
		// lines up with innerRect instead of the view origin.
		shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth,
				(int) (dy + 0.5f) + borderWidth);

		shader.setLocalMatrix(shaderMatrix);
	}

}
