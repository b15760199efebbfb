/*
 * Manages three rank popups for a room: the main rank layout, a side rank popup and a represent
 * popup. Each is created on first show and reused afterwards with the current room id. onNewRoom
 * supplies the room, and the paused, keepTop, fullscreen and pendingShow flags shape how the main
 * popup is shown. Data updates go to whichever popups exist. Popups are dismissed on a room
 * change, before the host shows, and on destroy.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.rank.RankAdapter;
import com.galmeto.meshow.room.rank.RoomRankLayout;
import com.galmeto.meshow.room.rank.RoomRankPopup;
import com.galmeto.meshow.room.represent.RepresentPopup;
import com.galmeto.meshow.room.sns.date.ArtistListParser;
import com.galmeto.meshow.room.sns.date.GuestInfo;
import com.galmeto.meshow.room.sns.date.FansListParser;
import com.galmeto.meshow.room.struct.StatInfo;

public class RoomDialogManager extends BaseRoomPresenter implements RoomEventListener.VisibilityListener, RoomEventListener.PageListener {

    /**
     * paused is set by page hide and show events and reset on every onNewRoom. It is read only
     * when the main popup is shown outside fullscreen.
     */
    private boolean paused = false;
    private boolean keepTop = false;
    private boolean fullscreen = false;
    private boolean pendingShow;

    protected RoomCallbacks.RankListener callback;
    protected GiftBundle currentRoom;
    protected Context context;
    protected View rootView;
    private long currentRoomId;
    private BaseRoomFragment roomListener;
    private RoomRankLayout mainDialog;
    private RankAdapter secondaryDialog;
    private RoomRankPopup sideDialog;
    private RepresentPopup rankDialog;

    private StatInfo roomData;

    public RoomDialogManager(View rootView, Context context, RoomCallbacks.RankListener fragment, BaseRoomFragment listener) {
        this.context = context;
        this.rootView = rootView;
        this.callback = fragment;
        this.roomListener = listener;
    }

    public void setKeepTop(boolean keepTop) {
        this.keepTop = keepTop;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setPendingShow(boolean need) {
        this.pendingShow = need;
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        context = null;
        rootView = null;
        dismissAll();
    }

    @Override
    public void onNewRoom(GiftBundle bundle) {
        // Popups are dismissed but kept, so the next show reuses them with the new room id. When
        // the room id is the same, open popups stay. paused is reset in both cases.
        if (bundle != null && currentRoomId != bundle.getRoomId()) {
            if (mainDialog != null) {
                mainDialog.dismiss();
            }
            if (sideDialog != null) {
                sideDialog.dismiss();
            }
            if (rankDialog != null) {
                rankDialog.dismiss();
            }
            currentRoomId = bundle.getRoomId();
            currentRoom = bundle;
        }
        paused = false;
    }

    /**
     * Unlike a room change, this drops all three instances, so each is rebuilt on its next show.
     */
    @Override
    public void onBeforeShow() {
        if (mainDialog != null) {
            mainDialog.dismiss();
            mainDialog = null;
        }
        if (sideDialog != null) {
            sideDialog.dismiss();
            sideDialog = null;
        }
        if (rankDialog != null) {
            rankDialog.dismiss();
            rankDialog = null;
        }
    }

    @Override
    public void onPageChanged(int tabIndex) {
    }

    @Override
    public void onBeforeNewRoom() {
        // Cleared before a room switch, so the next showMainDialog does not pass the previous
        // room's stats to setHotInfo.
        if (roomData != null) {
            roomData = null;
        }
    }

    public void setRoomData(StatInfo roomStat) {
        // Stored for the next showMainDialog, and pushed at once if the main popup is already
        // showing.
        this.roomData = roomStat;
        if (mainDialog != null && mainDialog.isShowing()) {
            mainDialog.updateHotRank(roomData);
        }
    }

    public void showMainDialog() {
        // Does nothing until onNewRoom has supplied a room. The second hot flag is always true in
        // fullscreen, and otherwise follows paused.
        if (currentRoom != null) {
            if (mainDialog == null) {
                mainDialog = new RoomRankLayout(context, currentRoom, callback, roomListener, getPageType());
                secondaryDialog = new RankAdapter(context, currentRoom, getPageType());
            } else {
                mainDialog.setRoomId(currentRoom.getRoomId());
            }
            if (isPageTypeTwo() || pendingShow) {
                mainDialog.enableAdaptiveLayout();
            }
            mainDialog.setHotInfo(roomData);
            if (fullscreen) {
                mainDialog.setHotFlags(keepTop, true);
            } else {
                mainDialog.setHotFlags(keepTop, paused);
            }
            mainDialog.setAnimationStyle(R.style.AnimationRightFade);
            mainDialog.showAtBottom(rootView);
        }
    }

    /**
     * Unlike showMainDialog, this does not check currentRoom. It expects onNewRoom to have
     * supplied one, because a reused popup reads its room id. showRankDialog relies on the same.
     */
    public void showSideDialog() {
        if (sideDialog == null) {
            sideDialog = new RoomRankPopup(context, currentRoom, callback, roomListener);
        } else {
            sideDialog.setRoomId(currentRoom.getRoomId());
        }
        if (isPageTypeTwo() || pendingShow) {
            sideDialog.enableWideLayout();
        }
        sideDialog.setAnimationStyle(R.style.AnimationRightFade);
        sideDialog.showAtBottom(rootView);
    }

    public void showRankDialog() {
        if (rankDialog == null) {
            rankDialog = new RepresentPopup(context, currentRoom, callback, roomListener);
        } else {
            rankDialog.setAnchorId(currentRoom.getRoomId());
        }
        rankDialog.setAnimationStyle(R.style.AnimationRightFade);
        rankDialog.showAtBottom(rootView);
    }

    public void setSnsListener(ArtistListParser parser) {
        if (parser != null && sideDialog != null) {
            sideDialog.setArtistData(parser);
        }
    }

    public void updateTodayScore(long yesterdayZembo, long todayZembo) {
        // The update is skipped unless both scores are positive.
        if (sideDialog != null && yesterdayZembo > 0 && todayZembo > 0) {
            sideDialog.updateTodayScore(yesterdayZembo, todayZembo);
        }
    }

    /**
     * packet must be non-null. The same fans list goes to both popups.
     */
    public void onUserUpdate(FansListParser packet) {
        if (mainDialog != null) {
            mainDialog.setRankList(packet.getFans());
        }

        if (sideDialog != null) {
            sideDialog.setTodayData(packet.getFans());
        }
    }

    public void onSnsUpdate(GuestInfo guestInfo) {
        if (mainDialog != null) {
            mainDialog.onRoomEvent(guestInfo);
        }
        if (sideDialog != null) {
            sideDialog.refreshWeekRank(guestInfo);
        }
    }

    public void dismissAll() {
        // Only popups that are showing are dismissed and dropped. Hidden instances stay for reuse,
        // unlike in onBeforeShow.
        if (mainDialog != null && mainDialog.isShowing()) {
            mainDialog.dismiss();
            mainDialog = null;
        }
        if (sideDialog != null && sideDialog.isShowing()) {
            sideDialog.dismiss();
            sideDialog = null;
        }
        if (rankDialog != null && rankDialog.isShowing()) {
            rankDialog.dismiss();
            rankDialog = null;
        }
    }

    /**
     * Checks each dialog that exists, in order main, side, rank, and reports whether any is showing.
     */
    public boolean isAnyShowing() {
        if (mainDialog != null && mainDialog.isShowing()) {
            return true;
        }
        if (sideDialog != null && sideDialog.isShowing()) {
            return true;
        }
        if (rankDialog != null && rankDialog.isShowing()) {
            return true;
        }
        return false;
    }

    @Override
    public void onHide() {
        // Only the main and represent popups hear about hide and show. The side popup is not told.
        if (mainDialog != null) {
            mainDialog.onHide();
        }
        if (rankDialog != null) {
            rankDialog.onHide();
        }
    }

    @Override
    public void onShow() {
        if (mainDialog != null) {
            mainDialog.onShow();
        }
        if (rankDialog != null) {
            rankDialog.onShow();
        }
    }

    @Override
    public void onPageHidden() {
        // The main popup refreshes its room cache. paused then changes the hot flags the next time
        // the main popup is shown outside fullscreen.
        if (mainDialog != null) {
            mainDialog.updateRoomCache();
        }
        paused = true;
    }

    @Override
    public void onPageShown() {
        paused = false;
    }
}
