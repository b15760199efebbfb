/*
 * Draws an animated sine wave, limited horizontally to the chord of a circle at the current water
 * level. configure picks the wavelength factor, amplitude and speed from levels 1 to 3 and sizes
 * the view to twice the amplitude. updateBounds, run once the window gains focus, turns the width
 * into a wavelength and an angular frequency, and setProgress computes the chord width.
 * startAnimation starts a handler loop that advances the phase, rebuilds the path and invalidates
 * about every 16 ms, until stopAnimation or detach removes the messages.
 */
package com.galmeto.meshow.room.sunshine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;

import java.lang.ref.WeakReference;

public class Wave extends View {

	private Paint wavePaint = new Paint();// 画笔
	private Path wavePath = new Path();// 路线

	private int amplitude;// 振幅
	private float wavelength;// 波长
	private float maxX;// x轴最大长度
	private double angularFrequency;

	private float viewWidth;
	private float chordWidth;// 圆和水平面的弦长
	private int left;
	private int right;
	private int bottom;

	private int aboveWaveColor; // 前波颜色
	private final float stepSize = 5;// 步长
	public final int alpha = 255;
	private float progress = 0;
	/**
	 * 波峰到波峰为一个周期,所以是PI*2
	 */
	private final double twoPi = Math.PI * 2;

	private float widthFactor;// 波长因子（每个周期）
	private float speed;// 速度

	private float offset = 0;

	/**
	 * 振幅因子
	 */
	private final int amplitudeLevel1 = 10;
	private final int amplitudeLevel2 = 5;
	private final int amplitudeLevel3 = 3;

	/**
	 * 波长因子
	 */
	private final float widthLevel1 = 1.3f;
	private final float widthLevel2 = 0.5f;
	private final float widthLevel3 = 0.3f;

	/**
	 * 速度
	 */
	private final float speedLevel1 = 0.26f;
	private final float speedLevel2 = 0.09f;
	private final float speedLevel3 = 0.05f;

	private static final String TAG = Wave.class.getSimpleName();
	private WaveHandler handler = new WaveHandler(this);

	private static class WaveHandler extends Handler {

		private WeakReference<Wave> waveRef;

		public WaveHandler(Wave wave) {
			this.waveRef = new WeakReference<Wave>(wave);
		}

		@Override
		public void dispatchMessage(Message msg) {
			Wave wave = waveRef.get();
			if (wave != null) {
				if (msg.what == 1) {
					synchronized (wave) {
						long startStamp = System.currentTimeMillis();
						// 绘制
						wave.buildWavePath();
						wave.invalidate();
						// Keeps a 16 ms pace: a rebuild taking 4 ms waits 12 ms, while one taking
						// 20 ms gives -4 and is posted at once.
						long needSleeptime = 16 - (System.currentTimeMillis() - startStamp);
						// Clearing first keeps only one pending frame, so neither this loop nor
						// startAnimation can double it.
						wave.handler.removeMessages(1);
						wave.handler.sendEmptyMessageDelayed(1, needSleeptime < 0 ? 0 : needSleeptime);
					}
				}

			}
		}
	}

	public Wave(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.waveViewStyle);
	}

	public Wave(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(wavePath, wavePaint);
	}

	public void setAboveWaveColor(int aboveWaveColor) {
		this.aboveWaveColor = aboveWaveColor;
	}

	public Paint getAboveWavePaint() {
		return wavePaint;
	}

	public void configure(int widthLevel, int amplitudeLevel, int speedLevel) {
		widthFactor = getWidthFactor(widthLevel);
		amplitude = getAmplitude(amplitudeLevel);
		speed = getSpeed(speedLevel);
		// The sine spans 0 to twice the amplitude, so this height fits one wave; for example,
		// amplitude level 1 gives 10 and a height of 20.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, amplitude * 2));
	}

	/**
	 * Reads aboveWaveColor when called, so setAboveWaveColor must come first.
	 */
	public void initPaint() {
		wavePaint.setColor(aboveWaveColor);
		wavePaint.setAlpha(alpha);
		wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		wavePaint.setAntiAlias(true);
	}

	/**
	 * Levels outside 1 to 3 give 0 here and in the two methods below.
	 */
	private float getWidthFactor(int widthLevel) {
		switch (widthLevel) {
			case 1:
				return widthLevel1;
			case 2:
				return widthLevel2;
			case 3:
				return widthLevel3;
			default:
				return 0f;
		}
	}

	private int getAmplitude(int amplitudeLevel) {
		switch (amplitudeLevel) {
			case 1:
				return amplitudeLevel1;
			case 2:
				return amplitudeLevel2;
			case 3:
				return amplitudeLevel3;
			default:
				return 0;
		}
	}

	private float getSpeed(int speedLevel) {
		switch (speedLevel) {
			case 1:
				return speedLevel1;
			case 2:
				return speedLevel2;
			case 3:
				return speedLevel3;
			default:
				return 0f;
		}
	}

	public void setProgress(float number) {
		if (number < 0) {
			progress = 0;
		} else if (number > 100) {
			progress = 1;
		} else {
			progress = number / 100;
		}
		// 计算当前水位处圆的弦长
		viewWidth = getWidth();
		// x is the water line's distance from the centre, and the chord is 2 * sqrt(r^2 - x^2);
		// width 200 and progress 0.25 give x = 50 and a chord of about 173.2. The width is read
		// now, so a call made before layout gives a chord of 0.
		float x = Math.abs(viewWidth * progress - viewWidth / 2f);
		chordWidth = viewWidth;
		try {
			chordWidth = (float) Math.sqrt(Math.pow(viewWidth / 2f, 2) - Math.pow(x, 2)) * 2;
		} catch (ArithmeticException e) {
		}
	}

	private void buildWavePath() {
		wavePath.reset();
		// 绘制波
		getWaveOffset();
		// 平移计算
		float x = Math.abs((viewWidth - chordWidth) / 2f);
		// The margin on each side is (width - chord) / 2, which is 13.4 in the example above;
		// sampling starts 5 px before it and ends at maxX minus the margin.
		float maxView = maxX - Math.abs((viewWidth - chordWidth) / 2f);
		float left = x > 5 ? x - 5 : x;
		float right = maxView > 5 ? maxView : maxView + 5;
		wavePath.moveTo(Math.abs((viewWidth - chordWidth) / 2f), bottom);
		for (x = left; x <= right; x += stepSize) {
			// y=Asin(wx+b)+h ，这里A是振幅，w是角频率
			float y = (float) (amplitude * Math.sin(angularFrequency * x + offset) + amplitude);
			wavePath.lineTo(x, y);
		}
		// Uses the field right, the view's right edge, rather than the local right above, to close
		// the shape back down to bottom.
		wavePath.lineTo(this.right - Math.abs((viewWidth - chordWidth) / 2f), bottom);

	}

	/**
	 * The path gets only moveTo calls and no segments, so drawing it paints nothing, which clears
	 * the wave on stop.
	 */
	private void resetPath() {
		wavePath.reset();
		wavePath.moveTo(left, bottom);
		wavePath.moveTo(left, right);
		wavePath.moveTo(right, bottom);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	public void startAnimation() {
		if (handler != null) {
			handler.removeMessages(1);
			handler.sendEmptyMessage(1);
		}
	}

	public void stopAnimation() {
		if (handler != null) {
			handler.removeMessages(1);
			resetPath();
			postInvalidate();
		}
	}

	/**
	 * 销毁view
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (handler != null) {
			DebugLog.verbose(TAG, "onDetachedFromWindow");
			handler.removeMessages(1);
			// Once handler is null, later startAnimation and stopAnimation calls do nothing.
			handler = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// 只有在获取焦点后才获取到view宽高
		if (hasWindowFocus && wavelength == 0) {
			// wavelength stays 0 until updateBounds sees a non-zero width, so later focus gains
			// skip this call.
			updateBounds();
		}

	}

	public void updateBounds() {
		if(getWidth()!=0){
			wavelength = getWidth() * widthFactor;
			left = getLeft();
			right = getRight();
			bottom = getBottom();
			maxX = getRight() + 5f;
			// For example, width 200 with width level 1 gives wavelength 260 and an
			// angularFrequency of about 0.0242 rad per pixel.
			angularFrequency = twoPi / wavelength;
		}
	}

	/**
	 * 按速度推进波的相位偏移
	 */
	private void getWaveOffset() {
		if (offset > Float.MAX_VALUE) {
			offset = 0;
		} else {
			// At the 16 ms pace, speed level 1 adds 0.26 rad per frame, which is about 16 rad per
			// second.
			offset += speed;
		}
	}
}
