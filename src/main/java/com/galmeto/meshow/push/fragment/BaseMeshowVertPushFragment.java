package com.galmeto.meshow.push.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.PendingRoomQueue;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.gift.GiftPlayer;
import com.galmeto.kkcommon.room.parser.ChatMessageParser2;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.struct.CloneableState;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.struct.RoomConfig;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkpush.room.BaseKKPushRoom;
import com.galmeto.kkpush.room.BaseRoomFragment;
import com.galmeto.kkpush.message.RoomMessageHandler;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.push.bottombar.BottomBar;
import com.galmeto.meshow.push.bottombar.MicSurfaceManager;
import com.galmeto.meshow.push.panel.BottomPanel;
import com.galmeto.meshow.push.panel.ClearModePanel;
import com.galmeto.meshow.push.panel.CountdownToast;
import com.galmeto.meshow.push.panel.GameSwitchPanel;
import com.galmeto.meshow.push.panel.PanelContracts;
import com.galmeto.meshow.push.panel.PresenterPanel;
import com.galmeto.meshow.push.panel.RoomPanel;
import com.galmeto.meshow.push.panel.SimpleBottomPanel;
import com.galmeto.meshow.room.UI.vert.mgr.BaseGiftController;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.ChatPanelLayout;
import com.galmeto.meshow.room.UI.vert.mgr.GameHelpViewManager;
import com.galmeto.meshow.room.UI.vert.mgr.GiftDisplayManager;
import com.galmeto.meshow.room.UI.vert.mgr.LiveShareBar;
import com.galmeto.meshow.room.UI.vert.mgr.NativeGameController;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomChatPanel;
import com.galmeto.meshow.room.UI.vert.mgr.RoomDialogManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomGiftManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomImManager;
import com.galmeto.meshow.userreport.UserReport;
import com.galmeto.meshow.room.poplayout.LoginPopup;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;
import com.galmeto.meshow.room.struct.StatInfo;
import com.galmeto.meshow.room.sns.date.FansListParser;
import com.galmeto.meshow.room.sns.listener.RoomMicMessageHandler;
import com.galmeto.meshow.room.sns.request.FollowRequest;
import com.galmeto.meshow.room.wish.MyWishActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Base of the host's push pages (portrait, landscape, program and auction). It builds the shared
 * panels once the view exists (initManagers), keeps them in step with the room, and turns the push
 * activity's events (the RoomViewListener names) into work on those panels; subclasses override
 * the same names and call super.
 */
public abstract class BaseMeshowVertPushFragment extends BaseRoomFragment implements BaseActivity.KeyboardListener {

    private static final String TAG = BaseMeshowVertPushFragment.class.getSimpleName();

    protected final Handler uiHandler = new Handler(Looper.getMainLooper());
    protected View rootView;
    protected GiftBundle roomInfo;
    /** The one popup window the page's panels are shown in. */
    protected RoomPopper panelContainer;
    /** Sends messages on the room socket. */
    protected RoomEventListener sender;
    /** Set while a dance keeps the mic button disabled. */
    protected boolean micDisabled;
    /** False while a PK owns the gift player, so gifts are not played. */
    protected boolean canPlayGift = true;
    /** Id the pending task works on; set right before the task runs. */
    protected long pendingUserId;
    protected Runnable pendingTask;

    /** Native (cocos) game of the room; GameSwitchPanel asks it whether a game is running. */
    public NativeGameController gameMgr;
    protected GameSwitchPanel gamePanel;
    protected BottomBar pushControl;
    protected BottomPanel<? extends PanelContracts.PanelListener> bottomPanel;
    protected ClearModePanel clearPanel;
    protected PresenterPanel statsMgr;
    protected CountdownToast pushPresenter;
    protected RoomChatPanel roomMsgMgr;
    protected BaseGiftController giftBoard;
    /** Plays the gifts the room receives, while canPlayGift is set. */
    protected GiftDisplayManager giftBarMgr;
    protected MicSurfaceManager micLinkMgr;
    protected RoomImManager imMgr;
    protected RoomDialogManager snsMgr;
    protected RoomCallbacks.RoomCallback actionListener;
    protected VisibilityCallback interactionListener;
    protected RoomMemMenuPop.ActionListener menuListener;
    protected GiftPlayer.PlayCallback giftPlayCallback;

    /** The bottom bar hides while the private chat (IM) panel is open. */
    protected RoomCallbacks.ImCallback roomListener = new RoomCallbacks.ImCallback() {
        @Override
        public void onImShown() {
            if (pushControl != null) {
                pushControl.hide();
            }
        }

        @Override
        public void onImClosed() {
            if (pushControl != null) {
                pushControl.show5();
            }
        }
    };

    /** The gift panel's callback: the panel is always ready, with no extra state. */
    protected RoomCallbacks.GiftCallback giftCallback = new RoomCallbacks.EmptyGiftCallback() {
        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void onAttach() {
        }

        @Override
        public void onDetach() {
        }
    };

    /** The rank/audience dialogs: a user opens the card, the bottom bar hides while one is open. */
    protected RoomCallbacks.RankListener roomBarListener = new RoomCallbacks.RankListener() {
        @Override
        public void onUserSelected(long userId) {
            showUserInfoById(userId);
        }

        @Override
        public void onStatInfo(StatInfo statInfo) {
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onOpen() {
            if (pushControl != null) {
                pushControl.hide();
            }
        }

        @Override
        public void onClose() {
            if (pushControl != null) {
                pushControl.show5();
            }
        }

        @Override
        public void onDismiss() {
            if (pushControl != null) {
                pushControl.show5();
            }
        }
    };

    /** Every panel built here, so room changes, keyboard and destroy reach all of them. */
    protected final List<BaseRoomPresenter> presenters = new ArrayList<>();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateView hands back the old view when the page is recreated; its panels still exist.
        if (rootView == view) {
            return;
        }
        rootView = view;
        roomInfo = getRoom2() != null ? getRoom2().getRoomInfo() : null;
        initManagers();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getRoom2() != null) {
            getRoom2().addKeyboardListener(rootView, this);
        }
        notifyViewCreated();
    }

    /**
     * Builds the shared panels. Subclasses call super first: their managers take rootView,
     * panelContainer and sender from here.
     */
    protected void initManagers() {
        sender = getRoomController();
        panelContainer = new RoomPopper(rootView);
        loadingView = panelContainer; // the host of the share popup that the more menu's share opens (onMessageReceived)
        actionListener = createRoomListener();
        interactionListener = createInteractionListener();
        menuListener = createRoomMenuListener();
        giftPlayCallback = createGiftAnimManager();

        pushControl = addPresenter(createPushManager());
        bottomPanel = addPresenter(createPushAdapter());
        clearPanel = addPresenter(new ClearModePanel(rootView, createPushListener()));
        statsMgr = addPresenter(createPushStrategy(rootView, createNameClickListener(), getRoomActivity()));
        pushPresenter = addPresenter(new CountdownToast(rootView));
        roomMsgMgr = addPresenter(new ChatPanelLayout(getRoomActivity(), sender, rootView, new ChatCallback.ItemListener() {
            @Override
            public void onItemEvent(ChatCallback item) {
                // A tap on a chat line resets the chat input.
                if (roomMsgMgr != null) {
                    roomMsgMgr.resetInputPanel();
                }
            }

            @Override
            public void onUserEvent(UserInfo2 user) {
                if (user != null) {
                    showUserInfoById(user.getUserId());
                }
            }

            @Override
            public void onIdEvent(long userId) {
                showUserInfoById(userId);
            }
        }));
        roomMsgMgr.getInputPanel().setCallback(new RoomCallbacks.InputCallback() {
            @Override
            public void onInputShow() {
            }

            @Override
            public void onInputHide() {
            }

            @Override
            public void onInputSubmit() {
            }

            @Override
            public void onInputClear() {
                roomMsgMgr.resetInputPanel();
            }

            @Override
            public void onTextChanged(String s) { // the typed line goes out on the room socket
                sender.sendMessage(s);
                roomMsgMgr.getInputPanel().clearInput();
            }

            @Override
            public boolean onSendAttempt(boolean showLogin) {
                return false;
            }

            @Override
            public void onFocusChanged(boolean visible) {
            }
        });
        giftBoard = addPresenter(createRoomPlugin());
        giftBarMgr = addPresenter(new GiftDisplayManager(getRoomActivity(), rootView, getRoomId(), getTopMarginOffset(),
                new RoomCallbacks.RoomMgrCallback() {
                    @Override
                    public boolean canManage() {
                        return canPlayGift;
                    }
                }, false));
        giftBarMgr.setAnimationListener(giftPlayCallback);
        micLinkMgr = addPresenter(new MicSurfaceManager(rootView, sender, getTopMarginOffset(), createMicLinkCallback()));
        imMgr = addPresenter(createMicManager());
        snsMgr = addPresenter(createSnsManager());
        gameMgr = new NativeGameController(getRoomActivity(), rootView, sender, new RoomCallbacks.NativeGameListener() {
            @Override
            public void onGameReady() {
                if (gamePanel != null) {
                    gamePanel.setGameOpened(true);
                }
            }

            @Override
            public void onGameMessage(RoomConfig config) {
            }

            @Override
            public void onGameTouched() {
                CommonUtil.hideKeyboardFromActivity(getRoomActivity());
            }
        });
        if (roomInfo != null) {
            for (BaseRoomPresenter p : presenters) {
                p.onNewRoom(roomInfo);
            }
        }
    }

    protected <T extends BaseRoomPresenter> T addPresenter(T presenter) {
        if (presenter != null) {
            presenters.add(presenter);
        }
        return presenter;
    }

    // ---- factories the pages override ----

    /** The bottom bar: chat, mic list, beauty and more buttons. */
    protected BottomBar createPushManager() {
        return BottomBar.createDefault(getRoomActivity(), rootView, actionListener, panelContainer);
    }

    /** The panel with the exit and audience buttons. */
    protected BottomPanel<? extends PanelContracts.PanelListener> createPushAdapter() {
        return new SimpleBottomPanel(rootView, createMicEventListener());
    }

    /** The anchor info panel at the top. */
    protected PresenterPanel createPushStrategy(View root, PanelContracts.NameClickListener host, Context context) {
        return new RoomPanel(root, host, context);
    }

    /** The gift panel. */
    protected BaseGiftController createRoomPlugin() {
        return new RoomGiftManager(getRoomActivity(), rootView, giftCallback, panelContainer, null, getRoomId(), getRoomMode(), sender);
    }

    /** The private chat (IM) panel. */
    protected RoomImManager createMicManager() {
        return new RoomImManager(getRoomActivity(), rootView, roomListener);
    }

    /** The audience and rank dialogs. */
    protected RoomDialogManager createSnsManager() {
        return new RoomDialogManager(rootView, getRoomActivity(), roomBarListener, this);
    }

    /** Clicks on the mic-link video views open the user's card. */
    protected RoomCallbacks.MicCallback createMicLinkCallback() {
        return new RoomCallbacks.MicCallback() {
            @Override
            public void onMicStart() {
            }

            @Override
            public void onMicUserAdded(long userId) {
                showUserInfoById(userId); // the seat's follow view: the guest's card
            }

            @Override
            public void onMicUserRemoved(Long userId) {
                if (pushControl != null) { // the seat's close, confirmed: the guest leaves the mic list
                    pushControl.removeOnMicUser(userId);
                }
            }

            @Override
            public boolean isMicEnabled() {
                return !micDisabled;
            }

            @Override
            public void onMicStop() {
            }

            @Override
            public void onMicUserClick(long userId) {
                showUserInfoById(userId);
            }

            @Override
            public void onMicUserUpdate(long userId) {
            }

            @Override
            public void onMicUserStateChanged(long userId) {
            }
        };
    }

    /** The anchor's name on the info panel opens the anchor's own card. */
    protected PanelContracts.NameClickListener createNameClickListener() {
        return new PanelContracts.NameClickListener() {
            @Override
            public void onNameClick() {
                showUserInfoById(AppSettings.getInstance().getUserId());
            }
        };
    }

    /** Exit and audience buttons of the bottom panel. */
    protected PanelContracts.PanelListener createMicEventListener() {
        return new PanelContracts.PanelListener() {
            @Override
            public void onAudience() {
                if (snsMgr != null) {
                    snsMgr.showMainDialog();
                }
            }

            @Override
            public void onExit() {
                if (getRoomActivity() != null) {
                    getRoomActivity().confirmFinish();
                }
            }
        };
    }

    /** Clear mode: its exit button leaves it, a touch outside closes the keyboard. */
    protected PanelContracts.ControlListener createPushListener() {
        return new PanelContracts.ControlListener() {
            @Override
            public void onOpen() {
                if (clearPanel != null) {
                    clearPanel.restoreState();
                }
            }

            @Override
            public void onClose() {
                if (pushControl != null) {
                    pushControl.show5();
                }
            }

            @Override
            public void onReset() {
                if (pushControl != null) {
                    pushControl.show5();
                }
            }

            @Override
            public void onTouchOutside() {
                CommonUtil.hideKeyboardFromActivity(getRoomActivity());
            }
        };
    }

    /** What the bottom bar and its popups ask of the page. */
    protected RoomCallbacks.RoomCallback createRoomListener() {
        return new RoomCallbacks.RoomCallback() {
            @Override
            public void openPrivateChat() {
                if (imMgr != null) {
                    imMgr.showIm();
                }
            }

            @Override
            public void startScreenRecord() {
                if (getRoomActivity() != null) {
                    getRoomActivity().startPushRecord();
                }
            }

            @Override
            public void onMicRequest(long userId, final int state) {
                // A new applicant: loaded, the user joins the host's mic list with the request's state.
                PendingRoomQueue.requestRoom(new PendingRoomQueue.PendingRequest(userId), new PendingRoomQueue.RoomDataCallback() {
                    @Override
                    public void onRoomLoaded(RoomMember member) {
                        if (member != null && pushControl != null) {
                            member.state = state;
                            pushControl.addOnMicUser(member);
                        }
                    }
                });
            }

            @Override
            public boolean canAcceptMic() {
                return !micDisabled;
            }

            @Override
            public void onUserMicChanged(long userId, boolean on) {
                if (on) {
                    if (micLinkMgr != null) {
                        micLinkMgr.addUserId(userId);
                    }
                } else if (pushControl != null) {
                    pushControl.removeOnMicUser(userId);
                }
            }

            @Override
            public void onUserMicMuted(long userId, boolean mute) {
                if (pushControl != null) {
                    pushControl.setMicState(userId, mute ? 0 : 1);
                }
            }

            @Override
            public void requestGame() {
                if (gamePanel != null) {
                    gamePanel.showGamePanel();
                }
            }

            @Override
            public void switchCamera() {
                if (getRoomActivity() != null) {
                    getRoomActivity().switchCamera();
                }
            }

            @Override
            public void toggleFlash() {
                if (getRoomActivity() != null) {
                    getRoomActivity().toggleFlash();
                }
            }

            @Override
            public void toggleFlip() {
                if (getRoomActivity() != null) {
                    getRoomActivity().toggleMirror();
                }
            }

            @Override
            public void toggleMic() {
                if (getRoomActivity() != null) {
                    getRoomActivity().toggleMute();
                }
            }

            @Override
            public void onShareClick() {
                onMessageReceived(1, null);
            }

            @Override
            public void onWishClick() {
                if (getRoomActivity() != null) {
                    startActivity(new Intent(getRoomActivity(), MyWishActivity.class));
                }
            }

            @Override
            public void setSmoothLevel(int level) {
                if (getRoomActivity() != null) {
                    getRoomActivity().setBeautySoften(level);
                }
            }

            @Override
            public void setThinFaceLevel(int level) {
                if (getRoomActivity() != null) {
                    getRoomActivity().setBeautyThinning(level);
                }
            }

            @Override
            public void setWhitenLevel(int level) {
                if (getRoomActivity() != null) {
                    getRoomActivity().setBeautyWhite(level);
                }
            }

            @Override
            public void setRuddyLevel(int level) {
                if (getRoomActivity() != null) {
                    getRoomActivity().setBeautyRuddy(level);
                }
            }

            @Override
            public void setBigEyeLevel(int level) {
            }

            @Override
            public void setFilter(int index) {
                if (getRoomActivity() != null) {
                    getRoomActivity().setBeautyFilter(index);
                }
            }

            @Override
            public void showPasterPanel() {
                if (pushControl != null) {
                    pushControl.showBeautyPanel();
                }
            }
        };
    }

    /** Told when the page is shown, hidden, resumed, started and stopped. */
    protected VisibilityCallback createInteractionListener() {
        return new VisibilityCallback() {
            private boolean visible;

            @Override
            public boolean isVisible() {
                return visible;
            }

            @Override
            public void onShow() {
                visible = true;
                if (pushControl != null) {
                    pushControl.onShow();
                }
            }

            @Override
            public void onHide() {
                visible = false;
                if (pushControl != null) {
                    pushControl.onHide();
                }
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }
        };
    }

    /** Actions of the user card's menu: the card's own pages. */
    protected RoomMemMenuPop.ActionListener createRoomMenuListener() {
        return new RoomMemMenuPop.ActionListener() {
            @Override
            public void onMemberAction(int type, long userId, String userName, boolean isStealth, String profile, boolean isVip) {
                panelContainer.dismiss();
                if (type != 8) { // 8: the card's close
                    openUserInfo(userId);
                }
            }

            @Override
            public void onSelfInfoClick(RecordInfo recordInfo) {
                onOtherInfoClick(recordInfo);
            }

            @Override
            public void onOtherInfoClick(RecordInfo recordInfo) {
                // A report: timestamp holds the reported user's id and title the nickname.
                if (recordInfo != null && getRoomActivity() != null) {
                    Intent intent = new Intent(getRoomActivity(), UserReport.class);
                    intent.putExtra("com.galmeto.meshow.room.UserReport.toUserId", recordInfo.timestamp);
                    intent.putExtra("com.galmeto.meshow.room.UserReport.toUserName", recordInfo.title);
                    startActivity(intent);
                }
            }

            @Override
            public void onCancel() {
                panelContainer.dismiss();
            }
        };
    }

    /** Told when a gift animation ends; none by default. */
    protected GiftPlayer.PlayCallback createGiftAnimManager() {
        return null;
    }

    /** Listener of the game panel's help and game choice. */
    protected GameHelpViewManager.GameHelpListener createMicCallback() {
        return new GameHelpViewManager.GameHelpListener() {
            @Override
            public void onHelpShown() {
            }

            @Override
            public void onGameSelected(long gameId) {
                if (pushControl != null) {
                    pushControl.onHostIdChanged(gameId);
                }
            }

            @Override
            public void onGameClosed() {
                if (pushControl != null) {
                    pushControl.onHostIdChanged(0);
                }
            }

            @Override
            public void onGameLayoutChanged(long gameId) {
                if (getRoomActivity() != null) {
                    getRoomActivity().updatePageLayout();
                }
            }
        };
    }

    /** The room socket listener: mic messages reach the panels through RoomMicMessageHandler. */
    @Override
    public SocketListener2 createRoomPresenter() {
        return new RoomMicMessageHandler(new RoomMessageHandler(this)) {
            @Override
            public boolean onJsonWithCode(int tag, JSONObject json) {
                if (tag == 10010233 && snsMgr != null) { // the room's fans: the rank's today tab
                    FansListParser fans = new FansListParser(json);
                    fans.parseFans();
                    snsMgr.onUserUpdate(fans);
                    return true;
                }
                return super.onJsonWithCode(tag, json);
            }

            @Override
            public void onChatMessage(ChatMessageParser2 chatMessageParser) {
                if (roomMsgMgr != null) {
                    roomMsgMgr.addChatTextMessage(chatMessageParser);
                }
            }

            @Override
            public void onGiftMessage2(final GiftMessageParser2 msg) {
                // A gift the room server tells of (10010208) goes into the gift banner, as in the watched room,
                // and its animation plays.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (giftBoard != null) {
                            giftBoard.addGiftMessage(getRoomActivity(), msg);
                        }
                        if (giftBarMgr != null) {
                            giftBarMgr.onGiftBroadcast(msg);
                        }
                    }
                });
            }

            @Override
            public void onMicUserAdded(RoomMember user) {
                if (pushControl != null) {
                    pushControl.addMicApplicant(user);
                }
            }

            @Override
            protected void onSessionEnded() {
                if (pushControl != null) {
                    pushControl.clearOnMicUsers();
                }
            }

            @Override
            public void onUserTypeChanged(long userId, int type) {
                if (pushControl != null) {
                    pushControl.setMicState(userId, type);
                }
            }

            @Override
            public void onMicStateChanged(long targetId, int state) {
                if (pushControl != null) {
                    pushControl.onMicStateChanged(targetId, state);
                }
            }

            @Override
            public void onMicListUpdated(long targetId, ArrayList<Long> userList, ArrayList<Long> requesters) {
                if (pushControl != null) {
                    pushControl.onMicListUpdated(targetId, userList, requesters);
                }
            }

            @Override
            public void onMicToggled(boolean enabled) {
                if (pushControl != null) {
                    pushControl.onMicToggled(enabled);
                }
            }

            @Override
            public void onMicReset() {
                if (pushControl != null) {
                    pushControl.clearOnMicUsers();
                }
            }

            @Override
            public void onMicSeatChanged(long targetId, int seat) {
                if (pushControl != null) {
                    pushControl.onMicSeatChanged(targetId, seat);
                }
            }

            @Override
            public void onMicTextReceived(String text) {
                if (pushControl != null) {
                    pushControl.onMicTextReceived(text);
                }
            }

            @Override
            public void onMicIndexChanged(int index) {
                if (pushControl != null) {
                    pushControl.onMicIndexChanged(index);
                }
            }

            @Override
            public void onMicMessage(String text) {
                if (pushControl != null) {
                    pushControl.onMicMessage(text);
                }
            }

            @Override
            public void onMicRoleChanged(int role) {
                if (pushControl != null) {
                    pushControl.onMicRoleChanged(role);
                }
            }

            @Override
            public void onMicClosed() {
                if (pushControl != null) {
                    pushControl.onMicClosed();
                }
            }
        };
    }

    // ---- helpers for the pages ----

    public BaseKKPushRoom getRoomActivity() {
        return getRoom2();
    }

    /** Runs the task now on the main thread, or posts it there. */
    public void postToMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            uiHandler.post(task);
        }
    }

    public boolean isFragmentAlive() {
        return isAdded() && !isDetached() && getRoomActivity() != null && !getRoomActivity().isFinishing();
    }

    /** True while the room pushes in mic-link mode. */
    protected boolean isMicPushMode() {
        return getRoomActivity() != null && getRoomActivity().isMicPush();
    }

    /** True when the user is not logged in; the login page is opened then. */
    protected boolean checkLogin() {
        boolean loggedIn = CommonSettings.getInstance().isLoggedIn();
        if (!loggedIn && getRoomActivity() != null) {
            CommonUtil.startUserLogin(getRoomActivity(), getRoomId());
        }
        return !loggedIn;
    }

    /** Loads the user, then shows the user's card in the popup. */
    protected void showUserInfoById(long userId) {
        PendingRoomQueue.requestRoom(new PendingRoomQueue.PendingRequest(userId), new PendingRoomQueue.RoomDataCallback() {
            @Override
            public void onRoomLoaded(final RoomMember member) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        showMemberCard(member);
                    }
                });
            }
        });
    }

    private void showMemberCard(RoomMember member) {
        if (member == null || !isFragmentAlive() || panelContainer == null) {
            return;
        }
        boolean self = member.getUserId() == AppSettings.getInstance().getUserId();
        RoomMemMenuPop pop = new RoomMemMenuPop(getRoomActivity(), member.getNickname(), member.getUserId(),
                CommonSettings.getInstance().isStealth(), member, roomInfo, true, self, false);
        pop.setActionListener(menuListener);
        panelContainer.setContent(pop);
        panelContainer.showWithGravity(Gravity.BOTTOM);
    }

    /** Opens the user's profile page. */
    protected void openUserInfo(long userId) {
        CommonUtil.startUserCard(getRoomActivity(), userId, true, false, null, false);
    }

    /** Follows the user. */
    protected void sendRoomRequest(long userId) {
        TaskRegistry.getInstance().submit(new FollowRequest(getRoomActivity(), userId, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser parser) throws Exception {
                DebugLog.info(TAG, "follow result " + parser);
            }
        }));
    }

    @Override
    protected int getTopMarginOffset() {
        return 0;
    }

    /** Reconnects the room socket. */
    protected synchronized void retryConnect() {
        if (getRoomActivity() != null) {
            getRoomActivity().retryConnect();
        }
    }

    // ---- push activity events (RoomViewListener) ----

    @Override
    public void onRemoteSurface(long userId, SurfaceView surfaceView) {
        if (micLinkMgr != null) {
            micLinkMgr.addUserId(userId);
            micLinkMgr.showUserView(userId, surfaceView);
        }
    }

    @Override
    public void onRoomUserChanged(long userId, int state) {
        // state 0: the user left the channel.
        if (state == 0 && micLinkMgr != null) {
            micLinkMgr.removeUserView(userId);
        }
    }

    @Override
    public Region getUserRegion(long userId) {
        return null;
    }

    @Override
    public void onSnapshot(Bitmap bitmap) {
    }

    @Override
    public void onStateChanged(CloneableState state) {
        if (statsMgr != null && getRoomInfo2() != null) {
            roomInfo = getRoomInfo2();
            statsMgr.onNewRoom(roomInfo);
        }
    }

    /** The server ended the live (10010410): its summary, whose close leaves the room. */
    @Override
    public void onLiveFinished(CloneableState state) {
        LoginPopup summary = new LoginPopup(getRoomActivity(), panelContainer, new LiveShareBar.OnCloseListener() {
            @Override
            public void onClose() {
                getRoomActivity().goFinish();
            }
        });
        summary.setBoxData(state);
        summary.showAtBottom(rootView);
    }

    @Override
    public void onPushTypeChanged(int pushType) {
        if (panelContainer != null && panelContainer.isShowing()) {
            panelContainer.dismiss();
        }
        resetRoomView();
    }

    /** The page's views were laid out anew (page switch, system bars); lays the root out again. */
    protected void resetRoomView() {
        if (rootView != null) {
            rootView.requestLayout();
        }
    }

    @Override
    public void onSystemUiChanged(boolean show) {
        super.onSystemUiChanged(show);
        if (show) {
            onNavigationShow();
        } else {
            onNavigationHide();
        }
    }

    /** The system navigation bar was shown. */
    public void onNavigationShow() {
        resetRoomView();
    }

    /** The system navigation bar was hidden. */
    public void onNavigationHide() {
        resetRoomView();
    }

    @Override
    public boolean handleBackPressed(boolean buttonClick) {
        if (panelContainer != null && panelContainer.isShowing()) {
            panelContainer.dismiss();
            return true;
        }
        for (BaseRoomPresenter p : presenters) {
            if (p.onBackPressed2(buttonClick)) {
                return true;
            }
        }
        return false;
    }

    /** The push address came back (status 0: ok); the room is live from here. */
    @Override
    public void onPushUrlChanged(String url, int statusCode) {
        DebugLog.info(TAG, "push url " + url + " status " + statusCode);
    }

    /** The room is shown again (after the push activity came back). */
    @Override
    public void onRoomShown() {
        if (roomMsgMgr != null) {
            roomMsgMgr.onShow();
        }
    }

    @Override
    public void setRoomInfoInited(boolean inited) {
        super.setRoomInfoInited(inited);
        if (inited && getRoom2() != null && getRoom2().getRoomInfo() != null) {
            roomInfo = getRoom2().getRoomInfo();
            for (BaseRoomPresenter p : presenters) {
                p.onNewRoom(roomInfo);
            }
        }
    }

    /** Hides the page's panels when another page takes over. */
    public void onPageHidden() {
        if (panelContainer != null && panelContainer.isShowing()) {
            panelContainer.dismiss();
        }
        if (bottomPanel != null) {
            bottomPanel.hide();
        }
    }

    @Override
    public void onPageVisible(boolean visible) {
        super.onPageVisible(visible);
        if (interactionListener != null) {
            if (visible) {
                interactionListener.onShow();
            } else {
                interactionListener.onHide();
            }
        }
        if (!visible) {
            onPageHidden();
        }
    }

    @Override
    public void onKeyboardHide(int keyboardHeight, int visibleHeight) {
        super.onKeyboardHide(keyboardHeight, visibleHeight);
    }

    public void onKeyboardShown(int keyboardHeight) {
        for (BaseRoomPresenter p : presenters) {
            p.onKeyboardShown(keyboardHeight);
        }
    }

    public void onKeyboardHidden() {
        for (BaseRoomPresenter p : presenters) {
            p.onKeyboardHidden();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (interactionListener != null) {
            interactionListener.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (interactionListener != null) {
            interactionListener.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (interactionListener != null) {
            interactionListener.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getRoom2() != null) {
            getRoom2().removeKeyboardListener(this);
        }
        uiHandler.removeCallbacksAndMessages(null);
        for (BaseRoomPresenter p : presenters) {
            p.onDestroy2();
        }
        presenters.clear();
        if (gameMgr != null) {
            gameMgr.onDestroy2();
        }
        if (panelContainer != null) {
            panelContainer.release();
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    protected void onRoomRefresh() {
    }

    @Override
    protected void onRoomUpdate() {
    }
}
