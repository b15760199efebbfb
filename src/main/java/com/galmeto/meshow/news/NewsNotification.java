/*
 * Shows one category of news messages, picked by the "type" intent extra: types 2, 3 and 4 are
 * backed by a local message store, while types 5 and 6 come only from the server. For stored
 * types, loadSince asks the store for a page, onResult(ArrayList) receives it and the Handler's
 * stateNotice case appends it to the adapter. Server pages are requested by loadPage and arrive in
 * onMsg. For stored types they are written to the store, and onUpdated then reloads from the
 * store; for types 5 and 6 they go straight to stateNotice. Cursor fields, remainCount, pageIndex,
 * loadedCount, requestType and pendingSync carry paging state between these asynchronous steps.
 * Reads and deletions are broadcast to the rest of the app through sendNewsMessage.
 */
package com.galmeto.meshow.news;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.message.db.DynamicMessageDatabase;
import com.galmeto.kkcommon.message.db.MessageDatabase;
import com.galmeto.kkcommon.message.db.SecretaryMsgDao;
import com.galmeto.kkcommon.message.db.SystemMsgDao;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.BaseItem;
import com.galmeto.kkcommon.struct.ExtendedLetter;
import com.galmeto.kkcommon.struct.TextMessage;
import com.galmeto.kkcommon.struct.TimedGift;
import com.galmeto.kkcommon.struct.TimedMessage;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.main.liveroom.PullToRefresh;
import com.galmeto.meshow.room.poplayout.PopLayout;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.widget.CopyTextPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The activity acts as the callback for every store operation it starts (mark-read, delete, page
 * load, page write) and as a MessageCenter listener for server replies, so all of these results
 * come back into the same fields.
 */
public class NewsNotification extends BaseActivity implements DynamicMessageDatabase.ReadCallback,
        MessageDatabase.BooleanCallback, MessageDatabase.MessageListCallback, MessageDatabase.UpdateCallback,
        MessageCenter.MessageListener {

    private final String logTag = NewsNotification.class.getSimpleName();
    /**
     * -1 means the extra was missing. The values 2 to 6 select the title, adapter, store and
     * broadcast id used throughout.
     */
    private int newsType = -1;
    /**
     * Unread count passed by the caller. When it is above 0, the first stored page shown also
     * triggers one server page fetch, except for type 5.
     */
    private int newCount = -1;
    private PullToRefresh refreshLayout;
    private ListView listView;
    private NewsListAdapter listAdapter;
    private NewsAdapter2 noticeAdapter;
    private TextView titleText;
    private String title;
    /**
     * One popup host shared by the copy-text popup and the long-press action menu, so only one of
     * them is visible at a time.
     */
    private RoomPopper popupManager;
    private NewsMenuPop actionPopup;
    private CopyTextPopup tipPopup;
    /**
     * Rebuilt on each action-menu click. initDialog binds the fields below to the view of the
     * newest dialog.
     */
    private Dialog dialog;
    private RelativeLayout registerView;
    private TextView dialogTitle;
    private TextView dialogText;
    private ImageView emptyView;
    private Button nextButton;
    private Button cancelButton;
    private AnimProgressBar progressBar;
    private CustomProgressDialog loadingDialog;

    /**
     * These constants serve as Handler message codes. stateRead and stateDelete also serve as
     * deleteType values, marking a single delete or a delete-all.
     */
    private final int stateLoading = 1;
    private final int typeSecretary = 2;
    private final int stateError = 3;
    private final int stateNotice = 5;
    private final int stateBulletin = 6;
    private final int stateDelete = 7;
    private final int stateRead = 8;
    private final int pageSize = 20;
    private final int defaultOffset = 1;

    /**
     * 1 means the first page. stateNotice clears the adapter only on page 1, and the Handler's
     * cases 12 and 13 increment it before loading more.
     */
    private int pageIndex = 1;
    /**
     * requestInitial and requestMore are tags for requestType. requestType starts at 0, is set by
     * a refresh or by case 12, and is set back to 0 in onResult(ArrayList).
     */
    private int requestInitial = 37;
    private int requestMore = 38;
    private int requestType;
    /**
     * Set to 12, 13 or 0 by hasMoreLocal or hasMoreRemote and passed to the adapter with each
     * page. The values match the Handler's load-more cases, and the adapters receive that Handler
     * in their constructors.
     */
    private int nextAction;
    /**
     * True until the first server page is requested. While true, loadPage sends cursor 0 for types
     * other than 5 instead of nextCursor.
     */
    private boolean firstLoad = true;

    /**
     * Sent with every server page request. It is seeded once from a reply's LParamStr while it is
     * 0, and set back to 0 when hasMoreLocal switches to local paging.
     */
    private long firstCursor;
    /**
     * startTime of the last item received. It is the cursor for the next local page and for the
     * next server page of types other than 5.
     */
    private long nextCursor;
    private long prevCursor;
    /**
     * Ensures the action-9 broadcast in sendNewsMessage is dispatched at most once per activity
     * instance.
     */
    private boolean commandSent;
    /**
     * While true, onMsg ignores room-message replies (10006012).
     */
    private boolean paused;
    /**
     * Set when a stored marker item (sourceId 0) is found. The next server page is then stored
     * whole, and onUpdated records pendingCount through requestPage.
     */
    private boolean pendingSync;
    /**
     * remainCount is the number of server items not yet fetched. It is seeded from the reply's
     * LParam only while it is 0, and goes down by pageSize per page. For example, 45 becomes 25
     * after one page, then 5, then 0.
     */
    private int remainCount;
    /**
     * Part of a marker's count left beyond the first page fetched. For example, a marker count of
     * 45 fetches 20 now and leaves 25 here.
     */
    private int pendingCount;
    /**
     * startTime of the last item stored from the latest server page. It is passed as the offset
     * argument of requestPage.
     */
    private long lastPosition;
    /**
     * Number of items shown so far across pages. Set back to 0 when pageIndex is 1.
     */
    private int loadedCount;
    /**
     * Unread count reported by the store in onResult(ArrayList). hasMoreLocal compares it with
     * loadedCount to decide whether to page locally.
     */
    private int serverCount;
    /**
     * sendTime of the type-3 row last tapped. It is used when the 10006012 reply arrives to mark
     * that message read, and stays null until a row is tapped.
     */
    private Long pendingSendTime;
    /**
     * When row 0 is deleted, this holds the row that becomes first, so the success handler can
     * broadcast it as the newest item. Otherwise it is null.
     */
    private BaseItem pendingItem;

    private DynamicMessageDatabase dynamicModel;
    private SecretaryMsgDao secretaryModel;
    private SystemMsgDao systemModel;
    private Handler handler;
    /**
     * Collects every ServerTask started here so onDestroy can flush them together.
     */
    private PendingRequestQueue requestHolder = new PendingRequestQueue();
    private int deleteType;
    /**
     * Read-flag view of the last tapped row. The Handler's stateRead case hides it and sets this
     * back to null.
     */
    private View readFlagView;
    private String listenerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_news);
        // Both extras default to -1 when missing.
        newsType = getIntent().getIntExtra("type", -1);
        newCount = getIntent().getIntExtra("newcount", -1);
        DebugLog.info(logTag, "newcount" + newCount);
        // Without a type there is nothing to show, so the activity is closed.
        if (newsType == -1) {
            finish();
        }

        // The Handler must exist before initViews, because each adapter receives it in its
        // constructor. initViews must run before any load, because loadPage uses progressBar and
        // emptyView.
        initHandler();
        initViews();
        listenerId = MessageCenter.getInstance().registerListener(this);
        initModels();

        // Types 5 and 6 have no store, so they start with a server page. firstLoad is cleared
        // first, so type 6 sends nextCursor (still 0) rather than the first-load cursor.
        if (newsType == 5 || newsType == 6) {
            firstLoad = false;
            loadPage(pageSize);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // Stored types first show what is already in the store, starting from this fixed
            // cursor. The result arrives in onResult(ArrayList).
            loadSince(922337203685477580L);
        }
    }

    @Override
    public void onResume() {
        // Cleared before the adapters resume, so server replies are handled again from now on.
        paused = false;
        if (listAdapter != null) {
            listAdapter.onBegin();
        }

        if (noticeAdapter != null) {
            noticeAdapter.onBegin();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Set before the adapters stop, so a room-message reply arriving during pause is ignored
        // in onMsg.
        paused = true;
        if (listAdapter != null) {
            listAdapter.onEnd();
        }

        if (noticeAdapter != null) {
            noticeAdapter.onEnd();
        }
        super.onPause();
    }

    private void loadPage(int count) {
        // The loading animation replaces the empty view only when the visible adapter has no rows.
        // A refresh over existing rows leaves them in place.
        if ((noticeAdapter != null && noticeAdapter.getCount() == 0)
                || (listAdapter != null && listAdapter.getCount() == 0)) {
            progressBar.showLoading();
            emptyView.setVisibility(View.INVISIBLE);
        }
        ServerTask request;

        // Type 5 pages by pageIndex with cursor 0. The other types always ask for page 1 and move
        // forward with nextCursor, sending 0 on the first load. Replies are handled in onMsg under
        // 10006104.
        if(newsType == 5){
            request = HttpManager.getInstance().requestRoomRank(newsType, count, pageIndex,
                    AppSettings.getInstance().getUserId(), 0L, firstCursor);
        }else{
            request = HttpManager.getInstance().requestRoomRank(newsType, count, 1,
                    AppSettings.getInstance().getUserId(), firstLoad ? 0L : nextCursor, firstCursor);
        }

        // A null task is not queued, and no page reply follows it.
        if (request != null) {
            requestHolder.addRequest(request);
        }
    }

    @SuppressLint("NewApi")
    private void initViews() {
        // setMotionEventSplittingEnabled exists from API 11. Disabling it keeps a second finger
        // from being dispatched to a different row at the same time.
        final boolean enableMotionEventSplitting = (Build.VERSION.SDK_INT >= 11);
        titleText = (TextView) findViewById(R.id.kk_title_text);
        ImageView back = (ImageView) findViewById(R.id.left_bt);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = (ImageView) findViewById(R.id.none);
        listView = (ListView) findViewById(android.R.id.list);
        progressBar = (AnimProgressBar) findViewById(R.id.progressBar);
        if (enableMotionEventSplitting) {
            listView.setMotionEventSplittingEnabled(false);
        }
        // Anchored on the root view, so both popups are positioned against the whole screen.
        popupManager = new RoomPopper(findViewById(R.id.view_root));
        // Types 2 and 3 use NewsListAdapter, and types 4 to 6 use NewsAdapter2 without dividers.
        // Types 5 and 6 show the empty view until data arrives. Any other type leaves both
        // adapters and the title null.
        switch (newsType) {
            case 2:
                title = getString(R.string.kk_news_secretary);
                listAdapter = new NewsListAdapter(this, 20, listView, handler);
                listAdapter.setOnItemClickListener(itemClickListener);
                listAdapter.setOnItemLongClickListener(itemLongClickListener);
                listView.setAdapter(listAdapter);
                break;
            case 3:
                title = getString(R.string.kk_news_dynamic);
                listAdapter = new NewsListAdapter(this, 30, listView, handler);
                listAdapter.setOnItemClickListener(itemClickListener);
                listAdapter.setOnItemLongClickListener(itemLongClickListener);
                listView.setAdapter(listAdapter);
                break;
            case 4:
                listView.setDivider(null);
                title = (getString(R.string.kk_news_sysmsg));
                noticeAdapter = new NewsAdapter2(this, 50, listView, handler);
                noticeAdapter.setItemClickListener(itemClickListener);
                noticeAdapter.setItemLongClickListener(itemLongClickListener);
                listView.setAdapter(noticeAdapter);
               
                break;
            case 5:
                emptyView.setVisibility(View.VISIBLE);
                listView.setDivider(null);
                title = getString(R.string.kk_news_notice);
                noticeAdapter = new NewsAdapter2(this, 40, listView, handler);
                noticeAdapter.setItemClickListener(itemClickListener);
                noticeAdapter.setItemLongClickListener(itemLongClickListener);
                listView.setAdapter(noticeAdapter);
                break;
            case 6:
                emptyView.setVisibility(View.VISIBLE);
                listView.setDivider(null);
                title = getString(R.string.kk_news_bulletin);
                noticeAdapter = new NewsAdapter2(this, 60, listView, handler);
                noticeAdapter.setItemClickListener(itemClickListener);
                noticeAdapter.setItemLongClickListener(itemLongClickListener);
                listView.setAdapter(noticeAdapter);
                break;
        }
        // For notice-style types, long-pressing a text opens a copy popup. The text to copy is
        // read from the view's tag, so rows must tag their TextView with its String.
        switch (newsType) {
            case 4:
            case 5:
            case 6:
                if (noticeAdapter != null) {
                  noticeAdapter.setTextLongClickListener(new OnLongClickListener() {
            
                    @Override
                    public boolean onLongClick(View v) {
                      // Created once and reused for every long-press.
                      if (tipPopup == null) {
                        tipPopup = new CopyTextPopup(NewsNotification.this);
                      }
                      boolean consumed = false;
                      if (v instanceof TextView) {
                        tipPopup.setText((String) v.getTag());
                        tipPopup.setClickListener(new OnClickListener() {
            
                          @Override
                          public void onClick(View v) {
                            popupManager.dismiss();
                          }
                        });
                        popupManager.setContent(tipPopup);
                        popupManager.showAlignedTop(Gravity.BOTTOM);
                        consumed = true;
                      }
                      // A non-TextView view returns false, so the press is not consumed and other
                      // handlers can still act on it.
                      return consumed;
                    }
                  });
                }
                break;
        }

        titleText.setText(title);

        refreshLayout = (PullToRefresh) findViewById(R.id.pullToRefresh);

        refreshLayout.setUpdateHandle(new PullToRefresh.PullToRefreshListener() {

            // A refresh resets all paging state and requests the first server page. Because
            // requestType is requestInitial, the reply marks the store read, and onUpdated reloads
            // the list from the top.
            @Override
            public void onRefresh() {
                DebugLog.verbose(logTag, "onRefresh");
                nextCursor = 0;
                remainCount = 0;
                requestType = requestInitial;
                pageIndex = 1;
                loadedCount = 0;
                loadPage(pageSize);
            }

            @Override
            public void onPulling() {
            }

            @Override
            public void onRelease() {

            }
        });
    }

    /**
     * Prepares a freshly inflated confirmation view: the register area and title are hidden,
     * leaving centred text and two buttons. It must run before nextButton or dialogText are used,
     * since it assigns those fields. Cancel only dismisses.
     */
    private void initDialog(View view) {
        registerView = (RelativeLayout) view.findViewById(R.id.register_view);
        dialogTitle = (TextView) view.findViewById(R.id.title);
        dialogText = (TextView) view.findViewById(R.id.text);
        nextButton = (Button) view.findViewById(R.id.next_btn);
        cancelButton = (Button) view.findViewById(R.id.cancel_btn);

        registerView.setVisibility(View.GONE);
        view.findViewById(R.id.div).setVisibility(View.VISIBLE);
        dialogTitle.setVisibility(View.GONE);
        dialogText.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogText.setPadding(0, 25, 0, 15);
        cancelButton.setText(R.string.kk_dynamic_news_dialog_false);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Rows carry their BaseItem under kk_news_idx_tag. Rows without that tag do nothing.
     */
    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag(R.string.kk_news_idx_tag) != null) {
                BaseItem item = (BaseItem) v.getTag(R.string.kk_news_idx_tag);
                if (item != null) {
                    // Kept so the stateRead message posted below can hide the unread mark a second
                    // after the tap.
                    readFlagView = v.findViewById(R.id.news_readflag);
                    switch (newsType) {
                        case 2:
                            // The item's expireTime is passed as the user id for the card. The
                            // stored copy is updated with a null callback, so no onUpdated
                            // follows.
                            long userId = ((TimedGift) item).expireTime;
                            CommonUtil.startUserCard(NewsNotification.this, userId, false, false, "", false);
                            // mark message read
                            item.status = 1;
                            ArrayList<BaseItem> messageList = new ArrayList<BaseItem>();
                            messageList.add(item);
                            secretaryModel.asyncUpdateMessages(null, messageList);
                            break;
                        case 3:
                            // Opens the related room message through the server. A loading dialog
                            // that cannot be cancelled by an outside touch stays up until onMsg
                            // gets the 10006012 reply, which also uses pendingSendTime to mark the
                            // message read.
                            long sendTime = ((TimedMessage) item).sendTime;
                            final ServerTask task = HttpManager.getInstance().requestRoomMessage(AppSettings.getInstance().getUserId(), (int) sendTime,
                                    AppSettings.getInstance().getSessionKey(), String.valueOf(CommonUtil.getVersionCode()));
                            if (task != null) {
                                requestHolder.addRequest(task);
                            }
                            loadingDialog = new CustomProgressDialog(NewsNotification.this);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadingDialog.setMessage(getString(R.string.kk_loading));
                            loadingDialog.show();
                            pendingSendTime = ((TimedMessage) item).sendTime;
                            break;
                        case 5:
                            // Type 5 rows hold the page URL in content. The status change stays in
                            // memory only, since this type has no store.
                            String url = ((TextMessage) item).content;
                            Intent intent = new Intent(NewsNotification.this, ActionWebview.class);
                            intent.putExtra("ActionWebview.url", url);
                            intent.putExtra("ActionWebview.title", getString(R.string.activity_notify));
                            startActivity(intent);
                            item.status = 1;
                            break;
                        case 6:
                            // Type 6 rows hold the URL in note. Rows with an empty note open
                            // nothing and stay unread.
                            String urlLetter = ((ExtendedLetter) item).note;
                            if (!TextUtils.isEmpty(urlLetter)) {
                                Intent intent2 = new Intent(NewsNotification.this, ActionWebview.class);
                                intent2.putExtra("ActionWebview.url", urlLetter);
                                intent2.putExtra("ActionWebview.title", getString(R.string.activity_notify));
                                startActivity(intent2);
                                item.status = 1;
                            }
                            break;
                    }
                    // Posted for every type, including type 4, which has no case of its own.
                    Message msg = handler.obtainMessage(stateRead);
                    handler.sendMessageDelayed(msg, 1000);
                }
            }
        }
    };

    /**
     * Needs both the item tag and the position tag. The position tag is parsed through toString,
     * so it may be stored as any object whose text is a number.
     */
    private OnLongClickListener itemLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (v.getTag(R.string.kk_news_idx_tag) != null && v.getTag(R.string.kk_news_position_tag) != null) {
                BaseItem item = (BaseItem) v.getTag(R.string.kk_news_idx_tag);
                final int position = Integer.parseInt(v.getTag(R.string.kk_news_position_tag).toString());
                // deleteFlag 0 marks a row that cannot be deleted. Returning false leaves the
                // press unconsumed.
                if (item == null || item.deleteFlag == 0) {
                    return false;
                }
                // Only stored types get the delete menu. Types 5 and 6 fall through to return
                // false.
                switch (newsType) {
                    case 2:
                    case 3:
                    case 4:
                        // A new menu is built on each long-press. Its listener handles the delete,
                        // delete-all and cancel buttons.
                        actionPopup = new NewsMenuPop(NewsNotification.this, popupManager);
                        actionPopup.setClickListener(new OnClickListener() {

                            @Override
                            @SuppressLint("InflateParams")
                            public void onClick(View v) {
                                // A new dialog and view are built for each click. initDialog then
                                // points nextButton and dialogText at this view, so the listeners
                                // set below act on the dialog just shown.
                                dialog = new Dialog(NewsNotification.this, R.style.Theme_KKDialog);
                                dialog.setCanceledOnTouchOutside(false);
                                View view = LayoutInflater.from(NewsNotification.this).inflate(R.layout.kk_family_window, null);
                                initDialog(view);
                                if (v.getId() == R.id.btn_delete) {
                                    popupManager.dismiss();
                                    nextButton.setText(R.string.kk_delete);
                                    dialogText.setText(R.string.kk_news_delete_msgwarning);
                                    nextButton.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // stateRead here tells the Handler's case 6 that a
                                            // single row was deleted, so it broadcasts pendingItem
                                            // as the new first item.
                                            deleteType = stateRead;
                                            dialog.dismiss();
                                            switch (newsType) {
                                            // remove from db
                                                case 2:
                                                    // Deleting row 0 makes row 1 the newest, so it is
                                                    // saved for the broadcast after the store confirms.
                                                    // The row is removed from the adapter immediately,
                                                    // and the store result arrives through
                                                    // onResult(boolean).
                                                    if (position == 0) {
                                                        pendingItem = listAdapter.getNewsItem(position + 1);
                                                    }
                                                    secretaryModel.asyncDeleteMessage(NewsNotification.this, AppSettings.getInstance()
                                                            .getUserId(), item.sourceId);
                                                    listAdapter.removeItem(position);
                                                    break;
                                                case 3:
                                                    if (position == 0) {
                                                        pendingItem = listAdapter.getNewsItem(position + 1);
                                                    }
                                                    // The cast hands the activity over as a
                                                    // BooleanCallback, so the result comes back through
                                                    // onResult(boolean) like the other deletes.
                                                    dynamicModel.asyncDeleteMessage((MessageDatabase.BooleanCallback) NewsNotification.this, AppSettings.getInstance()
                                                            .getUserId(), item.sourceId);
                                                    listAdapter.removeItem(position);
                                                    break;
                                                case 4:
                                                    if (position == 0) {
                                                        pendingItem = noticeAdapter.getNewsAt(position + 1);
                                                    }
                                                    systemModel.asyncDeleteMessage(NewsNotification.this, AppSettings.getInstance()
                                                            .getUserId(), item.sourceId);
                                                    noticeAdapter.removeItem(position);
                                                    break;
                                            }
                                        }

                                    });
                                    dialog.setContentView(view);
                                    dialog.show();
                                } else if (v.getId() == R.id.btn_delete_allroom) {
                                    popupManager.dismiss();
                                    nextButton.setText(R.string.kk_news_delete_clear);
                                    dialogText.setText(R.string.kk_news_delete_allmsg_warning);
                                    nextButton.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // stateDelete here makes the Handler's case 6
                                            // broadcast that the whole list was cleared.
                                            deleteType = stateDelete;
                                            dialog.dismiss();
                                            switch (newsType) {
                                                case 2:
                                                    // Removes all stored messages of this type for the
                                                    // current user. The adapter is emptied at once,
                                                    // without waiting for the store result.
                                                    secretaryModel
                                                            .asyncDeleteAccount(NewsNotification.this, AppSettings.getInstance().getUserId());
                                                    listAdapter.clearData();
                                                    listAdapter.notifyDataSetChanged();
                                                    break;
                                                case 3:
                                                    dynamicModel.asyncDeleteAccount(NewsNotification.this, AppSettings.getInstance().getUserId());
                                                    listAdapter.clearData();
                                                    listAdapter.notifyDataSetChanged();
                                                    break;
                                                case 4:
                                                    systemModel.asyncDeleteAccount(NewsNotification.this, AppSettings.getInstance()
                                                            .getUserId());
                                                    noticeAdapter.clear();
                                                    noticeAdapter.notifyDataSetChanged();
                                                    break;
                                            }
                                        }

                                    });
                                    dialog.setContentView(view);
                                    dialog.show();
                                } else if (v.getId() == R.id.btn_cancel) {
                                    popupManager.dismiss();
                                }
                            }

                        });

                        // If the popup host already shows a PopLayout, it is left alone and no
                        // menu appears. The press is still reported as consumed.
                        if (popupManager.isShowing() && popupManager.getContent() instanceof PopLayout) {
                        } else {
                            popupManager.setContent(actionPopup);
                            popupManager.showAlignedTop(Gravity.BOTTOM);
                            // Set after the menu is shown, so the label applies to the menu's own
                            // views.
                            actionPopup.setDeleteAllRoomText(R.string.kk_news_delete_allmsg);
                        }
                        return true;
                }
            }
            return false;
        }
    };

    /**
     * The Handler is created in onCreate on the main thread, so every case runs there. Store and
     * server callbacks post here to touch views.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case stateLoading:
                        titleText.setText(R.string.kk_news_loading);
                        break;
                    // 2 has the same value as typeSecretary and restores the title after loading.
                    case 2:
                        titleText.setText(title);
                        break;
                    // msg.obj must be a String, which is shown as a toast.
                    case stateError:
                        titleText.setText(title);
                        CommonUtil.showShortToast((Context) NewsNotification.this, (String) msg.obj);
                        break;
                    // Used after a successful room-message reply: it waits a second, then hides
                    // the tapped row's read flag.
                    case stateDelete:
                        Message message = handler.obtainMessage(stateRead);
                        handler.sendMessageDelayed(message, 1000);
                        break;
                    case stateRead:
                        if (readFlagView != null) {
                            readFlagView.setVisibility(View.INVISIBLE);
                            readFlagView = null;
                        }
                        break;
                    // stateNotice shows one page. loadedCount adds up across pages and is set back
                    // to 0 on the first page by onUpdated or by a refresh. The empty view shows
                    // only when nothing has been loaded in total. Types 5 and 6 also broadcast
                    // stateDelete when empty.
                    case stateNotice:
                        ArrayList<BaseItem> list = (ArrayList<BaseItem>) msg.obj;
                        loadedCount += list.size();
                        boolean hasMore;
                        switch (newsType) {
                            // Stored types choose between more server pages and more stored pages
                            // through hasMoreLocal. Types 5 and 6 use hasMoreRemote, which looks
                            // only at remainCount.
                            case 2:
                                hasMore = hasMoreLocal();
                                if (pageIndex == 1) {
                                    listAdapter.clearData();
                                }
                                emptyView.setVisibility(View.INVISIBLE);
                                if (loadedCount == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                listAdapter.appendData(list, nextAction, hasMore);
                                break;
                            case 3:
                                hasMore = hasMoreLocal();
                                if (pageIndex == 1) {
                                    listAdapter.clearData();
                                }
                                emptyView.setVisibility(View.INVISIBLE);
                                if (loadedCount == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                listAdapter.appendData(list, nextAction, hasMore);
                                break;
                            case 4:
                                hasMore = hasMoreLocal();
                                if (pageIndex == 1) {
                                    noticeAdapter.clear();
                                }
                                emptyView.setVisibility(View.INVISIBLE);
                                if (loadedCount == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                noticeAdapter.appendNews(list, nextAction, hasMore);
                                break;
                            case 5:
                                hasMore = hasMoreRemote();
                                if (pageIndex == 1) {
                                    noticeAdapter.clear();
                                }
                                emptyView.setVisibility(View.INVISIBLE);
                                if (loadedCount == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    sendNewsMessage(newsType, stateDelete, null);
                                }
                                noticeAdapter.appendNews(list, nextAction, hasMore);
                                break;
                            case 6:
                                hasMore = hasMoreRemote();
                                if (pageIndex == 1) {
                                    noticeAdapter.clear();
                                }
                                emptyView.setVisibility(View.INVISIBLE);
                                if (loadedCount == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    sendNewsMessage(newsType, stateDelete, null);
                                }
                                noticeAdapter.appendNews(list, nextAction, hasMore);
                                break;
                        }
                        // Cleared once the adapter has received it, so a later page does not reuse
                        // an old load-more action.
                        nextAction = 0;
                        titleText.setText(title);
                        // On the first display of a stored type with unread news, one server page
                        // is fetched. firstLoad is then cleared so later requests use nextCursor.
                        // Type 6 already cleared firstLoad in onCreate, and type 5 is excluded
                        // explicitly.
                        if (firstLoad && newCount > 0 && newsType != 5) {
                            loadPage(pageSize);
                            firstLoad = false;
                        }
                        // The list is emptied after it has been handed to the adapter, so an
                        // adapter must not keep this list object itself.
                        list.clear();
                        break;
                    // Result of a store delete, posted by onResult(boolean). On success it toasts,
                    // broadcasts according to deleteType, shows the empty view if no rows are
                    // left, and resets pendingItem and deleteType. On failure only a toast is
                    // shown.
                    case 6:
                        if (msg.obj != null) {
                            if ((Boolean) msg.obj) {
                                Toast.makeText(NewsNotification.this, R.string.kk_news_delete_success, Toast.LENGTH_SHORT).show();
                                if (deleteType == stateRead) {
                                    sendNewsMessage(newsType, stateRead, pendingItem);
                                } else if (deleteType == stateDelete) {
                                    sendNewsMessage(newsType, stateDelete, null);
                                }
                                switch (newsType) {
                                    case 2:
                                        if (listAdapter.getDataSize() <= 0) {
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                        break;
                                    case 3:
                                        if (listAdapter.getDataSize() <= 0) {
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                        break;
                                    case 4:
                                        if (noticeAdapter.getDataSize() <= 0) {
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                        break;
                                }
                                pendingItem = null;
                                deleteType = 0;
                            } else {
                                Toast.makeText(NewsNotification.this, R.string.kk_news_deltet_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    // Next server page. Fewer than pageSize left asks for just the remainder; for
                    // example, remainCount 5 gives loadPage(5). requestMore makes onUpdated
                    // continue from nextCursor.
                    case 12:
                        titleText.setText(R.string.kk_news_loading);
                        requestType = requestMore;
                        pageIndex += 1;
                        if (remainCount < pageSize) {
                            loadPage(remainCount);
                        } else {
                            loadPage(pageSize);
                        }
                        break;
                    // Next stored page, continuing after the last startTime received.
                    case 13:
                        titleText.setText(R.string.kk_news_loading);
                        pageIndex += 1;
                        loadSince(nextCursor);
                        break;
                }
            }
        };
    }

    /**
     * All three stores are created whatever the type, so the switch statements elsewhere never
     * meet a null store for types 2 to 4.
     */
    private void initModels() {
        systemModel = new SystemMsgDao(this);
        dynamicModel = new DynamicMessageDatabase(this);
        secretaryModel = new SecretaryMsgDao(this);
    }

    /**
     * prevCursor keeps the cursor in use before this load, so onResult(ArrayList) can go back to it
     * after a marker. Types 5 and 6 have no store, so for them this does nothing.
     */
    private void loadSince(long id) {
        prevCursor = nextCursor;
        switch (newsType) {
            case 2:
                secretaryModel.asyncLoadMessages(this, AppSettings.getInstance().getUserId(), id, pageSize);
                break;
            case 3:
                dynamicModel.asyncLoadMessages(this, AppSettings.getInstance().getUserId(), id, pageSize);
                break;
            case 4:
                systemModel.asyncLoadMessages(this, AppSettings.getInstance().getUserId(), id, pageSize);
                break;
        }
    }

    /**
     * Server pages still to fetch take precedence (action 12). Otherwise, if the store reports
     * more unread than are shown, paging continues locally (action 13) and firstCursor is reset
     * for the next server request. For example, remainCount 0, serverCount 50 and loadedCount 20
     * give action 13.
     */
    private boolean hasMoreLocal() {
        boolean result = false;
        nextAction = 0;
        if (remainCount > 0) {
            nextAction = 12;
            result = true;
        } else if (loadedCount < serverCount) {
            nextAction = 13;
            result = true;
            firstCursor = 0L;
        }
        return result;
    }

    /**
     * Types 5 and 6 can only page from the server, so only remainCount is checked.
     */
    private boolean hasMoreRemote() {
        boolean result = false;
        nextAction = 0;
        if (remainCount > 0) {
            nextAction = 12;
            result = true;
        }
        return result;
    }

    /**
     * Maps the type to its broadcast id and dispatches an AppMessage whose action is stateDelete
     * (no item), stateRead (carrying the item) or 9 (no item, sent once). Any other type or action
     * dispatches nothing. The newsType parameter hides the field of the same name.
     */
    private void sendNewsMessage(int newsType, int action, BaseItem item) {
        AppMessage msg = null;
        switch (newsType) {
            case 2:
                switch (action) {
                    case stateDelete:
                        msg = new AppMessage(2004, 0L, action, null, null, null);
                        break;
                    case stateRead:
                        msg = new AppMessage(2004, 0L, action, null, null, item);
                        break;
                    case 9:
                        if (!commandSent) {
                            msg = new AppMessage(2004, 0L, action, null, null, null);
                        }
                        break;
                }
                break;
            case 3:
                switch (action) {
                    case stateDelete:
                        msg = new AppMessage(2006, 0L, action, null, null, null);
                        break;
                    case stateRead:
                        msg = new AppMessage(2006, 0L, action, null, null, item);
                        break;
                    case 9:
                        if (!commandSent) {
                            msg = new AppMessage(2006, 0L, action, null, null, null);
                        }
                        break;
                }
                break;
            case 4:
                switch (action) {
                    case stateDelete:
                        msg = new AppMessage(2003, 0L, action, null, null, null);
                        break;
                    case stateRead:
                        msg = new AppMessage(2003, 0L, action, null, null, item);
                        break;
                    case 9:
                        if (!commandSent) {
                            msg = new AppMessage(2003, 0L, action, null, null, null);
                        }
                        break;
                }
                break;
            case 5:
                switch (action) {
                    case stateDelete:
                        msg = new AppMessage(2005, 0L, action, null, null, null);
                        break;
                    case stateRead:
                        msg = new AppMessage(2005, 0L, action, null, null, item);
                        break;
                    case 9:
                        if (!commandSent) {
                            msg = new AppMessage(2005, 0L, action, null, null, null);
                        }
                        break;
                }
                break;
            case 6:
                switch (action) {
                    case stateDelete:
                        msg = new AppMessage(2123, 0L, action, null, null, null);
                        break;
                    case stateRead:
                        msg = new AppMessage(2123, 0L, action, null, null, item);
                        break;
                    case 9:
                        if (!commandSent) {
                            msg = new AppMessage(2123, 0L, action, null, null, null);
                        }
                        break;
                }
                break;
        }
        if (msg != null) {
            MessageCenter.getInstance().dispatch(msg);

            // commandSent is set only after a real dispatch, so a skipped action 9 can still go
            // out later.
            if (action == 9) {
                commandSent = true;
            }
        }
    }

    @Override
    public void onResult(boolean success) {
        // The store's delete result is moved to the Handler's case 6, where the views can be
        // updated.
        Message msg = handler.obtainMessage(6);
        msg.obj = success;
        handler.sendMessage(msg);
    }

    /**
     * Passes the cursor, the offset (the last stored startTime) and the outstanding count to the
     * store for the current type. The user id is taken from AppSettings. Types 5 and 6 have no
     * store and do nothing.
     */
    public void requestPage(long userId, long cursor, long offset, int count) {
        switch (newsType) {
            case 2:
                secretaryModel.updateUnreadCount(AppSettings.getInstance().getUserId(), cursor, offset, count);
                break;
            case 3:
                dynamicModel.updateUnreadCount(AppSettings.getInstance().getUserId(), cursor, offset, count);
                break;
            case 4:
                systemModel.updateUnreadCount(AppSettings.getInstance().getUserId(), cursor, offset, count);
                break;
        }
    }

    @Override
    public void onUpdated(boolean lastPage, ArrayList<BaseItem> messages) {
        if (messages != null) {
            messages.clear();
        }

        if (pageIndex == 1) {
            loadedCount = 0;
        }

        try {
            // Only the final write of a batch advances paging. remainCount drops by one page and
            // the new value is recorded. For example, 45 becomes 25 and requestPage gets 25; 15
            // becomes 0 and requestPage gets 0.
            if (lastPage) {
                if (remainCount > 0) {
                    if (remainCount <= pageSize) {
                        remainCount = 0;
                        requestPage(AppSettings.getInstance().getUserId(), nextCursor, lastPosition, remainCount);
                    } else {
                        remainCount = remainCount - pageSize;
                        requestPage(AppSettings.getInstance().getUserId(), nextCursor, lastPosition, remainCount);
                    }
                }

                // A marker fill records its leftover count once, then clears both marker fields.
                if (pendingSync) {
                    requestPage(AppSettings.getInstance().getUserId(), nextCursor, lastPosition, pendingCount);
                    pendingSync = false;
                    pendingCount = 0;
                }

                sendNewsMessage(newsType, 9, null);

                // After a load-more the store is read on from nextCursor. After a refresh, or in
                // any other case, it is read from the top so the new items appear first.
                if (requestType == requestInitial) {
                    loadSince(922337203685477580L);
                } else if (requestType == requestMore) {
                    loadSince(nextCursor);
                } else {
                    loadSince(922337203685477580L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(ArrayList<BaseItem> messages) {

        switch (newsType) {
            case 2:
                serverCount = secretaryModel.getUnreadCount(AppSettings.getInstance().getUserId());
                break;
            case 3:
                serverCount = dynamicModel.getUnreadCount(AppSettings.getInstance().getUserId());
                break;
            case 4:
                serverCount = systemModel.getUnreadCount(AppSettings.getInstance().getUserId());
                break;
        }
        if (messages.size() != 0) {
            nextCursor = messages.get(messages.size() - 1).startTime;
        }
        if (requestType == requestInitial && messages.size() != 0) {
            sendNewsMessage(newsType, stateRead, messages.get(0));
        }
        // Cleared here, so only the first store read after a server request is treated as initial
        // or load-more.
        requestType = 0;

        for (int i = 0; i < messages.size(); i++) {
            BaseItem message = messages.get(i);
            // A sourceId 0 item is a marker for messages still on the server, and its count says
            // how many. nextCursor briefly takes the marker's startTime so loadPage can send it
            // when firstLoad is false, then goes back to the previous cursor. For example, a count
            // of 45 fetches 20 and keeps 25 in pendingCount, while a count of 8 fetches 8. The
            // page is shown only after the server reply has been stored.
            if (message.sourceId == 0) {
                pendingSync = true;
                int sysUnread = message.count;
                nextCursor = message.startTime;
                if (sysUnread > pageSize) {
                    loadPage(pageSize);
                    pendingCount = sysUnread - pageSize;
                } else {
                    loadPage(sysUnread);
                    pendingCount = 0;
                }
                if (prevCursor != 0) {
                    nextCursor = prevCursor;
                }
                return;
            }
        }
        // No marker: the page goes to stateNotice to be shown.
        Message msg = handler.obtainMessage(stateNotice);
        msg.obj = messages;
        handler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        // Started server tasks are flushed before the listener is removed.
        requestHolder.flushRequests();

        // Leaving marks every stored message of this type read.
        switch (newsType) {
            case 2:
                secretaryModel.asyncMarkAllRead();
                break;
            case 3:
                dynamicModel.asyncMarkAllRead();
                break;
            case 4:
                systemModel.asyncMarkAllRead();
                break;
        }

        if (listenerId != null) {
            MessageCenter.getInstance().unregisterListener(listenerId);
        }
        if (listAdapter != null) {
            listAdapter.onCancel();
        }

        if (noticeAdapter != null) {
            noticeAdapter.onCancel();
        }
        // Removes delayed messages, such as the one-second stateRead, so none runs after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onRead(int totalUnreadCount) {
        if (totalUnreadCount > 1) {
            switch (newsType) {
                case 3: {
                    pageIndex = 1;
                    loadedCount = 0;
                    dynamicModel.asyncLoadMessages(this, AppSettings.getInstance().getUserId(), 922337203685477580L, listAdapter.getDataSize());
                }
                break;
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onMsg(AppMessage msg) {
        DebugLog.verbose(logTag, "onMsg->" + msg.getMessageType());

        switch (msg.getMessageType()) {
            // Reply to the room-message request made by tapping a type-3 row. The loading dialog
            // closes on any rc. Only rc 0 hides the read flag and marks the stored message read by
            // pendingSendTime.
            case 10006012:
                if (paused) {
                    break;
                }
                long rc = msg.getRc();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (rc == 0) {
                    Message handlerMsg2 = handler.obtainMessage(stateDelete);
                    handlerMsg2.obj = msg.getData();
                    handler.sendMessage(handlerMsg2);
                    dynamicModel.asyncMarkRead((DynamicMessageDatabase.ReadCallback) this, AppSettings.getInstance().getUserId(), pendingSendTime.longValue());
                }
                break;
            // Reply to a page request made by loadPage. requestType is only cleared in
            // onResult(ArrayList), so during an initial load it still reads requestInitial here. In
            // that case the whole store is marked read first.
            case 10006104:
                // The progress animation ends on any result code.
                progressBar.hideAll();
                rc = msg.getRc();
                DebugLog.info(logTag, "rc = " + rc);
                if (rc == 0) {
                    if (requestType == requestInitial) {
                        switch (newsType) {
                            case 2:
                                secretaryModel.asyncMarkAllRead();
                                break;
                            case 3:
                                dynamicModel.asyncMarkAllRead();
                                break;
                            case 4:
                                systemModel.asyncMarkAllRead();
                                break;
                        }
                    }
                    // The pull-to-refresh header shows the time of this reply as hours and
                    // minutes.
                    SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                    String time = df.format(System.currentTimeMillis());
                    refreshLayout.setUpdateDate(getString(R.string.last_update, time));

                    final ArrayList<BaseItem> messageLists = (ArrayList<BaseItem>) msg.getData();

                    // LParam carries the total still to fetch. It is read only when nothing is
                    // outstanding, so a count already running down is not reset by a later page.
                    if (remainCount == 0) {
                        remainCount = msg.getLParam();
                    }
                    // For stored types, if nothing is left to fetch and no marker is being filled,
                    // the page is not stored. The list is reloaded from the top, and break leaves
                    // the whole switch.
                    if (remainCount == 0 && !pendingSync && newsType != 5 && newsType != 6) {
                        loadSince(922337203685477580L);
                      break;
                    }

                    // On a refresh or the first load, the newest item of the page is broadcast as
                    // read, but only while server pages are still outstanding.
                    if (remainCount > 0 && newsType != 5 && newsType != 6) {
                        if ((requestType == requestInitial || firstLoad) && messageLists.size() > 0
                                && messageLists.get(0) != null) {
                            sendNewsMessage(newsType, stateRead, messageLists.get(0));
                        }
                    }
                    ArrayList<BaseItem> syncList = new ArrayList<BaseItem>();
                    // A marker fill stores the whole page, whatever remainCount says.
                    if (pendingSync) {
                        if (messageLists.size() > 0) {
                            lastPosition = messageLists.get(messageLists.size() - 1).startTime;
                            syncList.addAll(messageLists);
                        }
                    } else {
                        if (newsType != 5 && newsType != 6) {
                            // When fewer than pageSize items are left, only that many are kept.
                            // For example, with remainCount 7 only subList(0, 7) is stored. If the
                            // page is shorter than remainCount, the whole page is stored.
                            if (remainCount < pageSize) {
                            	try {
                            		if (messageLists.size() > 0) {
                            			syncList.addAll(messageLists.subList(0, Math.min(remainCount, messageLists.size())));
                            		}
                            	} catch (Exception e) {
                            		e.printStackTrace();
                            	}
                            } else {
                                // Seeded once from LParamStr. If parsing fails it stays 0, and the
                                // next full page tries again.
                                if (firstCursor == 0) {
                                    try {
                                        firstCursor = Long.valueOf(msg.getLParamStr());
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                syncList.addAll(messageLists);
                            }
                          // The last stored startTime becomes the offset for requestPage in
                          // onUpdated.
                          if (syncList != null && syncList.size() > 0) {
                              lastPosition = syncList.get(syncList.size() - 1).startTime;
                          }
                        }
                    }
                    // HParamStr names the type the page belongs to, and only pages for this
                    // screen's type are used. A parse failure leaves 0, which matches none of
                    // types 2 to 6.
                    int cType = 0;
                    try {
                        cType = Integer.valueOf(msg.getHParamStr());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (cType == newsType) {
                        switch (newsType) {
                            case 2:
                                // Copies are handed to the store because syncList and messageLists
                                // are cleared right after this switch.
                                secretaryModel.asyncUpdateMessages(NewsNotification.this, new ArrayList<BaseItem>(syncList));
                                break;
                            case 3:
                                dynamicModel.asyncUpdateMessages(NewsNotification.this, new ArrayList<BaseItem>(syncList));
                                break;
                            case 4:
                                systemModel.asyncUpdateMessages(NewsNotification.this, new ArrayList<BaseItem>(syncList));
                                break;
                            case 5:
                            case 6:
                                // Types 5 and 6 count down remainCount here, since they have no
                                // store to do it in onUpdated.
                                if (remainCount <= pageSize) {
                                    remainCount = 0;
                                } else {
                                    remainCount = remainCount - pageSize;
                                }
                                // The newest item is broadcast as read, and nextCursor moves to
                                // the oldest item for the next request.
                                if (messageLists.size() > 0 && messageLists.get(0) != null) {
                                    sendNewsMessage(newsType, stateRead, messageLists.get(0));
                                    nextCursor = messageLists.get(messageLists.size() - 1).startTime;
                                }
                                Message handlerMsg = handler.obtainMessage(stateNotice);
                                handlerMsg.obj = new ArrayList<BaseItem>(messageLists);
                                handler.sendMessage(handlerMsg);

                                // The action-9 broadcast goes out at most once, through
                                // commandSent.
                                sendNewsMessage(newsType, 9, null);
                                break;
                        }
                    }
                    syncList.clear();
                    messageLists.clear();
                } else {
                    // http timeout
                    if (rc == 91) {
                        DebugLog.info("out", "timeout ->" + rc);
                        Message handlerMsg = handler.obtainMessage(stateError);
                        handlerMsg.what = stateError;
                        handlerMsg.obj = ErrorMessages.getErrorMessage(rc);
                        handler.sendMessage(handlerMsg);

                        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                        String time2 = df.format(System.currentTimeMillis());
                        refreshLayout.setUpdateDate(getString(R.string.last_update, time2));
                    } else {
                        DebugLog.error(logTag, "load news list error->" + rc);
                        Message handlerMsg = handler.obtainMessage(stateError);
                        handlerMsg.what = stateError;
                        handlerMsg.obj = ErrorMessages.getErrorMessage(rc);
                        handler.sendMessage(handlerMsg);

                        // Load more list
                        if (noticeAdapter != null && noticeAdapter.isLoadingMore()) {
                            noticeAdapter.onLoadMoreFailed();
                        } else {
                            if (listAdapter != null && listAdapter.isLoadingMore()) {
                                listAdapter.setLoadFailed();
                            }
                        }

                        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                        String time3 = df.format(System.currentTimeMillis());
                        refreshLayout.setUpdateDate(getString(R.string.last_update, time3));
                    }
                }
                break;
            default:
                break;
        }
    }
}
