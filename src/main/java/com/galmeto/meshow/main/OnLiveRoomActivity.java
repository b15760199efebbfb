/*
 * Shows a paged list of rooms inside a three-page ViewPager, where only the first page gets a
 * list, adapter, progress bar and empty image. onCreate builds the views, registers with
 * MessageCenter and creates the handler. It then posts either an error state (no login token or no
 * network) or a loading state followed by loadRoomList(0). Room data arrives through the
 * TypeListRequest callback in loadRoomList and through MessageCenter messages in onMsg, and both
 * paths feed the same MyFollowAdapter and switch the list, progress and empty views through the
 * handler's MSG_* codes. onDestroy unregisters the listener and nulls the adapter and handler, and
 * the request callback checks both before touching any view.
 */
package com.galmeto.meshow.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.parser.RecommendRoomParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.main.myfollow.MyFollowAdapter;
import com.galmeto.meshow.room.sns.request.TypeListRequest;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.room.widget.PageEnabledViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements MessageListener so that onMsg receives app messages; it is registered in onCreate and
 * unregistered in onDestroy using the returned key.
 */
public class OnLiveRoomActivity extends BaseActivity implements MessageCenter.MessageListener
{
	private final String tag = OnLiveRoomActivity.class.getSimpleName();
	/**
	 * Values for Message.what handled by the handler's switch; arg1 carries a string resource id
	 * that the MSG_ERROR branch shows on the retry view.
	 */
	private final int MSG_LOADING = 1;
	private final int MSG_SHOW_LIST = 2;
	private final int MSG_ERROR = 3;
	/**
	 * Read from the "goTab" extra with a default of 0. When it is 0 the tab strip shows and paging
	 * is enabled; above 0 the strip is hidden, the pager is locked on page 0 and the hot-living
	 * title is used. It is also passed to MyFollowAdapter.
	 */
	private int initialTab = 0;
	private Handler handler;
    private TextView attentionTab;
	private ImageView cursorImage;
    /**
     * Left margin that centres the cursor inside one half-screen tab slot, computed in
     * initCursorAnimation.
     */
    private float miXAnimationOffset = 0;
	private float mixAnimationMaxOffset = 0;
    private int currentPage = 0;
	private ListView listView;
	private AnimProgressBar progressBar;
	/**
	 * Trimmed user id seen at the last load; onResume compares against it to detect that a
	 * different account is now active.
	 */
	private String lastUserId;
	private ImageView emptyImageView;
	/**
	 * Key returned by registerListener, needed to unregister in onDestroy.
	 */
	private String callbackKey;
	private LinearLayout followFollowsLayout;
	private PageEnabledViewPager viewPager;
	private List<View> pageViews;
	private MyFollowAdapter followAdapter;
	/**
	 * True between onPause or onStop and the next onResume; onMsg skips adapter refreshes while it
	 * is set.
	 */
	private boolean paused;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_attention);
		if (getIntent() != null)
			initialTab = getIntent().getIntExtra("goTab", 0);
		initViews();
		callbackKey = MessageCenter.getInstance().registerListener(this);

		Message message = null;
		initHandler();
		
		// initHandler must run before this point, because every branch obtains its Message from
		// the handler.
		if(AppSettings.getInstance().getLoginToken() == null)
		{
			message = handler.obtainMessage(MSG_ERROR);
			message.arg1 = R.string.kk_login_not_yet;
			if(handler != null)
				handler.sendMessage(message);
		}
		else if(CommonUtil.getNetworkType(this) == 0)
		{
			message = handler.obtainMessage(MSG_ERROR);
			message.arg1 = R.string.kk_error_no_network;
			if(handler != null)
				handler.sendMessage(message);
		}
		else
		{
			// Trimmed so that the equality test in onResume compares like with like.
			lastUserId = AppSettings.getInstance().getUserIdValue().trim();
			if(handler != null)
			{
				message = handler.obtainMessage(MSG_LOADING);
				message.arg1 = R.string.kk_loading;
				message.arg2 = 1;
				handler.sendMessage(message);
			}
			// Requests page 0, with a page size of 20 fixed inside loadRoomList.
			loadRoomList(0); 
		}
	}

	@Override
	public void onResume()
	{
		// Set before super.onResume() runs, so the base class already sees this page name when it
		// resumes.
		if (initialTab == 4)
			BaseActivityCallback.pageName = "76";

		super.onResume();
		this.paused = false;

		String tmpUserId = AppSettings.getInstance().getUserIdValue().trim();
		// A changed user id means another account logged in. The loading state is shown, and the
		// follow list is reloaded only when initialTab is not 0.
		if (!tmpUserId.equals(lastUserId))
		{
			lastUserId = tmpUserId;
			
			if(handler != null)
			{
				Message message = handler.obtainMessage(MSG_LOADING);
				message.arg1 = R.string.kk_loading;
				message.arg2 = 1;
				handler.sendMessage(message);
			}
			if (initialTab != 0)
				followAdapter.reloadFollows(initialTab);

		}
	}
	
	@Override
	public void onPause()
	{
		this.paused = true;
		super.onPause();
	}

	@Override
	public void onStop()
	{
		DebugLog.info(tag, "==>onStop");
		this.paused = true;
		if(followAdapter != null)
			followAdapter.onBegin();
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		MessageCenter.getInstance().unregisterListener(callbackKey);
		callbackKey = null;
		listView.setAdapter(null);
		listView = null;

		progressBar = null;
		if (followAdapter != null)
		{
			followAdapter.onEnd();
			followAdapter = null;
		}

		// Queued messages are removed before the handler is nulled, so that a pending message
		// cannot reach dispatchMessage after listView and progressBar have been set to null.
		if(handler != null)
		{
			handler.removeMessages(MSG_LOADING);
			handler.removeMessages(MSG_LOADING);
			handler.removeMessages(MSG_LOADING);
			handler.removeMessages(MSG_SHOW_LIST);
			handler.removeMessages(MSG_ERROR);
			handler = null;
		}
	}

	/**
	 * Always uses MSG_ERROR and calls dispatchMessage directly instead of queueing, so the retry
	 * view is in place before this method returns.
	 */
	private void sendStateMessage(int res, int showProgress) 
	{
		Message msg = handler.obtainMessage(MSG_ERROR);
		msg.arg1 = res;
		msg.arg2 = showProgress;
		handler.dispatchMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private void initHandler()
	{
		// Overrides dispatchMessage instead of handleMessage, so both queued sendMessage calls
		// (delivered by the Looper) and direct dispatchMessage calls pass through this switch.
		handler = new Handler() 
		{
			@Override
			public void dispatchMessage(Message msg) 
			{
				switch (msg.what) 
				{
				case MSG_SHOW_LIST:
					listView.setVisibility(View.VISIBLE);
					progressBar.hideAll();
					break;
				case MSG_LOADING:
					listView.setVisibility(View.GONE);
					emptyImageView.setVisibility(View.GONE);
					progressBar.showLoading();
					break;
				case MSG_ERROR:
					listView.setVisibility(View.GONE);
					emptyImageView.setVisibility(View.GONE);

					// The retry click reloads the follows with argument 4 and immediately shows
					// the loading animation again.
					progressBar.setRetryView(msg.arg1);
					progressBar.setRetryClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							if(followAdapter != null)
								followAdapter.reloadFollows(4);
							progressBar.showLoading();
						}
					});
					break;
				default:
					DebugLog.error(tag, "undefine msg type");
					break;
				}
			}
		};
	}

	private void initViews()
	{
		final TextView titleView = (TextView) findViewById(R.id.kk_title_text);
		titleView.setText(R.string.tab_title_my_attention);
		// Sets justLoggedIn on the base callback before leaving through onBackPressed.
		ImageView imageleft = (ImageView) findViewById(R.id.left_bt);
		imageleft.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				((BaseActivityCallback)callback).justLoggedIn.set(true);
				onBackPressed();
			}
		});
		findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);
		followFollowsLayout = (LinearLayout) findViewById(R.id.follow_follows_attention);
		attentionTab = (TextView) findViewById(R.id.follow_attention);
		// Only one tab view gets a click listener, and it always selects page 0.
		attentionTab.setOnClickListener(new TabClickListener(0));

		initCursorAnimation();

		initViewPager();
		initFollowList();

		// This runs after initViewPager, because the branch needs viewPager to lock or unlock
		// paging.
		if(initialTab > 0)
		{
			followFollowsLayout.setVisibility(View.GONE);
			viewPager.setPageEnabled(false);
			viewPager.setCurrentItem(0);
			titleView.setText(R.string.tab_title_hot_living);
		}
		else
		{
			followFollowsLayout.setVisibility(View.VISIBLE);
			viewPager.setPageEnabled(true);
		}
	}

	private void initFollowList() 
	{
		// Only page 0 is bound to a list and adapter; the other two inflated pages are not bound
		// here.
		View view = pageViews.get(0);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setVisibility(View.GONE);
		followAdapter = new MyFollowAdapter(listView, this, initialTab);
		listView.setAdapter(followAdapter);

		// The adapter reports a page number through this listener, and that number goes straight
		// to loadRoomList as pageNum.
		followAdapter.setCountListener(new MyFollowAdapter.OnCountChangeListener() {
			@Override
			public void onCountChanged(int count) {
				loadRoomList(count);
			}
		});

		progressBar = (AnimProgressBar) view.findViewById(R.id.progress);
		emptyImageView = (ImageView) view.findViewById(R.id.none_img_view);
		emptyImageView.setImageResource(R.drawable.kk_attention_focus_prompt);


	}
	
	private void loadRoomList(int pageNum)
	{
		// Submits an asynchronous request for page pageNum with 20 rooms per page; the result
		// arrives in onResult.
		TaskRegistry.getInstance().submit(new TypeListRequest(new ResultCallback<RecommendRoomParser>(){
			@Override
			public void onResult(RecommendRoomParser result) {
				// Both fields are nulled in onDestroy, so a response that arrives after the
				// activity is destroyed is dropped here.
				if (followAdapter == null || handler == null)
					return;

				long code = result.getCode();
				if (code == 0) {
					ArrayList<RoomNode> room_list = result.getRoomList();
                    DebugLog.info(tag, "get room list size = " + room_list.size());
					// With an empty list only the empty-state image appears; the adapter is not
					// updated.
					if (room_list.size() == 0) {
						emptyImageView.setVisibility(View.VISIBLE);
					} else {
						emptyImageView.setVisibility(View.GONE);
					}
					if (room_list.size() > 0) {
						// Every room is stamped with the channel path for this entry point before
						// it reaches the adapter.
						tagRoomList(room_list, CommonUtil.buildChannelPath(null, "Home.Floating.LiveDynamic"));
                        final int count = result.getTotalCount();
                        // total number of pages of 20 rooms, rounded up
                        final int pageTotal = (count % 20) == 0 ? (count / 20) : (count / 20 + 1);
						// For example, count 45 gives 45 % 20 = 5, so pageTotal = 2 + 1 = 3, while
						// count 40 gives exactly 2.
						followAdapter.setMaxPage(pageTotal);
						followAdapter.setFollowList(room_list);

					}

					// Dispatched synchronously, so the list is made visible and the progress bar
					// hidden even when the result was empty.
					Message stateMsg = handler.obtainMessage(MSG_SHOW_LIST);
					stateMsg.what = MSG_SHOW_LIST;
					stateMsg.arg2 = 1;
					handler.dispatchMessage(stateMsg);

					room_list.clear();
				} else {
					DebugLog.error(tag, "load room list error->" + code);
					// When the adapter is in its secondary loading state, the list is cleared and
					// a toast shows the error text for the code; otherwise the full-page retry
					// view replaces the list.
					if (followAdapter.isLoading2()) {
						followAdapter.setFollowList((ArrayList<RoomNode>) null);
						CommonUtil.showShortToast((Context) OnLiveRoomActivity.this, ErrorMessages.getErrorMessage(code));
					} else {
						sendStateMessage(R.string.kk_load_failed, 1);
					}
				}
			}
		},pageNum,20));

	}

	private void initCursorAnimation()
	{
		cursorImage = (ImageView) findViewById(R.id.cursor);

		// The cursor is 75 dp wide and each tab slot is half the screen. For density 2 and screen
		// width 720, cursorWidth is 150, the slot is 360, the offset is (360-150)/2 = 105 and the
		// max offset is 150 + 315 = 465.
		float cursorWidth = 75 * AppConfig.density;
		float cursorBarWidth = AppConfig.screenWidth / 2;

		miXAnimationOffset = (cursorBarWidth - cursorWidth) / 2;

		DebugLog.info(tag, "miXAnimationOffset==" + miXAnimationOffset);
		mixAnimationMaxOffset = cursorWidth + miXAnimationOffset * 3;

		// Slides the cursor from x 0 to the centring offset over 200 ms; setFillAfter keeps it at
		// the end position.
		Animation animation = new TranslateAnimation(0, miXAnimationOffset,
												0, 0);
		animation.setFillAfter(true);
		animation.setDuration(200);
		cursorImage.startAnimation(animation);
	}

	@SuppressLint("InflateParams")
	private void initViewPager() 
	{
		viewPager = (PageEnabledViewPager) findViewById(R.id.viewPager);

		pageViews = new ArrayList<View>();

		LayoutInflater inflater = getLayoutInflater();

		// Three pages are inflated from the same layout and handed to ListPagerAdapter in this
		// order.
		pageViews.add(inflater.inflate(R.layout.kk_my_follow, null));

		pageViews.add(inflater.inflate(R.layout.kk_my_follow, null));

		pageViews.add(inflater.inflate(R.layout.kk_my_follow, null));

		viewPager.setAdapter(new ListPagerAdapter(pageViews));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * Changes the given nodes in place and returns the same list. A null or empty list, or an
	 * empty channel, is returned unchanged.
	 */
	private ArrayList<RoomNode> tagRoomList(ArrayList<RoomNode> roomList, String channelSource) 
	{
		if (roomList == null || roomList.size() == 0 || TextUtils.isEmpty(channelSource))
			return roomList;

		for (int i = 0, size = roomList.size(); i < size; i++)
		{
			final RoomNode roomNode = roomList.get(i);
			roomNode.channelSource = channelSource;
		}
		return roomList;
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}

	@Override
	public void onMsg(AppMessage msg)
	{
		DebugLog.verbose(tag, "onMsg->" + msg.getMessageType());
		switch (msg.getMessageType()) 
		{
		// Refreshes the adapter only for a zero result code and only while the screen is not
		// paused.
		case 202: {
			if(msg.getRc() == 0 && followAdapter != null)
			{
				if(!paused)
					followAdapter.notifyDataSetChanged();
			}
		}
			break;
		case 10001013:
		case 40000021:
		case 40000022:
			// Result code 402101 while this activity is on top opens the secure-login flow and
			// returns before the normal login handling.
			if (msg.getRc() == 402101L
					&& CommonUtil.isActivityTop(this)) {
				RoomCommonUtils.openSafeLogin(this,
						(AbnormalLoginParam) msg.getData());
				return;
			}
			long rc = msg.getRc();
			Message message;
			// After a successful login the follows are reloaded with argument 1, but only when the
			// list is not already showing.
			if(rc == 0 )
			{
				if(listView.getVisibility() != View.VISIBLE)
				{
					DebugLog.info(tag, "after the login and to get room list");
					message = handler.obtainMessage(MSG_LOADING);
					message.arg1 = R.string.kk_loading;
					handler.sendMessage(message);
					listView.setVisibility(View.GONE);
					followAdapter.reloadFollows(1);
				}
				else
					DebugLog.info(tag, "the roomList is shown");
			}
			else
			{
				DebugLog.error(tag, "login failed->" + rc);
				message = handler.obtainMessage(MSG_ERROR);
				message.arg1 = R.string.kk_login_not_yet;
				if(handler != null)
					handler.sendMessage(message);
			}

			break;

		// Same flow as loadRoomList's callback, but with a different channel path. The maximum
		// page comes from LParam as is, without the division by 20.
		case 10003003:
			if(msg.getHParam() != null)
			{
				rc = msg.getRc();
				if (rc == 0) 
				{
					ArrayList<RoomNode> room_list = (ArrayList<RoomNode>) msg.getData();
					DebugLog.info(tag, "get room list size = "
							+ room_list.size());
					if(room_list.size() == 0)
					{
						emptyImageView.setVisibility(View.VISIBLE);
					}
					else
					{
						emptyImageView.setVisibility(View.GONE);
					}
					if (room_list.size() > 0 ) {
						tagRoomList(room_list, CommonUtil.buildChannelPath(null, "My.Follow.More"));

						final int count = msg.getLParam();
						followAdapter.setMaxPage(count);
						followAdapter.setFollowList(room_list);

					}

					Message stateMsg = handler.obtainMessage(MSG_SHOW_LIST);
					stateMsg.what = MSG_SHOW_LIST;
					stateMsg.arg2 = 1;
					handler.dispatchMessage(stateMsg);

					room_list.clear();

				} else {
					DebugLog.error(tag, "load room list error->" + rc);
					if(followAdapter.isLoading2())
					{
						followAdapter.setFollowList((ArrayList<RoomNode>)null);
						CommonUtil.showShortToast((Context) OnLiveRoomActivity.this, ErrorMessages.getErrorMessage(rc));
					}
					else
						sendStateMessage(R.string.kk_load_failed, 1);
				}
			}
			break;
		}
	}
	
	/**
	 * Moves the pager to the page index fixed at construction.
	 */
	public class TabClickListener implements View.OnClickListener 
	{
		private int tabIndex = 0;

		public TabClickListener(int i) 
		{
			tabIndex = i;
		}

		@Override
		public void onClick(View v) 
		{
			viewPager.setCurrentItem(tabIndex);
		}
	}
	
	public class PageChangeListener implements ViewPager.OnPageChangeListener 
	{

		@Override
		public void onPageScrollStateChanged(int state) 
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
		{
		}

		@Override
		public void onPageSelected(int position) 
		{
			if (position == currentPage)
			{
			}
		}
	}

/**
 * Pages come from a fixed list of views. instantiateItem adds the view at index 0 of the container
 * and returns the view itself as the key, which is why isViewFromObject can compare by identity.
 * destroyItem removes that same view so it can be added again later.
 */
public class ListPagerAdapter extends PagerAdapter 
{
	public List<View> pages;

	public ListPagerAdapter(List<View> lv) 
	{
		this.pages = lv;
	}

	@Override
	public int getCount() 
	{
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) 
	{
		((ViewPager) container).removeView(pages.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position)
	{
		((ViewPager) container).addView(pages.get(position), 0);
		return pages.get(position);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) 
	{
	}

	@Override
	public Parcelable saveState() 
	{
		// Returning null means the pager saves no adapter state, so restoreState has nothing to
		// restore.
		return null;
	}

	@Override
	public void startUpdate(View container) 
	{
	}

	@Override
	public void finishUpdate(View container) 
	{
	}
}
}
