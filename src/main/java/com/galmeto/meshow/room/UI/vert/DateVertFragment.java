/*
 * Runs the vertical date room screen, where users take numbered seats beside a host. initManagers
 * builds the rank header, the date room manager and the guard popup manager, and the base class's
 * factory hooks are overridden so that this room gets its own gift, chat, bottom bar, menu and
 * info views. createRoomPresenter wraps the base socket listener, and most of its server events
 * are posted to mainHandler4 and routed into dateManager's seat model, panel and state controller.
 * Taking a seat as the current user pauses the app state and disables TimeSlot. Leaving the seat
 * or destroying the fragment restores both.
 */
package com.galmeto.meshow.room.UI.vert;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.room.parser.GiftMessageParser;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.room.friend.FriendListManager;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.TimeSlot;
import com.galmeto.kkcommon.struct.TimedStats;
import com.galmeto.kkcommon.struct.TimelineItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DownloadManager2;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.AbstractVertAction;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseVertRoomFragment;
import com.galmeto.meshow.room.UI.hori.RunwayRankView;
import com.galmeto.meshow.room.UI.vert.mgr.BottomBarController;
import com.galmeto.meshow.room.UI.vert.mgr.DateRoomManager;
import com.galmeto.meshow.room.UI.vert.mgr.LogoPanel;
import com.galmeto.meshow.room.UI.vert.mgr.RankPopupManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomAudienceManager;
import com.galmeto.meshow.room.UI.vert.mgr.RecordEmojiBar;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomContentManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomDialogManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomDialogManager2;
import com.galmeto.meshow.room.UI.vert.mgr.RoomGiftManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomPanelPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomPopupManager;
import com.galmeto.meshow.room.UI.vert.mgr.SimpleRoomPanel;
import com.galmeto.meshow.room.UI.vert.mgr.StealthMenuManager.MenuItem;
import com.galmeto.meshow.room.UI.vert.mgr.StealthMenuManager.MenuItemsBuilder;
import com.galmeto.meshow.room.UI.vert.mgr.VertGameLayoutManager;
import com.galmeto.meshow.room.UI.vert.mgr.date.DateGiftPanel;
import com.galmeto.meshow.room.UI.vert.mgr.date.DateSeatPanel;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomFollowBar;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomInfoView;
import com.galmeto.meshow.room.chat.GiftComboMessage;
import com.galmeto.meshow.room.chat.GiftWinChatItem;
import com.galmeto.meshow.room.poplayout.EmojiPopup;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;
import com.galmeto.meshow.room.sns.listener.DateSocketListener;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DateVertFragment extends BaseVertRoomFragment<LogoPanel>{
	/**
	 * Holds the listener built by createRoomPresenter and is replaced each time that method runs.
	 */
	private DateSocketListener snsCallback;
	/**
	 * Created in initManagers. Many socket handlers below dereference it without a null check, so
	 * they rely on initManagers having run first.
	 */
	protected DateRoomManager dateManager;
	/**
	 * Filled lazily by ensureMenuManager with a VertGameLayoutManager. It stays null until then,
	 * and createSeatListener returns it as it is.
	 */
	protected LogoPanel menuManager;
	protected RecordEmojiBar seatManager;
	protected RunwayRankView rankHeader;
	/** The header's rank and guard entries' popups, as the other rooms have them. */
	protected RoomPopupManager guardMgr;
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.kk_date_vert_fragment,parent,false);
	}

	/**
	 * Returns the field as it is, so callers get null before initManagers has run.
	 */
	public DateRoomManager createMicListener() {
		return dateManager;
	}

	@Override
	protected void initManagers() {
		super.initManagers();
		// TimeSlot's class-level state is reset on every init, after the base managers are set up.
		TimeSlot.reset();
		
		// An anonymous subclass that pins the header's page type to 1.
		rankHeader = new RunwayRankView(
				getRoom(), rootView, getRoomId(), getRoomType(), roomHelper) {
			@Override
			public int getPageType() {
				return 1;
			}
		};
		
		// roomListener is a field initialised at declaration, so it is already non-null when it is
		// passed here.
		dateManager = new DateRoomManager(getRoom(), this, getRootView(), getSurfaceView(), popupHelper, roomListener);
		guardMgr = new RoomPopupManager(getRoom(), getRoomController(), rootView, popupHelper, createGuardListener());
		
		// The menu is built once here and rebuilt whenever the current user joins or leaves a seat
		// and whenever onKeyboardHide runs.
		menuMgr.setMenuItems(this.buildMenuItems());
		
		if (giftPanelMgr != null) {
			giftPanelMgr.setHidden(true);
		}
		// These prefetches are repeated by the socket callbacks: onMicReset reloads the dance
		// list, hats and friends, and onMicClosed reloads the packages.
		DownloadManager2.getInstance().fetchDanceList();
		FriendListManager.getInstance().loadHats();
		FriendListManager.getInstance().loadFriends();
		DownloadManager2.getInstance().fetchPackages();
	}
	
	@Override
	protected void openRightPop() {
		guardMgr.showRightPop(getRoomId(), 0, true, true);
	}

	@Override
	protected void onRoomEnter() {
		guardMgr.showUserPop(getRoomId());
	}

	@Override
	protected RoomAudienceManager createWaveMgr() {
		return new RoomAudienceManager(getRoom(), rootView, createNobleListCallback());
	}

	/** The guard popups' taps: a name opens the user's card, the buy's recharge and shop open theirs. */
	private RoomCallbacks.UserClickListener createGuardListener() {
		return new RoomCallbacks.UserClickListener() {
			@Override
			public boolean requiresLogin() {
				return isLoginRequired();
			}

			@Override
			public void onRoomUser(long userId) {
				guardMgr.showUserPop(userId);
			}

			@Override
			public void onTabSelected(int tab) {
			}

			@Override
			public void onShopClick() {
				openShopWebview(getRoomId(), 2);
			}

			@Override
			public void onTabChanged(int tab, boolean isOpen) {
			}

			@Override
			public void onPaymentClick() {
				// The payment screen only opens while giftMgr reports no gift sent. The pending
				// tag "304" is stored before it starts, so that it is set by the time payment
				// runs.
				if (!giftMgr.isGiftSent()) {
					CommonSettings.getInstance().setPendingTag("304");
					CommonUtil.startPaymentMethodsForRoom(getRoom(), getRoomId());
				}
			}

			@Override
			public void onUserPopupShow() {
			}

			@Override
			public void onSubPopupShow() {
			}

			@Override
			public void onRightPopupDismiss() {
			}

			@Override
			public void onNameClick(long userId, String name) {
				showUserCard(userId, AppSettings.getInstance().isSelfUser(userId));
			}
		};
	}

	@Override
	protected RoomCallbacks.GiftPopListener getMenuListener() {
		return new RoomCallbacks.GiftPopListenerWrapper(super.getMenuListener()) {
			@Override
			public boolean isBusy() {
				// While the current user is seated this shows a toast and reports busy. A null
				// dateManager or a user without a seat falls through to the wrapped listener's
				// answer.
				if(dateManager != null && dateManager.getDateManager().isSelfOnSeat()){
					CommonUtil.showShortToastById(getContext(), R.string.kk_date_no_mys);
					return true;
				}
				return super.isBusy();
			}
			
		};
	}

	@NonNull
	@Override
	protected RankPopupManager createPopMgr() {
		// The rank popup gets null as its second argument, with the flags false and true.
		return new RankPopupManager(getRoom(), null, this.getPopLayoutListener(), popListener, roomInfo, popupHelper, false, true);
	}
	
	@Override
	protected RoomMemMenuPop.ActionListener getPopLayoutListener() {
		RoomMemMenuPop.ActionListener baseListener = super.getPopLayoutListener();
		return new RoomMemMenuPop.DelegatingActionListener(baseListener){
			@Override
			public void onPkAreaClick(long userId){
				// The member menu's PK-area tap is reused in this room to send an invite to that
				// user and to record a page stat.
				sendInvite(userId);
				StatRemark.insertPage("303","30316");
			}
		};
	}
	
	@Override
	protected boolean onChatSpanAction(int span, long id, String text, boolean isLaunch, String jumpTo) {
		// For span 5 the result comes from the seat model: true if the id is seated or equals the
		// room id. For example, the host's id returns true even without a seat. With a null
		// dateManager, span 5 falls through to the base handling.
		switch (span) {
		case 5:
			if (dateManager != null) {
				return dateManager.getDateManager().containsUser(id) || id == getRoomId();
			}
			break;
		}
		return super.onChatSpanAction(span, id, text, isLaunch, jumpTo);
	}
	
	@Override
	protected void onUserReportAction(long userId, String sourceName, String roomName) {
		// A report goes ahead only when dateManager is null, the user is seated, or the user is
		// the room id; any other user gets the limit toast instead. For seated users the source
		// name is rewritten from their seat, and the last matching seat wins.
		if(dateManager==null || dateManager.getDateManager().containsUser(userId) || userId == getRoomId()){
			getPopLayoutListener().onCancel();
			if (dateManager != null) {
				for (TimelineItem item : dateManager.getDateManager().getSeats()) {
					if (userId == item.getUserId()) {
						if (item.isSpecial()) {
							sourceName = getString(R.string.kk_tyrant_guest);
						} else {
							// The sum is evaluated before the string concatenation, so position 2
							// yields "3" followed by the guest label.
							sourceName = item.position + 1 + getString(R.string.kk_pos_guest);
						}
					}
				}
			}
			DateRoomManager.reportUser(userId, sourceName, roomName);
			
			return;
		}

		CommonUtil.showShortToast(getRoom(), getString(R.string.kk_date_room_gift_limit_tip));
	}

	@Override
	protected List<MenuItem> buildMenuItems() {
		// The order here becomes the menu order. Gold task (id 9) appears only when the config
		// state is 1, followed by red package (4), wish (11), any extra items, report (7) and the
		// tail items.
		MenuItemsBuilder list = new MenuItemsBuilder();
		
		list.reset();
		if(ConfigHolder.getInstance().getConfig().getGoldTaskState() == 1) {
			list.add(new MenuItem(9, ResUtil.getStringById(R.string.kk_room_menutitle_gold_task), R.drawable.kk_room_menu_gold_task,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							menuListener.openGoldTask();
						}
					}));
		}
		list.add(new MenuItem(4, ResUtil.getStringById(R.string.kk_room_menutitle_redpackage), R.drawable.kk_room_menu_redpackage,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatRemark.insertRoomPage("310", "31003", getRoomId(), null);
						// The menu is released before the red packet opens, so the packet does not
						// appear over an open menu.
						menuMgr.release();
						RoomCommonUtils.openRedPacket(getRoom(), getRoomId(), getRoomType());
					}
				}));

		list.add(new MenuItem(11, ResUtil.getStringById(R.string.kk_room_menutitle_wish),
				R.drawable.kk_room_menu_wish, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuListener.openWish();
			}
		}));
		addExtraMenuItems(list);
		
		list.add(new MenuItem(7, ResUtil.getStringById(R.string.kk_room_menutitle_report), R.drawable.kk_room_menu_report,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menuListener.openReport();
					}
				}));
		
		addTailMenuItems(list);
		return list.build();
	}

	@Override
	protected LogoPanel ensureMenuManager()
	{
		// Creates the manager once and returns the same instance on every later call.
		if (menuManager == null)
		{
			menuManager = new VertGameLayoutManager(getRoom(), getRootView());
		}

		return menuManager;
	}
	
	public LogoPanel createSeatListener() {
		return menuManager;
	}
	
	@Override
	protected SimpleRoomPanel createRoomMenuMgr(View rootView) {
		// The callback's only action is to request entry into the current room id.
		SeatActionCallback callback = new SeatActionCallback(chatActionListener){

			@Override
			public void execute() {
				requestEnterRoom(getRoomId());
				
			}
			
		};
		
		return new RoomContentManager(getRoomController(), this.getActivity(), rootView, callback);
	}

	@Override
	protected RoomPanelPresenter createUserInfoMgr(View rootView, RoomCallbacks.LiveEventListener liveEventListener, final Context cxt)
	{
		return new RoomPanelPresenter(rootView, liveEventListener, cxt)
		{
			@Override
			protected RoomInfoView createView() {
				// This room's info area uses a RoomFollowBar in place of the presenter's default
				// view.
				return new RoomFollowBar();
			}
		};
	}
	
	@Override
	protected BottomBarController createBannerMgr()
	{
		// Of the bottom bar's taps, the mic switch is ignored, record toggles dateManager's mic,
		// and emoji opens the dance popup.
		RoomCallbacks.BottomBarCallbackWrapper hostActionCallback = new RoomCallbacks.BottomBarCallbackWrapper(liveEventListener) {

			@Override
			public void onMicSwitchClick() {
			}

			@Override
			public void onRecordClick() {
				dateManager.toggleMic();
			}

			@Override
			public void onEmojiClick() {
				StatRemark.insertPage("319", "31913");
				EmojiPopup popDance = new EmojiPopup(getRoom(), getRoomController());
				popupHelper.setContent(popDance);
				popupHelper.showAlignedTop(Gravity.BOTTOM);
				// The emojis are filled in after the popup is shown, from whatever dance list the
				// prefetches have downloaded so far.
				popDance.setEmojis(DownloadManager2.getInstance().getDanceList());
			}
			
		};
		
		// This is the only assignment of seatManager. Handlers that use it without a check, such
		// as onMicRoleChanged, the user-keyed onMicStateChanged and the onKeyboardHide runnable,
		// depend on this method having run.
		seatManager = new RecordEmojiBar(getRoom(), rootView, hostActionCallback);
		return seatManager;
	}

	/**
	 * Returns the bottom bar field as it is and does nothing to any panel.
	 */
	public RecordEmojiBar showVideoPanel() {
		return seatManager;
	}

	@Override
	protected RoomGiftManager createGiftMgr()
	{
		return new DateGiftPanel(getRoom(), rootView, this.createRoomMgrListener(), popupHelper, tipDialog, getRoomId(), getRoomType(), getRoomController());
	}

	@Override
	protected RoomCallbacks.MgrHolder createRoomMgrListener() {
		// Wraps the base holder so that gift components can reach dateManager. The follow, attach
		// and detach hooks are left empty.
		return new RoomCallbacks.MgrHolder(super.createRoomMgrListener()){

			@Override
			public DateRoomManager getDateRoomManager() {
				return dateManager;
			}

			public void onFollowChanged(boolean b) {
				
			}

			@Override
			public void onAttach() {
				
			}

			@Override
			public void onDetach() {
				
			}
			
		};
	}
	
	@Override
	protected void onRoomLeave(){
		super.onRoomLeave();
		StatRemark.insertPage("319", "31910");
	}
	
	@Override
	protected void onPhotoLoaded(RoomNode roomInfo, Bitmap bitmap) {
		// Loading the room photo refreshes the date room whether it succeeds or fails, and the
		// bitmap itself is not used.
		if (dateManager != null)
			dateManager.onRoomChange();
	}

	@Override
	protected void onPhotoLoadFailed(RoomNode roomInfo, Bitmap bitmap) {
		if (dateManager != null)
			dateManager.onRoomChange();
	}
	
	@Override
	protected void updateRankTitle(final long amount) {
		// The update is posted to mainHandler4. Room type 12 shows the fixed rank title, and every
		// other type shows the amount.
		mainHandler4.post(new Runnable() {
			@Override
			public void run() {
				if (getRoomType() == 12) {
					rankHeader.rankText.setText(R.string.kk_room_rank_title);
				} else {
					rankHeader.showRankMoney(amount);
				}
			}
		});
	}

	@Override
	public int getTopMarginOffset() {
		// Room type 9 gets no offset; every other type gets 166 dp converted to pixels for the
		// current context.
		return getRoomType() == 9 ? 0 : CommonUtil
				.dpToPxCtx(getRoom(), 166.0F);
	}
	
	@Override
	public void onPause2() {
		super.onPause2();
		// Clears the date panel on every pause, and assumes dateManager exists by then.
		dateManager.clearDatePanel();
	}

	@Override
	public void onRoomInfoInited() {
		super.onRoomInfoInited();
		// Lays out the room as if the visible height were three quarters of the width; a width of
		// 1080 gives a height of 810.
		onKeyboardHide(AppConfig.screenWidth, (int)(AppConfig.screenWidth * 3.0f/4));
	}
	
	@Override
	public void onKeyboardHide(int w,int h){
		// Full screen means a height above 0.7 × fallbackWidth; with 1920, the threshold is 1344,
		// so a height of 810 is not full screen.
		if (h > AppConfig.fallbackWidth * 0.7) { // 判断是否为全屏模式
			isFullScreen = true;
		} else {
			isFullScreen = false;
		}

		// Both branches set the same top margin, and only the bottom margin differs. For example,
		// 1920 − 810 − 498 − 100 (gridWidth) gives a bottom margin of 512.
		if (isFullScreen) {
			topMargin = getTopMarginOffset();
			bottomMargin = 0;
		} else {
			topMargin = getTopMarginOffset();
			bottomMargin = AppConfig.fallbackWidth - h - topMargin - AppConfig.gridWidth;
		}

		DebugLog.debug("hsw", "onSurfaceViewChanged isFull=" + isFullScreen + ",top=" + topMargin
				+ ",bottom=" + bottomMargin + ",h=" + h + ",w="+w);
		
		mainHandler4.post(new Runnable()
		{
			@Override
			public void run()
			{	
				// The menu and list height are recomputed inside the posted runnable, so they use
				// the margins as they stand when it runs.
				menuMgr.setMenuItems(buildMenuItems());
				
				DebugLog.debug("hsw", "0124=== show Video onSurfaceViewChanged");
				
				if (bottomMargin > 0) {
					// The list gets the bottom margin minus the bottom bar's height, or minus 50
					// dp while that height is still 0. For example, 512 − 150 gives 362. With no
					// positive margin, the list falls back to 225 dp.
					topBarMgr.setListHeight(bottomMargin - (seatManager.getBottomLayoutHeight()==0?CommonUtil.dpToPxCtx(getRoom(), 50.0F):seatManager.getBottomLayoutHeight()));
				}else {
					topBarMgr.setListHeight(CommonUtil.dpToPx(225.0F));
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Undoes any pause left by a self seat, so the app state and TimeSlot are not left
		// disabled after the fragment is gone.
		hideVideoPanel();
		if (dateManager != null)
			dateManager.onFragmentDestroy();
		
		if(chatMgr!=null){
			chatMgr.onDestroy2();
		}
		DebugLog.info("DateVertFragment", "onDestroy");
	}

	/**
	 * Marks the app paused and disables TimeSlot. onSeatJoined calls it for the current user, and
	 * hideVideoPanel reverses both steps.
	 */
	private void initLoadingDialog() {
		KKCommonApplication.getInstance().markPaused();
		TimeSlot.setEnabled(false);
	}
	
	/**
	 * Marks the app resumed and re-enables TimeSlot. It is called when the current user leaves a
	 * seat and on destroy, and has nothing to do with showing or hiding video.
	 */
	public void hideVideoPanel() {
		KKCommonApplication.getInstance().markResumed();
		TimeSlot.setEnabled(true);
	}

	/**
	 * Handed to dateManager. Gift messages go to pkMgr when it exists, room jumps go through
	 * enterRoomById, and profile requests open the user card.
	 */
	RoomCallbacks.RoomJumpListener roomListener = new RoomCallbacks.RoomJumpListener() {

		@Override
		public void onGiftMessage(GiftMessageParser msg) {
			if (pkMgr != null) {
				pkMgr.onGiftNotify(msg);
			}
		}

		@Override
		public void onEnterRoom(long roomId) {
			enterRoomById(roomId);
		}

		@Override
		public void showUserProfile(long userId) {
			showUserCard(userId, AppSettings.getInstance().isSelfUser(userId));
		}
	};
	
	@Override
	protected void onRoomTitleChange(String newTitle, String oldTitle) {
		if (dateManager != null)
			dateManager.getDatePanel().setRoomTheme(newTitle);
	}

	@Override
	public int getRoomMode() {
		// The room mode comes from the category code for 14.
		return RoomConstants.RoomCategories.toCategoryCode(14);
	}
	
	@Override
	public SocketListener2 createRoomPresenter(){
		// Wraps the base presenter. Most handlers post their work to mainHandler4. onGiftMessage's
		// lucky message, onRankList's and onFollowList's list dialogs, onMicReset, onMicClosed and
		// onSessionEnded run on the calling thread.
		snsCallback = new DateSocketListener(super.createRoomPresenter()) {

			@Override
			public void onGiftMessage2(GiftMessageParser2 msg) {
				final GiftMessageParser2 msgFinal = msg;
				// The chat item is built on the calling thread, and only adding it to the gift
				// manager and updating the sender in the audience list are posted. Combo level
				// changes feed giftMgr's progress.
				final GiftWinChatItem chatItem = new GiftWinChatItem(
						getRoom(),
						new GiftComboMessage.LevelListener() {
							@Override
							public void onLevelChanged(int level, int combo) {
								giftMgr.updateComboProgress(level, combo);
							}
						}, msg.getRoomId(), msg.getSenderInfo(),
						msg.getReceiverInfo(), msg.getGiftCount(),
						msg.getSendPrice(), msg.getUnit(), msg.getGiftName(),
						msg.getGiftDesc(), msg.hitId, msg.hitTimes,
						msg.getGiftId());
				chatItem.setClickListener(chatListener);
				mainHandler4.post(new Runnable() {
					@Override
					public void run() {
						giftMgr.addChatRoomMessage(chatItem);
						if (waveMgr != null) {
							waveMgr.updateMember(msgFinal.getSenderInfo());
						}
					}
				});
			}

			@Override
			public void onGiftMessage(final GiftMessageParser msg) {
				// The lucky message is added at once, while the gift animation waits for the
				// handler.
				topBarMgr.addLuckyMessage(msg);
				mainHandler4.post(new Runnable() {
					@Override
					public void run() {
						dateManager.playGiftAnimation(msg);
					}
				});
			}

			@Override
			public void onRoomMemberInfo(RoomMember member) {
			}

			@Override
			public void onCount(int count) {
			}

			@Override
			public void onMicToggled(boolean live) {
			}

			@Override
			public void onMicIndexChanged(int templateId) {
				// The date room keeps its own seat layout, so a mic template change is ignored.
			}

			@Override
			public void onMicListUpdated(long runwayId, ArrayList<Long> winnerList, ArrayList<Long> userList) {
			}

			@Override
			public void onRoomThemeChanged(final String theme) {
				mainHandler4.post(new Runnable() {
					public void run() {
						dateManager.getDatePanel().updateRoomTheme(theme);
					}
				});
			}

			@Override
			public void onSeatClosed(final int pos) {
				mainHandler4.post(new Runnable() {
					public void run() {
						dateManager.getDatePanel().showInviteDialog(pos);
					}
				});
			}

			@Override
			public void onFanCountChanged(final long actorId, final long popularity) {
				mainHandler4.post(new Runnable() {
					@Override
					public void run() {
						dateManager.getDateManager().setHostUser(actorId, popularity);
					}
				});
			}

			@Override
			public void onSnsInfoReceived(final TimedStats data) {
				mainHandler4.post(new Runnable() {
					public void run() {
						dateManager.getDateManager().enterRoom(data);
					}
				});
			}

			@Override
			public void onRoomInfoUpdated(final TimedStats data) {
				mainHandler4.post(new Runnable() {
					public void run() {
						dateManager.getDateManager().updateRoomInfo(data);
					}
				});
			}

			@Override
			public void onMicMessage(final String title) {
				mainHandler4.post(new Runnable() {
					public void run() {
						dateManager.setMicOn(true);
					}
				});

			}

			@Override
			public void onMicRoleChanged(final int type) {
				mainHandler4.post(new Runnable() {
					public void run() {
						// Only role type 1 is acted on. It turns the mic off, sets the current
						// user's seat rank and quality to 1, sends a count message, shows the game
						// guide and requests live state 1 from the server.
						if (type == 1){
							dateManager.setMicOn(false);
							dateManager.getDateManager().setSeatRank(CommonSettings.getInstance().getProfileC(), 1);
							dateManager.getDateManager().setSeatQuality(CommonSettings.getInstance().getProfileC(), 1);
							dateManager.getDateStateController().sendCountMessage(1);
							seatManager.showGameGuide();
							getRoomController().sendMessage(MessageJson.requestLiveState(CommonSettings.getInstance().getProfileC(), 1));
						}
					}
				});
			}

			@Override
			public void onMicSeatChanged(long userId, final int result) {
				// Only the current user's seat results are handled, and only result 2 triggers a
				// fresh mic application.
				if (userId == CommonSettings.getInstance().getProfileC()) {
					mainHandler4.post(new Runnable() {
						@Override
						public void run() {
							if (result == 2) {
								DebugLog.info("DateVertFragment", "重新申请上麦");
								dateManager.getDateStateController().reapplyMic();
							}
						}
					});
				}
			}

			@Override
			public void onUserLiveStateChanged(final long from, final int seatState) {
				mainHandler4.post(new Runnable() {
					public void run() {
						dateManager.getDateManager().setSeatRank(from, seatState);
					}
				});
			}

			@Override
			public void onUserTypeChanged(final long from, final int audioState) {
				mainHandler4.post(new Runnable() {
					@Override
					public void run() {
						DebugLog.info("DateVertFragment", "onAudioState userId = " + from + ", audioState = " + audioState);
						dateManager.getDateManager().setSeatQuality(from, audioState);
					}
				});
			}
			
			@Override
			public void onDateStarted() {
			}

			@Override
			public void onMicTextReceived(String msg) {
			}

			@Override
			public void onSeatUserChanged(long id, int attentionCount) {
				
			}

			@Override
			protected void onSessionEnded() {
				CommonSettings.getInstance().logout();
				checkLoginState(true);
			}

			@Override
			public void onMicUserAdded(RoomMember user) {
				if (user == null)
					return;
				
				final RoomMember finalMember = user;
				mainHandler4.post(new Runnable() {
					public void run() {
						// On state 1, the current user is seated at
						// DateSeatPanel.selectedSeatIndex unless already seated. State 2 does
						// nothing extra. Every member's seat rank is then set to their state.
						if (finalMember.state == 1) {
							if (finalMember.getUserId() == CommonSettings
									.getInstance().getProfileC()) {
								DebugLog.info("xlg", "上麦成功，开始上座： "
										+ finalMember.getUserId());
								if (!dateManager.getDateManager().isSelfOnSeat()) {
									dateManager
											.getDateStateController()
											.takeSeat(DateSeatPanel.selectedSeatIndex);
								}
							}
						} else if (finalMember.state == 2) {
						}
						dateManager.getDateManager().setSeatRank(finalMember.getUserId(), finalMember.state);
					}
				});
			}

			@Override
			public void onMicReset() {
				DownloadManager2.getInstance().fetchDanceList();
				FriendListManager.getInstance().loadHats();
				FriendListManager.getInstance().loadFriends();
			}

			@Override
			public void onMicClosed() {
				DownloadManager2.getInstance().fetchPackages();
			}

			@Override
			public void onSeatList(final List<TimelineItem> itemlist) {
				mainHandler4.post(new Runnable() {
					@Override
					public void run() {
						// The whole seat list is replaced before the controller refreshes, and the
						// bottom bar is notified only if the new list holds the current user.
						dateManager.getDateManager().replaceSeats(itemlist);
						roomController.refreshState();
						if (dateManager.getDateManager().isSelfOnSeat() && seatManager != null) {
							seatManager.onSelfSeated();
						}
					}
				});
			}

			@Override
			public void onSeatJoined(final int position, final TimelineItem item) {
				mainHandler4.post(new Runnable() {
					public void run() {
						// Only the seat-join tag (61100001) arrives here; the item is forced to
						// state 1 before it is stored.
						item.state = 1;
						dateManager.getDateManager().replaceSeat(item);
						if (item.getUserId() == CommonSettings.getInstance()
								.getProfileC()) {
							if (seatManager != null) {
								seatManager.onSelfSeated();
							}
							dateManager.getDatePanel().showBenefitTip();
							// A self seat pauses the app state and TimeSlot, mirrored by
							// hideVideoPanel in onMicStateChanged.
							initLoadingDialog();
							// Rebuilt so that the menu reflects the current user now holding a
							// seat.
							menuMgr.setMenuItems(buildMenuItems());
							StatRemark.insertPage("319", "31902");
						}
					}
				});
			}

			@Override
			public void onSeatRefresh(final int msgTag) {
				mainHandler4.post(new Runnable() {
					public void run() {
						// Tag 43 shows the expired invite toast, 40 gives up the seat with a toast
						// and stat, and 39 only records the stat. 46, 47 and 20020111 share a
						// single dialog, and any other tag is ignored.
						switch (msgTag) {
						case 43:
							CommonUtil.showShortToast(getRoom(), getString(R.string.kk_invite_expired));
							break;
						case 40:
							DebugLog.info("DateVertFragment", "座位被占，主动下麦");
							dateManager.getDateStateController().sendCurrentUserMessage();
							CommonUtil.showShortToastById(getRoom(), R.string.kk_seat_hold);
							StatRemark.insertPage("319", "31903");
							break;
						case 39:
							StatRemark.insertPage("319", "31903");
							break;
							
						case 46:
						case 47:
						case 20020111:
							// The dialog's only button cancels it.
							CommonUtil.createCenteredDialog(getRoom(), null, CommonUtil.getStringRes(R.string.kk_date_sponsor_fail), CommonUtil.getStringRes(R.string.kk_s_i_know), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}, null, null, true);
							
							break;
							
						default:
							break;
						}
					}
				});
			}

			@Override
			public void onDateRoomClosed() {
				DebugLog.info("DateVertFragment", "收到移除消息");
				mainHandler4.post(new Runnable() {
					public void run() {
						dateManager.stopMicPublish();
					}
				});
			}

			@Override
			public void onMicStateChanged(final long userId, final int reason) {
				mainHandler4.post(new Runnable() {
					public void run() {
						// The seat rank is zeroed before the user is removed. For the current
						// user, the buttons, guide, app pause and menu are restored as well, with
						// a toast only when the reason is 1.
						dateManager.getDateManager().setSeatRank(userId, 0);
						dateManager.getDateManager().removeUserFromSeat(userId);
						if (userId == CommonSettings.getInstance()
								.getProfileC()) {
							seatManager.resetButtons();
							seatManager.showGameGuide();
							hideVideoPanel();
							if (reason == 1)
								CommonUtil.showShortToastById(getRoom(), R.string.kk_mic_removed_tip);
							menuMgr.setMenuItems(buildMenuItems());
						}
					}
				});
			}

			// This overload is keyed by seat position and only sets that seat's muted state.
			@Override
			public void onMicStateChanged(final int pos, final boolean isClosed) {
				mainHandler4.post(new Runnable() {
					public void run() {
						dateManager.getDateManager().setSeatMuted(pos, isClosed);
					}
				});
			}

			@Override
			public void onDateFinished() {
				mainHandler4.post(new Runnable() {
					@Override
					public void run() {
						dateManager.showHeartPopIfNeeded();
					}
				});

			}

			@Override
			public void onFriendList(final List<TimeSlot> timeSlots) {
				// A null list is dropped without any update.
				if (timeSlots != null) {
					mainHandler4.post(new Runnable() {
						@Override
						public void run() {
							dateManager.updateRoomUsers(timeSlots);
						}
					});
				}
			}

			// Casts chatMgr to RoomDialogManager2, which createChatMgr supplies. The dialog list
			// updates on the calling thread, and the seat model's members update on the handler.
			@Override
			public void onRankList(final List<RoomMember> userList) {
				((RoomDialogManager2)chatMgr).showUserList(userList);
				mainHandler4.post(new Runnable() {
					public void run() {
						dateManager.getDateManager().setMembers(userList);
					}
				});
			}

			@Override
			public void onFollowList(List<RoomMember> userList) {
				((RoomDialogManager2)chatMgr).showWaitingList(userList);
			}

			@Override
			public void onGiftReceived(final long userId, final long flow, final int fromSrc) {
				mainHandler4.post(new Runnable() {
					@Override
					public void run() {
						// The flow is narrowed to int, so values above Integer.MAX_VALUE wrap
						// before they reach the gift display.
						dateManager.showGiftForUser(userId, (int) flow, fromSrc);
					}
				});
			}

			@Override
			public void onRankUpdate(final long userId, final int value, int fromSrc) {
				mainHandler4.post(new Runnable() {
					@Override
					public void run() {
						dateManager.getDateManager().updateUserScore(userId, value);
					}
				});
			}

			@Override
			public void onWeekRichValueChanged(final long userId, final long value) {
				mainHandler4.post(new Runnable() {
					@Override
					public void run() {
						dateManager.getDateManager().setSeatCharm(userId, value);
					}
				});
			}

			@Override
			public void onFanStateChanged(long from, long pkId, int from_id) {
				
			}
			
			@Override
			public void onDateEnded() {
				// Ends the date, then refreshes the chat dialog and releases it, in that order.
				mainHandler4.post(new Runnable() {
					public void run() {
						dateManager.endDate();
						((RoomDialogManager2)chatMgr).refreshDialog();
						((RoomDialogManager2)chatMgr).releaseDialog();
					}
				});
			}

			@Override
			public void onSeatUsersList(List<TimelineItem> seats) {
				// A pair result needs at least two seats. The first two are shown as the pair, and
				// any further seats are ignored.
				if(seats!=null && seats.size()>=2){
					final List<TimelineItem> _seats = seats;
					mainHandler4.post(new Runnable() {
						public void run() {
							dateManager.showPairResult(_seats.get(0), _seats.get(1));
						}
					});
				}
			}
		};
		return snsCallback;
	}
	
	@Override
	protected RoomDialogManager createChatMgr()
	{
		return new RoomDialogManager2(rootView, getRoom(), roomHelper, null, this);
	}

	@Override
	public void enterRoomById(long roomId) {
		// If the back press is not consumed by the keyboard, a configured redirect replaces the
		// room id before the room is loaded.
		if(!handleKeyboardBack()){
			if(AppSettings.getInstance().hasRedirect(roomId)){
				roomId = AppSettings.getInstance().getRedirectRoomId();
			}
			loadRoomAndEnter(roomId, false);
		}
	}
	
	@Override
	protected void onKeyboardHidden2() {
		super.onKeyboardHidden2();
		// The rank header slides back in when the keyboard hides and slides out when it shows, and
		// is skipped if it has not been built.
		if (rankHeader != null)
			rankHeader.slideIn();
	}
	
	@Override
	protected void onKeyboardVisible() {
		super.onKeyboardVisible();
		if (rankHeader != null)
			rankHeader.slideOut();
	}
	
	/**
	 * Subclasses supply execute; createRoomMenuMgr's subclass uses it to request entry into the
	 * current room.
	 */
	public static abstract class SeatActionCallback extends AbstractVertAction{

		public SeatActionCallback(RoomCallbacks.VertTaskOwner taskOwner)
		{
			super(taskOwner);
		}

	}

}
