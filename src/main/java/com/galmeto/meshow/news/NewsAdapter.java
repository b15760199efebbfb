/*
 * Backs a list of news rows held in one list: normal rows, whose kind is anything but 99, are kept
 * ahead of IM conversation rows of kind 99, and an extra footer row is counted while more data may
 * exist. Binding that footer calls loadNextPage, which asks either the server or the local message
 * database for a page of 20, and appendNews merges a page of normal items into the front of the
 * list. IM conversations enter through setImConversations, addImConversations, updateImMessage and
 * initImMessage, each wrapping a ConversationItem in an ImSessionItem, and sortNews orders the IM
 * tail. A Handler on the constructing thread carries redraw and delayed-refresh messages, and
 * onEnd drops pending messages and releases the list and context.
 */
package com.galmeto.meshow.news;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.bangim.ImAccountRange;
import com.galmeto.bangim.app.common.ChatUtils;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.bangim.app.common.UserInfoCache;
import com.galmeto.bangim.frame.model.ConversationItem;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.message.db.MessageDatabase;
import com.galmeto.kkcommon.message.db.MessageDatabase2;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.struct.BaseItem;
import com.galmeto.kkcommon.struct.MsgSheet;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.tencent.TIMMessageStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Receives lifecycle calls as a StateListener: onEnd tears the adapter down, while onBegin does
 * nothing and onCancel only logs.
 */
public class NewsAdapter extends BaseAdapter implements StateListener {
    private final String logTag = NewsAdapter.class.getSimpleName();

    private Context context;
    /**
     * Single backing list for every row. Normal rows must stay in front of kind-99 rows, because
     * sortNews, findImItem and clearUnreadCounts treat the positions from getNormalCount() onward
     * as the IM tail. sortNews replaces this list with a new instance, so references to the old
     * instance go stale.
     */
    private ArrayList<BaseItem> items;
    /**
     * Staging buffer filled by initImMessage callbacks and moved into items by
     * refreshInBackground; the other IM methods just clear it.
     */
    private ArrayList<ImSessionItem> imItems;

    /**
     * Queue that receives each server page request built by getDataFromServer.
     */
    private PendingRequestQueue serverLoader;
    /**
     * Shared local message store; getDataFromDb asks it for pages.
     */
    private MessageDatabase2 newsLoader;
    /**
     * Passed unchanged to every database page load.
     */
    private MessageDatabase.MessageListCallback callback;

    /**
     * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
     * 1, here 0 and 1.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_LOAD_MORE = 1;
    /**
     * Last value computed by getCount, footer slot included; onEnd resets it.
     */
    private int itemCount;

    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    /**
     * Paging flags: loadingMore stops a second load while one is pending, loadingMoreFailed makes
     * the next footer bind show the failure text once, noMoreData removes the footer from the
     * count, and refreshing is forwarded with server requests.
     */
    private boolean loadingMore;
    private boolean loadingMoreFailed;
    private boolean noMoreData;
    private boolean refreshing;
    /**
     * Total count used by loadNextPage to decide whether another server page exists.
     */
    private int total;
    /**
     * Sent as the final argument of each server page request.
     */
    private final int newsType = AppConfig.maxRetry;
    /**
     * 1-based page number; loadNextPage only goes to the server for pages above 1.
     */
    private int pageIndex = 1;

    /**
     * Held only by appendNews during its merge and sort.
     */
    private Object lock = new Object();

    /**
     * Handler message that redraws the list.
     */
    private final int MSG_NOTIFY = 1;

    /**
     * Handler message that flushes staged IM sessions; initImMessage cancels and reposts it to
     * coalesce bursts.
     */
    private final int MSG_REFRESH_DELAY = 2;

    /**
     * Created by initHandler; delayed redraws and posted row updates go through it, and onEnd
     * empties its queue.
     */
    private Handler handler;

    public NewsAdapter(Context context, MessageDatabase.MessageListCallback cb) {
        super();
        this.context = context;
        this.callback = cb;

        newsLoader = MessageDatabase2.getInstance();
        items = new ArrayList<>();
        imItems = new ArrayList<>();

        serverLoader = new PendingRequestQueue();
        // The handler must exist before removeItem, removeRoomItems or the IM methods send
        // messages to it.
        initHandler();
    }

    public void setDataListener(OnDataChangedListener lis) {
        this.dataListener = lis;
    }

    private void initHandler() {
        // The no-argument Handler constructor binds to the Looper of the thread that builds the
        // adapter, so construction must happen on a thread with a Looper, normally the main
        // thread, and every message below is handled there.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_NOTIFY:
                        notifyDataSetChanged();
                        break;
                    case MSG_REFRESH_DELAY:
                        DebugLog.debug(logTag, "MSG_REFRESH_DELAY");
                        refreshInBackground();
                        break;
                }
            }
        };
    }

    /**
     * Told of IM list growth by refreshInBackground and addImConversations; may be null, and both
     * check before calling.
     */
    private OnDataChangedListener dataListener;

    /**
     * The work is posted to the handler, so the loop, the sort and the listener call touch items
     * on the handler's thread. The final redraw is posted through the handler so that
     * notifyDataSetChanged runs on the handler's thread.
     */
    private synchronized void refreshInBackground() {
        // The synchronized modifier only covers posting; the runnable runs later on the handler
        // thread without holding the adapter's monitor.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removing before adding leaves one copy of each equal item and moves it to the
                // end of the list, so a conversation staged twice or already shown is not
                // duplicated; sortNews then restores the tail order.
                for (int i = 0; i < imItems.size(); i++) {
                    items.remove(imItems.get(i));
                    items.add(imItems.get(i));
                }
                // Cleared after the move so a later flush does not re-add the same sessions.
                imItems.clear();
                sortNews();
                if (dataListener != null) {
                    dataListener.onDataChanged(true);
                }
                handler.sendEmptyMessage(MSG_NOTIFY);
            }
        });
    }

    @Override
    public synchronized void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Which merge is used depends on how many normal rows are already shown (currentCount) against
     * the page size (appendCount); afterwards the IM tail is re-sorted and the list redrawn.
     */
    public synchronized void appendNews(ArrayList<BaseItem> items) {
        // A null page only ends the pending load or refresh; the list is left as it is.
        if (items == null) {
            loadingMore = false;
            refreshing = false;
            return;
        }

        loadingMore = false;
        loadingMoreFailed = false;

        synchronized (lock) {
            int currentCount = getNormalCount();
            int appendCount = items.size();
            DebugLog.verbose(logTag, "News appendRooms->" + currentCount
                    + " + " + appendCount);

            // Nothing shown yet: the page is inserted at position 0, ahead of any IM rows.
            if (currentCount == 0) {
                this.items.addAll(0, items);
            } else if (currentCount == appendCount
                    && appendCount < 20) {
                // Same count and fewer than 20, e.g. 5 shown and 5 received: the old normal rows
                // are dropped and all 5 new ones take their place; the sublist covers the whole
                // page because the counts are equal.
                removeNormalItems();
                this.items.addAll(0, items.subList(0, currentCount));
            } else {
                // A page at least as large as what is shown, e.g. 20 shown and 20 received, or 8
                // shown and 12 received, replaces all normal rows.
                if (appendCount >= currentCount){
                    clearNormalItems();
                    this.items.addAll(0, items);
                } else {
                    // A smaller page, e.g. 10 shown and 3 received, is merged item by item: an
                    // equal item (by equals) is replaced where it stands, and a new one is
                    // inserted at position 0, so inserted items end up in reverse page order ahead
                    // of the rest.
                    for (int i = 0; i < items.size(); i++) {
                        BaseItem mCurrItem = items.get(i);
                        int idx = this.items.indexOf(mCurrItem);
                        if (idx != -1) {
                            this.items.set(idx, mCurrItem);
                        } else {
                            this.items.add(0, mCurrItem);
                        }
                    }
                }

            }
            // Runs inside lock and also takes the adapter monitor, which this method already
            // holds.
            sortNews();
        }
        // Redraws after the lock is released.
        notifyDataSetChanged();
    }

    /**
     * 排序 IM 会话（selected 在前，其余按 startTime 降序）
     */
    public synchronized void sortNews() {

        // The sort works on a view of the tail starting at the normal count, which only matches
        // the IM rows while every normal row sits before them; sorting the view reorders those
        // positions in place.
        List<BaseItem> imList = this.items.subList(getNormalCount(), this.items.size());
        // Raw Comparator; the casts assume every tail element is a BaseItem.
        Collections.sort(imList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                BaseItem m1 = (BaseItem) o1;
                BaseItem m2 = (BaseItem) o2;
                return compareItems(m1, m2);
            }

            // Selected items come first. Among items with the same selection state, the later
            // startTime comes first. Equal startTimes with the same selection state compare as
            // equal.
            public int compareItems(BaseItem m1, BaseItem m2) {
                if (m1.selected && !m2.selected) {
                    return -1;
                } else if (m1.selected || !m2.selected) {
                    if (m1.startTime == m2.startTime) {
                        return 0;
                    }
                    if (m1.startTime > m2.startTime) {
                        return -1;
                    }
                }
                return 1;
            }
        });
        // Copies the normal prefix into a new list and appends the sorted tail. imList stays valid
        // here because the old list it views is not structurally changed after the view was taken.
        this.items = new ArrayList<>(this.items.subList(0, getNormalCount()));
        this.items.addAll(imList);
    }

    // kind 99 为 IM 会话，其余为普通消息
    protected int getNormalCount(){
        // Counts every non-99 item wherever it sits; callers use the result as the boundary
        // between the normal prefix and the IM tail, which is only right while the prefix rule
        // holds. Returns 0 for an empty list.
        int normalCount = 0;

        for (BaseItem item : items) {
            if (item.kind != 99){
                ++normalCount;
            }
        }
        return normalCount;
    }

    /**
     * Prepares a pull-to-refresh: back to page 1, footer counted again, and refreshing set so the
     * next server request carries it.
     */
    public void resetPaging() {
        this.refreshing = true;
        this.pageIndex = 1;
        this.noMoreData = false;
    }

    public void setRefreshing(boolean is){
        this.refreshing = is;
    }

    /**
     * Drops every normal row and keeps the IM rows in order, the same effect as clearNormalItems.
     * Does not redraw.
     */
    public void removeNormalItems(){
        if (items != null && items.size() != 0) {
            Iterator<BaseItem> iter = items.iterator();
            while (iter.hasNext()) {
                BaseItem item = iter.next();
                if (item.kind != 99) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Drops every normal row; appendNews uses it when a page replaces them all. Does not redraw.
     */
    public void clearNormalItems() {
        if (items != null && items.size() != 0) {
            Iterator<BaseItem> iter = items.iterator();
            while (iter.hasNext()) {
                BaseItem item = iter.next();
                if (item.kind != 99) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Drops staged and shown IM rows, leaving the normal prefix. Does not redraw.
     */
    public void clearImItems() {
        if (imItems != null) {
            imItems.clear();
        }
        if (items != null && items.size() != 0) {
            Iterator<BaseItem> iter = items.iterator();
            while (iter.hasNext()) {
                BaseItem item = iter.next();
                if (item.kind == 99) {
                    iter.remove();
                }
            }
        }
    }

    public int removeRoomItems() {
        int unreadCount = 0;
        // Walks from the end so removing an item does not shift the indices still to be visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) == null) {
                continue;
            }
            if (items.get(i).kind == 1) {
                DebugLog.error(logTag, "[mMsgList]remove=" + i);
                // Each kind-1 item is cast to MsgSheet and its sheetType added to the total.
                // Example: kinds 1, 2, 1 with sheetTypes 3 and 4 on the kind-1 rows remove two
                // rows and return 7.
                MsgSheet item = (MsgSheet) items.remove(i);
                if (item != null) {
                    unreadCount += item.sheetType;
                }
            }
        }
        // The redraw is queued on the handler, so it runs after this call returns.
        handler.sendEmptyMessage(MSG_NOTIFY);
        return unreadCount;
    }

    /**
     * Changes the badge number of a MsgSheet row; out-of-range positions and other item types are
     * ignored, and the caller must redraw.
     */
    public void setUnreadCount(int position, int count) {
        if (position >= 0 && position < items.size()) {
            BaseItem item = items.get(position);
            if (item != null && item instanceof MsgSheet) {
                ((MsgSheet) item).sheetType = count;
            }
        }
    }

    /**
     * Copies count, icon and startTime onto the row at position when both kinds match; the cast
     * needs such a row to be a MsgSheet. The row is not redrawn here.
     */
    public void updateItem(int position, BaseItem data) {
        if (position >= 0 && position < items.size()) {
            BaseItem item = items.get(position);
            if (item != null && item.kind == data.kind) {
                ((MsgSheet) item).sheetType = data.count;
                ((MsgSheet) item).icon = data.icon;
                ((MsgSheet) item).startTime = data.startTime;
            }
            // fewer than a page of items: reload from db
            if (getCount() < 20){
                // getCount includes the footer slot, so 19 items plus the footer still count as
                // under a page. The constant is the same value getLastTimeStamp returns when there
                // is no cursor.
                getDataFromDb(922337203685477580L);
            }
        }
    }

    private long getLastTimeStamp() {
        long max = 922337203685477580L;
        // Cursor for the next local page is the startTime of the last normal row; with no normal
        // rows, or a negative startTime there, the fixed large constant is returned instead.
        return (items == null || getNormalCount() == 0) ? max : (items.get(getNormalCount() - 1).startTime < 0 ? max : items.get(getNormalCount() - 1).startTime);
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return this.total;
    }

    public void setPageIndex(int index) {
        this.pageIndex = index;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Marks the failure so the next footer bind shows the failure text, and redraws so that bind
     * happens.
     */
    public void onLoadMoreFailed() {
        loadingMore = false;
        loadingMoreFailed = true;
        notifyDataSetChanged();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setOnItemClickListener(View.OnClickListener lis) {
        clickListener = lis;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Returns the removed row's badge count when it is a MsgSheet, otherwise 0; an out-of-range
     * position returns 0 and sends no redraw.
     */
    public int removeItem(int position) {
        int unreadCount = 0;
        if (position >= 0 && position < items.size()) {
            BaseItem item = items.remove(position);
            if (item instanceof MsgSheet) {
                unreadCount = ((MsgSheet) item).sheetType;
            }
            handler.sendEmptyMessage(MSG_NOTIFY);
        }
        return unreadCount;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // Adds one footer slot after the items while noMoreData is false. Example: 7 items give 8,
        // and position 7 is the footer. An empty list gives 0, so no footer is shown and binding
        // alone cannot start a page load.
        if (items == null || items.size() == 0) {
            this.itemCount = 0;
        } else {
            this.itemCount = items.size();
            if (!noMoreData) {
                itemCount++;
            }
        }
        return this.itemCount;
    }

    public BaseItem getNewsAt(int location) {
        return items.get(location);
    }

    @Override
    public Object getItem(int position) {
        return getNewsAt(position);
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, and only while noMoreData is false, matching the
        // slot added by getCount.
        return position == getCount() - 1 && !noMoreData ? TYPE_LOAD_MORE : TYPE_ITEM;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        NewsViewHolder holder;
        int type = getItemViewType(position);
        // Views are inflated per type only when ListView has none to recycle; the holder is stored
        // in the tag for later binds.
        if (view == null) {
            holder = new NewsViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    view = LayoutInflater.from(context)
                            .inflate(R.layout.kk_news_item, parent, false);
                    holder.itemView = view.findViewById(R.id.news_item);
                    holder.headView = (ImageView) view.findViewById(R.id.news_head);
                    holder.readFlagView = (ImageView) view.findViewById(R.id.news_readflag);
                    holder.countView = (TextView) view.findViewById(R.id.news_count);
                    holder.nameView = (TextView) view.findViewById(R.id.news_name);
                    holder.levelView = (ImageView) view.findViewById(R.id.level);
                    holder.messageView = (TextView) view.findViewById(R.id.news_message);
                    holder.timeView = (TextView) view.findViewById(R.id.news_msgtime);
                    holder.dividerView = view.findViewById(R.id.div);
                    // Listeners are attached only at inflation, so setOnItemClickListener and
                    // setOnItemLongClickListener must be called before the first rows are built
                    // for those rows to use them.
                    if (holder.itemView != null) {
                        holder.itemView.setOnClickListener(clickListener);
                        holder.itemView.setOnLongClickListener(longClickListener);
                    }
                    break;
                case TYPE_LOAD_MORE:
                    view = LayoutInflater.from(context).inflate(R.layout.kk_room_list_loadmore, parent,
                            false);
                    holder.loadingProgress = (ProgressBar) view
                            .findViewById(R.id.loading_more_progress);
                    holder.loadingInfo = (TextView) view.findViewById(R.id.loading_more_info);
                    break;
            }
            view.setTag(holder);
        } else {
            holder = (NewsViewHolder) view.getTag();
            // A recycled row may still show a level icon or send-fail drawable from its previous
            // item, so both are cleared before binding.
            if (holder.levelView != null) {
                holder.levelView.setVisibility(View.GONE);
            }
            if (holder.timeView != null) {
                holder.messageView.setCompoundDrawables(null, null, null, null);
            }
        }
        if (type == TYPE_LOAD_MORE) {
            DebugLog.verbose(logTag, "mIsLoadingMore = " + loadingMore
                    + " , mIsLoadingMoreFailed = " + loadingMoreFailed);
            // Binding the footer drives paging: while no load is pending, a failed load shows its
            // message once, and otherwise a new load starts.
            if (!loadingMore) {
                if (loadingMoreFailed) {
                    holder.loadingProgress.setVisibility(View.GONE);
                    holder.loadingInfo.setVisibility(View.VISIBLE);
                    holder.loadingInfo.setText(R.string.kk_load_failed);
                    // Cleared so the following bind of the footer retries the load.
                    this.loadingMoreFailed = false;
                } else {
                    // Set before loadNextPage so a rebind of the footer while the page is loading
                    // does not start a second load; appendNews and onLoadMoreFailed clear it.
                    this.loadingMore = true;
                    // The spinner and text are made visible only when more than 5 items are shown;
                    // otherwise their visibility stays as the layout or an earlier bind left it.
                    if (items != null && items.size() > 5) {
                        holder.loadingProgress.setVisibility(View.VISIBLE);
                        holder.loadingInfo.setVisibility(View.VISIBLE);
                    }
                    holder.loadingInfo.setText(R.string.kk_loading);
                    loadNextPage();
                }
            }
            return view;
        } else {
            // Guards against a position with no backing item; the view is returned unbound.
            if (position >= items.size()) {
                DebugLog.error(logTag,
                        "position >= mMsgList.size() , position = " + position + ", mMsgList.size() = "
                                + items.size());
                return view;
            }

            BaseItem item = items.get(position);
            if (item == null) {
                return view;
            }
            final int kind = item.kind;
            // The row carries its item and position in tags; loadUserInfo compares the position
            // tag to tell whether the row has been reused.
            holder.itemView.setTag(R.string.kk_news_idx_tag, item);
            holder.itemView.setTag(R.string.kk_news_position_tag, position);

            holder.readFlagView.setVisibility(View.GONE);
            int count = 0;
            // Reset first so a recycled row does not keep the highlight of a selected IM session.
            holder.itemView.setBackgroundResource(R.color.kk_background_white);
            // The badge number is sheetType for a MsgSheet and timeSec for an ImSessionItem; other
            // items show no badge.
            if (item instanceof MsgSheet) {
                count = ((MsgSheet) item).sheetType;
            } else if (item instanceof ImSessionItem) {
                count = ((ImSessionItem) item).timeSec;
                if (item.selected){
                    holder.itemView.setBackgroundResource(R.color.kk_fffeec);
                }
            }
            // Badge format: 1 to 9 in a circle, 10 to 99 padded with spaces on a wider background,
            // anything larger as 99+. Example: 150 shows 99+, while 0 or a negative value hides
            // the badge.
            if (count <= 0) {
                holder.countView.setVisibility(View.GONE);
            } else {
                holder.countView.setVisibility(View.VISIBLE);
                if (count > 0 && count <= 9) {
                    holder.countView.setText(Integer.toString(count));
                    holder.countView.setBackgroundResource(R.drawable.kk_news_bg_circle_35);
                } else if (count > 9 && count <= 99) {
                    holder.countView.setBackgroundResource(R.drawable.kk_news_bg);
                    holder.countView.setText("  " + Integer.toString(count) + "  ");
                } else if (count > 99) {
                    holder.countView.setBackgroundResource(R.drawable.kk_news_bg);
                    holder.countView.setText("99+");
                }
            }

            // An empty icon field shows the no-news text instead of a preview; otherwise the icon
            // field is the preview text for every kind.
            if (TextUtils.isEmpty(item.icon)) {
                holder.messageView.setText(R.string.kk_news_nonews);
            } else {
                switch (kind) {
                    case 1:
                    case 11:
                        holder.messageView.setText(item.icon);
                        break;
                    case 3:
                    case 9:
                        holder.messageView.setText(item.icon);
                        break;
                    case 99:
                        // For an IM row, a last message whose status is SendFail gets a failure
                        // drawable left of the preview; this needs the session model to have a
                        // last message with a TIM message.
                        if (((ImSessionItem) item).model.getLastMessage().getTimMessage().status()
                                .ordinal() == TIMMessageStatus.SendFail.ordinal()) {
                            Drawable unSend = context.getResources()
                                    .getDrawable(R.drawable.kk_base_im_send_fail);
                            // setCompoundDrawables needs explicit bounds, here a 30 by 30 pixel
                            // box, plus 4dp padding before the text.
                            unSend.setBounds(0, 0, 30,
                                    30);
                            holder.messageView
                                    .setCompoundDrawables(unSend, null,
                                            null, null);
                            holder.messageView.setCompoundDrawablePadding(CommonUtil.dpToPxCtx(context, 4.0F));
                            holder.messageView.setText(item.icon);
                        } else {
                            holder.messageView.setCompoundDrawables(null,
                                    null, null, null);
                            holder.messageView.setText(item.icon);
                        }
                        break;
                    default:
                        holder.messageView.setCompoundDrawables(null,
                                null, null, null);
                        holder.messageView.setText(item.icon);
                }
            }
            holder.levelView.setVisibility(View.GONE);
            // Avatar and title per kind: fixed icons and string resources for kinds 2, 3, 4, 5, 6
            // and 9, an image loaded from title with subtitle as name for kinds 11 and 99, and the
            // room image with an own-or-other name for kind 1. Other kinds keep whatever the
            // recycled view showed.
            switch (kind) {
                case 2:
                    holder.headView.setImageResource(R.drawable.kk_news_sysmsg);
                    holder.nameView.setText(R.string.kk_news_secretary);
                    break;
                case 3:
                    holder.headView.setImageResource(R.drawable.kk_news_dynamic);
                    holder.nameView.setText(R.string.kk_news_dynamic);
                    break;
                case 4:
                    holder.headView.setImageResource(R.drawable.kk_news_sysmsg);
                    holder.nameView.setText(R.string.kk_news_sysmsg);
                    break;
                case 9:
                    holder.headView.setImageResource(R.drawable.kk_news_praise);
                    holder.nameView.setText(R.string.kk_news_praise);
                    break;
                case 11:
                    Glide.with(context).load(item.title)
                            .into(holder.headView);
                    holder.nameView.setText(item.subtitle);
                    break;
                case 99:
                    // The placeholder avatar depends on version: 1 picks the men avatar and any
                    // other value the women avatar.
                    Glide.with(context).load(item.title)
                            .asBitmap().placeholder(item.version == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women)
                            .into(holder.headView);
                    holder.nameView.setText(item.subtitle);
                    // A missing name or avatar URL fetches the user info first; the level icon is
                    // then bound by loadUserInfo when that info arrives, if the row still
                    // qualifies for a refresh.
                    if (TextUtils.isEmpty(item.subtitle) || TextUtils.isEmpty(item.title)) {
                        loadUserInfo(item, holder, position);
                    } else {
                        bindLevelIcon(item, holder);
                    }
                    break;
                case 6:
                    holder.headView.setImageResource(R.drawable.kk_news_bullntei);
                    holder.nameView.setText(R.string.kk_news_bulletin);
                    break;
                case 5:
                    holder.headView.setImageResource(R.drawable.kk_news_bullntei);
                    holder.nameView.setText(R.string.kk_news_notice);
                    break;
                case 1:
                    Glide.with(context).load(item.title)
                            .into(holder.headView);
                    DebugLog.verbose(logTag, "News getView MSG_TYPE_ROOM getThumb = " + item.title);
                    // When version2 equals the signed-in user id the row shows the own label,
                    // otherwise the subtitle followed by a suffix string.
                    if (((MsgSheet) item).version2 == AppSettings.getInstance().getUserId()) {
                        holder.nameView.setText(R.string.kk_news_mine);
                    } else {
                        holder.nameView.setText(item.subtitle + context.getString(R.string.kk_news_whos));
                    }
                    break;
            }

            // Hidden by default; the relative time shows only when startTime is non-zero and there
            // is preview text.
            holder.timeView.setVisibility(View.INVISIBLE);
            if (item.startTime == 0) {
                holder.timeView.setVisibility(View.INVISIBLE);
            } else if (TextUtils.isEmpty(item.icon)) {
                holder.timeView.setVisibility(View.INVISIBLE);
            } else {
                holder.timeView.setVisibility(View.VISIBLE);
                String str = RoomCommonUtils.formatTimeAgoDisplay(context,
                        item.startTime);
                holder.timeView.setText(str);
            }

            // The divider is hidden under the last row only once there is no footer after it.
            if (position == getCount() - 1 && noMoreData) {
                holder.dividerView.setVisibility(View.INVISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    private int getLevelIcon(int mLevelIcon) {
        // Maps rank codes 4, 5, 7, 8 and 9 to badge drawables; any other code, for example 6,
        // yields -1.
        int resId = -1;
        switch (mLevelIcon) {
            case 4:
                resId = R.drawable.kk_room_offical_icon;
                break;
            case 5:
                resId = R.drawable.kk_room_agency_icon;
                break;
            case 7:
                resId = R.drawable.kk_room_inspector_icon;
                break;
            case 8:
                resId = R.drawable.kk_room_training_icon;
                break;
            case 9:
                resId = R.drawable.kk_room_operating_icon;
                break;
        }

        return resId > 0 ? resId : -1;
    }

    private void bindLevelIcon(BaseItem item, final NewsViewHolder holder) {

        // Picks the row's badge in priority order: blocked identities get the official icon, then
        // a rank icon from getLevelIcon, then for flag 1 an icon from type, otherwise one from
        // status4; a non-positive resource id hides the badge. The casts need an ImSessionItem.
        if (ImAccountRange.isBlockedId(((ImSessionItem) item).identity)) {
            holder.levelView.setVisibility(View.VISIBLE);
            holder.levelView.setImageResource(R.drawable.kk_room_offical_icon);
        } else {
            int levelIcon = getLevelIcon(item.rank);
            if (levelIcon > 0) {
                holder.levelView.setVisibility(View.VISIBLE);
                holder.levelView.setImageResource(levelIcon);
            } else if (((ImSessionItem) item).flag == 1) {
                int typeResId = CommonUtil.scaleDimenAlt(((ImSessionItem) item).type);
                if (typeResId > 0) {
                    holder.levelView.setVisibility(View.VISIBLE);
                    holder.levelView.setImageResource(typeResId);
                } else {
                    holder.levelView.setVisibility(View.GONE);
                }
            } else {
                int levelResId = CommonUtil.scaleDimen(((ImSessionItem) item).status4);
                if (levelResId > 0) {
                    holder.levelView.setVisibility(View.VISIBLE);
                    holder.levelView.setImageResource(levelResId);
                } else {
                    holder.levelView.setVisibility(View.GONE);
                }
            }

        }

    }

    private void loadUserInfo(final BaseItem item, final NewsViewHolder holder, final int position) {
        // Looks up the peer's user info and writes it onto the item, so a later bind of any row
        // showing this item uses the stored fields even if this row is not refreshed now.
        UserInfoCache.getInstance().getUserInfo(
                ((ImSessionItem) item).model.getPeer(),
                new UserInfoCache.UserInfoCallback() {
                    @Override
                    public void onUserInfoLoaded(UserInfo2 info) {
                        DebugLog.debug(logTag,
                                "onInfoGetted title = " + info.getRemark() + " thumb = "
                                        + info.getName());
                        item.subtitle = info.getRemark();
                        item.title = info.getName();
                        item.version = info.getGender();
                        item.rank = info.getState();
                        ((ImSessionItem) item).type = info.getType();
                        ((ImSessionItem) item).status4 = info.getLevel();
                        ((ImSessionItem) item).flag = info.getActorTag();
                        ((ImSessionItem) item).sequence = info.getUserId();
                        // only refresh the row if it still shows this position, now and when the posted update runs
                        if (position == (Integer) holder.itemView.getTag(R.string.kk_news_position_tag) && position > 3) {
                            DebugLog.debug(logTag, "position equal");
                            // The visible refresh is posted to the handler so the views are
                            // touched on its thread; positions 0 to 3 are never refreshed here and
                            // wait for a later bind.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // context is null once onEnd has run, so a late callback
                                    // changes no views.
                                    if (context != null && position == (Integer) holder.itemView.getTag(R.string.kk_news_position_tag)) {
                                        Glide.with(context).load(item.title)
                                                .asBitmap().placeholder(item.version == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women)
                                                .into(holder.headView);
                                        bindLevelIcon(item, holder);
                                        holder.nameView.setText(item.subtitle);
                                    }
                                }
                            });
                        } else {
                            DebugLog.debug(logTag, "position unEqual");
                        }
                    }
                });
    }

    /**
     * Replaces all IM rows: staged and shown sessions are cleared, each conversation is wrapped in
     * an ImSessionItem whose onReady adds it to the end of items, and a redraw is queued 300 ms
     * later. The tail is not sorted here.
     */
    public synchronized void setImConversations(List<ConversationItem> imList) {
        clearImItems();
        for (ConversationItem m : imList) {
            new ImSessionItem(
                    m,
                    new ImSessionItem.SheetCallback() {
                        @Override
                        public void onReady(ImSessionItem item) {
                            items.add(item);
                        }
                    });
        }
        imItems.clear();
        handler.sendEmptyMessageDelayed(MSG_NOTIFY, 300);
    }

    /**
     * Like setImConversations, but sorts the tail at once, redraws through the handler and tells
     * dataListener the list grew.
     */
    public synchronized void addImConversations(List<ConversationItem> imList) {
        clearImItems();
        // Counter used only for the log line.
        int position = 1;
        for (ConversationItem m : imList) {
            ImSessionItem imSheet = new ImSessionItem(
                    m,
                    new ImSessionItem.SheetCallback() {
                        @Override
                        public void onReady(ImSessionItem item) {
                            items.add(item);
                        }
                    });
            DebugLog.debug(logTag,
                    "addendImConversationNormal imSheet content = " + imSheet.icon + "\nposition = " + position);
            position++;
        }
        sortNews();
        imItems.clear();
        handler.sendEmptyMessage(MSG_NOTIFY);
        if (dataListener != null) {
            dataListener.onDataChanged(true);
        }
    }

    /**
     * Wraps one updated conversation; when it is ready, the handler thread replaces any equal row
     * with it at the end, re-sorts and redraws.
     */
    public void updateImMessage(ConversationItem item) {
        DebugLog.debug(logTag, "updateImMessage content = " + item.getSummary());

        new ImSessionItem(item,
                new ImSessionItem.SheetCallback() {
                    @Override
                    public void onReady(final ImSessionItem item) {
                        DebugLog.debug(logTag, "upateImMessage onCreated msgImSheet title = " + item.subtitle + " content = " + item.icon);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                items.remove(item);
                                items.add(item);
                                sortNews();
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
    }

    /**
     * Stages one conversation in imItems instead of touching items, then schedules a flush.
     */
    public void initImMessage(ConversationItem item) {
        DebugLog.debug(logTag, "initImMessage content = " + item.getSummary());

        new ImSessionItem(item,
                new ImSessionItem.SheetCallback() {
                    @Override
                    public void onReady(ImSessionItem item) {
                        imItems.add(item);
                    }
                });
        // Removing pending messages before reposting coalesces bursts: ten calls 100 ms apart lead
        // to a single flush 300 ms after the last one, and a queued plain redraw is dropped
        // because the flush redraws anyway.
        handler.removeMessages(MSG_NOTIFY);
        handler.removeMessages(MSG_REFRESH_DELAY);
        handler.sendEmptyMessageDelayed(MSG_REFRESH_DELAY, 300);
    }

    /**
     * Searches only the IM tail for a session whose sequence matches, the field loadUserInfo fills
     * from the user id; returns null when none is found.
     */
    public ImSessionItem findImItem(long sequence) {
        for (int i = getNormalCount(); i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item instanceof ImSessionItem && ((ImSessionItem) item).sequence == sequence) {
                return (ImSessionItem) item;
            }
        }
        return null;
    }

    /**
     * Blanks up to the first four rows when they are MsgSheets: text, time, counts and ids go to
     * zero or empty and version2 to -1. Does not redraw.
     */
    public void resetTopItems() {
        for (int i = 0; i < 4; i++) {
            if (items == null || i >= items.size()) break;
            BaseItem item = items.get(i);
            if (item instanceof MsgSheet) {
                item.startTime = 0;
                item.icon = "";
                item.count = 0;
                item.refId = 0;
                item.status = 0;
                ((MsgSheet) item).sheetType = 0;
                ((MsgSheet) item).version2 = -1L;
            }
        }
    }

    /**
     * Stamps every row in the normal prefix with the signed-in user id as refId.
     */
    public void setOwnerIds() {
        for (int i = 0; i < getNormalCount(); i++) {
            items.get(i).refId = AppSettings.getInstance().getUserId();
        }
    }

    public BaseItem getItemOrNull(int position) {
        if (position < items.size() && position >= 0) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Does nothing once noMoreData is set.
     */
    private void loadNextPage() {
        if (!noMoreData) {
            // Server pages are used only past page 1 and while total exceeds what earlier pages
            // hold at 20 each. Example: page 3 with total 50 gives 50 > 40, so page 3 comes from
            // the server; with total 40, or on page 1, the local database is read instead.
            if (pageIndex > 1 && total > (pageIndex - 1) * 20) {
                DebugLog.info(logTag,
                        "News getNextPageNews, getDataFromServer index = "
                                + pageIndex);
                getDataFromServer(pageIndex);
            } else {
                DebugLog.info(logTag, "News getNextPageNews, getDataFromDb");
                loadLocalPage();
            }
        }
    }

    /**
     * Continues the local list from the last normal row's startTime.
     */
    public void loadLocalPage() {
        getDataFromDb(getLastTimeStamp());
    }

    /**
     * Asks the shared store for 20 messages of the signed-in user at the given timestamp, handing
     * it the constructor's callback.
     */
    public void getDataFromDb(final long timeStamp) {
        DebugLog.info(logTag, "News getDataFromDb ,timeStamp = " + timeStamp);
        newsLoader.asyncLoadMessages(callback, AppSettings.getInstance()
                .getUserId(), timeStamp, 20);
    }

    public void refreshFromServer() {
        getDataFromServer(1);
    }

    public void getDataFromServer(final int index) {
        DebugLog.info(logTag, "News getDataFromServer ,index = " + index);
        // The request carries the user id, page size 20, the page index, the refreshing flag and
        // newsType; a null task is not queued.
        ServerTask sri = HttpManager.getInstance().requestRoomAuth(
                AppSettings.getInstance().getUserId(),
                20, index, this.refreshing,
                this.newsType);

        if (sri != null) {
            serverLoader.addRequest(sri);
        }
    }

    @Override
    public void onCancel() {
        DebugLog.debug("dbg", "newsactivityu resume" + getCount());
    }

    @Override
    public void onBegin() {
    }

    /**
     * Pending redraws and posted runnables are removed so none runs against the cleared list, and
     * context is released; getView must not be called afterwards, since inflation needs context.
     */
    @Override
    public void onEnd() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        items.clear();
        context = null;
        itemCount = 0;
    }

    /**
     * Marks every IM session read and zeroes timeSec, the field the IM badge shows; the caller
     * must redraw.
     */
    public void clearUnreadCounts() {
        for (int i = getNormalCount(); i < items.size(); i++) {
            BaseItem baseItem = items.get(i);
            if (baseItem instanceof ImSessionItem) {
                ((ImSessionItem) baseItem).model.markRead();
                ((ImSessionItem) baseItem).timeSec = 0;
            }
        }
    }

    /**
     * Every call in this adapter passes true.
     */
    public interface OnDataChangedListener {
        void onDataChanged(boolean isIncrease);
    }

    /**
     * One holder per row view: the item fields are set for item rows and the two loading fields
     * for the footer, and the other group stays null.
     */
    private class NewsViewHolder {

        View itemView;

        ImageView headView;
        ImageView readFlagView;
        TextView countView;
        TextView nameView;
        TextView messageView;
        TextView timeView;
        View dividerView;
        ImageView levelView;

        ProgressBar loadingProgress;
        TextView loadingInfo;

    }

}
