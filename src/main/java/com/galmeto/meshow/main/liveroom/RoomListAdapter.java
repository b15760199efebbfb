/*
 * Feeds a ListView with rooms laid out two per row, fetching them in pages of 20 through
 * HttpManager requests queued on a PendingRequestQueue. refresh and the load-more row in getView
 * issue requests chosen by loadType, and loaded pages are handed to appendRooms, which merges them
 * into roomList, may sort them with RoomComparator and recomputes the row count. isListViewType
 * should set the server total first, because both the row count and the load-more row compare
 * against it. The StateListener onEnd hook flushes pending requests and detaches the adapter.
 */
package com.galmeto.meshow.main.liveroom;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;

import java.util.ArrayList;
import java.util.Collections;

@SuppressLint("ResourceAsColor")
public class RoomListAdapter extends com.galmeto.meshow.main.homeFrag.adapter.RoomListAdapter implements StateListener
{
    private static final String TAG = RoomListAdapter.class.getSimpleName();
    /**
     * Loaded rooms in display order; row n shows entries 2n and 2n+1.
     */
    private ArrayList<RoomNode> roomList;

    /**
     * Set while a page request from the load-more row is in flight, so repeated getView calls for
     * that row don't queue duplicate requests.
     */
    private boolean mIsLoadingMore;
    /**
     * Set by onLoadMoreFailed; the next bind of the load-more row shows the failure text once and
     * clears it.
     */
    private boolean mIsLoadingMoreFailed;
    /**
     * Set by refresh or markRefreshing so the next non-empty appendRooms replaces roomList instead
     * of extending it.
     */
    private boolean mIsRefreshing;

    private ListView listView;
    /**
     * Selects the request: 0 by room type, 1 by type id, 2 by current user; any other value makes
     * refresh and the load-more row issue no request.
     */
    private int loadType = 0;
    private final int typeZero = 0;
    private final int typeOne = 1;
    private PendingRequestQueue snsLoader;
    /**
     * itemCount is the row count returned by getCount; liveRoomType is sent with type requests and
     * also decides sorting and first-row margins.
     */
    private int itemCount, liveRoomType = 0;
    /**
     * Server-reported total from isListViewType; while it stays 0 the load-more row cannot appear.
     */
    private int totalCount;
    /**
     * When positive, replaces itemCount and suppresses the load-more row.
     */
    private int fixedCount = -1;

    public RoomListAdapter(Context context, ListView listView, int type, int loadRequestType)
    {
    	super(context);
        this.liveRoomType = type;
        this.loadType = loadRequestType;
        this.context = context;
        this.listView = listView;
        roomList = new ArrayList<RoomNode>();
        snsLoader = new PendingRequestQueue();
    }

    /**
     * 刷新列表，重新请求数据
     */
    public void refresh()
    {
        // Only the flags change here; roomList is cleared when the first page arrives, so the old
        // rooms stay visible until then.
        mIsRefreshing = true;
        mIsLoadingMore = false;

        if (loadType == typeZero)
            loadRoomsByType(0, 20);
        else if (loadType == typeOne)
            loadRoomsByTypeId(0, 20);
        else if (loadType == 2)
            loadRoomsByUser(0, 20);
    }

    /**
     * 标记为正在刷新
     */
    public void markRefreshing()
    {
        mIsRefreshing = true;
        mIsLoadingMore = false;
    }

    /**
     * 将房间移动到列表最前面
     */
    public void moveRoomToFront(RoomNode room)
    {
        // Bubbles the room to index 0 with adjacent swaps, so each room before it shifts down one
        // and keeps its order; indexOf gives -1 when absent and 0 when already first, and both are
        // skipped. notifyDataSetChanged is not called here.
        int position = roomList.indexOf(room);
        if (position > 0)
        {
            for (; position > 0; position--)
            {
                RoomNode tmp = roomList.get(position - 1);
                roomList.set(position - 1, roomList.get(position));
                roomList.set(position, tmp);
            }
        }
    }

    /**
     * 当前是否处于刷新状态
     */
    public boolean isRefreshing()
    {
        return mIsRefreshing;
    }

    /**
     * 追加房间数据
     */
    public void appendRooms(ArrayList<RoomNode> rooms)
    {

        // A null or empty page ends both loading states without notifying, so itemCount stays as
        // it was.
        if (null == rooms || rooms.size() == 0)
        {
            mIsLoadingMore = false;
            mIsRefreshing = false;
            return;
        }

        // A refresh replaces the whole list with this first page.
        if (mIsRefreshing)
            roomList.clear();

        mIsLoadingMore = false;
        mIsRefreshing = false;

        if (mIsLoadingMore && mIsRefreshing)
        {
            DebugLog.error(TAG, "mIsLoadingMore but mIsRefreshing");
            mIsLoadingMore = false;
            return;
        }
        int listSize = roomList.size();
        int getRoomSize = rooms.size(); // 获取到的数据
        DebugLog.verbose(TAG, "appendRooms->" + listSize + " + " + getRoomSize);
        roomList.addAll(rooms);

        DebugLog.info(TAG, "miLiveRoomType-->" + liveRoomType);
        // 类型 11 和 17 不排序
        if (liveRoomType != 11 && liveRoomType != 17)
        {
            RoomComparator mRoomComparator = new RoomComparator();
            // The sort runs over the whole merged list, so rooms from earlier pages can be
            // reordered against the new ones.
            Collections.sort(roomList, mRoomComparator);
        }

        int total = roomList.size();

        // Row count is ceil(total/2): 40 rooms of a totalCount of 100 give 20 rows plus one
        // load-more row, 21 in all; 99 rooms of 99 give 50 rows.
        if (getRoomSize >= 20) // 如果此次加载满一页数据
        {
            int count = (int) Math.ceil(total / (double) 2);
            itemCount = count;
            // The extra row is the load-more row, added only while rooms remain on the server and
            // fixedCount is not positive.
            if (fixedCount <= 0 && total < totalCount)
                itemCount = count + 1; // 显示正在加载
        }
        else if (0 != getRoomSize)
        {
            // A short page that does not reach totalCount leaves itemCount as it was and only
            // logs.
            if (total == totalCount) // 如果加载列表到头
            {
                int count = (int) Math.ceil(total / (double) 2);
                itemCount = count;
            }
            else
            { // 获取数据不为空，且没到列表头
                DebugLog.error(TAG, "it's not the lastPage but get roomSize->" + getRoomSize);
            }
        }
        else
        { // 没有加到到数据，不可能发生
            DebugLog.error(TAG, "get room data size 0");
        }
        // Applied last, so it wins over both branches above.
        if (fixedCount > 0) {
            itemCount = fixedCount;
        }

        DebugLog.verbose(TAG, "count = " + itemCount);

        notifyDataSetChanged();
    }

    /**
     * 设置房间总数
     */
    public void isListViewType(int allCount) {
        // Should be called before pages arrive; appendRooms and getItemViewType compare
        // roomList.size() against this total.
        totalCount = allCount;
    }

    /**
     * 是否正在加载更多
     */
    public boolean isLoadingMore()
    {
        return mIsLoadingMore;
    }

    /**
     * 标记加载更多失败
     */
    public void onLoadMoreFailed()
    {
        // Only flags the failure; the load-more row shows it on its next bind, and the bind after
        // that retries.
        mIsLoadingMore = false;
        mIsLoadingMoreFailed = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return itemCount;
    }

    @Override
    public int getViewTypeCount()
    {
        return 3;
    }

    @Override
    public Object getItem(int position)
    {
        // Each row holds two rooms, so items are not addressed by position; getLeftItem and
        // getRightItem map rows to rooms instead.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        int itemType = 0;
        // 未加载完时最后一行为加载更多
        if (fixedCount <= 0 && position == itemCount - 1 && roomList.size() < totalCount) {
            itemType = 1;
        }
        DebugLog.verbose(TAG, "getItemViewType_" + position + " = " + itemType);
        return itemType;
    }

    /**
     * 清空房间
     */
    public void clearRooms() {
        roomList.clear();
        itemCount = 0;
        notifyDataSetChanged();
    }

    @Override
    protected int[] getViewTypes()
    {
        return new int[]{0};
    }

    @Override
    protected RoomNode getLeftItem(int position)
    {
        // Row n starts at room 2n and returns null past the end, as on the load-more row (row 20
        // with 40 rooms).
        position *= 2;
        RoomNode room = null;
        if (position < roomList.size()) {
            room = roomList.get(position);
        }
        return room;
    }

    @Override
    protected RoomNode getRightItem(int position)
    {
        position *= 2;
        RoomNode room = null;
        // Null when the last row holds only a left room: with 41 rooms, row 20 has no index 41.
        if (position + 1 < roomList.size()) {
            room = roomList.get(position + 1);
        }
        return room;
    }

    @Override
    protected int indexOfRoom(RoomNode room)
    {
        return roomList != null ? roomList.indexOf(room) : 0;
    }

    @Override
    protected int getLoadedCount()
    {
        return roomList.size();
    }

    @Override
    protected int getTotalCount()
    {
        return totalCount;
    }

    protected int getHeaderCount()
    {
        return 0;
    }

    protected int getFooterCount()
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A null from the superclass falls through to the load-more handling below.
        View view = super.getView(position, convertView, parent);
        if (view == null)
        {
            int type = getItemViewType(position);
            DebugLog.info(TAG, "getView" + position + " ==>itemType=" + type);
            LoadMoreHolder holder = null;
            if (convertView == null)
            {
                holder = new LoadMoreHolder();
                switch (type)
                {
                    // 加载更多行
                    case 1:
                        convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_list_loadmore, parent, false);
                        holder.progress = (ProgressBar) convertView.findViewById(R.id.loading_more_progress);
                        holder.info = (TextView) convertView.findViewById(R.id.loading_more_info);
                        break;
                    default:
                        break;
                }
                convertView.setTag(holder);
                view = convertView;
            }
            else
            {
                holder = (LoadMoreHolder) convertView.getTag();
                view = convertView;
            }

            if (type == 1)
            {
                DebugLog.verbose(TAG, "mIsLoadingMore = " + mIsLoadingMore + " , mIsLoadingMoreFailed = " + mIsLoadingMoreFailed);
                // Showing the row itself fetches the next page, with offset equal to the rooms
                // already loaded and limit 20; mIsLoadingMore blocks repeat requests until
                // appendRooms or onLoadMoreFailed clears it.
                if (!mIsLoadingMore)
                {
                    if (mIsLoadingMoreFailed)
                    {
                        holder.progress.setVisibility(View.GONE);
                        holder.info.setVisibility(View.VISIBLE);
                        holder.info.setText(R.string.kk_load_failed);
                        // Cleared after one display, so the next bind of this row starts a new
                        // request.
                        mIsLoadingMoreFailed = false;
                    }
                    else
                    {
                        mIsLoadingMore = true;
                        holder.progress.setVisibility(View.VISIBLE);
                        holder.info.setVisibility(View.VISIBLE);
                        holder.info.setText(R.string.kk_loading);
                        if (loadType == typeZero)
                            loadRoomsByType(roomList.size(), 20);
                        else if (loadType == typeOne)
                            loadRoomsByTypeId(roomList.size(), 20);
                        else if (loadType == 2)
                            loadRoomsByUser(roomList.size(), 20);
                    }
                }
            }

        }
        return view;
    }


    @Override
    protected void onBindRow(int position, View row, View leftCell, View rightCell)
    {
        // For load types 1 and 2 the first row gets an 11dp top margin, and a recycled row still
        // carrying 11dp is reset to 3dp; only the left cell's margin is checked, then both cells
        // are set.
        if ((loadType == 2 || loadType == typeOne) && leftCell != null && rightCell != null) {
            // 首行上边距加大，其余行恢复
            LinearLayout.LayoutParams leftCellParams = (LinearLayout.LayoutParams) leftCell.getLayoutParams();
            LinearLayout.LayoutParams rightCellParams = (LinearLayout.LayoutParams) rightCell.getLayoutParams();
            if (position == 0) {
                if (leftCellParams != null && rightCellParams != null) {
                    leftCellParams.topMargin = CommonUtil.dpToPxCtx(context, 11);
                    rightCellParams.topMargin = CommonUtil.dpToPxCtx(context, 11);
                    leftCell.setLayoutParams(leftCellParams);
                    rightCell.setLayoutParams(rightCellParams);
                }
            } else {
                if (leftCellParams != null && leftCellParams.topMargin == CommonUtil.dpToPxCtx(context, 11)) {
                    leftCellParams.topMargin = CommonUtil.dpToPxCtx(context, 3);
                    rightCellParams.topMargin = CommonUtil.dpToPxCtx(context, 3);
                    leftCell.setLayoutParams(leftCellParams);
                    rightCell.setLayoutParams(rightCellParams);
                }
            }
        }

        // Same scheme with 7dp for these room types; because it runs second, it overrides the 11dp
        // of the block above on the first row when both apply.
        if ((liveRoomType == 24 || liveRoomType == 28 || liveRoomType == 25 || liveRoomType == 26) && leftCell != null && rightCell != null) {
            // 首行上边距加大，其余行恢复
            LinearLayout.LayoutParams leftCellParams = (LinearLayout.LayoutParams) leftCell.getLayoutParams();
            LinearLayout.LayoutParams rightCellParams = (LinearLayout.LayoutParams) rightCell.getLayoutParams();
            if (position == 0) {
                if (leftCellParams != null && rightCellParams != null) {
                    leftCellParams.topMargin = CommonUtil.dpToPxCtx(context, 7);
                    rightCellParams.topMargin = CommonUtil.dpToPxCtx(context, 7);
                    leftCell.setLayoutParams(leftCellParams);
                    rightCell.setLayoutParams(rightCellParams);
                }
            } else {
                if (leftCellParams != null && leftCellParams.topMargin == CommonUtil.dpToPxCtx(context, 7)) {
                    leftCellParams.topMargin = CommonUtil.dpToPxCtx(context, 3);
                    rightCellParams.topMargin = CommonUtil.dpToPxCtx(context, 3);
                    leftCell.setLayoutParams(leftCellParams);
                    rightCell.setLayoutParams(rightCellParams);
                }
            }
        }
    }

    /**
     * 根据房间类型加载房间
     */
    public void loadRoomsByType(int roffset, int rlimit)
    {
        // A null task is skipped; otherwise the request goes on snsLoader, which onEnd flushes.
        ServerTask task = HttpManager.getInstance().requestLiveRoomList(liveRoomType, roffset, rlimit);
        if (null != task)
            snsLoader.addRequest(task);
    }

    /**
     * 根据当前用户分页加载房间
     */
    public void loadRoomsByUser(int roffset, int rlimit)
    {
        // Pages are keyed by the signed-in user's numeric id, not by liveRoomType.
        int userId = AppSettings.getInstance().getNumericUserId();
        ServerTask task = HttpManager.getInstance().requestPageSize(userId, roffset, rlimit);
        if (null != task)
            snsLoader.addRequest(task);
    }

    /**
     * 根据房间大类型加载此类下的房间
     */
    public void loadRoomsByTypeId(int roffset, int rlimit)
    {
        ServerTask task = HttpManager.getInstance().requestRoomSwitch(liveRoomType, roffset, rlimit);
        if (null != task)
            snsLoader.addRequest(task);
    }

    /**
     * 根据搜索关键字加载房间
     */
    public void loadSearchedRoom()
    {
        String keyword = AppSettings.getInstance().getSearchKeyword();
        // Nothing is requested for an empty or null keyword; unlike the paged loaders, this
        // request carries no offset or limit.
        if (!TextUtils.isEmpty(keyword))
        {
            ServerTask task = HttpManager.getInstance().requestSearchKeyword(keyword);
            if (null != task)
                snsLoader.addRequest(task);
        }
    }

    /**
     * Views of the load-more row, stored as that row's tag so they can be reused.
     */
    class LoadMoreHolder
    {
        ProgressBar progress;
        TextView info;
    }

    @Override
    public void onCancel()
    {
    }

    @Override
    public void onBegin()
    {

    }

    @Override
    public void onEnd()
    {
        // Pending requests are flushed, then context is nulled and the adapter is detached from
        // the list and emptied.
        if (null != snsLoader)
            snsLoader.flushRequests();
        this.context = null;
        listView.setAdapter(null);
        itemCount = 0;
        roomList.clear();
    }

    /**
     * 弹出是否清空房间数据
     */
    public void showClearDialog(final Handler handler)
    {
        // Each outcome records its own StatRemark event: showing, confirming, the cancel button
        // and the back key.
        final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setPositiveColor(R.color.kk_custom_dialog_btn_stake_color);
        builder.setPositiveButton(R.string.kk_news_delete_clear, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The clear runs only when a handler is given; it wipes the viewed history and all
                // counts, then posts message 23 with the now-empty roomList as obj and arg1 0.
                if (handler != null)
                {
                    AppSettings.getInstance().clearViewedHistory();
                    roomList.clear();
                    itemCount = 0;
                    totalCount = 0;
                    notifyDataSetChanged();
                    dialog.dismiss();

                    Message msg = handler.obtainMessage(23,0,0, roomList);
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                    StatRemark.insertPage(context, "59", "5902");
                }
            }
        });

        builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                StatRemark.insertPage(context, "59", "98");
            }
        });
        builder.setCancelable(true);
        final Dialog dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
            {
                // Back is consumed here, dismissing the dialog and recording an event separate
                // from the cancel button's.
                if (keyCode == KeyEvent.KEYCODE_BACK && dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                    StatRemark.insertPage(context, "59", "97");
                    return true;
                }
                return false;
            }
        });
        dialog.show();

        // The centred message text is set on the dialog's text view after show().
        TextView tv = (TextView)dialog.findViewById(R.id.text);
        tv.setGravity(Gravity.CENTER);
        tv.setText(R.string.kk_viewed_clear);
        StatRemark.insertPage(context, "59", "99");
    }
}
