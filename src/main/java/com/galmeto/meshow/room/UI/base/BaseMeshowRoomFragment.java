package com.galmeto.meshow.room.UI.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.RoomPairTask;
import com.galmeto.kkcommon.net.manager.callback.UserProfileIdRequest;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.PendingRoomQueue;
import com.galmeto.kkcommon.room.delegate.RoomDelegate;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.room.parser.GiftParser;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.UI.hori.BaseGiftPanel;
import com.galmeto.meshow.room.UI.hori.HoriControlPanel;
import com.galmeto.meshow.room.UI.hori.HoriGiftPanel;
import com.galmeto.meshow.room.UI.hori.HoriGroupManager;
import com.galmeto.meshow.room.UI.hori.RunwayRankView;
import com.galmeto.meshow.room.UI.hori.SendButtonSlider;
import com.galmeto.meshow.room.UI.hori.popup.DanmuInputPopup;
import com.galmeto.meshow.room.UI.vert.mgr.LogoPanel;
import com.galmeto.meshow.room.UI.vert.mgr.NoVideoPanelManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomDialogManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomPanelPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.SimpleRoomPanel;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;
import com.galmeto.meshow.room.sns.date.DateCatchResultParser;
import com.galmeto.meshow.room.sns.date.DatePortraitUserParser;
import com.galmeto.meshow.room.sns.date.DateStateParser;
import com.galmeto.meshow.room.sns.date.DateUserParser;
import com.galmeto.meshow.room.sns.date.FansListParser;
import com.galmeto.meshow.room.sns.date.RoomMemberListParser;
import com.galmeto.meshow.room.sns.listener.SnsMessageListener;
import com.galmeto.kkcommon.struct.RoomNode;

/**
 * Base of the landscape (page type 2) room fragments. It inflates the subclass's layout, builds
 * the managers through the create hooks, and registers them in one HoriGroupManager group, which
 * then hands them the room events.
 */
public abstract class BaseMeshowRoomFragment extends BaseRoomFragment<RoomEventListener, BaseKKRoom> {

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** True from entering a room until resetInRoom clears it. */
    private static boolean inRoom;

    public static boolean isInRoom() {
        return inRoom;
    }

    public static void resetInRoom() {
        inRoom = false;
    }

    /** Opens the nobility shop for this room. */
    public void openShopWebview(long roomId, int tab) {
        if (getRoom() != null) {
            CommonUtil.openNobilityShopForRoom(getRoom(), roomId);
        }
    }

    public void openBuyVip(long roomId, int tab) {
        openShopWebview(roomId, tab);
    }

    protected View roomView;
    /** The room's socket listener, built once by createRoomPresenter. */
    protected SocketListener2 liveListener;
    /** True once the fragment was handed a new room by intent. */
    protected boolean hasNewRoom;

    protected LogoPanel roomMgr;
    protected RoomPanelPresenter mainPanel;
    protected NoVideoPanelManager playerMgr;
    protected RoomDialogManager pageMgr;
    protected BaseGiftPanel operateMgr;
    protected SimpleRoomPanel rightMgr;
    protected RunwayRankView vipPanel;
    protected SendButtonSlider bottomBar;
    protected CustomProgressDialog giftHelper;
    protected RoomCallbacks.GiftPopListener moreListener;

    private final int groupId = hashCode();

    @Override
    public RoomEventListener createRoomController() {
        return new RoomDelegate(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HoriGroupManager.getInstance();
        HoriGroupManager.initGroup(groupId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        roomView = createRoomView(inflater, container, savedInstanceState);
        return roomView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRoomViews();
    }

    /** Told after BaseRoomFragment.onActivityCreated, which marks the view as not created yet. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        notifyViewCreated();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HoriGroupManager.uninitGroup(groupId);
        mainHandler.removeCallbacksAndMessages(null);
    }

    public View getRoomView() {
        return roomView;
    }

    /** The layout of the room; its views are looked up by the managers. */
    protected abstract View createRoomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** The logo manager; built first. */
    protected abstract LogoPanel createRoomMgr();

    /**
     * Builds every manager through its create hook; subclasses that need roomView or the
     * managers call super first.
     */
    protected void initRoomViews() {
        HoriGroupManager.initGroup(groupId);
        popupHelper = new RoomPopper(roomView);
        giftHelper = new CustomProgressDialog(getRoom());
        roomMgr = createRoomMgr();
        mainPanel = createRootMgr(roomView, panelListener, getRoom());
        playerMgr = createPlayerMgr();
        pageMgr = createChatMgr();
        operateMgr = createOperateView();
        bottomBar = createBottomBar();
        rightMgr = addPopupView(roomView);
        vipPanel = new RunwayRankView(getRoom(), roomView, 0L, getRoomType(), roomListener);
        moreListener = createRoomListener();
        HoriGroupManager.getInstance().markReady();
    }

    /** The room header manager; none by default. */
    protected RoomPanelPresenter createRootMgr(View roomView, RoomCallbacks.RoomInfoCallback listener, Context ctx) {
        return null;
    }

    protected NoVideoPanelManager createPlayerMgr() {
        return new NoVideoPanelManager(getRoom(), roomView, popupHelper, videoListener) {
            @Override
            public int getPageType() {
                return 2;
            }
        };
    }

    protected RoomDialogManager createChatMgr() {
        return new RoomDialogManager(roomView, getRoom(), roomListener, this) {
            @Override
            public int getPageType() {
                return 2;
            }
        };
    }

    protected BaseGiftPanel createOperateView() {
        return new HoriGiftPanel(getRoom(), roomView, giftCallback, popupHelper, giftHelper, getRoomId(), getRoomType(), getRoomController());
    }

    /** The bottom bar (kk_meshow_horizontal_bottom_bar in the page's layout). */
    protected SendButtonSlider createBottomBar() {
        return new SendButtonSlider(getRoom(), roomView, danmuCallback) {
            @Override
            public int getPageType() {
                return 2;
            }
        };
    }

    protected SimpleRoomPanel addPopupView(View roomView) {
        return new HoriControlPanel(roomView, popupListener);
    }

    /** The listener of the room's "more" menu. */
    protected RoomCallbacks.GiftPopListener createRoomListener() {
        return operateListener;
    }

    /** The member card actions; the base one closes the card on cancel. */
    protected RoomMemMenuPop.ActionListener getPopListener() {
        return new RoomMemMenuPop.ActionListener() {
            @Override
            public void onMemberAction(int type, long userId, String userName, boolean isStealth, String profile, boolean isVip) {
            }

            @Override
            public void onSelfInfoClick(RecordInfo recordInfo) {
            }

            @Override
            public void onOtherInfoClick(RecordInfo recordInfo) {
            }

            @Override
            public void onCancel() {
                if (popupHelper != null && popupHelper.getContent() instanceof RoomMemMenuPop) {
                    popupHelper.dismiss();
                }
            }
        };
    }

    /** Shows the member card of the given member in the room popup. */
    protected void showMemberInfo(RoomMember member) {
        if (member == null || popupHelper == null || getRoom() == null) {
            return;
        }
        RoomMemMenuPop pop = new RoomMemMenuPop(getRoom(), member.getNickname(), member.getUserId(), member.isStealth(), member);
        pop.setActionListener(getPopListener());
        popupHelper.setContent(pop);
        popupHelper.showAlignedTop(Gravity.BOTTOM);
    }

    /** The user's card, once the user's data is loaded. */
    protected void showUserCard(long userId) {
        PendingRoomQueue.requestRoom(new PendingRoomQueue.PendingRequest(userId), new PendingRoomQueue.RoomDataCallback() {
            @Override
            public void onRoomLoaded(final RoomMember member) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMemberInfo(member);
                    }
                });
            }
        });
    }

    /** True while the user must log in first. */
    protected boolean isLoginNeeded() {
        return AppSettings.getInstance().isLoginRequired();
    }

    /** Opens the shop page for the room; type 0 is the VIP shop, any other the car shop. */
    protected void showRoomPage(long roomId, int type) {
        Intent intent = CommonUtil.createActionWebviewIntent(getRoom());
        if (intent != null) {
            if (type == 0) {
                intent.putExtra("ActionWebview.url", com.galmeto.kkcommon.net.ServerUrlEnv.KK_SHOP_VIP_URL.getUrl() + "?fromRoom=" + roomId);
            } else {
                intent.putExtra("ActionWebview.url", com.galmeto.kkcommon.net.ServerUrlEnv.KK_SHOP_CAR_URL.getUrl() + "?fromRoom=" + roomId);
            }
            intent.putExtra("ActionWebview.title", getString(com.galmeto.meshow.room.R.string.kk_kktv_shop_title));
            getRoom().startActivityForResult(intent, 1);
        }
    }

    /** Follows the user. */
    protected void requestRoomEnter(long userId) {
        TaskRegistry.getInstance().submit(new RoomPairTask(getRoom(), userId, getRoomId()));
    }

    /** Stops following the user. */
    protected void requestRoomLeave(long userId) {
        TaskRegistry.getInstance().submit(new UserProfileIdRequest(getRoom(), userId));
    }

    /** Called once the room is entered; nothing by default. */
    protected void onRoomEntered() {
    }

    /** Called on a task button click; nothing by default. */
    protected void onTaskClick() {
    }

    /** Shows the value in the title bar. */
    protected void updateTitleValue(final long value) {
        if (vipPanel != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    vipPanel.showRankMoney(value);
                }
            });
        }
    }

    @Override
    public int getRoomMode() {
        return 0;
    }

    @Override
    public SocketListener2 createRoomPresenter() {
        return new SnsMessageListener() {
            @Override
            public void onGuestStatusChanged(DateStateParser stateParser) {
            }

            @Override
            public void onGuestListReceived(RoomMemberListParser roomMemberListParser) {
            }

            @Override
            public void onGuestInfoReceived(DateUserParser dateUserParser) {
            }

            @Override
            public void onGuestSnapshotReceived(DateCatchResultParser parser) {
            }

            @Override
            public void onGuestFollowed(DatePortraitUserParser guestParser) {
            }

            @Override
            public void onFansList(FansListParser parser) {
                if (pageMgr != null) {
                    pageMgr.onUserUpdate(parser);
                }
            }

            @Override
            public void onGiftMessage2(final GiftMessageParser2 msg) {
                // A gift the room server tells of (10010208) goes into the gift banner, as on the portrait page.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (operateMgr != null) {
                            operateMgr.addGiftMessage(getRoom(), msg);
                        }
                    }
                });
            }

            @Override
            public void onResume3() {
                // The user's stock gifts (10010266, which the gift panel's stock tab asks for) have come: the tab shows them.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (operateMgr != null) {
                            operateMgr.hidePopup();
                        }
                    }
                });
            }

            @Override
            public void onGiftUpdate(GiftParser giftParser) {
                // The stock left of a gift after a stock gift (10010268, which GiftParser has put in the stock tab): the
                // open panel's stock tab shows it, as when the stock list comes.
                onResume3();
            }

            @Override
            public void onIntPair(int first, int second) {
            }

            @Override
            public void onText(String msg) {
            }

            @Override
            public void onStatusCode(int statusCode) {
            }
        };
    }

    @Override
    protected void onRoomRefresh() {
        GiftBundle info = getRoomInfo2();
        if (info != null) {
            HoriGroupManager.getInstance().onNewRoom(info);
            updateTitleValue(info.getRoomId());
        }
        inRoom = true;
        onRoomEntered();
    }

    @Override
    protected void onRoomUpdate() {
        GiftBundle info = getRoomInfo2();
        if (info != null) {
            HoriGroupManager.getInstance().onNewRoom(info);
            updateTitleValue(info.getRoomId());
        }
    }

    @Override
    public void onIntentReceived(Intent intent, boolean changed) {
        super.onIntentReceived(intent, changed);
        if (changed) {
            hasNewRoom = true;
            HoriGroupManager.getInstance().onBeforeNewRoom();
        }
    }

    @Override
    public void onShow() {
        HoriGroupManager.getInstance().onShow();
    }

    @Override
    public void onHide() {
        HoriGroupManager.getInstance().onHide();
    }

    /** The player finished preparing the stream: the no-video hint goes away. */
    public void onVideoPrepareEnd() {
        videoListener.setPlaying(true);
        if (playerMgr != null) {
            playerMgr.hideNoVideo();
        }
    }

    /** Whether the stream plays; the no-video panel may only show while it does not. */
    protected class VideoListener implements RoomCallbacks.NoVideoCallback {
        private boolean playing;

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        @Override
        public boolean isNodeActive() {
            return !playing;
        }

        @Override
        public void onNodeChanged(RoomNode node) {
        }

        @Override
        public void onFlagChanged(boolean flag) {
        }

        @Override
        public void onToggle(boolean open) {
        }
    }

    protected VideoListener videoListener = new VideoListener();

    /** Gift panel events; the gift panel needs nothing back from the room by default. */
    protected RoomCallbacks.GiftCallback giftCallback = new RoomCallbacks.EmptyGiftCallback() {
        @Override
        public boolean isReady() {
            return roomInfoInited;
        }

        @Override
        public void onAttach() {
        }

        @Override
        public void onDetach() {
        }
    };

    /**
     * The bottom bar's events: its danmu opens the danmu input, whose line goes out as the room's chat line, and its gift
     * the gift panel; the landscape pages show no chat or more.
     */
    protected RoomCallbacks.DanmuCallback danmuCallback = new RoomCallbacks.DanmuCallback() {
        @Override
        public void onSendDanmu() {
            DanmuInputPopup input = new DanmuInputPopup(getRoom(), new RoomCallbacks.SendCallback() {
                @Override
                public void onSend(String content) {
                    getRoomController().sendMessage(MessageJson.sendChatMessage(0, -1, content, 0, 0));
                    popupHelper.dismiss();
                }
            });
            popupHelper.setContent(input);
            popupHelper.showWithGravity(input.getGravity());
        }

        @Override
        public boolean canOpenPublicChat() {
            return false;
        }

        @Override
        public void openPublicChat() {
        }

        @Override
        public boolean canOpenPrivateChat() {
            return false;
        }

        @Override
        public void openPrivateChat() {
        }

        @Override
        public void onMoreClick() {
        }

        @Override
        public void onGiftClick() {
            if (operateMgr != null) {
                operateMgr.onShowGiftPanel();
            }
        }

        @Override
        public void onGameClick(com.galmeto.kkcommon.struct.RoomGame game) {
        }

        @Override
        public void onMicSwitchClick() {
        }

        @Override
        public void onShareClick() {
        }

        @Override
        public void onGameGuideClick(com.galmeto.kkcommon.struct.RoomGame game) {
        }
    };

    /** Rank panel events: opening shows the rank dialog, a selected user gets the member card. */
    protected RoomCallbacks.RankListener roomListener = new RoomCallbacks.RankListener() {
        @Override
        public void onUserSelected(long userId) {
            if (AppSettings.getInstance().isSelf(userId)) {
                showMemberInfo(AppSettings.getInstance().getSelfMember());
            } else {
                showUserCard(userId);
            }
        }

        @Override
        public void onStatInfo(com.galmeto.meshow.room.struct.StatInfo statInfo) {
            if (pageMgr != null) {
                pageMgr.setRoomData(statInfo);
            }
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onOpen() {
            if (pageMgr != null) {
                pageMgr.showMainDialog();
            }
        }

        @Override
        public void onClose() {
            if (pageMgr != null) {
                pageMgr.dismissAll();
            }
        }

        @Override
        public void onDismiss() {
        }
    };

    /**
     * Control panel events: a started task opens the task view, the share (onTaskCancel) the room's
     * share popup, the exit (onTaskFinish) closes the room as the portrait rooms' exit does, and the
     * scale turns back to the portrait room. The pages show no danmaku for the danmu toggle.
     */
    protected RoomCallbacks.VertTaskOwner popupListener = new RoomCallbacks.DanmuListener() {
        @Override
        public void onTaskStart() {
            onTaskClick();
        }

        @Override
        public void onTaskCancel() {
            onMessageReceived(0, null);
        }

        @Override
        public void onTaskFinish() {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onDanmuToggle(boolean opened) {
        }

        @Override
        public void onScaleClick() {
            ((RoomView) getRoomController()).showContent();
        }
    };

    /** The header's events: a follow click follows the room's actor once logged in. */
    protected RoomCallbacks.RoomInfoCallback panelListener = new RoomCallbacks.RoomInfoCallback() {
        @Override
        public void onNameClick() {
            onAvatarClick();
        }

        /** The owner's card, once the owner's data is loaded. */
        @Override
        public void onAvatarClick() {
            showUserCard(getRoomId());
        }

        @Override
        public void onFollowClick() {
            if (!isLoginNeeded()) {
                requestRoomEnter(getRoomId());
            }
        }
    };

    /** The "more" menu: it closes the room popup on cancel. */
    protected RoomCallbacks.GiftPopListener operateListener = new RoomCallbacks.GiftPopListener() {
        @Override
        public boolean isBusy() {
            return false;
        }

        @Override
        public void onOpen() {
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onGameClick(com.galmeto.kkcommon.struct.GameInfo game) {
        }

        @Override
        public void onCancel() {
            if (popupHelper != null) {
                popupHelper.dismiss();
            }
        }

        @Override
        public void onConfirm() {
        }
    };
}
