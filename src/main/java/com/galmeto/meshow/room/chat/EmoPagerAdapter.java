/*
 * Feeds the emoticon ViewPager and builds each page on demand from a list of page groups. Pages in
 * the first group are static emoticon grids backed by EmoGridAdapter, and pages in later groups
 * are grids of user cards backed by EmoGifAdapter. EmoScroller supplies the groups, the file names
 * and the total page count before any page is built. A tapped cell is sent to the click callback
 * either as type 0 with the emoticon name or as type 1 with the card's nickname and the card.
 */
package com.galmeto.meshow.room.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.UserCard;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.sns.PendingRequestQueue;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class EmoPagerAdapter extends PagerAdapter {

    /**
     * Set from EmoScroller.setEmoScrollerHeight, and used as the available height when sizing grid
     * rows.
     */
    private int itemWidth;
    private String[] emoFiles;
    private final static String TAG = EmoPagerAdapter.class.getSimpleName();
    private Context context;
    private CustomDialog.AlertDialogBuilder loader;
    private int currentFaceId;
    private RoomCallbacks.EmoClickCallback clickListener;
    private int totalCount;
    private ArrayList<EmoScroller.EmoPageInfo> countList = new ArrayList<>();
    /**
     * Bitmaps of static emoticon cells, shared by every EmoGridAdapter page so that decoded images
     * outlive a rebuilt page.
     */
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    private SparseArray<ProgressBar> progressBars = new SparseArray<>();

    public EmoPagerAdapter(Context context) {
        super();
        this.context = context.getApplicationContext();
    }

    public void setItemWidth(int relaHeight) {
        this.itemWidth = relaHeight;
    }

    @Override
    public int getCount() {
        return totalCount;
    }

    public void setTotalCount(int count) {
        DebugLog.info(TAG, "set count =" + count);
        this.totalCount = count;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        DebugLog.info(TAG, "destroyItem position=" + position);
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Clears and drops every collection, flushes the pending requests and dismisses the loader.
     * Fields end up null, so the adapter must not be used after this call.
     */
    void release() {
        countList.clear();
        countList = null;
        bitmapCache.clear();
        bitmapCache = null;
        progressBars.clear();
        progressBars = null;
        emoFiles = null;
        resourceHolder.flushRequests();
        resourceHolder = null;
        if (loader != null) {
            if (loader.isShowing()) {
                loader.dismiss();
            }
            loader = null;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager discard and rebuild every page on
        // notifyDataSetChanged, which EmoScroller.refresh calls after the counts change.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final View container, final int position) {
        DebugLog.info(TAG, "position=" + position
                + ",emoCountList.size()=" + countList.size());

        View view = null;
        // the first group holds the static emoticon pages, later groups the vip pages
        for (int index = 0; index < countList.size(); index++) {
            // The first group's pages start at 0, so position also serves as the static page index
            // passed to EmoGridAdapter.
            if (index == 0 && position < countList.get(0).getEndPage()) {
                int faceId = countList.get(index).getStartPage();
                currentFaceId = faceId;
                final GridView gridView = new GridView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                gridView.setBackgroundColor(context.getResources().getColor(R.color.kk_background_white));
                gridView.setLayoutParams(params);
                gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                gridView.setNumColumns(6);
                int padding = (int) (AppConfig.density * 8);
                gridView.setPadding(padding, padding, padding, padding);
                // Rows share the height left after 16 dp of top and bottom padding, split over 3
                // rows, minus 1 dp. Example: 200 px at density 2 gives (200 − 32) / 3 − 2 = 54 px.
                int height = (int) ((itemWidth - 16.0F * AppConfig.density) / 3.0F - 1.0F * AppConfig.density);
                final EmoGridAdapter adapter = new EmoGridAdapter(context, emoFiles, position, bitmapCache, height);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                        String str = adapter.getEmoName(index);
                        DebugLog.info(TAG, "onItemClick->" + str);
                        if (EmoPagerAdapter.this.clickListener != null) {
                            EmoPagerAdapter.this.clickListener.onEmoSelected(0, str, null);
                        }
                    }
                });
                gridView.setAdapter(adapter);
                ((ViewPager) container).addView(gridView);
                view = gridView;
                break;
            }
            // If position lies past the first group, index jumps to 1, so the check below uses
            // group 0's end as its lower bound. The loop then moves on to groups 2, 3 and so on.
            if (index == 0) {
                index++;
            }
            if ((position >= countList.get(index - 1).getEndPage()) && position < countList.get(index).getEndPage()) {
                int faceId = countList.get(index).getStartPage();
                currentFaceId = faceId;
                DebugLog.info(TAG, "init view faceId=" + faceId);
                // The page index passed on is counted from the start of the group. Example: if
                // group 0 ends at 3, position 4 builds card page 1.
                view = createEmoPage(position - countList.get(index - 1).getEndPage());
                ((ViewPager) container).addView(view);
                break;
            }
        }
        // When no group holds the position, an empty View is returned, and it is not added to the
        // container.
        if (view == null) {
            DebugLog.error(TAG, "error add empty view");
            view = new View(context);
        }
        return view;
    }

    /**
     * Its requests are flushed in release before the field is dropped.
     */
    private PendingRequestQueue resourceHolder = new PendingRequestQueue();

    private View createEmoPage(int index) {
        final View convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_vip_emo_page_item, null);
        final GridView vipGrid = (GridView) convertView.findViewById(R.id.vip_grid);
        vipGrid.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        vipGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        vipGrid.setNumColumns(4);
        int padding = (int) (AppConfig.density * 8);
        vipGrid.setPadding(padding, padding, padding, padding);
        // Card rows split the same padded height over 2 rows instead of 3. With the example above
        // this gives (200 − 32) / 2 − 2 = 82 px.
        int height = (int) ((itemWidth - 16.0F * AppConfig.density) / 2.0F - 1.0F * AppConfig.density);
        final EmoGifAdapter adapter = new EmoGifAdapter(context, index, height);
        vipGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                UserCard card = adapter.getEmo(index);
                if (EmoPagerAdapter.this.clickListener != null) {
                    // A missing card is sent as an empty name with a null card.
                    EmoPagerAdapter.this.clickListener.onEmoSelected(1, (card == null ? "" : card.getNickname()), card);
                }
            }
        });
        vipGrid.setAdapter(adapter);
        return convertView;
    }


    void setCountList(ArrayList<EmoScroller.EmoPageInfo> countList) {
        this.countList = countList;
    }

    void setEmoFiles(String[] emoFiles) {
        this.emoFiles = emoFiles;
    }

    public void setClickListener(RoomCallbacks.EmoClickCallback clickPacksListener) {
        this.clickListener = clickPacksListener;
    }
}
