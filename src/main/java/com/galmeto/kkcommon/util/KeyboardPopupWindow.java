/*
 * Shows a KeyboardPopLayout in a PopupWindow anchored to the bottom of a parent view and keeps the
 * layout's own show and hide in step with the window. showAtBottom calls layout.show before
 * showing, and dismiss calls layout.hide before closing.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.activity.CallbackContextWrapper;
import com.galmeto.kkcommon.widget.KeyboardPopLayout;

public class KeyboardPopupWindow extends PopupWindow{
	KeyboardPopLayout layout;
	Context context;

	@Override
	public View getContentView() {
		return getLayout();
	}
	
	public KeyboardPopupWindow(Context context) {
		// Uses width 0, MATCH_PARENT height and no focus. context is stored only after delegating,
		// so windows built through the view constructor keep a null context.
		this(new KeyboardPopLayout(context), 0, ViewGroup.LayoutParams.MATCH_PARENT, false);
		this.context = context;
	}
	
	public KeyboardPopupWindow(View contentView, int width, int height,	boolean focusable) {
		super(contentView, width, height, focusable);
		// Because of the cast, any content view other than a KeyboardPopLayout fails with
		// ClassCastException.
		layout = (KeyboardPopLayout)contentView;
		layout.getLayoutParams();
		setBackgroundDrawable(new ColorDrawable(Color.BLUE));
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setInputMethodMode(INPUT_METHOD_NEEDED);
		setOutsideTouchable(false);
		setFocusable(false);
	}
	
	public KeyboardPopLayout getLayout() {
		return layout;
	}

	public void showAtBottom(View parent){
		// Returns early when the window is already up or its context is destroyed, so layout.show
		// is not repeated.
		if(isShowing() || CallbackContextWrapper.isContextDestroyed(context)){
			return;
		}

		layout.show();
		super.showAtLocation(parent, Gravity.BOTTOM, 0, -layout.getHeight());
	}
	
	@Override
    public void dismiss() {
    	layout.hide();
        super.dismiss();
	}
}
