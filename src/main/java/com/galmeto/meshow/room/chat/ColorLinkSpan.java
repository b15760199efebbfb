/*
 * Clickable span that draws its text underlined in LINK_COLOR, or in customColor when that is
 * nonzero; a click only asks the clicked widget to redraw.
 */
package com.galmeto.meshow.room.chat;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColorLinkSpan extends ClickableSpan {
	
	public static final int LINK_COLOR = Color.parseColor("#ff5317");

	private int customColor = 0;
	
	@Override
	public void onClick(View widget) {
		widget.postInvalidate();
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		if(customColor == 0){
			ds.setColor(LINK_COLOR);
		}else{
			ds.setColor(customColor);
		}
		ds.setUnderlineText(true);
	}
	
}
