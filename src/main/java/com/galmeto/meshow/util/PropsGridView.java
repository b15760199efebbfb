package com.galmeto.meshow.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that expands to show all of its rows and reports touches
 * released on blank positions.
 */
public class PropsGridView extends GridView {

	private OnTouchBlankPositionListener touchBlankListener;

	public PropsGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PropsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Measuring with AT_MOST and a huge height makes the grid report its full content height, so
	 * every row shows inside a scrolling parent. Shifting by 2 keeps the size within the bits a
	 * MeasureSpec allows beside the mode.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
						MeasureSpec.AT_MOST));
	}

	public void setOnTouchBlankPositionListener(
			OnTouchBlankPositionListener listener) {
		touchBlankListener = listener;
	}

	/**
	 * Blank-touch reporting applies only while a listener is set. Without one, touches go straight
	 * to GridView.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchBlankListener != null) {
			if (!isEnabled()) {
				// A disabled view that is clickable still consumes the touch
				// events, it just doesn't respond to them.
				return isClickable() || isLongClickable();
			}

			int motionPosition = 0;
			int action = ev.getActionMasked();

			switch (action) {
			case MotionEvent.ACTION_UP:
				motionPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
				// released outside of any item
				if (motionPosition == INVALID_POSITION) {
					// The listener's return value becomes the touch result, and GridView's own
					// handling is skipped for this event.
					return touchBlankListener.onBlankTouch();
				}
				break;
			}
		}

		return super.onTouchEvent(ev);
	}

	public interface OnTouchBlankPositionListener {
		public abstract boolean onBlankTouch();
	}
}
