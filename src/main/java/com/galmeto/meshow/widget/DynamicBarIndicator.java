/*
 * Three-tab indicator bar built on BaseBarIndicator. initViews inflates the layout, stores its
 * indicator image, and registers the video, hot and attention text views with the inherited click
 * listener and tab list. It then sets the selected and unselected text colours. updateTextColors
 * is empty, so scroll progress does not change the tab colours here.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.widget.BaseBarIndicator;

public class DynamicBarIndicator extends BaseBarIndicator {
	private static final String TAG = DynamicBarIndicator.class.getSimpleName();

	@Override
	public int getItemNum() {
		// Must match the number of tabs inflated in initViews: video, hot and attention.
		return 3;
	}

	@Override
	public void updateTextColors(int position, float positionOffset, int positionOffsetPixels) {

	}

	public DynamicBarIndicator(Context context) {
		this(context, null);
	}

	public DynamicBarIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DynamicBarIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	@Override
	public void initViews() {
		// State is reset before inflating so a repeated initViews starts from a clean indicator
		// position.
		scrollTracker.reset();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.kk_dynamic_bar_indicator, this, true);
		indicatorImage = (ImageView) view.findViewById(R.id.indicator_view);
		TextView txtVideo = (TextView) view.findViewById(R.id.txt_video);
		TextView txtHot = (TextView) view.findViewById(R.id.txt_hot);
		TextView txtAttention = (TextView) view.findViewById(R.id.txt_attention);
		txtVideo.setOnClickListener(tabClickListener);
		txtHot.setOnClickListener(tabClickListener);
		txtAttention.setOnClickListener(tabClickListener);
		// Tabs are appended in this order, so their positions in tabViews are video 0, hot 1,
		// attention 2.
		tabViews.add(txtVideo);
		tabViews.add(txtHot);
		tabViews.add(txtAttention);
		// Both colours are ARGB ints with a fully opaque alpha byte.
		selectedColor = 0xFFFF9A00;
		unselectedColor = 0xFF333333;
	}

}
