/*
 * Adapts the dynamic list for a topic page whose first row is a pinned header with two sort tabs.
 * getView lets the parent adapter build its rows first. When that returns null for view type 0, it
 * inflates or reuses the header, restores the tab selection from isMostHot and rewires the tab
 * clicks. A click reports the choice to the registered SectionClickListener, then selects that tab
 * and records it in the flag for later rebinds. Pages are 10 items from offset 0, and the footer
 * uses type 2.
 */
package com.galmeto.meshow.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galmeto.bang1.R;
import com.galmeto.meshow.util.widget.PinnedSectionListView;

public class TopicSectionAdapter extends DynamicListAdapter implements PinnedSectionListView.PinnedItemCallback {

	public SectionClickListener sectionListener;
	/**
	 * Survives view recycling, so a rebound header shows the tab chosen last; it starts on the
	 * first tab.
	 */
	private boolean isMostHot = true;

	public TopicSectionAdapter(Context context, ListView listView) {
		super(context, listView);
	}

	@Override
	public int getLoadMoreViewType() {
		return 2;
	}

	@Override
	public int getNoMoreViewType() {
		return 3;
	}

	@Override
	protected boolean isCommentPosition(int position) {
		return position == 1;
	}
	
	@Override
	protected int getDefaultViewType() {
		return 5;
	}

	@Override
	protected boolean isDynamicViewType(int viewType) {
		// Row type 0 is the section header; the dynamics come as type 1.
		return viewType == 1;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getInitialOffset() {
		return 0;
	}

	@Override
	public int getPageSize() {
		return 10;
	}

	@Override
	public boolean isPinnedPosition(int position) {
		return isSectionHeaderType(position);
	}

	protected boolean isSectionHeaderType(int position) {
		return position == 0;
	}

	@Override
	public void onHeaderAttached(View headerView) {

	}

	@Override
	public int getHeaderHeight() {
		return 0;
	}

	public interface SectionClickListener {

		public void onMostHotSelected();

		public void onMostNewSelected();
	}

	/**
	 * Registers the receiver of tab clicks. Each click checks for null, so passing null stops the
	 * callbacks.
	 */
	public void setCommentListener(SectionClickListener listener) {
		sectionListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (null == view) {
			int type = getItemViewType(position);
			if (isSectionHeaderType(type)) {
				SectionHolder holder = null;
				if (null == convertView) {
					convertView = LayoutInflater.from(context).inflate(R.layout.kk_topic_section_view, parent, false);
					holder = new SectionHolder();
					holder.mostHotView = convertView.findViewById(R.id.most_hot);
					// A new header starts with the first tab selected; the isMostHot check below
					// then applies the stored choice.
					holder.mostHotView.setSelected(true);
					holder.mostNewView = convertView.findViewById(R.id.most_new);
					convertView.setTag(holder);
				} else {
					holder = (SectionHolder) convertView.getTag();
				}
				final View mostHot = holder.mostHotView;
				final View mostNew = holder.mostNewView;
				if (isMostHot) {
					mostHot.setSelected(true);
					mostNew.setSelected(false);
				} else {
					mostHot.setSelected(false);
					mostNew.setSelected(true);
				}
				// The listeners are replaced on every bind and capture this holder's two views, so
				// a click updates the header it was shown in. The listener is told before the tabs
				// and the flag change.
				holder.mostHotView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (sectionListener != null) {
							sectionListener.onMostHotSelected();
						}
						mostHot.setSelected(true);
						mostNew.setSelected(false);
						isMostHot = true;
					}
				});
				holder.mostNewView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (sectionListener != null) {
							sectionListener.onMostNewSelected();
						}
						mostHot.setSelected(false);
						mostNew.setSelected(true);
						isMostHot = false;
					}
				});
			} else {
				// Rows that neither the parent nor the header code handles return null, for a
				// subclass to fill.
				return null;
			}
		} else {
			convertView = view;
		}
		return convertView;
	}

	private static class SectionHolder {
		public View mostHotView;
		public View mostNewView;
	}

}
