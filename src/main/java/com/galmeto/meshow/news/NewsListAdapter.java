/*
 * Backs a ListView of news rows, with an optional trailing load-more row. appendData replaces the
 * rows and sets the reported count, adding one footer slot when a full page arrived and more is
 * available. When getView binds that footer and no load is running, it flags loading and posts
 * message 12 or 13 to the owner's handler, chosen by loadMode. The owner answers with appendData
 * or setLoadFailed, which clear the loading flag. Normal rows are drawn by newsType: 20 treats
 * items as TimedGift and 30 as TimedMessage. onCancel tears the adapter down.
 */
package com.galmeto.meshow.news;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.struct.BaseItem;
import com.galmeto.kkcommon.struct.MsgSheet;
import com.galmeto.kkcommon.struct.TimedGift;
import com.galmeto.kkcommon.struct.TimedMessage;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.kkcommon.util.image.ImageLoaderBase;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter implements StateListener {
	private final String logTag = NewsListAdapter.class.getSimpleName();
	private ArrayList<BaseItem> rooms;
	private ListView listView;
	private Context context;
	private ImageLoaderBase avatarLoader;
	/**
	 * Picks the row-binding branch in getView; only 20 and 30 fill the avatar, name and message.
	 */
	private int newsType = -1;

	private boolean isLoadingMore;
	private boolean isLoadingFailed;
	private boolean hasMore;
	private boolean isRefreshing;
	/**
	 * Holds the handler message code, 12 or 13, that requestMore posts.
	 */
	private int loadMode;
	private View.OnClickListener itemClickListener;
	private View.OnLongClickListener itemLongClickListener;
	private Handler handler;
	private final int TYPE_NORMAL = 0;
	private final int TYPE_LOAD_MORE = 1;
	/**
	 * Number of rows reported to the ListView, including the footer slot when there is one.
	 */
	private int itemCount;

	public NewsListAdapter(Context context, int newsType, ListView listView,
			Handler handler) {
		this.context = context;
		this.newsType = newsType;
		this.listView = listView;
		this.handler = handler;
		initAvatarLoader();
		rooms = new ArrayList<BaseItem>();

	}

	private void initAvatarLoader() {
		// The avatar size is 45 density-independent units in pixels, so a density of 2 gives 90 by
		// 90.
		int value = (int) (45 * AppConfig.density);
		avatarLoader = new ImageLoader(context, value, value);
		avatarLoader.setPlaceholder(R.drawable.kk_head_avatar_nosex);
	}

	public void appendData(ArrayList<BaseItem> newRooms, int loadMode,
			boolean hasMore) {
		// Empty input only clears the in-progress flags. Rows, itemCount and hasMore stay as they
		// were, and the list is not notified.
		if (newRooms == null || newRooms.size() == 0) {
			isLoadingMore = false;
			isRefreshing = false;
			return;
		}

		this.hasMore = hasMore;
		this.loadMode = loadMode;

		isLoadingMore = false;
		isLoadingFailed = false;
		isRefreshing = false;
		// Clearing first makes every call a full replacement, so s1 is always 0 here.
		rooms.clear();
		int s1 = rooms.size();
		int s2 = newRooms.size();
		DebugLog.verbose(logTag, "appendRooms->" + s1 + " + " + s2);
		rooms.addAll(newRooms);
		int s3 = rooms.size();
		// Pages of 20 or more keep the footer when hasMore is set: 20 rows give itemCount 21, with
		// the footer at position 20. A shorter page forces hasMore false, so no footer appears.
		if (s2 >= 20) {
			itemCount = s3;
			if (hasMore) {
				itemCount++;
			}
		} else if (s2 != 0) {
			itemCount = s3;
			this.hasMore = false;
		} else {
			DebugLog.error(logTag, "get news data size 0");
		}
		DebugLog.verbose(logTag, "count = " + itemCount);
		notifyDataSetChanged();
	}

	/**
	 * Does not notify the list; the caller must refresh it.
	 */
	public void clearData() {
		rooms.clear();
		itemCount = 0;
	}

	public boolean isLoadingMore() {
		return isLoadingMore;
	}

	/**
	 * The next footer bind shows the failed text once instead of requesting again.
	 */
	public void setLoadFailed() {
		isLoadingMore = false;
		isLoadingFailed = true;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnItemLongClickListener(View.OnLongClickListener listener) {
		itemLongClickListener = listener;
	}

	/**
	 * Returns the removed item's sheetType when it is a MsgSheet, otherwise 0. An out-of-range
	 * position changes nothing and returns 0. itemCount drops with the row, so the footer stays
	 * last.
	 */
	public int removeItem(int pos) {
		int type = 0;
		if (pos >= 0 && pos < rooms.size()) {
			BaseItem item = rooms.remove(pos);
			MsgSheet sheet;
			if (item instanceof MsgSheet
					&& (sheet = (MsgSheet) item) != null) {
				type = sheet.sheetType;
			}
			this.itemCount--;
			this.notifyDataSetChanged();
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Normal rows and the load-more footer use separate layouts, so recycled views never cross
		// types.
		return 2;
	}

	@Override
	public int getCount() {
		return itemCount;
	}
	
	/**
	 * Counts data rows only, without the footer slot.
	 */
	public int getDataSize(){
		return rooms.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are reached through getNewsItem instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = 0;
		// Only the last slot counts as the footer, and only while hasMore holds; with itemCount 21
		// that is position 20.
		if (hasMore) {
			if (position == itemCount - 1) {
				viewType = TYPE_LOAD_MORE;
			}
			DebugLog.verbose(logTag, "getItemViewType_" + position + " = "
					+ viewType);
		}
		return viewType;
	}

	@Override
	public View getView(int position, View convertView, android.view.ViewGroup parent) {
		View view = null;
		NewsViewHolder viewHolder;
		int type = getItemViewType(position);
		// Holders are filled per type at inflation. Click listeners are attached only then, so
		// listeners set later reach only newly inflated rows.
		if (convertView == null) {
			viewHolder = new NewsViewHolder();
			switch (type) {
			case TYPE_LOAD_MORE: {
				view = LayoutInflater.from(context).inflate(
						R.layout.kk_room_list_loadmore, parent,
						false);
				viewHolder.progress = (ProgressBar) view
						.findViewById(R.id.loading_more_progress);
				viewHolder.info = (TextView) view
						.findViewById(R.id.loading_more_info);
			}
				break;
			case TYPE_NORMAL: {
				view = LayoutInflater.from(context).inflate(
						R.layout.kk_news_item, parent, false);
				viewHolder.newsItem = view.findViewById(R.id.news_item);

				viewHolder.head = (ImageView) view.findViewById(R.id.news_head);
				viewHolder.readFlag = (ImageView) view
						.findViewById(R.id.news_readflag);
				viewHolder.count = (TextView) view.findViewById(R.id.news_count);

				viewHolder.name = (TextView) view.findViewById(R.id.news_name);
				viewHolder.message = (TextView) view
						.findViewById(R.id.news_message);
				viewHolder.msgTime = (TextView) view
						.findViewById(R.id.news_msgtime);
				if (viewHolder.newsItem != null) {
					viewHolder.newsItem.setOnClickListener(itemClickListener);
					viewHolder.newsItem.setOnLongClickListener(itemLongClickListener);
				}
			}
				break;
			default:
				break;
			}
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (NewsViewHolder) view.getTag();
		}
		if (type == TYPE_LOAD_MORE) {
			// 加载更多
			DebugLog.verbose(logTag, "mIsLoadingMore = " + isLoadingMore
					+ " , mIsLoadingMoreFailed = " + isLoadingFailed);

			// While a load is running, the footer is left unchanged.
			if (!isLoadingMore) {
				if (isLoadingFailed) {
					viewHolder.progress.setVisibility(View.GONE);
					viewHolder.info.setVisibility(View.VISIBLE);
					viewHolder.info.setText(R.string.kk_load_failed);
					// The failure is shown once; resetting the flag makes the next bind of the
					// footer request the page again.
					isLoadingFailed = false;
					return view;
				} else {
					// Set before requesting, so further binds of the footer while waiting do not
					// post duplicate requests.
					isLoadingMore = true;
					viewHolder.progress.setVisibility(View.VISIBLE);
					viewHolder.info.setVisibility(View.VISIBLE);
					viewHolder.info.setText(R.string.kk_loading);
					requestMore(rooms.size(), 20);
				}
			}

		} else {
			// UPdate News
			BaseItem news = rooms.get(position);
			if (news != null) {
				// Tags the row with its item and position so the shared click listeners can tell
				// which row was tapped.
				viewHolder.newsItem.setTag(R.string.kk_news_idx_tag, news);
				viewHolder.newsItem.setTag(R.string.kk_news_position_tag,
						position);
				switch (newsType) {

				// Items here are cast to TimedGift. title holds the avatar address, and when it is
				// empty validDays of 1 picks the male placeholder, anything else the female one.
				case 20:
					viewHolder.count.setVisibility(View.GONE);
					if (news.readFlag == 1) {
						viewHolder.readFlag.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.readFlag.setVisibility(View.VISIBLE);
					}
					if (news.icon != null) {
						if (TextUtils.isEmpty(news.title)) {
							if (((TimedGift) news).validDays == 1) {
								viewHolder.head
										.setImageResource(R.drawable.kk_head_avatar_men);
							} else {
								viewHolder.head
										.setImageResource(R.drawable.kk_head_avatar_women);
							}
						} else {
							avatarLoader.display(news.title, viewHolder.head);
						}
						viewHolder.message.setText(news.icon);
						viewHolder.name.setText(news.subtitle);
					}
					break;
				// Items here are cast to TimedMessage; status3 of 1 picks the male placeholder
				// when there is no avatar address.
				case 30:
					viewHolder.count.setVisibility(View.GONE);
					if (news.readFlag == 1) {
						viewHolder.readFlag.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.readFlag.setVisibility(View.VISIBLE);
					}
					if (news.icon != null) {
						if (TextUtils.isEmpty(news.title)) {
							if (((TimedMessage) news).status3 == 1) {
								viewHolder.head
										.setImageResource(R.drawable.kk_head_avatar_men);
							} else {
								viewHolder.head
										.setImageResource(R.drawable.kk_head_avatar_women);
							}
						} else {
							avatarLoader.display(news.title, viewHolder.head);
						}
					}
					// readTime is used as the user id that a tap on the avatar opens.
					final long userId = ((TimedMessage) news).readTime;
					viewHolder.head
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									openUserCard(userId);
								}
							});
					viewHolder.message.setText(news.icon);

					viewHolder.name.setText(news.subtitle);
					break;
				}
				// The time is shown only when startTime is non-zero and the message text is
				// non-empty; otherwise it stays invisible.
				viewHolder.msgTime.setVisibility(View.INVISIBLE);
				if (news.startTime == 0) {
					viewHolder.msgTime.setVisibility(View.INVISIBLE);
				} else {
					String msgText = news.icon;
					if (TextUtils.isEmpty(msgText)) {
						viewHolder.msgTime.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.msgTime.setVisibility(View.VISIBLE);
						viewHolder.msgTime.setText(RoomCommonUtils.formatTimeAgoDisplay(context, news.startTime));
					}

				}
			}

		}

		return view;
	}

	public BaseItem getNewsItem(int position) {
		return position < rooms.size() && position >= 0 ? rooms.get(position)
				: null;
	}

	/**
	 * Posts nothing unless hasMore holds and loadMode is 12 or 13. The message's what equals the
	 * mode, so the handler knows which list to fetch.
	 */
	private void requestMore(int currentNum, int numPerPage) {
		if (hasMore) {
			Message msgRequest;
			switch (loadMode) {
			 case 12: {
			 msgRequest = handler
			 .obtainMessage(12);
			 handler.sendMessage(msgRequest);			
			 }
			 break;	
			case 13: {
				msgRequest = handler.obtainMessage(13);
				handler.sendMessage(msgRequest);	
			}
				break;
			}
		}
	}

	// open user card activity
	private void openUserCard(long id) {
		CommonUtil.startUserCard(context, id, false,
				false, "", false);
	}

	@Override
	public void onBegin() {
		// Redraws every visible row when the state listener begins.
		notifyDataSetChanged();
	}

	@Override
	public void onEnd() {
		
	}
	
	@Override
	public void onCancel() {
		// Cancels any pending avatar task, then drops the loader and context and detaches from the
		// list. After this the adapter must not be bound again.
		if (avatarLoader != null) {
			if (avatarLoader.getTask() != null)
				avatarLoader.getTask().cancel();
			avatarLoader = null;
		}
		context = null;
		listView.setAdapter(null);
		itemCount = 0;
		rooms.clear();
	}

	/**
	 * One holder type serves both layouts; only the fields of the inflated type are set.
	 */
	private class NewsViewHolder {
		// for load more
		ProgressBar progress;
		TextView info;

		// for sheet
		ImageView head;
		ImageView readFlag;
		TextView count;
		TextView name;
		TextView message;
		TextView msgTime;
		View newsItem;
	}

}
