/*
 * Shows a paged list of the fans or the followed users of one user, chosen by the functionTag and
 * userid intent extras, and opens a room, a user card or an apply page when a row is tapped. Page
 * requests go from HttpManager into the static dataCache queue. Results come back as AppMessages
 * in onMsg, which appends pages to FansListAdapter and posts view-state codes to FansHandler.
 * FansHandler switches between the loading, error, info and list views, and it issues the
 * first-page request. functionTag, userId and dataCache are static, so the nested static adapter
 * and handler read them without an activity reference, and a newer instance overwrites them for
 * all others.
 */
package com.galmeto.meshow.main.myfollow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseListActivity;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.collection.RoomDataSource;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FansOrFollows extends BaseListActivity implements MessageCenter.MessageListener {
	/**
	 * Static queue shared by every instance; each page request is added here, and onDestroy calls
	 * flushRequests on it.
	 */
	private static PendingRequestQueue dataCache = new PendingRequestQueue();
	private static final int orangeColor = Color.parseColor("#ff6c00");
	
	/**
	 * Gates onMsg: while true, every message except the relogin result codes is ignored.
	 */
	private boolean paused = false;
	private String listenerToken;
	/**
	 * Only onCreate sets this, and it only chooses the title; onNewIntent reads the "mine" extra
	 * into a local instead.
	 */
	private boolean isMine = false;
	
	private ListView listView;
	private FansListAdapter adapter;
	private TextView titleText;
	
	private ProgressBar progressBar;
	private ImageView errorInfoImage;
	private TextView errorInfoText;
	
	private FansHandler handler;
	/**
	 * Message codes for FansHandler: Show_LIST resets and requests page 1, SHOW_ERROR shows a
	 * retry text, SHOW_INFO shows an empty-list state, and GONE_ALL reveals the list.
	 */
	private static final int Show_LIST = 1;
	private static final int SHOW_ERROR = 2;
	private static final int SHOW_INFO = 3;
	private static final int GONE_ALL = 4;
	
	/**
	 * 10003004 selects the fans request and fans titles, 10003003 the follows ones, and -1 means
	 * the extra was missing.
	 */
	private static int functionTag;
	/**
	 * -1 when the extra is absent, which sends onCreate and onNewIntent to the finish dialog.
	 */
	private static long userId;// 查看的目标用户ID,这个目标用户ID可以指自己
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.info("FansOrFollows", "fansorfollows oncreate...");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.kk_meshow_my_fans);
		initViews();
		
		// 接收消息
		listenerToken = MessageCenter.getInstance().registerListener(this);
		// Must exist before the Show_LIST post at the end of this method; it holds the activity
		// only weakly.
		handler = new FansHandler(this);
		
		functionTag = getIntent().getIntExtra("functionTag", -1);
		userId = getIntent().getLongExtra("userid", -1);
		DebugLog.info("FansOrFollows", "mUserId=" + userId + " , functionTag->" + functionTag);
		// If either extra is missing, the finish dialog is shown and the title and request setup
		// are skipped, while the listener registered above stays registered until onDestroy.
		if(userId == -1 || functionTag == -1){
			CommonUtil.showFinishDialog(FansOrFollows.this, R.string.kk_no_this_user);
			return;
		}
		DebugLog.info("FansOrFollows", "functionTag->" + functionTag);
		// Compares the target id with the logged-in user's id; only the title depends on the
		// result.
		isMine = userId == AppSettings.getInstance().getUserId();
		if(functionTag == 10003004) {
			if(isMine)titleText.setText(R.string.kk_my_fans_title);
			else titleText.setText(R.string.kk_friend_fans);
		}
		else if(functionTag == 10003003){
			if(isMine)titleText.setText(R.string.kk_my_follows_title);
			else titleText.setText(R.string.kk_friend_follows);
		}
		
		// -1 means no error; network type 0 is treated as offline, so the error text is shown and
		// no request starts.
		int errorMessageId = -1;
		if (CommonUtil.getNetworkType(this) == 0) {
			errorMessageId = R.string.kk_error_no_network;
		}

		if (errorMessageId != -1) {
			listView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			errorInfoImage.setVisibility(View.GONE);
			errorInfoText.setVisibility(View.VISIBLE);
			errorInfoText.setText(R.string.kk_error_no_network);
		} else {
			// Posted, not called, so the first-page request runs on a later pass of the main loop,
			// after onCreate has returned.
			handler.sendEmptyMessage(Show_LIST);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onCancel clears the adapter's paused flag and redraws; it pairs with onBegin in onStop.
		if(adapter != null)adapter.onCancel();
		paused = false;
		
		// Page-view stat keyed by mode; any tag other than 10003004 maps to "119".
		StatRemark.insertPage(this, functionTag == 10003004 ? "120" : "119", "99");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		StatRemark.insertPage(this, functionTag == 10003004 ? "120" : "119", "97");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// onBegin sets the adapter's paused flag and redraws.
		if(adapter != null)adapter.onBegin();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		DebugLog.info("FansOrFollows", "fansorfollows onNewIntent...");
		paused = false;
		functionTag = -0;
		// Paging state is cleared here; Show_LIST clears it again before it requests page 1.
		if(adapter != null)adapter.reset();
		functionTag = intent.getIntExtra("functionTag", -1);
		userId = intent.getLongExtra("userid", -1);
		DebugLog.info("FansOrFollows", "mUserId=" + userId + " , functionTag->" + functionTag);
		if(userId == -1 || functionTag == -1){
			CommonUtil.showFinishDialog(FansOrFollows.this, R.string.kk_no_this_user);
			return;
		}
		DebugLog.info("FansOrFollows", "functionTag->" + functionTag);
		
		// Unlike onCreate, ownership comes from the "mine" extra, which defaults to false, and the
		// isMine field is left unchanged.
		boolean isMine = intent.getBooleanExtra("mine", false);
		if(functionTag == 10003004) {
			if(isMine)titleText.setText(R.string.kk_my_fans_title);
			else titleText.setText(R.string.kk_friend_fans);
		}
		else if(functionTag == 10003003){
			if(isMine)titleText.setText(R.string.kk_my_follows_title);
			else titleText.setText(R.string.kk_friend_follows);
		}
		
		int errorMessageId = -1;
		if (CommonUtil.getNetworkType(this) == 0) {
			errorMessageId = R.string.kk_error_no_network;
		}

		// Same offline check and first-page post as in onCreate.
		if (errorMessageId != -1) {
			listView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			errorInfoImage.setVisibility(View.GONE);
			errorInfoText.setVisibility(View.VISIBLE);
			errorInfoText.setText(R.string.kk_error_no_network);
		} else {
			handler.sendEmptyMessage(Show_LIST);
		}
		
	}
	
	/**
	 * 初始化控件.
	 */
	private void initViews() {
		titleText = (TextView) findViewById(R.id.kk_title_text);
		
		ImageView backBtn = (ImageView) findViewById(R.id.left_bt);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
				StatRemark.insertPage(FansOrFollows.this, functionTag == 10003004 ? "120" : "119", "98");
			}
		});
		
		View right_Btn = findViewById(R.id.right_bt);
		// INVISIBLE rather than GONE keeps the button's space in the title bar.
		right_Btn.setVisibility(View.INVISIBLE);
		
		// The adapter is created once here and reused across onNewIntent calls.
		listView = getListView();
		adapter = new FansListAdapter(this);
		listView.setAdapter(adapter);
		
		progressBar = (ProgressBar) findViewById(R.id.progress);
		errorInfoImage = (ImageView) findViewById(R.id.error_info_img);
		
		errorInfoText = (TextView) findViewById(R.id.error_info);
	}
	
	@Override
	protected void onPause() {
		// Set before super.onPause so onMsg drops list results from the moment the pause starts;
		// onResume and onNewIntent clear it again.
		paused = true;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering stops onMsg from reaching the views nulled below; onEnd drops the
		// adapter's items and context, and the list is detached so getView cannot run on the
		// cleared adapter.
		super.onDestroy();
		MessageCenter.getInstance().unregisterListener(listenerToken);
		listenerToken = null;
		
		if(adapter != null)adapter.onEnd();
		adapter = null;
		if(listView != null)listView.setAdapter(null);
		listView = null;
		
		progressBar = null;
		errorInfoImage = null;
		errorInfoText = null;
		
		handler = null;
		
		dataCache.flushRequests();
	}
	
	/**
	 * List adapter over RoomNode rows plus at most one trailing load-more row. Binding that row in
	 * getView calls loadNextPage, whose result arrives through the activity's onMsg and then
	 * appendItems.
	 */
	public static class FansListAdapter extends BaseAdapter implements StateListener {
		protected ArrayList<RoomNode> items;
		/**
		 * Returned by getCount; recomputed in appendItems and zeroed by reset and onEnd.
		 */
		protected int itemCount;
		/**
		 * True while a page request is outstanding; it blocks a second request and tells onMsg
		 * whether a result or error belongs to a load-more.
		 */
		protected boolean loading = false;
		/**
		 * Pages appended so far; the next request asks for pageIndex + 1, so pages are 1-based.
		 */
		protected int pageIndex = 0;
		/**
		 * Total page count, taken from the message LParam before each append.
		 */
		protected int maxPage;
		
		protected Context context;
		/**
		 * Set when a page comes back empty or null; getView then shows the failed text, or
		 * restarts loading on the next bind.
		 */
		protected boolean reachedEnd;
		protected boolean paused;
		
		public FansListAdapter(Context context) {
			this.context = context;
			items = new ArrayList<RoomNode>();
		}
		
		// the extra last row shows the "load more" item
		protected boolean isLoadMorePosition(int position) {
			// Example: with 20 items, pageIndex 1 and maxPage 3, position 20 is the load-more row;
			// once pageIndex reaches 3, no position qualifies.
			return pageIndex < maxPage
					&& (position == items.size());
		}
		
		public void setMaxPage(int maxPage){
			this.maxPage = maxPage;
		}

		boolean isLoading() {
			return loading;
		}
		
		int getPageIndex(){
			return pageIndex;
		}

		protected void appendItems(ArrayList<RoomNode> aryItems) {
			// An empty or null page leaves items and pageIndex unchanged and only flags
			// reachedEnd.
			if (null == aryItems || aryItems.size() == 0) {
				reachedEnd = true;
			} else {
				items.addAll(aryItems);
				pageIndex++;
				DebugLog.info("FansOrFollows", "pageIdx=" + pageIndex + ",maxPage=" + maxPage);
				// Example: maxPage 3 and a first page of 20 give pageIndex 1 and itemCount 21, one
				// extra load-more row. After the third page, 3 >= 3, so itemCount equals
				// items.size() and the row disappears.
				if(pageIndex >= maxPage){
					itemCount = items.size();
				}
				else itemCount = items.size() + 1;
				DebugLog.info("FansOrFollows", "mCount=" + itemCount + ",mFans.size=" + items.size());
			}

			// Cleared on every path so the load-more click and getView can start another request.
			loading = false;
			notifyDataSetChanged();
		}

		/**
		 * Used by onMsg on a failed load-more; items and pageIndex are kept, so a retry asks for
		 * the same page.
		 */
		void stopLoading() {
			loading = false;
			notifyDataSetChanged();
		}
		
		/**
		 * Does not notify the list; reachedEnd is left as it was.
		 */
		void reset(){
			if(items != null)items.clear();
			itemCount = 0;
			maxPage = 0;
			pageIndex = 0;
			loading = false;
		}
		
		@Override
		public int getCount() {
			return itemCount;
		}

		@Override
		public Object getItem(int position) {
			// Valid only below items.size(); the load-more row has no item, which is why
			// onListItemClick checks isLoadMorePosition first.
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.kk_activity_me_body_item, parent, false);
				holder = new ViewHolder();
				holder.contentLayout = (LinearLayout)convertView.findViewById(R.id.content_layout);
				holder.headImage = (CircleImageView) convertView
						.findViewById(R.id.head);
				holder.headImage.setDrawBackground(false);
				holder.richOrActorLevel = (ImageView) convertView
						.findViewById(R.id.rich_or_actor_lv);
				holder.nickName = (TextView) convertView
						.findViewById(R.id.nick_name);
				holder.itemArrow = (ImageView) convertView
						.findViewById(R.id.item_arrow);
				holder.onlineCount = (TextView) convertView
						.findViewById(R.id.online_count);
				holder.fansCount = (TextView) convertView
						.findViewById(R.id.fans_count);
				holder.dividerLine = (ImageView) convertView
						.findViewById(R.id.divide_line);
				holder.lastPlayTime = (TextView) convertView.findViewById(R.id.last_play_time);
				holder.loadingMoreLayout = convertView
						.findViewById(R.id.loading_more_layout);
				
				// Ignored while a request is pending; otherwise it marks loading, requests the
				// next page unless reachedEnd is set, and redraws.
				holder.loadingMoreLayout.setOnClickListener(new android.view.View.OnClickListener()  {
					
					@Override
					public void onClick(View v) {
						DebugLog.info("FansOrFollows", "load more click");
						if (loading) {
							DebugLog.error("FansOrFollows", "has add task to load more");
						} else {
							loading = true;
							if (!reachedEnd) loadNextPage();
							notifyDataSetChanged();
						}
					}
				});
				
				holder.loadingMoreInfo = (TextView) convertView
						.findViewById(R.id.loading_more_info);
				holder.loadingMoreProgress = (ProgressBar) convertView
						.findViewById(R.id.loading_more_progress);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Positions at or past items.size() are the trailing load-more row, so the user fields
			// are hidden and only the loading layout shows.
			if (position >= items.size()) {
				DebugLog.debug("FansOrFollows", "lll  position(" + position + ") > = " + items.size()
						+ "is true");
				holder.headImage.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.GONE);
				holder.itemArrow.setVisibility(View.GONE);
				holder.loadingMoreLayout.setVisibility(View.VISIBLE);
				holder.loadingMoreInfo.setVisibility(View.VISIBLE);

				// After an empty page, a spinner still visible from the last attempt switches to
				// the failed text; otherwise, when online, reachedEnd is cleared and the next page
				// is requested again.
				if (reachedEnd) {
					if (holder.loadingMoreProgress.getVisibility() == View.VISIBLE) {
						holder.loadingMoreProgress.setVisibility(View.GONE);
						holder.loadingMoreInfo
								.setText(R.string.kk_load_failed);
					} else {
						if (CommonUtil.getNetworkType(context) > 0) {
							reachedEnd = false;
							loading = true;
							holder.loadingMoreProgress.setVisibility(View.VISIBLE);
							holder.loadingMoreInfo
									.setText(R.string.kk_loading);
							loadNextPage();
						} else {
							holder.loadingMoreProgress
									.setVisibility(View.GONE);
							holder.loadingMoreInfo
									.setText(R.string.kk_error_no_network);
						}
					}
				} else if (loading) {
					holder.loadingMoreProgress.setVisibility(View.VISIBLE);
					holder.loadingMoreInfo.setText(R.string.kk_loading);
				} else {
					// A bind with nothing pending starts the next page, so scrolling to the end
					// loads more without a click.
					if (CommonUtil.getNetworkType(context) > 0) {
						holder.loadingMoreProgress.setVisibility(View.VISIBLE);
						holder.loadingMoreInfo.setText(R.string.kk_loading);
						loading = true;
						loadNextPage();
					} else {
						holder.loadingMoreProgress.setVisibility(View.GONE);
						holder.loadingMoreInfo
								.setText(R.string.kk_error_no_network);
					}
				}
				
			} else {
				holder.loadingMoreLayout.setVisibility(View.GONE);
				holder.headImage.setVisibility(View.VISIBLE);
				holder.contentLayout.setVisibility(View.VISIBLE);
			
				//----------fill data---------------
				RoomNode RoomNode = items.get(position);
				holder.nickName.setText(RoomNode.roomName);
				// sex 1 picks the male default avatar and any other value the female one; it is
				// used when the url is empty and as Glide's placeholder and error image.
				int defaultHead = RoomNode.sex == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
				String url = RoomNode.avatar;
				
				if(TextUtils.isEmpty(url)){
					holder.headImage.setImageResource(defaultHead);
				}else {
					// Decoded at 50dp square in pixels; for example, density 3 gives 150×150.
					Glide.with(context).load(url).asBitmap()
					.placeholder(defaultHead)
					.override((int)(50 * AppConfig.density), (int)(50 * AppConfig.density))
					.error(defaultHead)
					.into(holder.headImage);
				}
			
				// Actors with playState > 0 show the online count and start the animated indicator
				// in itemArrow; with playState 0 they show the last play time when formatPlayTime
				// returns text; non-actors hide all three.
				if (RoomNode.actorTag == 1) {
					if (RoomNode.playState > 0) {
						holder.lastPlayTime.setVisibility(View.GONE);
						holder.onlineCount.setVisibility(View.VISIBLE);
						holder.itemArrow.setVisibility(View.VISIBLE);
						final AnimationDrawable frameAnim = (AnimationDrawable )context.getResources().getDrawable(R.drawable.kk_rank_play_img);  
						holder.itemArrow.setBackground(frameAnim);  
						frameAnim.start();
					} else if (RoomNode.playState == 0) {
						final String liveEndTime = RoomCommonUtils.formatPlayTime(context, RoomNode.liveEndTime);
						if (!TextUtils.isEmpty(liveEndTime)) {
							holder.lastPlayTime.setVisibility(View.VISIBLE);
							holder.lastPlayTime.setText(String.format(context.getString(R.string.last_play_time), liveEndTime));
						} else {
							holder.lastPlayTime.setVisibility(View.GONE);
						}
						holder.onlineCount.setVisibility(View.GONE);
						holder.itemArrow.setVisibility(View.GONE);
					}
				} else {
					holder.lastPlayTime.setVisibility(View.GONE);
					holder.onlineCount.setVisibility(View.GONE);
					holder.itemArrow.setVisibility(View.GONE);
				}
			
				// The badge drawable comes from actorLevel for actors and from richLevel
				// otherwise, through the CommonUtil helpers.
				if (RoomNode.actorTag == 1) {
					int actorDrawable = CommonUtil.scaleDimenAlt(RoomNode.actorLevel);
					holder.richOrActorLevel.setVisibility(View.VISIBLE);
					holder.richOrActorLevel.setImageResource(actorDrawable);
				} else {
					int div = CommonUtil.scaleDimen(RoomNode.richLevel);
					holder.richOrActorLevel.setVisibility(View.VISIBLE);
					holder.richOrActorLevel.setImageResource(div);
				}
			
				holder.onlineCount.setText(String.format(context.getString(R.string.online_count_num), "" + RoomNode.curMembers));
				// The fans count shows only when it is nonzero and the user is currently playing.
				if (RoomNode.fansMembers == 0) {
					holder.fansCount.setVisibility(View.GONE);
				} else {
					if (RoomNode.playState > 0) {
						holder.fansCount.setVisibility(View.VISIBLE);
						holder.fansCount.setText(String.format(context.getString(R.string.fans_count_num), "" + RoomNode.fansMembers));
					} else {
						holder.fansCount.setVisibility(View.GONE);
					}
				}
			
				// The last data row hides its divider; the others get a 69dp left inset.
				if (position == items.size() - 1) {
					holder.dividerLine.setVisibility(View.GONE);
				} else {
					holder.dividerLine.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.dividerLine.getLayoutParams();
					params.setMargins(CommonUtil.dpToPxCtx(context, 69.0f), 0, 0, 0);
				}
			}
			
			return convertView;
		}
		
		/**
		 * Requests page pageIndex + 1 for the static userId in the current mode and queues the
		 * task in dataCache; a null task is not queued, and the result returns through onMsg.
		 */
		protected void loadNextPage() {
			if(functionTag == 10003004){
				ServerTask getFollowsLoader = HttpManager.getInstance()
						.requestFans(userId,  pageIndex + 1);
				if (getFollowsLoader != null) {
					dataCache.addRequest(getFollowsLoader);
				}
			}
			else if(functionTag == 10003003){
				ServerTask getFollowsLoader = HttpManager.getInstance()
						.requestFollows(userId, pageIndex + 1, false);
				if (getFollowsLoader != null) {
					dataCache.addRequest(getFollowsLoader);
				}
			}
			

		}

		@Override
		public void onCancel() {
			paused = false;
			notifyDataSetChanged();
		}

		@Override
		public void onBegin() {
			paused = true;
			notifyDataSetChanged();
		}

		@Override
		public void onEnd() {
			paused = true;
			if(items != null)items.clear();
			items = null;
			itemCount = 0;
			context = null;
		}
		
		/**
		 * Keeps a row's child views in the convertView tag, so findViewById runs only when a row
		 * is inflated.
		 */
		class ViewHolder {
			LinearLayout contentLayout;
			CircleImageView headImage;
			ImageView richOrActorLevel;
			TextView nickName;
			TextView onlineCount;
			TextView fansCount;
			TextView lastPlayTime;
			ImageView itemArrow;
			ImageView dividerLine;

			View loadingMoreLayout;
			TextView loadingMoreInfo;
			ProgressBar loadingMoreProgress;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Load-more taps are left to that row's own click listener; data rows open a destination
		// when online, with the position passed as pageOffset.
		if (!adapter.isLoadMorePosition(position)) {
			if (CommonUtil.getNetworkType(this) == 0) {
				CommonUtil.showShortToastById(this, R.string.kk_error_no_network);
			} else {
				enterRoom((RoomNode) adapter.getItem(position), position);
			} 
		}
	}
	
	/**
	 * Your own row without actor status opens the live-room apply page, and a user not playing
	 * (playState <= 0) opens the user card; both finish the activity. Otherwise the room is
	 * started, and finish runs only if no ClassNotFoundException is thrown.
	 */
	private void enterRoom(RoomNode RoomNode,int pageOffset) {
		if (RoomNode.userId == AppSettings.getInstance().getUserId() && AppSettings.getInstance().getActorTag() <= 0) {
			Intent intent = new Intent(this, ActionWebview.class);
			intent.putExtra("ActionWebview.url", SnsUrlBuilder2.getLiveRoomApplyUrl());
			intent.putExtra("ActionWebview.title", getString(R.string.my_liveroom_request));
			
			intent.putExtra("roomSource", RoomNode.roomSource);
			startActivity(intent);
			finish();
			
		} else if (RoomNode.playState <= 0) {
			long startUserId = RoomNode.userId;
			CommonUtil.startUserCard(this, startUserId, false, false,RoomNode.avatar,RoomNode.isActor());
			if (functionTag == 10003004) {							
 				StatRemark.insertProfileRemark(this, "120", "12002", startUserId);
 			} else {
 				StatRemark.insertProfileRemark(this, "119", "11902", startUserId);
 			}
			finish();
		} else {
			try {
				// loginCount is 6 for fans and 7 otherwise, and channelPath is tagged by mode
				// before the room intent is built from the node.
				AppConfig.loginCount = (functionTag == 10003004 ? 6 : 7);
				if(functionTag==10003004){
					RoomNode.channelPath = CommonUtil.buildChannelPath(null,"File.Fans");
				}else if(functionTag==10003003){
					RoomNode.channelPath = CommonUtil.buildChannelPath(null,"File.Follow");
				}
				Intent i = CommonUtil.buildRoomIntent(this, RoomNode.userId, RoomNode.roomId,
				RoomNode.roomSource, RoomNode.streamType,RoomNode.channelPath);
				// When lastUpdateTime is nonzero, a value equal to the node's user id adds
				// REORDER_TO_FRONT and any other adds SINGLE_TOP, then the node's id is stored;
				// zero adds no flag and stores nothing.
				if(AppConfig.lastUpdateTime != 0){
					if(AppConfig.lastUpdateTime == RoomNode.userId){
						i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						AppConfig.lastUpdateTime = RoomNode.userId; 
					}
					else if(AppConfig.lastUpdateTime != RoomNode.userId){
						i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						AppConfig.lastUpdateTime = RoomNode.userId; 
					}
				}
				// Records the source user id and the tapped position in RoomDataSource before
				// startRoom.
				RoomDataSource.ME.sourceId = userId;
				RoomDataSource.pageOffset = pageOffset;
				CommonUtil.startRoom(FansOrFollows.this, RoomNode);
				TaskManager.getInstance().dispatch(new BaseRequest() {
					@Override
					public int getId() {
						return -65496;
					}
				});
				finish();
				
			} catch (ClassNotFoundException e) {
				ThrowableExtension.printStackTrace(e);
			}
			
			// This stat is recorded even when the try block threw.
			if (functionTag == 10003004) {							
 				StatRemark.insertDynamicCommentRemark(this, "120", "12003", RoomNode.userId,null, pageOffset +"");
 			} else {
 				StatRemark.insertDynamicCommentRemark(this, "119", "11903", RoomNode.userId,null, pageOffset +"");
 			}
		}
	}

	@Override
	public void onMsg(AppMessage msg) {
		DebugLog.verbose("FansOrFollows", "onMsg->" + msg.getMessageType());
		// Result codes 30001005 and 30001007 bring up the relogin dialog whatever the message
		// type, even while paused.
		if (msg.getRc() == 30001005L || msg.getRc() == 30001007L) {
			if (!isFinishing()) {
				CommonUtil.showReloginDialog(FansOrFollows.this , getString(R.string.app_name) , getString(R.string.kk_error_http_invalid_token), true);
			}
			return;
		}
		
		if(paused)return;
		
		// 10003004 falls through into the 10003003 branch only in fans mode, while a 10003003
		// message is handled in either mode; messages with a non-null HParam are skipped.
		switch (msg.getMessageType()) {
		
		case 10003004:
			if(functionTag != 10003004)break;
		case 10003003:{
			if(msg.getHParam() != null)break;
			
			long rc = msg.getRc();
			if (rc == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<RoomNode> datas = (ArrayList<RoomNode>) msg.getData();
				DebugLog.info("FansOrFollows", "get fans size=" + (datas == null ? 0 : datas.size()));
				// Appends when the page has rows or a load-more is pending, and an empty load-more
				// then sets reachedEnd. An empty first page posts SHOW_INFO instead, with the
				// no-fans text in fans mode and arg1 -1 (image only) in follows mode.
				if (datas != null && datas.size() != 0 || adapter.isLoading()) {
					adapter.setMaxPage(msg.getLParam());
					adapter.appendItems(datas);
					if (handler != null) {
						handler.sendEmptyMessage(GONE_ALL);
					}
					// appendItems already copied the references with addAll, so clearing only
					// empties the message's list.
					if (datas != null) datas.clear();
				} else {
					Message message = handler.obtainMessage(SHOW_INFO);
					message.what = SHOW_INFO;
					if(functionTag == 10003004){
						message.arg1 = R.string.kk_meshow_no_fans;
					}
					else if(functionTag == 10003003){
						message.arg1 = -1;
					}
					if (handler != null) {
						handler.sendMessage(message);
					}
				}
			} else {
				DebugLog.error("FansOrFollows", "get fans failed->" + rc);
				String errorMsg = ErrorMessages.getErrorMessage(rc);
				// A failed load-more keeps the list and shows a message; a failed first load posts
				// SHOW_ERROR with the error text.
				if (adapter.isLoading()) {
					adapter.stopLoading();
					CommonUtil.showMessage(this, errorMsg);
				} else {
					Message message = handler.obtainMessage(SHOW_ERROR);
					message.what = SHOW_ERROR;
					message.obj = errorMsg;
					if (handler != null) {
						handler.sendMessage(message);
					}
				}
			}
			return;
		}
		
		// These message types restart from page 1 through Show_LIST.
		case 10001006:
			handler.sendEmptyMessage(Show_LIST);
			break;
			
		case 10001013:
			handler.sendEmptyMessage(Show_LIST);
			break;
		case 40000010:
			handler.sendEmptyMessage(Show_LIST);
			break;
		case 40000021:
			handler.sendEmptyMessage(Show_LIST);
			break;
		case 40000022:
			handler.sendEmptyMessage(Show_LIST);
			break;
		case 40001011:
			handler.sendEmptyMessage(Show_LIST);
			break;
		// Type 202 with rc 0 only redraws the current rows.
		case 202:
			if(msg.getRc() == 0 && adapter != null){
				adapter.notifyDataSetChanged();
			}
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * The weak reference lets the activity be collected while messages are queued; once it is
	 * cleared, messages are dropped.
	 */
	private static class FansHandler extends Handler {
		WeakReference<FansOrFollows> activityRef;

		public FansHandler(FansOrFollows activity) {
			activityRef = new WeakReference<FansOrFollows>(activity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			final FansOrFollows activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				// Shows the loading state, resets paging and requests page 1 for the current mode.
				case Show_LIST:
					activity.listView.setVisibility(View.GONE);
					activity.progressBar.setVisibility(View.VISIBLE);
					activity.errorInfoImage.setVisibility(View.GONE);
					activity.errorInfoText.setVisibility(View.VISIBLE);
					activity.errorInfoText.setText(R.string.kk_loading);
					if(activity.adapter != null)activity.adapter.reset();
					if(functionTag == 10003004){
						ServerTask getFookLoader = HttpManager.getInstance().requestFans(userId, 1);
						if (getFookLoader != null) {
							dataCache.addRequest(getFookLoader);
						}
					}
					else if(functionTag == 10003003){
						ServerTask getFookLoader = HttpManager.getInstance().requestFollows(userId, 1, false);
						if (getFookLoader != null) {
							dataCache.addRequest(getFookLoader);
						}
					}
					
					break;
				case SHOW_ERROR:
					activity.listView.setVisibility(View.GONE);
					activity.progressBar.setVisibility(View.GONE);
					activity.errorInfoImage.setVisibility(View.GONE);
					activity.errorInfoText.setVisibility(View.VISIBLE);
					String retryStr = activity.getString(R.string.kk_please_retry);
					// Error text followed by the retry string; the span from
					// CommonUtil.spanStart(length) to the end is clickable.
					SpannableString ss = new SpannableString(msg.obj + retryStr);
					ss.setSpan(new ClickableSpan() {

						@Override
						public void onClick(View widget) {
							DebugLog.info("FansOrFollows", "txt onClick and retry");
							activity.listView.setVisibility(View.GONE);
							activity.errorInfoImage.setVisibility(View.GONE);
							activity.progressBar.setVisibility(View.VISIBLE);
							activity.errorInfoText.setVisibility(View.VISIBLE);
							activity.errorInfoText.setText(R.string.kk_loading);
							
							// Retry asks for pageIndex + 1, which is page 1 when nothing has
							// loaded yet.
							if(functionTag == 10003004){
								ServerTask getFookLoader = HttpManager.getInstance().requestFans(userId, activity.adapter.getPageIndex() + 1);
								if (getFookLoader != null) {
									dataCache.addRequest(getFookLoader);
								}
							}
							else if(functionTag == 10003003){
								ServerTask getFookLoader = HttpManager.getInstance().requestFollows(userId, activity.adapter.getPageIndex() + 1, false);
								if (getFookLoader != null) {
									dataCache.addRequest(getFookLoader);
								}
							}
						}

					}, CommonUtil.spanStart(ss.length()), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					activity.errorInfoText.setText(ss);
					// LinkMovementMethod is needed for the ClickableSpan to receive taps.
					activity.errorInfoText.setMovementMethod(LinkMovementMethod.getInstance());

					break;
					
				case SHOW_INFO:
					activity.listView.setVisibility(View.GONE);
					activity.progressBar.setVisibility(View.GONE);
					// A negative arg1 shows only the image; otherwise arg1 is a string resource
					// id.
					if(msg.arg1 < 0){
						activity.errorInfoImage.setVisibility(View.VISIBLE);
						activity.errorInfoText.setVisibility(View.GONE);
					}
					else {
						activity.errorInfoImage.setVisibility(View.GONE);
						activity.errorInfoText.setVisibility(View.VISIBLE);
						activity.errorInfoText.setText(msg.arg1);
					}
					
					break;
					
				// Reveals the list once a page has arrived.
				case GONE_ALL:
					activity.listView.setVisibility(View.VISIBLE);
					activity.progressBar.setVisibility(View.GONE);
					activity.errorInfoImage.setVisibility(View.GONE);
					activity.errorInfoText.setVisibility(View.GONE);
					break;
				}

			}
		}
	}

}
