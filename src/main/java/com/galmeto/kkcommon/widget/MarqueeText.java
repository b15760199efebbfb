package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always reports itself as focused, so its marquee keeps scrolling.
 */
public class MarqueeText extends TextView {

	public MarqueeText(Context context) {
		super(context);
	}
	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		// Reporting focus always keeps a marquee scrolling even when the view does not hold input
		// focus.
		return true;
	}

}
