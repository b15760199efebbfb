package com.galmeto.meshow.news;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.MsgSheet;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.meshow.main.liveroom.PullToRefresh;
import com.galmeto.meshow.main.more.NotifySettingActivity;
import com.galmeto.meshow.room.sns.httpparser.LastReadTimeParser;
import com.galmeto.meshow.room.sns.httpparser.MessageBoxParser;
import com.galmeto.meshow.room.sns.request.GiftInfoRequest;
import com.galmeto.meshow.room.sns.request.RoomPageRequest;
import com.galmeto.meshow.room.struct.ActivityItem;
import com.galmeto.meshow.room.struct.MessageItem;
import com.galmeto.meshow.room.struct.OrderProduct;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 按 msgType（3、4、6、9）展示对应类别的消息通知列表
 *
 */
public class MessageNotification extends BaseActivity implements ResultCallback<BaseParser> {

    /**
     * Activity listing the notifications of one msgType (3, 4, 6 or 9), and only that type. Each
     * type gets its own adapter, title bar and divider style, and its own event code that reports
     * the newest item.
     */
    private PullToRefresh refreshView;
    private ListView listView;
    private AnimProgressBar progressBar;
    private ImageView emptyView;

    private LoadMoreAdapter adapter;

    private long lastNewsId = 0;

    private String lastUpdate; // 最后更新时间
    private SimpleDateFormat dateFormat;

    private String listenerKey;

    private long conversationId = 0;

    private int msgType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_messages);

        // Registers for global task results so that deletions made elsewhere (task types 20006003
        // and 20006006) can be applied to this list. The key is released in onDestroy.
        listenerKey = TaskManager.getInstance().register(this);

        msgType = getIntent().getIntExtra("msgType", -1);
        // A missing extra gives -1, so nothing is built. An unknown positive type returns before
        // initViews, which leaves every view field null. Every later use of them is guarded by the
        // same msgType checks.
        if (msgType > 0) {
            switch (msgType) {
                case 3:
                    adapter = new MessageAdapter(this, msgType);
                    break;
                case 4:
                    adapter = new ShopNewsAdapter(this);
                    break;
                case 6:
                    adapter = new NotifyNewsAdapter(this);
                    break;
                case 9:
                    adapter = new MessageAdapter(this, msgType);
                    break;
                default:
                    return;
            }
            initViews();
            fetchConversationId();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sets the statistics page name for each type. Any other msgType leaves the previous
        // pageName in place.
        if (msgType > 0) {
            switch (msgType) {
                case 3:
                    BaseActivityCallback.pageName = "141";
                    break;
                case 4:
                    BaseActivityCallback.pageName = "146";
                    break;
                case 6:
                    BaseActivityCallback.pageName = "143";
                    break;
                case 9:
                    BaseActivityCallback.pageName = "142";
                    break;
                default:
                    break;
            }
        }
    }

    private void initViews() {
        initTitleBar7();

        refreshView = (PullToRefresh) findViewById(R.id.pullToRefresh);
        refreshView.setUpdateHandle(new PullToRefresh.PullToRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from the read marker lookup rather than reloading
                // directly, so a marker stored since the last load is used.
                fetchConversationId();
            }

            @Override
            public void onPulling() {

            }

            @Override
            public void onRelease() {

            }

        });

        listView = (ListView) findViewById(R.id.list);
        // The list stays hidden until the first page succeeds. The progress bar shows in its
        // place.
        listView.setVisibility(View.GONE);
        switch (msgType) {
            case 4:
                listView.setDivider(new ColorDrawable(getResources().getColor(R.color.kk_f7f7f7)));
                listView.setDividerHeight(CommonUtil.dpToPxCtx(this, 11.0F));
                break;
            case 6:
                listView.setDivider(new ColorDrawable(getResources().getColor(R.color.kk_f7f7f7)));
                listView.setDividerHeight(CommonUtil.dpToPxCtx(this, 11.0F));
                break;
            default:
                break;
        }

        progressBar = (AnimProgressBar) findViewById(R.id.progressBar);
        progressBar.setRetryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fetchConversationId();
            }
        });

        emptyView = (ImageView) findViewById(R.id.none);
        listView.setAdapter(adapter);
        adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onRequestMore(int offset, int limit) {
                // Turns the adapter's item offset into a 1-based page number. For example, offset
                // 20 with limit 10 gives page 3. Offset 0 gives page 1, the same page loadMessages
                // fetches.
                loadMoreMessages(offset / limit + 1, limit);
            }
        });
    }

    private void initTitleBar7() {
        TextView t = (TextView) findViewById(R.id.kk_title_text);

        ImageView btnBack = (ImageView) findViewById(R.id.left_bt);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseActivityCallback) callback).justLoggedIn.set(true);
                onBackPressed();
                finish();
            }
        });

        ImageView btnSet = (ImageView) findViewById(R.id.right_bt);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnSet
                .getLayoutParams();
        // The settings button gets a 15dp right margin for every type. Only types 3 and 9 give it
        // an icon and a click action.
        lp.rightMargin = CommonUtil.dpToPxCtx(this, 15.0F);
        btnSet.setLayoutParams(lp);
        switch (msgType) {
            case 3:
                t.setText(R.string.kk_message_dynamic_comment);
                btnSet.setImageResource(R.drawable.kk_message_set);
                btnSet.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openNotifySettings();
                        StatRemark.report(MessageNotification.this, "141", "14103");
                    }
                });
                break;
            case 4:
                t.setText(R.string.kk_news_sysmsg);
                break;
            case 6:
                t.setText(R.string.kk_news_bulletin);
                break;
            case 9:
                t.setText(R.string.kk_message_commend);
                btnSet.setImageResource(R.drawable.kk_message_set);
                btnSet.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openNotifySettings();
                        StatRemark.report(MessageNotification.this, "142", "14203");
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * The read marker for this type is read from local settings first, and the server is asked
     * only when the stored value is not positive. A stored positive value is used as it is and is
     * never checked against the server.
     */
    private void fetchConversationId() {
        conversationId = CommonSettings.getInstance()
                .getMessageLastRead(msgType);
        if (conversationId > 0) {
            loadMessages();
        } else {
            TaskRegistry.getInstance().submit(new GiftInfoRequest(this, msgType, new ResultCallback<LastReadTimeParser>() {

                @Override
                public void onResult(LastReadTimeParser response) {
                    // A response with code 0 but a non-positive lastReadTime still loads messages,
                    // using that value as conversationId. Only positive values are saved, so a
                    // non-positive one causes a server query again next time.
                    if (response.getCode() == 0) {
                        conversationId = response.lastReadTime;
                        if (conversationId > 0) {
                            CommonSettings.getInstance()
                                    .setMessageLastRead(
                                            response.lastReadTime, msgType);
                        }
                        loadMessages();
                    } else {
                        // 网络出错显示重试页面
                        listView.setVisibility(View.GONE);
                        progressBar.setRetryView(R.string.kk_load_failed);
                    }
                }
            }));
        }
    }

    /**
     * Loads page 1, size 10, from the start, and replaces the adapter's contents. It also sends
     * the newest item out as the summary for this type.
     */
    private void loadMessages() {
        if (msgType > 0) {
            // The paging anchor is reset before the request, so page 1 is never anchored to an
            // earlier session's startTime.
            lastNewsId = 0;
            // The spinner shows only when the list is not yet visible. A pull-to-refresh over a
            // visible list keeps its current contents until the new results arrive.
            if (listView.getVisibility() != View.VISIBLE) {
                progressBar.showLoading();
                listView.setVisibility(View.GONE);
            }
            TaskRegistry.getInstance().submit(new RoomPageRequest(MessageNotification.this, 10, 1, msgType, lastNewsId, conversationId,
                    new ResultCallback<MessageBoxParser>() {
                        @Override
                        public void onResult(MessageBoxParser response) {
                            emptyView.setVisibility(View.GONE);

                            // The last-update label is stamped on every response, including failed
                            // ones.
                            dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                            lastUpdate = dateFormat.format(System.currentTimeMillis());
                            refreshView.finishRefresh(getString(R.string.last_update,
                                    lastUpdate));
                            if (response.getCode() == 0) {
                                listView.setVisibility(View.VISIBLE);
                                progressBar.hideAll();
                                // The server may move the read marker forward. Only positive
                                // values replace the stored one.
                                if (response.lastReadTime > 0) {
                                    CommonSettings.getInstance().setMessageLastRead(response.lastReadTime,
                                            msgType);
                                }
                                // A positive startTime becomes the anchor for the later
                                // loadMoreMessages pages. Otherwise the anchor stays 0.
                                if (response.startTime > 0)
                                    lastNewsId = response.startTime;
                                switch (msgType) {
                                    case 3:
                                    case 9:
                                        // The first item is the newest. It is sent as a MsgSheet
                                        // so other screens can show the latest entry. Event code
                                        // 2006 is used for type 3 and 12006 for type 9, and
                                        // MessageAdapter's remove methods send the same codes.
                                        ArrayList<MessageItem> list = response.messages;
                                        if (list != null && list.size() > 0) {
                                            if (list.get(0) != null) {
                                                MessageItem bean = list.get(0);
                                                MsgSheet item = new MsgSheet();
                                                item.sourceId = bean.id;
                                                item.startTime = bean.msgTime;
                                                item.kind = msgType;
                                                item.refId = CommonSettings.getInstance().getProfileC();
                                                item.version2 = bean.userId;
                                                item.icon = bean.nickname + bean.message;
                                                item.status = bean.isNew;
                                                item.title = bean.portraitPath;

                                                MessageCenter.getInstance().dispatch(new AppMessage(
                                                        msgType == 3 ? 2006 : 12006,
                                                        0L, 16, null, null, item));
                                            }
                                            ArrayList<ListItem> dataObjects = new ArrayList<ListItem>();
                                            for (MessageItem m : list)
                                                dataObjects.add(new ListItem(m, 0));
                                            // setItems replaces the whole list and is given the
                                            // adapter's maxCount limit. A null first element skips
                                            // the summary event, but the list is still filled.
                                            adapter.setItems(dataObjects, LoadMoreAdapter.maxCount);
                                        } else {
                                            // An empty or missing list shows the empty image
                                            // instead of the list.
                                            listView.setVisibility(View.GONE);
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                        break;
                                    case 4:
                                        // Type 4 reads newsList and sends event 2003. Its title
                                        // goes into subtitle instead of title, unlike types 3 and
                                        // 9.
                                        ArrayList<OrderProduct> orderlist = response.newsList;
                                        if (orderlist != null && orderlist.size() > 0) {
                                            if (orderlist.get(0) != null) {
                                                OrderProduct product = orderlist.get(0);
                                                MsgSheet item = new MsgSheet();
                                                item.sourceId = product.id;
                                                item.startTime = product.msgTime;
                                                item.kind = 4;
                                                item.refId = CommonSettings.getInstance().getProfileC();
                                                item.subtitle = product.title;
                                                item.icon = product.img;
                                                item.status = product.isNew;
                                                MessageCenter.getInstance().dispatch(new AppMessage(2003, 0L,
                                                        16, null, null, item));
                                            }
                                            ArrayList<ListItem> dataObjects = new ArrayList<ListItem>();
                                            for (OrderProduct p : orderlist)
                                                dataObjects.add(new ListItem(p, 0));
                                            adapter.setItems(dataObjects, LoadMoreAdapter.maxCount);
                                        } else {
                                            listView.setVisibility(View.GONE);
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                        break;
                                    case 6:
                                        // Type 6 reads activityList and sends event 2123, using
                                        // the same field mapping as type 4.
                                        ArrayList<ActivityItem> noticelist = response.activityList;
                                        if (noticelist != null && noticelist.size() > 0) {
                                            if (noticelist.get(0) != null) {
                                                ActivityItem act = noticelist.get(0);
                                                MsgSheet item = new MsgSheet();
                                                item.sourceId = act.id;
                                                item.startTime = act.msgTime;
                                                item.kind = 6;
                                                item.refId = CommonSettings.getInstance().getProfileC();
                                                item.subtitle = act.title;
                                                item.icon = act.message;
                                                item.status = act.isNew;
                                                MessageCenter.getInstance().dispatch(new AppMessage(2123, 0L,
                                                        16, null, null, item));
                                            }
                                            ArrayList<ListItem> dataObjects = new ArrayList<ListItem>();
                                            for (ActivityItem a : noticelist)
                                                dataObjects.add(new ListItem(a, 0));
                                            adapter.setItems(dataObjects, LoadMoreAdapter.maxCount);
                                        } else {
                                            listView.setVisibility(View.GONE);
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                        break;
                                    default:
                                        break;
                                }

                            } else {
                                // 网络出错显示重试页面
                                listView.setVisibility(View.GONE);
                                progressBar.setRetryView(R.string.kk_load_failed);
                            }
                        }
                    }
            ));
        }
    }

    /**
     * Fetches a further page anchored at lastNewsId and conversationId and appends it. Unlike
     * loadMessages it sends no summary event, and a failed response is ignored with no retry view.
     */
    private void loadMoreMessages(int pageIndex, int pageSize) {
        if (msgType > 0) {
            TaskRegistry.getInstance().submit(new RoomPageRequest(MessageNotification.this, pageSize, pageIndex, msgType, lastNewsId, conversationId,
                            new ResultCallback<MessageBoxParser>() {
                                @Override
                                public void onResult(MessageBoxParser response) {
                                    emptyView.setVisibility(View.GONE);
                                    if (response.getCode() == 0) {
                                        listView.setVisibility(View.VISIBLE);
                                        progressBar.hideAll();
                                        switch (msgType) {
                                            case 3:
                                            case 9:
                                                ArrayList<MessageItem> list = response.messages;
                                                if (list != null && list.size() > 0) {
                                                    ArrayList<ListItem> dataObjects = new ArrayList<ListItem>();
                                                    for (MessageItem m : list)
                                                        dataObjects.add(new ListItem(m, 0));
                                                    adapter.appendItems(dataObjects);
                                                } else {
                                                    // Appending null tells the adapter there is nothing
                                                    // more to load, which ends paging.
                                                    adapter.appendItems(null);
                                                }
                                                break;
                                            case 4:
                                                ArrayList<OrderProduct> orderList = response.newsList;
                                                if (orderList != null && orderList.size() > 0) {
                                                    ArrayList<ListItem> dataObjects = new ArrayList<ListItem>();
                                                    for (OrderProduct p : orderList)
                                                        dataObjects.add(new ListItem(p, 0));
                                                    adapter.appendItems(dataObjects);
                                                } else {
                                                    adapter.appendItems(null);
                                                }
                                                break;
                                            case 6:
                                                ArrayList<ActivityItem> noticelist = response.activityList;
                                                if (noticelist != null && noticelist.size() > 0) {
                                                    ArrayList<ListItem> dataObjects = new ArrayList<ListItem>();
                                                    for (ActivityItem a : noticelist)
                                                        dataObjects.add(new ListItem(a, 0));
                                                    adapter.appendItems(dataObjects);
                                                } else {
                                                    adapter.appendItems(null);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }

                            }

                    )
            );
        }
    }

    // 打开设置页面
    private void openNotifySettings() {
        Intent intent = new Intent(MessageNotification.this, NotifySettingActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listenerKey != null) {
            TaskManager.getInstance().unregister(listenerKey);
            listenerKey = null;
        }
    }

    @Override
    public void onResult(BaseParser response) {
        // Task 20006003 is a message deletion. Its newsId extra is unboxed directly, so a missing
        // extra throws a NullPointerException.
        if (response.getTaskType() == 20006003) {
            // 移除对应 newsId 的消息
            if (response.getCode() == 0) {
                long newsId = (Long) response.getExtra("newsId");
                // Only types 3 and 9 use MessageAdapter, so deletions are ignored for other types
                // and for an activity whose adapter was never created.
                if ((msgType == 3 || msgType == 9) && adapter != null && adapter instanceof MessageAdapter) {
                    ((MessageAdapter) adapter).removeByNewsId(newsId);
                }
            }
        } else if (response.getTaskType() == 20006006 && response.getCode() == 0
                && response.getExtra("NewsComment") instanceof VideoInfo2) {
            VideoInfo2 videoInfo = (VideoInfo2) response.getExtra("NewsComment");
            if ((msgType == 3 || msgType == 9) && adapter != null && adapter instanceof MessageAdapter) {
                ((MessageAdapter) adapter).removeByRefId(videoInfo.itemId);  // 删除refId
            }
        }
    }

}
