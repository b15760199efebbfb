/*
 * Builds the home room list as an ordered list of StreamInfo columns, each carrying a view type
 * and an equal quality value: recommended grid (0), ad carousel (1), tip header (2), room rows of
 * one or two rooms (3), load-more footer (4), end footer (5) and failure footer (6). setTrumpData,
 * setAdData and setRoomData each drop their own columns through formatDistance, append fresh ones
 * and call notifyDataSetChanged. That call sorts the columns by view type and re-inserts the ad
 * carousel after the fourth room row once eight or more rooms are loaded. getView builds a column
 * only when the superclass returns no view, and binding the load-more footer calls tryLoadMore.
 * The ad carousel shares adViews and adCount with AdPagerAdapter, which maps its huge page range
 * back onto those views by modulo.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomIndicator;
import com.galmeto.meshow.room.UI.base.BaseListAdapter;
import com.galmeto.meshow.room.struct.StreamInfo;
import com.galmeto.meshow.room.widget.CustomViewPager;
import com.galmeto.meshow.util.widget.CornerImageView;
import com.galmeto.meshow.util.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The list position is an index into columns, not into roomList; a room row at position p holds
 * rooms 2k and 2k+1 of roomList, where k counts the rows before it.
 */
public class HomeColumnAdapter extends RoomListAdapter implements PinnedSectionListView.PinnedItemCallback {

    private static final String TAG = HomeColumnAdapter.class.getSimpleName();

    /**
     * Server-side room total from setRoomData; compared with roomList.size() to choose between the
     * load-more and end footers.
     */
    protected int totalRoomCount = 0;
    /**
     * Kept ordered by view type by notifyDataSetChanged, except for the ad column, which is
     * inserted after sorting.
     */
    protected ArrayList<StreamInfo> columns;
    protected Context mContext;
    /**
     * Shared field reassigned on every getView call, so it only describes the view currently being
     * bound.
     */
    protected ColumnHolder holder = null;
    protected ArrayList<RoomNode> trumpList;
    protected ArrayList<RoomNode> roomList;
    private ArrayList<AdInfo> adList;
    private ColumnComparator comparator = new ColumnComparator();
    /**
     * Created once and reused by every ad row, all of which read the shared adViews and adCount
     * fields.
     */
    protected AdPagerAdapter adPagerAdapter;
    /**
     * Replaced each time a grid column is inflated; case 0 of getView refreshes whichever instance
     * was created last.
     */
    protected TrumpAdapter trumpAdapter;
    protected OnItemClickListener<RoomNode> itemClickListener;
    public void setItemClickListener(OnItemClickListener<RoomNode> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public HomeColumnAdapter(Context context) {
        super(context);
        this.mContext = context;
        initLists();
    }

    /**
     * All lists start empty rather than null, so later size() calls and addAll calls need no null
     * checks.
     */
    private void initLists() {
        this.adViews = new ArrayList<View>();

        this.columns = new ArrayList<StreamInfo>();
        this.roomList = new ArrayList<RoomNode>();
        this.trumpList = new ArrayList<RoomNode>();
        this.adList = new ArrayList<AdInfo>();
    }

    /**
     * Replaces the recommended grid; an empty or null argument clears trumpList and drops the grid
     * column but does not notify the list.
     */
    public void setTrumpData(ArrayList<RoomNode> trump) {
        if (trump == null || trump.size() == 0) {
            this.trumpList.clear();
            formatDistance(0);
            return;
        }
        this.trumpList.clear();
        this.trumpList.addAll(trump);
        formatDistance(0);
        // The column keeps the caller's list as its data, while the grid itself is filled from the
        // copy in trumpList.
        final StreamInfo streamInfoTrump = new StreamInfo();
        streamInfoTrump.setViewType(0);
        streamInfoTrump.setQuality(0);
        streamInfoTrump.setData(trump);
        this.columns.add(streamInfoTrump);
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    /**
     * A null or empty argument leaves the previous ads and their column untouched.
     */
    public void setAdData(ArrayList<AdInfo> adData) {

        if (adData == null || adData.size() == 0) {
            DebugLog.info(TAG, "append AdData is null ");
            return;
        }
        this.adList.clear();
        this.adList.addAll(adData);
        DebugLog.info(TAG, "append AdData for adapter ,size = " + adData.size());

        // The column added here is removed again by notifyDataSetChanged and re-inserted at a
        // fixed position only if eight or more rooms are loaded.
        formatDistance(1);
        final StreamInfo streamInfoAd = new StreamInfo();
        streamInfoAd.setViewType(1);
        streamInfoAd.setQuality(1);
        streamInfoAd.setData(adData);
        this.columns.add(streamInfoAd);
        DebugLog.info(TAG, "append AdData for adapter ,add ok ");
        notifyDataSetChanged();

    }

    /**
     * roomData replaces roomList entirely, so the caller passes every loaded room, not just a new
     * page; a null or empty roomData returns early and keeps the old rows and footer.
     */
    public void setRoomData(int total, ArrayList<RoomNode> roomData, ArrayList<RoomNode> midRoomData) {

        if(roomData == null || roomData.size() <= 0) {
            DebugLog.info(TAG, "append RoomList is null ");
            return;
        }

        DebugLog.info(TAG, "append RoomList for adapter ,size = " + roomData.size() + "  total = " + total);

        totalRoomCount =  total;
        this.roomList.clear();
        this.roomList.addAll(roomData);

        // Old rows and the tip header are dropped first, so repeated calls rebuild the rows
        // instead of duplicating them.
        formatDistance(3);
        formatDistance(2);

        final StreamInfo streamInfoTip = new StreamInfo();
        streamInfoTip.setViewType(2);
        streamInfoTip.setQuality(2);
        this.columns.add(streamInfoTip);

        // two rooms per row, the last row may hold a single room
        int columnCount = roomList.size() / 2;
        if ((roomList.size() % 2) > 0) {
            columnCount++;
        }

        // Example with 5 rooms: columnCount is 2 + 1 = 3; rows 0 and 1 take rooms 0-1 and 2-3, and
        // for row 2 the test 6 <= 5 fails, so the else branch adds room 4 alone.
        for (int row = 0; row < columnCount; row ++) {

            StreamInfo streamInfoRoom = null;

            if ((row + 1) * 2 <= roomList.size()) {
                RoomNode leftRoom = roomList.get(row * 2);
                // pos records each room's index in roomList, which getLeftItem and getRightItem
                // callers can rely on.
                leftRoom.pos = row * 2;
                RoomNode rightRoom = roomList.get(row * 2 + 1);
                rightRoom.pos = row * 2 + 1;
                List<RoomNode> columnList = new ArrayList<RoomNode>(2);
                columnList.add(leftRoom);
                columnList.add(rightRoom);
                streamInfoRoom = new StreamInfo();
                streamInfoRoom.setViewType(3);
                streamInfoRoom.setQuality(3);
                streamInfoRoom.setData(columnList);
                this.columns.add(streamInfoRoom);
            } else if ((row * 2 + 1) <= roomList.size()) {
                RoomNode leftRoom = roomList.get(row * 2);
                leftRoom.pos = row * 2;
                List<RoomNode> columnList = new ArrayList<RoomNode>(2);
                columnList.add(leftRoom);
                streamInfoRoom = new StreamInfo();
                streamInfoRoom.setViewType(3);
                streamInfoRoom.setQuality(3);
                streamInfoRoom.setData(columnList);
                this.columns.add(streamInfoRoom);
            }
        }


        // All three footer kinds are removed so that exactly one of load-more or end is added
        // below.
        formatDistance(6);
        formatDistance(4);
        formatDistance(5);

        // When midRoomData is given, its size alone decides the footer: under 40 entries gives the
        // end footer, otherwise load-more; otherwise the two complementary tests on totalRoomCount
        // pick exactly one.
        if (midRoomData != null){
            if (midRoomData.size() < 40) {
                final StreamInfo streamInfoBottom = new StreamInfo();
                streamInfoBottom.setViewType(5);
                streamInfoBottom.setQuality(5);
                columns.add(streamInfoBottom);
            }else {
                final StreamInfo streamInfoLoadMore = new StreamInfo();
                streamInfoLoadMore.setViewType(4);
                streamInfoLoadMore.setQuality(4);
                columns.add(streamInfoLoadMore);
            }
        }else {
            if (totalRoomCount > roomList.size()) {
                final StreamInfo streamInfoLoadMore = new StreamInfo();
                streamInfoLoadMore.setViewType(4);
                streamInfoLoadMore.setQuality(4);
                columns.add(streamInfoLoadMore);
            }
            if (totalRoomCount <= roomList.size()) {
                final StreamInfo streamInfoBottom = new StreamInfo();
                streamInfoBottom.setViewType(5);
                streamInfoBottom.setQuality(5);
                columns.add(streamInfoBottom);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Tells the superclass which view type it builds itself; every other type falls through to
     * this class's getView.
     */
    @Override
    protected int[] getViewTypes() {
        return new int[]{3};
    }

    // removes every column whose quality equals the given value
    protected void formatDistance(int distance) {
        // The index advances only when nothing is removed, because a removal shifts the next
        // column into slot i; for qualities [3, 3, 5] and distance 3 this removes twice at i = 0
        // and stops after 5.
        synchronized (this) {
            StreamInfo column = null;
            for (int i = 0; i < this.columns.size();) {
                column = this.columns.get(i);
                if (column.getQuality() == distance) {
                    this.columns.remove(column);
                }else {
                    i++;
                }
            }
        }
    }

    /**
     * The avatar's shade background is set once when the holder is created, not on every bind.
     */
    private static class TrumpViewHolder {
        CornerImageView avatar;
        TextView nameView;
        LinearLayout background;
        TextView tabView;
        TrumpViewHolder(View root) {
            avatar = (CornerImageView) root.findViewById(R.id.kk_rec_trump_avatar);
            avatar.setShadeBackground(R.drawable.kk_corner_shade);
            nameView = (TextView) root.findViewById(R.id.kk_rec_trump_name);
            background = (LinearLayout) root.findViewById(R.id.kk_rec_trump_bg);
            tabView = (TextView) root.findViewById(R.id.tv_left_tab);
        }
    }

    /**
     * Adapter for the recommended grid; clicks are forwarded to the outer itemClickListener with
     * the room and its grid position.
     */
    protected class TrumpAdapter extends BaseListAdapter<RoomNode> {

        public TrumpAdapter (Context context) {
            super(context);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {

            TrumpViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.kk_rec_trump_item, parent, false);
                holder = new TrumpViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TrumpViewHolder) convertView.getTag();
            }

            // An empty item list returns the inflated but unbound view.
            if (items == null || items.size() <= 0) {
                return convertView;
            }

            final RoomNode room = getItem(position);

            // A room with no roomGifStatic falls back to roomThumbSmall.
            String cornerphoto = room.roomGifStatic;

            if (TextUtils.isEmpty(cornerphoto)) {
                cornerphoto = room.roomThumbSmall;
            }

            // asBitmap decodes a single static frame, and override fixes the decode size at 118 by
            // 116 dp.
            Glide.with(HomeColumnAdapter.this.mContext).load(cornerphoto).asBitmap()
                    .placeholder(R.drawable.kk_live_room_bg_4)
                    .error(R.drawable.kk_live_room_bg_4)
                    .override(CommonUtil.dpToPx(118.0F), CommonUtil.dpToPx(116.0F))
                    .into(holder.avatar.getPictureView());
            holder.nameView.setText(room.roomName);
            holder.background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(room, position);
                    }
                }
            });
            // Side label colours: 1 red, 2 orange, 3 gray, any other value red; with no content
            // the label is hidden.
            if (TextUtils.isEmpty(room.sideLabelContent)) {
                holder.tabView.setVisibility(View.GONE);
            } else {
                switch (room.sideLabelColor) {
                    case 1:
                        holder.tabView.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
                        break;
                    case 2:
                        holder.tabView.setBackgroundResource(R.drawable.kk_room_tab_bg_orange);
                        break;
                    case 3:
                        holder.tabView.setBackgroundResource(R.drawable.kk_room_tab_bg_gray);
                        break;
                    default:
                        holder.tabView.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
                        break;
                }
                holder.tabView.setVisibility(View.VISIBLE);
                holder.tabView.setText(room.sideLabelContent);
            }

            return convertView;
        }

    }

    /**
     * Row columns store an ArrayList of one or two rooms; the left room is always element 0.
     */
    @Override
    protected RoomNode getLeftItem(int position) {
        if (position < columns.size()) {
            final ArrayList<RoomNode> lineList = (ArrayList<RoomNode>) columns.get(position).getData();
            if (lineList.size() >= 1) {
                return lineList.get(0);
            }
        }
        return null;
    }

    /**
     * Returns null for a row holding one room, which is the last row when the room count is odd.
     */
    @Override
    protected RoomNode getRightItem(int position) {
        if (position < columns.size()) {
            final ArrayList<RoomNode> lineList = (ArrayList<RoomNode>) columns.get(position).getData();
            if (lineList.size() == 2) {
                return lineList.get(1);
            }
        }
        return null;
    }

    @Override
    protected void onBindRow(int position, View streamViewLeft, View streamViewRight, View extraView) {

    }

    /**
     * Returns the number of columns, not the number of rooms.
     */
    @Override
    public int getCount() {
        return columns == null ? 0 : columns.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Accepts only types 0 to 6; getView returns null for any other type.
     */
    private boolean isValidViewType(int type) {
        final int[] viewType = { 0, 1, 2, 3, 4, 5, 6 };

        if (viewType != null) {
            for (int type0 : viewType) {
                if (type == type0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ListView requires every value from getItemViewType to be below this count; 9 leaves room
     * above the highest type used, 6.
     */
    @Override
    public int getViewTypeCount() {
        return 9;
    }

    @Override
    public int getItemViewType(int position) {

        // An empty list reports type 0 instead of indexing an empty list.
        if (columns == null || columns.size() == 0) {
            DebugLog.error(TAG, "getItemViewType position = "+ position +", mColumnList is null!!!");
            return 0;
        }
        return columns.get(position).getViewType();
    }

    @Override
    public void notifyDataSetChanged() {
        // Collections.sort is stable, so columns with the same view type, such as room rows, keep
        // their insertion order.
        Collections.sort(columns, comparator);
        // The ad column added by setAdData is always removed here and only re-added under the
        // room-count rule below.
        formatDistance(1);
        // the ad column is placed between the room rows once enough rooms are loaded
        if (roomList != null && roomList.size() >= 8 && adList != null) {
            if (adList.size() > 0){
                final StreamInfo streamInfoAd1 = new StreamInfo();
                streamInfoAd1.setViewType(1);
                streamInfoAd1.setQuality(1);
                streamInfoAd1.setData(adList);
                // After sorting, the grid sits at 0 and the tip at 1, so index 6 follows four room
                // rows (eight rooms); with no grid every index is one lower, giving 5.
                if (trumpList.size() > 0){
                    this.columns.add(6,streamInfoAd1);
                }else {
                    this.columns.add(5,streamInfoAd1);
                }
            }
        }
        // The ad column is added after sorting, so it stays between the rows instead of moving
        // ahead of the tip header.
        super.notifyDataSetChanged();
    }

    @Override
    public int getTotalCount() {
        return totalRoomCount;
    }

    @Override
    public int getLoadedCount() {
        // Reports rooms held in roomList, which getTotalCount's value is compared against for
        // paging.
        return roomList == null ? 0 :  roomList.size();
    }

    /**
     * When getNetworkType returns 0, the load-more footer is removed and no load is attempted.
     */
    @Override
    public void reset() {
        super.reset();

        if(CommonUtil.getNetworkType(mContext) == 0)
        {
            formatDistance(4);
            notifyDataSetChanged();
        }
        else {

            // When getRequestCount reaches 4, the load-more footer is removed and a toast is
            // shown, but tryLoadMore still runs afterwards.
            if (getRequestCount() >= 4) {
                formatDistance(4);
                notifyDataSetChanged();
                CommonUtil.showLongToastById(mContext,R.string.kk_home_error_no_network);
            }

            tryLoadMore();
        }
    }

    /**
     * Orders columns by view type ascending; equal types compare as 0 so the stable sort keeps
     * their order.
     */
    class ColumnComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            StreamInfo column1 = (StreamInfo) lhs;
            StreamInfo column2 = (StreamInfo) rhs;
            return compareColumns(column1, column2);
        }

        public int compareColumns(StreamInfo lhs, StreamInfo rhs) {

            if (lhs.getViewType() == rhs.getViewType()) {
                return 0;
            } else {
                return lhs.getViewType() > rhs.getViewType() ? 1 : -1;
            }
        }
    }


    /**
     * Returns -1 when the room is not in roomList, and 0 when roomList is null.
     */
    @Override
    protected int indexOfRoom(RoomNode room) {
        return roomList == null ? 0 : roomList.indexOf(room);
    }
    @Override
    public int getHeaderHeight() {
        return 0;
    }

    /**
     * Room rows (type 3) are expected to be built by the superclass; this method builds a view
     * only when super.getView returns null.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position,convertView,parent);
        if (v != null) {
            return v;
        }
        else {

            int viewType = getItemViewType(position);

            if (!isValidViewType(viewType)) {
                return null;
            }

            View view = null;
            // Each holder is created with the view it describes and stored in its tag, so a
            // recycled convertView reuses the holder fields filled for its own type.
            if (convertView == null) {
                holder = new ColumnHolder();
                switch (viewType) {
                    case 0:
                        view = LayoutInflater.from(mContext).inflate(R.layout.kk_rec_trump_gridview, parent, false);
                        holder.gridView = (GridView) view.findViewById(R.id.kk_rec_trump_gridview);
                        holder.divider = view.findViewById(R.id.kk_rec_trump_line);
                        // The new grid adapter is filled from trumpList at once, so the first bind
                        // already shows the grid.
                        trumpAdapter = new TrumpAdapter(mContext);
                        holder.gridView.setAdapter(trumpAdapter);
                        if (trumpAdapter != null) {
                            holder.divider.setVisibility(View.GONE);
                            trumpAdapter.updateItems(trumpList, true);
                            trumpAdapter.refresh();
                        }
                        break;
                    case 1:
                        view = LayoutInflater.from(mContext).inflate(R.layout.kk_liveroom_viewpager, parent, false);
                        holder.adContainer = (RelativeLayout) view.findViewById(R.id.live_room_viewpager_root);
                        holder.adDivider = view.findViewById(R.id.ad_view);
                        holder.adPager = (CustomViewPager) view.findViewById(R.id.view_flipper);
                        holder.indicator = (CustomIndicator) view.findViewById(R.id.indicator);
                        holder.lineLayout = (RelativeLayout) view.findViewById(R.id.line);

                        // The ad container stays hidden unless the column's ad list is non-empty.
                        holder.adContainer.setVisibility(View.GONE);
                        holder.lineLayout.setVisibility(View.VISIBLE);

                        holder.adPager.setOnClickListener(clickListener);



                        // adViews is shared with AdPagerAdapter, so clearing it here replaces the
                        // pages of every ad carousel.
                        ArrayList<AdInfo> mADList = null;
                        adViews.clear();
                        if (columns.size() > 0 && columns.get(position) != null && columns.get(position).getData() != null && columns.get(position).getData() instanceof ArrayList) {
                            mADList = (ArrayList<AdInfo>) columns.get(position).getData();
                        }
                        if (mADList != null) {

                            if (mADList.size() > 0) {
                                holder.adContainer.setVisibility(View.VISIBLE);
                            }else {
                                holder.adContainer.setVisibility(View.GONE);
                            }

                            // With one ad the indicator is hidden and AdPagerAdapter reports a
                            // single page, so the banner does not scroll.
                            if (mADList.size() == 1) {
                                holder.indicator.setCount(1);
                                holder.indicator.setVisibility(View.GONE);
                            } else if (mADList.size() == 2){
                                // two banners are doubled so the endless pager has enough pages
                                mADList = new ArrayList<AdInfo>(mADList);
                                // With two views, positions p-1 and p+1 would both map to the same
                                // view, which cannot sit at two pages at once; four copies keep
                                // neighbours distinct while the indicator still counts 2.
                                mADList.add(mADList.get(0));
                                mADList.add(mADList.get(1));
                                holder.indicator.setCount(2);
                                holder.indicator.setVisibility(View.VISIBLE);
                            }else {
                                holder.indicator.setCount(mADList.size());
                                holder.indicator.setVisibility(View.VISIBLE);
                            }
                            // adCount may exceed the ad total when two ads were doubled; it
                            // decides how many banner views are built below.
                            adCount = mADList.size();
                            int adWidth = AppConfig.screenWidth;
                            // The banner keeps a 720:190 ratio to the screen width; for a
                            // 1080-pixel-wide screen this gives 1080 * 190 / 720 = 285.
                            int adHeight = AppConfig.screenWidth * 190 / 720;

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.adDivider.getLayoutParams();
                            layoutParams.height = adHeight;
                            layoutParams.width = adWidth;
                            holder.adDivider.setLayoutParams(layoutParams);

                            holder.adDivider.setVisibility(View.VISIBLE);

                            for (int i = 0; i < adCount; i ++) {
                                CornerImageView adView = new CornerImageView(mContext);
                                adView.setLayoutParams(new ViewGroup.LayoutParams(adWidth, adHeight));
                                adView.setScaleType(ImageView.ScaleType.FIT_XY);
                                adView.setShadeBackground(R.drawable.kk_banner_corner);
                                adView.getPictureView().setBackgroundColor(mContext.getResources().getColor(R.color.kk_ad_bg));
                                final String url = mADList.get(i).imageUrl;
                                Glide.with(mContext.getApplicationContext()).load(url).asBitmap().override(AppConfig.screenWidth - CommonUtil.dpToPx(10.0F), AppConfig.screenWidth * 190 / 720).into(adView.getPictureView());
                                // The click listener reads the AdInfo from the plain tag and the
                                // ad id from the room_acty_tag key.
                                adView.setTag(mADList.get(i));
                                adView.setTag(R.string.room_acty_tag,mADList.get(i).adId);
                                adView.setOnClickListener(clickListener);
                                adViews.add(adView);
                            }


                            if (adPagerAdapter == null) {
                                adPagerAdapter = new AdPagerAdapter();
                            }
                            holder.adPager.setAdapter(adPagerAdapter);
                            // The pager's tag carries its indicator so the page listener can reach
                            // it without the holder field, which later getView calls reassign.
                            holder.adPager.setTag(holder.indicator);
                            holder.adPager.setCustomPageChangeListener(new CustomViewPager.PageSwitchListener() {
                                @Override
                                public void onPageSwitched(CustomViewPager vp, int currentIndex) {
                                    int count = ((CustomIndicator) vp.getTag()).getCount();
                                    // Example with two doubled ads: the indicator count is 2, so
                                    // page 401 shows indicator dot 1; the count check avoids a
                                    // division by zero.
                                    if (count != 0) {
                                        ((CustomIndicator) vp.getTag()).setCurrentPosition(currentIndex % ((CustomIndicator) vp.getTag()).getCount());
                                    }
                                }
                            });
                            // Starting at adCount * 100 leaves many pages on both sides of the
                            // huge range, and since it is a multiple of adCount it opens on the
                            // first banner.
                            holder.adPager.setCurrentItem(adCount * 100);
                            holder.adPager.setViewCount(adCount);
                            holder.adPager.setAutoStartSwitch(true);
                        } else {
                            DebugLog.error(TAG, "getView ColumnItem.ITEM_TYPE_ADVIEW  mADList is null!!!");
                        }
                        break;
                    case 2:
                        view = LayoutInflater.from(mContext).inflate(R.layout.kk_recommend_tip, parent, false);
                        break;
                    case 6:
                        view = LayoutInflater.from(mContext).inflate(R.layout.kk_room_list_loadmore, parent, false);
                        holder.loadFailProgress = (ProgressBar) view.findViewById(R.id.loading_more_progress);
                        holder.loadFailText = (TextView) view.findViewById(R.id.loading_more_info);
                        break;
                    case 4:
                        view = LayoutInflater.from(mContext).inflate(R.layout.kk_room_list_loadmore, parent, false);
                        holder.loadingProgress = (ProgressBar) view.findViewById(R.id.loading_more_progress);
                        holder.loadingText = (TextView) view.findViewById(R.id.loading_more_info);
                        break;
                    case 5:
                        view = LayoutInflater.from(mContext).inflate(R.layout.kk_hot_bottom, parent, false);
                        break;
                }
                view.setTag(holder);
            } else {
                holder = (ColumnHolder) convertView.getTag();
                view = convertView;
            }

            // Reset first so that a recycled footer whose holder has the loading views starts
            // hidden before the type-specific bind.
            if (holder.loadingProgress != null && holder.loadingText != null){
                holder.loadingProgress.setVisibility(View.GONE);
                holder.loadingText.setVisibility(View.GONE);
            }
            switch (viewType) {
                case 4:
                    holder.loadingProgress.setVisibility(View.VISIBLE);
                    holder.loadingText.setVisibility(View.VISIBLE);
                    holder.loadingText.setText(R.string.kk_loading);
                    // Binding the load-more footer is what starts the next page load, so it runs
                    // whenever that footer is shown.
                    tryLoadMore();
                    break;
                case 6:
                    holder.loadFailProgress.setVisibility(View.GONE);
                    holder.loadFailText.setVisibility(View.VISIBLE);
                    holder.loadFailText.setText(R.string.kk_load_failed);
                    break;
                // The grid is refreshed from trumpList on every bind, so setTrumpData changes
                // appear when the list redraws.
                case 0:
                    if (trumpList.size() == 0) {
                        if (trumpAdapter != null) {
                            trumpAdapter.clearItems();
                            trumpAdapter.refresh();
                        }
                        holder.divider.setVisibility(View.GONE);
                    } else {
                        if (trumpAdapter != null && holder != null) {
                            holder.divider.setVisibility(View.GONE);
                            trumpAdapter.updateItems(trumpList, true);
                            trumpAdapter.refresh();
                        }
                    }
                    break;
            }

            return view;
        }
    }
    /**
     * Shared by the ad pager and every banner view built in getView.
     */
    protected View.OnClickListener clickListener;
    /**
     * Pages for AdPagerAdapter; rebuilt whenever an ad column is inflated.
     */
    protected List<View> adViews ;
    /**
     * Read by AdPagerAdapter for its page count and for the position-to-view modulo.
     */
    protected int adCount = 0;
    public interface ItemClickListener extends OnItemClickListener<RoomNode> {
    }

    @Override
    public void onHeaderAttached(View header) {

    }

    /**
     * No position is pinned, so onHeaderAttached has nothing to attach.
     */
    @Override
    public boolean isPinnedPosition(int position) {
        return false;
    }

    protected class AdPagerAdapter extends PagerAdapter {

        /**
         * Any adCount other than 1 gives Integer.MAX_VALUE pages, the endless range the position
         * modulo folds back onto adViews.
         */
        @Override
        public int getCount() {
            return adCount == 1 ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Left empty so banner views stay attached to the pager; instantiateItem detaches and
         * reattaches them itself.
         */
        @Override
        public void destroyItem(View container, int position, Object objec) {

        }

        @Override
        public Object instantiateItem(View container, int position) {
            if (adCount == 0) {
                return null;
            }

            // Example: with adCount 3, position 301 maps to view 1.
            int index = 0;
            if (adCount > 0) {
                index = position % adCount;
            }

            // The same view instance serves many positions, so it is removed from its current
            // place before being added, since a view can have only one parent; errors are printed
            // and the view is still returned.
            try{
                ((ViewPager) container).removeView(adViews.get(index));
                ((ViewPager) container).addView((CornerImageView) adViews.get(index), 0);
            }catch (Exception e){
                e.printStackTrace();
            }

            return adViews.get(index);
        }
    }


    /**
     * Only the fields for the view type that was inflated are set; the rest stay null.
     */
    class ColumnHolder {
        ProgressBar loadingProgress;
        TextView loadingText;
        ProgressBar loadFailProgress;
        TextView loadFailText;
        GridView gridView;
        View divider;

        RelativeLayout adContainer;
        View adDivider;
        CustomViewPager adPager;
        CustomIndicator indicator;
        RelativeLayout lineLayout;
    }

}
