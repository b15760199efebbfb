/*
 * Tracks a touch on a view and sorts it into a vertical slip, a horizontal move or a press, and
 * reports slips and presses to a SlipCallback. onTouch first offers the event to the parent
 * listener, unless a vertical slip is under way, the handler is locked or super handling is turned
 * off. If the parent consumes the event, no gesture tracking runs. When the handler is disabled,
 * every event is reported as a press at its view-local position and false is returned.
 */
package com.galmeto.meshow.room.UI.base;

import android.view.MotionEvent;
import android.view.View;

import com.galmeto.kkcommon.util.BaseTouchListener;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.widget.SlipView;

/**
 * 上滑动手势监听
 */
public class SlipTouchHandler extends BaseTouchListener {
	private final String TAG = SlipTouchHandler.class.getSimpleName();
	private SlipCallback listener;

	private boolean yMoving;
	private boolean xMoving;
	private boolean enabled = true;
	private boolean superTouchDisabled = false;
	private float downRawY, downRawX, rawY, rawX;
	private boolean locked = false;

	public void setSuperTouchDisabled(boolean superTouchDisabled) {
		this.superTouchDisabled = superTouchDisabled;
	}

	public interface SlipCallback extends SlipView.SlipGestureListener {
		void onPress(float x, float y);
	}
	public boolean getLocked() {
		return locked;
	}
	public void setLocked(boolean b){
		locked = b;
	}

	public SlipTouchHandler(View view, SlipCallback listener) {
		super(view);
		this.listener = listener;
	}

	public void setEnabled(boolean b) {
		this.enabled = b;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		DebugLog.verbose(TAG, "touch >> 1");
		if (!enabled) {
			listener.onPress(event.getX(), event.getY());
			DebugLog.verbose(TAG, "touch >> 2");
		} else {
			// While a vertical slip is under way or the handler is locked, the parent listener no
			// longer sees the events, so the slip keeps the whole gesture.
			if (locked || yMoving) {
				// if a slip scroll is detected, locks the touch event for this
				// slip
				;
			} else {
				DebugLog.verbose(TAG, "touch >> 3");
				if (!superTouchDisabled) {
					boolean stouch = super.onTouch(view, event);
					DebugLog.verbose(TAG, "touch >>  supertouch = " + stouch);
					if(stouch) {
						return true;
					}
				}
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				yMoving = false;
				xMoving = false;
				downRawY = event.getRawY();
				downRawX = event.getRawX();
				return true;
			case MotionEvent.ACTION_MOVE:
				rawY = event.getRawY();
				rawX = event.getRawX();

				int delatX = (int) (rawX - downRawX);
				int delatY = (int) (rawY - downRawY);
				
				// A move counts only after more than 50 pixels along the dominant axis. For
				// example, dx=60 and dy=20 mark a horizontal move, while dx=20 and dy=60 mark a
				// vertical one.
				if (Math.abs(delatX) > 50 && Math.abs(delatX) > Math.abs(delatY)) {
					xMoving = true;
				}
				
				if (Math.abs(delatY) > 50 && Math.abs(delatX) < Math.abs(delatY)) {
					yMoving = true;
					DebugLog.verbose(TAG, "touch >>  getAction yMoving= " + Math.abs(delatY) + " , xMoving=" + Math.abs(delatX) + " yMoving=" + yMoving);
					if (listener != null) {
						// The callback decides whether the vertical slip continues. Returning
						// false clears yMoving, so later events can reach the parent listener
						// again.
						yMoving = listener.onSlipScroll(delatY);
					}
				}
				DebugLog.verbose(TAG, "touch >>  getAction yMoving= " + yMoving + " , xMoving=" + xMoving);
				return true;
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_OUTSIDE:
				DebugLog.debug("hsw", "ACTION_OUTSIDE           cancel");
				return true;
			case MotionEvent.ACTION_UP:
				if (yMoving && listener != null)
					listener.onSlipEnd(rawY - downRawY);
				// A release where neither axis passed the threshold is a press, reported at the
				// raw position of the down event.
				if(!yMoving &&!xMoving) {
					listener.onPress(downRawX,downRawY);
				}
				yMoving = false;
				xMoving = false;
			default:
				break;
			}

			DebugLog.verbose(TAG, "touch >>  getAction = yMove=" + rawY + " , yDown=" + downRawY);
			DebugLog.verbose(TAG, "touch >>  getAction = " + event.getAction() + " , y=" + yMoving + ",x=" + xMoving);
			return xMoving || yMoving;
		}
		return false;
	}

}
