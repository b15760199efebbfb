package com.galmeto.kkcommon.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;

/**
 * Wraps one PopupWindow whose view, size, offsets and look come from a PopupContent; setContent
 * must run before any show method does anything.
 */
public class RoomPopper {
	private final String tag = "RoomPoper";
	
	protected View anchorView;
	protected PopupContent content;
	protected PopupWindow popupWindow;
	protected PopupWindow.OnDismissListener dismissListener;
	protected OnTouchCallback touchCallback;

	public RoomPopper(View anchorView) {
		this.anchorView = anchorView;
	}
	
	public View getAnchorView() {
		return anchorView;
	}
	
	public void setContent(PopupContent content) {
		// A showing window is dismissed before it is replaced, so the old window does not stay on
		// screen detached from this object.
		if (isShowing()) {
			dismiss();
		}
		this.content = content;
		popupWindow = new PopupWindow(content.createView(), content.getDefaultWidth(), content.getDefaultHeight(), true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				DebugLog.verbose(tag, "mPopupWindow onTouch x=" + event.getX() +
						",y=" + event.getY() + "  " + event.getAction());
				boolean res = false;
				// Only action codes up to ACTION_OUTSIDE are forwarded, which covers down, up,
				// move, cancel and outside touches.
				if (RoomPopper.this.content != null && touchCallback != null && event.getAction() <= MotionEvent.ACTION_OUTSIDE) {
					// The y value passed to the callback is shifted down by content.getHeight(),
					// the same offset used as the show y position.
					res = touchCallback.onTouch2(event.getAction(), event.getX(), event.getY() + RoomPopper.this.content.getHeight());
					DebugLog.info(tag, "res = " + res + ",y==" + RoomPopper.this.content.getHeight());
				}
				
				return res;
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
				// Any dismissal, including back or outside taps, releases the content and clears
				// both listeners, so setContent is needed again before the next show.
				release();
				CommonSettings.getInstance().setAutoCheckEnabled(true);
			}
		});
		popupWindow.setAnimationStyle(content.getAnimationStyle());
		popupWindow.setBackgroundDrawable(content.getBackground());
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
	}
	
	private String statTitle, statKey;
	private Context context;
	public void setStatInfo(String title, String key, Context ctx) {
		// An empty title keeps the previous title, while the key and context are always replaced.
		if (!TextUtils.isEmpty(title)) {
			statTitle = title;
		}
		statKey = key;
		context = ctx;
	}
	
	protected void reportOpen() {
		if (!TextUtils.isEmpty(statKey)) {
			StatRemark.insertPage(context, statKey, "99");
		}
		// Auto check is turned off while the popup is open; dismiss turns it back on.
		CommonSettings.getInstance().setAutoCheckEnabled(false);
	}
	
	protected void reportClick() {
		if (!TextUtils.isEmpty(statKey)) {
			StatRemark.insertPageState(context, StatRemark.getPageName(statKey), statTitle, false, false);
		}
	}
	
	/**
	 * get popup content
	 * @return popup content, null before setContent() or after release()
	 */
	public PopupContent getContent() {
		return content;
	}
	
	/**
	 * get popup window
	 * @return popup window, not null if call setContent()
	 */
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}
	
	/**
	 * show popup window at default position
	 */
	public void show() {
		// Here getWidth and getHeight act as the x and y offsets of the window, not its size.
		if (anchorView != null && content != null && popupWindow != null && popupWindow.getContentView() != null) {
			popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, content.getWidth(), content.getHeight());
			reportOpen();
		}
	}
	
	/**
	 * show popup window centered on the given view, shifted by the offsets
	 */
	public void showAt(View view, int offsetX, int offsetY) {
		if (view != null) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			if (anchorView != null && content != null && popupWindow != null && popupWindow.getContentView() != null) {
				// Centres the popup on the view's screen position using the default size. For
				// example, a view at (500, 800) with a 200x100 popup gives (400, 750) before the
				// offsets are added.
				popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - content.getDefaultWidth() / 2 + offsetX, location[1] - content.getDefaultHeight() / 2 + offsetY);
				reportOpen();
			}
		}
	}
	
	/**
	 * show popup window align top
	 * @param gravity gravity when show the popup window
	 */
	public void showAlignedTop(int gravity) {
		if (anchorView != null && content != null && popupWindow != null && popupWindow.getContentView() != null) {
			popupWindow.showAtLocation(anchorView, gravity, content.getWidth(), 0);
			reportOpen();
		}
	}
	
	/**
	 * show popup window with gravity
	 */
	public void showWithGravity(int gravity) {
		if (anchorView != null && content != null && popupWindow != null && popupWindow.getContentView() != null) {
			popupWindow.showAtLocation(anchorView, gravity, content.getWidth(), content.getHeight());
			reportOpen();
		}
	}
	
	/**
	 * set the content and show it at the bottom
	 */
	public void show(PopupContent content) {
		setContent(content);
		showWithGravity(Gravity.BOTTOM);
	}

	/**
	 * lift the showing window bottomDp above the bottom
	 */
	public void setBottomOffset(int bottomDp) {
		if (isShowing() && content != null) {
			popupWindow.update(content.getWidth(), CommonUtil.dp2px(bottomDp), -1, -1);
		}
	}

	/**
	 * show popup window at root view
	 */
	public void showAtRootView() {
		// Unlike the other show methods, anchorView is not checked for null here.
		if (content != null && popupWindow != null && popupWindow.getContentView() != null) {
			popupWindow.showAtLocation(anchorView.getRootView(), Gravity.NO_GRAVITY, content.getWidth(), content.getHeight());
			reportOpen();
		}
	}
	
	/**
	 * release resource, dismiss listener and touch callback
	 */
	public void release() {
		// The content is released and the click stat is reported at most once per setContent,
		// because content is set to null afterwards.
		if (popupWindow != null && content != null) {
			content.release();
			reportClick();
			content = null;
		}
		dismissListener = null;
		touchCallback = null;
	}
	
	/**
	 * dismiss popup window
	 */
	public void dismiss() {
		// Exceptions from dismissing are swallowed, so auto check is re-enabled even if the
		// dismiss fails.
		try {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Exception e) {
		}
		CommonSettings.getInstance().setAutoCheckEnabled(true);
	}
	
	/**
	 * set dismiss listener 
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
	
	/**
	 * judge popup window is showing or not
	 * @return if popup window is showing, return true, else return false
	 */
	public boolean isShowing() {
		return popupWindow != null ? popupWindow.isShowing() : false;
	}

	public void setSoftInputMode(int mode) {
		if (popupWindow != null) {
			popupWindow.setSoftInputMode(mode);
		}
	}
	
	public void disableFocus() {
		// This needs setContent to have run first, because popupWindow is not checked for null.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);
	}
	
	/**
	 * popup view touch event callback
	 */
	public static interface OnTouchCallback {
		/**
		 * touch event callback
		 */
		public boolean onTouch2(int what, float x, float y);
	}
}
