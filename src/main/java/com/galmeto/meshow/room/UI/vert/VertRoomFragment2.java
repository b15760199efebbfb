/*
 * Vertical live-room fragment that builds its panel managers, wires popup and panel callbacks to
 * pause or resume the live manager, and reports how long a portrait visit lasted. initManagers
 * adds the message presenter, side bar and popup manager on top of the base managers, and the
 * entry and rank-refresh paths use the popup manager without a null check. visitStartTime is
 * stamped when room info is initialised; it works with isDialogVisible, which onPause2 sets, to
 * decide whether initLoadingDialog sends a duration event on the next attach or room reset. Socket
 * messages go through an ActorMessageHandler that wraps the base presenter and routes audience,
 * status and session updates to msgManager.
 */
package com.galmeto.meshow.room.UI.vert;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.analytics.EventConst;
import com.galmeto.analytics.KKAgent;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.PendingRoomQueue;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.room.flyway.MarqueeItemList;
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.struct.RoomConfig;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.AbstractVertAction;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseVertRoomFragment;
import com.galmeto.meshow.room.UI.vert.mgr.DialogPopLayoutManager;
import com.galmeto.meshow.room.UI.vert.mgr.LogoPanel;
import com.galmeto.meshow.room.UI.vert.mgr.NoVideoPanelManager;
import com.galmeto.meshow.room.UI.vert.mgr.PrivateVRPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomAudienceManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomGiftManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomPopupManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomViewManager;
import com.galmeto.meshow.room.UI.vert.mgr.RunwayManager;
import com.galmeto.meshow.room.UI.vert.mgr.SimpleRoomPanel;
import com.galmeto.meshow.room.UI.vert.mgr.StealthMenuManager;
import com.galmeto.meshow.room.UI.vert.mgr.TurnHoriButton;
import com.galmeto.meshow.room.UI.vert.mgr.VertPopupManager;
import com.galmeto.meshow.room.sns.listener.ActorMessageHandler;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VertRoomFragment2 extends BaseVertRoomFragment {

	/**
	 * Epoch milliseconds at which the current visit started, or 0 when no visit is being timed.
	 * Just before the event is built it briefly holds the elapsed duration, and afterwards it is
	 * reset to 0.
	 */
	private long visitStartTime;
	/**
	 * Set by onPause2 and cleared in onAttach. initLoadingDialog reports a duration only while it
	 * is true, so a pause must come between room-info init and the report.
	 */
	private boolean isDialogVisible;
	protected PrivateVRPresenter msgManager;
	protected RoomPopupManager popManager;

	public VertRoomFragment2() {
		visitStartTime = 0;
		isDialogVisible = false;
	}

	@Override
	protected LogoPanel ensureMenuManager() {
		return createMicListener();
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.kk_meshow_vert_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initManagers() {
		super.initManagers();
		rootMgr.setEnabled(true);
		giftPanelMgr.setHidden(true);
		msgManager = new PrivateVRPresenter((BaseKKRoom) getRoom(), rootView);
		// Lays out the message views with the top offset: 0 for room type 9, otherwise 95dp in
		// pixels.
		msgManager.layoutVerticalViews(getTopMarginOffset());
		sideBarMgr = new VertPopupManager(getRoom(), rootView, popupHelper, hidePanelOnly());
		// popManager is created here and nowhere else. onRoomEnter, onRankRefresh and the click
		// callbacks call it without a null check, so they depend on initManagers having run first.
		popManager = new RoomPopupManager(getRoom(), getRoomController(), rootView, popupHelper, hideVideoPanel());
	}

	@Override
	protected RoomGiftManager createGiftMgr() {
		return new DialogPopLayoutManager(getRoom(), rootView, createRoomMgrListener(), popupHelper, tipDialog,
				getRoomId(), getRoomType(), getRoomController());
	}

	@Override
	protected NoVideoPanelManager createGiftPanelMgr() {
		return new NoVideoPanelManager(getRoom(), rootView, popupHelper, videoListener);
	}

	/**
	 * ensureMenuManager also returns this TurnHoriButton.
	 */
	protected TurnHoriButton createMicListener() {
		return new TurnHoriButton(getRootView(), this);
	}

	@Override
	public int getRoomMode() {
		return RoomConstants.RoomCategories.toCategoryCode(12);
	}

	@Override
	protected void onRoomEnter() {
		// These are the same three steps as onRankRefresh below, so a change to entry behaviour
		// belongs in both places.
		liveMgr.pause();
		popManager.showUserPop(getRoomId());
		StatRemark.insertPage(getRoom(), "300", "30005");
	}

	/** The header's audience entry: the audience list, as the other rooms show it. */
	@Override
	protected RoomAudienceManager createWaveMgr() {
		return new RoomAudienceManager(getRoom(), rootView, createNobleListCallback());
	}

	@Override
	protected int getTopMarginOffset() {
		return (getRoomType() == 9) ? 0 : CommonUtil.dpToPxCtx(getRoom(), 95.0F);
	}

	/**
	 * Null until createRoomMenuMgr assigns it.
	 */
	RankRefreshListener rankRefreshListener;

	@Override
	protected SimpleRoomPanel createRoomMenuMgr(View rootView) {
		// made here, once the chat action listener it hands the exit to is built (a field initializer has none yet)
		rankRefreshListener = new RankRefreshListener(chatActionListener) {

			@Override
			public void onRankRefresh() {
				liveMgr.pause();
				popManager.showUserPop(getRoomId());
				StatRemark.insertPage(getRoom(), "300", "30005");
			}

			@Override
			public void execute() {
				// Re-requests entry into the room that is currently open.
				requestEnterRoom(getRoomId());
			}
		};
		// The room controller is cast to RoomView, so it must be one here or this throws
		// ClassCastException.
		return new RoomViewManager((RoomView) getRoomController(), getActivity(), rootView, rankRefreshListener);
	}

	@Override
	public void onKeyboardHide(int beforeHeight, final int afterHeight) {
		// When popups can't be shown, the whole hide handling is skipped, including the base
		// class's.
		if (canShowPopup()) {
			super.onKeyboardHide(beforeHeight, afterHeight);
			if (getSurfaceView() != null) {
				// Posting to the surface view defers the margin work to its message queue, so it
				// runs after this keyboard callback returns.
				getSurfaceView().post(new Runnable() {
					@Override
					public void run() {
						topMargin = getTopMarginOffset();
						// Example: fallbackWidth 1920, topMargin 285, afterHeight 0 and gridWidth
						// 1080 give 555. Nothing clamps the result, so it goes negative when the
						// three subtracted terms exceed fallbackWidth.
						bottomMargin = AppConfig.fallbackWidth - topMargin - afterHeight - AppConfig.gridWidth;
						// The relayout is posted to mainHandler4 and does not run inline, so
						// setBottomMargin on the next line happens before it.
						createSeatListener();
						((TurnHoriButton) presenter).setBottomMargin(bottomMargin);
					}
				});
			}
		}
	}

	protected void createSeatListener() {
		// This is checked again because the caller's runnable runs later, when popup state may
		// have changed.
		if (canShowPopup()) {
			mainHandler4.post(new Runnable() {
				@Override
				public void run() {
					msgManager.layoutToRoom();
				}
			});
		}
	}

	@Override
	public void onAttach() {
		// The pending duration is reported before isDialogVisible is cleared. If the two lines
		// were swapped, a visit that was paused would never be reported on re-attach.
		initLoadingDialog();
		isDialogVisible = false;
		super.onAttach();
	}

	private void initLoadingDialog() {
		// Example: a visit stamped at 1,000,000 ms and reported at 1,045,000 ms sends duration
		// 45,000.
		if (isDialogVisible && visitStartTime != 0) {
			visitStartTime = System.currentTimeMillis() - visitStartTime;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(EventConst.EVENT_TYPE, "portraitDuration");
				jsonObject.put(EventConst.TIME, System.currentTimeMillis());
				jsonObject.put(EventConst.IS_ACTOR, 0);
				jsonObject.put(EventConst.ENGINE_VERSION, "");

				JSONObject jsonData = new JSONObject();
				jsonData.put("roomId", getRoomId());
				jsonData.put("duration", visitStartTime);

				jsonObject.put(EventConst.DATA, jsonData);
				KKAgent.onEvent("portraitDuration", jsonObject);
			} catch (JSONException e) {
				// A JSON failure is only printed, and visitStartTime is still reset below, so a
				// failed report is not retried.
				e.printStackTrace();
			}
			visitStartTime = 0;
		}

	}

	@Override
	public void onPause2() {
		// Marks the page as paused, so the next onAttach or room reset reports the visit duration.
		isDialogVisible = true;
		super.onPause2();
	}

	@NonNull
	@Override
	protected RunwayManager createRoomBottomMgr() {
		// Every setHidden call on this bottom manager also passes the same flag to setEnabled.
		return new RunwayManager(getRoom(), rootView, getRoomId(), getRoomType(), roomHelper) {
			@Override
			public void setHidden(boolean hidden) {
				super.setHidden(hidden);
				setEnabled(hidden);
			}
		};
	}

	@Override
	public void setRoomInfoInited(boolean inited) {
		super.setRoomInfoInited(inited);
		if (inited) {
			if (msgManager != null) {
				// msgManager is created only in initManagers, so it can still be null here.
				msgManager.hideCover();
			}
			// A new visit is timed from now. The else branch clears the global marquee list and
			// reports the previous visit if it was paused.
			visitStartTime = System.currentTimeMillis();
		} else {
			MarqueeItemList.getInstance().clear();
			initLoadingDialog();
		}
	}

	@Override
	public SocketListener2 createRoomPresenter() {
		// The wrapper replaces the handling of each overridden message. Of these overrides, only
		// onRedPacket also delegates to the base handler.
		return new ActorMessageHandler(super.createRoomPresenter()) {

			@Override
			public void onAudienceUpdate(JSONObject jsonMessage) {
				// Audience updates are dropped while popups can't be shown. Status messages, by
				// contrast, are always forwarded with that flag passed along.
				if (canShowPopup()) {
					msgManager.onApplyHandle(jsonMessage);
				}
			}

			@Override
			public void onStatusReceived(JSONObject message) {
				msgManager.showKickOut(message, canShowPopup());
			}

			@Override
			public void onRoomConfig(RoomConfig config) {

			}

			@Override
			public void onActorIdChanged(long actorId) {
				if (giftMgr != null) {
					giftMgr.setMinRunWay(actorId);
				}
			}

			@Override
			public void onRedPacket(RedPacketDetail detail) {
				super.onRedPacket(detail);
				actorChanged = true;
			}

			@Override
			public void onSessionInfo(JSONObject message) {
				msgManager.onModeSwitch(message);
				// Room info is re-shown only when both the user info manager and the room info
				// exist.
				if(userInfoMgr != null && roomInfo != null)
					userInfoMgr.showRoomInfo(roomInfo);
			}
		};
	}

	/**
	 * Popup callbacks for popManager. Opening a sub popup or changing tab pauses playback;
	 * selecting a tab resumes it only when no popup is left showing.
	 */
	private RoomCallbacks.UserClickListener hideVideoPanel() {
		return new RoomCallbacks.UserClickListener() {
			@Override
			public boolean requiresLogin() {
				return isLoginRequired();
			}

			@Override
			public void onUserPopupShow() {
			}

			@Override
			public void onSubPopupShow() {
				liveMgr.pause();
			}

			@Override
			public void onTabChanged(int tab, boolean isChecking) {
				liveMgr.pause();
			}

			@Override
			public void onTabSelected(int tab) {
				// Playback stays paused under any popup that is still open.
				if (!popManager.isPopShowing()) {
					liveMgr.resume();
				}
			}

			@Override
			public void onRightPopupDismiss() {
			}

			@Override
			public void onShopClick() {
				openShopWebview(getRoomId(), 2);
			}

			@Override
			public void onPaymentClick() {
				// Payment opens only while isGiftSent is false, after the pending tag is stored.
				// giftMgr is used here without a null check.
				if (!giftMgr.isGiftSent()) {
					CommonSettings.getInstance().setPendingTag("304");
					CommonUtil.startPaymentMethodsForRoom(getRoom(), getRoomId());
				}
			}

			@Override
			public void onNameClick(long userId, String nickname) {
				// The current user's own card is shown at once. For anyone else the member is
				// loaded asynchronously first.
				if (AppSettings.getInstance().isCurrentUser(userId)) {
					showMemberCard(AppSettings.getInstance().getSelfMember());
				} else {
					PendingRoomQueue.requestRoom(new PendingRoomQueue.PendingRequest(userId),
							new PendingRoomQueue.RoomDataCallback() {

								@Override
								public void onRoomLoaded(final RoomMember roomUser) {
									// The card is shown through mainHandler4 rather than directly
									// on the thread that delivers the loaded member.
									mainHandler4.post(new Runnable() {
										@Override
										public void run() {
											showMemberCard(roomUser);
										}
									});
								}
							});
				}
			}

			@Override
			public void onRoomUser(long userId) {
				popManager.showUserPop(userId);
			}
		};
	}

	@Override
	protected void openRightPop() {
		// popManager only exists after initManagers, hence the guard.
		if (popManager != null) {
			popManager.showRightPop(getRoomId(), 0, true, true);
		}
	}

	@Override
	protected void addExtraMenuItems(StealthMenuManager.MenuItemsBuilder builder) {
		// Menu item id 4 carries the red-packet title and icon, and a click is routed to
		// redPackageListener.
		builder.add(new StealthMenuManager.MenuItem(4, ResUtil.getStringById(R.string.kk_room_menutitle_redpackage),
				R.drawable.kk_room_menu_redpackage, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redPackageListener.onRedPackageClick();
			}
		}));
	}

	/**
	 * Built in a field initializer, so it wraps menuListener as it stands when the fragment is
	 * constructed.
	 */
	RedPackageListener redPackageListener = new RedPackageListener(menuListener) {

		@Override
		public void onRedPackageClick() {
			StatRemark.insertRoomPage("310", "31003", getRoomId(), null);
			// The menu is released before the red-packet page opens.
			menuMgr.release();
			RoomCommonUtils.openRedPacket(getRoom(), getRoomId(), getRoomType());
		}

	};
	/**
	 * Set when a red packet arrives and cleared when a side panel is dismissed or hidden. It is
	 * exposed through showVideoPanel.
	 */
	private boolean actorChanged;

	/**
	 * Panel callbacks for the side bar. A detail view pauses playback and hiding resumes it, but a
	 * plain dismiss does not resume.
	 */
	private RoomCallbacks.PanelListener hidePanelOnly() {
		return new RoomCallbacks.PanelListener() {
			@Override
			public boolean requiresLogin() {
				return isLoginRequired();
			}

			@Override
			public void onShopClick() {
				openShopWebview(getRoomId(), 0);
			}

			@Override
			public void onUserPanel(long userId, RedPacketDetail packet) {
			}

			@Override
			public void onPanelDetail(RedPacketDetail packet) {
				liveMgr.pause();
			}

			@Override
			public void onPanelDismiss() {
				actorChanged = false;
			}

			@Override
			public void onPanelHide(int gravity) {
				liveMgr.resume();
				actorChanged = false;
			}
		};
	}

	public boolean showVideoPanel() {
		return this.actorChanged;
	}

	/**
	 * Adds a red-packet click hook to a wrapper around a GiftPopListener.
	 */
	public static abstract class RedPackageListener extends RoomCallbacks.GiftPopListenerWrapper {
		public RedPackageListener(RoomCallbacks.GiftPopListener listener) {
			super(listener);
		}

		public abstract void onRedPackageClick();
	}

	/**
	 * An AbstractVertAction with an extra rank-refresh hook, built from the task owner it is
	 * given.
	 */
	public static abstract class RankRefreshListener extends AbstractVertAction {
		public RankRefreshListener(RoomCallbacks.VertTaskOwner owner) {
			super(owner);
		}

		public abstract void onRankRefresh();
	}
}
