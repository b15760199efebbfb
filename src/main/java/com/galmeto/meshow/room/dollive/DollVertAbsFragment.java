/*
 * Serves as the base fragment for a vertical doll room. It builds its root view once through
 * createView and hands the same view back when the view is created again. On first setup it
 * registers with TaskManager, MessageCenter and the room's keyboard callbacks, then initFragment
 * builds the doll controller and the dialog and error presenters. Room socket messages arrive
 * through the SnsMessageListener from createRoomPresenter: most go to dispatchEvent, which posts
 * to the handler and turns each message type into calls on the RoomListener list from
 * getListeners. Dialog messages go to giftPanel and errors to roomPanel, and onDestroy undoes the
 * registrations and drops pending posts.
 */
package com.galmeto.meshow.room.dollive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.room.parser.AudienceCountParser;
import com.galmeto.kkcommon.room.parser.BalanceParser2;
import com.galmeto.kkcommon.room.parser.ChatMessageParser2;
import com.galmeto.kkcommon.room.parser.ConfirmDialogParser;
import com.galmeto.kkcommon.room.parser.ContentMessage;
import com.galmeto.kkcommon.room.parser.ContentParser;
import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.room.parser.RoomMemberParser;
import com.galmeto.kkcommon.popup.ActionPopup;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.room.delegate.RoomDelegate;
import com.galmeto.kkcommon.service.ServiceRegistry;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.ScreenInfo;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomDialogPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomErrorHandler;
import com.galmeto.meshow.room.poplayout.PopupController;
import com.galmeto.meshow.room.sns.date.DateCatchResultParser;
import com.galmeto.meshow.room.sns.date.DatePortraitUserParser;
import com.galmeto.meshow.room.sns.date.DateStateParser;
import com.galmeto.meshow.room.sns.date.DateUserParser;
import com.galmeto.meshow.room.sns.date.RoomMemberListParser;
import com.galmeto.meshow.room.sns.listener.SnsMessageListener;

import java.util.List;

public abstract class DollVertAbsFragment<T extends RoomEventListener, K extends CommonRoom>
        extends BaseRoomFragment implements BaseActivity.KeyboardListener, MessageCenter.MessageListener, ResultCallback {

    protected View rootView;
    protected DollController dollController; //娃娃房控制器
    protected RoomDialogPresenter giftPanel; // 对话框
    protected RoomErrorHandler roomPanel;
    protected Handler handler = new Handler(); // made with the fragment: the room socket's open can come before initFragment

    /**
     * Set when onCreateView hands back the retained rootView and never cleared, so after the first
     * reuse onActivityCreated skips registration and panel setup for the rest of the fragment's
     * life.
     */
    private boolean viewRecreated;
    /**
     * Both keys stay empty until the first onActivityCreated registers, and onDestroy unregisters
     * only the keys that are non-empty.
     */
    private String msgListenerKey; // 消息回收key
    private String eventListenerKey; // 事件回收key

    @Override
    public RoomEventListener createRoomController() {
        return createController();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result;
        // The retained view is detached from its old parent first, because a view that still has a
        // parent cannot be added to the new container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            result = rootView;
            viewRecreated = true;
        } else {
            rootView = createView(inflater, container, savedInstanceState);
            result = rootView;
        }

        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On reuse, the listeners registered earlier stay active, and the panels are not created
        // again.
        if (!viewRecreated) {
            // The keys returned here are what onDestroy later unregisters. The keyboard listener
            // is attached to rootView before initFragment creates the dollController it forwards
            // to.
            eventListenerKey = TaskManager.getInstance().register(this);
            msgListenerKey = MessageCenter.getInstance().registerListener(this);
            ((BaseKKRoom) getRoom()).addKeyboardListener(rootView, this);
            notifyViewCreated();
            initFragment();
        }
    }

    protected void initPanels() {
        popupHelper = new PopupController(findChild(R.id.room_root));
        dollController = new DollController(getRoom(), rootView, (RoomView) getRoomController());
        // Both presenters report the same page type, 3, to their base classes.
        giftPanel = new RoomDialogPresenter(this) {
            @Override
            public int getPageType() {
                return 3;
            }
        };
        // roomPanel receives tabListener, whose callbacks hide the loading state or ask for login.
        roomPanel = new RoomErrorHandler(this, tabListener) {
            @Override
            public int getPageType() {
                return 3;
            }
        };
        // The error handler starts hidden with money toasts off, and is bound to this room through
        // a GiftBundle that carries only the room id.
        roomPanel.setMoneyToastEnabled(false);
        roomPanel.setHidden(true);
        GiftBundle bundle = new GiftBundle();
        bundle.setRoomId(getRoomId());
        roomPanel.onNewRoom(bundle);
        ((RoomView) roomController).clearView();
    }

    /**
     * giftPanel, roomPanel and dollController are created only here, so an override that skips
     * this call leaves the socket and keyboard callbacks that read them without their targets.
     */
    protected void initFragment() {
        initPanels();
    }

    protected View findChild(int viewRes) {
        return rootView.findViewById(viewRes);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPause2() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((BaseKKRoom) getRoom()).removeKeyboardListener(this);
        // Drops posts still pending from dispatchEvent and the socket callbacks, so no listener
        // runs after destroy.
        handler.removeCallbacksAndMessages(null);
        //卸载广播
        if (!TextUtils.isEmpty(msgListenerKey)) {
            MessageCenter.getInstance().unregisterListener(msgListenerKey);
        }
        if (!TextUtils.isEmpty(eventListenerKey)) {
            TaskManager.getInstance().unregister(eventListenerKey);
        }
    }

    @Override
    protected void loadGiftsIfEmpty() {

    }

    @Override
    public void onEnterRoom() {

    }

    @Override
    public void onRoomSwitched(long targetId) {

    }

    @Override
    public void onLeaveRoom() {

    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    protected void onRoomUpdate() {

    }

    @Override
    protected void onRoomRefresh() {

    }

    @Override
    public void setPageIndex(int pageIndex) {

    }

    @Override
    public void onDestroyView2() {

    }

    @Override
    public boolean canHandleBack(boolean fastDoubleClick) {
        return false;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onIntentReceived(Intent intent, boolean fromNew) {

    }

    @Override
    public void setPanelOpen(boolean open) {

    }

    @Override
    public void onDataRefresh() {
        // The popup comes from the session service's cache store for this room. Each of its six
        // buttons dismisses the popup and then starts a different CommonUtil login or register
        // flow with this room's id, and the popup is shown from the bottom.
        ActionPopup actionPopup = ServiceRegistry.getInstance().getSessionService().getCacheStore(getRoom());
        actionPopup.setOnShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupHelper.dismiss();
                CommonUtil.startUserLogin(getRoom(), getRoomId());
            }
        });
        actionPopup.setOnReportClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupHelper.dismiss();
                CommonUtil.startRegister(getRoom(), getRoomId());
            }
        });
        actionPopup.setOnCopyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupHelper.dismiss();
                CommonUtil.startPhoneLogin(getRoom(), getRoomId());
            }
        });
        actionPopup.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupHelper.dismiss();
                CommonUtil.startLoginByDefault(getRoom(), getRoomId());
            }
        });
        actionPopup.setOnEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupHelper.dismiss();
                CommonUtil.startWeChatLogin(getRoom(), getRoomId());
            }
        });
        actionPopup.setOnCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupHelper.dismiss();
                CommonUtil.startQqLogin(getRoom(), getRoomId());
            }
        });
        popupHelper.setContent(actionPopup);
        popupHelper.showWithGravity(Gravity.BOTTOM);
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onVideoPrepareStart() {

    }

    @Override
    public void onResult(BaseParser parser) throws Exception {

    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        // dollController is assigned in initPanels, so these forwards need initFragment to have
        // run first.
        dollController.onKeyboardShown(keyboardHeight);
    }

    @Override
    public void onKeyboardHidden() {
        dollController.onKeyboardHidden();
    }

    //创建控制器
    public RoomView createController() {
        // Returned through createRoomController. The RoomDelegate wraps this fragment, and the
        // rest of the class casts roomController back to RoomView.
        return new RoomDelegate(this);
    }

    @Override
    public int getRoomMode() {
        return 0;
    }

    @Override
    public SocketListener2 createRoomPresenter() {
        // The listener and view callbacks either post themselves or go through dispatchEvent,
        // which posts. The dialog and error callbacks call their presenters directly on the
        // socket's calling thread.
        return new SnsMessageListener() {
            // A pause clears the room view and then tells every non-null listener to refresh, both
            // on the handler.
            @Override
            public void onPause3() {
                // Socket callbacks are posted to the handler so that the view and the listeners
                // are touched on the thread that created it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((RoomView) roomController).clearView();
                        if (getListeners() != null) {
                            for (RoomListener listener : getListeners()) {
                                if (listener != null) {
                                    listener.onRoomRefresh();
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onGuestFollowed(DatePortraitUserParser parser) {
                dispatchEvent(parser);
            }

            @Override
            public void onGuestSnapshotReceived(DateCatchResultParser parser) {
                dispatchEvent(parser);
            }

            @Override
            public void onGuestInfoReceived(DateUserParser parser) {
                dispatchEvent(parser);
            }

            @Override
            public void onGuestStatusChanged(DateStateParser parser) {
                dispatchEvent(parser);
            }

            @Override
            public void onContentParser(ContentParser parser) {

            }

            @Override
            public void onChatMessageUpdate(final ChatMessageParser2 message) {
                // Updates reach listeners as onTextGiftReceived and removals, below, as
                // onTextGiftSent, each with the message content and the receiver.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getListeners() != null) {
                            for (RoomListener listener : getListeners()) {
                                if (listener != null) {
                                    listener.onTextGiftReceived(message.getContent(), message.getReceiverUser());
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onText(String s) {

            }

            @Override
            public void onIntPair(int i, int i1) {

            }

            @Override
            public void onChatMessageRemove(final ChatMessageParser2 message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getListeners() != null) {
                            for (RoomListener listener : getListeners()) {
                                if (listener != null) {
                                    listener.onTextGiftSent(message.getContent(), message.getReceiverUser());
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onChatMessage(ChatMessageParser2 message) {
                dispatchEvent(message);
            }

            @Override
            public void onStatusCode(int statusCode) {

            }

            @Override
            public void onBalance2(final BalanceParser2 msg) {
                dispatchEvent(msg);
            }

            @Override
            public void onGuestListReceived(RoomMemberListParser parser) {
                dispatchEvent(parser);
            }

            @Override
            public void onRoomMemberUpdate(RoomMemberParser memberParser) {
                // The two member callbacks differ only in the visibility flag set on the user
                // before dispatch: false for an update and true for a new member.
                memberParser.getUserInfo().setVisible(false);
                dispatchEvent(memberParser);
            }

            @Override
            public void onRoomMember(RoomMemberParser memberParser) {
                memberParser.getUserInfo().setVisible(true);
                dispatchEvent(memberParser);
            }

            @Override
            public void onAudienceCount(AudienceCountParser msg) {
                dispatchEvent(msg);
            }

            @Override
            public void onAudienceCountUpdate(AudienceCountParser msg) {
                dispatchEvent(msg);
            }

            @Override
            public void onContentMessage(ContentMessage msg) {
                // canShowPopup gates all three content dialogs: a plain message becomes a toast, a
                // removal becomes a force-exit dialog and an update becomes an alert dialog.
                if (canShowPopup()) {
                    giftPanel.showToast(msg);
                }
            }

            @Override
            public void onContentMessageRemove(ContentMessage msg) {
                if (canShowPopup()) {
                    giftPanel.showForceExitDialog(msg);
                }
            }

            @Override
            public void onContentMessageUpdate(ContentMessage msg) {
                if (canShowPopup()) {
                    giftPanel.showAlertDialog(msg);
                }
            }

            @Override
            public void onIntRange(int status, int range) {
                // roomPanel is null until initPanels, so errors that arrive before setup are
                // dropped; the same holds for the two callbacks below.
                if (roomPanel != null)
                    roomPanel.handleError(range, status);
            }

            @Override
            public void onError(Exception t) {
                if (roomPanel != null)
                    roomPanel.onNetworkError(t);
            }

            @Override
            public void onConfirmDialog(ConfirmDialogParser dialogParser) {
                if (roomPanel != null)
                    roomPanel.saveForceInfo(dialogParser);
            }

        };
    }

    @Override
    public void onOtherRoomChanged(long otherRoomId, int otherSource, int otherScreen) {
        // Enters the other room with the current screen width and height from ScreenInfo, passing
        // otherRoomId for both room id arguments.
        super.onOtherRoomChanged(otherRoomId, otherSource, otherScreen);
        DebugLog.warn("DollVertAbsFragment", "isOtherRoom roomSource => "+ otherSource);
        CommonUtil.enterRoomByIdWithSize(getRoom(), otherRoomId, otherRoomId, otherSource, otherScreen, ScreenInfo.getInstance().getWidth(), ScreenInfo.getInstance().getHeight());
    }

    @Override
    public void onMsg(AppMessage appMessage) {

    }

    protected abstract List<RoomListener> getListeners();

    protected void dispatchEvent(final JsonBean event) {
        // Null events and a null listener list are dropped before posting. The list is fetched
        // again inside the runnable, so the listeners notified are the ones present when it runs.
        if (event != null && getListeners() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The type checks sit inside the listener loop, so each listener gets the
                    // calls for the event's type. The side effects for chat (setBirthday), balance
                    // (setLeftMoney) and DateUserParser (reset) run once per listener, and not at
                    // all when the list is empty.
                    for (RoomListener listener : getListeners()) {
                        if (event instanceof ChatMessageParser2) {
                            ChatMessageParser2 message = (ChatMessageParser2) event;
                            if (listener != null) {
                                // A chat message passes the sender's country and the content to
                                // onTextReceived, and passes the sender's birthday to
                                // dollController when it exists.
                                listener.onTextReceived(message.getSenderUser().getCountry(), message.getContent());
                            }
                            if (dollController != null) {
                                dollController.setBirthday(message.getSenderUser().getBirthday());
                            }
                        } else if (event instanceof BalanceParser2) {
                            BalanceParser2 msg = (BalanceParser2) event;
                            // The remaining balance is stored in AppSettings and also handed to
                            // each listener's onUserIdChanged.
                            AppSettings.getInstance().setLeftMoney(msg.getLeftMoney());
                            if (listener != null) {
                                listener.onUserIdChanged(msg.getLeftMoney());
                            }
                        } else if (event instanceof AudienceCountParser) {
                            AudienceCountParser msg = (AudienceCountParser) event;
                            if (listener != null) {
                                // Audience, member and member-list events all report their user
                                // count through onScoreChanged. Member events also pass the user
                                // info, and list events pass the member list.
                                listener.onScoreChanged(msg.getUserCount());
                            }
                        } else if (event instanceof RoomMemberParser) {
                            final RoomMemberParser msg = (RoomMemberParser) event;
                            if (listener != null) {
                                listener.onScoreChanged(msg.getUserCount());
                                listener.onUserInfoReceived(msg.getUserInfo());
                            }
                        } else if (event instanceof RoomMemberListParser) {
                            final RoomMemberListParser msg = (RoomMemberListParser) event;
                            if (listener != null) {
                                listener.onGiftListReceived(msg.getMembers());
                                listener.onScoreChanged(msg.getUserCount());
                            }
                        } else if (event instanceof DatePortraitUserParser) {
                            DatePortraitUserParser msg = (DatePortraitUserParser) event;
                            if (listener != null) {
                                listener.onUserInfoReceived(msg.getUserInfo());
                            }
                        } else if (event instanceof DateCatchResultParser) {
                            DateCatchResultParser msg = (DateCatchResultParser) event;
                            if (listener != null) {
                                // Catch results report the user id, the nickname and the catch
                                // flag through onUserStateChanged.
                                listener.onUserStateChanged(msg.getUserId(), msg.getNickname(), msg.isCatchResult());
                            }
                        } else if (event instanceof DateUserParser) {
                            DateUserParser msg = (DateUserParser) event;
                            // The parser is reset before its user id and nickname are read.
                            msg.reset();
                            if (listener != null) {
                                listener.onUserNameChanged(msg.getUserId(), msg.getNickname());
                            }
                        } else if (event instanceof DateStateParser) {
                            DateStateParser msg = (DateStateParser) event;
                            if (listener != null) {
                                // State events pass the state value to onCountChanged.
                                listener.onCountChanged(msg.getState());
                            }
                        }
                    }
                }
            });
        }
    }

    /** Opens the nobility shop for this room. */
    public void openBuyVip(long roomId, int tab) {
        // Does nothing when the fragment has no room; otherwise opens the nobility shop for the
        // given roomId.
        if (getRoom() != null) {
            CommonUtil.openNobilityShopForRoom(getRoom(), roomId);
        }
    }

    //是否需要登录
    public boolean checkLogin(boolean showDialog) {
        // Returns true, after showing the login dialog when asked, unless no login is needed
        // and a current user exists. In that single case it returns false.
        boolean result = false;
        if (!AppSettings.getInstance().needLogin() && AppSettings.getInstance().getCurrentUser() != null) {
            result = false;
        } else {
            if (showDialog) {
                ((RoomView) getRoomController()).showLoginDialog();
            }
            result = true;
        }
        return result;
    }

    /**
     * The same check with the dialog forced on; it returns true exactly when login is still
     * needed.
     */
    public boolean requireLogin() {
        return checkLogin(true);
    }

    public void openShop(long familyRoomId, int itemPage) {
        Intent intent = CommonUtil.createActionWebviewIntent(getRoom());
        // The URL depends on itemPage: 0 opens the VIP shop, 2 the guard shop and any other value
        // the car shop, each with fromRoom set to familyRoomId. For example, itemPage 1 with id 42
        // gives the car shop URL followed by ?fromRoom=42. Nothing starts when CommonUtil returns
        // no intent; otherwise the page starts with request code 1.
        if (intent != null) {
            if (itemPage == 0)
                intent.putExtra("ActionWebview.url", ServerUrlEnv.KK_SHOP_VIP_URL.getUrl() + "?fromRoom=" + familyRoomId);
            else if (2 == itemPage) {
                intent.putExtra("ActionWebview.url", ServerUrlEnv.KK_SHOP_GUARD_URL.getUrl() + "?fromRoom=" + familyRoomId);
            } else {
                intent.putExtra("ActionWebview.url", ServerUrlEnv.KK_SHOP_CAR_URL.getUrl() + "?fromRoom=" + familyRoomId);
            }
            intent.putExtra("ActionWebview.title", getStringRes(R.string.kk_kktv_shop_title));
            intent.putExtra("roomId", familyRoomId);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Callbacks the subclass's listeners receive. Every call in this class comes from a runnable
     * posted to the handler, either by dispatchEvent or by the socket callbacks.
     */
    protected interface RoomListener {
        void onScoreChanged(int userCount);

        void onRoomRefresh();

        void onUserIdChanged(long userId);

        void onUserNameChanged(long userId, String nickName);

        void onUserStateChanged(long userId, String nickName, boolean isOnline);

        void onGiftReceived(RoomMember memberInfo);

        void onUserInfoReceived(UserInfo2 userInfo);

        void onTextGiftReceived(String data, RoomMember user);

        void onTextReceived(String data, String from);

        void onGiftListReceived(List<RoomMember> roomMembers);

        void onCountChanged(int count);

        void onTextGiftSent(String text, RoomMember user);
    }

    /**
     * No-op implementation, so a subclass overrides only the callbacks it uses.
     */
    protected class DefaultRoomListener implements RoomListener {

        @Override
        public void onScoreChanged(int userCount) {
        }

        @Override
        public void onRoomRefresh() {
        }

        @Override
        public void onUserIdChanged(long userId) {
        }

        @Override
        public void onUserNameChanged(long userId, String nickName) {

        }

        @Override
        public void onUserStateChanged(long userId, String name, boolean isOnline) {

        }

        @Override
        public void onGiftReceived(RoomMember memberInfo) {

        }

        @Override
        public void onUserInfoReceived(UserInfo2 userInfo) {

        }

        @Override
        public void onTextGiftReceived(String data, RoomMember user) {

        }

        @Override
        public void onTextReceived(String data, String from) {

        }

        @Override
        public void onGiftListReceived(List<RoomMember> roomMembers) {

        }

        @Override
        public void onCountChanged(int count) {

        }

        @Override
        public void onTextGiftSent(String text, RoomMember user) {

        }
    }


    /**
     * Initialised with the fragment, so it already exists when initPanels passes it to roomPanel.
     * Only onErrorClose and showLogin act, and onErrorClose hides the room view's loading state.
     */
    RoomCallbacks.RoomController tabListener = new RoomCallbacks.RoomController() {
        @Override
        public void onErrorClose() {
            ((RoomView) getRoomController()).hideLoading();
        }

        @Override
        public void onForceExit() {

        }

        @Override
        public void showLogin() {
            // Login is required here, and the login dialog shows when the check passes.
            requireLogin();
        }

        @Override
        public void reLoginRoom() {

        }
    };
}
