/*
 * Manages a room's rank popup: a RankPopup is built lazily in showMainDialog, fed rank lists and
 * items, and kept in step with the current actor's user id. The callback field wraps the caller's
 * RankListener and drops the cached popup on close. Room changes, onBeforeShow, setHidden(false)
 * and onDestroy2 dismiss it, and dismissAll also drops the instance so the next show builds a new
 * one.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomManager;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.room.rank.RankPopup;
import com.galmeto.meshow.room.struct.RoomUserInfo;
import com.galmeto.meshow.room.struct.StatInfo;

import java.util.ArrayList;

public class RoomRankManager extends RoomDialogManager implements RoomEventListener.VisibilityListener,
		RoomEventListener.ShowListener, RoomEventListener.PageListener {

	private RankPopup rankDialog2;
	private UserInfo2 actor;
	private com.galmeto.kkcommon.room.RoomEventListener roomData2;
	private CustomProgressDialog popupHost;

	public RoomRankManager(View rootView, Context context, RoomCallbacks.RankListener listener,
			CustomProgressDialog popupHost, BaseRoomFragment roomFragment) {
		super(rootView, context, listener, roomFragment);
		this.context = context;
		this.rootView = rootView;
		// Assigned to the inherited callback field and handed to each RankPopup. Stat info is
		// swallowed, and the other events are forwarded when a listener exists.
		callback = new RoomCallbacks.RankListener() {
			
			@Override
			public void onUserSelected(long userId) {
				if(listener != null){
					listener.onUserSelected(userId);
				}
			}
			
			@Override
			public void onStatInfo(StatInfo statInfo) {

			}
			
			@Override
			public void onRefresh() {
				if(listener != null){
					listener.onRefresh();
				}
			}
			
			@Override
			public void onOpen() {
				if(listener != null){
					listener.onOpen();
				}
			}

			@Override
			public void onClose() {
				if(listener != null){
					listener.onClose();
				}
				// Cleared after forwarding, so the next showMainDialog builds a new popup.
				rankDialog2 = null;
			}

			@Override
			public void onDismiss() {
				if(listener != null){
					listener.onDismiss();
				}

			}
		};
		this.roomData2 = roomFragment.getRoomController();
		this.popupHost = popupHost;
	}

	@Override
	public void onDestroy2() {
		super.onDestroy2();
		context = null;
		rootView = null;
		dismissAll();
	}

	public UserInfo2 getActor() {
		return actor;
	}

	@Override
	public void onNewRoom(GiftBundle roomInfo) {
		// Dismisses only when both rooms are known and their ids differ. The first room seen is
		// just recorded.
		if (roomInfo != null && currentRoom != null && currentRoom.getRoomId() != roomInfo.getRoomId()) {
			if (rankDialog2 != null) {
				rankDialog2.dismiss();
			}
		}
		currentRoom = roomInfo;
	}

	@Override
	public void onShowChanged(UserInfo2 actor) {
		DebugLog.info("AlterRoomRankManager","onNewActor newActor="+actor+", userid="+(actor==null?0:actor.getUserId()));
		this.actor = actor;
		if (rankDialog2 != null) {
			// With a null actor, the popup gets user id 0.
			rankDialog2.setUserId(actor != null ? actor.getUserId() : 0);
		}
	}

	@Override
	public void onBeforeShow() {
		actor = null;
		dismissAll();
	}

	@Override
	public void showMainDialog() {
		if (rankDialog2 == null) {
			// The popup is created with the actor's id at this moment, or 0 if there is none.
			rankDialog2 = new RankPopup(context, rootView, popupHost, actor == null
					? 0 : actor.getUserId(), callback, roomData2);
		}
		// setHorizontal is applied on each show while the app is not loaded and the current room's
		// mode has flag two.
		if (!KKCommonApplication.getInstance().isLoaded()
				&& RoomConstants.RoomCategories.hasFlagTwo(RoomManager.getInstance().getCurrentRoom().getRoomMode())) {
			rankDialog2.setHorizontal();
		}
		rankDialog2.show();
	}

	public void showRankList(ArrayList<RoomUserInfo> list, int roomType) {
		// Rank data is dropped while no popup exists.
		if (rankDialog2 != null) {
			rankDialog2.sendRankList(list,roomType);
		}
	}

	public void showRankItem(RoomUserInfo rankItem, int roomType) {
		if (rankDialog2 != null) {
			rankDialog2.sendRankItem(rankItem,roomType);
		}
	}

	@Override
	public void onHide() {
		super.onHide();
		if (rankDialog2 != null) {
			rankDialog2.onHide();
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		if (rankDialog2 != null) {
			rankDialog2.onShow();
		}
	}

	@Override
	public void onPageHidden() {
		super.onPageHidden();
	}

	@Override
	public void onPageShown() {
		super.onPageShown();
		// The actor is cleared on page show, so a popup built before the next onShowChanged uses
		// user id 0.
		actor = null;
	}

	@Override
	public void setHidden(boolean hidden) {
		super.setHidden(hidden);
		// Runs after the base call, posted to mainHandler. Only unhiding dismisses the popup.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!hidden) {
					dismissAll();
				}
			}
		});
	}

	@Override
	public void dismissAll() {
		if (rankDialog2 != null) {
			rankDialog2.dismiss();
			rankDialog2 = null;
		}
	}
}
