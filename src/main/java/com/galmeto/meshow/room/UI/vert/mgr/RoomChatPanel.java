/*
 * Turns parsed room events into chat list rows and runs the chat input row of a live room. Each
 * add method builds one ChatCallback item and passes it through addChatMessage to ChatListAdapter,
 * which posts the change to uiHandler, trims the list and auto-scrolls. Entry notices go to the
 * UserInQueue strip instead of the list. onNewRoom stores roomInfo and schedules a delayed welcome
 * check and two prompt tasks on uiHandler; resetRoomState cancels them and empties the list;
 * onDestroy2 releases everything. The container height follows listHeight, which keyboard,
 * full-screen and page callbacks rewrite. The nested ChatInputPanel owns text, emoji, quick-reply
 * and horn sending and calls back out through RoomCallbacks.InputCallback.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.ChatKeys;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cache.ConfigMap;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ConfigInfoParser;
import com.galmeto.kkcommon.parser.MoneyStateParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.ConfigTask;
import com.galmeto.kkcommon.net.message.GiftHitMessage;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.room.parser.ChatMessageParser;
import com.galmeto.kkcommon.room.parser.ChatMessageParser2;
import com.galmeto.kkcommon.room.parser.EnterInfoParser;
import com.galmeto.kkcommon.room.parser.GiftMessageParser;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.room.parser.GiftSendParser;
import com.galmeto.kkcommon.room.parser.ContentParser;
import com.galmeto.kkcommon.room.parser.RoomMemberParser;
import com.galmeto.kkcommon.room.parser.UserAmountParser;
import com.galmeto.kkcommon.room.parser.UserLevelParser;
import com.galmeto.kkcommon.room.PendingRoomQueue;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatHolder;
import com.galmeto.kkcommon.room.chat.ChatItemView;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.room.chat.APNGDrawableCacheManager;
import com.galmeto.kkcommon.room.chat.EmoManager;
import com.galmeto.kkcommon.shop.CarTypeChecker;
import com.galmeto.kkcommon.struct.BadgeGroup;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.SectionEntry;
import com.galmeto.kkcommon.struct.RoomBadge;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserCard;
import com.galmeto.kkcommon.j.TagInfo;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.util.LifecycleDispatcher;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.KKChatEditText;
import com.galmeto.meshow.main.liveroom.PullToRefresh;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.date.DateRoomInfoParser;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.chat.AuctionMessage;
import com.galmeto.meshow.room.chat.ChatMessageItem;
import com.galmeto.meshow.room.chat.FollowGuideMessage;
import com.galmeto.meshow.room.chat.FollowSuccessItem;
import com.galmeto.meshow.room.chat.GiftMessageItem;
import com.galmeto.meshow.room.chat.GiftPrizeMessage;
import com.galmeto.meshow.room.chat.GuardExpireMessage;
import com.galmeto.meshow.room.chat.HornMessage;
import com.galmeto.meshow.room.chat.InviteChatItem;
import com.galmeto.meshow.room.chat.KickOutMessage;
import com.galmeto.meshow.room.chat.LevelUpMessage;
import com.galmeto.meshow.room.chat.LevelUpMessage2;
import com.galmeto.meshow.room.chat.LuckyBoxChatItem;
import com.galmeto.meshow.room.chat.NamedMessageChatItem;
import com.galmeto.meshow.room.chat.PkChatItemBinder;
import com.galmeto.meshow.room.chat.RemindChatItem;
import com.galmeto.meshow.room.chat.RichLevelUpMessage;
import com.galmeto.meshow.room.chat.CongratulationItem;
import com.galmeto.meshow.room.chat.RoomPost;
import com.galmeto.meshow.room.chat.ShareChestChatItem;
import com.galmeto.meshow.room.chat.TagListChatItem;
import com.galmeto.meshow.room.chat.UserInEnterBinder;
import com.galmeto.meshow.room.chat.VipChatItemBinder;
import com.galmeto.meshow.room.chat.PaymentLinkMessage;
import com.galmeto.meshow.room.guide2.ChatGuideDialog;
import com.galmeto.meshow.room.sns.bean.AuctionResult;
import com.galmeto.meshow.room.sns.date.FollowActionParser;
import com.galmeto.kkcommon.room.parser.InviteInfo;
import com.galmeto.meshow.room.sns.httpparser.CouponParser;
import com.galmeto.meshow.room.sns.httpparser.GiftParser;
import com.galmeto.meshow.room.sns.request.RoomListRequest;
import com.galmeto.meshow.room.sns.request.RoomNameRequest2;
import com.galmeto.meshow.room.sns.request.StringSnsRequest;
import com.galmeto.meshow.room.struct.PriceRange;
import com.galmeto.meshow.room.util.ChatCommandHelper;
import com.galmeto.meshow.room.widget.UserInLayout;
import com.galmeto.meshow.room.widget.UserInQueue;
import com.galmeto.meshow.struct.UserProfile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Chat list panel with room messages, emoji input panel
 */
public class RoomChatPanel extends BaseRoomPresenter implements LifecycleDispatcher.LifecycleListener, RoomEventListener.HostListener, RoomEventListener.StateListener, RoomEventListener.PageListener {

    private static final String TAG = RoomChatPanel.class.getSimpleName();

    /**
     * Message codes handled by the Handler built in getHandler: MSG_SEND_WELCOME runs
     * sendWelcomeIfNeeded and MSG_CHECK_REFRESH closes the pull-to-refresh indicator.
     */
    private final static int MSG_SEND_WELCOME = 0;
    private final static int MSG_CHECK_REFRESH = 1;

    /**
     * Computed once when the class loads, from AppConfig.fallbackWidth minus 83dp, three quarters
     * of screenWidth, 50dp and gridWidth. For example fallbackWidth 2000, screenWidth 1080, 3 px
     * per dp and gridWidth 0 give 2000 - 249 - 810 - 150 = 791. The result can be negative;
     * applyListLayoutParams then sets height 0.
     */
    public static final int CHAT_HEIGHT_COLLAPSED = AppConfig.fallbackWidth - CommonUtil.dpToPx(83.0F) - AppConfig.screenWidth * 3 / 4 - CommonUtil.dpToPx(50.0F) - AppConfig.gridWidth;
    /**
     * screenWidth minus 133dp, also fixed at class load; with screenWidth 1080 and 3 px per dp
     * this is 1080 - 399 = 681.
     */
    public static final int CHAT_HEIGHT_EXPANDED = AppConfig.screenWidth - CommonUtil.dpToPx(133.0F);

    /* Views */
    protected final Context context;
    /**
     * Every height method writes its result into this view's layout params, and hideChatList and
     * showChatList toggle its visibility.
     */
    private final View chatListContainer;

    private final View bottomLayout;

    /**
     * Strip showing room-entry notices; items reach it only through userInPresenter, and
     * scheduleHideUserIn sets it GONE when it is not shown.
     */
    private final UserInLayout userInView;
    /**
     * Built in the constructor after uiHandler exists, so it shares the same Handler until
     * detachHandler is called on it.
     */
    private final ChatInputPanel inputPanel;

    /* Components */
    private com.galmeto.kkcommon.room.RoomEventListener roomManager;
    /**
     * Created once in the constructor; reads several of this panel's fields directly because it is
     * an inner class.
     */
    private ChatListAdapter chatAdapter;
    /**
     * finishRefresh is called on it whenever a history request ends, is refused, or hits the
     * 5-second timeout.
     */
    private PullToRefresh refreshView;
    private final ListView chatListView;
    /**
     * Handed to items that need it and invoked by the adapter's click listeners with the tapped
     * item.
     */
    ChatCallback.ItemListener chatActions;

    /**
     * Weak reference to the last follow-guide item made by createRoomMessage; get() can return
     * null once nothing else holds the item, so each reader checks it before calling hideLater.
     */
    protected WeakReference<FollowGuideMessage> pendingMessageRef;
    /**
     * Created lazily by getHandler; all list changes, delayed prompts and the refresh timeout go
     * through it, and onDestroy2 removes everything queued on it.
     */
    protected Handler uiHandler;
    /* Data */
    private long currentRoomId;
    /**
     * Set by onNewRoom and reset to null by resetRoomState; sendHornMessage, addShareChestMessage,
     * addAdMessage and the prompt tasks read it.
     */
    protected GiftBundle roomInfo;

    /**
     * Rewritten on every scroll callback; true when the last item is visible. It decides whether
     * appendMessage and the entry-notice methods scroll to the end.
     */
    public boolean isAtBottom;
    /**
     * Becomes true only when the first row sits exactly at the top edge, and false once the first
     * visible row is not the first item.
     */
    private boolean isAtTop = false;
    private boolean isKeyboardVisible;
    private boolean isFullScreen;
    /**
     * True while a history request is pending. prependHistory accepts history only while it is
     * true and clears it; onNewRoom and removeMessagesOf also clear it.
     */
    private AtomicBoolean isRefreshing = new AtomicBoolean(false);
    /**
     * Queue feeding userInView; addLocalMessage and addRoomMessage add binders, resetRoomState
     * clears its tasks and onDestroy2 releases it.
     */
    UserInQueue userInPresenter;
    private boolean isPortrait;
    /**
     * Value given to setLastMessageId; prependHistory passes it again to removeMessagesOf after
     * inserting history, which compares it with each chat item's sender user id.
     */
    private long lastMessageId;
    /**
     * Set to the current time in onNewRoom and sent with each history request built in
     * refreshList2.
     */
    private long lastRefreshTime = 0;
    /**
     * Target container height; the 255dp start value is replaced with CHAT_HEIGHT_COLLAPSED at the
     * end of the constructor, and a negative value is applied as 0.
     */
    private int listHeight = CommonUtil.dpToPx(255);
    /**
     * Set true by onPageShown and false by onPageHidden; on large screens setListHeight adds
     * widthOffset only while it is false.
     */
    private boolean isSmallScreen = true;
    /**
     * Height saved on entering full screen and restored on leaving it, but only when it is above
     * 0.
     */
    private int savedListHeight;
    /**
     * Host id from onHostIdChanged; full screen resizes the list only when AppSettings has a
     * cached user for this id.
     */
    private long selectedUserId;
    /**
     * While true, onKeyboardShown and onKeyboardHidden return at once, leaving the height and
     * emoji state untouched.
     */
    boolean isPaused = false;

    /**
     * The input bar methods change its bottom margin, and hideChatLayout and showChatLayout change
     * its visibility.
     */
    View chatListLayout;

    /**
     * Field initializers, including both prompt Runnables, have already run when this body starts.
     * The order below matters: uiHandler is fetched before ChatInputPanel is built because the
     * panel keeps that Handler; subscribeQuickReview needs inputPanel to exist; the collapsed
     * height is applied last.
     */
    public RoomChatPanel(Context context, com.galmeto.kkcommon.room.RoomEventListener roomManager, View root, ChatCallback.ItemListener chatActions) {
        this.chatActions = chatActions;
        this.context = context;
        this.roomManager = roomManager;

        // getHandler creates the Handler on the first call, bound to the looper of the thread
        // running this constructor.
        uiHandler = getHandler();

        // register lifecycle listener
        LifecycleDispatcher.register(this);

        chatListContainer = root.findViewById(R.id.real_chat_view);
        bottomLayout = root.findViewById(R.id.bottom_layout);
        userInView = (UserInLayout) root.findViewById(R.id.user_in);
        userInView.setReachBottomListener(new UserInLayout.ReachBottomListener() {
        });
        // The queue owns displaying entry notices inside userInView.
        userInPresenter = new UserInQueue(userInView);
        inputPanel = new ChatInputPanel(this, root, uiHandler);

        chatListLayout = root.findViewById(R.id.chat_list_layout);
        // List view
        chatListView = (ListView) root.findViewById(R.id.chat_list);
        // The adapter's constructor also switches the list to transcript mode.
        chatAdapter = new ChatListAdapter(context, chatListView);
        chatListView.setAdapter(chatAdapter);
        // Keeps isAtTop and isAtBottom current from scroll positions; the rest of the panel reads
        // these flags instead of querying the list.
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && isAtTop) {
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the first item is visible but scrolled partly out, isAtTop keeps its
                // previous value, because only the other branch clears it.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = chatListView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        isAtTop = true;
                    }
                } else {
                    isAtTop = false;
                }

                // Example: first 10, visible 5, total 20 gives 15 < 20, so not at the bottom and
                // the entry strip is hidden; with total 15 it counts as at the bottom.
                if (firstVisibleItem + visibleItemCount < totalItemCount) {
                    scheduleHideUserIn();
                    isAtBottom = false;
                } else {
                    isAtBottom = true;
                }
            }
        });

        refreshView = (PullToRefresh) root.findViewById(R.id.refresh_root);
        // Pulling the list down asks for older history through refreshList2; the other two
        // callbacks only log.
        refreshView.setUpdateHandle(new PullToRefresh.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList2();
            }

            @Override
            public void onPulling() {
                ImLogger.debug(TAG, "llll refreshView onStart()");
            }

            @Override
            public void onRelease() {
                ImLogger.debug(TAG, "llll refreshView onEnd()");

            }
        });

        // subscribe quick reviews
        subscribeQuickReview();
        // Replaces the 255dp default and posts the layout change.
        listHeight = CHAT_HEIGHT_COLLAPSED;
        applyListLayoutParams();

    }

    /**
     * shows the follow guide message when the room owner is not followed yet
     */
    Runnable loginPromptTask = createLoginPromptTask();

    /**
     * adds the share chest tip when the user is not the room owner
     */
    Runnable refreshPromptTask = createRefreshPromptTask();

    /**
     * Runs when MSG_SEND_WELCOME fires, 240 s after onNewRoom moves to a different owner. It needs
     * a non-guest user and a non-null enabled flag, then sends one welcome message as soon as any
     * download TagInfo has count 0; the break stops it from sending more than one.
     */
    private void sendWelcomeIfNeeded() {
        if (!AppSettings.getInstance().isGuest()) {
            if (AppSettings.getInstance().getEnabledFlag() != null) {
                for (TagInfo tagInfo : CommonSettings.getInstance().getDownloadTasks()) {
                    if (tagInfo.count == 0) {
                        sendWelcomeMessage();
                        break;
                    }
                }
            }
        }
    }

    /**
     * @return input panel
     */
    public ChatInputPanel getInputPanel() {
        return inputPanel;
    }

    /**
     * Submits a config request keyed "chatQuickReview"; only a successful ConfigInfoParser with a
     * non-null config reaches the input panel, whose badges become the quick-reply buttons.
     */
    private void subscribeQuickReview() {
            TaskRegistry.getInstance().submit(new ConfigTask(context, "chatQuickReview", new ResultCallback<BaseParser>() {
                @Override
                public void onResult(BaseParser ar) throws Exception {
                    if (ar instanceof ConfigInfoParser && ar.isSuccess()) {
                        BadgeGroup config = ((ConfigInfoParser) ar).config;
                        if (config != null) {
                            ArrayList<RoomBadge> chatQuickReview = config.badges;
                            inputPanel.showQuickChats(chatQuickReview);
                        }
                    }
                }
            }));
    }

    /**
     * Run by refreshPromptTask; roomInfo must be non-null here. A room type of 0 or more adds one
     * share-chest item with type 0 and no user.
     */
    private void addShareChestMessage() {
        if (roomInfo.roomType >= 0) {
            addChatMessage(new ShareChestChatItem(context, 0, 0L, null, 0, false, chatActions));
        }
    }

    /**
     * refresh list
     */
    private void refreshList2() {
        // Pull-to-refresh entry point; the list is already trimmed by appendMessage, so history is
        // fetched only while it is short.
        ImLogger.debug(TAG, "llll refreshList() isRefreshing = " + isRefreshing.get());
        // Leaves the flag true whether or not it was already set, so a repeated pull keeps the
        // request marked as pending.
        isRefreshing.compareAndSet(false, true);
        // Above 40 items the pull ends immediately and nothing is requested.
        if (chatAdapter.getCount() > 40) {
            refreshView.finishRefresh(null);
            return;
        }
        // If no history answers within 5 s, MSG_CHECK_REFRESH closes the indicator anyway.
        if (null != uiHandler) {
            uiHandler.sendEmptyMessageDelayed(MSG_CHECK_REFRESH, 5000);
        }
        StatRemark.insertPage((Context) null, "300", "30027");

        // Asks for enough rows to reach 50: with 30 items shown it requests 20. The request is
        // built from lastRefreshTime and sent through roomManager.onTitleChanged.
        roomManager.onTitleChanged(MessageJson.requestRoomInfo(lastRefreshTime, 50 - chatAdapter.getCount()));
    }

    /**
     * apply heights in the view
     */
    private void applyListHeight() {
        // The height is written into the current params object at once, while setLayoutParams is
        // posted to the container's own queue so the layout request comes later.
        final ViewGroup.LayoutParams params = chatListContainer.getLayoutParams();
        params.height = listHeight;
        chatListContainer.post(new Runnable() {
            @Override
            public void run() {
                chatListContainer.setLayoutParams(params);
            }
        });
    }

    /**
     * Returns the list to the collapsed height; the change is posted, not applied at once.
     */
    public void setCollapsed() {
        listHeight = CHAT_HEIGHT_COLLAPSED;
        applyListLayoutParams();
    }

    /**
     * The keyboard replaces the emoji panel, so that flag is cleared and the icon reset before
     * resizing. The height is set directly, not posted: screen width minus keyboard height minus
     * 83dp minus gridWidth, e.g. 1080 - 600 - 249 - 0 = 231 at 3 px per dp.
     */
    @Override
    public void onKeyboardShown(int keyboardHeight) {
        if (isPaused) return;
        super.onKeyboardShown(keyboardHeight);
        isKeyboardVisible = true;
        getInputPanel().emotionShown = false;
        getInputPanel().updateEmotionIcon(getInputPanel().emotionShown);
        ViewGroup.LayoutParams params = chatListContainer.getLayoutParams();
        params.height = AppConfig.getScreenWidth() - keyboardHeight - CommonUtil.dpToPx(83.0F) - AppConfig.gridWidth;
        chatListContainer.setLayoutParams(params);
    }

    /**
     * Restores listHeight in two posted ways, through postToMain and through the container's own
     * queue. If the emoji panel is not open, the callback is told the input is cleared.
     */
    @Override
    public void onKeyboardHidden() {
        if (isPaused) return;
        super.onKeyboardHidden();
        applyListLayoutParams();
        applyListHeight();
        isKeyboardVisible = false;
        if (!getInputPanel().emotionShown && getInputPanel().callback != null) {
            getInputPanel().callback.onInputClear();
        }
    }

    /**
     * Changes visibility only when it differs, to avoid redundant calls.
     */
    public void hideChatList() {
        if (chatListContainer != null && chatListContainer.getVisibility() != RelativeLayout.INVISIBLE)
            chatListContainer.setVisibility(RelativeLayout.INVISIBLE);
    }

    public void showChatList() {
        if (chatListContainer != null && chatListContainer.getVisibility() != RelativeLayout.VISIBLE)
            chatListContainer.setVisibility(RelativeLayout.VISIBLE);
    }

    /**
     * Add chat message
     *
     * @param item the message
     */
    public void addChatMessage(ChatCallback item) {
        // Every list item passes through here. The entry strip may be hidden first, a pending
        // refresh is closed once the list holds more than 40 items, and the item is only posted to
        // the adapter, so it is not yet counted when this returns.
        scheduleHideUserIn();
        ImLogger.debug("hsw", "0105 addMessage()");
        if (chatAdapter.getCount() > 40) {
            refreshView.finishRefresh(null);
        }
        if (AppConfig.isLargeScreen()) {

        }
        chatAdapter.appendMessage(item);
    }

    /**
     * set last message id
     *
     * @param msgId last message id
     */
    public void setLastMessageId(long msgId) {
        // Ignored while the adapter is empty, so lastMessageId keeps its previous value. Otherwise
        // the value is stored and every chat item whose sender user id equals it is removed.
        if (chatAdapter == null || chatAdapter.getCount() <= 0) return;
        lastMessageId = msgId;
        chatAdapter.removeMessagesOf(msgId);
    }

    /**
     * Add a text message sent by user
     *
     * @param textMessage message
     */
    public void addTextMessage(GiftSendParser textMessage) {
        // Rows where the local user is sender or receiver get DEFAULT_TEXT_COLOR and all others
        // #474747. Line breaks in the parser's content are replaced with spaces before emoji spans
        // are added, changing the parser's own content.
        RoomMember sender = textMessage.getSender();
        RoomMember owner = null;
        if (textMessage.getReceiver() != null) {
            owner = textMessage.getReceiver();
        }

        long userId = AppSettings.getInstance().getUserId();
        boolean isSender = sender != null && sender.getUserId() == userId;
        boolean isParticipant = isSender || (owner != null && owner.getUserId() == userId);
        int primaryTextColor = Color.parseColor("#474747");
        int textColor = isParticipant ? ChatMessageItem.DEFAULT_TEXT_COLOR : primaryTextColor;
        if (!TextUtils.isEmpty(textMessage.getContent())) {
            textMessage.setContent(textMessage.getContent().replace("\n", " "));
            textMessage.setContent(textMessage.getContent().replace("\r", " "));
        }
        // The animated or static emoji set is chosen by the room setting each time a message
        // arrives.
        EmoManager emoManager = CommonSettings.getInstance().isRoomNewAnimEmo() ? EmoManager
                .getAnimated(context) : EmoManager.getStatic(context);
        CharSequence span = emoManager.applyEmoSpans(textMessage.getContent(), textColor);
        addChatMessage(new ChatMessageItem(context, sender, owner, span, false, 0));
    }

    /**
     * Send a horn message from local(mobile)
     *
     * @param message message content
     */
    public void sendHornMessage(String message) {
        // Builds the horn row as a DelayedTask kept in pendingTask. It runs now if roomInfo is
        // known; otherwise onNewRoom runs it when a new owner arrives. The task sets pendingTask
        // to null after adding the row, so it runs once.
        pendingTask = new DelayedTask(){
            @Override
            public void execute() {
                RoomMember sender;
                // A logged-in sender uses the stealth name when stealth is on. A guest uses the
                // stored visitor name with id -999, and a guest without one gives a null sender.
                if (!AppSettings.getInstance().isGuest()) {
                    sender = new RoomMember();
                    sender.setUserId(AppSettings.getInstance().getUserId());
                    if (AppSettings.getInstance().isStealth()) {
                        sender.setNickname(ResUtil.getStringById(R.string.kk_stealth));
                    } else {
                        sender.setNickname(AppSettings.getInstance().getNickname());
                    }
                } else {
                    String nickname = ConfigMap.getInstance().getValue(ChatKeys.VisitorKeys.VISITOR_NAME);
                    if (!TextUtils.isEmpty(nickname)) {
                        sender = new RoomMember();
                        sender.setUserId(-999L);
                        sender.setNickname(nickname);
                    } else {
                        sender = null;
                    }
                }

                // The room owner member is built from roomInfo with identity 3 and passed to
                // ChatMessageItem before the sender, the reverse of the order used by
                // addTextMessage.
                RoomMember owner = new RoomMember();
                owner.setMys(false);
                owner.identity = 3;
                owner.roomId = roomInfo.roomId;
                owner.setNickname(roomInfo.getNickname());
                owner.setAvatarUrl(roomInfo.getAvatarUrl());
                owner.setUserId(roomInfo.getUserId());

                ChatMessageItem hornMsg = new ChatMessageItem(context, owner, sender, message, false, 0);
                addChatMessage(hornMsg);
                pendingTask = null;
            }
        };
        if (roomInfo != null) {
            pendingTask.execute();
        }
    }

    /**
     * Add auction messages
     *
     * @param auction auction results
     */
    public void addAuctionMessage(AuctionResult auction) {
        addChatMessage(new AuctionMessage(auction));
    }

    /**
     * Add a chat text message, only types 0 and 1 are shown
     *
     * @param textMessage message
     */
    public void addChatTextMessage(ChatMessageParser2 textMessage) {
        // The text colour is black unless the local user takes part and the chat type is not 2.
        // When the message carries a special emotion, its id becomes specialType; otherwise it
        // stays 0.
        int specialType = 0;
        RoomMember sender = textMessage.getSenderUser();
        RoomMember owner = null;
        if (textMessage.getReceiverUser() != null) {
            owner = textMessage.getReceiverUser();
        }

        long userId = AppSettings.getInstance().getUserId();
        boolean isSender = sender != null && sender.getUserId() == userId;
        boolean isParticipant = (owner != null && owner.getUserId() == userId) || isSender;
        int textColor = Color.BLACK;
        // Example: the local user sends a type-1 message and gets DEFAULT_TEXT_COLOR. A type-2
        // message stays black, and the switch below does not add it.
        if (isParticipant && 2 != textMessage.getChatType()) {
            textColor = ChatMessageItem.DEFAULT_TEXT_COLOR;
        }
        if (!TextUtils.isEmpty(textMessage.getContent())) {
            textMessage.setContent(textMessage.getContent().replace("\n", " "));
            textMessage.setContent(textMessage.getContent().replace("\r", " "));
        }
        EmoManager emoManager = CommonSettings.getInstance().isRoomNewAnimEmo() ? EmoManager
                .getAnimated(context) : EmoManager.getStatic(context);
        CharSequence span = emoManager.applyEmoSpans(textMessage.getContent(), textColor);
        boolean isSpecial = textMessage.isSvipEmotion();
        if (isSpecial) {
            specialType = textMessage.getEmotionId();
        }
        switch (textMessage.getChatType()) {
            case 0:
            case 1:
                addChatMessage(new ChatMessageItem(context, sender, owner, span, isSpecial, specialType, textMessage.getReplaceMap()));
                break;
            default:
                break;
        }
    }

    /**
     * Add messages from room owner
     *
     * @param roomInfo room info
     */
    public void addRoomNoticeMessage(DateRoomInfoParser roomInfo) {
        addChatMessage(new CongratulationItem(context, roomInfo));
    }

    /**
     * Builds a placeholder member with id -999 and caches it in PendingRoomQueue under that id, so
     * the binder can look it up. The notice goes to the entry strip, not the chat list.
     */
    public void addLocalMessage(String nickName, ChatCallback.ItemListener listener) {
        RoomMember roomMember = new RoomMember();
        roomMember.setNickname(nickName);
        roomMember.setUserId(-999L);
        PendingRoomQueue.cacheRoom(Long.valueOf(-999L), roomMember);
        UserInEnterBinder binder = new UserInEnterBinder(context, roomMember, null,
                false, 0);
        binder.setClickListener(listener);
        userInPresenter.addMessage(binder);
        //activate user in if user is at bottom
        if (isAtBottom) {
            // Keeps the list at its end while the user is already there, so new content stays in
            // view.
            chatListView.smoothScrollToPosition(chatListView.getCount());
        }
    }

    /**
     * Add a chat message to room
     *
     * @param userInParser user enter message
     * @param listener     carType click listener
     */
    public void addRoomMessage(RoomMemberParser userInParser, ChatCallback.ItemListener listener) {
        // Builds the entry notice from the parser's user, car, medal flag and source, with the
        // given listener handling taps.
        UserInEnterBinder binder = new UserInEnterBinder(context,
                userInParser.getUserInfo(), userInParser.getCar(), userInParser.isHasMedal(), userInParser.getFrom());
        binder.setClickListener(listener);
        userInPresenter.addMessage(binder);
        //activate user in if user is at bottom
        if (isAtBottom) {
            chatListView.smoothScrollToPosition(chatListView.getCount());
        }
    }

    /**
     * @param message gift hitting message
     * @param isUsing using flag passed to the message
     */
    public void addUserMessage(GiftHitMessage message, boolean isUsing) {
        // Only a hit by the local user adds a row; hits by anyone else are dropped. The member's
        // medals come from the message before the prize item is built.
        RoomMember roomMember = new RoomMember(message.getUserId(), message.getNickname());
        if (roomMember.getUserId() == AppSettings.getInstance().getUserId()) {
            roomMember.setMedals(message.userMedals);
            roomMember.setUserId(message
                    .getUserId());
            roomMember.setMedals(message
                    .userMedals);
            addChatMessage(new GiftPrizeMessage(context, roomMember, message.getGiftName(),
                    message.getWinType(), message.getTotalMoney(), message
                            .giftId, message.hitId, message.hitTimes, isUsing));
        }
    }

    /**
     * @param enterInfo  enter info
     * @param isSelected selected
     */
    public void addEnterMessage(EnterInfoParser enterInfo, boolean isSelected) {
        // Room entry info becomes a HornMessage row; isSelected is passed on unchanged.
        addChatMessage(new HornMessage(context, enterInfo.getInfo(), isSelected));
    }

    /**
     * @param parser user level parser
     */
    public void addFollowMessage(UserLevelParser parser) {
        // Three level-up rows from the same parser: the actor level here, the rich level in
        // addShareMessage, and the next actor level with its remaining need in addBuyMessage.
        addChatMessage(new LevelUpMessage(context, parser.userId, parser.nickname, parser.actorLevel, parser.propTotal));
    }

    /**
     * @param parser shared user level parser
     */
    public void addShareMessage(UserLevelParser parser) {
        addChatMessage(new RichLevelUpMessage(context, parser.userId, parser.nickname, parser.richLevel, parser.propTotal));
    }

    /**
     * @param parser buy parser
     */
    public void addBuyMessage(UserLevelParser parser) {
        addChatMessage(new LevelUpMessage2(context, parser.userId, parser.nickname, parser.nextActorLevel, parser.need, parser.propTotal));
    }

    /**
     * Add history messages to room
     */
    public void addHistoryMessages(int ignoreSeconds, ArrayList<RoomPost> historyMessages, boolean isNotified) {
        // A null or empty list adds nothing; otherwise the whole list becomes one TagListChatItem
        // row.
        if (historyMessages == null || historyMessages.size() == 0) return;
        addChatMessage(new TagListChatItem(context, historyMessages, ignoreSeconds, null, isNotified));
    }

    /**
     * Show input panel
     */
    public void showInputPanel() {
        inputPanel.showInputBar();
    }

    /**
     * Hide input panel
     */
    public void hideInputPanel() {
        inputPanel.hideInputBar();
    }

    /**
     * Reset input panel: its text cleared and the keyboard lowered, the row staying
     */
    public void resetInputPanel() {
        // Emoji and horn state are reset first, the text clear is posted and skipped once if a
        // quick reply set keepInputText, and then the keyboard is hidden.
        inputPanel.resetInputState();
        inputPanel.clearInput();
        CommonUtil.hideKeyboard(context, inputPanel.getEditText());
    }

    /**
     * Set list height with given value
     *
     * @param h
     */
    public void setListHeight(int h) {
        // A height of 0 is ignored. On a large screen with the page hidden, widthOffset is added:
        // h 600 with offset 120 stores 720.
        if (h == 0) return;
        listHeight = h;
        if (AppConfig.isLargeScreen() && !isSmallScreen) {
            listHeight += AppConfig.widthOffset;
        }
        applyListLayoutParams();
    }

    /**
     * Adjust list height, used when current height is unknown
     */
    public void adjustListHeight(final int delta) {
        // Applies listHeight plus delta without storing the sum, so the next applyListLayoutParams
        // undoes it; e.g. listHeight 500 and delta -100 set 400. A negative listHeight gives 0
        // whatever the delta.
        if (delta == 0) return;
        postToMain(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = chatListContainer.getLayoutParams();
                if (listHeight < 0) {
                    params.height = 0;
                } else {
                    params.height = listHeight + delta;
                }
                chatListContainer.setLayoutParams(params);
            }
        });
    }

    /**
     * Apply layout parameters to chat list container
     */
    public void applyListLayoutParams() {
        // Runs through postToMain, so calls from any thread end up changing the view on the main
        // thread; the last call wins because each one reads listHeight when it runs.
        postToMain(new Runnable() {
            @Override
            public void run() {
                final ViewGroup.LayoutParams params = chatListContainer.getLayoutParams();
                if (listHeight < 0) {
                    params.height = 0;
                } else {
                    params.height = listHeight;
                }
                chatListContainer.setLayoutParams(params);
            }
        });
    }

    /**
     * Hides the soft keyboard for the chat input field.
     */
    public void copyRoomLink() {
        CommonUtil.hideKeyboard(context, inputPanel.getEditText());
    }

    public void hideChatLayout() {
        chatListLayout.setVisibility(View.GONE);
    }

    public void showChatLayout() {
        chatListLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Inserts the mention, then posts a focus request that also runs the login check.
     */
    public void addMention(String nickname, long userId) {
        getInputPanel().addMention(nickname, userId);
        getInputPanel().focusInput();
    }

    /**
     * Posted so it runs after pending view changes; the strip is set GONE when isShown reports
     * that it or an ancestor is not visible.
     */
    private void scheduleHideUserIn() {
        if (null != uiHandler) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!userInView.isShown()) {
                        userInView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Both methods wrap plain text in a VipChatItemBinder row: one from a parser's content, one
     * from a given tip.
     */
    public void addNoticeMessage(ContentParser parser) {
        addChatMessage(new VipChatItemBinder(context, parser.getContent()));
    }


    public void addTipMessage(String tip) {
        addChatMessage(new VipChatItemBinder(context, tip));
    }

    /**
     * Passes every argument to PkChatItemBinder in the same order.
     */
    public void addJoinMessage(long userId, String nickName, SectionEntry amount, boolean isVip, boolean i, boolean isVisitor) {
        addChatMessage(new PkChatItemBinder(context, userId, nickName, amount, isVip, i, isVisitor));
    }

    /**
     * Add message types
     *
     * @param userAmountPa user amount parser
     */
    public void addGiftTipMessage(UserAmountParser userAmountPa) {
        // A type of 0 or less adds nothing. The owner flag passed on is true when the current
        // owner id equals the local user id.
        if (userAmountPa.type <= 0)
            return;

        addChatMessage(new ShareChestChatItem(context,
                        userAmountPa.type, userAmountPa.userId,
                        userAmountPa.nickname, userAmountPa.amount,
                        currentRoomId == AppSettings.getInstance().getUserId(),
                        chatActions));

    }

    /**
     * Copies every field of the gift parser into a GiftMessageItem, including the hit count and
     * room id.
     */
    public void addLuckyMessage(GiftMessageParser msgPa) {
        addChatMessage(new GiftMessageItem(context, msgPa.getSender(), msgPa.getReceiver(), msgPa.getGiftName(), msgPa.getGiftId(), msgPa.getGiftCount(), msgPa.getUnit(), msgPa.getHitTimes(), msgPa.getRoomId()));
    }

    public void addRankMessage(GiftMessageParser2 giftMessageParser2) {
        addChatMessage(new LuckyBoxChatItem(context, giftMessageParser2));
    }

    /**
     * Needs roomInfo. Only a follow action by an unverified user whose target is the current owner
     * adds the follow-success row.
     */
    public void addAdMessage(FollowActionParser parser) {
        if (parser.isAction && !parser.getUserInfo().isVerified()
                && parser.followedId == roomInfo.getUserId()) {
            addChatMessage(new FollowSuccessItem(parser, chatActions));
        }
    }

    /**
     * The new guide is remembered weakly so onStateChanged and onNewRoom can hide it once the
     * owner is followed.
     */
    public void createRoomMessage() {
        FollowGuideMessage msg = new FollowGuideMessage(context, AppSettings.getInstance().getUserId(),
                currentRoomId, chatActions);
        pendingMessageRef = new WeakReference<>(msg);
        addChatMessage(msg);
    }

    public void addLimitedMessage(RoomMember sender, RoomMember receiver,
                                  String nickname, int forbidHours, int forbidMinutes) {
        // A null sender or receiver logs an error and adds nothing.
        if (sender == null || receiver == null) {
            ImLogger.error(TAG, "addLimitedMessage msg send from who?");
        } else
            addChatMessage(new KickOutMessage(context, sender, receiver, nickname, forbidHours, forbidMinutes));
    }

    public void addInviteMessage(InviteInfo inviteInfo) {
        addChatMessage(new InviteChatItem(context, inviteInfo));
    }

    public void addLevelMessage(UserProfile userInfo) {
        // The profile's getAge() value 2 maps to flag 1 and every other value to 0.
        addChatMessage(new GuardExpireMessage(context, null, userInfo.getAge() == 2 ? 1 : 0));
    }

    public void addGiftWhisperMessage(RoomMember sender, RoomMember receiver, CharSequence message) {
        // Same row type for both whisper kinds; the last argument is RemindChatItem.REMIND_TYPE
        // here and Color.RED in addRedWhisperMessage.
        addChatMessage(new RemindChatItem(context, sender, receiver, message, RemindChatItem.REMIND_TYPE));
    }

    public void addRedWhisperMessage(RoomMember sender, RoomMember receiver, CharSequence message) {
        addChatMessage(new RemindChatItem(context, sender, receiver, message, Color.RED));
    }

    public void addHistoryList(ArrayList<ChatCallback> chatItems, long roomId) {
        // Keeps the combined size within the adapter's 60 cap by dropping the oldest history
        // entries first, e.g. 25 history + 45 shown = 70, so the last 10 of chatItems are
        // removed.
        int extra = chatItems.size() + chatAdapter.getCount() - 60;
        if (extra > 0) {
            for (int i = 0; i < extra; i++) {
                chatItems.remove(chatItems.size() - 1);
            }
        }
        // chatItems is newest first: prependHistory inserts it in reverse, so its last element
        // lands at position 0 and its first sits just above the current items. It may still be
        // refused if no refresh is pending or the room differs.
        chatAdapter.prependHistory(chatItems, roomId);
    }

    /**
     * The parser's user id is cast to int before being passed to the row.
     */
    public void addSpeedMessage(ChatMessageParser chatMessageParser) {
        addChatMessage(new NamedMessageChatItem(context,
                (int) chatMessageParser.userId, chatMessageParser.nickName, chatMessageParser.propCount, chatMessageParser.richLevel, chatMessageParser.content));
    }

    /**
     * Created only on the first call and reused after that; a Handler built with no arguments uses
     * the looper of the calling thread.
     */
    @Override
    public Handler getHandler() {
        if (null == uiHandler) {
            uiHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_SEND_WELCOME:
                            // send welcome messages after specified seconds
                            sendWelcomeIfNeeded();
                            break;
                        case MSG_CHECK_REFRESH:
                            refreshView.finishRefresh(null);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        return uiHandler;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    /**
     * Only a follow (not an unfollow) of the current owner id hides the pending guide row, and
     * only if it is still reachable.
     */
    @Override
    public void onStateChanged(boolean followed, long userId) {
        if (pendingMessageRef != null && pendingMessageRef.get() != null && followed && userId == currentRoomId) {
            pendingMessageRef.get().hideLater();
        }
    }

    @Override
    public void onPageShown() {
        // Paired with onPageHidden, whose offset it removes again.
        isSmallScreen = true;
        if (AppConfig.isLargeScreen()) {
            // Paired with onPageHidden; repeated calls in the same direction keep adding or
            // subtracting the offset.
            listHeight -= AppConfig.widthOffset;
        }
        applyListLayoutParams();
    }

    @Override
    public void onPageHidden() {
        isSmallScreen = false;
        if (AppConfig.isLargeScreen()) {
            listHeight += AppConfig.widthOffset;
        }
        applyListLayoutParams();
    }

    @Override
    public void onStateReset() {
    }

    @Override
    public void onStateCleared() {
    }

    @Override
    public void setGameDisabled(boolean disabled) {
        // The chat list has nothing that a game gates.
    }

    @Override
    public void onPageChanged(int mode) {
    }

    /**
     * While paused, keyboard callbacks change neither the height nor the emoji state.
     */
    public void pauseLayout() {
        isPaused = true;
    }

    public void resumeLayout() {
        isPaused = false;
    }

    /**
     * Unregisters first so no lifecycle callback reaches a half-released panel. Items are cleared
     * with onClear and the APNG cache emptied, the entry strip released, every queued message and
     * prompt removed, and finally the input panel loses the Handler, so its posted clears and
     * command sends stop.
     */
    @Override
    public void onDestroy2() {
        super.onDestroy2();
        LifecycleDispatcher.unregister(this);
        if (chatAdapter != null) {
            chatAdapter.clearAdapter();
            APNGDrawableCacheManager.getInstance().clear();
        }
        if (userInView != null) {
            userInView.clearMessages();
            userInPresenter.release();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        inputPanel.detachHandler();
    }

    /**
     * Entering the page and switching rooms both run the same reset.
     */
    @Override
    public void onPageEnter() {
        super.onPageEnter();
        resetRoomState();
    }

    @Override
    public void onBeforeNewRoom() {
        super.onBeforeNewRoom();
        ImLogger.debug("hsw", "0105 beforeNewRoom()");
        resetRoomState();
    }

    /**
     * Drops roomInfo and cancels the welcome message and both prompt Runnables. The list is
     * cleared here on the calling thread, not posted, with onClear on each item, and the entry
     * queue's tasks are cleared; pendingTask is left in place.
     */
    protected void resetRoomState() {
        roomInfo = null;
        if (uiHandler != null && uiHandler.hasMessages(MSG_SEND_WELCOME)) {
            uiHandler.removeMessages(MSG_SEND_WELCOME);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacks(refreshPromptTask);
            uiHandler.removeCallbacks(loginPromptTask);
        }
        if (chatAdapter != null) {
            chatAdapter.clearItems();
            chatAdapter.notifyDataSetChanged();
        }
        if (userInPresenter != null) {
            userInPresenter.clearTasks();
        }
    }

    /**
     * currentRoomId holds the owner's user id taken from roomInfo. The refresh state ends and the
     * text clear, horn count and horn status requests run for every room. The same owner only
     * hides a guide row once followed; a different owner (including the first, when currentRoomId
     * is 0) restarts the welcome timer and prompts and runs any queued horn.
     */
    @Override
    public void onNewRoom(GiftBundle newRoomInfo) {
        ImLogger.debug("hsw", "0105 onNewRoom()");
        roomInfo = newRoomInfo;
        isRefreshing.set(false);
        refreshView.finishRefresh(null);
        lastRefreshTime = System.currentTimeMillis();
        getInputPanel().clearInput();
        getInputPanel().requestHornCount();
        getInputPanel().requestHornStatus();
        if (currentRoomId == newRoomInfo.getUserId()) {
            if (AppSettings.getInstance().isFollowing(currentRoomId) && pendingMessageRef != null) {
                FollowGuideMessage msg = pendingMessageRef.get();
                if (msg != null) {
                    msg.hideLater();
                }
            }
        } else {
            if (roomInfo != null) {
                currentRoomId = roomInfo.getUserId();
            }
            if (uiHandler != null) {
                // The welcome check fires after 240 s; both prompts are removed before being
                // posted again, so a room switch never leaves two copies queued.
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_SEND_WELCOME), 240000L);
                uiHandler.removeCallbacks(loginPromptTask);
                uiHandler.removeCallbacks(refreshPromptTask);
            }
            scheduleLoginPrompt();
            scheduleRefreshPrompt();
            if (pendingTask != null) {
                pendingTask.execute();
            }
        }
    }

    /**
     * && binds tighter than ||, so the prompt is posted after 130 s for any guest, or for a
     * logged-in user who is not following and is not the owner.
     */
    protected void scheduleLoginPrompt() {
        if ((AppSettings.getInstance().isGuest() || !AppSettings.getInstance().isFollowing(roomInfo.getUserId())
                && AppSettings.getInstance().getUserId() != roomInfo.getUserId())
                && uiHandler != null) {
            uiHandler.postDelayed(loginPromptTask, 130000L);
        }
    }

    /**
     * Skipped in the local user's own room; otherwise the share-chest prompt is posted after 90 s.
     */
    protected void scheduleRefreshPrompt() {
        if (currentRoomId != AppSettings.getInstance().getUserId()) {
            uiHandler.postDelayed(refreshPromptTask, 90000L);
        }
    }

    /**
     * Built by a field initializer before the constructor body, when uiHandler is still null; it
     * reads uiHandler only when it runs. Following is checked again then, because it may have
     * changed during the delay, and removing itself drops any duplicate still queued.
     */
    @NonNull
    protected Runnable createLoginPromptTask() {
        return new Runnable() {
            @Override
            public void run() {
                if (!AppSettings.getInstance().isFollowing(roomInfo.getUserId())) {
                    createRoomMessage();
                }
                if (uiHandler != null) {
                    uiHandler.removeCallbacks(this);
                }
            }
        };
    }

    /**
     * Same pattern as the login prompt: the owner check runs again when the task fires, then any
     * duplicate post is removed.
     */
    @NonNull
    protected Runnable createRefreshPromptTask() {
        return new Runnable() {
            @Override
            public void run() {
                if (currentRoomId != AppSettings.getInstance().getUserId()) {
                    addShareChestMessage();
                }
                if (uiHandler != null) {
                    uiHandler.removeCallbacks(this);
                }
            }
        };
    }

    @Override
    public void onOrientationChanged(boolean isPortrait) {
        LifecycleDispatcher.LifecycleListener.super.onOrientationChanged(isPortrait);
        // Kept for showNoMoneyDialog, which shows nothing outside portrait.
        this.isPortrait = isPortrait;
    }

    @Override
    public boolean onBackPressed2(boolean fromKey) {
        // Back is consumed only while the emoji panel is open and a callback exists to close it.
        boolean handled;
        if (getInputPanel().emotionShown && getInputPanel().callback != null) {
            getInputPanel().callback.onInputClear();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onActivityResult2(long requestCode, int resultCode, Intent data) {
        super.onActivityResult2(requestCode, resultCode, data);
    }

    /**
     * The payment-link row is added when there is no callback or when
     * callback.onSendAttempt(false) returns false.
     */
    public void sendWelcomeMessage() {
        if (getInputPanel().callback == null || !getInputPanel().callback.onSendAttempt(false)) {
            addChatMessage(new PaymentLinkMessage(context));
        }
    }

    public void cancelRefreshPrompt() {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(refreshPromptTask);
        }
    }

    @Override
    public void onHostIdChanged(long userId) {
        selectedUserId = userId;
    }

    @Override
    public void onFullScreenChanged(boolean fullScreen) {
        // Entering full screen saves the height first. If no cached user exists for selectedUserId
        // it returns without resizing; otherwise the height becomes display height minus 110dp,
        // e.g. 2340 - 330 = 2010 at 3 px per dp. Leaving full screen restores the saved height
        // only when it is positive.
        isFullScreen = fullScreen;
        if (fullScreen) {
            savedListHeight = listHeight;
            if (AppSettings.getInstance().getCachedUser(selectedUserId) == null) {
                return;
            }
            listHeight = CommonUtil.getDisplaySize().y - CommonUtil.dpToPxCtx(context, 110.0F);
        } else if (savedListHeight > 0) {
            listHeight = savedListHeight;
        }
        applyListLayoutParams();
    }

    /**
     * Horn row waiting for roomInfo; set by sendHornMessage and set back to null by the task once
     * it has run.
     */
    DelayedTask pendingTask;

    /**
     * Panel for chat and gift input
     */
    public static class ChatInputPanel {
        /**
         * Request types for sendHorn: TYPE_HORN while horns remain, TYPE_NORMAL otherwise.
         * PRICE_LIMIT is static and overwritten by requestHornStatus, so every panel shares its
         * last value.
         */
        public static int TYPE_NORMAL = 0;
        public static int TYPE_HORN = 1;
        protected static long PRICE_LIMIT = 10000;
        private final View inputLayout;
        private final KKChatEditText chatEdit;
        private final CheckBox hornCheck;
        private final View emotionButton;
        /**
         * Set by setCallback; most actions check for null first, and the constructor runs before
         * it is set.
         */
        RoomCallbacks.InputCallback callback;

        // emo icons
        private boolean emotionShown = false;

        private RoomChatPanel panel;
        /**
         * hornMode follows the horn checkbox through setHornMode; hasHornCount is true when the
         * last count given to setHornCount was non-zero and selects TYPE_HORN.
         */
        private boolean hornMode = false, hasHornCount = false;
        private int hornCount = 0;
        private final View sendButton;
        /**
         * Hint built by setHornCount or updateHornHint; shown in the edit field only while horn
         * mode is on.
         */
        private Spanned hintText;
        /**
         * Stored by setLimits; updateHornHint shows svipLimit when countValue is below
         * thresholdValue and normalLimit otherwise.
         */
        private long countValue, thresholdValue, normalLimit, svipLimit;

        LinearLayout quickChatLine;
        // input text will not be erased by clearInput once
        private boolean keepInputText;
        /**
         * Last no-money dialog, dismissed before a new one is shown so two never stack.
         */
        protected Dialog dialog;
        /**
         * The panel's Handler; null after detachHandler, which turns clearInput and delayed
         * command sends into no-ops.
         */
        private Handler handler;

        /**
         * Wires listeners to the existing views. It ends with setHornMode(false), which sets the
         * normal hint and padding, and stores the Handler last.
         */
        public ChatInputPanel(RoomChatPanel chatPanel, View root, Handler handler) {
            this.panel = chatPanel;


            inputLayout = root.findViewById(R.id.input_layout);
            // input comment
            chatEdit = (KKChatEditText) root.findViewById(R.id.chat_edit);
            chatEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The send button uses the active colour list while the field has text and
                    // plain grey when empty.
                    if (sendButton != null) {
                        if (s != null && s.length() > 0) {
                            ((TextView) sendButton).setTextColor(chatPanel.context.getResources().getColorStateList(R.color.kk_new_room_sendbtn_txt_color));
                        } else {
                            ((TextView) sendButton).setTextColor(chatPanel.context.getResources().getColor(R.color.kk_666666));
                        }

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            hornCheck = (CheckBox) root.findViewById(R.id.horn_check);
            hornCheck.setButtonDrawable(R.drawable.kk_horn_selector);
            // CompoundButton toggles before calling the click listener, so the checked-change
            // listener has already run; unchecking here runs it again with false.
            hornCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null && callback.onSendAttempt(true)) {
                        hornCheck.setChecked(false);
                    }
                }
            });
            hornCheck.setOnCheckedChangeListener(hornCheckListener);
            emotionButton = root.findViewById(R.id.emotion_btn);
            // Without a callback the tap does nothing. Otherwise it toggles emotionShown, updates
            // the icon (which also calls onInputShow or onInputHide) and reports the new state
            // through onFocusChanged.
            emotionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        if (emotionShown) {
                            emotionShown = false;
                        } else {
                            emotionShown = true;
                            StatRemark.insertPage(chatPanel.context, "308", "30802");
                        }
                        updateEmotionIcon(emotionShown);
                        callback.onFocusChanged(emotionShown);
                    }
                }
            });
            sendButton = root.findViewById(R.id.send_btn);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendInputText();
                }
            });
            // Sets the initial icon; callback is still null here, so no show or hide call is made.
            updateEmotionIcon(emotionShown);

            // Normal mode on start: the emoji button is visible and the normal hint and padding
            // are set.
            setHornMode(hornMode);

            quickChatLine = (LinearLayout) root.findViewById(R.id.quick_chat_line);

            this.handler = handler;
        }
        /**
         * As a field initializer it exists before the constructor attaches it. When login is
         * required the checkbox state changes but hornMode does not.
         */
        private CompoundButton.OnCheckedChangeListener hornCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // horn ctrl
                if (!CommonSettings.getInstance().isLoginRequired()) {
                    if (isChecked) {
                        //喇叭统计
                        StatRemark.insertPage(panel.context, "308", "30801");
                    }
                    setHornMode(isChecked);
                }


            }
        };
        /**
         * Quick-reply tap: the button's tag text is sent as a chat message, and keepInputText
         * makes the next clearInput keep what the user typed. The stat parameter is "2" once the
         * chat guide has been shown and "1" otherwise.
         */
        View.OnClickListener tagClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keepInputText = true;

                String text = (String) view.getTag();
                String message = MessageJson.sendChatMessage(0, -1, text, 0, 0);
                if (callback != null) {

                    StatRemark.insertRemarkArgs(
                            "308",
                            "30805",
                            "key",
                            text,
                            "param",
                            ChatGuideDialog.chatGuideShown ? "2" : "1");
                    callback.onTextChanged(message);
                }
            }
        };

        public void setCallback(RoomCallbacks.InputCallback callback) {
            this.callback = callback;
        }

        /**
         * Ensures input content is empty
         */
        public void clearInput() {
            // Posted, so it runs after earlier queued changes. keepInputText is used once: after a
            // quick reply the first clear keeps the text and resets the flag, and the next clear
            // empties the field.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!keepInputText) {
                            chatEdit.setText("");
                        }
                        keepInputText = false;
                    }
                });
            }
        }

        public KKChatEditText getEditText() {
            return chatEdit;
        }

        public LinearLayout getQuickChatLine() {
            return quickChatLine;
        }

        /**
         * Posted to the field so focus is requested after pending layout; the login check then
         * runs.
         */
        public void focusInput() {
            if (chatEdit != null) {
                chatEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        chatEdit.requestFocus();
                        CommonUtil.showLoginCheck(panel.context);
                    }
                });
            }
        }

        /**
         * Gives chatListLayout a 5dp bottom margin while the bar is shown; hideInputBar sets it
         * back to 0.
         */
        public void showInputBar() {
            inputLayout.setVisibility(View.VISIBLE);
            chatEdit.requestFocus();
            ((RelativeLayout.LayoutParams) panel.chatListLayout.getLayoutParams()).setMargins(0, 0, 0, CommonUtil.dpToPxCtx(panel.context, 5));
        }

        /**
         * Hiding the bar also turns emoji and horn mode off.
         */
        public void hideInputBar() {
            inputLayout.setVisibility(View.GONE);
            chatEdit.clearFocus();
            resetInputState();
            ((RelativeLayout.LayoutParams) panel.chatListLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        /**
         * Check whether horn is checked to use
         *
         * @return true if checked
         */
        public boolean isHornChecked() {
            // A missing checkbox counts as unchecked.
            return hornCheck != null ? hornCheck.isChecked() : false;
        }

        /**
         * @return the emotionShown
         */
        public boolean isEmotionShown() {
            return emotionShown;
        }

        /**
         * setChecked(false) on a checked box triggers hornCheckListener, which calls
         * setHornMode(false) again unless login is required.
         */
        public void resetInputState() {
            emotionShown = false;
            hornMode = false;
            updateEmotionIcon(emotionShown);
            hornCheck.setChecked(hornMode);
        }

        /**
         * Besides swapping the icon, tells the callback to show or hide the input panel.
         */
        public void updateEmotionIcon(boolean selected) {
            if (selected) {
                if (callback != null) {
                    callback.onInputShow();
                }
                ((ImageView) emotionButton).setImageResource(R.drawable.kk_emo_pressed);
            } else {
                if (callback != null) {
                    callback.onInputHide();
                }
                ((ImageView) emotionButton).setImageResource(R.drawable.kk_emo_btn);
            }
        }

        public void addMention(String nickname, long userId) {
            chatEdit.addMention(nickname, Long.valueOf(userId));
        }

        /**
         * Skipped when login is required. Each successful reply ends in setHornCount, using the
         * remaining count of the matching entry or, when none matches, the count already held.
         */
        public void requestHornCount() {
            if (!CommonSettings.getInstance().isLoginRequired()) {
                TaskRegistry.getInstance().submit(new
                        StringSnsRequest(panel.context, "100001", new ResultCallback<GiftParser>() {
                            @Override
                            public void onResult(GiftParser gp) throws Exception {
                                if (gp.isSuccess()) {
                                    ArrayList<PriceRange> prices = gp.gifts;
                                    if (prices != null && prices.size() > 0) {
                                        for (int i = 0; i < prices.size(); i++) {
                                            // Picks the entry whose ticketId matches the horn id;
                                            // its remainCount is the horn count.
                                            if (prices.get(i) != null && "100001".equals(String.valueOf(prices.get(i).ticketId))) {
                                                hornCount = prices.get(i).remainCount;
                                            }
                                        }
                                    }
                                    setHornCount(hornCount);
                                }
                            }
                        }));
            }
        }

        /**
         * && binds tighter than ||: it returns when the callback accepts the send attempt or when
         * allowClick refuses a click. Horn mode sends through a paid request; otherwise the edit's
         * result string goes out as chat.
         */
        private void sendInputText() {
            if (callback != null && callback.onSendAttempt(true) || !CommonUtil.allowClick()) {
                return;
            }
            if (hornMode) {
                // system horn
                String message = chatEdit.getText().toString();
                // An empty horn text or an unknown room id (0 or less) is ignored without a
                // message.
                if (TextUtils.isEmpty(message) || panel.currentRoomId <= 0)
                    return;

                if (AppSettings.getInstance().isStealth()) {
                    CommonUtil.showShortToastById(panel.context, R.string.kk_horn_stealth_hint);
                    return;
                }

                // Over 40 characters only shows a toast and keeps the text; 40 or fewer is sent
                // and the field cleared.
                if (message.length() > 40) {
                    CommonUtil.showShortToastById(panel.context,
                            R.string.kk_horn_max_len);
                } else {
                    StatRemark.insertPage(panel.context, "308", "30804");
                    sendHorn(panel.currentRoomId, message);
                    chatEdit.setText("");
                }
            } else {
                chatEdit.setEnabled(true);
                // getResultString is taken from the KKChatEditText instead of getText; an empty or
                // null result sends nothing.
                final String text = chatEdit.getResultString();
                if (text == null || text.equals("")) {
                    return;
                }
                // This exact text with GlobalConfig.isCompat switches AppInitializer.debugMode on
                // and is not sent.
                if ("whosyourdaddy".equals(text)
                        && GlobalConfig.isCompat) {
                    AppInitializer.debugMode = true;
                } else {
                    sendMessage(text);
                    // For profile levels that are not special cars, texts of 40 or more characters
                    // skip the command check: a 45-character text is only sent, a 10-character one
                    // is also checked.
                    if (!CarTypeChecker.isSpecialCar(CommonSettings.getInstance()
                            .getProfileLevel()) && text.length() >= 40) {
                        return;
                    }
                    // 检查 commands
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The command is parsed off the main thread and any resulting message
                            // is posted back after 500 ms for special cars and 3500 ms otherwise.
                            String command = ChatCommandHelper.handleChatCommand(text);
                            if (!TextUtils.isEmpty(command) && handler != null) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendMessage(command);
                                    }
                                }, CarTypeChecker.isSpecialCar(CommonSettings.getInstance().getProfileLevel()) ? 500 : 3500);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Wraps the text with MessageJson.sendChatMessage and hands it to the callback; without a
         * callback the text is dropped and no stat is recorded.
         */
        private void sendMessage(String text) {
            String message = MessageJson.sendChatMessage(0, -1, text, 0, 0);
            if (callback != null) {
                callback.onTextChanged(message);
                StatRemark.insertPage(panel.context, "308", "30804");
            }
        }

        /**
         * The type is fixed when the request is built, so onSendResult sees the type that was
         * actually sent even if the count changes meanwhile. Code 0 shows the success toast when
         * state is 0 and then runs onSendResult; one specific error code opens the no-money
         * dialog; any other code shows the failure toast.
         */
        private void sendHorn(long roomId, final String message) {
            final int type;
            if (hasHornCount) {
                type = ChatInputPanel.TYPE_HORN;
            } else {
                type = ChatInputPanel.TYPE_NORMAL;
            }
            RoomNameRequest2 task = new RoomNameRequest2(panel.context, roomId, message, type, new ResultCallback<MoneyStateParser>() {
                @Override
                public void onResult(MoneyStateParser state) {
                    if (state.getCode() == 0L) {
                        int opeStatus = state.getState();
                        long money = state.getMoney();
                        if (opeStatus == 0) {
                            CommonUtil.showShortToastById(panel.context,
                                    R.string.kk_send_horn_succeed);
                        }
                        onSendResult(type, money);
                    }
                    // 余额不足
                    else if (state.getCode() == 20020002L) {
                        showNoMoneyDialog();
                    }
                    else {
                        CommonUtil.showShortToastById(panel.context,
                                R.string.kk_send_horn_failed);
                    }
                }
            });
            TaskRegistry.getInstance().submit(task);
        }

        /**
         * Shown only in portrait, and not when hasEnoughHorn returns true, since that case already
         * invoked the callback. The positive button sets pending tag "10" and opens payment
         * methods for the current room, recording a stat only if they opened.
         */
        public void showNoMoneyDialog() {
            if (!panel.isPortrait)
                return;
            if (hasEnoughHorn()) {
                return;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(panel.context);

            builder.setTitle(ResUtil.getAppName());
            builder.setMessage(R.string.kk_not_enough_money);
            builder.setPositiveButton(R.string.kk_give_money,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            CommonSettings.getInstance().setPendingTag("10");
                            if (CommonUtil.startPaymentMethodsForRoom(panel.context, panel.currentRoomId)) {
                                StatRemark.insertPage(panel.context, "300", "206");
                            }
                        }
                    });

            builder.setNegativeButton(R.string.kk_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            dialog = builder.create();
            dialog.show();

            StatRemark.insertPage(panel.context, "300", "205");
        }

        /**
         * True only when the first-recharge package id and status are both 0 and the guide was
         * shown; then the callback's onInputSubmit runs in place of the dialog.
         */
        private boolean hasEnoughHorn() {
            if (AppSettings.getInstance().getFirstRechargePackageId() == 0
                    && AppSettings.getInstance().getFirstRechargeStatus() == 0
                    && AppSettings.getInstance().isFirstRechargeGuideShown()) {
                if (callback != null) {
                    callback.onInputSubmit();
                }
                return true;
            }

            return false;
        }

        /**
         * A horn send with horns left lowers the count and refreshes the hint, e.g. 3 becomes 2
         * and 1 becomes 0, which switches to the price hint. A normal send stores the returned
         * money. Horn status is requested again either way.
         */
        protected void onSendResult(int type, long money) {
            if (type == TYPE_HORN && hornCount > 0) {
                hornCount--;
                setHornCount(hornCount);
            } else if (type == TYPE_NORMAL) {
                AppSettings.getInstance().setLastSentUser(money);
            }
            requestHornStatus();
        }

        /**
         * Zero clears hasHornCount and builds the price hint. A non-zero count builds the count
         * hint, which is posted to the field only in horn mode; otherwise setHornMode shows it
         * later.
         */
        public void setHornCount(int i) {
            if (i == 0) {
                hasHornCount = false;
                updateHornHint();
            } else {
                hasHornCount = true;
                hintText = Html.fromHtml(panel.context.getResources().getString(R.string.kk_horn_num, String.valueOf(i)));
                if (hornMode && chatEdit != null) {
                    chatEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            if (hintText != null) {
                                chatEdit.setHint(hintText);
                            } else {
                                chatEdit.setHint(R.string.kk_horn_hint);
                            }
                            updatePadding();
                        }
                    });

                }
            }
        }

        /**
         * Returns while horns remain, so the count hint is not replaced. Profile level 100004 gets
         * the SVIP price text: svipLimit when countValue is below thresholdValue, else
         * normalLimit; other levels get the fixed "10,000" text.
         */
        protected void updateHornHint() {
            if (hasHornCount)
                return;
            if (CommonSettings.getInstance().getProfileLevel() == 100004) {
                if (countValue < thresholdValue) {
                    hintText = Html.fromHtml(panel.context.getResources().getString(R.string.kk_horn_tip_svip, CommonUtil.formatNumber2(svipLimit)));
                } else {
                    hintText = Html.fromHtml(panel.context.getResources().getString(R.string.kk_horn_tip_svip, CommonUtil.formatNumber2(normalLimit)));
                }
            } else {
                hintText = Html.fromHtml(panel.context.getResources().getString(R.string.kk_horn_tip, "10,000"));

            }
            if (hornMode && chatEdit != null) {
                chatEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hintText != null) {
                            chatEdit.setHint(hintText);
                        } else {
                            chatEdit.setHint(R.string.kk_horn_hint);
                        }
                        updatePadding();
                    }
                });

            }
        }

        /**
         * Stores the four values and rebuilds the hint at once, since updateHornHint reads them.
         */
        protected void setLimits(long countValue, long thresholdValue, long normalLimit, long svipLimit) {
            this.countValue = countValue;
            this.thresholdValue = thresholdValue;
            this.normalLimit = normalLimit;
            this.svipLimit = svipLimit;
            updateHornHint();
        }

        /**
         * Only for profile level 100004. A successful reply sets PRICE_LIMIT to nowPrice while
         * coupons remain and to originalPrice otherwise. With used 1 of 3, countValue 1 < 3, so
         * the hint shows nowPrice. A failed reply sets used 4 and total 0, so 4 < 0 is false and
         * the hint shows 10000.
         */
        public void requestHornStatus() {
            if (CommonSettings.getInstance().getProfileLevel() == 100004) {
                TaskRegistry.getInstance().submit(new RoomListRequest(new ResultCallback<CouponParser>() {
                    @Override
                    public void onResult(CouponParser couponParser) {
                        if (couponParser.getCode() == 0L) {
                            if (couponParser.usedCount < couponParser.totalCount) {
                                PRICE_LIMIT = couponParser.nowPrice;
                            } else {
                                PRICE_LIMIT = couponParser.originalPrice;
                            }
                            setLimits(couponParser.usedCount, couponParser.totalCount,
                                    couponParser.originalPrice, couponParser.nowPrice);

                        } else {
                            setLimits(4, 0, 10000, 0);
                        }

                    }
                }));
            }
        }

        /**
         * Called when emoji selected
         *
         * @param id  emoji id
         * @param tag tag to represent this emoji
         * @param car user card
         */
        public void sendEmo(int id, String tag, UserCard car) {
            // An id of 0 or less edits the field locally; a positive id sends a message only at
            // profile level 100004 with a card. Any exception is caught and printed, for example
            // substring failing when the selection start is -1.
            try {
                if (id <= 0) {
                    // The delete tag is sent to the field as a DEL key press, so the field's own
                    // key handling removes text.
                    if (TextUtils.equals("emo_delete", tag)) {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        chatEdit.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    } else {
                        // The emoji tag is inserted at the cursor: text "hi" with the cursor at 1
                        // becomes "h", the tag, then "i". Nothing is inserted if the result would
                        // pass 256 characters, and the cursor then moves to the end.
                        String oldStr = chatEdit.getText().toString();
                        int index = chatEdit.getSelectionStart();
                        String head = oldStr.substring(0, index);
                        String foot = oldStr.substring(index, oldStr.length());
                        EmoManager manager = EmoManager.getStatic(panel.context);
                        String emoTag = manager.toEmoTag(tag);
                        int tagLength = emoTag.toString().length();
                        if (oldStr.length() + tagLength <= 256) {
                            chatEdit.setText(manager.buildEditText(chatEdit.getHeight(), head + emoTag + foot));
                            chatEdit.setSelection(chatEdit.getText().toString().length());
                        }
                    }

                } else if (CommonSettings.getInstance().getProfileLevel() == 100004 && car != null) {
                    // Sends an empty text with type 1 and the card's user id.
                    String message = MessageJson.sendChatMessage(0, -1, "", 1, car.getUserId());
                    if (callback != null) {
                        callback.onTextChanged(message);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }

        /**
         * set horn mode on and off
         *
         * @param isHornMode state of horn mode
         */
        protected void setHornMode(boolean isHornMode) {
            // Both branches clear the typed text, so switching mode discards it. Horn mode hides
            // and disables the emoji button, shows the stored hint or the default horn hint and
            // tells the callback to hide the input panel, running the login check first if the
            // emoji panel was open.
            hornMode = isHornMode;
            if (hornMode) {
                emotionButton.setVisibility(View.GONE);

                if (chatEdit != null) {
                    chatEdit.setText("");
                    if (hintText != null) {
                        chatEdit.setHint(hintText);
                    } else {
                        chatEdit.setHint(R.string.kk_horn_hint);
                    }
                    updatePadding();

                }

                emotionButton.setEnabled(false);
                if (callback != null) {
                    if (emotionShown) {
                        CommonUtil.showLoginCheck(panel.context);
                    }
                    callback.onInputHide();
                }
            } else {
                emotionButton.setVisibility(View.VISIBLE);
                if (chatEdit != null) {
                    chatEdit.setText("");
                    chatEdit.setHint(R.string.kk_room_edit_hint_together);
                    updatePadding();

                }
                emotionButton.setEnabled(true);
            }
        }

        /**
         * Right padding is 34dp while the emoji button is shown and 10dp otherwise; other sides
         * stay at 10dp and 3dp.
         */
        private void updatePadding() {
            if (chatEdit == null || panel.context == null) return;
            int left = CommonUtil.dpToPxCtx(panel.context, 10);
            int top = CommonUtil.dpToPxCtx(panel.context, 3);
            int right = CommonUtil.dpToPxCtx(panel.context, 10);
            if (emotionButton.isShown()) {
                right = CommonUtil.dpToPxCtx(panel.context, 34);
            }
            int bottom = CommonUtil.dpToPxCtx(panel.context, 3);
            chatEdit.setPadding(left, top, right, bottom);
        }

        /**
         * After this, clearInput and delayed command sends do nothing.
         */
        public void detachHandler() {
            this.handler = null;
        }

        /**
         * Rebuilds the row on each call. Even positions use style 1 and odd ones style 2. The
         * first button gets 10dp left margin and the last 10dp right, others 4dp; with one item
         * the first-item margins apply. Each button's tag holds its text for tagClickListener.
         */
        public void showQuickChats(List<RoomBadge> chatQuickReview) {
            if (quickChatLine != null) {
                quickChatLine.removeAllViewsInLayout();
                Context context = panel.context;

                for (int i = 0; i < chatQuickReview.size(); i++) {
                    String mainText = chatQuickReview.get(i).badgeName;
                    Button button = new Button(context);
                    if (i % 2 == 0) {
                        button.setTextColor(context.getResources().getColorStateList(R.color.kk_color_quick_text1));
                        button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_quickchat_1_selector));
                    } else {
                        button.setTextColor(context.getResources().getColorStateList(R.color.kk_color_quick_text2));
                        button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_quickchat_2_selector));
                    }

                    button.setText(mainText);
                    button.setTextSize(16);

                    button.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams ll_collect = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtil.dpToPxCtx(context, 32));
                    if (i == 0) {
                        ll_collect.setMargins(CommonUtil.dpToPxCtx(context, 10), 0, CommonUtil.dpToPxCtx(context, 4), 0);
                    } else if (i == chatQuickReview.size() - 1) {
                        ll_collect.setMargins(CommonUtil.dpToPxCtx(context, 4), 0, CommonUtil.dpToPxCtx(context, 10), 0);
                    } else {
                        ll_collect.setMargins(CommonUtil.dpToPxCtx(context, 4), 0, CommonUtil.dpToPxCtx(context, 4), 0);
                    }
                    button.setLayoutParams(ll_collect);
                    button.setTag(mainText);
                    quickChatLine.addView(button);
                    button.setOnClickListener(tagClickListener);
                }
            }
        }
    }

    /**
     * Inner class, so it reads uiHandler, isAtBottom, isRefreshing, refreshView, chatActions and
     * lastMessageId from the panel. items is guarded by lock, and most changes are posted to
     * uiHandler, not applied on the caller's thread.
     */
    public class ChatListAdapter extends BaseAdapter {
        // type for chat items
        private final int chatViewType = 0;
        // type for auction items
        private final int auctionViewType = 1;
        // chat messages
        private ArrayList<ChatCallback> items = new ArrayList<ChatCallback>();
        /**
         * Guards items in getCount, getView and every mutation, so a count read off the UI thread
         * sees a consistent size.
         */
        private Object lock = new Object();
        private Context context;


        /**
         * @param context application context
         */
        ChatListAdapter(Context context, ListView listView) {
            // Append messages at bottom
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            // Transcript mode keeps the list scrolled to the end when rows are added while it is
            // already at the bottom.
            this.context = context;
        }

        /**
         * append a message to list
         *
         * @param item
         */
        void appendMessage(final ChatCallback item) {
            // Nothing is added when uiHandler is null.
            if (null != uiHandler) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (null == item || !(item instanceof ChatCallback)) {
                                return;
                            }

                            // At 60 items the oldest 30 are removed with onClear before adding: 60
                            // becomes 30 plus the new item, 31.
                            if (getCount() >= 60) {
                                for (int i = 0; i < 30; i++) {
                                    ChatCallback chatItem = items.remove(0);
                                    chatItem.onClear();
                                }
                            }
                            items.add(item);
                            notifyDataSetChanged();

                            // && binds tighter than ||: it scrolls to the end after 100 ms when
                            // the row is the local user's own chat message or the list is already
                            // at the bottom.
                            if (item instanceof ChatMessageItem && ((ChatMessageItem) item).sourceMessage.getUserId() == AppSettings.getInstance().getUserId() || isAtBottom) {
                                if (null != uiHandler) {
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            chatListView.setSelection(chatListView.getCount());
                                        }
                                    }, 100);
                                }
                            }
                        }
                    }
                });
            }
        }

        /**
         * prepend history to list
         *
         * @param chatHistory previous search list
         */
        void prependHistory(final ArrayList<ChatCallback> chatHistory, long roomId) {
            // Accepted only while a refresh is pending for the same room, and the refresh ends
            // even when the history is empty.
            if (!isRefreshing.get() || roomId != currentRoomId) {
                return; //refused other rooms
            }

            isRefreshing.set(false);
            refreshView.finishRefresh(null);

            if (null == chatHistory || 0 == chatHistory.size() || null == uiHandler) {
                return;
            }
            if (null != uiHandler) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            // prepend history messages
                            for (int i = 0; i < chatHistory.size(); i++) {
                                items.add(i, chatHistory.get(chatHistory.size() - i - 1));
                            }
                            notifyDataSetChanged();

                            // Selects the last inserted row, so the view stays where the old first
                            // row was instead of jumping to the top.
                            chatListView.setSelection(chatHistory.size() - 1);
                        }
                    }
                });
            }
            // removeMessagesOf posts its work after the insertion post on the same Handler, so the
            // purge runs after the history is in the list.
            if (lastMessageId != 0) {
                removeMessagesOf(lastMessageId);
            }
        }

        /**
         * remove all chat messages of given id
         *
         * @param userId owner of the messages to remove
         */
        void removeMessagesOf(final long userId) {
            // Skipped when the list is empty. It also ends any pending refresh, then removes chat
            // rows whose sender user id matches.
            if (null == uiHandler || null == items || items.size() <= 0
                    || isRefreshing == null || refreshView == null) return;

            isRefreshing.set(false);
            refreshView.finishRefresh(null);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        Iterator<ChatCallback> iterator = items.iterator();

                        while (iterator.hasNext()) {
                            ChatCallback nextItem = iterator.next();
                            if (nextItem instanceof ChatMessageItem &&
                                    ((ChatMessageItem) nextItem).sourceMessage.getUserId() == userId) {
                                iterator.remove();
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Runs on the caller's thread, not posted; onClear is called on each item before the list
         * is emptied.
         */
        public void clearItems() {
            synchronized (lock) {
                for (ChatCallback item : items) {
                    item.onClear();
                }
                items.clear();
            }
        }

        /**
         * clear adapter
         */
        void clearAdapter() {
            clearItems();
        }

        @Override
        public int getCount() {
            synchronized (lock) {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            //not supporting get method
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two types, so ListView only hands back a recycled view from the same layout, and the
            // holder in its tag matches the type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Only AuctionMessage rows use the auction layout; every other item uses the chat
            // layout.
            ChatCallback item = items.get(position);

            if (item instanceof AuctionMessage) {
                return auctionViewType;
            }

            return chatViewType;
        }

        @Override
        public View getView(int position, View conView, ViewGroup parent) {
            // A new view caches its holder in the tag. A recycled one drops its old click
            // listeners first so they cannot fire for the row that used the view before. The first
            // row gets a 5dp top margin and the others 3dp.
            synchronized (lock) {
                int itemType = getItemViewType(position);
                ChatItemViewHolder chatHolder;

                ChatHolder auctionHolder;
                View view = null;
                switch (itemType) {
                    case chatViewType:
                        if (null == conView) {
                            chatHolder = new ChatItemViewHolder();

                            view = LayoutInflater.from(
                                    context).inflate(
                                    R.layout.kk_room_chat_list_item, parent, false);

                            chatHolder.bubbleView = view
                                    .findViewById(R.id.content_view);
                            chatHolder.avatar = (CircleImageView) view.findViewById(R.id.head);
                            chatHolder.chatItemView = (ChatItemView) view.findViewById(R.id.content);
                            chatHolder.avatarView = (ImageView) view
                                    .findViewById(R.id.vip_emo);
                            chatHolder.badgeView = view
                                    .findViewById(R.id.king);
                            chatHolder.iconView = view
                                    .findViewById(R.id.coin);
                            chatHolder.nameView = (TextView) view
                                    .findViewById(R.id.second_btn);

                            chatHolder.avatar.setDrawBackground(false);

                            view.setTag(chatHolder);

                        } else {
                            chatHolder = (ChatItemViewHolder) conView.getTag();
                            chatHolder.chatItemView.setOnClickListener(null);
                            chatHolder.bubbleView.setOnClickListener(null);
                            chatHolder.nameView.setOnClickListener(null);
                            view = conView;
                        }
                        chatHolder.resetForBackground(R.drawable.kk_chat_room_item_bg);

                        RelativeLayout.LayoutParams relaPara = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (position == 0) {
                            relaPara.setMargins(CommonUtil.dpToPx(10),
                                    CommonUtil.dpToPxCtx(context, 5), CommonUtil.dpToPxCtx(context, 5),
                                    CommonUtil.dpToPxCtx(context, 2));
                            ((RelativeLayout)view).getChildAt(0).setLayoutParams(relaPara);
                        } else {
                            relaPara.setMargins(CommonUtil.dpToPx(10),
                                    CommonUtil.dpToPxCtx(context, 3), CommonUtil.dpToPxCtx(context, 5),
                                    CommonUtil.dpToPxCtx(context, 2));
                            ((RelativeLayout)view).getChildAt(0).setLayoutParams(relaPara);
                        }

                        // Binds only when the position still exists in items.
                        if (items.size() > position) {
                            final ChatCallback item = items.get(position);


                            chatHolder.chatItemView.setCallback(item);
                            chatHolder.avatar.setVisibility(View.GONE);

                            item.onBind(chatHolder);

                            // Header and footer items respond through the name view; other chat
                            // items through the content and bubble with a null check on
                            // chatActions. ChatItem text gets no movement method; ListenableItem
                            // rows get chatActions and LinkMovementMethod so links inside the text
                            // respond.
                            if (item instanceof ChatCallback.ChatItem) {
                                if (item instanceof ChatCallback.HeaderItem) {
                                    chatHolder.nameView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            chatActions.onItemEvent(item);
                                        }
                                    });
                                } else if (item instanceof ChatCallback.FooterItem) {
                                    chatHolder.nameView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            chatActions.onItemEvent(item);
                                        }
                                    });
                                } else {
                                    chatHolder.chatItemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (chatActions != null) {
                                                chatActions.onItemEvent(item);
                                            }
                                        }
                                    });

                                    chatHolder.bubbleView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (chatActions != null) {
                                                chatActions.onItemEvent(item);
                                            }
                                        }
                                    });
                                }
                                chatHolder.chatItemView.setClickable(false);
                                chatHolder.chatItemView.setMovementMethod(null);
                            } else if (item instanceof ChatCallback.ListenableItem) {
                                ((ChatCallback.ListenableItem) item).attach(chatActions);
                                chatHolder.chatItemView.setClickable(false);
                                chatHolder.chatItemView.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                        }

                        break;
                    case auctionViewType:
                        if (null == conView) {
                            view = LayoutInflater.from(context)
                                    .inflate(R.layout.kk_room_chat_list_auction_item, parent, false);
                            auctionHolder = new ChatHolder();
                            auctionHolder.root = view.findViewById(R.id.content_view);
                            auctionHolder.contentView = (TextView) view
                                    .findViewById(R.id.info);
                            auctionHolder.nameView = (TextView) view
                                    .findViewById(R.id.name);
                            view.setTag(auctionHolder);
                        } else {
                            auctionHolder = (ChatHolder) conView.getTag();
                            auctionHolder.root.setOnClickListener(null);
                            view = conView;
                        }

                        // The whole auction row sends a tap to chatActions, then the item binds
                        // its own text.
                        final ChatCallback item = items.get(position);
                        auctionHolder.root.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                chatActions.onItemEvent(item);
                            }
                        });
                        item.onBind(auctionHolder);
                        break;
                    default:
                        // Only reached for an unknown type; the recycled view is returned as it
                        // was.
                        view = conView;
                        break;
                }

                return view;
            }
        }
    }
}
