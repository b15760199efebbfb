/*
 * Shows a popup with two paged ranking lists, this week on page 0 and last week on page 1, each
 * filled from a room price request made through HttpManager. show() sends both requests, builds
 * the views once through getView2, and shows a loading dialog. Replies arrive in onMsg, which
 * fills the matching GuardInfoAdapter and drives a Handler that switches each page among loading,
 * list, empty and retry states. Handler messages carry the state in what (1 loading, 2 loaded, 3
 * failed, 4 empty, 5 restore animation) and the page in arg2 (2 this week, 1 last week).
 * Dismissing the popup notifies the user click listener once and calls release, which unregisters
 * from MessageCenter and clears pending Handler messages.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.struct.AnchorInfo;
import com.galmeto.meshow.struct.UserProfile;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"HandlerLeak", "InflateParams"})
public class GoldMatchPopup extends BasePopupWindow implements  
		MessageCenter.MessageListener, RoomEventListener.VisibilityListener {

	// Index of the page whose tab is highlighted. onPageSelected compares against it to skip
	// reselection and to choose the cursor direction.
	private int currentPage = 0;
	private ViewPager viewPager;
	private TextView lastWeekTab, thisWeekTab;
	private ImageView cursorView;
	// Cursor x offsets in pixels for the this-week and last-week tabs. initCursorAnimation
	// computes them once, and every tab switch animation uses them as its endpoints.
	private float cursorStartX = 0, cursorEndX = 0;
	private View rootView;

	// The two inflated list pages. Index 0 is this week and index 1 is last week, matching the
	// ViewPager positions and the TabClickListener arguments.
	private List<View> pageViews;
	private ListView lastWeekList, thisWeekList;
	private ImageView lastWeekRetry, thisWeekRetry;
	private LinearLayout lastWeekNoneLayout, thisWeekNoneLayout;
	private TextView lastWeekNoneText, thisWeekNoneText;
	private Button lastWeekNoneButton, thisWeekNoneButton;
	
	private CustomProgressDialog loadingDialog;
	private GuardInfoAdapter lastWeekAdapter;
	private GuardInfoAdapter thisWeekAdapter;
	private Context context;
	private long userId;
	// Read only inside getView2, so it must be set before the first show() to take effect.
	private boolean followEnabled;
	private View anchorView;

	private RoomCallbacks.UserClickListener userClickListener;
	// Key returned by MessageCenter registration. release uses it to unregister and then nulls it,
	// so a second release skips this step.
	private String subscriptionKey;
	// Created in initHandler during the first getView2 call and nulled by release, which is why
	// code that posts to it checks for null first.
	private Handler handler;

	public void setFollowEnabled(boolean followEnabled) {
		this.followEnabled = followEnabled;
	}
	
	public GoldMatchPopup(Context context, long userId, View anchorView,
			RoomCallbacks.UserClickListener userClickListener) {
		// Chains to the view constructor with the inflated popup layout. It then registers for
		// MessageCenter messages straight away, so replies to the requests sent by show() reach
		// onMsg.
		this(context, LayoutInflater.from(context).inflate(
				R.layout.kk_room_gold_match, null));
		this.context = context;
		this.userId = userId;
		this.subscriptionKey = MessageCenter.getInstance().registerListener(this);
		this.anchorView = anchorView;
		this.userClickListener = userClickListener;
	}

	public GoldMatchPopup(Context context, View aboutView) {
		super(aboutView);
		setTouchable(true);
		setOutsideTouchable(false);

		// The root view must be focusable in touch mode to receive key events, so that the back
		// key listener below can dismiss the popup.
		aboutView.setFocusableInTouchMode(true);
		aboutView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isHandler = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					StatRemark.insertPage(GoldMatchPopup.this.context, "306", "97");
					isHandler = true;
				}
				return isHandler;
			}
		});

		this.rootView = aboutView;

	}

	public View getView2() {
		// Views are built only on the first call. Later calls return at once, so listeners, pages
		// and the handler are not created twice.
		if ((this.viewPager != null)) {
			return this.viewPager;
		}

		DebugLog.info("RoomGoldMatchPop", "getView init");

		rootView.setPadding(0, AppConfig.gridWidth, 0, 0);
		rootView.findViewById(R.id.left_bt).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						StatRemark.insertPage(GoldMatchPopup.this.context, "306", "98");
					}
				});

		// On dismissal the user click listener is told to select tab 2 and show its user popup,
		// then nulled so these callbacks fire only once. release then closes the loading dialog
		// and drops the subscription and pending messages.
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (GoldMatchPopup.this.userClickListener != null) {
					GoldMatchPopup.this.userClickListener.onTabSelected(2);
					GoldMatchPopup.this.userClickListener.onUserPopupShow();
					GoldMatchPopup.this.userClickListener = null;
				}
				GoldMatchPopup.this.release();
			}
		});

		((TextView) rootView.findViewById(R.id.kk_title_text))
				.setText(R.string.kk_room_info_gold_match);
		this.viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		this.lastWeekTab = (TextView) rootView.findViewById(R.id.last_week);
		this.thisWeekTab = (TextView) rootView.findViewById(R.id.this_week);
		this.cursorView = (ImageView) rootView.findViewById(R.id.cursor);
		lastWeekTab.setOnClickListener(new TabClickListener(1));
		thisWeekTab.setOnClickListener(new TabClickListener(0));
		// initViewPager must run before the two page initializers, since they read their views
		// from pageViews.
		this.initCursorAnimation();
		this.initViewPager();
		this.initLastWeekPage();
		this.initThisWeekPage();
		// The handler is created last. Until it exists, any loading message from loadThisWeek or
		// loadLastWeek is skipped by their null checks.
		this.initHandler();

		//为关注页列表宽度变窄进行动态修改
		if(this.followEnabled)
			this.applyFollowPadding();
		
		return this.rootView;

	}
	// Requests this week's ranking (request type 1) and posts a loading message for the this-week
	// page (arg2 2). arg1 carries the loading text, but case 1 of the handler does not read it.
	private void loadThisWeek() {
		HttpManager.getInstance().requestRoomPrice(this.userId, 1);
		if (this.handler != null) {
			Message msg = this.handler.obtainMessage(1);
			msg.arg1 = R.string.kk_loading;
			msg.arg2 = 2;
			this.handler.sendMessage(msg);
		}

	}
	
	// Mirrors loadThisWeek for last week, with request type 2 and page code 1.
	private void loadLastWeek() {
		HttpManager.getInstance().requestRoomPrice(this.userId, 2);
		if (this.handler != null) {
			Message msg = this.handler.obtainMessage(1);
			msg.arg1 = R.string.kk_loading;
			msg.arg2 = 1;
			this.handler.sendMessage(msg);
		}

	}


	// Both requests go out before getView2 builds the handler, so on the first show their loading
	// messages are skipped and the explicit showLoading call below puts up the dialog instead.
	public void show() {
		loadThisWeek();
		loadLastWeek();
		this.getView2();
		setAnimationStyle(R.style.AnimationRightFade);
		update();
		showAtBottom(this.anchorView);
		this.showLoading(0);
		StatRemark.insertPage(context, "306", "99");
	}

	@Override
	public void onShow() {
		// Any pending restore is replaced by one that reapplies the fade animation style 400 ms
		// later, so several quick onShow calls lead to a single update.
		if (this.handler != null) {
			this.handler.removeMessages(5);
			this.handler.sendEmptyMessageDelayed(5, 400);
		}
	}
	
	@Override
	public void onHide() {
		// Clearing the animation style before update makes the popup hide without the fade
		// transition.
		setAnimationStyle(0);
		update();
	}

	private void initViewPager() {
		this.pageViews = new ArrayList<View>();
		// The cast requires the popup's context to be an Activity.
		LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
		// The same list layout is inflated twice, so each page gets its own ListView, retry image
		// and empty views.
		this.pageViews.add(inflater.inflate(R.layout.kk_gold_match_list, null));
		this.pageViews.add(inflater.inflate(R.layout.kk_gold_match_list, null));
		ListPagerAdapter viewPagerAdapter = new ListPagerAdapter(this.pageViews);
		this.viewPager.setAdapter(viewPagerAdapter);
		this.viewPager.setCurrentItem(0);
		this.viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private void applyFollowPadding(){
		View rootView = this.rootView.findViewById(R.id.follow_follows_attention);
		// The side inset is half the difference between AppConfig.fallbackWidth and the screen
		// width, plus 20 dp. For example, 1080 and 720 give 180 px plus the pixel value of 20 dp
		// on each side.
		int padding = (AppConfig.fallbackWidth - AppConfig.screenWidth) / 2
				+ CommonUtil.dpToPx(20.0F);
		rootView.setPadding(padding, 0, padding, 0);
		this.viewPager.setPadding(padding, 0, padding, 0);
	}
	
	private void initCursorAnimation() {
		// The free width is the screen minus 100 dp, and the offset is half of it. The start point
		// is 50 dp plus a quarter of the free width, minus half the cursor width. Worked at
		// density 2 on a 720 px screen: cursor width 66, offset (720 - 200) / 2 = 260, start 100 +
		// 130 - 33 = 197, end 197 + 260 = 457.
		float cursorWidth = 33f * AppConfig.density;
		float miXAnimationOffset = (AppConfig.screenWidth - 100f
				* AppConfig.density) / 2;

		cursorStartX = 50 * AppConfig.density + miXAnimationOffset / 2
				- cursorWidth / 2;
		DebugLog.info("RoomGoldMatchPop", "miXAnimationOffset==" + cursorStartX);
		cursorEndX = cursorStartX + miXAnimationOffset;
		// A translation from 0 with fill-after leaves the cursor resting at cursorStartX, under
		// the this-week tab, matching page 0 being selected first.
		Animation animation = new TranslateAnimation(0, cursorStartX, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(200);
		cursorView.startAnimation(animation);
	}

	private void initLastWeekPage() {

		// Page 1 is last week. Its retry image re-requests type 2 and shows the loading dialog
		// directly, without going through the handler.
		View gridView = pageViews.get(1);
		lastWeekList = (ListView) gridView.findViewById(R.id.list);
		lastWeekList.setVisibility(View.GONE);
		lastWeekAdapter = new GuardInfoAdapter(lastWeekList, this.context);
		lastWeekList.setAdapter(lastWeekAdapter);
		lastWeekAdapter.setUserClickListener(userClickListener);
		lastWeekRetry = (ImageView) gridView.findViewById(R.id.retry);
		lastWeekRetry.setImageResource(ResUtil
				.getDrawableId("kk_loading_retry_selector"));
		lastWeekRetry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HttpManager.getInstance().requestRoomPrice(userId, 2);
				lastWeekRetry.setVisibility(View.GONE);
				showLoading(0);
			}
		});

		lastWeekNoneLayout = (LinearLayout) gridView
				.findViewById(R.id.none_layout);
		lastWeekNoneText = (TextView) gridView.findViewById(R.id.none_tv);
		lastWeekNoneButton = (Button) gridView.findViewById(R.id.none_btn);
	}
	
	private void initThisWeekPage() {

		// Page 0 holds this week, and its retry image re-requests type 1.
		View gridView = pageViews.get(0);
		thisWeekList = (ListView) gridView.findViewById(R.id.list);
		thisWeekList.setVisibility(View.GONE);
		thisWeekAdapter = new GuardInfoAdapter(thisWeekList,
				this.context);
		thisWeekList.setAdapter(thisWeekAdapter);
		thisWeekAdapter.setUserClickListener(userClickListener);
		thisWeekRetry = (ImageView) gridView.findViewById(R.id.retry);
		thisWeekRetry.setImageResource(ResUtil
				.getDrawableId("kk_loading_retry_selector"));
		thisWeekRetry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HttpManager.getInstance().requestRoomPrice(userId, 1);
				thisWeekRetry.setVisibility(View.GONE);
				showLoading(0);
			}
		});

		thisWeekNoneLayout = (LinearLayout) gridView
				.findViewById(R.id.none_layout);
		thisWeekNoneText = (TextView) gridView.findViewById(R.id.none_tv);
		thisWeekNoneButton = (Button) gridView.findViewById(R.id.none_btn);
		// This page's empty state is the only one that can show the shop button. A click logs the
		// stat, clears the animation style so the popup skips its fade, and hands off to the
		// listener's shop callback.
		thisWeekNoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatRemark.insertPage(GoldMatchPopup.this.context, "306", "30603");
				if (GoldMatchPopup.this.userClickListener != null) {
					GoldMatchPopup.this.setAnimationStyle(0);
					GoldMatchPopup.this.update();
					GoldMatchPopup.this.userClickListener.onShopClick();
				}
			}
		});
	}

	private void initHandler() {
		// Overriding dispatchMessage means the direct dispatchMessage calls from onMsg and
		// showLoadError run at once on the caller's thread, while sendMessage calls are queued
		// first.
		handler = new Handler() {
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				// Loading hides the page's list and empty views. showLoading reuses a showing
				// dialog, so loading both pages still shows a single dialog.
				case 1:
					//加载中
					if (msg.arg2 == 2) {
						thisWeekList.setVisibility(View.GONE);
						thisWeekNoneLayout.setVisibility(View.GONE);
						showLoading(0);
					}

					if (msg.arg2 == 1) {
						lastWeekList.setVisibility(View.GONE);
						lastWeekNoneLayout.setVisibility(View.GONE);
						showLoading(0);
					}
					break;
				case 2: // 加载成功
					// Loaded: the list becomes visible and the shared dialog closes as soon as
					// either page succeeds, even if the other page is still loading.
					if (msg.arg2 == 1) {
						lastWeekList.setVisibility(View.VISIBLE);
						lastWeekNoneLayout.setVisibility(View.GONE);
						dismissLoading();
					}
					
					if (msg.arg2 == 2) {
						thisWeekList.setVisibility(View.VISIBLE);
						thisWeekNoneLayout.setVisibility(View.GONE);
						dismissLoading();
					}
					break;
				case 3: // 加载失败
					// Failed: only the retry image is shown, because showLoadError has already
					// closed the loading dialog.
					if (msg.arg2 == 2) {
						thisWeekList.setVisibility(View.GONE);
						thisWeekNoneLayout.setVisibility(View.GONE);
						thisWeekRetry.setVisibility(View.VISIBLE);
					}
					
					if (msg.arg2 == 1) {
						lastWeekList.setVisibility(View.GONE);
						lastWeekNoneLayout.setVisibility(View.GONE);
						lastWeekRetry.setVisibility(View.VISIBLE);
					}
					

					break;
				case 4: // 加载空

					// Empty: when the popup's user id is the logged-in user's, the self-specific
					// text is shown, otherwise the generic last-week text. The last-week page
					// keeps its button hidden in both cases.
					if (msg.arg2 == 1) {
						lastWeekList.setVisibility(View.GONE);
						lastWeekNoneLayout.setVisibility(View.VISIBLE);
						lastWeekNoneText.setVisibility(View.VISIBLE);
						if (userId == AppSettings.getInstance().getUserId()) {
							lastWeekNoneText
									.setText(R.string.kk_room_guard_my_none);
						} else {
							lastWeekNoneText.setText(context.getResources()
									.getString(
											R.string.kk_room_info_gold_match_last_none));
						}
						lastWeekNoneButton.setVisibility(View.GONE);
						dismissLoading();
					}
					
					if (msg.arg2 == 2) {
						thisWeekList.setVisibility(View.GONE);
						thisWeekNoneLayout.setVisibility(View.VISIBLE);
						thisWeekNoneText.setVisibility(View.VISIBLE);
						// For this week, the shop button appears only when viewing another user's
						// ranking.
						if (userId == AppSettings.getInstance().getUserId()) {
							thisWeekNoneText
									.setText(R.string.kk_room_guard_my_none);
							thisWeekNoneButton.setVisibility(View.GONE);
						} else {
							thisWeekNoneText.setText(context.getResources()
									.getString(
											R.string.kk_room_info_gold_match_this_none));
							thisWeekNoneButton.setVisibility(View.VISIBLE);
						}
						dismissLoading();
					}
					
					break;
				case 5:

					// Posted with a delay from onShow, this reapplies the fade style once the
					// popup has appeared.
					setAnimationStyle(R.style.AnimationRightFade);
					update();

					break;
				default:
					DebugLog.error("RoomGoldMatchPop", "undefine msg type");
				}

			}
		};
	}

	// Each step checks its field and nulls it afterwards, so repeated calls do nothing further.
	// Once the handler is null, later loading calls skip their messages.
	public void release() {
		dismissLoading();

		if (this.subscriptionKey != null) {
			MessageCenter.getInstance().unregisterListener(this.subscriptionKey);
			this.subscriptionKey = null;
		}

		if (this.handler != null) {
			this.handler.removeCallbacksAndMessages(null);
			this.handler = null;
		}

	}



	@Override
	public void onMsg(AppMessage msg) {
		DebugLog.info("RoomGoldMatchPop", "onMsg->" + msg.getMessageType());

		if (this.rootView == null)
			return;

		switch (msg.getMessageType()) {
		// The reply handled here carries rc, where 0 means success. Its lParam is the week type: 1
		// maps to the this-week page and any other value to last week. Its data is the list of
		// ranked entries.
		case 20031004: {
			long rc = msg.getRc();
			final int weekType = msg.getLParam();
			if (rc == 0L) {
				ArrayList<AnchorInfo> result = (ArrayList<AnchorInfo>) msg
						.getData();
				if (weekType == 1) {
					// An empty list is posted as message 4 so the handler shows the empty state. A
					// non-empty list goes to the adapter first and is then marked loaded.
					if (result.size() == 0 && this.handler != null) {
						Message sucMsg = this.handler.obtainMessage(4);
						sucMsg.arg2 = 2;
						this.handler.sendMessage(sucMsg);
					} else if (thisWeekAdapter != null) {
						// setData copies the entries into the adapter's own list, so clearing
						// result after the dispatch leaves the displayed rows intact.
						thisWeekAdapter.setData(result);
						Message sucMsg = this.handler.obtainMessage(2);
						sucMsg.what = 2;
						sucMsg.arg2 = 2;
						handler.dispatchMessage(sucMsg);
						result.clear();
					}
				} else {
					if (result.size() == 0 && this.handler != null) {
						Message sucMsg = this.handler.obtainMessage(4);
						sucMsg.arg2 = 1;
						this.handler.sendMessage(sucMsg);
					} else if (lastWeekAdapter != null) {
						lastWeekAdapter.setData(result);
						Message sucMsg = this.handler.obtainMessage(2);
						sucMsg.what = 2;
						sucMsg.arg2 = 1;
						handler.dispatchMessage(sucMsg);
						result.clear();
					}
				}
			} else {
				DebugLog.error("RoomGoldMatchPop", "load room list error->" + rc);
				// Week type 1 maps to page code 2, and any other value maps to page code 1, the
				// same mapping as on the success path.
				if (weekType == 1) {
					this.showLoadError(R.string.kk_load_failed, 2);
				} else {
					this.showLoadError(R.string.kk_load_failed, 1);
				}
			}
			break;
		}

		default:
			break;

		}
	}

	// week uses the page codes, 2 for this week and 1 for last week. textResId travels in arg1,
	// although case 3 only shows the retry image.
	private void showLoadError(int textResId, int week) {
		// The failure state is dispatched directly. It closes the loading dialog, hides the list
		// and the empty views and shows the retry button.
		dismissLoading();
		Message msg = handler.obtainMessage(3);
		msg.arg1 = textResId;
		msg.arg2 = week;
		handler.dispatchMessage(msg);
	}

	private void showLoading(int msg) {
		// A new dialog is created only when none is showing, so the calls from show(), the loading
		// messages and the retry buttons produce at most one dialog. A msg of 0 selects the
		// default loading text, and any other value is used as a string resource id.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = new CustomProgressDialog(context);
			if (msg == 0) {
				loadingDialog.setMessage(context.getString(R.string.kk_loading));
			} else {
				loadingDialog.setMessage(context.getString(msg));
			}
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}
	}

	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// The field is cleared even when the dialog was not showing, so the next showLoading
		// always builds a fresh dialog.
		loadingDialog = null;
	}

	// Position 0 selects this week and 1 selects last week. The stat code recorded is 30601 or
	// 30602 accordingly.
	public class TabClickListener implements View.OnClickListener {
		private int position = 0;

		public TabClickListener(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			GoldMatchPopup.this.viewPager.setCurrentItem(this.position);
			StatRemark.insertPage(GoldMatchPopup.this.context, "306",
					this.position == 0 ? "30601" : "30602");
		}
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		public void onPageSelected(int position) {
			// Selecting the page already marked as current does nothing, which keeps the cursor
			// from replaying its animation. The pager holds two pages, so position is 0 or 1.
			if (position == GoldMatchPopup.this.currentPage) {
				return;
			}
			Animation animation = null;
			switch (position) {
			// Returning to page 0 slides the cursor from the end offset back to the start offset
			// and highlights the this-week tab. Page 1 does the reverse.
			case 0:
				animation = new TranslateAnimation(cursorEndX,
						cursorStartX, 0, 0);
				thisWeekTab.setTextColor(context.getResources().getColor(
						R.color.kk_style_color));
				lastWeekTab.setTextColor(context.getResources().getColor(
						R.color.kk_EDEDED));
				break;
			case 1:
				animation = new TranslateAnimation(cursorStartX,
						cursorEndX, 0, 0);
				thisWeekTab.setTextColor(context.getResources().getColor(
						R.color.kk_EDEDED));
				lastWeekTab.setTextColor(context.getResources().getColor(
						R.color.kk_style_color));
				break;
			default:
				break;
			}
			GoldMatchPopup.this.currentPage = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursorView.startAnimation(animation);
		}

	}

	// Static list adapter for one page's ranking rows. It keeps its own copy of the entries and
	// binds each row's avatar, name, icons and amount from AnchorInfo and its UserProfile.
	public static class GuardInfoAdapter extends BaseAdapter implements
			StateListener {

		protected Context context;
		private ArrayList<AnchorInfo> items;
		protected boolean loading;
		protected int itemType;
		private RoomCallbacks.UserClickListener userClickListener;
		public GuardInfoAdapter(ListView listView, Context context) {
			this.context = context;
			items = new ArrayList<AnchorInfo>();
		}

		protected void setUserClickListener(
				RoomCallbacks.UserClickListener userClickListener) {
			this.userClickListener = userClickListener;
		}

		/**
		 * Replaces the rows with a copy of result and refreshes the list.
		 */
		protected void setData(ArrayList<AnchorInfo> result) {
			items.clear();
			items.addAll(result);
			notifyDataSetChanged();
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// View holder reuse: a row is inflated and its child views are looked up once, then
			// later binds take them from the row's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.kk_room_info_gold_match_list_item, parent,
						false);

				holder.avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
				holder.guardIcon = (ImageView) convertView.findViewById(R.id.guard_icon);
				holder.yearIcon = (ImageView) convertView.findViewById(R.id.year);
				holder.nameText = (TextView) convertView.findViewById(R.id.user_name);
				holder.moneyText = (TextView) convertView.findViewById(R.id.money);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final AnchorInfo anchor = items.get(position);

			// A null entry is logged, and the row view is returned without binding.
			if (anchor == null) {
				DebugLog.error("RoomGoldMatchPop", "GuardInfoAdapter " + position
						+ "->UserGuardInfo null");
				return convertView;
			}

			// The click listener is set again on every bind, so a recycled row opens the profile
			// of its current entry.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (userClickListener != null) {
						userClickListener.onNameClick(anchor.getUserId(),
								anchor.getNickname());
						StatRemark.insertProfileRemark(context, "306",
								"30604", anchor.getUserId());
					}
				}
			});


			int defaultAvatar;

			// Gender 1 picks the men default avatar and any other value picks the women one. The
			// default serves as the Glide placeholder, and as the image itself when there is no
			// URL.
			if (anchor.getGender() == 1) {
				defaultAvatar = ResUtil.getDrawableId("kk_head_avatar_men");
			} else {
				defaultAvatar = ResUtil.getDrawableId("kk_head_avatar_women");
			}

			if (TextUtils.isEmpty(anchor.getAvatarUrl())) {
				holder.avatar.setImageResource(defaultAvatar);
			} else {
				Glide.with(context.getApplicationContext()).load(anchor.getAvatarUrl())
				.asBitmap().placeholder(defaultAvatar).into(holder.avatar);
			}

			holder.nameText.setText(anchor.getNickname() == null ? "" : anchor
					.getNickname());
			// The guard icon is reset to transparent first, because a recycled row may still hold
			// an icon from a previous entry.
			holder.guardIcon.setImageResource(R.drawable.kk_bg_transparent);

			UserProfile userLevel = anchor.getUserLevel();
			if (userLevel == null || TextUtils.isEmpty(userLevel.getAddress())) {
				holder.yearIcon.setVisibility(View.GONE);
			} else {
				holder.yearIcon.setVisibility(View.VISIBLE);
			}

			if (userLevel == null) {
				holder.moneyText.setText("");
			} else {
				// The website value is preferred for the guard icon, and the email value is used
				// only when website is empty. When both are empty, the transparent reset stays.
				if (!TextUtils.isEmpty(userLevel.getWebsite())) {
					Glide.with(context.getApplicationContext())
							.load(userLevel.getWebsite())
							.asBitmap().placeholder(R.drawable.kk_bg_transparent)
							.into(holder.guardIcon);
				} else if (!TextUtils.isEmpty(userLevel.getEmail())) {
					Glide.with(context.getApplicationContext())
							.load(userLevel.getEmail())
							.asBitmap().placeholder(R.drawable.kk_bg_transparent)
							.into(holder.guardIcon);
				}
				// The amount text is CommonUtil.formatNumber applied to the profile's
				// getLastLoginTime value. A null profile shows an empty amount instead.
				holder.moneyText.setText(""
						+ CommonUtil.formatNumber(userLevel.getLastLoginTime()));
			}
			return convertView;
		}

		@Override
		public void onCancel() {
			this.loading = false;
			notifyDataSetChanged();
		}

		@Override
		public void onBegin() {
			loading = true;
			notifyDataSetChanged();
		}

		@Override
		public void onEnd() {
			loading = true;

			if (items != null)
				items.clear();
			items = null;

			itemType = 0;
			context = null;
		}

		class ViewHolder {
			ImageView guardIcon;
			ImageView avatar;
			ImageView yearIcon;
			TextView nameText;
			TextView moneyText;
		}
	}

	// Pager adapter over a fixed list of prebuilt pages, where each page view serves as its own
	// key object.
	public class ListPagerAdapter extends PagerAdapter {

		public List<View> pages;

		public ListPagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		/**
		 * The page view is removed from the pager but kept in pages, so it can be added again when
		 * the user swipes back.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(this.pages.get(position));
		}

		public void finishUpdate(View container) {

		}

		public int getCount() {
			return this.pages.size();
		}

		/**
		 * Each page view is inserted into the pager and returned as its key, so isViewFromObject
		 * can compare by identity.
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(this.pages.get(position), 0);
			return this.pages.get(position);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * Returning null saves no pager state.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {

		}

	}



}
