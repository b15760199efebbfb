package com.galmeto.bangim.app.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galmeto.bangim.R;
import com.galmeto.bangim.app.common.ChatUtils;
import com.galmeto.bangim.app.common.UserInfoCache;
import com.galmeto.bangim.app.common.gift.GiftCache;
import com.galmeto.bangim.app.common.gift.GiftGridAdapter;
import com.galmeto.bangim.app.common.gift.GiftItem;
import com.galmeto.bangim.app.common.gift.GiftSendParser;
import com.galmeto.bangim.frame.core.sync.ConversationSyncManager;
import com.galmeto.bangim.frame.model.CustomMessage;
import com.galmeto.bangim.frame.model.IMBillModel;
import com.galmeto.bangim.frame.model.ImageMessage;
import com.galmeto.bangim.frame.model.Message2;
import com.galmeto.bangim.frame.model.MessageFactory;
import com.galmeto.bangim.frame.model.ShieldMessage;
import com.galmeto.bangim.frame.model.TextMessage;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Chat screen for one C2C session: the message list, the input bar with its send, picture,
 * camera and gift buttons, and the gift panel. Subclasses give the layout, the adapter and the
 * mode-specific parts.
 */
public abstract class BaseImDetailView implements Observer, MessageAdapter.ResendListener, MessageAdapter.HeadClickListener,
        MessageAdapter.FamilyClickListener {

    /** Where the chat was opened from; it decides the layout details. */
    public enum DetailMode {
        DEFAULT, NAMECARD, NEWS, HORI
    }

    private static final String TAG = BaseImDetailView.class.getSimpleName();
    /** Messages read from the store at a time. */
    private static final int PAGE_SIZE = 20;
    /** Gifts on one page of the gift panel: two rows of four. */
    private static final int GIFTS_PER_PAGE = 8;
    private static final int REQUEST_PICTURE = 1001;
    private static final int REQUEST_CAMERA = 1002;

    protected Context context;
    protected String conversationId;
    protected UserInfo2 userInfo;
    protected DetailMode mode = DetailMode.DEFAULT;
    protected BaseCallback listener;

    protected EditText inputEdit;
    protected View sendBtn;
    protected View giftBtn;
    protected View cameraBtn;
    protected View pictureBtn;

    private View rootView;
    private ListView listView;
    private View inputLayout;
    private View giftLayout;
    private ViewPager giftPager;
    private MessageAdapter adapter;

    private TIMConversation conversation;
    private Handler handler;
    private boolean liveEnabled = true;
    private boolean loadingHistory = false;
    private boolean historyEnd = false;
    private String cameraPath;
    private final List<GiftItem> gifts = new ArrayList<>();

    public BaseImDetailView(Context context, String sessionId) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
        // the peer's info may be cached, and then its callback redraws the list at once
        adapter = createAdapter();
        bindPeer(sessionId);
        initView();
        ConversationSyncManager.getInstance().addObserver(this);
        loadMessages();
    }

    private void bindPeer(final String sessionId) {
        conversationId = sessionId;
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, sessionId);
        userInfo = UserInfoCache.getInstance().getUserInfo(sessionId, new UserInfoCache.UserInfoCallback() {
            @Override
            public void onUserInfoLoaded(UserInfo2 user) {
                // The session may have been switched meanwhile.
                if (!TextUtils.equals(sessionId, conversationId)) {
                    return;
                }
                userInfo = user;
                notifyMsgChanged();
            }
        });
    }

    public abstract int getLayoutId();

    /** Layout hooks of the subclass, run at the end of initView. */
    protected abstract void initExtra();

    protected abstract MessageAdapter createAdapter();

    /** Opens the IM settings screen. */
    public abstract void onSettingCancel();

    /** The user chose who may message them: type, and for type 3 the lowest actor and rich levels. */
    public abstract void onLimitSet(int type, int start, int count);

    /** A tap that leaves the chat for a live room or user page. */
    public abstract void onLiveClick(View liveBtn);

    public int getHintText() {
        return R.string.kk_im_input_content;
    }

    protected void initView() {
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), null);

        adapter.setResendListener(this);
        adapter.setHeadClickListener(this);
        adapter.setFamilyClickListener(this);
        adapter.setLiveEnabled(liveEnabled);
        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reaching the top of the list reads the next older page.
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
                    loadMessages();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        inputLayout = rootView.findViewById(R.id.send_layout);
        inputLayout.setVisibility(liveEnabled ? View.VISIBLE : View.GONE);
        inputEdit = (EditText) rootView.findViewById(R.id.edt_input);
        inputEdit.setHint(getHintText());
        inputEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftBtn.isSelected()) {
                    toggleGiftPanel(false);
                }
            }
        });

        sendBtn = rootView.findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the gift panel is open the send button sends the selected gift.
                if (giftBtn.isSelected()) {
                    sendGift();
                } else {
                    sendText();
                }
            }
        });

        giftLayout = rootView.findViewById(R.id.llGiftLayer);
        giftPager = (ViewPager) rootView.findViewById(R.id.vpGift);
        giftBtn = rootView.findViewById(R.id.ivGift);
        giftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleGiftPanel(!giftBtn.isSelected());
            }
        });

        pictureBtn = rootView.findViewById(R.id.ivPicture);
        pictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPicker();
            }
        });
        cameraBtn = rootView.findViewById(R.id.ivCamera);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        View liveEntry = rootView.findViewById(R.id.im_live_ly);
        if (liveEntry != null) {
            liveEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLiveClick(v);
                }
            });
        }

        initExtra();
    }

    public View getRootView() {
        return rootView;
    }

    public Context getContext() {
        return context;
    }

    public void setListener(BaseCallback listener) {
        this.listener = listener;
    }

    /** Shows or hides the input bar; avatars lead to the user page only while it is shown. */
    public void setLiveEnabled(boolean enabled) {
        liveEnabled = enabled;
        if (adapter != null) {
            adapter.setLiveEnabled(enabled);
        }
        if (inputLayout != null) {
            inputLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /** Reads the next page of older messages of this session from the store. */
    private void loadMessages() {
        if (loadingHistory || historyEnd) {
            return;
        }
        loadingHistory = true;
        final String peer = conversationId;
        TIMMessage oldest = null;
        for (Message2 message : adapter.getMessages()) {
            if (!message.system && message.getTimMessage().getConversation() != null) {
                oldest = message.getTimMessage();
                break;
            }
        }
        conversation.getLocalMessage(PAGE_SIZE, oldest, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                loadingHistory = false;
                ImLogger.error(TAG, "getLocalMessage " + code + "," + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                loadingHistory = false;
                // The session may have been switched meanwhile.
                if (!TextUtils.equals(peer, conversationId)) {
                    return;
                }
                historyEnd = timMessages.size() < PAGE_SIZE;
                boolean first = adapter.getCount() == 0;
                // The store answers newest first; the list shows oldest first.
                List<Message2> older = new ArrayList<>();
                for (TIMMessage timMessage : timMessages) {
                    Message2 message = timMessage.getElementCount() > 0 ? MessageFactory.create(timMessage) : null;
                    if (message != null) {
                        older.add(0, message);
                    }
                }
                adapter.prependMessages(older);
                if (first) {
                    scrollToBottom();
                } else {
                    listView.setSelection(older.size());
                }
            }
        });
    }

    public void sendText() {
        String text = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            CommonUtil.showShortToastById(context, R.string.kk_im_input_content);
            return;
        }
        inputEdit.setText("");
        sendMessage(new TextMessage(text));
    }

    /** Sends an order card into the chat. */
    public void sendBill(IMBillModel bill) {
        if (bill == null) {
            return;
        }
        TIMMessage timMessage = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(bill.toJson().getBytes(Charset.forName("UTF-8")));
        timMessage.addElement(elem);
        sendMessage(new CustomMessage(timMessage));
    }

    /**
     * Adds the message to the list at once and sends it; the list is redrawn when the send
     * completes, so a failed message shows its resend mark.
     */
    protected void sendMessage(Message2 message) {
        adapter.appendMessage(message);
        scrollToBottom();
        conversation.sendMessage(message.getTimMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                ImLogger.error(TAG, "send message failed " + code + "," + desc);
                notifyMsgChanged();
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                notifyMsgChanged();
            }
        });
        // The conversation lists show the outgoing message at once.
        ConversationSyncManager.getInstance().syncMessage(message.getTimMessage());
    }

    @Override
    public void onResend(final Message2 message) {
        CommonUtil.createDialog(context, null, context.getString(R.string.kk_im_detail_is_resend),
                context.getString(R.string.kk_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapter.remove(message);
                        sendMessage(message);
                    }
                }, context.getString(R.string.kk_cancel), null, true);
    }

    @Override
    public void onHeadClick() {
        onLiveClick(rootView);
    }

    /** The family message (an application to the family, custom type 5) opens the family's manager page. */
    @Override
    public void onFamilyClick(long familyId) {
        try {
            // By name, as the settings screen is opened: this module names no class of the app's
            context.startActivity(new Intent(context, Class.forName("com.galmeto.meshow.news.familymgr.FamilyManagerActivity"))
                    .putExtra("familyId", familyId));
        } catch (ClassNotFoundException e) {
            ImLogger.error(TAG, "no family manager page: " + e);
        }
    }

    /** Messages of this session that arrive while the chat is open join the list. */
    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof TIMMessage)) {
            return;
        }
        final TIMMessage timMessage = (TIMMessage) data;
        if (timMessage.getConversation() == null || !conversationId.equals(timMessage.getConversation().getPeer())) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Own messages are in the list already from sendMessage.
                for (Message2 message : adapter.getMessages()) {
                    if (message.getTimMessage() == timMessage) {
                        return;
                    }
                }
                Message2 message = timMessage.getElementCount() > 0 ? MessageFactory.create(timMessage) : null;
                if (message != null) {
                    adapter.appendMessage(message);
                    scrollToBottom();
                }
            }
        });
    }

    protected void toggleGiftPanel(boolean visible) {
        giftBtn.setSelected(visible);
        giftLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            hideKeyboard();
            loadGifts();
        } else {
            showKeyboard(imm);
        }
    }

    private void loadGifts() {
        GiftCache.getInstance().loadGifts(new GiftCache.GiftListCallback() {
            @Override
            public void onGiftsLoaded(ArrayList<GiftItem> list) {
                gifts.clear();
                gifts.addAll(list);
                giftPager.setAdapter(new GiftPagerAdapter());
            }
        });
    }

    private GiftItem getSelectedGift() {
        for (GiftItem gift : gifts) {
            if (gift.selected) {
                return gift;
            }
        }
        return null;
    }

    private void sendGift() {
        GiftItem gift = getSelectedGift();
        if (gift == null) {
            CommonUtil.showShortToastById(context, R.string.kk_im_gift_should_choose);
            return;
        }
        // The gift message itself reaches both sides through the IM once the server has booked it.
        GiftCache.getInstance().sendGift(ChatUtils.parseImId(conversationId), gift.getGiftId(), 1, new ResultCallback<GiftSendParser>() {
            @Override
            public void onResult(GiftSendParser parser) {
                if (parser.getCode() != 0) {
                    CommonUtil.showShortToast(context, ErrorMessages.getErrorMessage(parser.getCode()));
                }
            }
        });
    }

    /** Pages of the gift panel, each a grid of GIFTS_PER_PAGE cells. */
    private class GiftPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return (gifts.size() + GIFTS_PER_PAGE - 1) / GIFTS_PER_PAGE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final GridView grid = (GridView) LayoutInflater.from(context).inflate(R.layout.kk_base_im_gift_grid, container, false);
            grid.setNumColumns(GIFTS_PER_PAGE / 2);
            final List<GiftItem> page = new ArrayList<>(gifts.subList(position * GIFTS_PER_PAGE,
                    Math.min(gifts.size(), (position + 1) * GIFTS_PER_PAGE)));
            // The last page is filled up with empty cells (id -1) so its grid keeps the same rows.
            while (page.size() < GIFTS_PER_PAGE) {
                GiftItem empty = new GiftItem();
                empty.setGiftId(-1);
                page.add(empty);
            }
            grid.setAdapter(new GiftGridAdapter(context, grid, page));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    GiftItem clicked = page.get(index);
                    if (clicked.getGiftId() <= 0) {
                        return;
                    }
                    for (GiftItem gift : gifts) {
                        gift.selected = gift == clicked;
                    }
                    notifyDataSetChanged();
                }
            });
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Grids are rebuilt on every change so the selection shows on all pages.
            return POSITION_NONE;
        }
    }

    protected void openPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(intent, REQUEST_PICTURE);
    }

    protected void openCamera() {
        File file = new File(context.getExternalCacheDir(), "im_" + System.currentTimeMillis() + ".jpg");
        cameraPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        ((Activity) context).startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Results of the picture picker, the camera and the IM settings screen (which hands back who
     * may message the user).
     */
    public void onActivityResult(long requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PICTURE && data != null && data.getData() != null) {
            String path = getImagePath(data.getData());
            if (!TextUtils.isEmpty(path)) {
                sendMessage(new ImageMessage(path, false));
            }
        } else if (requestCode == REQUEST_CAMERA && cameraPath != null) {
            if (new File(cameraPath).exists()) {
                sendMessage(new ImageMessage(cameraPath, false));
            }
            cameraPath = null;
        } else if (data != null && data.hasExtra("im_setting_type")) {
            onLimitSet(data.getIntExtra("im_setting_type", 1),
                    data.getIntExtra("im_setting_limit_actor_level", 1),
                    data.getIntExtra("im_setting_limit_rich_level", 1));
        }
    }

    private String getImagePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Switches the chat to another user; the same user leaves it as it is. */
    public void onRoomInfoChanged(GiftBundle user) {
        if (user == null || user.getUserId() <= 0 || ChatUtils.toImId(user.getUserId()).equals(conversationId)) {
            return;
        }
        markRead();
        bindPeer(ChatUtils.toImId(user.getUserId()));
        adapter.clear();
        historyEnd = false;
        loadingHistory = false;
        loadMessages();
        notifyMsgChanged();
    }

    /** Adds the "shielded" / "no longer shielded" notice for the peer to the list. */
    public void showSystemTip(boolean shield) {
        adapter.appendMessage(new ShieldMessage(conversationId, shield));
        scrollToBottom();
    }

    public void clearMessages() {
        adapter.clear();
    }

    /** Marks the session read and has the conversation lists and unread counts refreshed. */
    public void markRead() {
        conversation.setReadMessage();
        ConversationSyncManager.getInstance().syncMessage(null);
    }

    public void notifyMsgChanged() {
        adapter.notifyDataSetChanged();
    }

    public void scrollToBottom() {
        if (adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    public void onPanelStateChanged(boolean isShown, int keyboardHeight) {
        if (isShown) {
            scrollToBottom();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    protected void showKeyboard(InputMethodManager inputMethodManager) {
        inputEdit.requestFocus();
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Stops following the IM and marks the session read; safe to call more than once. */
    public void onDestroy() {
        ConversationSyncManager.getInstance().deleteObserver(this);
        markRead();
    }
}
