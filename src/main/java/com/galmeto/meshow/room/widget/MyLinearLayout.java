/*
 * Makes a LinearLayout whose measured height is always a fixed value taken from its XML
 * attributes, while its width follows the parent's spec.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class MyLinearLayout extends LinearLayout {
	private int fixedHeight;
	public MyLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (!this.isInEditMode()) {
			// Reads the integer layout_height of the MyRelativeLayout styleable, default 0,
			// through CommonUtil.dip2px; the editor preview skips this, so the height there stays
			// 0.
			TypedArray array = context.getResources().obtainAttributes(attrs, R.styleable.MyRelativeLayout);
			fixedHeight = CommonUtil.dip2px(context, array.getInteger(R.styleable.MyRelativeLayout_layout_height, 0));
			array.recycle();
		}
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is replaced by EXACTLY fixedHeight, so wrap_content or match_parent
		// heights have no effect.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY));
	}

}
