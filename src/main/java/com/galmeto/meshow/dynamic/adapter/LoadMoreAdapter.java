/*
 * Backs a paged list that shows one extra footer row while more data may follow. setItems loads or
 * replaces the first batch, and appendItems and appendPage add later pages. Each of them resets
 * loadingMore so the footer can ask again. Binding the footer in getView sends onRequestMore with
 * nextOffset and the page size, then sets loadingMore so rebinds send nothing more until a reply
 * arrives. getCount must run before getViewTypeAt, because the footer position is read from the
 * count it caches. Subclasses supply the offset, the page size and the footer view type, and they
 * render every other row.
 */
package com.galmeto.meshow.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadMoreAdapter<T> extends BaseAdapter {
	protected List<T> items;
	protected LayoutInflater inflater;
	protected Context context;

	protected int nextOffset;
	/**
	 * Cached by getCount: the item count, plus one footer row when hasMore is set.
	 */
	protected int count;

	protected boolean hasMore;

	protected boolean loadingMore;
	protected boolean loadFailed;

	/**
	 * Read once in the constructor from getPageSize(); appendItems and appendPage compare against
	 * this copy.
	 */
	private int pageSize;

	public static int maxCount = Integer.MAX_VALUE;

	public OnLoadMoreListener loadMoreListener;

	public interface OnLoadMoreListener {
		public void onRequestMore(int start, int count);
	}

	public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public abstract int getInitialOffset();

	public abstract int getPageSize();

	public LoadMoreAdapter(Context context) {
		this.context = context;
		items = new ArrayList<T>();
		pageSize = getPageSize();
		inflater = LayoutInflater.from(context);
	}

	public void setItems(List<T> items, int total) {
		setItems(items, total, -1);
	}

	public void setItems(List<T> items, int total, int nextOffset) {
		setItems(items, total, nextOffset, true);
	}

	public void setItems(List<T> items, int total, int nextOffset, boolean clearItems) {
		// Empty, null or zero-total input turns off paging, clears the current items when
		// clearItems is set, and requests a redraw.
		if (null == items || items.size() == 0 || total == 0) {
			hasMore = false;
			if (clearItems) {
				this.items.clear();
			}
			notifyDataSetChanged();
			return;
		}
		DebugLog.info("xlg", "total = " + total);
		if (clearItems) {
			this.items.clear();
		}
		this.items.addAll(items);
		// The offset defaults to the initial offset plus every item now held, e.g. 0 + 10 = 10
		// after a first page of ten. With clearItems false, the earlier items count too.
		this.nextOffset = getInitialOffset();
		this.nextOffset += this.items.size();
		// A non-negative nextOffset argument replaces that default; the shorter overloads pass -1,
		// so the default stands.
		if (nextOffset >= 0) {
			this.nextOffset = nextOffset;
		}
		this.loadingMore = false;
		this.loadFailed = false;
		// hasMore is true whenever this batch is smaller than total, so a 10-item page with
		// total 25 keeps the footer.
		this.hasMore = isLastPage(items, total);
		notifyDataSetChanged();
	}

	// Despite its name, true means more may follow; the news adapters' overrides read it so.
	protected boolean isLastPage(List<T> items, int total) {
		return items.size() < total;
	}

	// 按本次返回的条数判断是否还有更多
	public void appendItems(List<T> newItems) {
		loadingMore = false;
		// A null page counts as a failed load and turns paging off, leaving nextOffset and the
		// items unchanged.
		if (null == newItems) {
			hasMore = false;
			loadFailed = true;
			notifyDataSetChanged();
			return;
		}
		// A full page keeps paging on. With page size 10, a page of 7 ends it, while a page of
		// exactly 10 leaves the footer to request once more.
		if (newItems.size() < pageSize) {
			hasMore = false;
		} else {
			hasMore = true;
		}
		loadFailed = false;
		items.addAll(newItems);
		nextOffset += newItems.size();
		notifyDataSetChanged();
	}

	// 按传入的条数判断是否还有更多
	public void appendPage(List<T> newItems, int pageSize) {
		loadingMore = false;
		if (null == newItems) {
			hasMore = false;
			loadFailed = true;
			notifyDataSetChanged();
			return;
		}

		// Here the caller's pageSize decides, not the number of items received: a value below this
		// adapter's page size ends paging.
		if (pageSize < this.pageSize) {
			hasMore = false;
		} else {
			hasMore = true;
		}
		loadFailed = false;
		items.addAll(newItems);
		nextOffset += newItems.size();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Rebuilt on each call and stored, since getViewTypeAt finds the footer at index count -
		// 1.
		count = items.size();
		if (hasMore) {
			count++;
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		return getViewTypeAt(position);
	}

	protected int getViewTypeAt(int position) {
		// Only the last row is the footer, and only while hasMore is set; every other row gets -1
		// here.
		if (hasMore && position == count - 1)
			// 加载更多。
			return getLoadMoreViewType();
		return -1;
	}

	public class ViewHolder {
		public View firstView;
		public View secondView;
	}

	public abstract int getLoadMoreViewType();

	protected int getLoadMoreLayout() {
		return R.layout.kk_room_list_loadmore;
	}

	/**
	 * A value of 0 means no empty text is shown when the footer has nothing else to say.
	 */
	protected int getEmptyTextResId() {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the footer is built here. Other rows return null, which a subclass getView checks
		// for before building its own view.
		if (getItemViewType(position) == getLoadMoreViewType()) {
			LoadMoreHolder holder = null;
			if (null == convertView) {
				convertView = inflater.inflate(getLoadMoreLayout(), parent, false);
				holder = new LoadMoreHolder();
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading_more_progress);
				holder.infoText = (TextView) convertView.findViewById(R.id.loading_more_info);
				convertView.setTag(holder);
			} else {
				holder = (LoadMoreHolder) convertView.getTag();
			}
			DebugLog.info("xlg", "isLoadingMore = " + loadingMore + ", has more = " + hasMore);
			// While a request is in flight, the footer keeps its last text. Otherwise the first
			// matching case wins: request more, failure text, optional empty text, or a blank
			// footer.
			if (!loadingMore) {
				if (hasMore) {
					// Set before the callback so that a rebind during the request sends no second
					// one. It is cleared only by setItems, appendItems or appendPage.
					loadingMore = true;
					if (null != loadMoreListener) {
						DebugLog.info("xlg", "request start = " + nextOffset + ", count = " + getPageSize());
						loadMoreListener.onRequestMore(nextOffset, getPageSize());
					}
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.infoText.setVisibility(View.VISIBLE);
					holder.infoText.setText(R.string.kk_loading);
				} else if (loadFailed) {
					holder.progressBar.setVisibility(View.GONE);
					holder.infoText.setVisibility(View.VISIBLE);
					holder.infoText.setText(R.string.kk_load_failed);
				} else if (getEmptyTextResId() > 0) {
					holder.progressBar.setVisibility(View.GONE);
					holder.infoText.setVisibility(View.VISIBLE);
					holder.infoText.setText(getEmptyTextResId());
				} else {
					holder.progressBar.setVisibility(View.GONE);
					holder.infoText.setVisibility(View.GONE);
					DebugLog.info("xlg", "size = " + items.size() + ", count = " + count);
				}
			}
		} else {
			return null;
		}
		return convertView;
	}

	protected static class LoadMoreHolder {
		ProgressBar progressBar;
		TextView infoText;
	}

}
