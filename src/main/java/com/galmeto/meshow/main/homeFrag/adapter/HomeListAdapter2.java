/*
 * Feeds a home-screen ListView with rows built from StreamInfo entries kept in the inherited
 * columns list. appendRoomList, or setRoomListWithRows (which first records how many leading rows
 * to favour), turns a room list into two-room rows of type 2 plus one trailing entry of type 3 or
 * 4. setWeekStars adds a type 6 entry holding up to five rank items. sortColumns orders entries by
 * quality, and the qualities assigned here decide where the week-star row falls among the room
 * rows. getView lets the parent class build a row first and only builds the type 6 row itself,
 * filling a horizontal list through the nested WeekStarAdapter.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.event.TaskStateListener;
import com.galmeto.kkcommon.struct.GiftRankInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.main.rank.RankActivity;
import com.galmeto.meshow.room.struct.StreamInfo;
import com.galmeto.meshow.util.transform.RoundedCornersTransform;
import com.galmeto.meshow.util.widget.CornerImageView;
import com.galmeto.meshow.widget.HomeHorizontalListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter2 extends ColumnAdapter implements TaskStateListener {

    private final String tag = HomeListAdapter2.class.getSimpleName();
    /**
     * Room rows with index below rowCount - 1 get quality 5. Only setRoomListWithRows sets it; at
     * 0 or 1 no row gets quality 5, and rowCount 3 favours rows 0 and 1.
     */
    private int rowCount = 0;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the adapter.
     */
    private MessageHandler handler = new MessageHandler(this);
    private ListView listView;

    public HomeListAdapter2(Context context, ListView listView) {
        super(context);
        this.listView = listView;
    }

    @Override
    public int getViewTypeCount() {
        // Android expects getItemViewType to return 0 to getViewTypeCount() - 1, so 7 allows ids
        // up to the week-star type 6.
        return 7;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onEnd() {
    }

    @Override
    protected int[] getViewTypes() {
        return new int[]{2};
    }


    @Override
    protected void onBindRow(int pos, View v1, View v2, View v3) {
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent class gets the first chance at every position; a non-null result is returned
        // unchanged, so the code below only runs for rows the parent leaves to this class.
        View v = super.getView(position, convertView, parent);
        if (v != null) {
            return v;
        }

        int itemType = getItemViewType(position);
        DebugLog.info(tag, "getView position=" + position + ",itemType=" + itemType + " mColumnList.size() = " + columns.size());

        RankHolder holder;
        // The type 6 row's views are looked up once at inflation and kept in a RankHolder on the
        // view's tag, so a recycled view skips findViewById.
        if (convertView == null) {
            holder = new RankHolder();
            switch (itemType) {
                case 6:
                    convertView = LayoutInflater.from(context).inflate(R.layout.kk_week_star_rank_551, parent, false);
                    holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.ll_more_rank);
                    holder.starList = (HomeHorizontalListView) convertView.findViewById(R.id.week_star_list);
                    holder.starList.setLimitCount(2);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (RankHolder) convertView.getTag();
        }

        // A position past the end of columns, or a null entry, returns the view without binding,
        // so a recycled view keeps whatever it showed before.
        if (position >= columns.size()) {
            return convertView;
        }

        StreamInfo item = columns.get(position);
        if (item == null) {
            return convertView;
        }
        switch (itemType) {
            case 6:
                // A type 6 column always holds GiftRankInfo objects, because setWeekStars is the only
                // code here that creates type 6 entries.
                final List<GiftRankInfo> rankItems = (List<GiftRankInfo>) item.getItems();
                if (rankItems != null) {
                    // A new WeekStarAdapter is made on each bind, and setCount gets
                    // rankItems.size(), the same count that adapter reports for a non-null list.
                    WeekStarAdapter weekStarAdapter = new WeekStarAdapter(context, rankItems);
                    holder.starList.setCount(rankItems.size());
                    holder.starList.setAdapter(weekStarAdapter);
                    holder.moreLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent starIntent = new Intent(context, RankActivity.class);
                            context.startActivity(starIntent);
                            StatRemark.insertPage(context, "7100", "710001");
                        }
                    });
                    // The listener captures the final rankItems, so itemPosition indexes the same
                    // list the WeekStarAdapter displays.
                    holder.starList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parentView,
                                                View view, int itemPosition, long itemId) {
                            GiftRankInfo rankItem = rankItems.get(itemPosition);
                            if (rankItem != null) {
                                AppConfig.loginCount = 11;
                                // The room is opened from the rank item's user id, room id, room
                                // source and screen type, with a channel path built from "Hot" and
                                // "star"; the stat is recorded after entry.
                                CommonUtil.enterRoomFresh(context, rankItem.userId, rankItem.roomId, rankItem.roomSource, rankItem.screenType, CommonUtil.buildChannelPath("Hot", "star"));
                                StatRemark.insertPage(context, "7100", "710002");
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * 需要手动排序的，判断顺序，重写此方法 <b>重要</b>
     */
    @Override
    public void sortColumns(List<StreamInfo> list) {
        // A null list is left as is.
        if (list == null) {
            return;
        }
        // quality 0 sorts first, then 5, then 6, the rest in ascending order
        boolean swapped = true;
        // Bubble sort where flag means entries j and j + 1 must swap; the loop stops after a pass
        // with no swaps. Trace with qualities [2,6,5]: pass one gives [6,2,5] then [6,5,2], pass
        // two swaps 6 and 5 to give [5,6,2].
        for (int i = 1; i < list.size() && swapped; i++) {
            swapped = false;
            for (int j = 0; j < list.size() - i; j++) {
                // 只需要改动这里就可以进行排序了
                boolean flag;
                // A larger quality on the left normally moves right, but a 5 only yields to a 0
                // and a 6 only to a 0 or 5; for example 7 followed by 6 swaps, 6 followed by 2
                // does not.
                if (list.get(j).getQuality() > list.get(j + 1).getQuality()) {
                    flag = list.get(j).getQuality() == 5
                            ? list.get(j + 1).getQuality() == 0 : true;
                    flag = list.get(j).getQuality() == 6 ? (list.get(j + 1).getQuality() == 0
                            || list.get(j + 1).getQuality() == 5) : flag;
                } else {
                    flag = false;
                }
                // A smaller quality on the left normally stays, but a 5 or 6 on the right jumps
                // ahead of anything ranked after it: 2 then 6 swaps, 0 then 5 does not. Equal
                // qualities never swap, so their relative order is kept.
                if (list.get(j).getQuality() < list.get(j + 1).getQuality()) {
                    flag = list.get(j + 1).getQuality() == 5
                            ? list.get(j).getQuality() != 0 : false;
                    flag = list.get(j + 1).getQuality() == 6 ? (list.get(j).getQuality() != 0
                            && list.get(j).getQuality() != 5) : flag;
                }

                if (flag) {
                    StreamInfo samllerStream = list.get(j);
                    list.set(j, list.get(j + 1));
                    list.set(j + 1, samllerStream);
                    swapped = true;
                }
            }

        }
    }


    public void setWeekStars(int type, List<GiftRankInfo> starItems) {
        // A null or empty list still calls removeColumnsOfType(6) and refreshes the view before
        // returning.
        if (starItems == null || starItems.size() == 0) {
            removeColumnsOfType(6);
            notifyDataSetChanged();
            return;
        }
        // Earlier type 6 entries go through removeColumnsOfType before the new entry is appended
        // at the end of columns.
        removeColumnsOfType(6);
        StreamInfo streamInfo = new StreamInfo();
        streamInfo.setType(6);
        // Quality 6 lets sortColumns place this row after the quality 0 and 5 entries and ahead of
        // every other quality.
        streamInfo.setQuality(6);
        // With more than five items the first five are copied to a new list and the caller's list
        // is then cleared, so 8 items leave 5 shown and the caller's list empty; with five or
        // fewer the caller's own list is stored, so later changes to it alter what the row shows.
        if (starItems.size() > 5) {
            List<GiftRankInfo> ranks = new ArrayList<GiftRankInfo>();
            for (int i = 0; i < 5; i++) {
                ranks.add(starItems.get(i));
            }
            streamInfo.setItems(ranks);
            starItems.clear();
        } else {
            streamInfo.setItems(starItems);
        }

        columns.add(streamInfo);
        notifyDataSetChanged();
    }

    public void setRoomListWithRows(int total, ArrayList<RoomNode> list, int rowCount, ArrayList<RoomNode> recomList) {
        // rowCount must be stored before appendRoomList reads it when assigning row qualities.
        this.rowCount = rowCount;
        appendRoomList(total, list, recomList);
    }

    @Override
    public void appendRoomList(int total, ArrayList<RoomNode> list, ArrayList<RoomNode> recomList) {
        // Null or empty input leaves rooms, totalRooms and columns untouched and triggers no
        // refresh.
        if (list == null || list.size() <= 0) {
            DebugLog.info(tag, "append RoomList is null ");
            return;
        }
        DebugLog.info(tag, "append RoomList for adapter ,size = " + list.size() + "  total = " + total);
        totalRooms = total;
        // The new list replaces the previous rooms rather than adding to them, and the type 2 rows
        // are rebuilt from scratch.
        rooms.clear();
        rooms.addAll(list);
        removeColumnsOfType(5);
        removeColumnsOfType(2);

     
            // count is size / 2 rounded up. With 5 rooms count is 3: rows 0 and 1 pair rooms (0,1)
            // and (2,3); row 2 fails (3 * 2 <= 5) and the else branch gives it room 4 alone.
            int count = rooms.size() / 2;
            if (rooms.size() % 2 > 0) {
                count++;
            }
            for (int i = 0; i < count; i++) {
                if ((i + 1) * 2 <= rooms.size()) {
                    RoomNode lroom = rooms.get(i * 2);
                    // pos records each room's index in rooms.
                    lroom.pos = i * 2;
                    RoomNode rroom = rooms.get(i * 2 + 1);
                    rroom.pos = i * 2 + 1;

                    List<RoomNode> linList = new ArrayList<RoomNode>(2);
                    linList.add(lroom);
                    linList.add(rroom);

                    StreamInfo streamInfo = new StreamInfo();
                    streamInfo.setType(2);
                    // Rows below rowCount - 1 get quality 5 so sortColumns puts them before the
                    // week-star row; the rest get 2 and follow it.
                    if (i < rowCount - 1) {
                        streamInfo.setQuality(5);
                    } else {
                        streamInfo.setQuality(2);
                    }
                    streamInfo.setItems(linList);
                    columns.add(streamInfo);

                } else if (i * 2 + 1 <= rooms.size()) {
                    RoomNode lroom = rooms.get(i * 2);
                    lroom.pos = i * 2;

                    List<RoomNode> linList = new ArrayList<RoomNode>(2);
                    linList.add(lroom);
                    StreamInfo streamInfo = new StreamInfo();
                    streamInfo.setType(2);
                    if (i < rowCount - 1) {
                        streamInfo.setQuality(5);
                    } else {
                        streamInfo.setQuality(2);
                    }
                    streamInfo.setItems(linList);
                    columns.add(streamInfo);
                }
            }

            // After removing the old ones, each call appends exactly one trailing entry, type 3 or
            // type 4.
            removeColumnsOfType(3);
            removeColumnsOfType(4);

            if (recomList != null) {
                // When recomList is given, only its size picks the entry: under 40 gives type 4,
                // 40 or more gives type 3.
                if (recomList.size() < 40) {      //少于40条，不显示
                    StreamInfo streamInfo = new StreamInfo();
                    streamInfo.setType(4);
                    streamInfo.setQuality(4);
                    columns.add(streamInfo);
                } else {
                    StreamInfo streamInfo = new StreamInfo();
                    streamInfo.setType(3);
                    streamInfo.setQuality(3);
                    columns.add(streamInfo);
                }
            } else {

                // Without recomList, type 3 is added when more rooms exist than are loaded (total
                // 50 with 20 rooms) and type 4 otherwise; the two conditions are complementary.
                if (totalRooms > rooms.size()) {
                    StreamInfo streamInfo = new StreamInfo();
                    streamInfo.setType(3);
                    streamInfo.setQuality(3);
                    columns.add(streamInfo);
                }
                if (totalRooms <= rooms.size()) {
                    StreamInfo streamInfo = new StreamInfo();
                    streamInfo.setType(4);
                    streamInfo.setQuality(4);
                    columns.add(streamInfo);
                }

            }
            notifyDataSetChanged();
        
    }

    /**
     * Shows the rank items of one week-star row; a null items list gives a count of 0.
     */
    class WeekStarAdapter extends BaseAdapter {
        private Context context;
        private List<GiftRankInfo> items;

        public WeekStarAdapter(Context context, List<GiftRankInfo> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemHolder itemHolder;
            // The item views are cached in an ItemHolder on the tag, and the shade background is
            // set only once, when the view is inflated.
            if (convertView == null) {
                itemHolder = new ItemHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.kk_week_star_rank_item_551, parent, false);
                itemHolder.icon = (CornerImageView) convertView.findViewById(R.id.kk_week_star_img);
                itemHolder.icon.setShadeBackground(R.drawable.kk_corner_shade);
                itemHolder.num = (TextView) convertView.findViewById(R.id.kk_week_star_num);
                itemHolder.name = (TextView) convertView.findViewById(R.id.kk_week_star_name);
                itemHolder.giftImg = (ImageView) convertView
                        .findViewById(R.id.kk_week_star_gift_img);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }
            if (items != null) {
                GiftRankInfo rank = items.get(position);
                if (rank != null) {

                    // The poster goes into the CornerImageView's inner picture view with a
                    // placeholder and a rounded-corner transform of 2; the gift picture is loaded
                    // as a bitmap.
                    Glide.with(context).load(rank.posterPath).placeholder(R.drawable.kk_live_room_bg_4).bitmapTransform(new Transformation[]{new RoundedCornersTransform(context, 2)}).into(itemHolder.icon.getPictureView());
                    Glide.with(context).load(rank.giftPic).asBitmap()
                            .into(itemHolder.giftImg);
                    // giftCount is widened to long for formatNumber2.
                    itemHolder.num.setText(CommonUtil.formatNumber2((long) rank.giftCount));
                    itemHolder.name.setText(rank.nickname);
                }
            }
            return convertView;
        }

        class ItemHolder {
            CornerImageView icon;
            TextView num;
            TextView name;
            ImageView giftImg;
        }

    }

    /**
     * Holds the two views of a type 6 row so recycled rows can rebind without lookups.
     */
    class RankHolder {
        LinearLayout moreLayout;
        HomeHorizontalListView starList;
    }

    private class MessageHandler extends Handler {
        /**
         * Held weakly so dispatchMessage returns without acting once the adapter is no longer
         * reachable.
         */
        private WeakReference<HomeListAdapter2> ref;

        public MessageHandler(HomeListAdapter2 adapter) {
            ref = new WeakReference<HomeListAdapter2>(adapter);
        }

        @Override
        public void dispatchMessage(Message msg) {
            HomeListAdapter2 adapter = ref.get();
            if (adapter == null)
                return;

            // Only message 1 is handled, by refreshing the list; other codes are ignored.
            switch (msg.what) {
                case 1:
                    notifyDataSetChanged();
                    break;
            }
        }
    }


}
