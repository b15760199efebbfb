/*
 * Shows an image and, when it is marked selected, draws a coloured border along its edges.
 * setGiftSelected stores the flag and invalidates only when the flag changes. onDraw then paints a
 * stroked rectangle over the drawn image.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.DebugLog;

public class SelectableImageView extends ImageView {

	/**
	 * Converts 3 dp to pixels and truncates the result; for example, density 2 gives 6 px.
	 */
	private static final int STROKE_WIDTH = (int) (3 * AppConfig.density);
	
	private static final int SELECTED_COLOR = Color.parseColor("#B8DE44");
	private Paint borderPaint = new Paint();
	private boolean selected;

	public  SelectableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setColor(SELECTED_COLOR);
		borderPaint.setStyle(Paint.Style.STROKE);
		// A stroke is centred on the rectangle's edge, so half of it falls outside the clip.
		// Doubling the width leaves STROKE_WIDTH visible inside the view; for example, at density
		// 2 the width is 12 and 6 px show.
		borderPaint.setStrokeWidth(STROKE_WIDTH * 2);
	}

	/**
	 * This constructor sets up borderPaint the same way as the two-argument constructor, so the
	 * selected border draws as a stroke.
	 */
	public SelectableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		borderPaint.setColor(SELECTED_COLOR);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(STROKE_WIDTH * 2);
	}

	void setGiftSelected(boolean selected) {
		DebugLog.verbose("SelectableImageView", "this = "+this+" ,setGiftSelected:" + selected + "::mSelected=" + this.selected);
		// Setting the same state again causes no redraw.
		if (this.selected != selected) {
			this.selected = selected;
			invalidate();
		}
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		// The image is drawn first, so the border sits on top of it.
		super.onDraw(canvas);
		if (selected) {
			// getClipBounds returns a new Rect on each draw, which is the allocation the lint
			// suppression covers.
			Rect rect = canvas.getClipBounds();
			canvas.drawRect(rect, borderPaint);
		}
	}
}
