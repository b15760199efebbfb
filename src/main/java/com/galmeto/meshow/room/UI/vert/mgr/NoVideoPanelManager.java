/*
 * Shows a no-video hint inside the room layout and, 500 ms later, a popup with up to two
 * recommended rooms and a follow toggle, reporting taps to a NoVideoCallback. When the page is
 * hidden, recommendations are gathered from RoomNodeManager and the hint is shown. Showing the
 * page, a change of show and video arriving hide the hint and the popup. The follow state is read
 * from AppSettings on a new room and again before each popup, and follow events update a popup
 * that is already open. View work is posted to mainHandler, so it runs on the main thread.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.RoomNodeManager;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseMeshowRoomFragment;
import com.galmeto.meshow.room.poplayout.RecommendPopup;

import java.util.ArrayList;

/**
 * Shows the no-video hint and the popup with recommended rooms.
 */
public class NoVideoPanelManager extends BaseRoomPresenter implements RoomEventListener.StateListener,
        RoomEventListener.ShowListener, RoomEventListener.PageListener {
    GiftBundle roomInfo;
    RoomNode primaryVideo;
    RoomNode secondaryVideo;
    /**
     * Follow state of the current room, passed to the recommend popup.
     */
    boolean followed = false;
    /**
     * Popper shared with other content. The hide paths dismiss it only when it holds a
     * RecommendPopup.
     */
    RoomPopper popupHolder;
    RoomCallbacks.NoVideoCallback listener;
    Context context;
    View rootView;
    View noVideoRoot;
    TextView noticeText;

    public NoVideoPanelManager(Context context, View rootView, RoomPopper popLayout, RoomCallbacks.NoVideoCallback listener) {
        this.context = context;
        this.rootView = rootView;
        this.listener = listener;
        // The hint root and its text view are looked up once from the room layout.
        noVideoRoot = this.rootView.findViewById(R.id.no_video_data_root); // 没有视频数据
        noticeText = (TextView) noVideoRoot.findViewById(R.id.novideo_notice);
        popupHolder = popLayout;
    }

    @Override
    public void onNewRoom(GiftBundle info) {
        roomInfo = info;
        // The follow state is read from AppSettings only when needLogin() is false; otherwise the
        // stored value is kept.
        if (!AppSettings.getInstance().needLogin() && roomInfo != null) {
            // The follow state is kept from the last read when login is needed or there is no
            // room.
            followed = AppSettings.getInstance().getFollowState().isFollowed(roomInfo.getRoomId());
        }
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        if (popupHolder != null) {
            // Any popup content is dismissed before the room shows.
            popupHolder.dismiss();
        }
    }

    public void showBackHint() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (noVideoRoot != null) {
                    noVideoRoot.setVisibility(View.VISIBLE);
                    // Shows the hint with the back text and tells the listener there is no video.
                    noticeText.setText(R.string.kk_room_actor_right_back);
                }
                if (listener != null) listener.onToggle(false);
            }
        });
    }

    /**
     * 设置推荐的房间信息
     * 
     * @param primary
     * @param secondary
     */
    public void setVideoInfo(RoomNode primary, RoomNode secondary) {
        // Either node may be null. Storing both and then calling showNoVideoDialog always
        // schedules a popup unless the page is type two.
        this.primaryVideo = primary;
        this.secondaryVideo = secondary;
        showNoVideoDialog();
    }


    public void showNoVideoData() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (noVideoRoot != null) {
                    noVideoRoot.setVisibility(View.VISIBLE);
                    noticeText.setText(R.string.kk_room_no_video_data);
                }
            }
        });
    }

    /**
     * 弹出推荐房间信息框
     */

    void showNoVideoDialog() {
        // Pages of type two never get the popup. Other pages wait 500 ms before it is built.
        if (!isPageTypeTwo()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Whatever content is showing with an anchor is dismissed before the new popup
                    // replaces it.
                    if (popupHolder.isShowing() && popupHolder.getAnchorView() != null) {
                        popupHolder.dismiss();
                    }

                    // The follow state is read again so the popup reflects changes made since the
                    // room was entered.
                    if (!AppSettings.getInstance().needLogin() && roomInfo != null) {
                        followed = AppSettings.getInstance().getFollowState().isFollowed(roomInfo.getRoomId());
                    }
                    // Without room info no popup is built.
                    if (roomInfo != null) {
                        RecommendPopup recommendPopup = new RecommendPopup(roomInfo, followed, context, primaryVideo, secondaryVideo);
                        recommendPopup.setListener(new RecommendPopup.RecommendPopupListener() {
                            @Override
                            public void onRoomClick(RoomNode roomNode) {
                                // A room tap closes the popup before passing the node to the
                                // listener.
                                popupHolder.dismiss();
                                if (listener != null) listener.onNodeChanged(roomNode);
                            }

                            @Override
                            public void onFollowClick(boolean isFollow) {
                                // The tap is only forwarded. The popup's follow display changes
                                // later through onStateChanged.
                                if (listener != null) listener.onFlagChanged(isFollow);
                            }

                            @Override
                            public void onClose() {
                                DebugLog.info("showNoVideoDialog", "onClosePop");
                                popupHolder.dismiss();
                            }
                        });
                        popupHolder.setContent(recommendPopup);
                        popupHolder.showAlignedTop(Gravity.CENTER);
                    }
                }
            }, 500);
        }
    }

    /**
     * 有视频流
     */
    public void showHasVideo() {
        DebugLog.debug("hsw", "0124=== showHasVideo");
        // Passing true also tells the listener video is present, while hideNoVideo only hides.
        setNoVideoVisible(true);
    }

    /**
     * 隐藏没有视频提示
     */
    public void hideNoVideo() {
        DebugLog.debug("hsw", "0124=== hideNoVideo");
        setNoVideoVisible(false);
    }

    /**
     * 隐藏无视频提示框
     * 
     * @param show 为 true 时通知有视频
     */
    private void setNoVideoVisible(final boolean show) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only recommend content is closed, so other content in the shared popper stays.
                if (popupHolder.isShowing() && popupHolder.getContent() instanceof RecommendPopup) {
                    popupHolder.dismiss();
                }
                noVideoRoot.setVisibility(View.GONE);

                // The listener hears onToggle(true) only from showHasVideo.
                if (show && listener != null) listener.onToggle(true);
            }
        });
    }

    @Override
    public void onStateChanged(boolean isFollow,long userId) {
        if (isFollow) {
            // A stat record is written only when the user follows, not when they unfollow.
            StatRemark.insertPage(context, "311", "31102");
        }
        // An open recommend popup takes the new follow state directly.
        if (popupHolder.isShowing() && popupHolder.getContent() instanceof RecommendPopup) {
            ((RecommendPopup) popupHolder.getContent()).setFollowed(isFollow);
        }

    }

    @Override
    public void onStateReset() {
    }

    @Override
    public void onStateCleared() {
    }

    @Override
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);
        // Runs only on type-one pages being hidden while the in-room flag is set. Resetting the
        // flag makes this happen once for each entry into the room.
        if (isPageTypeOne() && hidden && BaseMeshowRoomFragment.isInRoom()) {
            refreshVideoInfo();
            BaseMeshowRoomFragment.resetInRoom();
        }
    }

    @Override
    public void onPageHidden() {
        // Recommendations are refreshed, which also schedules the popup, before the hint is shown
        // and the listener is told there is no video.
        refreshVideoInfo();
        showNoVideoData();
        if (listener != null) listener.onToggle(false);
        DebugLog.debug("hsw", "0124=== hide Video");
    }

    protected void refreshVideoInfo() {
        // listener is dereferenced here without a null check, and nothing happens unless it
        // reports an active node.
        if (listener.isNodeActive()) {
            ArrayList<RoomNode> recommendedRoomList = new ArrayList<>();
            if (roomInfo != null) {
                // Other rooms are collected into the list, leaving out the current room id.
                RoomNodeManager.getInstance().collectOtherRooms(roomInfo.getRoomId(), recommendedRoomList);
            }
            // The first two entries fill the slots and a missing entry gives null. Example: three
            // rooms give the first two, one room gives it and null, and none gives two nulls.
            setVideoInfo(recommendedRoomList.size() > 0 ? recommendedRoomList.get(0) : null,
                    recommendedRoomList.size() > 1 ? recommendedRoomList.get(1) : null);
        }
    }

    @Override
    public void onPageShown() {
        // A page shown again drops the popup and the hint.
        hideNoVideoDialog();
    }

    @Override
    public void onPageChanged(int state) {

    }

    private void hideNoVideoDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Same rule as setNoVideoVisible, but the listener is not notified.
                if (popupHolder.isShowing() && popupHolder.getContent() instanceof RecommendPopup) {
                    popupHolder.dismiss();
                }
                noVideoRoot.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onShowChanged(UserInfo2 userInfo) {
        hideNoVideoDialog();
    }

    @Override
    public void onBeforeNewRoom() {
    }

}
