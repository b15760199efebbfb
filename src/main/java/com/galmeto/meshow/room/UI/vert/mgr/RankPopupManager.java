/*
 * Shows the member menu popup for a user through the shared RoomPopper and, unless the user id is
 * -999 or showCloseButton is set, loads that user's rank-match data into it asynchronously. The
 * setters and onNewRoom change only popups shown after they are called. Lifecycle events dismiss a
 * visible popup, and follow-state changes are forwarded to the most recently created popup.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.UserRankMatchRequest;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;

public class RankPopupManager extends BaseRoomPresenter implements com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.StateListener {
    private Context context;
    private RoomEventListener room;
    private RoomMemMenuPop rankPopup;
    private RoomPopper popupManager;
    private RoomMemMenuPop.ActionListener rankListener;
    private RoomMemMenuPop.FollowListener popupListener;
    private GiftBundle roomInfo;
    private boolean showCloseButton;
    private boolean compact = false;
    private boolean hideCloseButton = false;
    private boolean showOnly;

    /**
     * The RoomEventListener argument is kept only when non-null; the GiftBundle is stored in
     * roomInfo and handed to each popup along with the compact and showOnly flags.
     */
    public RankPopupManager(Context context,
                           RoomEventListener roomInfo,
                           RoomMemMenuPop.ActionListener rankListener,
                           RoomMemMenuPop.FollowListener popupListener,
                           GiftBundle room,
                           RoomPopper popupManager,
                           boolean isCompact,
                           boolean showOnly) {
        this.context = context;
        if (roomInfo != null) {
            this.room = roomInfo;
        }
        this.rankListener = rankListener;
        this.popupListener = popupListener;
        this.roomInfo = room;
        this.popupManager = popupManager;
        this.compact = isCompact;
        this.showOnly = showOnly;
    }

    public RankPopupManager(Context context,
                       RoomEventListener roomInfo,
                       RoomMemMenuPop.ActionListener rankListener,
                       RoomMemMenuPop.FollowListener popupListener,
                       GiftBundle room,
                       RoomPopper popupManager) {
        // Delegates through the seven-argument constructor, so compact and showOnly are both
        // false.
        this(context, roomInfo, rankListener, popupListener, room, popupManager, false);
    }

    public RankPopupManager(Context context,
                       RoomEventListener roomInfo,
                       RoomMemMenuPop.ActionListener rankListener,
                       RoomMemMenuPop.FollowListener popupListener,
                       GiftBundle room,
                       RoomPopper popupManager,
                       boolean isCompact) {
        this(context, roomInfo, rankListener, popupListener, room, popupManager, isCompact, false);
    }

    /**
     * Passed to each new popup's setAudioPush.
     */
    public void setHideCloseButton(boolean value) {
        this.hideCloseButton = value;
    }

    /**
     * Passed to setTopInset, and also skips the rank request when true.
     */
    public void setShowCloseButton(boolean value) {
        this.showCloseButton = value;
    }

    public void showRankPopup(UserInfo2 userInfo, boolean isSelf, boolean isAudioMode) {
        showPopup(userInfo.getCountry(), userInfo.getUserId(), userInfo.isVerified(), userInfo, isSelf, isAudioMode);
    }

    private void showPopup(String country, long userId, boolean isVerified, UserInfo2 userInfo, boolean isSelf, boolean isAudioMode) {
        // A new popup replaces the previous one on every show; a late rank result for an earlier
        // popup is dropped.
        rankPopup = new RoomMemMenuPop(context, country, userId, isVerified, userInfo, roomInfo, isSelf, compact, showOnly);
        rankPopup.setAudienceMode(isAudioMode);
        rankPopup.setAudioPush(hideCloseButton);
        rankPopup.setTopInset(showCloseButton);

        rankPopup.setActionListener(rankListener);
        rankPopup.setFollowListener(popupListener);

        // Content, stats and the dismiss listener are set before showing.
        popupManager.setContent(rankPopup);
        popupManager.setStatInfo(StatRemark.getPageName("300"), "303", context);
        popupManager.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupManager.getContent() instanceof RoomMemMenuPop) {
                }
            }
        });
        popupManager.showAlignedTop(Gravity.CENTER);

        // Skips the rank lookup for the id -999 and when the close-button flag is set.
        if (userId != -999 && !showCloseButton) {
            loadUserRank(userId);
        }

        StatRemark.insertPage(context, "303", "99");
    }

    private void loadUserRank(long userId) {
        // The popup is captured here so the response can compare it with the current one and
        // render into it.
        final RoomMemMenuPop targetPopup = rankPopup;
        TaskRegistry.getInstance().submit(
            new UserRankMatchRequest(context, userId, new ResultCallback<GenericParser<UserRankMatchInfo>>() {
                @Override
                public void onResult(GenericParser<UserRankMatchInfo> parser) throws Exception {
                    if (targetPopup == null || rankPopup != targetPopup) {
                        return;
                    }
                    // A success with data shows the rank, and a success without data changes
                    // nothing; the two listed codes hide the rank section, and other failures
                    // leave the popup as it is.
                    if (parser.isSuccess()) {
                        if (parser.getData() != null) {
                            targetPopup.showPkRank(parser.getData());
                        }
                    } else if (parser.getCode() == 5106040201L || parser.getCode() == 10000000L) {
                        targetPopup.hidePkRank();
                    }
                }
            })
        );
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        // Dismisses and records the stat event only if the popup is showing.
        if (popupManager != null && popupManager.isShowing()) {
            popupManager.dismiss();
            StatRemark.insertPage(context, "303", "97");
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (popupManager != null && popupManager.isShowing()) {
            popupManager.dismiss();
        }
    }

    @Override
    public void onNewRoom(GiftBundle giftBundle) {
        roomInfo = giftBundle;
    }

    @Override
    public void onStateReset() {
    }

    @Override
    public void onStateCleared() {
    }

    @Override
    public void onStateChanged(boolean isFollowed, long userId) {
        // Goes to the latest popup even after it has been dismissed.
        if (rankPopup != null) {
            rankPopup.onAttentionChanged(isFollowed, userId);
        }
    }
}
