package com.galmeto.meshow.room.UI.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.RoomPairTask;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.parser.FollowFansParser;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.room.parser.ChatMessageParser2;
import com.galmeto.kkcommon.room.parser.BalanceParser;
import com.galmeto.kkcommon.room.parser.BalanceParser2;
import com.galmeto.kkcommon.room.parser.ContentParser;
import com.galmeto.kkcommon.room.parser.EnterInfoParser;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.room.parser.GiftParser;
import com.galmeto.kkcommon.room.parser.MsgParser;
import com.galmeto.kkcommon.room.parser.PictureListParser;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.PendingRoomQueue;
import com.galmeto.kkcommon.room.RoomManager;
import com.galmeto.kkcommon.room.RoomMessageSender;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.delegate.RoomDelegate;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.UserCard;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.BottomBarController;
import com.galmeto.meshow.room.UI.vert.mgr.EmoticonController;
import com.galmeto.meshow.room.UI.vert.mgr.ExpressionRainManager;
import com.galmeto.meshow.room.UI.vert.mgr.GameHelpViewManager;
import com.galmeto.meshow.room.UI.vert.mgr.GiftDisplayManager;
import com.galmeto.meshow.room.UI.vert.mgr.GoldTaskManager;
import com.galmeto.meshow.room.UI.vert.mgr.VideoCoverManager;
import com.galmeto.meshow.room.UI.vert.mgr.LogoPanel;
import com.galmeto.meshow.room.UI.vert.mgr.NativeGameController;
import com.galmeto.meshow.room.UI.vert.mgr.NoVideoPanelManager;
import com.galmeto.meshow.room.UI.vert.mgr.NobilityAniQueue;
import com.galmeto.meshow.room.UI.vert.mgr.PopupQueueManager;
import com.galmeto.meshow.room.UI.vert.mgr.RankPopupManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomAudienceManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomChatPanel;
import com.galmeto.meshow.room.UI.vert.mgr.RoomContentManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomDialogManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomErrorHandler;
import com.galmeto.meshow.room.UI.vert.mgr.RoomGiftManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomImManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomImPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomPanelPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomSlidePresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomTietuManager;
import com.galmeto.meshow.room.UI.vert.mgr.RunwayManager;
import com.galmeto.meshow.room.UI.vert.mgr.SimpleRoomPanel;
import com.galmeto.meshow.room.UI.vert.mgr.StealthMenuManager;
import com.galmeto.meshow.room.UI.vert.mgr.VertGroupManager;
import com.galmeto.meshow.room.UI.vert.mgr.VertPopupManager;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomFollowBar;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomInfoView;
import com.galmeto.meshow.room.collection.RoomDataCollection;
import com.galmeto.meshow.room.poplayout.PopupController;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;
import com.galmeto.meshow.room.poplayout.WishPopup;
import com.galmeto.meshow.room.sns.date.DateCatchResultParser;
import com.galmeto.meshow.room.sns.date.DatePortraitUserParser;
import com.galmeto.meshow.room.sns.date.DateStateParser;
import com.galmeto.meshow.room.sns.date.DateUserParser;
import com.galmeto.meshow.room.sns.date.RoomMemberListParser;
import com.galmeto.meshow.room.sns.listener.RoomSnsMessageListener;
import com.galmeto.meshow.room.sns.listener.SnsMessageListener;
import com.galmeto.meshow.struct.ExpressionRainBean;
import com.galmeto.meshow.struct.GroupKey;
import com.galmeto.meshow.struct.NobilityAniBean;
import com.galmeto.meshow.userreport.UserReport;

import java.util.List;

/**
 * Base of the vertical room screens. initManagers builds the room's managers in a fixed order
 * inside a VertGroupManager group (each manager registers itself with the group when it is
 * built), then marks the group ready; fragment events are fanned out to the group.
 * Subclasses change single managers through the create* hooks.
 */
public abstract class BaseVertRoomFragment<M extends LogoPanel> extends BaseRoomFragment<RoomView, CommonRoom>
        implements BaseActivity.KeyboardListener {

    public final Handler mainHandler4 = new Handler(Looper.getMainLooper());
    protected View rootView;
    protected int topMargin;
    protected int bottomMargin;
    protected boolean isFullScreen;
    protected CustomProgressDialog tipDialog;
    protected GiftBundle roomInfo;

    /** The logo panel, from ensureMenuManager. */
    protected M presenter;
    protected StealthMenuManager menuMgr;
    protected RoomDialogManager chatMgr;
    protected RoomGiftManager giftMgr;
    protected RoomChatPanel topBarMgr;
    /** The chat input's emoticon panel (muc_emo_layout), which its emoticon button shows and hides. */
    protected EmoticonController emoMgr;
    protected SimpleRoomPanel roomMenuMgr;
    protected RoomPanelPresenter userInfoMgr;
    protected BottomBarController bannerMgr;
    protected RankPopupManager popMgr;
    /** Optional managers: null unless a subclass builds them. */
    protected NoVideoPanelManager giftPanelMgr;
    protected GiftDisplayManager pkMgr;
    /** Sizes the video cover layers; hands their layout to createLayoutListener's listener. */
    protected VideoCoverManager videoCoverMgr;
    protected RoomAudienceManager waveMgr;
    /** The runway/rank bar under the room, from createRoomBottomMgr. */
    public RunwayManager rootMgr;
    /** The room IM (private chat) panel, from createDropMgr; null unless a subclass builds it. */
    protected RoomImManager imMgr;
    /** The swipes: up or down to the next or previous room of the list entered from, sideways to clear the screen; taps. */
    protected RoomSlidePresenter slideMgr;
    /** Side popups (red packets); null unless a subclass builds them. */
    protected VertPopupManager sideBarMgr;
    /** The gold tasks popup in the room's popper, which the menu's gold task item opens. */
    protected GoldTaskManager goldTaskMgr;
    /** The live stream of the room. */
    public LiveStreamManager liveMgr;
    /** Game state of the room: game id, on/off, game info and its help view. */
    protected GameHelpViewManager roomState;
    /** A noble's entrance (10010871), the expression rain (10010829) and the server's popup pages (10010826). */
    protected NobilityAniQueue nobilityMgr;
    protected ExpressionRainManager rainMgr;
    protected PopupQueueManager h5PopupMgr;
    /** The broadcaster's sticker over the video (10010374); null unless the room shows it (the mic rooms). */
    protected RoomTietuManager tietuMgr;
    /** The native game host; null while the room runs no native game. */
    protected NativeGameController gameHost;
    /** The room's socket listener once built by createRoomPresenter. */
    protected SocketListener2 pushListener;
    /** Sends the room's socket messages. */
    protected RoomMessageSender roomActionListener;
    /** The room server's errors (not enough money, signed in elsewhere, room closed or full...), as the doll room's. */
    protected RoomErrorHandler errorMgr;
    protected GameHelpViewManager.GameHelpListener micListener;
    /** True when the current user manages this room. */
    protected boolean isManager;

    protected ChatCallback.ItemListener chatListener;
    protected RoomCallbacks.VertTaskOwner chatActionListener;
    /** Built with the fragment, because subclass fields wrap it when they are built. */
    protected RoomCallbacks.MenuActionListener menuListener = createMenuListener();
    protected RoomCallbacks.RankListener roomHelper;
    protected RoomMemMenuPop.FollowListener popListener;
    protected RoomCallbacks.LiveEventListener liveEventListener;
    protected RoomCallbacks.CloseCallback dropListener;
    protected RoomCallbacks.NoVideoCallback videoListener;

    protected boolean keyboardShown;

    @Override
    public RoomView createRoomController() {
        return new RoomDelegate(this);
    }

    @Override
    public CommonRoom getRoom() {
        return (CommonRoom) getActivity();
    }

    public View getRootView() {
        return rootView;
    }

    protected int getGroupId() {
        return getRoomMode();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept when the view is recreated; it is taken out of its old parent first.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = createView(inflater, container, savedInstanceState);
        return rootView;
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (menuMgr == null) {
            initManagers();
            if (getRoom() != null) {
                getRoom().addKeyboardListener(rootView, this);
            }
            notifyViewCreated();
        }
    }

    /**
     * Builds the managers in order. Listeners come first, because the managers take them in
     * their constructors; the menu comes last, because its items read the other managers.
     */
    protected void initManagers() {
        VertGroupManager.initGroup(getGroupId());
        popupHelper = new PopupController(rootView);
        tipDialog = new CustomProgressDialog(getRoom());
        roomInfo = getRoom() != null ? getRoom().getRoomInfo() : null;

        chatActionListener = createChatActionListener();
        roomActionListener = createRoomActionListener();
        liveMgr = new LiveStreamManager(getRoomController());
        roomHelper = createRoomHelper();
        popListener = createPopListener();
        liveEventListener = createLiveEventListener();
        chatListener = createChatListener();
        dropListener = createDropListener();
        videoListener = createVideoListener();

        presenter = ensureMenuManager();
        roomMenuMgr = createRoomMenuMgr(rootView);
        userInfoMgr = createUserInfoMgr(rootView, liveEventListener, getRoom());
        topBarMgr = createTopBarMgr();
        topBarMgr.onOrientationChanged(true); // the portrait page's chat: its refusals show their dialogs
        topBarMgr.getInputPanel().setCallback(createInputCallback());
        emoMgr = new EmoticonController(getRoom(), rootView, createEmoListener());
        giftMgr = createGiftMgr();
        chatMgr = createChatMgr();
        bannerMgr = createBannerMgr();
        popMgr = createPopMgr();
        giftPanelMgr = createGiftPanelMgr();
        pkMgr = createPkMgr();
        videoCoverMgr = new VideoCoverManager(rootView, getTopMarginOffset(), createLayoutListener());
        waveMgr = createWaveMgr();
        rootMgr = createRoomBottomMgr();
        imMgr = createDropMgr();
        goldTaskMgr = new GoldTaskManager(getRoom(), popupHelper);
        if (getRoom() != null) {
            RoomDataCollection.getInstance().setRoomSource(getRoom().getIntent().getStringExtra("enterFrom"));
        }
        slideMgr = RoomSlidePresenter.create(getRoom(), rootView, getRoomId(), createSlideListener());
        roomState = new GameHelpViewManager(getRoom(), rootView, true, roomActionListener);
        roomState.setCallback(createMicHostListener());
        nobilityMgr = new NobilityAniQueue(rootView);
        rainMgr = new ExpressionRainManager(rootView, getRoom());
        h5PopupMgr = new PopupQueueManager(getRoom(), getRoomId());
        h5PopupMgr.setHidden(roomInfoInited); // whether this page shows, as switchFragment has set it before
        menuMgr = new StealthMenuManager(this, rootView, buildMenuItems(), getRoomController(), popupHelper, tipDialog, getMenuListener());
        errorMgr = new RoomErrorHandler(this, new RoomCallbacks.RoomController() {
            @Override
            public void onErrorClose() {
                getRoomController().hideLoading();
            }

            @Override
            public void onForceExit() {
            }

            @Override
            public void showLogin() {
                getRoomController().showLoginDialog();
            }

            @Override
            public void reLoginRoom() {
            }
        });

        VertGroupManager.getInstance().markReady();
    }

    /** The logo panel of this room. */
    protected abstract M ensureMenuManager();

    protected SimpleRoomPanel createRoomMenuMgr(View rootView) {
        return new RoomContentManager(getRoomController(), getActivity(), rootView, chatActionListener);
    }

    protected RoomPanelPresenter createUserInfoMgr(View rootView, RoomCallbacks.LiveEventListener liveEventListener, Context context) {
        return new RoomPanelPresenter(rootView, liveEventListener, context) {
            @Override
            protected RoomInfoView createView() {
                return new RoomFollowBar();
            }
        };
    }

    protected RoomChatPanel createTopBarMgr() {
        return new RoomChatPanel(getRoom(), getRoomController(), rootView, chatListener);
    }

    protected RoomGiftManager createGiftMgr() {
        return new RoomGiftManager(getRoom(), rootView, createRoomMgrListener(), popupHelper, tipDialog, getRoomId(), getRoomType(), getRoomController());
    }

    protected RoomDialogManager createChatMgr() {
        return new RoomDialogManager(rootView, getRoom(), roomHelper, this);
    }

    protected BottomBarController createBannerMgr() {
        return new BottomBarController(getRoom(), rootView, liveEventListener);
    }

    protected RankPopupManager createPopMgr() {
        return new RankPopupManager(getRoom(), null, getPopLayoutListener(), popListener, roomInfo, popupHelper);
    }

    protected NoVideoPanelManager createGiftPanelMgr() {
        return null;
    }

    protected GiftDisplayManager createPkMgr() {
        return null;
    }

    /** Told when the video cover layers are laid out; none by default. */
    protected VideoCoverManager.LayoutParamsListener createLayoutListener() {
        return null;
    }

    protected RoomAudienceManager createWaveMgr() {
        return null;
    }

    /** The runway/rank bar under the room. */
    protected RunwayManager createRoomBottomMgr() {
        return new RunwayManager(getRoom(), rootView, getRoomId(), getRoomType(), roomHelper);
    }

    /** The room IM (private chat) panel, built with dropListener. */
    protected RoomImManager createDropMgr() {
        return new RoomImPresenter(getRoom(), rootView, dropListener);
    }

    /** Sends room socket messages: the room controller. */
    protected RoomMessageSender createRoomActionListener() {
        return getRoomController();
    }

    /** The game-help callback handed to roomState; none by default. */
    protected GameHelpViewManager.GameHelpListener createMicHostListener() {
        return micListener;
    }

    /** The IM panel closed: the keyboard it may have opened goes down. */
    protected RoomCallbacks.CloseCallback createDropListener() {
        return new RoomCallbacks.CloseCallback() {
            @Override
            public void onClose() {
                handleKeyboardBack();
            }
        };
    }

    /** The no-video panel: recommended rooms are entered, its showing turns the live controls off. */
    protected RoomCallbacks.NoVideoCallback createVideoListener() {
        return new RoomCallbacks.NoVideoCallback() {
            @Override
            public boolean isNodeActive() {
                return getRoom() != null && isResumed();
            }

            @Override
            public void onNodeChanged(RoomNode node) {
                if (node != null) {
                    enterRoomById(node.roomId);
                }
            }

            @Override
            public void onFlagChanged(boolean flag) {
                VertGroupManager.getInstance().onStateChanged(flag, getRoomId());
            }

            @Override
            public void onToggle(boolean open) {
                if (liveMgr != null) {
                    liveMgr.enableLiveControls(!open);
                }
            }
        };
    }

    /** The audience/noble list: a picked user's card is shown. */
    protected RoomCallbacks.NobleListCallback createNobleListCallback() {
        return new RoomCallbacks.NobleListCallback() {
            @Override
            public boolean isActive() {
                return isResumed();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onUserChanged(RoomMember user) {
                if (user != null) {
                    showMemberCard(user);
                }
            }

            /** A seated user whom the audience list lacks: the user's profile goes to the seats. */
            @Override
            public void onUserEvent(long id, int event) {
                PendingRoomQueue.requestRoom(new PendingRoomQueue.PendingRequest(id), new PendingRoomQueue.RoomDataCallback() {
                    @Override
                    public void onRoomLoaded(final RoomMember member) {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (member != null && waveMgr != null) {
                                    waveMgr.updateMember(member);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onStateChanged(int state) {
            }

            @Override
            public void onToggle(boolean open) {
            }

            /** A page of the audience list is asked for. */
            @Override
            public void onSizeChanged(int size, int oldSize) {
                roomActionListener.sendMessage(MessageJson.requestRoomListByRange(size, oldSize));
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onPositionChanged(int pos, int oldPos) {
            }
        };
    }

    /** The room slide: a finished slide closes the room; a slide first takes the keyboard down. */
    protected RoomCallbacks.SlideCallback createSlideListener() {
        return new RoomCallbacks.SlideCallback() {
            @Override
            public boolean onSlideBegin(float direction) {
                return !handleKeyboardBack();
            }

            @Override
            public void onSlideStart() {
            }

            @Override
            public void onSlideEnd() {
                closeRoom(true);
            }

            @Override
            public void onSlideCancel() {
            }

            @Override
            public void onSlideOffset(float offset) {
            }

            @Override
            public void onSlideReset() {
            }

            @Override
            public void onSlideMove(float offset, float direction) {
            }

            @Override
            public void onItemShown(RoomNode node, Bitmap bitmap) {
                onPhotoLoaded(node, bitmap);
            }

            @Override
            public void onItemHidden(RoomNode node, Bitmap bitmap) {
                onPhotoLoadFailed(node, bitmap);
            }
        };
    }

    /** Menu items: gold task when the config enables it, the room's own items, report, tail items. */
    protected List<StealthMenuManager.MenuItem> buildMenuItems() {
        StealthMenuManager.MenuItemsBuilder list = new StealthMenuManager.MenuItemsBuilder();
        list.reset();
        if (ConfigHolder.getInstance().getConfig().getGoldTaskState() == 1) {
            list.add(new StealthMenuManager.MenuItem(9, ResUtil.getStringById(R.string.kk_room_menutitle_gold_task), R.drawable.kk_room_menu_gold_task,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuListener.openGoldTask();
                        }
                    }));
        }
        addExtraMenuItems(list);
        list.add(new StealthMenuManager.MenuItem(7, ResUtil.getStringById(R.string.kk_room_menutitle_report), R.drawable.kk_room_menu_report,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuListener.openReport();
                    }
                }));
        addTailMenuItems(list);
        return list.build();
    }

    protected void addExtraMenuItems(StealthMenuManager.MenuItemsBuilder builder) {
    }

    protected void addTailMenuItems(StealthMenuManager.MenuItemsBuilder builder) {
    }

    /** The stealth switch check handed to the menu; the menu listener by default. */
    protected RoomCallbacks.GiftPopListener getMenuListener() {
        return menuListener;
    }

    protected RoomCallbacks.MenuActionListener createMenuListener() {
        return new RoomCallbacks.MenuActionListener() {
            @Override
            public boolean isBusy() {
                return false;
            }

            @Override
            public void onOpen() {
                checkLoginState(false);
            }

            @Override
            public void onRefresh() {
                menuMgr.setMenuItems(buildMenuItems());
            }

            @Override
            public void onGameClick(com.galmeto.kkcommon.struct.GameInfo game) {
                closeMenu();
            }

            @Override
            public void onCancel() {
                closeMenu();
            }

            @Override
            public void onConfirm() {
                closeMenu();
            }

            @Override
            public void closeMenu() {
                if (menuMgr != null) {
                    menuMgr.release();
                }
            }

            @Override
            public void openGoldTask() {
                closeMenu();
                goldTaskMgr.showGoldTask();
            }

            @Override
            public void openWish() {
                closeMenu();
                WishPopup wishPopup = new WishPopup(getRoom(), popupHelper, getRoomId());
                wishPopup.setOnWishAction(new Runnable() {
                    @Override
                    public void run() {
                        checkLoginState(true);
                    }
                });
                popupHelper.setContent(wishPopup);
                popupHelper.showAlignedTop(Gravity.BOTTOM);
            }

            @Override
            public void openReport() {
                closeMenu();
                onUserReportAction(getRoomId(), null, null);
            }
        };
    }

    protected RoomCallbacks.VertTaskOwner createChatActionListener() {
        return new RoomCallbacks.VertTaskOwner() {
            @Override
            public void onTaskStart() {
                if (waveMgr != null) {
                    waveMgr.showPopup();
                }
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
        };
    }

    protected RoomCallbacks.RankListener createRoomHelper() {
        return new RoomCallbacks.RankListener() {
            @Override
            public void onUserSelected(long userId) {
                showUserCard(userId, AppSettings.getInstance().isSelfUser(userId));
            }

            @Override
            public void onStatInfo(com.galmeto.meshow.room.struct.StatInfo statInfo) {
            }

            /** The header's guard entry (RunwayManager's btn_guard): the room's guards, as the chat's entry shows them. */
            @Override
            public void onRefresh() {
                onRoomEnter();
            }

            @Override
            public void onOpen() {
                openRightPop();
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onDismiss() {
                if (popupHelper != null) {
                    popupHelper.dismiss();
                }
            }
        };
    }

    protected RoomMemMenuPop.FollowListener createPopListener() {
        return new RoomMemMenuPop.FollowListener() {
            @Override
            public void onFollowClick(long roomId) {
                if (checkLoginState(true)) {
                    requestEnterRoom(roomId);
                }
            }
        };
    }

    /** Bottom bar and header clicks. */
    protected RoomCallbacks.LiveEventListener createLiveEventListener() {
        return new RoomCallbacks.LiveEventListener() {
            @Override
            public boolean canOpenPublicChat() {
                return checkLoginState(true);
            }

            @Override
            public void openPublicChat() {
                topBarMgr.showInputPanel();
            }

            @Override
            public boolean canOpenPrivateChat() {
                return checkLoginState(true);
            }

            @Override
            public void openPrivateChat() {
                if (imMgr != null) {
                    imMgr.showIm();
                }
            }

            @Override
            public void onMoreClick() {
                menuMgr.showMenuPanel(false);
            }

            @Override
            public void onGiftClick() {
                giftMgr.onShowGiftPanel();
            }

            @Override
            public void onGameClick(com.galmeto.kkcommon.struct.RoomGame game) {
                menuMgr.showMenuPanel(true);
            }

            @Override
            public void onMicSwitchClick() {
            }

            @Override
            public void onShareClick() {
                onMessageReceived(0, null);
            }

            @Override
            public void onGameGuideClick(com.galmeto.kkcommon.struct.RoomGame game) {
                menuMgr.showMenuPanel(true);
            }

            @Override
            public void onNameClick() {
                showUserCard(getRoomId(), false);
            }

            @Override
            public void onAvatarClick() {
                showUserCard(getRoomId(), false);
            }

            @Override
            public void onFollowClick() {
                popListener.onFollowClick(getRoomId());
            }
        };
    }

    protected ChatCallback.ItemListener createChatListener() {
        return new ChatCallback.ItemListener() {
            @Override
            public void onItemEvent(ChatCallback item) {
                if (handleKeyboardBack()) {
                    return;
                }
                onRoomEnter();
            }

            @Override
            public void onUserEvent(UserInfo2 user) {
                if (user != null) {
                    showUserCard(user.getUserId(), AppSettings.getInstance().isSelfUser(user.getUserId()));
                }
            }

            @Override
            public void onIdEvent(long user) {
                showUserCard(user, AppSettings.getInstance().isSelfUser(user));
            }
        };
    }

    /** The gift panel: a guest is asked to sign in first. */
    protected RoomCallbacks.GiftCallback createRoomMgrListener() {
        return new RoomCallbacks.EmptyGiftCallback() {
            @Override
            public boolean isBusy() {
                return !checkLoginState(true);
            }

            @Override
            public boolean isVisible() {
                return isResumed();
            }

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
    }

    /** The chat input: the line goes out on the room socket; a guest is asked to sign in. */
    protected RoomCallbacks.InputCallback createInputCallback() {
        return new RoomCallbacks.InputCallback() {
            @Override
            public void onInputShow() {
            }

            @Override
            public void onInputHide() {
                emoMgr.hideEmo();
            }

            @Override
            public void onInputSubmit() {
                hideKeyboard();
            }

            @Override
            public void onInputClear() {
                topBarMgr.hideInputPanel();
            }

            @Override
            public void onTextChanged(String s) {
                roomActionListener.sendMessage(s);
                topBarMgr.getInputPanel().clearInput();
            }

            @Override
            public boolean onSendAttempt(boolean showLogin) {
                return !checkLoginState(showLogin);
            }

            @Override
            public void onFocusChanged(boolean visible) {
                if (visible) {
                    hideKeyboard();
                    emoMgr.showEmo();
                } else {
                    emoMgr.hideEmo();
                }
            }
        };
    }

    /** The emoticon chosen in the panel goes into the chat line. */
    protected RoomCallbacks.EmoListener createEmoListener() {
        return new RoomCallbacks.EmoListener() {
            @Override
            public void onEmoSelected(int emoType, String emoValue, UserCard userCard) {
                topBarMgr.getInputPanel().sendEmo(emoType, emoValue, userCard);
            }

            @Override
            public void onEmoDismissed() {
            }

            @Override
            public void onRecommendListEmpty() {
            }
        };
    }

    /** Member popup actions, handled by onChatSpanAction; the card's more reports its user (onUserReportAction). */
    protected RoomMemMenuPop.ActionListener getPopLayoutListener() {
        return new RoomMemMenuPop.ActionListener() {
            @Override
            public void onMemberAction(int type, long userId, String userName, boolean isStealth, String profile, boolean isVip) {
                onChatSpanAction(type, userId, userName, isStealth, profile);
            }

            // The card's more: a report of the card's user (timestamp holds the id, title the name).
            @Override
            public void onSelfInfoClick(RecordInfo recordInfo) {
                onUserReportAction(recordInfo.timestamp, recordInfo.title, null);
            }

            @Override
            public void onOtherInfoClick(RecordInfo recordInfo) {
                onUserReportAction(recordInfo.timestamp, recordInfo.title, null);
            }

            @Override
            public void onCancel() {
                if (popupHelper != null) {
                    popupHelper.dismiss();
                }
            }
        };
    }

    /**
     * The member card's actions: -1 the user's page, 5 a gift to the user, 6 a private chat with the user (the room's IM
     * panel), 7 "@" the user in the chat, 8 close the card, 10 follow. Returns true when the action was taken.
     */
    protected boolean onChatSpanAction(int span, long id, String text, boolean isLaunch, String jumpTo) {
        switch (span) {
            case -1:
                CommonUtil.startUserCard(getRoom(), id, true, false, jumpTo, false);
                return true;
            case 5:
                giftMgr.addGiftEntry(id, text, jumpTo);
                return true;
            case 6:
                imMgr.showChatWithUser(id);
                return true;
            case 7:
                mentionUser(id);
                topBarMgr.showInputPanel();
                return true;
            case 8:
                popupHelper.dismiss();
                return true;
            case 10:
                requestEnterRoom(id);
                return true;
        }
        return false;
    }

    /** Opens the report screen for the user. */
    protected void onUserReportAction(long userId, String sourceName, String roomName) {
        if (getRoom() == null) {
            return;
        }
        Intent intent = new Intent(getRoom(), UserReport.class);
        intent.putExtra("com.galmeto.meshow.room.UserReport.toUserId", userId);
        intent.putExtra("com.galmeto.meshow.room.UserReport.toUserName", sourceName);
        startActivity(intent);
    }

    /** Follows the user, as the PK, mic and exit-dialog follow buttons ask. */
    protected void showUserInfo(long userId) {
        requestEnterRoom(userId);
    }

    /** Shows a member's card (the user card popup). */
    protected void showMemberCard(RoomMember member) {
        if (member != null && popMgr != null) {
            showUserInfo(member, AppSettings.getInstance().isSelfUser(member.getUserId()));
        }
    }

    public void showUserInfo(UserInfo2 info) {
        showUserInfo(info, false);
    }

    /** Shows a loaded user's card. */
    public void showUserInfo(UserInfo2 info, boolean isMine) {
        if (info != null && popMgr != null) {
            popMgr.showRankPopup(info, isMine, false);
        }
    }

    /** Loads the user, then shows the card on the UI thread. */
    protected void showUserCard(long userId, final boolean isMine) {
        PendingRoomQueue.requestRoom(new PendingRoomQueue.PendingRequest(userId), new PendingRoomQueue.RoomDataCallback() {
            @Override
            public void onRoomLoaded(final RoomMember member) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        showUserInfo(member, isMine);
                    }
                });
            }
        });
    }

    /** Reloads a room's (owner's) info and shows it. */
    public void requestRoomInfo(long roomId) {
        showUserCard(roomId, false);
    }

    /** Puts "@name" of the user into the chat input. */
    protected void mentionUser(final long userId) {
        PendingRoomQueue.requestRoom(new PendingRoomQueue.PendingRequest(userId), new PendingRoomQueue.RoomDataCallback() {
            @Override
            public void onRoomLoaded(final RoomMember member) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (member != null && topBarMgr != null) {
                            topBarMgr.addMention(member.getNickname(), userId);
                        }
                    }
                });
            }
        });
    }

    /** The action is not allowed in stealth (mystery) mode. */
    protected void showRestrictedTip() {
        if (getRoom() != null) {
            CommonUtil.showToast(getRoom(), R.string.kk_horn_stealth_hint);
        }
    }

    /** Opens the right (guard) popup; rooms with one override this. */
    protected void openRightPop() {
    }

    /** The user asks to leave the mic; rooms with a mic override this. */
    public void onRequestExitMic() {
    }

    /** Results of the room's requests; subclasses react to the types they sent. */
    public void onResponse(BaseParser p) throws Exception {
    }

    /** Index of the tab shown first. */
    protected int getInitTab() {
        return 0;
    }

    public int getRoomSource() {
        return getRoom() != null ? getRoom().getRoomSource() : 0;
    }

    /** Leaves the room; finish closes the room screen, otherwise it goes back. */
    protected void closeRoom(boolean finish) {
        if (getRoom() == null) {
            return;
        }
        if (finish) {
            getRoom().goFinish();
        } else {
            getRoom().goBack();
        }
    }

    public boolean isInGameMode() {
        return roomState != null && roomState.isGameOpened();
    }

    /** Runs now on the UI thread, or posts there. */
    public void runOnUi(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler4.post(task);
        }
    }

    protected void hideKeyboard() {
        if (getRoom() != null && topBarMgr != null) {
            CommonUtil.hideKeyboard(getRoom(), topBarMgr.getInputPanel().getEditText());
        }
    }

    protected void onRoomEnter() {
    }

    protected void onRoomLeave() {
        if (popupHelper != null) {
            popupHelper.dismiss();
        }
    }

    protected void onPhotoLoaded(RoomNode roomInfo, Bitmap bitmap) {
    }

    protected void onPhotoLoadFailed(RoomNode roomInfo, Bitmap bitmap) {
    }

    protected void updateRankTitle(long amount) {
    }

    protected void onRoomTitleChange(String newTitle, String oldTitle) {
    }

    protected void onPanelRefresh() {
        if (popupHelper != null) {
            popupHelper.dismiss();
        }
    }

    /** True when the user must still log in; shows the login screen when asked to. */
    public boolean checkLoginState(boolean showLogin) {
        boolean loggedIn = CommonSettings.getInstance().isLoggedIn();
        if (!loggedIn && showLogin && getRoom() != null) {
            CommonUtil.startUserLogin(getRoom(), getRoomId());
        }
        return loggedIn;
    }

    public boolean isLoginRequired() {
        return !checkLoginState(true);
    }

    public void sendInvite(long userId) {
        if (checkLoginState(true)) {
            VertGroupManager.getInstance().onUserEntered(userId);
        }
    }

    /** Follows the user (the room's owner for the room's id); a follow of the owner hides the follow button. */
    public void requestEnterRoom(final long roomId) {
        if (!checkLoginState(true)) {
            return;
        }
        TaskRegistry.getInstance().submit(new RoomPairTask(getRoom(), roomId, getRoomId(), new ResultCallback<FollowFansParser>() {
            @Override
            public void onResult(FollowFansParser result) throws Exception {
                if (result.isSuccess() && getRoom() != null) {
                    CommonUtil.showShortToastById(getRoom(), R.string.kk_follow_success);
                    if (roomId == getRoomId() && userInfoMgr != null) {
                        userInfoMgr.hideFollow();
                    }
                }
            }
        }));
    }

    public void enterRoomById(long roomId) {
        if (!handleKeyboardBack()) {
            loadRoomAndEnter(roomId, false);
        }
    }

    protected void loadRoomAndEnter(long roomId, boolean fromList) {
        if (roomId == getRoomId() || getRoom() == null) {
            return;
        }
        CommonUtil.enterRoomById(getRoom(), roomId, roomId, 0, getRoomType());
    }

    /** Hides the keyboard when it is up; true when that took the action. */
    protected boolean handleKeyboardBack() {
        if (keyboardShown) {
            hideKeyboard();
            return true;
        }
        return false;
    }

    public void openShopWebview(long roomId, int tab) {
        if (getRoom() != null) {
            CommonUtil.openNobilityShopForRoom(getRoom(), roomId);
        }
    }

    public void openBuyVip(long roomId, int tab) {
        openShopWebview(roomId, tab);
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        keyboardShown = true;
        VertGroupManager.getInstance().onKeyboardShown(keyboardHeight);
        onKeyboardVisible();
    }

    @Override
    public void onKeyboardHidden() {
        keyboardShown = false;
        VertGroupManager.getInstance().onKeyboardHidden();
        onKeyboardHidden2();
    }

    protected void onKeyboardVisible() {
    }

    protected void onKeyboardHidden2() {
    }

    @Override
    public void onKeyboardHide(int keyboardHeight, int visibleHeight) {
        super.onKeyboardHide(keyboardHeight, visibleHeight);
        VertGroupManager.getInstance().onKeyboardChange(keyboardHeight, visibleHeight);
    }

    /**
     * The room's socket listener; subclasses wrap it with their own message handlers. The messages it leaves go to
     * RoomSnsMessageListener, whose PK messages reach the room group's managers; a noble's entrance, the expression rain
     * and the server's popup pages reach theirs here, on the main thread.
     */
    @Override
    public SocketListener2 createRoomPresenter() {
        return new RoomSnsMessageListener(new SnsMessageListener() {
            @Override
            public void onChatMessage(ChatMessageParser2 chatMessageParser) {
                // The socket may deliver before initManagers has built the chat panel.
                if (topBarMgr != null) {
                    topBarMgr.addChatTextMessage(chatMessageParser);
                }
            }

            @Override
            public void onContentParser(ContentParser contentParser) {
                // The room's system notice (30000001) shows in the chat as a notice line.
                if (topBarMgr != null) {
                    topBarMgr.addNoticeMessage(contentParser);
                }
            }

            @Override
            public void onMsg(MsgParser horn) {
                // A horn (50010101: a user's line and her room) shows in the chat as a horn line, one from another
                // room asking to look on there.
                EnterInfoParser line = new EnterInfoParser(horn);
                line.parse();
                if (topBarMgr != null) {
                    topBarMgr.addEnterMessage(line, line.getInfo().count != getRoomId());
                }
            }

            @Override
            public void onCount(int refusal) {
                // The room server's gift refusals (MsgTag 5, 8 to 11) show the gift panel's limit dialogs.
                if (giftMgr != null) {
                    giftMgr.showPopDialog(refusal);
                }
            }

            @Override
            public void onGiftMessage2(final GiftMessageParser2 msg) {
                // A gift the room server tells of (10010208) goes into the gift banner, as in the date room.
                mainHandler4.post(new Runnable() {
                    @Override
                    public void run() {
                        if (giftMgr != null) {
                            giftMgr.addGiftMessage(getRoom(), msg);
                        }
                    }
                });
            }

            @Override
            public void onResume3() {
                // The user's stock gifts (10010266, which the gift panel's stock tab asks for) have come: the tab shows them.
                mainHandler4.post(new Runnable() {
                    @Override
                    public void run() {
                        if (giftMgr != null) {
                            giftMgr.hidePopup();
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
            public void onBalance(BalanceParser balanceParser) {
                // The entry's answer (10010201): the room is entered, its managers go online; after a
                // room switch, which paused them (stopPlayback), they take the new room's events again.
                VertGroupManager.getInstance().markReady();
                VertGroupManager.getInstance().onOnline();
            }

            @Override
            public void onBalance2(BalanceParser2 balanceParser) {
                // The balance left after a gift (10010238), kept as the game room keeps it; the gift panel shows it.
                if (balanceParser.getLeftMoney() >= 0) {
                    CommonSettings.getInstance().setProfileId(balanceParser.getLeftMoney());
                }
            }

            @Override
            public void onIntRange(int status, int range) {
                // The room server's errors reach the error handler while this page or the room's landscape page shows (a
                // game room's landscape page has its own).
                if (errorMgr != null && isRoomShown()) {
                    errorMgr.handleError(range, status);
                }
            }

            @Override
            public void onError(Exception t) {
                if (errorMgr != null && isRoomShown()) {
                    errorMgr.onNetworkError(t);
                }
            }

            @Override
            public void onGuestStatusChanged(DateStateParser stateParser) {
            }

            @Override
            public void onGuestListReceived(RoomMemberListParser roomMemberListParser) {
                if (waveMgr != null) {
                    waveMgr.onNobleMembersResult(roomMemberListParser);
                }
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
        }, VertGroupManager.getInstance()) {
            @Override
            protected void onNobilityAnimation(final NobilityAniBean data) {
                mainHandler4.post(new Runnable() {
                    @Override
                    public void run() {
                        if (nobilityMgr != null) {
                            nobilityMgr.addAni(data);
                        }
                    }
                });
            }

            @Override
            public void onExpressionRain(final ExpressionRainBean data) {
                mainHandler4.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rainMgr != null) {
                            rainMgr.playExpressionRain(data);
                        }
                    }
                });
            }

            @Override
            public void onImageInfo(final GroupKey data) {
                mainHandler4.post(new Runnable() {
                    @Override
                    public void run() {
                        if (h5PopupMgr != null) {
                            h5PopupMgr.addPopup(data);
                        }
                    }
                });
            }

            @Override
            public void onPictureList(final PictureListParser pictures) {
                mainHandler4.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tietuMgr != null) {
                            tietuMgr.onTietuListUpdated(pictures);
                        }
                    }
                });
            }
        };
    }

    /**
     * switchFragment tells each room page whether it is the one shown (its orientation's): the server's popup pages open
     * while this one is, and wait for it otherwise.
     */
    @Override
    public void setRoomInfoInited(boolean inited) {
        super.setRoomInfoInited(inited);
        if (h5PopupMgr != null) {
            h5PopupMgr.setHidden(inited);
        }
    }

    @Override
    protected void onRoomRefresh() {
        roomInfo = getRoomInfo2();
        onPanelRefresh();
        VertGroupManager.getInstance().onNewRoom(roomInfo);
    }

    @Override
    protected void onRoomUpdate() {
        roomInfo = getRoomInfo2();
        VertGroupManager.getInstance().onNewRoom(roomInfo);
    }

    @Override
    public void onIntentReceived(Intent intent, boolean changed) {
        super.onIntentReceived(intent, changed);
        RoomDataCollection.getInstance().setRoomSource(intent.getStringExtra("enterFrom"));
        VertGroupManager.getInstance().onBeforeNewRoom();
    }

    @Override
    public void onLeaveRoom() {
        super.onLeaveRoom();
        onRoomLeave();
    }

    @Override
    public void onVideoStop() {
        super.onVideoStop();
        stopPlayback();
    }

    @Override
    public void onPlayerProgress(int progress) {
        super.onPlayerProgress(progress);
        if (liveMgr != null) {
            liveMgr.setProgress(progress);
        }
    }

    /** True while this page shows, or the room's landscape page (the current room page) in its place. */
    private boolean isRoomShown() {
        BaseRoomFragment current = RoomManager.getInstance().getCurrentRoom();
        return isVisible() || current instanceof BaseMeshowRoomFragment && current.isVisible();
    }

    protected void stopPlayback() {
        VertGroupManager.getInstance().onBeforeShow();
    }

    @Override
    public void onShow() {
        super.onShow();
        VertGroupManager.getInstance().onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        VertGroupManager.getInstance().onHide();
    }

    @Override
    public void onResume2() {
        super.onResume2();
        onResumeView();
    }

    @Override
    public void onPause2() {
        super.onPause2();
        onPauseView();
    }

    protected void onResumeView() {
        VertGroupManager.getInstance().onShow();
    }

    protected void onPauseView() {
        VertGroupManager.getInstance().onHide();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VertGroupManager.getInstance().onActivityResult2(requestCode, resultCode, data);
    }

    @Override
    public boolean canHandleBack(boolean requestStart) {
        return handleKeyboardBack() || VertGroupManager.getInstance().onBackPressed2(requestStart);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainHandler4.removeCallbacksAndMessages(null);
        if (getRoom() != null) {
            getRoom().removeKeyboardListener(this);
        }
        VertGroupManager.getInstance().onDestroy2();
        VertGroupManager.uninitGroup(getGroupId());
    }
}
