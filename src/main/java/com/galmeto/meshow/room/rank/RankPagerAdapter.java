/*
 * Pages a fixed list of pre-built views. instantiateItem adds the view at a position to the
 * container and returns that same view as its key, so isViewFromObject is an identity check.
 */
package com.galmeto.meshow.room.rank;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RankPagerAdapter extends PagerAdapter {

	private List<View> pages;
	
	public RankPagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view by position rather than by the passed key; the view stays in the list
		// and is added again when the page is next instantiated.
		container.removeView(pages.get(position));
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}

}
