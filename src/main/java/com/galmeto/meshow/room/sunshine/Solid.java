/*
 * Draws a circle filled up to a water level. setProgress turns a value from 0 to 100 into a
 * fraction and posts message 0, whose weakly held handler invalidates the view. onDraw then paints
 * the whole circle or the segment below the level, using the paint given through setPaint.
 * Detaching the view removes any pending messages.
 */
package com.galmeto.meshow.room.sunshine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.util.DebugLog;

import java.lang.ref.WeakReference;

class Solid extends View {

	private int viewWidth;
	private int viewHeight;

	private Paint paint;
	private RectF arcRect;
	private float progress = 0;

	private SolidHandler handler = new SolidHandler(this);

	private static class SolidHandler extends Handler{

		private WeakReference<Solid> solidRef;

		public SolidHandler(Solid solid) {
			this.solidRef =  new WeakReference<Solid>(solid);
		}

		@Override
		public void dispatchMessage(Message msg) {
			Solid solid = solidRef.get();
			if(solid !=null){
				if(msg.what == 0){
					solid.invalidate();
				}
			}
		}
	}

	public Solid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	}

	public Solid(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	/**
	 * Below 0 stores 0, and 0 to 100 stores number / 100, so 40 gives 0.4; above 100 stores 100,
	 * which draws a full circle because it passes the 0.95 test.
	 */
	public void setProgress(float number) {
		if (number < 0) {
			progress = 0;
		} else if (number > 100) {
			progress = 100;
		} else {
			progress = number / 100;
		}

		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(handler != null){
			handler.removeMessages(0);
		}
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        DebugLog.info("onDraw", "Solid onDraw");
		viewWidth = getWidth();
		viewHeight = getHeight();
		// 接近满时直接画整圆
		if (progress >= 0.95) {
			canvas.drawCircle(viewWidth/2, viewHeight/2, viewWidth/2, paint);
		}else {
			float startangle, sweepAngle;

			// 由水位到圆心的距离求出弦对应的角度
			float x = Math.abs((progress*viewWidth-viewWidth/2));
			// The radius comes from the width only, so the view is expected to be square. Example,
			// width 200 and progress 0.25: x = |50 - 100| = 50 and angle = asin(0.5) = 30 degrees,
			// so the arc runs from 30 to 150 degrees through the bottom. At 0.75 the start is 330
			// and the sweep 240.
			float angle = (float) (180*Math.asin(x/(viewWidth/2))/Math.PI);

			if (progress > 0.5) {
				startangle = 360-angle;
				sweepAngle = 180+angle*2;
			}else {
				startangle = angle;
				sweepAngle = 180-angle*2;
			}
			arcRect = new RectF(0, 0, viewWidth, viewHeight);
			canvas.drawArc(arcRect, startangle, sweepAngle, false, paint);
		}

	}

}
