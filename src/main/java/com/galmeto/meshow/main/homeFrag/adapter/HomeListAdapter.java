/*
 * Home room list that declares only view type 2 to the base class and leaves the other row kinds
 * to ColumnAdapter; as a pinned-section callback it reports no pinned rows and a zero header
 * height.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.util.widget.PinnedSectionListView;

public class HomeListAdapter extends ColumnAdapter implements
		PinnedSectionListView.PinnedItemCallback {
	private static final String TAG = HomeListAdapter.class.getSimpleName();

	public HomeListAdapter(Context context) {
		super(context);
	}

	@Override
	protected int[] getViewTypes() {
		return new int[] { 2 };
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}
	
	@Override
	public boolean isPinnedPosition(int position) {
		return false;
	}
	
	@Override
	public int getHeaderHeight() {
		return 0;
	}

	@Override
	public void onHeaderAttached(View v) {
	}

}
