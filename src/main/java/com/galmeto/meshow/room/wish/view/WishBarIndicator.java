/*
 * Four-tab indicator bar built on BaseBarIndicator. It inflates its own layout, hands the
 * indicator image and the tabs to fields and lists inherited from the base, and lets callers
 * recolour the tab labels.
 */
package com.galmeto.meshow.room.wish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.widget.BaseBarIndicator;
import com.galmeto.meshow.room.R;

public class WishBarIndicator extends BaseBarIndicator {
	private TextView allTab;
	private TextView notConvertTab;
	private TextView waitTab;
	private TextView sendTab;

	public WishBarIndicator(Context context) {
		this(context, null);
	}

	public WishBarIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WishBarIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public int getItemNum() {
		// Must match the four tabs that initViews adds to tabViews.
		return 4;
	}

	@Override
	public void initViews() {
		scrollTracker.reset();
		// Inflating with attachToRoot true makes the layout's views children of this bar, so the
		// findViewById calls below can find them.
		LayoutInflater.from(getContext()).inflate(R.layout.kk_wish_indicator, this, true);
		indicatorImage = (ImageView) findViewById(R.id.indicator_view);

		allTab = (TextView) findViewById(R.id.tv_all);
		notConvertTab = (TextView) findViewById(R.id.tv_not_convert);
		waitTab = (TextView) findViewById(R.id.tv_wait);
		sendTab = (TextView) findViewById(R.id.tv_send);

		allTab.setOnClickListener(tabClickListener);
		notConvertTab.setOnClickListener(tabClickListener);
		waitTab.setOnClickListener(tabClickListener);
		sendTab.setOnClickListener(tabClickListener);

		// The order of addition gives each tab its index in tabViews: allTab, notConvertTab,
		// waitTab, sendTab.
		tabViews.add(allTab);
		tabViews.add(notConvertTab);
		tabViews.add(waitTab);
		tabViews.add(sendTab);

	}

	/**
	 * Stores both colours in the inherited fields but paints every tab with the normal colour
	 * only. The tab fields are null until initViews has run.
	 */
	public void setTextColors(int selectedColor, int normalColor) {
		this.selectedColor = selectedColor;
		this.unselectedColor = normalColor;
		allTab.setTextColor(normalColor);
		notConvertTab.setTextColor(normalColor);
		waitTab.setTextColor(normalColor);
		sendTab.setTextColor(normalColor);
	}

}
