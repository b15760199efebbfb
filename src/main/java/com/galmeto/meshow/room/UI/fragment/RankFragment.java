/*
 * Sets up a room fragment for rank rooms. initRoomViews adds a rank tip popup and a
 * RoomPopupManager that shows a right-side user list. That list opens when the room is entered and
 * is updated from user-state messages on the socket presenter. Name clicks open the local member
 * info for the current user and a user card for anyone else. The title slot shows a fixed title
 * for room type 12 or when hasNewRoom is set, and the rank money otherwise.
 */
package com.galmeto.meshow.room.UI.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseMeshowRoomFragment;
import com.galmeto.meshow.room.UI.vert.mgr.PopupManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomPopupManager;
import com.galmeto.meshow.room.UI.vert.mgr.VertGameLayoutManager;
import com.galmeto.meshow.room.UI.vert.mgr.LogoPanel;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;
import com.galmeto.meshow.room.sns.listener.SnsUserListHandler;

import java.util.ArrayList;

public class RankFragment extends BaseMeshowRoomFragment {

    /**
     * True when the Y reported by the last keyboard hide is above 70% of AppConfig.fallbackWidth.
     */
    private boolean bigScreen = false;

    /**
     * Null until initRoomViews runs. onRoomEntered and the cancel path check it, while
     * onUserStatesChanged and onTabSelected use it directly.
     */
    private RoomPopupManager sideMgr;

    public PopupManager rankTipMgr;

    @Override
    protected LogoPanel createRoomMgr() {
        return createMicListener();
    }

    @Override
    protected View createRoomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_common_hori_fragment, container, false);
    }

    protected VertGameLayoutManager createMicListener() {
        return new VertGameLayoutManager(getRoom(), getRoomView()) {
            @Override
            public int getPageType() {
                return 2;
            }
        };
    }

    @Override
    protected void initRoomViews() {
        super.initRoomViews();
        rankTipMgr = new PopupManager(getRoom(), roomView, rankCallback) {
            @Override
            public int getPageType() {
                return 2;
            }
        };
        sideMgr = new RoomPopupManager(getRoom(), getRoomController(), roomView, popupHelper, createUserClickListener()) {
            @Override
            public int getPageType() {
                return 2;
            }
        };
    }

    private RoomCallbacks.UserClickListener createUserClickListener() {
        return new RoomCallbacks.UserClickListener() {
            @Override
            public void onNameClick(long userId, String s) {
                // The current user gets the local member info rather than a user card.
                if (AppSettings.getInstance().isSelf(userId)) {
                    showMemberInfo(AppSettings.getInstance().getSelfMember());
                } else {
                    showUserCard(userId);
                }
            }

            @Override
            public void onUserPopupShow() {

            }

            @Override
            public boolean requiresLogin() {
                return isLoginNeeded();
            }

            @Override
            public void onShopClick() {
                showRoomPage(getRoomId(), 2);
            }

            @Override
            public void onPaymentClick() {
                // Payment starts only when popupHelper has no popup showing, and the pending tag
                // is stored before the payment flow is started.
                if (!popupHelper.isShowing()) {
                    CommonSettings.getInstance().setPendingTag("304");
                    CommonUtil.startPaymentMethodsForRoom(getRoom(), getRoomId());
                }
            }

            @Override
            public void onRightPopupDismiss() {

            }

            @Override
            public void onTabChanged(int messageId, boolean isFree) {

            }

            @Override
            public void onTabSelected(int position) {
                if (!sideMgr.isPopShowing()) {
                }
            }

            @Override
            public void onSubPopupShow() {

            }

            @Override
            public void onRoomUser(long userId) {

            }
        };
    }

    RoomCallbacks.OnBackClickListener emptyCallback = new RoomCallbacks.OnBackClickListener() {
        @Override
        public void onBackClick() {

        }
    };

    /**
     * The rank tip popup's dismiss is ignored.
     */
    RoomCallbacks.DismissCallback rankCallback = new RoomCallbacks.DismissCallback() {
        @Override
        public void onDismiss() {
        }
    };

    @Override
    protected RoomMemMenuPop.ActionListener getPopListener() {
        // Wraps the base listener. Member actions pass through, cancel also dismisses every
        // sideMgr popup, and info clicks do nothing.
        final RoomMemMenuPop.ActionListener superListener = super.getPopListener();
        return new RoomMemMenuPop.ActionListener() {
            @Override
            public void onMemberAction(int type, long id, String nickName, boolean condition, String content, boolean blocked) {
                superListener.onMemberAction(type, id, nickName, condition, content, blocked);
            }

            @Override
            public void onCancel() {
                superListener.onCancel();
                if (sideMgr != null) {
                    sideMgr.dismissAll();
                }
            }

            @Override
            public void onSelfInfoClick(RecordInfo selfInfo) {

            }

            @Override
            public void onOtherInfoClick(RecordInfo otherInfo) {

            }
        };
    }

    @Override
    public int getRoomMode() {
        return RoomConstants.RoomCategories.toAltCategoryCode(1);
    }

    @Override
    protected void onRoomEntered() {
        // Shows the right-side user list of this room (tab 0, landscape); skipped if the views are
        // not built yet.
        if (sideMgr != null) {
            sideMgr.showRightPop(getRoomId(), 0, true, true);
        }
    }

    @Override
    public void onKeyboardHide(int keyboardX, int keyboardY) {
        // For example, with a fallbackWidth of 720 the cutoff is 504, so a keyboard Y of 600 sets
        // bigScreen; the base handling runs afterwards.
        bigScreen = keyboardY > AppConfig.fallbackWidth * 0.7;
        super.onKeyboardHide(keyboardX, keyboardY);
    }


    /**
     * Wraps operateListener and forwards cancel to it explicitly. createRoomListener returns this
     * one field, so every call yields the same instance.
     */
    RankSubPanel rankPanel = new RankSubPanel(operateListener) {
        @Override
        public void onCancel() {
            operateListener.onCancel();
        }
    };

    @Override
    protected RoomCallbacks.GiftPopListener createRoomListener() {
        return rankPanel;
    }

    @Override
    public SocketListener2 createRoomPresenter() {
        // Built once and cached in liveListener, wrapping the base presenter.
        if (liveListener == null) {
            liveListener = new SnsUserListHandler(super.createRoomPresenter()) {

                @Override
                public void onUserStatesChanged(ArrayList<Long> userIdxList, ArrayList<Integer> userIdList) {
                    sideMgr.updateUserList(userIdxList, userIdList);
                }

                @Override
                public void onGameModeChanged(long mode) {
                    // Refreshes the room view on mainHandler only when canShowPopup allows it. The
                    // cast requires the controller to be a RoomView.
                    if (canShowPopup()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((RoomView) getRoomController()).refreshView();
                            }
                        });
                    }
                }

            };
        }
        return liveListener;
    }

    @Override
    protected void updateTitleValue(long type) {
        // The label update is posted to mainHandler. Room type 12 shows the rank title, otherwise
        // hasNewRoom shows the alternate title, otherwise the value is shown as rank money. A null
        // rankText leaves the label unchanged.
        if (vipPanel != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getRoomType() == 12) {
                        if (vipPanel.rankText != null)
                            vipPanel.rankText.setText(R.string.kk_room_rank_title);
                    } else if (hasNewRoom){
                        if (vipPanel.rankText != null)
                            vipPanel.rankText.setText(R.string.kk_alter_room_rank_title);
                    }else {
                        vipPanel.showRankMoney(type);
                    }
                }
            });
        }
    }

    /**
     * Lets RankFragment build its gift listener as an anonymous subclass of the wrapper around
     * another GiftPopListener.
     */
    public static abstract class RankSubPanel extends RoomCallbacks.GiftPopListenerWrapper {
        public RankSubPanel(RoomCallbacks.GiftPopListener listener) {
            super(listener);
        }
    }
}
