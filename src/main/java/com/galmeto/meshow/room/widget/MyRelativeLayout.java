/*
 * Makes a RelativeLayout whose measured height is fixed from the integer layout_height attribute,
 * passed through CommonUtil.dip2px.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class MyRelativeLayout extends RelativeLayout {
	private int fixedHeight;
	
	public MyRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// There is no edit-mode check here, unlike MyLinearLayout; if the attribute is absent, the
		// fixed height is 0.
		TypedArray array = context.getResources().obtainAttributes(attrs, R.styleable.MyRelativeLayout);
		fixedHeight = CommonUtil.dip2px(context, array.getInteger(R.styleable.MyRelativeLayout_layout_height, 0));
		array.recycle();
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is dropped, and only the width spec is passed on unchanged.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY));
	}
}
