/*
 * Builds the rows of a two-column room list from StreamInfo columns, each tagged with a quality
 * that serves as both its row kind and its sort key: 0 ad banner, 1 topic, 2 room pair, 3 loading
 * more, 4 list bottom, 5 load failed. The append methods first drop the columns of their kind,
 * then add new ones and call notifyDataSetChanged, which sorts the columns by quality before the
 * base class refreshes. getView lets the base class build a row first and inflates the other kinds
 * itself. The ad rows share adViews and adCount with RoomPagerAdapter, which serves ad views in a
 * repeating loop.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CustomIndicator;
import com.galmeto.meshow.room.struct.StreamInfo;
import com.galmeto.meshow.room.widget.CustomViewPager;
import com.galmeto.meshow.struct.TitleTopicBean;
import com.galmeto.meshow.util.widget.CornerImageView;
import com.galmeto.meshow.widget.RecommendLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class ColumnAdapter extends RoomListAdapter {
	private static final String TAG = ColumnAdapter.class.getSimpleName();

	protected Context context;
	/**
	 * Ad image views built when an ad row is inflated; RoomPagerAdapter hands these out by page
	 * index.
	 */
	protected List<View> adViews;
	/**
	 * Number of ad pages after any padding in getView; RoomPagerAdapter reads it for its page
	 * count and modulo.
	 */
	protected int adCount = 0;
	/**
	 * Total room count reported by the caller of appendRoomList; compared with rooms.size() to
	 * choose the footer row.
	 */
	protected int totalRooms = 0;
	protected ArrayList<StreamInfo> columns;
	protected ArrayList<RoomNode> rooms;
	/**
	 * Created on first use and then shared by every ad row.
	 */
	protected RoomPagerAdapter pagerAdapter;
	protected View.OnClickListener clickListener;
	private TitleTopicBean topic;

	public ColumnAdapter(Context context) {
		super(context);
		this.context = context;
		this.initLists();
	}
	
	private void initLists() {
		this.adViews = new ArrayList<View>();
		this.columns = new ArrayList<StreamInfo>();
		this.rooms = new ArrayList<RoomNode>();
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	@Override
	protected abstract int[] getViewTypes();

	public void appendAdData(ArrayList<AdInfo> adList) {
		if (adList == null || adList.size() == 0) {
			DebugLog.info(TAG, "append AdData is null ");
			return;
		}

		DebugLog.info(TAG, "append AdData for adapter ,size = " + adList.size());
		// Replaces any earlier ad column, so there is never more than one.
		this.removeColumnsOfType(0);

		StreamInfo column = new StreamInfo();
		column.setViewType(0);
		column.setQuality(0);
		column.setItems(adList);
		columns.add(column);

		DebugLog.info(TAG, "append AdData for adapter ,add ok ");
		this.notifyDataSetChanged();
	}

	public void appendTopic(TitleTopicBean b) {
		// The topic itself is kept in the topic field, not in the column; getView reads it when
		// binding type 1.
		this.removeColumnsOfType(1);
		StreamInfo column = new StreamInfo();
		column.setViewType(1);
		column.setQuality(1);
		topic = b;
		columns.add(column);
		DebugLog.info(TAG, "append Topic Data for adapter ,add ok ");
		this.notifyDataSetChanged();
	}

	/**
	 * 参数RoomList 为RoomNode 的list 填充到list 区域
	 */
	public void appendRoomList(int total, ArrayList<RoomNode> roomList, ArrayList<RoomNode> moreList) {
		if (roomList == null || roomList.size() <= 0) {
			DebugLog.info(TAG, "append RoomList is null ");
			return;
		}
		DebugLog.info(TAG, "append RoomList for adapter ,size = " + roomList.size() + "  total = " + total);

		// The whole room list is replaced on each call, not added to.
		totalRooms = total;
		rooms.clear();
		rooms.addAll(roomList);

		this.removeColumnsOfType(2);

		// Rounds up so an odd last room gets its own row: 5 rooms gives cnt 3.
		int cnt = rooms.size() / 2;
		if (rooms.size() % 2 > 0) {
			cnt++;
		}

		for (int i = 0; i < cnt; i++) {
			// With 5 rooms, i 0 and 1 take pairs (0,1) and (2,3); at i 2, 6 > 5 so the else branch
			// puts room 4 alone.
			if ((i + 1) * 2 <= rooms.size()) {
				RoomNode l = rooms.get(i * 2);
				// pos records each room's index in the full list.
				l.pos = i * 2;

				RoomNode r = rooms.get(i * 2 + 1);
				r.pos = i * 2 + 1;

				ArrayList<RoomNode> lArray = new ArrayList<RoomNode>(2);
				lArray.add(l);
				lArray.add(r);
				StreamInfo column = new StreamInfo();
				column.setViewType(2);
				column.setQuality(2);
				column.setItems(lArray);
				this.columns.add(column);
			} else if (i * 2 + 1 <= rooms.size()) {
				RoomNode l = rooms.get(i * 2);
				l.pos = i * 2;

				ArrayList<RoomNode> lArray = new ArrayList<RoomNode>(2);
				lArray.add(l);
				StreamInfo column = new StreamInfo();
				column.setViewType(2);
				column.setQuality(2);
				column.setItems(lArray);
				this.columns.add(column);
			}
		}


        // Footer rows are cleared before one footer is chosen, so at most one of types 3 and 4 is
        // left.
        this.removeColumnsOfType(5);
        this.removeColumnsOfType(3);
        this.removeColumnsOfType(4);

		// type 3 is the "loading more" row, type 4 the list bottom
		if (moreList != null) {
			// With moreList given, 40 or more entries keeps the loading row and fewer ends the
			// list; without it, 20 loaded of a total of 50 keeps the loading row.
			if (moreList.size() < 40) {
				StreamInfo columnBottom = new StreamInfo();
				columnBottom.setViewType(4);
				columnBottom.setQuality(4);
				this.columns.add(columnBottom);
			} else {
				StreamInfo lColumn = new StreamInfo();
				lColumn.setViewType(3);
				lColumn.setQuality(3);
				this.columns.add(lColumn);
			}
		}else {
			if (this.totalRooms > this.rooms.size()) {
				StreamInfo lColumn = new StreamInfo();
				lColumn.setViewType(3);
				lColumn.setQuality(3);
				this.columns.add(lColumn);
			}
			if (this.totalRooms <= this.rooms.size()) {
				StreamInfo columnBottom = new StreamInfo();
				columnBottom.setViewType(4);
				columnBottom.setQuality(4);
				this.columns.add(columnBottom);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Matches on quality, not view type; the index moves on only when nothing was removed, so
	 * adjacent matches are all removed.
	 */
	protected void removeColumnsOfType(int type) {
		synchronized (this) {
			int i = 0;
			while (i < this.columns.size()) {
				StreamInfo col = this.columns.get(i);
				if (col.getQuality() == type)
					this.columns.remove(col);
				else
					i++;
			}
		}
	}

    /**
     * True for 0 through 5; other types get no row from this class.
     */
    private boolean isListViewType(int type) {
        boolean ret = false;
        int[] viewTypes = {0, 1, 2, 3, 4, 5};
        if (viewTypes != null) {
            for (int viewType : viewTypes) {
                if (type == viewType) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

	@Override
	protected RoomNode getLeftItem(int position) {
		// Items are cast to a RoomNode list, so this is only meaningful for room-pair rows; a
		// position past the end gives null.
		if (position < columns.size()) {
			@SuppressWarnings("unchecked")
			ArrayList<RoomNode> data = (ArrayList<RoomNode>) columns.get(
					position).getItems();
			if (data.size() >= 1)
				return data.get(0);
			else
				return null;
		} else {
			return null;
		}
	}

	@Override
	protected RoomNode getRightItem(int position) {
		if (position < columns.size()) {
			@SuppressWarnings("unchecked")
			ArrayList<RoomNode> data = (ArrayList<RoomNode>) columns.get(
					position).getItems();
			// Only a full pair has a right item; a lone last room returns null here.
			if (data.size() == 2)
				return data.get(1);
			else
				return null;
		} else {
			return null;
		}
	}

	@Override
	protected void onBindRow(int position, View convertView, View lImgView,
			View rImgView) {
	}

	public int getCount() {
		return columns == null ? 0 : columns.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

    @Override
    public int getViewTypeCount() {
        return 5;
    }

	public int getItemViewType(int position) {
        int viewType = 0;
		// With no columns this logs and falls back to type 0.
		if (this.columns == null || this.columns.size() == 0) {
			DebugLog.error(TAG, "getItemViewType position = " + position
					+ ", mColumnList is null!!!");
		} else {
			viewType = columns.get(position).getViewType();
		}
		return viewType;
	}

	@Override
	public void notifyDataSetChanged() {
		// Sorting here means every append and removal that notifies leaves the columns ordered by
		// quality.
		sortColumns(columns);
		super.notifyDataSetChanged();
	}

	public void sortColumns(List<StreamInfo> list) {
		if (list != null) {
			// Bubble sort that stops after a pass with no swaps; it swaps only on strictly greater
			// quality, so equal room pairs keep their order.
			for (int i = 1, flag = 1; (i < list.size()) && (flag != 0); i++) {
				flag = 0;
				for (int j = 0; j < (list.size() - i); j++) {
					if (list.get(j).getQuality() > list.get(j + 1)
							.getQuality()) {
						flag = 1;
						StreamInfo temp = list.get(j);
						list.set(j, list.get(j + 1));
						list.set(j + 1, temp);
					}
				}
			}
		}
	}

	@Override
	public int getTotalCount() {
		return totalRooms;
	}

	@Override
	public int getLoadedCount() {
		return rooms == null ? 0 : rooms.size();
	}


	@Override
	public void reset() {
		super.reset();
		// When CommonUtil.getNetworkType reports 0, the loading row is removed and no load is
		// tried.
		if (CommonUtil.getNetworkType(context) == 0) {
            this.removeColumnsOfType(3);
            this.notifyDataSetChanged();
        } else {
			// After 4 or more requests the loading row is removed and a toast is shown, but
			// tryLoadMore still runs.
			if (getRequestCount() >= 4) {
                this.removeColumnsOfType(3);
                this.notifyDataSetChanged();
				CommonUtil.showLongToastById(context, R.string.kk_home_error_no_network);
			}
			this.tryLoadMore();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null row from the base class wins; only kinds it did not build are inflated here.
		View ret = super.getView(position, convertView, parent);
		if (ret != null) {
			return ret;
		}
		int type = getItemViewType(position);
		if (!isListViewType(type)) {
			return null;
		}
		final ViewHolder holder;
		// A holder is created and the ad row is filled only when inflating; a recycled view keeps
		// what it was given then.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case 0: // ad banner
				convertView = LayoutInflater.from(context).inflate(
						R.layout.kk_liveroom_viewpager, parent, false);
					holder.adContainer = (RelativeLayout) convertView
							.findViewById(R.id.live_room_viewpager_root);
				
				holder.adView = convertView.findViewById(R.id.ad_view);
				holder.adPager = (CustomViewPager) convertView
						.findViewById(R.id.view_flipper);
				holder.adIndicator = (CustomIndicator) convertView
						.findViewById(R.id.indicator);
				holder.lineView = (RelativeLayout) convertView.findViewById(R.id.line);
				holder.adContainer.setVisibility(View.GONE);
				holder.lineView.setVisibility(View.VISIBLE);
				
				holder.adPager.setOnClickListener(clickListener);
				// The shared ad views are rebuilt from scratch for this row.
				adViews.clear();
					final ArrayList<AdInfo> adList;
					if(columns.size() <= 0 || columns.get(position) == null ||columns.get(position).getItems() == null || !(columns.get(position).getItems() instanceof ArrayList<?>)){
						adList = null;
					}else{
						adList = (ArrayList<AdInfo>)columns.get(position).getItems();
					}
					if (adList != null) {
						if (adList.size() > 0)
							holder.adContainer.setVisibility(View.VISIBLE);
						else
							holder.adContainer.setVisibility(View.GONE);
						// One ad hides the indicator; with two, the list is padded to four (A, B,
						// A, B) while the indicator stays at 2, so adCount becomes 4.
						if (adList.size() == 1) {
							holder.adIndicator.setCount(1);
							holder.adIndicator.setVisibility(View.GONE);
						} else if (adList.size() == 2) {
							adList.add(adList.get(0));
							adList.add(adList.get(1));
							holder.adIndicator.setCount(2);
							holder.adIndicator.setVisibility(View.VISIBLE);
						} else {
							holder.adIndicator.setCount(adList.size());
							holder.adIndicator.setVisibility(View.VISIBLE);
						}
						this.adCount = adList.size();
						int width = AppConfig.screenWidth;
						// Banner height keeps a 720 by 190 ratio: a 1080 wide screen gives 285.
						int height = width * 190 / 720;
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.adView
								.getLayoutParams();
						params.height = height;
						params.width = width;
						holder.adView.setLayoutParams(params);
						holder.adView.setVisibility(View.VISIBLE);
						for (int i = 0; i < adCount; i++) {
							CornerImageView img = new CornerImageView(context);
							ViewGroup.LayoutParams paramsChild = new ViewGroup.LayoutParams(
									width, height);
							img.setLayoutParams(paramsChild);
							img.setScaleType(ImageView.ScaleType.FIT_XY);
							img.setShadeBackground(R.drawable.kk_banner_corner);
							img.getPictureView().setBackgroundColor(
									context.getResources().getColor(R.color.kk_ad_bg));
							final String image = adList.get(i).imageUrl;
							Glide.with(context.getApplicationContext())
									.load(image).asBitmap()
									.override(AppConfig.screenWidth, width * 190 / 720)
									.into(img.getPictureView());
							img.setTag(adList.get(i));
							// Each image carries its AdInfo as the plain tag and its ad id under
							// room_acty_tag, for the shared click listener.
							img.setTag(R.string.room_acty_tag, adList.get(i).adId);
							img.setOnClickListener(clickListener);
							adViews.add(img);
						}
						if (pagerAdapter == null) {
							pagerAdapter = new RoomPagerAdapter();
						}
						holder.adPager.setAdapter(pagerAdapter);
						holder.adPager.setTag(holder.adIndicator);
						holder.adPager
								.setCustomPageChangeListener(new CustomViewPager.PageSwitchListener() {
									@Override
									public void onPageSwitched(
											CustomViewPager viewPager, int position) {
										// The indicator rides on the pager's tag; the page index
										// is folded by its count, so page 5 with a count of 2
										// lights dot 1.
										if (((CustomIndicator) (viewPager
												.getTag())).getCount() != 0) {
											((CustomIndicator) (viewPager.getTag()))
													.setCurrentPosition(position % (((CustomIndicator) (viewPager
															.getTag())).getCount()));
										}
									}
								});
						// Starts far from page 0 so the effectively endless pager can be swiped
						// back; with 4 ads it starts at page 400, dot 0.
						holder.adPager.setCurrentItem(adCount * 100);
						holder.adPager.setViewCount(adCount);
						holder.adPager.setAutoStartSwitch(true);
					} else {
						DebugLog.error(TAG,
								"getView ColumnItem.ITEM_TYPE_ADVIEW  mADList is null!!!");
					}

				break;
			case 1: // recommended topic
				convertView = LayoutInflater.from(context).inflate(
						R.layout.kk_recommend_item, parent, false);
				holder.recommendLayout = (RecommendLayout) convertView
						.findViewById(R.id.rl_body);
				holder.liveTextView = (TextView) convertView.findViewById(R.id.tv_live);
				break;

			case 3: // loading more
				convertView = LayoutInflater.from(context).inflate(
						R.layout.kk_room_list_loadmore, parent, false);
				holder.loadMoreProgress = (ProgressBar) convertView
						.findViewById(R.id.loading_more_progress);
				holder.loadMoreInfo = (TextView) convertView
						.findViewById(R.id.loading_more_info);
				break;
                case 4: // list bottom
                    convertView = LayoutInflater.from(context).inflate(R.layout.kk_hot_bottom, parent, false);
                    break;
			case 5: // load failed
				convertView = LayoutInflater.from(context).inflate(
						R.layout.kk_room_list_loadmore, parent, false);
				holder.bottomProgress = (ProgressBar) convertView
						.findViewById(R.id.loading_more_progress);
				holder.bottomInfo = (TextView) convertView
						.findViewById(R.id.loading_more_info);
				break;
			default:
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Loading widgets start hidden on every bind so a recycled view only shows them when the
		// type 3 case turns them on.
		if (holder.loadMoreProgress != null && holder.loadMoreInfo != null) {
			holder.loadMoreProgress.setVisibility(View.GONE);
			holder.loadMoreInfo.setVisibility(View.GONE);
		}
		switch (type) {
		case 1:
			// Assumes appendTopic has set topic before a type 1 row is bound.
			holder.recommendLayout.addTopicData(topic.getNewsList(), topic.getContent(), topic.getTopicId(),null);
			holder.liveTextView.setVisibility(View.VISIBLE);
			break;
		case 3:
			holder.loadMoreProgress.setVisibility(View.VISIBLE);
			holder.loadMoreInfo.setVisibility(View.VISIBLE);
			holder.loadMoreInfo.setText(R.string.kk_loading);
			// Binding the loading row is what asks for the next page, so scrolling it into view
			// starts a load.
			this.tryLoadMore();
			break;
		case 5:
			holder.bottomProgress.setVisibility(View.GONE);
			holder.bottomInfo.setVisibility(View.VISIBLE);
			holder.bottomInfo.setText(R.string.kk_load_failed);
			break;
		default:
			break;
		}
		return convertView;
	}

	protected class RoomPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}

		@Override
		public int getCount() {
			// One ad gives a single fixed page; more gives Integer.MAX_VALUE pages that cycle
			// through adViews.
			return adCount == 1 ? 1 : Integer.MAX_VALUE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Page index is folded by adCount; the view is detached first so one view is never
			// added to the pager twice, since destroyItem leaves pages in place.
			if (adCount == 0) {
				return null;
			} else {
				int i = 0;
				if (adCount > 0)
					i = position % adCount;
				try {
					((ViewPager) container).removeView(adViews.get(i));
					CornerImageView v = (CornerImageView) adViews.get(i);
					((ViewPager) container).addView(v, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return adViews.get(i);
			}
		}
	}

	class ViewHolder {
		RelativeLayout adContainer;
		View adView;// ad
		CustomViewPager adPager;
		CustomIndicator adIndicator;
	    RelativeLayout lineView;
		ProgressBar loadMoreProgress;
		TextView loadMoreInfo;
		ProgressBar bottomProgress;
		TextView bottomInfo;
		RecommendLayout recommendLayout;
		TextView liveTextView;
	}
	
	
	@Override
	protected int indexOfRoom(RoomNode node) {
		// rooms.indexOf gives -1 for a room not in the list.
		return rooms == null? 0 : rooms.indexOf(node);
	}

}
