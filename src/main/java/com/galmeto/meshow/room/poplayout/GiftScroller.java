/*
 * Shows one gift category as a paged grid of eight gifts per page, inside a ViewPager that wraps
 * around, with a row of dots marking the page. After layout inflation binds the child views,
 * setGifts copies a category into the shared gift list and calls refreshGifts, which builds a
 * fresh GiftPagerAdapter. That adapter gives each page a GridView backed by a GiftAdapter over an
 * eight-gift slice of that same list. The selected gift and the real page index live in the
 * GiftState singleton, which every page reads when it binds. A tap writes the selection there and
 * then redraws every cached page, so only one cell is highlighted.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cache.ConfigMap;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftState;
import com.galmeto.kkcommon.room.gift.GiftTask;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.RoundProgressBar;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 礼物控件。
 */
public class GiftScroller extends RelativeLayout {

    private final String logTag = GiftScroller.class.getSimpleName();

    /**
     * Pager position of the real page on screen, which is GiftState offset + 1. The page-cache
     * lookups use it as a key.
     */
    private int currentPage;                            // 当前页
    /**
     * The single backing list that every page adapter slices. setGifts refills it in place and
     * never replaces it.
     */
    private ArrayList<Gift> gifts;                      // 某一礼物分类的礼物列表

    private TextView tipText;
    private GiftPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private LinearLayout indexLayout;

    private long roomId;
    private int sourceId;

    /**
     * When a category has the special type id and contains the special gift id, tipText is shown
     * and later moved next to that gift's cell.
     */
    private int specialGiftId = 40000967;
    private int specialGiftType = 6;
    private boolean hasSpecialGift = false;
    /**
     * Index of the special gift within its page grid, recorded by the last bind that met it, or -1
     * if none has been bound yet.
     */
    private int specialGiftPosition = -1;

    private TextView noDataText;

    private GiftPop.GiftSelectListener touchGiftListener;
    private OnPreClickListener preClickListener;
    private OnRedIconListener redIconListener;
    private OnGiftLongClickListener longClickListener;

    /**
     * Assigned only by the constructor that takes an AttributeSet, which is the one layout
     * inflation calls.
     */
    private Context context;

    public GiftScroller(Context context) {
        super(context);
        DebugLog.info(logTag, "GiftScroller1");
    }

    public GiftScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        DebugLog.info(logTag, "GiftScroller2");
        this.context = context;
    }

    public void setTouchGiftListener(GiftPop.GiftSelectListener listener) {
        touchGiftListener = listener;
    }

    public void setOnPreClickListener(OnPreClickListener listener) {
        preClickListener = listener;
    }

    public void setOnCleanRedIconListener(OnRedIconListener listener) {
        redIconListener = listener;
    }

    public void setOnLongClickListener(OnGiftLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Finds the pager, dot row and tip label in the inflated layout. setGifts and refreshGifts use
     * these views, so they must run after inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DebugLog.info(logTag, "onFinishInflate");
        gifts = new ArrayList<Gift>();
        viewPager = (ViewPager) this.findViewById(R.id.scroller);
        indexLayout = (LinearLayout) this.findViewById(R.id.idx_layout);
        tipText = (TextView) this.findViewById(R.id.kk_vr_private_gift_tip_tv);
    }

    /**
     * 设置礼物
     */
    public void setGifts(GiftCategory category, boolean isFirstTab, long roomId, int sourceId, boolean resetPage, boolean reset) {
        // Red marks are cleared on the page being left before the list is refilled, while the old
        // page adapters still see the old contents.
        if (resetPage) {
            clearRedIconsOfCurrentPage();
        }
        this.roomId = roomId;
        this.sourceId = sourceId;
        if (category.getGifts() != null)
            DebugLog.info(logTag, "setGifts:" + category.getGifts().size());
        // In the special category, hasSpecialGift makes each new page register a layout listener
        // that positions tipText. Any other category hides the tip.
        if (category.getId() == specialGiftType) {
            hasSpecialGift = true;
            if (category.getGifts() != null)
                for (Gift gift : category.getGifts()) {
                    if (gift.getId() == specialGiftId) {
                        tipText.setVisibility(View.VISIBLE);
                    }
                }
        } else {
            hasSpecialGift = false;
            tipText.setVisibility(View.GONE);
        }

        // The list is refilled in place so that existing references to it stay the same object.
        if (gifts != null && category != null && category.getGifts() != null) {
            gifts.clear();
            gifts.addAll(category.getGifts());
        }
        // Switching to any tab other than the first drops the current selection.
        if (!isFirstTab)
            GiftState.getInstance().current = null;

        // On a page reset, a selection is kept only if the stock category still owns that gift, or
        // if there is no stock category.
        if (resetPage && GiftState.getInstance().current != null) {
            GiftCategory stockCategory = GiftManager.getInstance().getStockCategory();
            if (stockCategory != null && !stockCategory.hasOwnedGift(GiftState.getInstance().current.getId())) {
                GiftState.getInstance().current = null;
            }
        }

        refreshGifts(category, isFirstTab, reset);
    }

    /**
     * 清除礼物及适配器
     */
    public void clear() {
        // Detaching the adapter first stops the pager from asking for pages while the cache is
        // released and its child views are removed.
        if (viewPager != null) {
            viewPager.setAdapter(null);
            if (pagerAdapter != null) {
                pagerAdapter.clearPages();
            }
            viewPager.removeAllViews();
        }
        if (gifts != null) {
            gifts.clear();
        }
        GiftState.getInstance().current = null;
    }

    /**
     * 刷新礼物
     */
    private void refreshGifts(GiftCategory category, boolean isFirstTab,boolean reset) {
        if (gifts == null) {
            return;
        }
        DebugLog.info(logTag, "mViewPager has " + viewPager.getChildCount() + " children");

        int giftSize = gifts.size();

        DebugLog.info(logTag, "giftSize=" + giftSize);

        // An empty category shows a centered message label, created once on first need and reused
        // afterwards.
        if (giftSize > 0) {
            if (noDataText != null) {
                noDataText.setVisibility(View.GONE);
            }
        } else {
            if (noDataText == null) {
                noDataText = new TextView(context);
                noDataText.setTextColor(context.getResources().getColor(R.color.kk_EDEDED));
                noDataText.setTextSize(16);
                noDataText.setId(R.id.no_data);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                LayoutParams imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                addView(noDataText, params);
            }

            // A category with sort order 2 gets its own empty-state text. Every other category
            // gets the generic no-gift text.
            if (category.getSortOrder() == 2) {
                noDataText.setText(context.getString(R.string.kk_attention_none_prompt_lucky));
            } else {
                noDataText.setText(context.getString(R.string.kk_room_gift_none));
            }
            noDataText.setVisibility(View.VISIBLE);
        }

        int pageCount;

        // Rounds the page count up to fit eight gifts per page. For example, 20 gifts gives 20 % 8
        // = 4, so 20 / 8 + 1 = 3 pages, and 0 gifts gives 0 pages.
        if (giftSize % 8 == 0) {
            pageCount = giftSize / 8;
        } else {
            pageCount = giftSize / 8 + 1;
        }

        DebugLog.info(logTag, "pageCount=" + pageCount);

        // The old adapter is detached before a new one is built for the current list, so no stale
        // page views stay in use.
        viewPager.setAdapter(null);

        pagerAdapter = new GiftPagerAdapter();
        pagerAdapter.setPageCount(pageCount);
        viewPager.setAdapter(pagerAdapter);

        // Pager positions 0 and count - 1 are edge copies of the last and first real pages. This
        // listener maps them back to real positions and keeps the dots, GiftState offset and
        // currentPage in sync.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                DebugLog.info(logTag, "onPageSelected:" + position);
                // curIdx is the zero-based real page index before this change.
                int curIdx = GiftState.getInstance().offset;
                // Edge copies map to their real pager positions. With 3 pages the count is 5, so
                // position 4 becomes 1 (the first page) and position 0 becomes 3 (the last page).
                if (position == pagerAdapter.getCount() - 1) {
                    position = 1;
                } else if (position == 0) {
                    position = pagerAdapter.getCount() - 2;
                }
                DebugLog.info(logTag, "curIdx:" + curIdx + " ==>onPageSelected:" + position);
                // This returns when nothing really changed, such as the silent jump from an edge
                // copy to its real page after scrolling settles.
                if (position - 1 == curIdx) return;

                int idxLayoutSize = indexLayout.getChildCount();

                // Dots are swapped only when both indexes fall inside the dot row. Otherwise the
                // indexes are logged and the dots are left alone.
                if (position - 1 < idxLayoutSize && curIdx < idxLayoutSize) {
                    ImageView oldDot = (ImageView) indexLayout.getChildAt(curIdx);
                    ImageView newDot = (ImageView) indexLayout.getChildAt(position - 1);
                    oldDot.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
                    newDot.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
                } else {
                    DebugLog.error(logTag, "idxLayoutSize:" + idxLayoutSize);
                    DebugLog.error(logTag, "desIdx:" + position);
                    DebugLog.error(logTag, "curIdx:" + curIdx);
                }
                GiftState.getInstance().offset = position - 1;
                // currentPage still holds the page being left here, so this clears the red marks
                // of that page before currentPage moves to the new one.
                clearRedIconsOfCurrentPage();
                currentPage = GiftState.getInstance().offset + 1;

                if (longClickListener != null) {
                    longClickListener.onPageChanged();
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When scrolling settles, the pager jumps without animation to
                // the real position offset + 1. If the user stopped on an edge copy, this moves
                // the view onto the real page, so the loop looks seamless.
                if (pagerAdapter.getCount() != 0) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        viewPager.setCurrentItem(GiftState.getInstance().offset + 1, false);
                    }
                }

            }
        });

        // The opening page depends on the tab: the first tab always starts at real page 0, a reset
        // restores savedOffset, and otherwise the current offset is kept. Each choice is shifted
        // by 1 for the leading edge copy.
        currentPage = 1;
        if (isFirstTab) {
            GiftState.getInstance().offset = 0;
            viewPager.setCurrentItem(GiftState.getInstance().offset + 1, false);
        } else {
            if (reset) {
                viewPager.setCurrentItem(GiftState.getInstance().savedOffset + 1, false);
                GiftState.getInstance().offset = GiftState.getInstance().savedOffset;
            } else {
                viewPager.setCurrentItem(GiftState.getInstance().offset + 1, false);

            }
        }

        // currentPage is recomputed from the offset the branch above settled on.
        currentPage = GiftState.getInstance().offset + 1;

        // The dots are rebuilt after the offset is final, so the selected dot matches the page on
        // screen.
        resetIndexLayout(pageCount);

        if (longClickListener != null) {
            longClickListener.onPageChanged();
        }
    }

    /**
     * Redraws the grid at pager position currentPage, if that page has been built.
     */
    public void refreshCurrentPage() {
        if (pagerAdapter != null) {
            pagerAdapter.refreshPage(currentPage);
        }
    }

    /**
     * Clears the custom marks of the gifts on the page at currentPage. The red-icon listener hears
     * about it once no marked gift is left in the category.
     */
    public void clearRedIconsOfCurrentPage() {
        if (pagerAdapter != null) {
            pagerAdapter.clearRedIconsOnPage(currentPage);
        }
    }

    /**
     * Clicks the first cell of the last real page, if that page's grid has already bound its first
     * row.
     */
    public void selectFirstOfLastPage() {
        if (pagerAdapter != null) {
            pagerAdapter.selectFirstOfLastPage();
        }
    }

    /**
     * 根据分页数重置索引布局
     */
    private void resetIndexLayout(int pageCnt) {
        // The dot row is resized to pageCnt, with the dot at GiftState offset selected. A single
        // page hides the dots but keeps their space.
        int idxLayoutSize = indexLayout.getChildCount();
        DebugLog.info(logTag, "reSetIdxLayout:" + idxLayoutSize + "->" + pageCnt);
        ImageView dot;
        if (pageCnt == 1) {
            indexLayout.setVisibility(View.INVISIBLE);
        } else {
            indexLayout.setVisibility(View.VISIBLE);
            // Extra dots are removed from the end. For example, 5 dots and 3 pages removes 2. With
            // 0 pages this branch removes every dot.
            if (pageCnt < idxLayoutSize) {
                for (int i = idxLayoutSize - pageCnt; i > 0; i--) {
                    indexLayout.removeViewAt(indexLayout.getChildCount() - 1);
                }
                idxLayoutSize = indexLayout.getChildCount();
                DebugLog.info(logTag, "now pageCount = " + idxLayoutSize);
                for (int i = 0; i < idxLayoutSize; i++) {
                    dot = (ImageView) indexLayout.getChildAt(i);
                    if (i == GiftState.getInstance().offset) {
                        dot.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
                    } else {
                        dot.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
                    }
                }
            } else {
                // Existing dots are reused and missing ones appended, so 2 dots and 4 pages adds 2
                // new dots.
                for (int i = 0; i < pageCnt; i++) {
                    if (i >= idxLayoutSize) {
                        dot = getIdxLayoutDot();
                        indexLayout.addView(dot);
                    } else {
                        dot = (ImageView) indexLayout.getChildAt(i);
                    }
                    if (i == GiftState.getInstance().offset) {
                        dot.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
                    } else {
                        dot.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
                    }
                }
            }
        }
    }

    /**
     * 获取索引点
     */
    private ImageView getIdxLayoutDot() {
        // Sets a 5 dp margin on each side, scaled by screen density. The caller picks the dot
        // image.
        int margin = (int) (5 * AppConfig.density);
        ImageView dot = new ImageView(context);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgParams.setMargins(margin, 0, margin, 0);
        dot.setLayoutParams(imgParams);
        return dot;
    }

    /**
     * 礼物适配器。
     */
    private class GiftAdapter extends BaseAdapter {

        private final String logTag = "GiftAdapter";
        private int count = 0;
        private List<Gift> gifts;
        private View firstView;

        /**
         * Binds page number index to gifts 8 * index up to 8 * (index + 1), capped at the list
         * size. For example, index 2 with 20 gifts takes items 16 to 19.
         */
        GiftAdapter(int index) {
            final int fromIdx = 8 * index;
            final int toIdx = Math.min(GiftScroller.this.gifts.size(), 8 * (index + 1));
            DebugLog.info(logTag, "subList = " + fromIdx + "->" + toIdx);
            // subList returns a view backed by the outer list, not a copy, so custom-flag changes
            // and refills show through it.
            this.gifts = GiftScroller.this.gifts.subList(fromIdx, toIdx);
            count = this.gifts.size();
            DebugLog.info(logTag, "mCount = " + count);

            // Collects the ids of custom (red-marked) gifts on this page and reports them once,
            // when the page adapter is created. Here the bare name gifts means this page's slice.
            ArrayList<Integer> v = new ArrayList<Integer>();
            boolean changed = false;

            for (Gift gift : gifts) {
                for (Gift giftTmp : GiftScroller.this.gifts) {
                    if (giftTmp.equals(gift) && giftTmp != null && giftTmp.isCustom()) {
                        v.add(giftTmp.getId());
                        changed = true;
                    }
                }
            }

            if (changed && redIconListener != null)
                redIconListener.onRedIconsAdded(v);
        }

        /**
         * 清楚所有的新角标
         */
        public boolean clearNewMarks() {
            // Returns false with no change when either the page slice or the full list is empty.
            if (gifts == null || gifts.size() == 0 || GiftScroller.this.gifts == null || GiftScroller.this.gifts.size() == 0)
                return false;

            boolean changed = false;
            boolean clear = true;
            // Clears the custom flag on every gift in the full list that equals a gift on this
            // page. clear stays true only if no gift in the category is still marked after that.
            for (Gift gift : GiftScroller.this.gifts) {
                for (Gift giftTmp : gifts) {
                    if (gift.equals(giftTmp) && gift != null && gift.isCustom()) {
                        gift.setCustom(false);
                        changed = true;
                    }
                }

                if (gift != null && gift.isCustom()) {
                    clear = false;
                }
            }
            if (changed) {
                notifyDataSetChanged();
            }
            // The cleared callback fires only when the whole category has no marks left, not just
            // this page. The return value says whether any flag was changed.
            if (clear && redIconListener != null)
                redIconListener.onRedIconsCleared();
            return changed;
        }


        /**
         * firstView is the row last bound at position 0. It is null if that row was never bound or
         * release was called.
         */
        public void clickFirst() {
            if (firstView != null) {
                firstView.performClick();
            }

        }

        @Override
        public int getCount() {
            return count;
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
         * Recycles rows through a view holder. Each bind resets the state-dependent views first,
         * then applies the task, corner mark, price and selection rules for the gift at this
         * position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            GiftViewHolder viewHolder;
            DebugLog.info(logTag, "getView:" + position + " mSelectGift=" + GiftState.getInstance().current);
            // Listeners are attached only when a row is inflated. They read the gift from the view
            // tag, which is rewritten on every bind, so a recycled row acts on its current gift.
            if (convertView == null) {
                viewHolder = new GiftViewHolder();
                convertView = LayoutInflater.from(GiftScroller.this.context).inflate(R.layout.kk_room_pop_gift_item, parent, false);
                viewHolder.root = (RelativeLayout) convertView.findViewById(R.id.pop_gift_item_root);
                viewHolder.selectFrame = (RelativeLayout) convertView.findViewById(R.id.select_img);
                viewHolder.thumbFrame = (FrameLayout) convertView.findViewById(R.id.gift_thumb_fl);
                viewHolder.thumb = (ImageView) convertView.findViewById(R.id.gift_thumb);
                viewHolder.thumbCircle = (CircleImageView) convertView.findViewById(R.id.gift_thumb_circle);
                viewHolder.thumbMask = (ImageView) convertView.findViewById(R.id.gift_thumb_mask);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.gift_name);
                viewHolder.priceText = (TextView) convertView.findViewById(R.id.gift_price);
                viewHolder.cornerMark = (ImageView) convertView.findViewById(R.id.gift_corner_mark);
                viewHolder.bangCornerMark = (ImageView) convertView.findViewById(R.id.bang_corner_mark);
                viewHolder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.gift_progress);
                viewHolder.thumbCircleMask = (TextView) convertView.findViewById(R.id.gift_thumb_circle_mask);
                viewHolder.redIcon = (ImageView) convertView.findViewById(R.id.red_icon);
                viewHolder.waitShadow = (TextView) convertView.findViewById(R.id.wait_gift_shadow);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DebugLog.info(logTag, "onClick");
                        // The first tap ever shows a one-time tip, kept in ConfigMap under
                        // gift_item_clicked so it is not shown again.
                        if (null == ConfigMap.getInstance().getValue("gift_item_clicked")) {
                            CommonUtil.showToastByRes(R.string.room_gift_long_click_tip);
                            ConfigMap.getInstance().saveValue("gift_item_clicked", "1");
                        }

                        Gift gift = (Gift) v.getTag(R.string.kk_room_gift_pop_tag);

                        onGiftClick(gift);


                        if (longClickListener != null) {
                            longClickListener.onGiftClick(position, gift);
                        }

                    }

                });
                // A long press is consumed only for a gift with an animation URL while a listener
                // is set. Otherwise it returns false, so the normal click still fires.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (null == longClickListener) {
                            return false;
                        }
                        final Gift gift = (Gift) v.getTag(R.string.kk_room_gift_pop_tag);
                        // The listener is told before onGiftClick runs, so it sees the gift before
                        // it becomes the selection.
                        if (gift == null || TextUtils.isEmpty(gift.getAnimUrl())) {
                            return false;
                        }
                        longClickListener.onGiftLongClick(position, gift);

                        onGiftClick(gift);

                        return true;
                    }
                });
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GiftViewHolder) convertView.getTag();
            }

            // The row bound at position 0 is remembered so clickFirst can click it.
            if (position == 0) {
                firstView = convertView;
            }

            Gift gift = gifts.get(position);

            convertView.setTag(R.string.kk_room_gift_pop_tag, gift);

            // Recycled rows may still show a previous gift's state, so progress, circle thumb,
            // circle mask and wait shadow are reset before the rules below.
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.thumbCircle.setVisibility(View.GONE);
            viewHolder.thumb.setVisibility(View.VISIBLE);
            viewHolder.thumbCircleMask.setVisibility(View.GONE);
            viewHolder.waitShadow.setVisibility(View.GONE);
            boolean hasCircle = false;
            boolean hasProgress = false;
            convertView.setClickable(true);
            // Only task gifts have stock counts, so the red mark, disabled mask, progress ring and
            // wait shadow apply to them alone.
            if (gifts.get(position) != null && gifts.get(position) instanceof GiftTask) {
                final GiftTask task = (GiftTask) gifts.get(position);

                // 显示角标
                if (task.isCustom()) {
                    viewHolder.redIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.redIcon.setVisibility(View.GONE);
                }

                // An empty stock disables the cell and shows a mask, unless free-gift mode is on.
                // The mask reads "used up" when playedCount has reached a positive maxCount, shows
                // a countdown while seconds remain, and is blank otherwise.
                if (task.getCount() == 0) {
                    if(AppSettings.getInstance().isFreeGiftMode()){
                        convertView.setClickable(true);
                        viewHolder.thumbCircleMask.setVisibility(View.GONE);
                        hasCircle = false;
                    }else{
                        convertView.setClickable(false);
                        viewHolder.thumbCircleMask.setVisibility(View.VISIBLE);
                        hasCircle = true;
                    }
                    if (task.getPlayedCount() == task.getMaxCount() && task.getPlayedCount() > 0) {
                        viewHolder.thumbCircleMask.setText(context.getString(R.string.kk_room_gift_activity_null));
                    } else if (task.getRemainingSeconds() > 0) {
                        viewHolder.thumbCircleMask.setText(context.getString(R.string.kk_room_gift_activity_last_time, String.valueOf(task.getRemainingSeconds())));
                    } else {
                        viewHolder.thumbCircleMask.setText("");
                    }
                }else{
                    convertView.setClickable(true);
                    viewHolder.thumbCircleMask.setVisibility(View.GONE);
                    hasCircle = false;
                }

                // 体验卡进度
                if (task.getPlayedCount() < task.getMaxCount() && task.getCount() < task.getMaxRuns() && task.isRepeatable() && !AppSettings.getInstance().isFreeGiftMode()) {
                    // The progress ring is shown only for a repeatable task with plays left, runs
                    // below maxRuns and free-gift mode off.
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    hasProgress = true;
                    viewHolder.progressBar.setProgress((int) task.getProgress());
                }

                // This is the same free-activity test that onGiftClick uses, so these cells stay
                // clickable and send the stock-selection callback. The blank mask appears only
                // when login is not required.
                if (task.isRepeatable() && task.getDuration() == 0 && task.getMaxCount() == 0 && task.getCount() == 0 && !TextUtils.isEmpty(task.getKey())) { // 免费活动
                    if (!CommonSettings.getInstance().isLoginRequired()) {
                        viewHolder.thumbCircleMask.setVisibility(View.VISIBLE);
                        viewHolder.thumbCircleMask.setText("");
                        hasCircle = true;
                    }
                    convertView.setClickable(true);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    hasProgress = false;
                }

                // 未统计数量
                if (task.getCount() > 0) {
                    // With no stock but a positive lastUpdate, a shadow covers the cell and
                    // disables it. This rule runs last, so it overrides clickability set above.
                    viewHolder.waitShadow.setVisibility(View.GONE);
                } else if (task.getLastUpdate() > 0) {
                    viewHolder.waitShadow.setVisibility(View.VISIBLE);
                    convertView.setClickable(false);
                } else {
                    viewHolder.waitShadow.setVisibility(View.GONE);
                }
            }

            // A visible mask or progress ring switches the cell from the square thumb to the
            // circular one. Both get the same image below, so either one is ready.
            if (!hasCircle && !hasProgress) {
                viewHolder.thumbCircle.setVisibility(View.GONE);
                viewHolder.thumb.setVisibility(View.VISIBLE);
            } else {
                viewHolder.thumbCircle.setVisibility(View.VISIBLE);
                viewHolder.thumb.setVisibility(View.GONE);
            }

            String thumbUrl = GiftManager.getInstance().getIconUrl(gift.getId());
            DebugLog.info(logTag, "thumbUrl=" + thumbUrl);
            Glide.with(context).load(thumbUrl).asBitmap().placeholder(R.drawable.kk_combo_default_gift).error(R.drawable.kk_combo_default_gift).into(viewHolder.thumb);
            Glide.with(context).load(thumbUrl).asBitmap().placeholder(R.drawable.kk_combo_default_gift).error(R.drawable.kk_combo_default_gift).into(viewHolder.thumbCircle);

            String cornerUrl = null;
            // A corner badge image is loaded only when the gift has a nonzero priority that
            // GiftManager reports as available.
            if (gift.getPriority() != 0 && GiftManager.getInstance().isGiftAvailable(gift.getPriority())) {
                cornerUrl = GiftManager.getInstance().getName(gift.getPriority());
            }
            viewHolder.cornerMark.setVisibility(View.GONE);
            viewHolder.bangCornerMark.setVisibility(View.GONE);
            if (cornerUrl != null) {
                viewHolder.cornerMark.setVisibility(View.VISIBLE);
                Glide.with(context).load(cornerUrl).asBitmap().into(viewHolder.cornerMark);

            }

            viewHolder.nameText.setText(gift.getName());

            // The gift's price value is passed to the etag limit check. When it matches, the
            // row is masked, and clicking it opens the limit dialog instead of selecting the gift.
            int belong = gift.getBelong();
            // The mask set here also blocks the selection highlight below.
            if (belong > 0 && RoomCommonUtils.isETagLimited(belong)) {
                viewHolder.thumbMask.setVisibility(View.VISIBLE);
            } else {
                viewHolder.thumbMask.setVisibility(View.GONE);
            }

            if (gift instanceof GiftTask) {
                final GiftTask task = (GiftTask) gift;

                viewHolder.priceText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
                // For tasks the price line shows a free label when free-gift mode is on and the
                // task is repeatable. Otherwise it shows count + lastUpdate after the quantity
                // label.
                if(AppSettings.getInstance().isFreeGiftMode() && task.isRepeatable()){
                    viewHolder.priceText.setText(context.getString(R.string.kk_room_gift_free));
                }else{
                    viewHolder.priceText.setText(context.getString(R.string.kk_send_gift_num) + (task.getCount() + task.getLastUpdate()));
                }
            } else {
                viewHolder.priceText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
                // Ordinary gifts pass rank and sortTime to formatPrice as the price pair.
                viewHolder.priceText.setText(formatPrice(gift.getRank(), gift.getSortTime()));
            }

            // A cell is highlighted only when it holds GiftState current and its limit mask is not
            // shown.
            if (gift.equals(GiftState.getInstance().current) && !viewHolder.thumbMask.isShown()) {
                viewHolder.selectFrame.setBackgroundResource(R.drawable.kk_room_pop_gift_select_bg);
                viewHolder.priceText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
            } else {
                viewHolder.selectFrame.setBackgroundResource(R.color.transparent);

                if (gift instanceof GiftTask) {
                    viewHolder.priceText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
                } else {
                    viewHolder.priceText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
                }

                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
            }
            // Records where the special gift sits in this page's grid, for the tip-positioning
            // layout listener.
            if (gift.getId() == specialGiftId) {
                specialGiftPosition = position;
            }
            convertView.setFocusable(true);
            return convertView;
        }

        private void onGiftClick(Gift gift) {
            // Quantity 0 or 1 notifies the select listener. Quantity 1 stops there without
            // changing the highlighted selection.
            if (gift != null && (gift.getQuantity() == 0 || gift.getQuantity() == 1)) {
                if (touchGiftListener != null) {
                    touchGiftListener.onGiftSelected(gift);
                }
                if (gift.getQuantity() == 1) {
                    return;
                }
            }
            // A free-activity task goes to the stock-selection callback and never becomes
            // GiftState current.
            if (gift != null && gift instanceof GiftTask) {
                GiftTask task = (GiftTask) gift;
                if (task.isRepeatable() && task.getDuration() == 0 && task.getMaxCount() == 0 && task.getCount() == 0 && !TextUtils.isEmpty(task.getKey())) { // 免费活动
                    touchGiftListener.onStockGiftSelected(task);
                    return;
                }
            }
            DebugLog.info(logTag, "onClick:" + gift);

            int belong = gift.getBelong();
            DebugLog.info(logTag, "belong = " + belong);
            // A gift whose belong value is limited opens the limit dialog. Any other gift becomes
            // the selection, and every cached page redraws so the old highlight disappears.
            if (belong > 0 && RoomCommonUtils.isETagLimited(belong)) {
                RoomCommonUtils.createGiftLimitDialog(context, belong, roomId);
                DebugLog.info(logTag, "return");
            } else {
                GiftState.getInstance().current = gift;
                pagerAdapter.notifyAllPages();
            }
        }

        /**
         * Drops the remembered first row when its page is cleared.
         */
        void release() {
            DebugLog.info(logTag, "destroy");
            firstView = null;
        }

        class GiftViewHolder {
            RelativeLayout root;
            RelativeLayout selectFrame;
            FrameLayout thumbFrame;
            ImageView thumb;
            CircleImageView thumbCircle;
            ImageView thumbMask;
            TextView nameText;
            TextView priceText;
            ImageView cornerMark;
            ImageView bangCornerMark;
            RoundProgressBar progressBar;
            TextView thumbCircleMask;
            ImageView redIcon;
            TextView waitShadow;
        }

        /**
         * 格式化价格
         */
        String formatPrice(int rank, long price) {

            // Rank 2 switches both format strings to the diamond variants. The amount rules below
            // are the same for either.
            int priceW = R.string.kk_gift_price_w;
            int priceId = R.string.kk_gift_price;
            if (rank == 2) {
                priceW = R.string.kk_gift_diamond_price_w;
                priceId = R.string.kk_gift_diamond_price;
            }

            String name = null;
            // Below 10000 the amount is shown whole with the short format. From 10000 up it uses
            // the ten-thousands format.
            if (price >= (10 * 1000)) {
                // Exact multiples have no decimals, so 50000 becomes "5".
                if (price % 10000 == 0) {
                    name = context.getString(priceW, String.valueOf(price / 10000));
                } else if (price == 131400) {
                    name = context.getString(priceW, String.valueOf(((float) price) / 10000));
                } else {
                    // Other amounts round to one decimal. Locale.US forces a '.' separator so
                    // parseFloat can read the text back. 15600 becomes "1.6", and 99990 rounds to
                    // "10.0", which is then shown as "10".
                    String str = String.format(Locale.US, "%.1f", (float) price / 10000);
                    float f = Float.parseFloat(str);
                    if (f == (int) f) {
                        name = context.getString(priceW, String.valueOf((int) f));
                    } else {
                        name = context.getString(priceW, str);
                    }
                }

            } else {
                name = context.getString(priceId, String.valueOf(price));
            }
            return name;

        }

    }

    /**
     * Serves pages for the wrap-around pager. With n > 1 pages it has n + 2 positions: position 0
     * mirrors the last page, positions 1 to n are the real pages, and n + 1 mirrors the first.
     */
    private class GiftPagerAdapter extends PagerAdapter {

        private final String logTag = "GiftPagerAdapter";

        /**
         * Page views keyed by pager position. An entry lasts until clearPages, because destroyItem
         * keeps it.
         */
        private HashMap<Integer, View> pages;
        private int pageCount;

        GiftPagerAdapter() {
            pages = new HashMap<Integer, View>();
        }

        public void clearPages() {
            if (pages != null) {
                for (Map.Entry<Integer, View> entry : pages.entrySet()) {
                    GridView grid = (GridView) entry.getValue().findViewById(R.id.pop_gift_grid_root);
                    if (grid.getAdapter() != null) {
                        ((GiftAdapter) grid.getAdapter()).release();
                    }
                }
                pages.clear();
            }
            // A page count of 0 makes getCount return 0, so a pager still holding this adapter
            // shows nothing.
            this.pageCount = 0;
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        /**
         * Redraws every cached page, edge copies included, so a selection change shows wherever
         * the same gift appears.
         */
        public void notifyAllPages() {
            for (Map.Entry<Integer, View> entry : pages.entrySet()) {
                GridView grid = (GridView) entry.getValue().findViewById(R.id.pop_gift_grid_root);
                if (grid.getAdapter() != null) {
                    ((GiftAdapter) grid.getAdapter()).notifyDataSetChanged();
                }
            }
        }

        public void refreshPage(int page) {
            // A single page lives at position 0 rather than 1, so the key is remapped.
            if (pageCount == 1) {
                page = 0;
            }
            View view = pages.get(page);
            if (view != null) {
                GridView grid = (GridView) view.findViewById(R.id.pop_gift_grid_root);
                if (grid != null && grid.getAdapter() != null) {
                    ((GiftAdapter) grid.getAdapter()).notifyDataSetChanged();
                }
            }
        }

        /**
         * The pages null check comes before any use. A page that was never built is skipped
         * without error.
         */
        public void clearRedIconsOnPage(int page) {
            if (pages == null)
                return;

            if (pageCount == 1) {
                page = 0;
            }
            View view = pages.get(page);
            if (view != null) {
                GridView grid = (GridView) view.findViewById(R.id.pop_gift_grid_root);
                if (grid != null && grid.getAdapter() != null) {
                    ((GiftAdapter) grid.getAdapter()).clearNewMarks();
                }
            }
        }

        /**
         * Delegates to the last real page's GiftAdapter.clickFirst.
         */
        public void selectFirstOfLastPage() {
            // The last real page sits at position pageCount, or at position 0 when there is a
            // single page.
            int last = pageCount == 1 ? 1 : pageCount + 1;
            View view = pages.get(last - 1);
            if (view != null) {
                GridView grid = (GridView) view.findViewById(R.id.pop_gift_grid_root);
                if (grid != null && grid.getAdapter() != null) {
                    ((GiftAdapter) grid.getAdapter()).clickFirst();
                }
            }
        }

        /**
         * With 0 pages the pager is empty, and a single page gets no edge copies, so it cannot
         * wrap.
         */
        @Override
        public int getCount() {
            return pageCount == 0 ? 0 : pageCount == 1 ? pageCount : pageCount + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Builds a page once per position and caches it. Later calls return the cached view
         * without adding it to the container again.
         */
        @Override
        @SuppressLint("InflateParams")
        public Object instantiateItem(final ViewGroup container, int position) {
            DebugLog.info(logTag, "instantiateItem:" + position);
            View view;
            final GridView grid;
            if (pages == null || pages.get(position) == null) {
                view = LayoutInflater.from(GiftScroller.this.context).inflate(R.layout.kk_room_pop_gift_grid_fk, null);
                grid = (GridView) view.findViewById(R.id.pop_gift_grid_root);
                // This chooses which slice a position shows. A single page always takes slice 0,
                // position 0 copies the last slice, position n + 1 copies the first, and the rest
                // take position - 1.
                if (pageCount == 1) {
                    grid.setAdapter(new GiftAdapter(0));
                } else if (position == 0) {
                    grid.setAdapter(new GiftAdapter(pageCount - 1));
                } else if (position == pageCount + 1) {
                    grid.setAdapter(new GiftAdapter(0));
                } else if (position == pageCount + 1) {
                    grid.setAdapter(new GiftAdapter(0));
                } else {
                    grid.setAdapter(new GiftAdapter(position - 1));
                }
                container.addView(view);

                // Tip positioning waits for a layout pass, because cell coordinates are known only
                // after the grid is laid out.
                if (hasSpecialGift) {
                    container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Nothing happens until the special gift has been bound somewhere. The
                            // listener stays registered until a matching grid child is found.
                            if (specialGiftPosition != -1) {
                                View item = grid.getChildAt(specialGiftPosition);
                                if (item == null) {
                                    return;
                                }
                                // Places the tip over the cell's right quarter, 20 px above its
                                // vertical middle. A cell at left 300 and width 160 gives a left
                                // margin of 300 + 160 - 40 = 420.
                                ViewGroup.LayoutParams para = tipText.getLayoutParams();
                                ((RelativeLayout.LayoutParams) para).leftMargin = item.getLeft() + item.getWidth() - item.getWidth() / 4;
                                ((RelativeLayout.LayoutParams) para).topMargin = item.getTop() + item.getHeight() / 2 - 20;
                                tipText.setLayoutParams(para);
                                container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
                }

                // Caching by position lets refreshPage, clearRedIconsOnPage and notifyAllPages
                // reach this grid later.
                pages.put(position, view);
            } else {
                view = pages.get(position);
            }
            return view;
        }

        /**
         * Only logs, so page views stay in the container and the cache, to be reused by
         * instantiateItem.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            DebugLog.info(logTag, "destroyItem:" + position);
        }

    }

    /**
     * Declares a pre-click check that returns true or false. The only reference shown here is the
     * stored listener field.
     */
    public interface OnPreClickListener {
        boolean canPreClick();
    }

    /**
     * Added reports the custom gift ids on a page when its adapter is created. Cleared fires once
     * no gift in the category is still marked.
     */
    public interface OnRedIconListener {
        void onRedIconsCleared();

        void onRedIconsAdded(ArrayList<Integer> ids);
    }

    /**
     * onPageChanged fires after each real page change and after every refresh. onGiftClick fires
     * after each tap, once the tap has been handled.
     */
    public interface OnGiftLongClickListener {
        void onGiftLongClick(int position, Gift gift);

        void onPageChanged();

        void onGiftClick(int position, Gift gift);
    }
}
