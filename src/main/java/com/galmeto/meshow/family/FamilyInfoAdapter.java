/*
 * Builds the family detail screen as ListView rows: four fixed rows, then rows of three rooms
 * each, then an optional load-more row. The fixed rows are a carousel of family info and notice,
 * the managers, honor and rank links, and the medal. Callers push data in through the setters and
 * appendRooms, and each non-empty update calls notifyDataSetChanged. getCount and getItemViewType
 * work out the row layout from pageCount and lastPage. Binding the load-more row sends the next
 * room request through HttpManager, and the answer must come back through appendRooms or
 * setLoadFailed to clear the loading flag, while onEnd flushes queued requests and drops cached
 * data.
 */
package com.galmeto.meshow.family;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomIndicator;
import com.galmeto.kkcommon.widget.RoundAngleImageView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.main.rank.FamilyRankList;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.room.widget.CustomViewPager;
import com.galmeto.meshow.struct.FamilyMemberInfo;
import com.galmeto.meshow.struct.FamilyDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements StateListener so the owner's end-of-lifecycle call (onEnd) can release data and
 * queued requests; onBegin and onCancel do nothing.
 */
public class FamilyInfoAdapter extends BaseAdapter implements StateListener {
	private final String tag = FamilyInfoAdapter.class.getSimpleName();

	/**
	 * Row view types. getViewTypeCount returns 6, so the ListView recycles a convertView only
	 * between rows of the same type, which getView relies on when it reuses a holder without
	 * checking its type.
	 */
	private final int TYPE_CAROUSEL = 0;
	private final int TYPE_MANAGERS = 1;
	private final int TYPE_HONOR = 2;
	private final int TYPE_MEDAL = 3;
	private final int TYPE_ROOM = 4;
	private final int TYPE_LOAD_MORE = 5;

	private ArrayList<FamilyMemberInfo> managers;// 管理员
	private ArrayList<RoomNode> rooms;// 该家族的房间列表
	private List<View> carouselViews; // 轮播View

	private FamilyDetail familyInfo;// 该家族的基本信息
	private ListView listView;
	private PendingRequestQueue pendingRequests;

	private Context context;
	private int familyId;
	/**
	 * True from the moment the load-more row sends a request until appendRooms or setLoadFailed
	 * resets it; it blocks a second request when that row is bound again.
	 */
	private boolean loadingMore;
	/**
	 * One-shot flag: the next bind of the load-more row shows the failure text and clears it, so
	 * the bind after that requests again.
	 */
	private boolean loadFailed;
	/**
	 * Set by appendRooms once the loaded room count reaches roomTotal; while false and rooms
	 * exist, one load-more row follows the room rows.
	 */
	private boolean lastPage;
	/**
	 * When set through setRefreshing, the next non-empty appendRooms replaces the room list
	 * instead of extending it.
	 */
	private boolean refreshing;
	/**
	 * Recomputed on every getCount call.
	 */
	private int itemCount;
	/**
	 * Number of room rows of three rooms each; only appendRooms updates it, and onEnd resets it.
	 */
	private int pageCount;
	/**
	 * Expected room total; it must be set before appendRooms for the lastPage test to mean
	 * anything. With the default 0, any non-empty page is treated as the last.
	 */
	private int roomTotal;
	private boolean medalBuying;
	/**
	 * Number of carousel pages; pager positions and the indicator wrap modulo this value.
	 */
	private int carouselCount = 2;
	private final int initialCarouselCount = 2;

	private View.OnClickListener roomClickListener;
	private View.OnClickListener medalClickListener;

	private UserMedal userMedal;

	/**
	 * Thumbnail size in pixels shared by every room cell, computed once in initSizes.
	 */
	private int itemWidth;
	private int itemHeight;

	/**
	 * Screen metrics are read from AppConfig once here, so the cell size does not follow later
	 * size changes.
	 */
	public FamilyInfoAdapter(Context context, int familyId, ListView listView) {
		this.context = context;
		this.familyId = familyId;
		this.listView = listView;
		initViews();
		initSizes();
	}

	/**
	 * The two carousel pages are inflated once and owned by the adapter, not by a row; the
	 * carousel holder points into them and CarouselPagerAdapter moves them between pager
	 * positions.
	 */
	private void initViews() {
		pendingRequests = new PendingRequestQueue();

		managers = new ArrayList<>();
		rooms = new ArrayList<RoomNode>();

		carouselViews = new ArrayList<>();
		// 第一个view为家族信息页面
		carouselViews.add(View.inflate(context, R.layout.kk_family_carousel_info, null));
		// 第二个view为家族公告页面
		carouselViews.add(View.inflate(context, R.layout.kk_family_carousel_notice, null));
	}

	/**
	 * Three cells share the screen width, each losing 4 dp, and the height keeps a 4:3 ratio. With
	 * screenWidth 1080 and density 3: 360 - 12 = 348 wide, and 348 / 1.333... = 261 high.
	 */
	private void initSizes() {
		itemWidth = (int) (AppConfig.screenWidth / 3 - 4 * AppConfig.density);
		itemHeight = (int) (itemWidth / 1.3333333333333333d);
	}


	/**
	 * Null is logged and ignored, keeping the previous info; otherwise the carousel and medal rows
	 * rebind with the new value.
	 */
	public void setFamilyInfo(FamilyDetail familyInfos) {
		if (familyInfos == null) {
			DebugLog.error(tag, "setSpecificInfo is null ");
			return;
		}
		this.familyInfo = familyInfos;
		notifyDataSetChanged();
	}


	/**
	 * Keeps the caller's list reference, so later changes to that list show on the next bind; null
	 * is logged and ignored.
	 */
	public void setManagers(ArrayList<FamilyMemberInfo> managers) {
		if (managers == null) {
			DebugLog.error(tag, "setManager is null ");
			return;
		}

		this.managers = managers;
		notifyDataSetChanged();
	}

	/**
	 * Null is ignored, so a previously set medal stays; the medal row reads its expire time on the
	 * next bind.
	 */
	public void setUserMedal(UserMedal userMedal) {
		if (userMedal == null) {
			DebugLog.error(tag, "setUserMedal is null ");
			return;
		}

		this.userMedal = userMedal;
		notifyDataSetChanged();
	}

	/**
	 * Null or empty input clears the loading and refreshing flags and returns without calling
	 * notifyDataSetChanged.
	 */
	public void appendRooms(ArrayList<RoomNode> rooms) {
		if (rooms == null || rooms.size() == 0) {
			DebugLog.error(tag, "append Pop Data is null ");
			loadingMore = false;
			refreshing = false;
			return;
		}

		// Clearing happens only after the empty check, so a refresh that returns nothing keeps the
		// old rooms.
		if (refreshing) {
			this.rooms.clear();
		}

		DebugLog.info(tag, "append Room Data for adapter");
		loadingMore = false;
		refreshing = false;
		int data_size = rooms.size();

		this.rooms.addAll(rooms);
		int room_count = this.rooms.size();

		// A page of at least 15 counts as full: the rows are recounted and lastPage depends on
		// roomTotal. Example: 15 rooms loaded of roomTotal 40 gives pageCount ceil(15 / 3) = 5 and
		// lastPage false.
		if (data_size >= 15) {
			pageCount = (int) Math.ceil(room_count / 3.0);
			if (room_count < roomTotal)
				lastPage = false;
			else
				lastPage = true;
		} else {
			// A short page updates the rows only when it brings the count exactly to roomTotal;
			// otherwise pageCount and lastPage keep their old values. Example: 40 loaded of 40
			// gives ceil(40 / 3) = 14 rows, the last holding one room.
			if (data_size != 0) {
				if (room_count == roomTotal) {
					pageCount = (int) Math.ceil(room_count / 3.0);
					lastPage = true;
				} else {
					// 不可能出现错误数据的地方
					DebugLog.error(tag, "it's not the lastPage but get roomSize->" + data_size);
				}
			} else {// 不可能出现无房间的地方
				DebugLog.error(tag, "get room data size 0");
			}
		}

		notifyDataSetChanged();
	}

	public void setRoomTotal(int total) {
		DebugLog.info(tag, "setRoomTotal total = " + total);
		roomTotal = total;
	}

	/**
	 * Only sets the flag; it takes effect on the next non-empty appendRooms.
	 */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	/**
	 * The next bind of the load-more row shows the failure text, and the bind after that may
	 * request again.
	 */
	public void setLoadFailed() {
		this.loadingMore = false;
		this.loadFailed = true;
		this.notifyDataSetChanged();
	}

	/**
	 * While true, the medal row swaps its button for a progress bar.
	 */
	public void setMedalBuying(boolean medalBuying) {
		this.medalBuying = medalBuying;
		notifyDataSetChanged();
	}

	/**
	 * Counts four fixed rows, then pageCount room rows, then one load-more row while rooms exist
	 * and lastPage is false. With 15 of 40 rooms: 4 + 5 + 1 = 10 rows. With no rooms the count
	 * stays 4 and no load-more row appears, so the first page must arrive through appendRooms.
	 */
	@Override
	public int getCount() {
		itemCount = 4 + pageCount;
		if (rooms.size() != 0 && !lastPage) {
			itemCount++;
		}

		DebugLog.info(tag, "mCount -> " + itemCount);
		return itemCount;
	}

	/**
	 * Rows carry no item objects; each row binds from the adapter's fields, and click handlers
	 * read their data from view tags.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	/**
	 * Positions 0 to 3 are the fixed rows. While lastPage is false, any position from 4 +
	 * pageCount on is the load-more row, and the rest are room rows. With pageCount 5, positions 4
	 * to 8 are rooms and 9 is load-more.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_CAROUSEL;
		}

		if (position == 1) {
			return TYPE_MANAGERS;
		}

		if (position == 2) {
			return TYPE_HONOR;
		}

		if (position == 3) {
			return TYPE_MEDAL;
		}

		if (position >= 4 + pageCount && !lastPage) {
			return TYPE_LOAD_MORE;
		}

		return TYPE_ROOM;
	}

	/**
	 * Inflates and wires a row once per recycled view, caches its children in a ViewHolder stored
	 * as the view's tag, then binds current data on every call. Listeners are attached at
	 * inflation, so setRoomClickListener and setMedalClickListener must be called before the rows
	 * are first built.
	 */
	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final int type = getItemViewType(position);
		DebugLog.info(tag, "getView position=" + position + ",itemType=" + type);

		if (convertView == null) {
			holder = new ViewHolder();
			// init convertView
			switch (type) {
				case TYPE_CAROUSEL:
					convertView = LayoutInflater.from(context).inflate(R.layout.kk_family_info_carousel, parent, false);
					holder.viewPager = (CustomViewPager) convertView
							.findViewById(R.id.carousel_viewpager);
					holder.indicator = (CustomIndicator) convertView
							.findViewById(R.id.indicator);
					// These holder fields point into the adapter-owned carousel pages, so every
					// carousel row writes to the same two pages.
					holder.familyPortrait = (ImageView) carouselViews.get(0).findViewById(
							R.id.family_portrait);
					holder.familyName = (TextView) carouselViews.get(0).findViewById(
							R.id.family_name_text);
					holder.actorNum = (TextView) carouselViews.get(0).findViewById(
							R.id.actor_num);
					holder.memberNum = (TextView) carouselViews.get(0).findViewById(
							R.id.mem_num);
					holder.createdTime = (TextView) carouselViews.get(0).findViewById(
							R.id.created_time);
					holder.familyNotice = (TextView) carouselViews.get(1).findViewById(
							R.id.family_notice);
					// The indicator is sized once, at inflation, from carouselCount.
					holder.indicator.setCount(carouselCount);
					holder.viewPager.setTouchToStop(true);
					holder.viewPager.setMaxSwitch(2);
					holder.viewPager.setAdapter(new CarouselPagerAdapter());
					// 指示器放在ViewPager的tag里，翻页时取出更新
					holder.viewPager.setTag(holder.indicator);
					// Maps the ever-growing pager position back to a page index; for example, page
					// 201 with two pages lights indicator dot 1.
					holder.viewPager.setCustomPageChangeListener(new CustomViewPager.PageSwitchListener() {
						@Override
						public void onPageSwitched(CustomViewPager pager, int page) {
							if (carouselCount != 0) {
								((CustomIndicator) pager.getTag()).setCurrentPosition(page % carouselCount);
							}
						}
					});
					// Starting at carouselCount * 100 (200 with two pages) leaves room to swipe
					// backward, and 200 % 2 = 0 opens on the info page.
					holder.viewPager.setCurrentItem(carouselCount * 100);
					holder.viewPager.setViewCount(carouselCount);
					holder.viewPager.startSwitch();
					break;

				case TYPE_MANAGERS:
					convertView = LayoutInflater.from(context).inflate(R.layout.kk_family_deputy_portrait_list, parent, false);
					holder.familyAdmin = (LinearLayout) convertView.findViewById(R.id.family_admin);
					holder.leaderHead = (RoundAngleImageView) convertView.findViewById(R.id.head_leader);
					holder.deputyTitle = (TextView) convertView.findViewById(R.id.title_deputy);

					holder.deputyHead1 = (RoundAngleImageView) convertView.findViewById(R.id.head_deputy1);
					holder.deputyHead2 = (RoundAngleImageView) convertView.findViewById(R.id.head_deputy2);
					holder.deputyHead3 = (RoundAngleImageView) convertView.findViewById(R.id.head_deputy3);
					holder.deputyHead4 = (RoundAngleImageView) convertView.findViewById(R.id.head_deputy4);
					holder.deputyHead5 = (RoundAngleImageView) convertView.findViewById(R.id.head_deputy5);
					holder.deputyHead6 = (RoundAngleImageView) convertView.findViewById(R.id.head_deputy6);

					holder.familyAdmin.setOnClickListener(managerClickListener);
					break;

				case TYPE_HONOR:
					convertView = LayoutInflater.from(context).inflate(R.layout.kk_family_info_honor_rank, parent, false);
					View familyRank = convertView.findViewById(R.id.family_rank);
					View familyHonor = convertView.findViewById(R.id.family_honor);
					familyRank.setOnClickListener(rankClickListener);
					familyHonor.setOnClickListener(honorClickListener);
					break;

				case TYPE_MEDAL:
					convertView = LayoutInflater.from(context).inflate(R.layout.kk_family_info_medal, parent, false);
					holder.medalLayout = convertView.findViewById(R.id.medal);
					holder.medalIcon = (TextView) convertView.findViewById(R.id.my_medal_icon);
					holder.validity = (TextView) convertView.findViewById(R.id.validity);
					holder.medalButton = (Button) convertView.findViewById(R.id.btn);
					holder.buyProgress = (ProgressBar) convertView.findViewById(R.id.buy_progress);
					holder.expression = (ImageView) convertView.findViewById(R.id.expression);
					holder.medalButton.setOnClickListener(medalClickListener);
					break;

				case TYPE_ROOM:
					convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_list_item_4, parent, false);

					holder.roomItem1 = convertView.findViewById(R.id.roomitem4_1);
					holder.roomInfo1 = (RelativeLayout) holder.roomItem1.findViewById(R.id.room_info);
					holder.memCount1 = (TextView) holder.roomItem1.findViewById(R.id.room_mem_count);
					holder.playIcon1 = (ImageView) holder.roomItem1.findViewById(R.id.room_play_icon);
					holder.roomThumb1 = (ImageView) holder.roomItem1.findViewById(R.id.room_thumb);
					holder.newBeauty1 = (TextView) holder.roomItem1.findViewById(R.id.new_beauty);
					holder.roomInfo1.setVisibility(View.GONE);
					holder.roomItem1.findViewById(R.id.room_black_bg).setVisibility(View.GONE);
					ViewGroup.LayoutParams params = holder.roomThumb1.getLayoutParams();
					params.width = itemWidth;
					params.height = itemHeight;
					holder.roomThumb1.setLayoutParams(params);

					holder.roomItem2 = convertView.findViewById(R.id.roomitem4_2);
					holder.roomInfo2 = (RelativeLayout) holder.roomItem2.findViewById(R.id.room_info);
					holder.memCount2 = (TextView) holder.roomItem2.findViewById(R.id.room_mem_count);
					holder.playIcon2 = (ImageView) holder.roomItem2.findViewById(R.id.room_play_icon);
					holder.roomThumb2 = (ImageView) holder.roomItem2.findViewById(R.id.room_thumb);
					holder.newBeauty2 = (TextView) holder.roomItem2.findViewById(R.id.new_beauty2);
					holder.roomInfo2.setVisibility(View.GONE);
					holder.roomItem2.findViewById(R.id.room_black_bg).setVisibility(View.GONE);
					holder.roomThumb2.setLayoutParams(params);

					holder.roomItem3 = convertView.findViewById(R.id.roomitem4_3);
					holder.roomInfo3 = (RelativeLayout) holder.roomItem3.findViewById(R.id.room_info);
					holder.memCount3 = (TextView) holder.roomItem3.findViewById(R.id.room_mem_count);
					holder.playIcon3 = (ImageView) holder.roomItem3.findViewById(R.id.room_play_icon);
					holder.roomThumb3 = (ImageView) holder.roomItem3.findViewById(R.id.room_thumb);
					holder.newBeauty3 = (TextView) holder.roomItem3.findViewById(R.id.new_beauty3);
					holder.roomInfo3.setVisibility(View.GONE);
					holder.roomItem3.findViewById(R.id.room_black_bg).setVisibility(View.GONE);
					holder.roomThumb3.setLayoutParams(params);

					holder.roomItem1.findViewById(R.id.click_area).setOnClickListener(roomClickListener);
					holder.roomItem2.findViewById(R.id.click_area).setOnClickListener(roomClickListener);
					holder.roomItem3.findViewById(R.id.click_area).setOnClickListener(roomClickListener);
					break;

				case TYPE_LOAD_MORE:
					convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_list_loadmore, parent, false);
					// 加载更多的ProgressBar
					holder.loadingMoreProgress = (ProgressBar) convertView.findViewById(R.id.loading_more_progress);
					// 加载更多说明
					holder.loadingMoreInfo = (TextView) convertView.findViewById(R.id.loading_more_info);
					break;
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		switch (type) {
			case TYPE_CAROUSEL:
				// Nothing is bound until setFamilyInfo supplies data, so the shared pages keep
				// whatever text they had.
				if (familyInfo != null) {
					if (!TextUtils.isEmpty(familyInfo.getAnnouncement())) {
						final ImageView portrait = holder.familyPortrait;
						// The URL from getAnnouncement is loaded into a SimpleTarget that sets the
						// bitmap itself, using the ImageView captured in a final local.
						Glide.with(context).load(familyInfo.getAnnouncement()).asBitmap().placeholder(R.drawable.kk_family_bill_bg).into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
								portrait.setImageBitmap(bitmap);
							}
						});
					}

					if (!TextUtils.isEmpty(familyInfo.getFamilyName())) {
						holder.familyName.setText(familyInfo.getFamilyName());
					}
					// The count values are passed as text into the string resources.
					holder.actorNum.setText(context.getString(R.string.kk_family_actor_colon, String.valueOf(familyInfo.getMemberCount())));
					holder.memberNum.setText(context.getString(R.string.kk_family_member_colon, String.valueOf(familyInfo.getMaxMembers())));
					if (!TextUtils.isEmpty(familyInfo.getBulletin())) {
						// The getBulletin value is parsed as epoch milliseconds and formatted
						// twice, as 'yyyy-' and 'MM-dd', then joined into one yyyy-MM-dd string. A
						// non-numeric value is caught and leaves the created-time text unchanged.
						try {
							String y = formatDate(Long.valueOf(Long.parseLong(familyInfo.getBulletin())),0);
							String d = formatDate(Long.valueOf(Long.parseLong(familyInfo.getBulletin())),1);
							String date = y + d;
							holder.createdTime.setText(context.getString(R.string.kk_family_created_time, date));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					if (!TextUtils.isEmpty(familyInfo.getIntro())) {
						holder.familyNotice.setText(familyInfo.getIntro());
					}
				}
				break;
			case TYPE_MANAGERS:
				// The managers row is hidden when the list is empty but still bound, so its slots
				// are reset either way.
				if (managers == null || managers.size() == 0) {
					convertView.setVisibility(View.GONE);
				} else {
					convertView.setVisibility(View.VISIBLE);
				}
				bindManagers(holder.leaderHead, holder.deputyTitle, holder.deputyHead1, holder.deputyHead2, holder.deputyHead3, holder.deputyHead4, holder.deputyHead5, holder.deputyHead6);
				break;
			case TYPE_MEDAL:
				// The expression image shows only while no rooms are loaded.
				if (rooms != null && rooms.size() > 0) {
					holder.expression.setVisibility(View.GONE);
				} else {
					holder.expression.setVisibility(View.VISIBLE);
				}

				// The medal row stays hidden without family info and a non-null getCreator value,
				// which becomes the medal text.
				if (familyInfo == null || familyInfo.getCreator() == null) {
					holder.medalLayout.setVisibility(View.GONE);
					break;
				}
				// Shown only to a logged-in user whose own family is this one and whose current
				// room id equals 3; any failing check hides the row.
				if (AppSettings.getInstance().isVisitor()
						|| AppSettings.getInstance().getFamilyId() != familyId
						|| AppSettings.getInstance().getCurrentRoomId() != 3) {
					holder.medalLayout.setVisibility(View.GONE);
					break;
				}

				holder.medalLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(familyInfo.getCreator())) {
					holder.medalIcon.setText(familyInfo.getCreator());
				}

				// A missing userMedal counts as expire time 0, which leads to the no-medal state
				// below.
				final long expireTime = userMedal == null ? 0 : userMedal.getExpireTime();
				// A negative expire time, room seat 2 or forever flag 1 takes the permanent
				// branch: the button is hidden, the permanent text is shown, and the rest of the
				// binding is skipped.
				if (expireTime < 0
						|| AppSettings.getInstance().getRoomSeat() == 2
						|| AppSettings.getInstance().getForeverMedalFlag() == 1) {// 永久勋章
					holder.medalButton.setVisibility(View.GONE);
					holder.validity.setText(context.getString(R.string.kk_family_medal_forever));
					holder.medalIcon.setTextColor(context.getResources().getColor(R.color.kk_medal));
					holder.medalIcon.setTextSize(11);
					break;
				}

				// The family info is stored on the button's tag so the medal click listener can
				// read it.
				holder.medalButton.setTag(familyInfo);
				if (medalBuying) {
					holder.medalButton.setVisibility(View.GONE);
					holder.buyProgress.setVisibility(View.VISIBLE);
				} else {
					holder.medalButton.setVisibility(View.VISIBLE);
					holder.buyProgress.setVisibility(View.GONE);
				}

				// RoomCommonUtils turns expireTime into a day count. A zero expireTime or zero
				// days shows the none state with a buy button and a grayscale badge; otherwise the
				// row shows the remaining days with a renew button.
				final long count = RoomCommonUtils.toDayCount(expireTime);
				if (expireTime == 0 || count == 0) {// 没有勋章
					holder.validity.setText(context.getString(R.string.kk_family_medal_none));
					holder.medalButton.setText(context.getString(R.string.kk_buy));
					// 变灰色
					Drawable suiPortraitDraw = context.getResources().getDrawable(R.drawable.kk_namecard_media);
					CommonUtil.toGrayscale(suiPortraitDraw);

					holder.medalIcon.setBackgroundDrawable(suiPortraitDraw);
					holder.medalIcon.setTextColor(context.getResources().getColor(R.color.kk_medal_grey));
					holder.medalIcon.setTextSize(11);
				} else {//有勋章
					holder.validity.setText(context.getString(R.string.kk_family_medal_validity, String.valueOf(count)));
					holder.medalButton.setText(context.getString(R.string.kk_family_medal_renew));
					holder.medalIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.kk_namecard_media));
					holder.medalIcon.setTextColor(context.getResources().getColor(R.color.kk_medal));
					holder.medalIcon.setTextSize(11);
				}
				break;
			case TYPE_ROOM:
				// Each room row shows three consecutive rooms: position 4 starts at index 0 and
				// position 5 at index 3, so start = (position - 4) * 3.
				int start = (position - 4) * 3;
				DebugLog.info(tag, "getView_" + position + ",getStart = " + start);

				RoomNode node = null;
				RoomNode node2 = null;
				RoomNode node3 = null;
				final int roomNodesSize = rooms.size();
				if (start < roomNodesSize) {
					node = rooms.get(start);
				}

				// The room node and its list index are stored on the click area so the room click
				// listener can tell which room was tapped; an empty slot stores a null node.
				holder.roomItem1.findViewById(R.id.click_area).setTag(R.string.meshow_room_node_tag, node);
				holder.roomItem1.findViewById(R.id.click_area).setTag(R.string.meshow_room_pos_tag, start);
				if (node != null) {
					holder.roomItem1.setVisibility(View.VISIBLE);
					bindRoomItem(holder.newBeauty1, holder.roomThumb1, holder.playIcon1, holder.memCount1, node, type);
				} else {
					DebugLog.error(tag, "getStart = " + start + ",but size=" + roomNodesSize);
					// INVISIBLE rather than GONE keeps the empty slot's width so the row's cells
					// stay aligned.
					holder.roomItem1.setVisibility(View.INVISIBLE);
				}

				if (start + 1 < roomNodesSize) {
					node2 = rooms.get(start + 1);
				}

				holder.roomItem2.findViewById(R.id.click_area).setTag(R.string.meshow_room_node_tag, node2);
				holder.roomItem2.findViewById(R.id.click_area).setTag(R.string.meshow_room_pos_tag, (start + 1));
				if (node2 != null) {
					holder.roomItem2.setVisibility(View.VISIBLE);
					bindRoomItem(holder.newBeauty2, holder.roomThumb2, holder.playIcon2, holder.memCount2, node2, type);
				} else {
					DebugLog.error(tag, "getStart = " + (start + 1) + ",but size=" + roomNodesSize);
					holder.roomItem2.setVisibility(View.INVISIBLE);
				}

				if ((start + 2) < roomNodesSize) {
					node3 = rooms.get(start + 2);
				}

				holder.roomItem3.findViewById(R.id.click_area).setTag(R.string.meshow_room_node_tag, node3);
				holder.roomItem3.findViewById(R.id.click_area).setTag(R.string.meshow_room_pos_tag, (start + 2));
				if (node3 != null) {
					holder.roomItem3.setVisibility(View.VISIBLE);
					bindRoomItem(holder.newBeauty3, holder.roomThumb3, holder.playIcon3, holder.memCount3, node3, type);
				} else {
					DebugLog.error(tag, "getStart = " + (start + 2) + ",but size=" + roomNodesSize);
					holder.roomItem3.setVisibility(View.INVISIBLE);
				}
				break;
			case TYPE_LOAD_MORE:
				// The failure text shows once, then the flag is cleared so the next bind of this
				// row asks the server again.
				if (loadFailed) {
					holder.loadingMoreProgress.setVisibility(View.GONE);
					holder.loadingMoreInfo.setVisibility(View.VISIBLE);
					holder.loadingMoreInfo.setText(R.string.kk_load_failed);
					// 停止加载更多
					loadFailed = false;
				} else {
					// Binding the load-more row both marks a load as running and sends the request
					// for the next 15 rooms, starting at the current list size, unless a load is
					// already running; appendRooms or setLoadFailed clears the flag.
					holder.loadingMoreProgress.setVisibility(View.VISIBLE);
					holder.loadingMoreInfo.setVisibility(View.VISIBLE);
					holder.loadingMoreInfo.setText(R.string.kk_loading);
					if (!loadingMore) {
						loadingMore = true;
						loadRooms(rooms.size(), 15);
					}
				}
				break;
		}

		return convertView;
	}

	/**
	 * Changes the family used by later room requests, the medal check and the rank screen; it does
	 * not reload or notify.
	 */
	public void setFamilyId(int familyId) {
		this.familyId = familyId;
	}

	/**
	 * 主播位置
	 */
	private void bindRoomItem(TextView newBeauty, ImageView roomThumb, ImageView playIcon, TextView mem, RoomNode node, int type) {
		// A null node hides the badge, count and play icon. getView never passes null here; it
		// hides the whole slot instead.
		if (null == node) {
			newBeauty.setVisibility(View.INVISIBLE);
			mem.setVisibility(View.INVISIBLE);
			playIcon.setVisibility(View.INVISIBLE);
		} else {
			// When both flags are 1, the week-star text is set last and replaces the beauty text.
			if (node.isNewBeauty == 1 || node.isWeekStar == 1) {
				newBeauty.setVisibility(View.VISIBLE);
				if (node.isNewBeauty == 1) {
					newBeauty.setText(R.string.kk_beauty);
				}
				if (node.isWeekStar == 1) {
					newBeauty.setText(R.string.kk_week_star);
				}
			} else {
				newBeauty.setVisibility(View.INVISIBLE);
			}

			mem.setText("" + (node.curMembers));
			playIcon.setImageResource(R.drawable.kk_room_play_on);

			// playState 0 hides the play icon and member count; 1 shows the single-play icon, and
			// any other value shows the multiple-play icon.
			if (node.playState == 0) {
				playIcon.setVisibility(View.INVISIBLE);
				mem.setVisibility(View.INVISIBLE);
			} else {
				if (node.playState == 1) {
					playIcon.setImageResource(R.drawable.kk_room_play_on);
				} else {
					playIcon.setImageResource(R.drawable.kk_room_motiple_play_on);
				}

				playIcon.setVisibility(View.VISIBLE);
				mem.setVisibility(View.VISIBLE);
			}

			// Every call from getView passes TYPE_ROOM (4), so the thumbnail loads whenever
			// roomThumbSmall is set, resized to itemWidth by itemHeight; otherwise the placeholder
			// is shown.
			if (type == 4 && node.roomThumbSmall != null) {
				Glide.with(context).load(node.roomThumbSmall).asBitmap().placeholder(R.drawable.kk_live_room_bg_3).override(itemWidth, itemHeight).into(roomThumb);
			} else {
				roomThumb.setImageResource(R.drawable.kk_live_room_bg_3);
			}
		}
	}

	/**
	 * Requests total rooms for this family starting at index start through HttpManager, and queues
	 * the task so onEnd can flush it. A null task is not queued, and loadingMore stays true until
	 * appendRooms or setLoadFailed.
	 */
	private void loadRooms(int start, int total) {
		ServerTask createDailyIncomeRankTask = HttpManager.getInstance().requestGiftPage(familyId, start, total);
		if (createDailyIncomeRankTask != null) {
			pendingRequests.addRequest(createDailyIncomeRankTask);
		}
	}

	/**
	 * 房间点击监听器
	 */
	public void setRoomClickListener(View.OnClickListener roomClickListener) {
		// Read when room rows are inflated, so a later change does not reach rows already built.
		this.roomClickListener = roomClickListener;
	}

	/**
	 * 勋章点击监听器
	 */
	public void setMedalClickListener(View.OnClickListener medalClickListener) {
		// Read when the medal row is inflated, so a later change does not reach a row already
		// built.
		this.medalClickListener = medalClickListener;
	}

	/**
	 * One holder shared by all six row types; only the fields for the row's own type are filled,
	 * and the rest stay null.
	 */
	class ViewHolder {
		CustomViewPager viewPager;
		CustomIndicator indicator;
		ImageView familyPortrait;
		TextView familyName;
		TextView actorNum;
		TextView memberNum;
		TextView createdTime;
		TextView familyNotice;
		LinearLayout familyAdmin;
		RoundAngleImageView leaderHead;
		TextView deputyTitle;
		RoundAngleImageView deputyHead1;
		RoundAngleImageView deputyHead2;
		RoundAngleImageView deputyHead3;
		RoundAngleImageView deputyHead4;
		RoundAngleImageView deputyHead5;
		RoundAngleImageView deputyHead6;
		View medalLayout;
		TextView medalIcon;
		TextView validity;
		Button medalButton;
		ProgressBar buyProgress;
		ImageView expression;

		RelativeLayout roomInfo1;
		RelativeLayout roomInfo2;
		RelativeLayout roomInfo3;

		View roomItem1;
		View roomItem2;
		View roomItem3;

		TextView newBeauty1;
		TextView newBeauty2;
		TextView newBeauty3;

		ImageView roomThumb1;
		ImageView roomThumb2;
		ImageView roomThumb3;

		ImageView playIcon1;
		ImageView playIcon2;
		ImageView playIcon3;

		TextView memCount1;
		TextView memCount2;
		TextView memCount3;

		ProgressBar loadingMoreProgress;
		TextView loadingMoreInfo;
	}

	@Override
	public void onBegin() {
	}

	@Override
	public void onCancel() {
	}

	/**
	 * Drops the context and cached data and flushes queued requests. Inflation and the click
	 * listeners use context, so nothing should bind rows or click through this adapter afterward.
	 */
	@Override
	public void onEnd() {
		context = null;
		itemCount = 0;
		pageCount = 0;
		if (familyInfo != null)
			familyInfo = null;

		if (managers != null) {
			managers.clear();
		}

		if (rooms != null) {
			rooms.clear();
		}

		if (pendingRequests != null)
			pendingRequests.flushRequests();
	}

	/**
	 * Presents the two adapter-owned carousel pages as an endless pager by mapping every position
	 * onto them modulo carouselCount.
	 */
	private class CarouselPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(View container, int position) {
			if (carouselCount < 0) {
				position = 0;
			} else {
				position = position % carouselCount;
			}

			// A view can have only one parent, so the page is detached before being added at index
			// 0. Any exception here is printed and the page is still returned.
			try {
				((ViewPager) container).removeView(carouselViews.get(position));
				((ViewPager) container).addView(carouselViews.get(position), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return carouselViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// 设置最大数字，表面看起来无穷大了，这里在为了不让值超出这个范围，不然取余数%会不正确。
			return Integer.MAX_VALUE;
		}

		/**
		 * Pages are left in the container here; instantiateItem detaches and reattaches them as
		 * positions change.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}
	}


	/**
	 * 家族管理员信息
	 */
	private View.OnClickListener managerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens FamilyAdmin with the manager list under the 'list' extra, then records a page
			// statistic.
			if (managers != null) {
				Intent in = new Intent(context, FamilyAdmin.class);
				in.putExtra("list", managers);

				Bundle bundle = new Bundle();
				in.putExtras(bundle);
				context.startActivity(in);
				StatRemark.insertPage(context, "123", "12302");
			} else {
				CommonUtil.showShortToastById(context, R.string.kk_get_family_my_failed);
			}

		}
	};

	/**
	 * 家族排行榜
	 */
	private View.OnClickListener rankClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the family rank list for this family's id and records a page statistic.
			Intent it = new Intent(context,
					FamilyRankList.class);
			it.putExtra("com.galmeto.meshow.main.rank.FamilyRankList.familyId", familyId);
			context.startActivity(it);
			StatRemark.insertPage(context, "123", "12303");
		}
	};

	/**
	 * 家族荣誉
	 */
	private View.OnClickListener honorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without family info it shows a failure toast instead of opening the screen.
			if (familyInfo == null) {
				CommonUtil.showShortToastById(context, R.string.kk_get_family_my_failed);
				return;
			}

			Intent intent = new Intent(context,
					FamilyHonor.class);
			// Each getter's value goes to the extra named on its line, for example getDailyIncome
			// under 'consumeRank' and getLiveCount under 'diamondCountRank'.
			intent.putExtra("consumeRank", familyInfo.getDailyIncome());
			intent.putExtra("medalRank", familyInfo.getWeeklyIncome());
			intent.putExtra("popularityRank", familyInfo.getMonthlyIncome());
			intent.putExtra("totalLiveRank", familyInfo.getOnlineCount());
			intent.putExtra("crownCountRank", familyInfo.getViewCount());
			intent.putExtra("diamondCountRank", familyInfo.getLiveCount());
			context.startActivity(intent);
			StatRemark.insertPage(context, "123", "12304");
		}
	};

	/**
	 * Formats epoch milliseconds in the default time zone with Locale.US: style 0 gives the year
	 * with a trailing dash, style 1 the month and day, and any other style an empty string. A new
	 * SimpleDateFormat is built on each call.
	 */
	private String formatDate(Long millSec,int style) {
		SimpleDateFormat dateFormat;
		Date date;
		switch (style){
			case 0:
				date = new Date(millSec);
				dateFormat = new SimpleDateFormat("yyyy-", Locale.US);
				return dateFormat.format(date);
			case 1:
				date = new Date(millSec);
				dateFormat = new SimpleDateFormat("MM-dd",Locale.US);
				return dateFormat.format(date);

			default:
				return "";
		}
	}

	/**
	 * 绑定管理员位置
	 *
	 * @param leader 族长
	 */
	private void bindManagers(final ImageView leader, TextView deputyTitle, ImageView deputyHead1, ImageView deputyHead2, ImageView deputyHead3, ImageView deputyHead4, ImageView deputyHead5, ImageView
			deputyHead6) {
		// Index 0 is the leader and indexes 1 to 6 fill the six deputy slots. Any managers past
		// index 6 are ignored. The deputy title and slots are hidden first and shown again only
		// for the managers present.
		deputyTitle.setVisibility(View.GONE);
		deputyHead1.setVisibility(View.GONE);
		deputyHead2.setVisibility(View.GONE);
		deputyHead3.setVisibility(View.GONE);
		deputyHead4.setVisibility(View.GONE);
		deputyHead5.setVisibility(View.GONE);
		deputyHead6.setVisibility(View.GONE);
		// Only index 0 feeds the leader image, and only when its avatar URL is non-null; otherwise
		// the leader keeps its previous image.
		if (managers != null) {
			// 绑定
			for (int i = 0; i < managers.size(); i++) {
				switch (i) {
					case 0:// 族长
						if(managers.get(i).getAvatarUrl() != null){
							final ImageView headMask = leader;
							Glide.with(context).load(managers.get(0).getAvatarUrl()).asBitmap().placeholder(R.drawable.kk_head_avatar_nosex).into(new SimpleTarget<Bitmap>() {
								@Override
								public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
									headMask.setImageBitmap(bitmap);
								}
							});
						}
						break;
					case 1:
						// The deputy title appears only when at least one deputy exists.
						deputyTitle.setVisibility(View.VISIBLE);
						bindManagerAvatar(i, deputyHead1);
						break;
					case 2:
						bindManagerAvatar(i, deputyHead2);
						break;
					case 3:
						bindManagerAvatar(i, deputyHead3);
						break;
					case 4:
						bindManagerAvatar(i, deputyHead4);
						break;
					case 5:
						bindManagerAvatar(i, deputyHead5);
						break;
					case 6:
						bindManagerAvatar(i, deputyHead6);
						break;
				}
			}
		}
	}

	/**
	 * Shows the slot and loads the avatar of the manager at index i, falling back to the default
	 * avatar when the URL is null.
	 */
	private void bindManagerAvatar(int i, ImageView view) {
		view.setVisibility(View.VISIBLE);
		if (managers.get(i).getAvatarUrl() != null) {
			final ImageView head = view;
			Glide.with(context).load(managers.get(i).getAvatarUrl()).asBitmap().placeholder(R.drawable.kk_head_avatar_nosex).into(new SimpleTarget<Bitmap>() {

				@Override
				public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

					head.setImageBitmap(bitmap);
				}
			});
		} else {
			view.setImageResource(R.drawable.kk_head_avatar_nosex);
		}
	}

}
