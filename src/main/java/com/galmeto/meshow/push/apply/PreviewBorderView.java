/*
 * Draws a dimmed layer over the camera preview with a transparent rectangle cut out as a framing
 * window. The surface sits on top of other views with a transparent pixel format. When it is
 * created, the display size is read and a new thread draws the frame once; surfaceDestroyed
 * interrupts that thread.
 */
package com.galmeto.meshow.push.apply;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galmeto.kkcommon.util.CommonUtil;

public class PreviewBorderView extends SurfaceView implements SurfaceHolder.Callback, Runnable{
	private Paint paint;
	private SurfaceHolder holder;
	private Canvas canvas;
	private Thread drawThread;
	private int screenWidth;
	private int screenHeight;
	public PreviewBorderView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public PreviewBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	private void initPaint() {
		holder = getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSPARENT);
		setZOrderOnTop(true);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// CLEAR mode makes drawRect erase the pixels to transparent, so the white colour set above
		// never shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		setKeepScreenOn(true);
	}

	private void drawBorder() {
		try {
			canvas = holder.lockCanvas();
			// Fills the whole surface with black at alpha 100 of 255 before the window is cut out.
			canvas.drawARGB(100, 0, 0, 0);
			Rect rect = new Rect();
			
			Log.e("PreviewBorderView", "mScreenW:" + screenWidth
					+" mScreenH:" + screenHeight);
			
			rect.left =  CommonUtil.dpToPx(10.0F);
			rect.top =  CommonUtil.dpToPx(50.0F);
			rect.right = screenWidth - CommonUtil.dpToPx(10.0F);
			// With dpToPx(10) = 30 and dpToPx(50) = 150, a 1080x1920 display gives the rectangle
			// (30, 150, 1050, 1110).
			rect.bottom = screenHeight/2 + CommonUtil.dpToPx(50.0F);
			canvas.drawRect(rect,paint);
		}
		 catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Posting only when a canvas was obtained avoids unlocking a surface that was never
			// locked.
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The display size is used, not this view's size, so the frame matches the view only when
		// it fills the screen.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		drawThread = new Thread(this);
		drawThread.start();
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try{
			// The thread draws once and ends, so the interrupt only matters if it is still
			// running.
			drawThread.interrupt();
			drawThread = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
			drawBorder();
	}
}
