/*
 * Drives a panel that, in casual mode, rotates room thumbnails through a row of avatar views, and
 * otherwise shows a fallback view. Room lists arrive as MessageCenter messages, replace dataSource
 * and feed CarouselController three rooms at a time. Its Timer ticks every 3 seconds and posts
 * MSG_ROTATE to CarouselHandler, which changes views on its own thread and pulls further rooms
 * with nextOne. Short lists trigger MSG_DATA_REQUEST for the next page. dataSource is shared by
 * the timer and message paths under its own lock. onEnd stops timers, clears queued messages and
 * drops the data.
 */
package com.galmeto.meshow.main;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.apply.ApplyLiveHelper;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.struct.RoomContributorInfo;
import com.galmeto.meshow.room.struct.StreamInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CasualModePanel implements StateListener, MessageCenter.MessageListener {

	private static final String TAG = CasualModePanel.class.getSimpleName();


	/**
	 * Each instance is one carousel slot holding the room shown, its thumbnail URL and the avatar
	 * view it is drawn into, with sortIndex copied from the room's streamType.
	 */
	static class CasualMode {
		public long userId;
		public String imageUrl;
		public CircleImageView avatarView;
		public int sortIndex;

		@Override
		public String toString() {
			return "CasualMode{" +
					"userId=" + userId +
					", imageUrl='" + imageUrl + '\'' +
					", view=" + avatarView +
					'}';
		}
	}

	class CarouselController {
		CasualModePanel owner;

		/**
		 * The slots are kept in display order, and bindItems rebuilds them from each fresh record
		 * list.
		 */
		private List<CasualMode> items;
		/**
		 * The views are indexed by record position, so the list must hold at least as many views
		 * as the records passed to bindItems.
		 */
		private List<CircleImageView> avatarViews;
		private Timer rotateTimer = new Timer();
		private TimerTask rotateTask;
		private boolean running;
		/**
		 * This is the next slot to show. It is never reset, so once it reaches the slot count
		 * every later tick takes the refill branch of the handler.
		 */
		private int index;
		/**
		 * It mirrors the room currently visible, because the handler copies the URL and user id
		 * into it on each tick.
		 */
		private CasualMode currentItem = new CasualMode();

		/**
		 * A null list is ignored, so when nextThree returns null for a short dataSource the
		 * carousel stays as it was. Only the first slot is made visible. Images load at 63 dp
		 * square with the app icon as placeholder, and rotation is rescheduled.
		 */
		public void bindItems(List<RoomNode> records) {
			if (records != null) {
				items.clear();
				for (int i = 0; i < records.size(); i++) {
					RoomNode r = records.get(i);
					CasualMode mode = new CasualMode();
					mode.userId = r.userId;
					mode.imageUrl = r.roomThumbSmall;
					mode.avatarView = avatarViews.get(i);
					mode.sortIndex = r.streamType;
					items.add(mode);
					if (i == 0) {
						mode.avatarView.setVisibility(View.VISIBLE);
					}
					Glide.with(KKCommonApplication.getInstance()).load(mode.imageUrl).asBitmap().override(CommonUtil.dpToPx(63.0F), CommonUtil.dpToPx(63.0F)).placeholder(R.drawable.app_icon).into(mode.avatarView);

				}
				scheduleRotation();
			}
		}

		private void scheduleRotation() {
			// Locking on the timer makes the cancel and reschedule of each caller one unit, so two
			// callers cannot both leave a task scheduled.
			synchronized (rotateTimer) {
				if (rotateTask != null) {
					rotateTask.cancel();
				}
				rotateTask = new TimerTask() {
					@Override
					public void run() {
						rotate();
					}
				};
				// A delay of 0 fires the first tick at once, and later ticks follow every 3000 ms.
				rotateTimer.scheduleAtFixedRate(rotateTask, 0, 3000l);
			}
		}

		public void stop() {
			if (rotateTimer != null) {
				// Timer.cancel ends the timer for good, and scheduling on it afterwards throws
				// IllegalStateException, so bindItems must not run after stop.
				rotateTimer.cancel();
			}
			if (owner.handler != null) {
				owner.handler.removeCallbacksAndMessages(null);
			}
			running = false;
		}

		private void rotate() {
			// This runs on the Timer thread, so it only posts a message and leaves all view
			// changes to CarouselHandler.
			owner.handler.sendEmptyMessage(MSG_ROTATE);
		}

	}

	private static class CarouselHandler extends Handler {
		/**
		 * The reference is weak so a queued message does not keep the panel alive, and a collected
		 * panel makes handleMessage return.
		 */
		WeakReference<CasualModePanel> outerRef;

		@Override
		public void handleMessage(Message msg) {
			CasualModePanel outer = outerRef.get();
			if (outer == null) return;

			switch (msg.what) {
				case MSG_ROTATE:
					// Fewer than three slots means rotation does nothing.
					if (outer.carousel.items.size() >= 3) {
						CasualMode item1 = outer.carousel.items.get(0);
						CasualMode item2 = outer.carousel.items.get(1);
						CasualMode item3 = outer.carousel.items.get(2);
						// On the first pass one slot is shown alone and recorded. With three
						// slots, showing slot 2 raises index to 3. Slot 0 is then refilled with
						// the room from nextOne. When nextOne finds no room, the task is
						// cancelled.
						if (outer.carousel.index < outer.carousel.items.size()) {
							for (CasualMode item : outer.carousel.items) {
								item.avatarView.setVisibility(View.GONE);
							}
							outer.carousel.items.get(outer.carousel.index).avatarView.setVisibility(View.VISIBLE);
							outer.carousel.currentItem.imageUrl = outer.carousel.items.get(outer.carousel.index).imageUrl;
							outer.carousel.currentItem.userId = outer.carousel.items.get(outer.carousel.index).userId;

							outer.carousel.index++;
							if (outer.carousel.index == outer.carousel.items.size()) {
								if (item1 != null) {
									RoomNode next = outer.nextOne();
									if (next != null) {
										item1.userId = next.userId;
										item1.imageUrl = next.roomThumbSmall;

										Glide.with(KKCommonApplication.getInstance()).load(next.roomThumbSmall).asBitmap().override(CommonUtil.dpToPx(63.0F), CommonUtil.dpToPx(63.0F)).placeholder(R.drawable.app_icon).into(item1.avatarView);
									} else {
										// Cancelling the task stops the ticks, while the Timer
										// itself stays usable for a later bindItems.
										if (outer.carousel.rotateTask != null) {
											outer.carousel.rotateTask.cancel();
										}
									}
								}
							}
						} else if (item1 != null && item2 != null && item3 != null) {
							// On later passes slot 0 is shown with its stored URL and the others
							// are hidden. Then slot 0's fields take the next room, whose image is
							// loaded into slot 1's view.
							outer.carousel.currentItem.imageUrl = item1.imageUrl;
							outer.carousel.currentItem.userId = item1.userId;
							RoomNode next = outer.nextOne();

							Glide.with(KKCommonApplication.getInstance()).load(item1.imageUrl).asBitmap().override(CommonUtil.dpToPx(63.0F), CommonUtil.dpToPx(63.0F)).placeholder(R.drawable.app_icon).into(item1.avatarView);
							item1.avatarView.setVisibility(View.VISIBLE);
							item2.avatarView.setVisibility(View.GONE);
							item3.avatarView.setVisibility(View.GONE);
							if (next != null) {
								item1.userId = next.userId;
								item1.imageUrl = next.roomThumbSmall;
								Glide.with(KKCommonApplication.getInstance()).load(next.roomThumbSmall).asBitmap().override(CommonUtil.dpToPx(63.0F), CommonUtil.dpToPx(63.0F)).placeholder(R.drawable.app_icon).into(item2.avatarView);
							} else {
								if (outer.carousel.rotateTask != null) {
									outer.carousel.rotateTask.cancel();
								}
							}
						}
					}
					break;
				case MSG_DATA_REQUEST:
					// Marking the request as outstanding lets onMsg accept the reply to it.
					outer.waitingRecommend = true;
					// The CDN setting picks the stream source, and the first argument of 16 is the
					// same value onMsg compares with getLParam in the reply.
					if (!AppSettings.getInstance().isCdnEnabled()) {
						HttpManager.getInstance().requestGameStart(16, outer.pageOffset, MAX_FETCH_COUNT, false, StreamInfo.StreamSource.API, true);
					} else {
						HttpManager.getInstance().requestGameStart(16, outer.pageOffset, MAX_FETCH_COUNT, false, StreamInfo.StreamSource.CDN_NEED_GET, true);
					}
					// Offsets advance by 10 per request, going 0, 10, 20, until onMsg resets them
					// to 0 after a short reply.
					outer.pageOffset += MAX_FETCH_COUNT;
					break;
			}
		}

	}

	/**
	 * The helper is refreshed on the successful result messages in onMsg and released in onEnd.
	 */
	private ApplyLiveHelper listener;

	private CarouselController carousel;
	private CarouselHandler handler;

	// 下一页
	private static final int MSG_ROTATE = 11;
	// 获取数据
	private static final int MSG_DATA_REQUEST = 10;
	/**
	 * This is the page size of each data request and the step added to pageOffset.
	 */
	private static final int MAX_FETCH_COUNT = 10;
	/**
	 * The flag is true between a data request and the reply onMsg accepts.
	 */
	private boolean waitingRecommend;

	private RelativeLayout recommendLayout;
	private View casualView;
	private View recommendView;
	View fallbackView;

	AbsoluteLayout.LayoutParams normalLayoutParams;
	private boolean showing;
	private String listenerKey;
	/**
	 * These are MessageCenter registration keys, and onEnd unregisters each one that is set.
	 */
	private String tagKey;

	private Timer refreshTimer;
	private TimerTask refreshTask;
	/**
	 * This is the position in dataSource where the next takeRotating read starts, and it keeps
	 * counting across data replacements.
	 */
	private int rotateIndex;
	private List<RoomNode> dataSource = new ArrayList<RoomNode>();
	private int pageOffset;

	protected boolean isCasualMode() {
		// Because && binds tighter than ||, GlobalConfig.isEnabled alone turns casual mode on.
		// Otherwise both a user switch of 1 and the config flag are needed.
		return GlobalConfig.isEnabled ||
				AppSettings.getInstance().getCasualSwitch()==1 && ConfigHolder.getInstance().getConfig().isCasualEnabled();
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * Marks the panel shown and applies the layout changes that onMsg held back while it was
	 * showing.
	 */
	public void show() {
		showing = true;
		updateLayout();
	}

	public void pause() {
		// With showing false, the delayed refresh posted by onMsg applies layout changes again.
		showing = false;
	}

	private void updateDataSource(List<RoomNode> items) {
		if (items != null) {
			synchronized (dataSource) {
				dataSource.clear();
				dataSource.addAll(items);
				// A running carousel keeps its slots, and only an idle one is rebound to the next
				// three rooms.
				if (carousel != null && !carousel.running) {
					carousel.bindItems(nextThree());
				}
				DebugLog.info(TAG, "mDataSource size =>" + dataSource.size());
			}
		}
	}

	private List<RoomNode> nextThree() {
		return takeRotating(3);
	}

	private RoomNode nextOne() {
		List<RoomNode> rotating = takeRotating(1);
		if (rotating != null && rotating.size() >= 1)
			return rotating.get(0);
		else
			return null;
	}

	private List<RoomNode> takeRotating(int count) {
		// The size check runs before the lock. A count above the size returns null, as nextThree
		// does when only two rooms are held.
		if (count > 0 && count <= dataSource.size()) {
			synchronized (dataSource) {
				List<RoomNode> rotated = new ArrayList<RoomNode>();
				for (int i = 0; i < count; i++) {
					// The list is read cyclically. With 5 rooms, a rotateIndex of 4 and a count of
					// 3, the indices read are 4, 0 and 1, and rotateIndex ends at 7.
					int idx = rotateIndex%(dataSource.size());
					rotated.add(dataSource.get(idx));
					rotateIndex++;
					// Wrapping before overflow keeps the index non-negative, since a negative
					// remainder would not be a valid list index.
					if (rotateIndex == Integer.MAX_VALUE) {
						rotateIndex = 0;
					}
				}
				return rotated;
			}
		}
		return null;
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onEnd() {
		if (listenerKey != null) {
			MessageCenter.getInstance().unregisterListener(listenerKey);
		}
		if (tagKey != null) {
			MessageCenter.getInstance().unregisterListener(tagKey);
		}
		// Timers and queued messages are stopped before dataSource is nulled, because rotation
		// ticks read it through nextOne.
		if (refreshTask!=null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		if (refreshTimer!=null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		if (carousel != null) {
			carousel.stop();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (dataSource != null) {
			dataSource.clear();
			// The panel cannot take data after this point, since updateDataSource and takeRotating
			// both dereference dataSource.
			dataSource = null;
		}

		ApplyLiveHelper.release();
	}

	@Override
	public void onMsg(AppMessage msgBody) {
		switch (msgBody.getMessageType()) {
			case 10001013:
			case 40000021:
			case 40000022:
			case 40001011:
				// Only a zero result code refreshes the helper, but every one of these types still
				// falls through to the layout refresh.
				if (msgBody.getRc() == 0) {
					if (listener!=null)
						listener.refreshIfChanged();
				}
				// falls through to refresh the layout
			case 10001025:
				DebugLog.debug("jdoe", "onMsg->login or logout");
				// The showing flag is checked when the runnable runs 100 ms later, not when it is
				// posted. A panel that is showing by then keeps its layout until the next show.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isShowing()) {
							updateLayout();
						}
					}
				}, 100);
				break;
			case 20010302:
				if (msgBody.getRc() == 0) {
					// This reply feeds the carousel directly: three or more rooms replace
					// dataSource, and fewer rooms or a null list start a paged request.
					if (msgBody.getLParam() == 172) {
						// get recommend data for carousel items
						RoomContributorInfo rcInfo = null;
						Object data = msgBody.getData();
						if (data instanceof RoomContributorInfo) {
							rcInfo = (RoomContributorInfo) data;
						}
						if (rcInfo != null) {
							List<RoomNode> list = rcInfo.gifts;
							if (list != null && list.size() >= 3) {
								updateDataSource(list);
							} else {
								// try request more data
								handler.sendEmptyMessage(MSG_DATA_REQUEST);
							}
						}
					} else if (waitingRecommend && msgBody.getLParam() == 16 && !TextUtils.isEmpty(msgBody.getHParam()) && Boolean.valueOf(msgBody.getHParam()) == false) {
						// response to the recommend data request
						DebugLog.info(TAG, "recommendData is back");
						// The reply is accepted only while a request is outstanding, with an
						// lParam of 16 and an hParam that Boolean.valueOf reads as false, which is
						// any non-empty string other than "true" in any letter case. Clearing the
						// flag makes later replies that also match get ignored.
						waitingRecommend = false;
						RoomContributorInfo mainRecommendInfo = null;
						Object data = msgBody.getData();
						if (data instanceof RoomContributorInfo) {
							mainRecommendInfo = (RoomContributorInfo) data;
						}
						// This check needs more than three rooms, unlike the 172 path, and a
						// non-null gifts list. Otherwise paging restarts at offset 0.
						if (mainRecommendInfo != null && mainRecommendInfo.gifts != null && mainRecommendInfo.gifts.size() > 3) {
							updateDataSource(mainRecommendInfo.gifts);
						} else {
							pageOffset = 0;
							handler.sendEmptyMessage(MSG_DATA_REQUEST);
						}
					}
				}

				break;
		}
	}

	protected void updateLayout() {

		// INVISIBLE keeps each view's space. Non-casual mode restores normalLayoutParams and the
		// tab background, while casual mode clears the background with resource 0 and leaves the
		// layout params unchanged.
		if (!isCasualMode()) {
			casualView.setVisibility(View.INVISIBLE);
			recommendView.setVisibility(View.INVISIBLE);
			fallbackView.setVisibility(View.VISIBLE);
			recommendLayout.setBackgroundResource(R.drawable.kk_tab_live_bg);
			recommendLayout.setLayoutParams(normalLayoutParams);
		} else {
			casualView.setVisibility(View.VISIBLE);
			recommendView.setVisibility(View.INVISIBLE);
			fallbackView.setVisibility(View.INVISIBLE);
			recommendLayout.setBackgroundResource(0);
		}
	}
}
