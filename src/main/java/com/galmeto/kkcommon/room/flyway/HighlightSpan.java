/*
 * Clickable text span that paints its text in one color and turns off the underline ClickableSpan
 * normally draws. The color is orange by default until setColor changes it. A click only schedules
 * a redraw of the host view. Two spans are equal when they share a color, and hashCode returns
 * that color directly.
 */
package com.galmeto.kkcommon.room.flyway;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;

public class HighlightSpan  extends ClickableSpan
{
	public static final int DEFAULT_COLOR = Color.parseColor("#D3870B");
	private int color;

	public HighlightSpan()
	{
		color = DEFAULT_COLOR;

	}

	@Override
	public CharacterStyle getUnderlying()
	{
		return super.getUnderlying();
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	@Override
	public void onClick(View widget)
	{
		widget.postInvalidate();
	}

	@Override
	public void updateDrawState(TextPaint ds)
	{
		ds.setColor(color);
		ds.setUnderlineText(false);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		HighlightSpan that = (HighlightSpan) o;

		return color == that.color;

	}

	@Override
	public int hashCode()
	{
		return color;
	}
}
