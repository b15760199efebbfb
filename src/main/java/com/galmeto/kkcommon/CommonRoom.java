package com.galmeto.kkcommon;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.galmeto.kkcommon.activity.BaseFragmentActivity;
import com.galmeto.kkcommon.struct.GiftBundle;

/**
 * The base of the room activities (watching and pushing). T is the type of the callbacks the room
 * hands to its fragments. The fragments read the room's id, info, type and state through it.
 */
public abstract class CommonRoom<T> extends BaseFragmentActivity {

	private int roomState;
	private boolean refreshing;

	public abstract long getRoomId();

	public abstract GiftBundle getRoomInfo();

	/** The room type, taken from the room info. */
	public int getRoomType() {
		GiftBundle info = getRoomInfo();
		return info != null ? info.getRoomType() : 0;
	}

	public int getRoomState() {
		return roomState;
	}

	public void setRoomState(int state) {
		this.roomState = state;
	}

	/** Whether the room is reloading its data. */
	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	/** The id of the view the video is drawn on; rooms without one keep View.NO_ID. */
	public int getVideoViewId() {
		return View.NO_ID;
	}

	/** The view the fragments look up as the room's surface: the video view. */
	public int getSurfaceViewId() {
		return getVideoViewId();
	}

	/** The room source (the kind of room), as the room was entered. */
	public abstract int getRoomSource();

	/** Leaves the room the way the back key does. */
	public abstract void goBack();

	/** Closes the room at once. */
	public abstract void goFinish();

	public int getScreenType() {
		return 0;
	}

	public int getStreamType() {
		return 0;
	}

	public boolean isPlayBack() {
		return false;
	}

	public void setLandscapeOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public void setPortraitOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void showVerticalRoom() {
		setPortraitOrientation();
	}

	public void showHorizontalRoom() {
		setLandscapeOrientation();
	}

	/** Turns the screen before the switch to the horizontal room. */
	public void prepareHoriSwitch() {
		setLandscapeOrientation();
	}

	public void switchToHori() {
		showHorizontalRoom();
	}

	public void switchToLandscape() {
		showHorizontalRoom();
	}

	public void switchToPortrait() {
		showVerticalRoom();
	}

	/** Lays the room out again for the game mode; height is the game area's height. */
	public void applyGameLayout(int height) {
		refreshLayout();
	}

	public void onGameModeLayout(int type) {
		refreshLayout();
	}

	/** Lays out the room's views again. */
	public void refreshLayout() {
		View content = findViewById(android.R.id.content);
		if (content != null) {
			content.requestLayout();
		}
	}

	/** Called when the current page's views are ready. */
	public void onPageReady() {
		refreshLayout();
	}

	/** Connects the room's socket; rooms with a socket override this. */
	public void connectRoomSocket() {
	}

	public void retryConnect() {
		connectRoomSocket();
	}

	/** The loading view is about to show: the room's data is being reloaded. */
	public void prepareLoading() {
		setRefreshing(true);
	}

	public void showLoading() {
		setRefreshing(true);
	}

	public void hideLoading() {
		setRefreshing(false);
	}

	public void showError() {
		setRefreshing(false);
	}

	/** Back from the horizontal room (its close button) to the vertical one, as switchHoriFragment turns to it. */
	public void showContent() {
		setPortraitOrientation();
		showVerticalRoom();
	}

	/** Shows the state the code names (follow state and the like). */
	public void setState(int code) {
		setRoomState(code);
	}

	public void clearState() {
		setRoomState(0);
	}
}
