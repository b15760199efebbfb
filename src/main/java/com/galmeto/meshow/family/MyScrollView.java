/*
 * Scrolls vertically but refuses to take over a gesture whose total sideways travel since
 * ACTION_DOWN exceeds its vertical travel. It also reports each new vertical scroll offset to one
 * optional listener.
 */
package com.galmeto.meshow.family;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 横向滑动为主时不拦截触摸事件的ScrollView，并回调纵向滚动位置
 */
public class MyScrollView extends ScrollView {
	public void setScrollChangedListener(ScrollChangedListener listener) {
		this.scrollListener = listener;
	}

	/**
	 * Running totals for the current gesture, reset at ACTION_DOWN.
	 */
	private float lastX;
	private float lastY;
	private float horizontalDistance;
	private float verticalDistance;
	private ScrollChangedListener scrollListener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				horizontalDistance = verticalDistance = 0;
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float curX = ev.getX();
				float curY = ev.getY();
				horizontalDistance += Math.abs(curX - lastX);
				verticalDistance += Math.abs(curY - lastY);
				lastX = curX;
				lastY = curY;
				if (horizontalDistance > verticalDistance)
					return false;
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrolled(t);
		}
	}

	public interface ScrollChangedListener {
		void onScrolled(int scrollY);
	}
}
