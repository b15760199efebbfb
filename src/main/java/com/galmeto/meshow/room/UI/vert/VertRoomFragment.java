/*
 * Builds the vertical room screen: it inflates the layout, adds seat, week-star, honor and H5 game
 * managers in initManagers, and fills the hidden menu with red packet, wish, week star, honor,
 * horizontal-screen and game items that call menuActions. Opening the week-star detail or the
 * honor popup pauses the live stream, and the callback handed to that manager resumes it.
 * Game-mode pushes and the game help listener both use switchGame, which updates roomState, the
 * room view and VertGroupManager after any running native game stops. When a pushed game is
 * unknown locally, the game list is fetched first.
 */
package com.galmeto.meshow.room.UI.vert;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.VersionRequest;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.parser.GameListParser;
import com.galmeto.kkcommon.room.PendingRoomQueue;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.struct.RoomInfo3;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.AbstractVertAction;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseVertRoomFragment;
import com.galmeto.meshow.room.UI.vert.mgr.GameHelpViewManager;
import com.galmeto.meshow.room.UI.vert.mgr.H5ActionGameManager;
import com.galmeto.meshow.room.UI.vert.mgr.LogoPanel;
import com.galmeto.meshow.room.UI.vert.mgr.MicViewHelper;
import com.galmeto.meshow.room.UI.vert.mgr.PopupManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomPopupManager;
import com.galmeto.meshow.room.UI.vert.mgr.SimpleRoomPanel;
import com.galmeto.meshow.room.UI.vert.mgr.StealthMenuManager;
import com.galmeto.meshow.room.UI.vert.mgr.VertGameLayoutManager;
import com.galmeto.meshow.room.UI.vert.mgr.VertGroupManager;
import com.galmeto.meshow.room.UI.vert.mgr.WeeklyGiftStarController;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;
import com.galmeto.meshow.room.sns.listener.SnsUserListHandler;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.nativegame.GameController;
import com.galmeto.nativegame.blacklist.NativeGameBlackListManager;

import java.util.ArrayList;

public class VertRoomFragment extends BaseVertRoomFragment {

    /**
     * Read by addScreenMenuItem when the menu is built: while it is true, the horizontal-screen
     * item is left out. onKeyboardHide sets it.
     */
    protected boolean isLowScreen = false;

    /**
     * Created in initManagers with the listener from createSeatListener. All of its popups are
     * dismissed when the member menu is cancelled, when the panel refreshes and when playback
     * stops.
     */
    protected RoomPopupManager seatMgr;

    /**
     * Honor popup shown by openHonor; seatCallback is its dismiss callback.
     */
    public PopupManager bottomBarMgr;

    /**
     * Week-star detail shown by openWeekStar; micFullCallback is its back-click listener.
     */
    public WeeklyGiftStarController weekStarMgr;

    /** The H5 game layer of the game the broadcaster switches to (10010421) and the menu opens or closes. */
    protected H5ActionGameManager h5GameMgr;

    /**
     * A back click on the week-star detail resumes the live stream that openWeekStar paused.
     */
    RoomCallbacks.OnBackClickListener micFullCallback = new RoomCallbacks.OnBackClickListener() {

        @Override
        public void onBackClick() {
            liveMgr.resume();
        }
    };

    /**
     * The base class's menu manager is whatever createMicListener returns, so a subclass can
     * replace it by overriding that factory.
     */
    @Override
    protected LogoPanel ensureMenuManager() {
        return createMicListener();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_vert_fragment, container, false);
    }

    protected VertGameLayoutManager createMicListener() {
        return new VertGameLayoutManager(getRoom(), getRootView());
    }

    /**
     * Runs the base setup first, then creates this screen's four managers from the room, rootView
     * and the listener fields.
     */
    @Override
    protected void initManagers() {
        super.initManagers();
        bottomBarMgr = new PopupManager(getRoom(), rootView, seatCallback);
        weekStarMgr = new WeeklyGiftStarController(rootView, getRoom(), micFullCallback);
        seatMgr = new RoomPopupManager(getRoom(), getRoomController(), rootView, popupHelper, createSeatListener());
        h5GameMgr = new H5ActionGameManager(this, rootView, getRoom(), h5GameListener);
    }

    /**
     * The game page's gift goes out as the gift panel sends it; its gold task bridge (called off the main thread by the
     * page) opens the room's gold tasks, as the menu's item does.
     */
    RoomCallbacks.RoomListener h5GameListener = new RoomCallbacks.RoomListener() {
        @Override
        public void onGiftSelected(Gift gift, RoomMember member, int count) {
            giftMgr.sendGift(gift, member, count, true);
        }

        @Override
        public void onCancelled() {
            mainHandler4.post(new Runnable() {
                @Override
                public void run() {
                    menuListener.openGoldTask();
                }
            });
        }

        @Override
        public void onShown() {
        }

        @Override
        public void onHidden() {
        }
    };

    /**
     * Wraps the base member-menu listener and forwards each call to it unchanged. Only onCancel
     * adds a step: after the base handling, it closes all seat popups.
     */
    @Override
    protected RoomMemMenuPop.ActionListener getPopLayoutListener() {
        final RoomMemMenuPop.ActionListener base = super.getPopLayoutListener();
        return new RoomMemMenuPop.ActionListener() {
            @Override
            public void onMemberAction(int action, long userId, String userName, boolean isRedPacket, String giftId, boolean isTimeGift) {
                base.onMemberAction(action, userId, userName, isRedPacket, giftId, isTimeGift);
            }

            @Override
            public void onCancel() {
                base.onCancel();
                if (seatMgr != null) {
                    seatMgr.dismissAll();
                }
            }

            @Override
            public void onSelfInfoClick(RecordInfo profile) {
                base.onSelfInfoClick(profile);
            }

            @Override
            public void onOtherInfoClick(RecordInfo profile) {
                base.onOtherInfoClick(profile);
            }
        };
    }

    /**
     * After the base refresh, dismisses the seat, week-star and honor popups and skips any manager
     * that has not been created yet. The H5 game layer is left as it is.
     */
    @Override
    protected void onPanelRefresh() {
        super.onPanelRefresh();
        if (seatMgr != null) {
            seatMgr.dismissAll();
        }
        if (weekStarMgr != null) {
            weekStarMgr.dismissPopup();
        }
        if (bottomBarMgr != null) {
            bottomBarMgr.dismissPopup();
        }
    }

    @Override
    public int getRoomMode() {
        return RoomConstants.RoomCategories.toCategoryCode(1);
    }

    /**
     * Room type 9 gets no top offset. Any other type gets 83 dp converted to pixels, for example
     * 249 px at a density factor of 3.
     */
    @Override
    protected int getTopMarginOffset() {
        return (getRoomType() == 9 ? 0 : CommonUtil.dpToPxCtx(getRoom(), 83.0F));
    }

    @Override
    protected void openRightPop() {
        if (seatMgr != null) {
            seatMgr.showRightPop(getRoomId(), 0, true, true);
        }
    }

    /**
     * The menu panel is a MicViewHelper for the room view. Its close callback is bound to
     * chatActionListener: execute re-requests entry to the current room, and a close request does
     * the same three steps as onRoomEnter.
     */
    @Override
    protected SimpleRoomPanel createRoomMenuMgr(View view) {
        // getRoomController must return a RoomView here and in the game-state updates below, or
        // the cast throws ClassCastException.
        return new MicViewHelper((RoomView) getRoomController(), getActivity(), view, new RoomCloseCallback(chatActionListener) {
            @Override
            public void execute() {
                requestEnterRoom(Long.valueOf(getRoomId()));
            }

            @Override
            public void onCloseRequest() {
                liveMgr.pause();
                seatMgr.showUserPop(getRoomId());
                StatRemark.insertPage(getRoom(), "300", "30005");
            }
        });
    }

    /**
     * Pauses the live stream before opening seatMgr's user popup for the room, then logs the page
     * through StatRemark. onCloseRequest above repeats these steps.
     */
    @Override
    protected void onRoomEnter() {
        liveMgr.pause();
        seatMgr.showUserPop(getRoomId());
        StatRemark.insertPage(getRoom(), "300", "30005");
    }

    /**
     * 菜单点击事件处理
     */
    public abstract static class MenuActions extends RoomCallbacks.RoomMenuListener {
        /**
         * Passes menuListener to RoomMenuListener. The five abstract actions are the ones this
         * screen's menu items call, while openWish and closeMenu come from the base.
         */
        public MenuActions(RoomCallbacks.MenuActionListener menuListener) {
            super(menuListener);
        }

        public abstract void openRedPacket();

        public abstract void toggleScreen();

        public abstract void openWeekStar();

        public abstract void openHonor();

        public abstract void toggleGame();
    }

    /**
     * The only MenuActions instance. getMenuListener hands it to the base class, and every menu
     * item click in this file goes through it.
     */
    MenuActions menuActions = new MenuActions(menuListener) {

        // The four opening actions (red packet, screen, week star and honor) each log their page
        // through StatRemark and release the menu manager before the new screen or popup appears.
        @Override
        public void openRedPacket() {
            StatRemark.insertRoomPage("310", "31003", getRoomId(), null);
            menuMgr.release();
            RoomCommonUtils.openRedPacket(getRoom(), getRoomId(), getRoomType());
        }

        // While a game is opened, the menu stays open and a toast from kk_meshow_close_game_to_min
        // is shown. A null roomState lets the base close the menu.
        @Override
        public void closeMenu() {
            if (roomState != null && roomState.isGameOpened()) {
                RoomCommonUtils.showShortToastById(getContext(), R.string.kk_meshow_close_game_to_min);
            } else {
                menuListener.closeMenu();
            }
        }

        @Override
        public void toggleScreen() {
            StatRemark.insertPage(getRoom(), "310", "31004");
            menuMgr.release();
            getRoom().showHorizontalRoom();
        }

        @Override
        public void openWeekStar() {
            StatRemark.insertPage(getRoom(), "310", "31001");
            menuMgr.release();
            liveMgr.pause();
            weekStarMgr.showGiftDetail();
        }

        @Override
        public void openHonor() {
            StatRemark.insertPage(getRoom(), "310", "31002");
            menuMgr.release();
            // The live stream is paused here; seatCallback.onDismiss resumes it.
            liveMgr.pause();
            bottomBarMgr.showPopup();
        }

        // A native game that NativeGameBlackListManager disallows only produces the blacklist
        // message, and only when game info exists. Otherwise the opened flag is flipped, and the
        // room view and VertGroupManager are set to match it.
        @Override
        public void toggleGame() {
            if(RoomConstants.IdChecks.isNativeGame(roomState.getGameId()) && !NativeGameBlackListManager.isNativeGameAllowed()) {
                if(roomState.getGameInfo() != null){
                    CommonUtil.showMessage((Context) getRoom(), ResUtil.getFormattedString(R.string.kk_game_in_blacklist, roomState.getGameInfo().gameName));
                }
            } else {
                // Example: a closed game whose info has type 3 becomes opened, the room view is
                // selected and set with (true, 3), and groups are disabled. Without info, the type
                // sent is 0.
                boolean isGameOn = !roomState.isGameOpened();
                RoomInfo3 gameInfo = roomState.getGameInfo();
                int gameType = gameInfo != null ? gameInfo.type : 0;
                roomState.setGameOpened(isGameOn);
                ((RoomView) getRoomController()).setSelected(isGameOn);
                ((RoomView) getRoomController()).setStateWithCode(isGameOn, gameType);
                VertGroupManager.getInstance().setGameDisabled(isGameOn);
            }
        }
    };

    /**
     * An AbstractVertAction that also receives close requests; createRoomMenuMgr supplies the one
     * the menu panel uses.
     */
    public abstract static class RoomCloseCallback extends AbstractVertAction {

        public RoomCloseCallback(RoomCallbacks.VertTaskOwner taskOwner) {
            super(taskOwner);
        }

        public abstract void onCloseRequest();

    }

    /**
     * Adds the red packet, wish, week-star and honor items, each always enabled and each calling
     * its menuActions method, then the horizontal-screen item.
     */
    @Override
    protected void addExtraMenuItems(StealthMenuManager.MenuItemsBuilder builder) {

        // A game counts as on here when roomState holds a positive game id, whether or not the
        // game is opened. A null roomState counts as off.
        boolean isGameOn = roomState != null && roomState.getGameId() > 0;

        builder.add(new StealthMenuManager.MenuItem(4, ResUtil.getStringById(R.string.kk_room_menutitle_redpackage), R.drawable.kk_room_menu_redpackage, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuActions.openRedPacket();
            }
        }))
                .add(new StealthMenuManager.MenuItem(11, ResUtil.getStringById(R.string.kk_room_menutitle_wish), R.drawable.kk_room_menu_wish, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuActions.openWish();
                    }
                }))
                .add(new StealthMenuManager.MenuItem(2, ResUtil.getStringById(R.string.kk_room_menutitle_weekstar), R.drawable.kk_room_menu_weekstar, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuActions.openWeekStar();
                    }
                }))
                .add(new StealthMenuManager.MenuItem(3, ResUtil.getStringById(R.string.kk_room_menutitle_honor), R.drawable.kk_room_menu_honor, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuActions.openHonor();
                    }
                }));

        addScreenMenuItem(builder, isGameOn);

    }

    @Override
    protected void addTailMenuItems(StealthMenuManager.MenuItemsBuilder builder) {

        boolean isGameOn = roomState != null && roomState.getGameId() > 0;

        // Example: with game id 5 set but not opened, the item is enabled and titled from
        // kk_room_menutitle_opengame. With no game id, the item is disabled whatever its title.
        String name = (roomState != null && roomState.isGameOpened()) ? ResUtil.getStringById(R.string.kk_room_menutitle_offgame)
                : ResUtil.getStringById(R.string.kk_room_menutitle_opengame);

        builder.add(new StealthMenuManager.MenuItem(5, name, R.drawable.kk_room_menu_game, isGameOn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuActions.toggleGame();
            }
        }));

    }

    RoomCallbacks.DismissCallback seatCallback = new RoomCallbacks.DismissCallback() {

        @Override
        public void onDismiss() {
            liveMgr.resume();
        }
    };

    @Override
    protected void stopPlayback() {
        super.stopPlayback();
        if (seatMgr != null) {
            seatMgr.dismissAll();
        }
    }

    /**
     * Left out while isLowScreen is true. When added, the item is enabled only if isGameOn is
     * false, so the horizontal switch is disabled while a game id is set.
     */
    protected void addScreenMenuItem(StealthMenuManager.MenuItemsBuilder builder, boolean isGameOn) {
        if(!isLowScreen) {
            builder.add(new StealthMenuManager.MenuItem(8, ResUtil.getStringById(R.string.kk_room_menutitle_screen_h), R.drawable.kk_room_menu_screen_h, !isGameOn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuActions.toggleScreen();
                }
            }));
        }
    }

    /**
     * isLowScreen is set before the base handling runs. Example: with fallbackWidth 1000 the
     * threshold is 700, so a screenHeight of 1920 sets it true and 600 sets it false. Only menus
     * built afterwards see the change.
     */
    @Override
    public void onKeyboardHide(int keyboardHeight, int screenHeight) {
        isLowScreen = screenHeight > (AppConfig.fallbackWidth * 0.7);
        super.onKeyboardHide(keyboardHeight, screenHeight);
    }

    /**
     * Makes the base class use menuActions for menu callbacks.
     */
    @Override
    protected RoomCallbacks.MenuActionListener getMenuListener() {
        return menuActions;
    }

    /**
     * Built once and cached in pushListener. It wraps the base presenter in an SnsUserListHandler
     * that passes user state lists to seatMgr and handles game-mode pushes.
     */
    @Override
    public SocketListener2 createRoomPresenter() {
        if (pushListener == null) {
            pushListener = new SnsUserListHandler(super.createRoomPresenter()) {
                @Override
                public void onUserStatesChanged(ArrayList<Long> userList, ArrayList<Integer> stateList) {
                    seatMgr.updateUserList(userList, stateList);
                }

                @Override
                public void onGameModeChanged(final long newGameId) {
                    // The work is posted to the main handler. A push for the game already set is
                    // dropped, and id 0 clears the game through switchGame with no info.
                    mainHandler4.post(new Runnable() {
                        @Override
                        public void run() {
                            if (roomState.getGameId() == newGameId) {
                                return;
                            }

                            if (newGameId == 0) {
                                switchGame(null, 0L);
                            } else {
                                RoomInfo3 gameInfo = AppSettings.getInstance().findGameInfo(newGameId);
                                // If the game is found locally and its state is not 2, the switch
                                // happens right away. The player is released first unless the room
                                // already has one.
                                if (gameInfo != null && gameInfo.state != 2) {

                                    if (gameHost == null) {
                                        liveMgr.releasePlayer();
                                    }

                                    switchGame(gameInfo, newGameId);
                                } else {
                                    // 本地游戏信息不可用时先刷新游戏列表，再切换
                                    TaskRegistry.getInstance().submit(new VersionRequest(getContext(), new ResultCallback<GameListParser>() {
                                        @Override
                                        public void onResult(GameListParser gameVersionInfo) throws Exception {
                                            // Example: a push for id 7 with no usable local info
                                            // submits a VersionRequest. On code 0 the stored list
                                            // is replaced and id 7 is looked up again; if it is
                                            // still missing or has state 2, no switch happens and
                                            // no message appears. Any other code changes nothing.
                                            if (gameVersionInfo.getCode() == 0) {
                                                AppSettings.getInstance().setGameInfoList(gameVersionInfo.games);
                                                RoomInfo3 gameInfo = AppSettings.getInstance().findGameInfo(newGameId);
                                                if (gameInfo != null && gameInfo.state != 2) {
                                                    if (gameHost == null) {
                                                        liveMgr.releasePlayer();
                                                    }
                                                    switchGame(gameInfo, newGameId);
                                                }
                                            }
                                        }
                                    }));
                                }
                            }
                        }
                    });
                }
            };
        }
        return pushListener;
    }

    /**
     * Resets the game state without switchGame: id 0, not opened, room view off with type 0, and
     * VertGroupManager back to host 0 with groups enabled. Unlike switchGame(null, 0), it shows no
     * message and does not wait for a running native game. onGameClosed calls it.
     */
    private void initLoadingDialog() {
        roomState.setGameId(0L);
        roomState.setGameOpened(false);
        ((RoomView) getRoomController()).setStateWithCode(false, 0);
        VertGroupManager.getInstance().onHostIdChanged(0L);
        VertGroupManager.getInstance().setGameDisabled(false);
    }

    /**
     * Builds the whole switch as a DelayedTask and runs it at once, unless a native game is
     * active. In that case it runs from the main handler after that game's next stop.
     */
    private void switchGame(final RoomInfo3 gameInfo, final long gameId) {
        final DelayedTask task = new DelayedTask() {
            @Override
            public void execute() {
                // The new id is stored even when the native game is then blocked, which leaves
                // roomState with that id but not opened.
                roomState.setGameId(gameId);
                int gameType = gameInfo != null ? gameInfo.type : 0;

                // A blocked native game passes its id to menuMgr rather than VertGroupManager,
                // re-enables groups and shows no message.
                if (RoomConstants.IdChecks.isNativeGame(gameId) && !NativeGameBlackListManager.isNativeGameAllowed()) {
                    ((RoomView) getRoomController()).setStateWithCode(false, gameType);
                    menuMgr.onHostIdChanged(gameId);
                    roomState.setGameOpened(false);
                    VertGroupManager.getInstance().setGameDisabled(false);
                    return;
                }

                // Example: gameId 0 leaves the game closed, enables groups and shows the success
                // message with the no-game text. gameId 12 with listed info opens the game and
                // names it in the message.
                boolean isGameOn = gameId > 0;
                roomState.setGameOpened(isGameOn);
                ((RoomView) getRoomController()).setStateWithCode(isGameOn, gameType);
                VertGroupManager.getInstance().onHostIdChanged(gameId);
                VertGroupManager.getInstance().setGameDisabled(isGameOn);
                String message;
                if (gameId > 0) {
                    RoomInfo3 latestInfo = AppSettings.getInstance().findGameInfo(gameId);
                    // If the game is no longer in the list, the state changes above still stand,
                    // but no message is shown.
                    if (latestInfo == null) {
                        return;
                    }
                    message = ResUtil.getFormattedString(R.string.kk_meshow_game_switch_successful, latestInfo.gameName);
                } else {
                    message = ResUtil.getFormattedString(R.string.kk_meshow_game_switch_successful, ResUtil.getStringById(R.string.kk_meshow_no_game));
                }
                CommonUtil.showMessage(getContext(), message);
            }
        };
        if (gameHost != null) {
            final GameController gameController = gameHost.getNativeGame();
            // 游戏运行中时等游戏停止后再切换
            if (gameController.isGameActive()) {
                // The lifecycle is unregistered on the first stop, so the deferred switch runs
                // only once. A newer switch replaces the one still waiting, whose id is kept in a
                // field.
                gameController.unregisterLifecycle(gameRequestId);
                // A one-element array lets onStop read the registration id, which exists only
                // after registerLifecycle returns.
                final int[] requestId = new int[1];
                requestId[0] = gameController.registerLifecycle(new GameController.Lifecycle() {

                    @Override
                    public void onStop() {
                        mainHandler4.post(new Runnable() {
                            @Override
                            public void run() {
                                task.execute();
                            }
                        });
                        gameController.unregisterLifecycle(requestId[0]);
                    }

                    @Override
                    public void onStart() {

                    }
                });
                gameRequestId = requestId[0];
            } else {
                task.execute();
            }
        } else {
            task.execute();
        }
    }

    /**
     * Registration id of the switch waiting for a native game to stop. It is 0 until a switch has
     * waited, and it keeps the last id after that switch runs.
     */
    int gameRequestId = 0;

    /**
     * Listener handed to seatMgr: name clicks open a member card, sub-popups and tab changes pause
     * the live stream, and a tab selection resumes it only when no seatMgr popup is showing.
     * Payment and shop clicks open those screens for this room.
     */
    private RoomCallbacks.UserClickListener createSeatListener() {
        return new RoomCallbacks.UserClickListener() {
            @Override
            public boolean requiresLogin() {
                return isLoginRequired();
            }

            @Override
            public void onNameClick(long userId, String name) {
                // The own user's card comes from the local self member. Any other user is
                // requested through PendingRoomQueue, and the card is shown from the main handler
                // once loaded.
                if (AppSettings.getInstance().isSelfUser(userId)) {
                    showMemberCard(AppSettings.getInstance().getSelfMember());
                } else {
                    PendingRoomQueue.requestRoom(new PendingRoomQueue.PendingRequest(userId), new PendingRoomQueue.RoomDataCallback() {
                        @Override
                        public void onRoomLoaded(final RoomMember roomMember) {
                            mainHandler4.post(new Runnable() {
                                @Override
                                public void run() {
                                    showMemberCard(roomMember);
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onUserPopupShow() {
            }

            @Override
            public void onRightPopupDismiss() {
            }

            @Override
            public void onSubPopupShow() {
                liveMgr.pause();
            }

            @Override
            public void onTabChanged(int modePanel, boolean isVr) {
                liveMgr.pause();
            }

            @Override
            public void onTabSelected(int modePanel) {
                // Skipping the resume while a seatMgr popup is showing leaves the stream as it was
                // under that popup.
                if(!seatMgr.isPopShowing()) {
                    liveMgr.resume();
                }
            }

            @Override
            public void onRoomUser(long userId) {
                seatMgr.showUserPop(userId);
            }

            /** 打开充值 */
            @Override
            public void onPaymentClick() {
                // The payment screen opens only while the gift manager reports no gift sent; the
                // pending tag 304 is stored before it opens.
                if(!giftMgr.isGiftSent()) {
                    CommonSettings.getInstance().setPendingTag("304");
                    CommonUtil.startPaymentMethodsForRoom(getRoom(), getRoomId());
                }
            }

            @Override
            public void onShopClick() {
                openShopWebview(getRoomId(), 2);
            }
        };
    }

    /**
     * Built once and cached in micListener. onHelpShown clears the game through switchGame,
     * onGameClosed resets through initLoadingDialog, and onGameSelected does nothing. A layout
     * change sets the room view as on with the game's type when its info is listed.
     */
    @Override
    protected GameHelpViewManager.GameHelpListener createMicHostListener() {
        if (micListener == null) {
            micListener = new GameHelpViewManager.GameHelpListener() {
                @Override
                public void onHelpShown() {
                    switchGame(null, 0L);
                }

                @Override
                public void onGameClosed() {
                    initLoadingDialog();
                }

                @Override
                public void onGameSelected(long gameId) {
                }

                @Override
                public void onGameLayoutChanged(long gameId) {
                    RoomInfo3 info = AppSettings.getInstance().findGameInfo(gameId);
                    if (info != null) {
                        ((RoomView) getRoomController()).setStateWithCode(true, info.type);
                    }
                }
            };
        }

        return micListener;
    }

}
