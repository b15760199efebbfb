/*
 * Builds a small white text label with padding from a string resource, for use as popup content.
 * The view is built in code with no layout file. The offsets given to the constructor are returned
 * as the popup size, and the default size wraps the content.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class GiftPanelView implements PopupContent{

	private Context context;
	private int textResId;
	private TextView textView;
	private int offsetX;
	private int offsetY;

	public GiftPanelView(Context context, int textResId, int offsetX, int offsetY) {
		this.context = context;
		this.textResId = textResId;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	@Override
	public View createView() {
		if (textView != null) {
			return textView;
		}
		
		TextView view = new TextView(context);
		view.setFocusable(true);
		// setTextSize(float) takes scaled pixels, so this is 14sp.
		view.setTextSize(14);
		view.setTextColor(context.getResources().getColor(R.color.kk_text_white));
		// 10dp left and right and 4dp top and bottom, converted with the context's density.
		view.setPadding(CommonUtil.dpToPxCtx(context, 10), CommonUtil.dpToPxCtx(context, 4),
				CommonUtil.dpToPxCtx(context, 10), CommonUtil.dpToPxCtx(context, 4));
		// A textResId of 0 or below leaves the label empty.
		if (textResId > 0)
			view.setText(context.getString(textResId));
		return view;
	}

	@Override
	public void release() {
		textView = null;		
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	@Override
	public int getWidth() {
		return offsetX;
	}

	@Override
	public int getHeight() {
		return offsetY;
	}

	@Override
	public int getDefaultWidth() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getDefaultHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getAnimationStyle() {
		return R.style.KKRoomPopupColorAnimation;
	}

	@Override
	public Drawable getBackground() {
		return context.getResources().getDrawable(R.drawable.kk_namecard_toolbar_report_bg);
	}

}
