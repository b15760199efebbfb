/*
 * Shows the user's viewed-room history in a ListView backed by a RoomListAdapter. loadData counts
 * the stored room ids and, when some exist and the network is up, asks the adapter to load rooms
 * only while the reload flag in AppSettings is set. Results come back through MessageCenter to
 * onMsg, which forwards them to ActivityHandler as message 23 (rooms) or 24 (failure), and the
 * handler updates the list, the empty view and the clear button. The clear button opens a popup
 * whose first entry hands the handler to the adapter's clear dialog.
 */
package com.galmeto.meshow.viewed;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.main.liveroom.RoomListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ViewedActivity extends BaseActivity  implements MessageCenter.MessageListener{

	private String callbackKey;

	private TextView titleView;
	private ImageView leftButton, clearButton;

	/**
	 * Holds the activity only weakly, so queued messages do not keep a finished activity alive.
	 */
	private ActivityHandler handler = new ActivityHandler(this);
	private RoomListAdapter adapter;

	private AnimProgressBar loadingProgress;
	private ListView listView;
	private View noDataView;

	private RoomPopper moreMenu;
	private int dataCount;
	private int fromActivity;

	private static class ActivityHandler extends Handler {
		private WeakReference<ViewedActivity> activityRef;

		public ActivityHandler(ViewedActivity activity) {
			activityRef = new WeakReference<ViewedActivity>(activity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			ViewedActivity hallHistoryActivity = activityRef.get();
			// Messages that arrive after the activity is gone, or before the adapter exists, are
			// dropped.
			if (hallHistoryActivity == null || hallHistoryActivity.adapter == null) {
				return;
			}
			switch (msg.what) {

			case 23:
				ArrayList<RoomNode> roomList = (ArrayList<RoomNode>) msg.obj;
				// An arg1 of 0 resets dataCount; both senders in this class always pass 0.
				if (msg.arg1 == 0) {
					hallHistoryActivity.dataCount = 0;
				}

				hallHistoryActivity.loadingProgress.hideAll();
				if (roomList.size() > 0) {
					hallHistoryActivity.adapter.isListViewType(roomList.size());
					hallHistoryActivity.adapter.appendRooms(roomList);
					hallHistoryActivity.clearButton.setVisibility(View.VISIBLE);
				} else {
					hallHistoryActivity.noDataView.setVisibility(View.VISIBLE);
					hallHistoryActivity.clearButton.setVisibility(View.INVISIBLE);
				}
				break;

			// A failure sets the reload flag so the next loadData requests again; an empty list
			// gets a retry view, a filled one only a toast.
			case 24:
				AppSettings.getInstance().setNeedReloadHistory(true);
				if (hallHistoryActivity.adapter.getCount() <= 0) {
					hallHistoryActivity.showRetryView(R.string.kk_get_hall_list_fail_tips);
				} else {
					CommonUtil.showShortToastById(hallHistoryActivity, R.string.kk_get_hall_list_fail_tips);
					if (hallHistoryActivity.adapter.isLoadingMore()) {
						hallHistoryActivity.adapter.onLoadMoreFailed();
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_meshow_hall_histroy_layout);
		// The returned key is needed to unregister in onDestroy.
		callbackKey = MessageCenter.getInstance().registerListener(this);
		if (getIntent() != null) {
			fromActivity = getIntent().getIntExtra("inActivityFrom", 0);
		}
		initViews();
		loadData();
	}

	@SuppressLint("NewApi")
	private void initViews() {
		listView = (ListView) findViewById(R.id.popularity);
		clearButton = (ImageView) findViewById(R.id.clear_data);
		adapter = new RoomListAdapter(this, listView, 11, 1);
		listView.setAdapter(adapter);
		adapter.setListener(new RoomListAdapter.OnItemClickListener<RoomNode>() {

			@Override
			public void onItemClick(RoomNode item, int position) {
				if (null == item) {
					return;
				}

				// A room whose playState is 0 opens the user card instead of entering the room.
				if (item.playState == 0) {
					// 主播不在线了，
					CommonUtil.startUserCard(ViewedActivity.this, item.userId, false, false, item.avatar, item.isActor());
				} else {
					if (item.roomId > 0) {
						// Opened with inActivityFrom 1, the room entry carries a different channel
						// path.
						if(fromActivity == 1){
							item.channelPath = CommonUtil.buildChannelPath(null, "My.History.More");
						}
						AppConfig.loginCount = 18;
						CommonUtil.enterRoomInfo(ViewedActivity.this, item);
						adapter.moveRoomToFront(item);
						//增加点击房间的统计数
						StatRemark.insertRoom2Remark(ViewedActivity.this, "44", "4405", item.roomId, null, null);
					}
				}
			}
		});
		// setMotionEventSplittingEnabled exists from API 11; turning it off stops the list from
		// splitting touches across two rows at once.
		if (Build.VERSION.SDK_INT >= 11) {
			listView.setMotionEventSplittingEnabled(false);
		}
		loadingProgress = (AnimProgressBar) findViewById(R.id.loading_progress);
		noDataView = findViewById(R.id.viewed_no_data);

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatRemark.insertPage(ViewedActivity.this,"44","4402");
				showPopupMenu();
			}
		});

		titleView = (TextView)findViewById(R.id.kk_title_text);
		titleView.setText(R.string.me_history);

		leftButton = (ImageView) findViewById(R.id.left_bt);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivityCallback) callback).justLoggedIn.set(true);
				onBackPressed();
				finish();
			}
		});
	}

	@SuppressLint("InflateParams")
	private void showPopupMenu() {
		if (moreMenu == null) {
			moreMenu = new RoomPopper(findViewById(R.id.hall_history_root));
		}
		// The popup is rebuilt unless it is already showing a ViewedPopup; dismissing it clears
		// the dark foreground set below.
		if (!moreMenu.isShowing() || !(moreMenu.getContent() instanceof ViewedPopup)) {
			moreMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setContentForeground(1);
				}
			});
			moreMenu.setStatInfo("44", "60", this);
			ViewedPopup morePopup = new ViewedPopup(this);
			morePopup.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v.getId() == R.id.rootfirst) {
						if (null == handler)
							return;
						//清空浏览历史
						moreMenu.setStatInfo("44", null, ViewedActivity.this);
						StatRemark.insertPage(ViewedActivity.this, "60", "6002");
						adapter.showClearDialog(handler);
					} else if(v.getId() == R.id.rootsecond) {
						moreMenu.setStatInfo("44", null, ViewedActivity.this);
						StatRemark.insertPage(ViewedActivity.this, "60", "98");
					}
					moreMenu.dismiss();
				}
			});
			moreMenu.setContent(morePopup);
			moreMenu.showAlignedTop(0x50);
			if (adapter != null)
				setContentForeground(0);
		}
	}

	private void setContentForeground(int mode) {
		FrameLayout mLayout = (FrameLayout) findViewById(R.id.viewed_content);
		if (mode == 0) {
			mLayout.setForeground(new ColorDrawable(getResources().getColor(R.color.kk_black_50)));
		} else
			mLayout.setForeground(new ColorDrawable(getResources().getColor(R.color.transparent)));
	}

	public void loadData() {
		if (noDataView != null) {
			noDataView.setVisibility(View.GONE);
		}
		// dataCount is the number of comma-separated ids, e.g. "5,9,12" gives 3; an empty string
		// leaves the previous count.
		String strId=AppSettings.getInstance().getViewedRoomIds();
		if (!TextUtils.isEmpty(strId)) {
			String[] id=strId.split(",");
			if (id!=null) {
				dataCount=id.length;
			}
		}
		if (dataCount>0) {
			if (adapter != null) {
				if (CommonUtil.getNetworkType(this) == 0) {
					if (adapter.getCount() <= 0) {
						showRetryView(R.string.kk_load_failed);
					}
					CommonUtil.showShortToastById(this, R.string.kk_error_no_network);
				} else {
					if (adapter.getCount() <= 0) {
						loadingProgress.showLoading();
					}
					// Rooms are only requested while the reload flag is set, and the flag is
					// cleared right after the request.
					if(AppSettings.getInstance().needReloadHistory()) {
						adapter.markRefreshing();
						adapter.loadSearchedRoom();
						AppSettings.getInstance().setNeedReloadHistory(false);
					}
				}
			}
		}else {
            if (loadingProgress != null) {
                loadingProgress.hideAll();
            }
            // With no stored ids an empty room list is posted, which shows the no-data view and
            // hides the clear button.
            Message msg = handler.obtainMessage(23, 0, 0, new ArrayList<RoomNode>());
            handler.sendMessage(msg);
        }
	}

	public void showRetryView(int resId) {
		if (loadingProgress != null) {
			loadingProgress.setRetryView(resId);
			loadingProgress.setRetryClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData();
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (callbackKey != null) {
			MessageCenter.getInstance().unregisterListener(callbackKey);
		}
		// Setting the flag makes the next opening of this screen load the history again.
		AppSettings.getInstance().setNeedReloadHistory(true);
	}

	@Override
	public void onMsg(AppMessage event) {
		long rc = event.getRc();

		switch (event.getMessageType()) {
		case 10002033:
			if (rc == 0) {
				// The event's lParam goes into arg2 and its data is taken by the handler as the
				// room list.
				Message msg = handler.obtainMessage(23, 0, event.getLParam(), event.getData());
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage(24);
				handler.sendMessage(msg);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// The page name is set before super.onResume runs.
		BaseActivityCallback.pageName = "44";
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		AppSettings.getInstance().setRoomTitle(CommonUtil.buildChannelPath(null, "My.History"));
	}
}
