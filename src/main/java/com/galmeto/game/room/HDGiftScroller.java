/*
 * Presents a gift category as pages of six gifts, each a three-column GridView in a ViewPager,
 * with a row of index dots. setGifts copies the category's gifts into the gifts list, adjusts the
 * selection and calls refreshPages, which installs a new pager adapter, resets or restores the
 * page and resizes the dots. With two or more pages the adapter adds a copy of the last page in
 * front and of the first page at the end, and the page listener jumps back to the real page when
 * scrolling settles, so swiping wraps around. The selected gift and saved page are static, shared
 * by all instances until reset.
 */
package com.galmeto.game.room;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.game.room.dialog.ExitDialogs;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftTask;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HDGiftScroller extends LinearLayout {

    private static final String TAG = HDGiftScroller.class.getSimpleName();

    private ViewPager viewPager;
    private LinearLayout indexLayout;
    /**
     * Index of the shown real page, counted from 0; with wrap-around pages the ViewPager position
     * is one higher.
     */
    private int currentPage = 0;
    private long roomId;
    /**
     * Created in onFinishInflate and then reused; setGifts replaces its contents, and each
     * GiftAdapter reads a subList of it.
     */
    private ArrayList<Gift> gifts;
    /**
     * Static, so every instance shares one selection; reset clears it.
     */
    private static Gift selectedGift = null; //选取的礼物,供点击发出时获取
    /**
     * Also static; written by saveCurrentPage and read by refreshPages and isNeedShowSendAnim.
     */
    private static int savedPage = 0; //上一次保存的页面位置
    private GiftPagerAdapter pagerAdapter;
    private ImageView noDataView;
    /**
     * Screen coordinates of the clicked gift's thumbnail, taken with getLocationOnScreen at click
     * time.
     */
    private int selectedGiftIconX;
    private int selectedGiftIconY;
    private PreClickListener preClickListener;
    private GiftSelectListener giftSelectListener;

    private Context context;

    public HDGiftScroller(Context context) {
        super(context);
        this.context = context;
    }

    public HDGiftScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setRoomid(long roomId) {
        this.roomId = roomId;
    }

    /**
     * Returns the static selection, which may have been set through another instance.
     */
    public Gift getSelectedGift() {
        return selectedGift;
    }

    public boolean isNeedShowSendAnim() {
        // False until refreshPages has created the first adapter.
        return pagerAdapter != null ? pagerAdapter.isNeedShowSendAnim() : false;
    }

    public int getSelectedGiftIconX() {
        return selectedGiftIconX;
    }

    public int getSelectedGiftIconY() {
        return selectedGiftIconY;
    }

    public void setSelectedGift(Gift gift) {
        selectedGift = gift;
    }

    public void setGiftSelectListener(GiftSelectListener l) {
        giftSelectListener = l;
    }

    public void setOnPreClickListener(PreClickListener preClickListener) {
       this.preClickListener = preClickListener;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DebugLog.verbose(TAG, " >> onFinishInflate");
        // The list is created even in layout previews; the pager and the dot row are looked up
        // only outside them.
        gifts = new ArrayList<Gift>();

        if (isInEditMode()) return;

        // Requires children with ids scroller (a ViewPager) and idx_layout (a LinearLayout);
        // refreshPages and reSetIdxLayout rely on both.
        viewPager = (ViewPager) findViewById(R.id.scroller);
        indexLayout = (LinearLayout) findViewById(R.id.idx_layout);
        DebugLog.verbose(TAG, "onFinishInflate end");
    }

    public void refreshPages(GiftCategory category, boolean playGiftChange) {
        // gifts is null only before onFinishInflate has run.
        if (gifts == null) return;
        DebugLog.info(TAG, "mViewPager has " + viewPager.getChildCount() + " children");
        int giftSize = gifts.size();
        DebugLog.info(TAG, "giftSize=" + giftSize);
        // With no gifts, an image filling the view is shown. It is created once, with its picture
        // chosen from the category at that moment, and later empty categories only make it visible
        // again.
        if (giftSize <= 0) {
            // 不显示礼物
            if (noDataView == null) {
                noDataView = new ImageView(context);
                if (category.getId() == GiftManager.getInstance().giftTypeB) {
                    noDataView.setImageResource(R.drawable.kk_attention_none_prompt_lucky);
                } else {
                    noDataView.setImageResource(ResUtil.getDrawableId("kk_attention_none_prompt"));
                }
                noDataView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                noDataView.setId(R.id.no_data);
                RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                ivLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                this.addView(noDataView, ivLp);
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
        } else {
            if (noDataView != null) noDataView.setVisibility(View.GONE);
        }

        // Ceiling division by six gifts per page. Example: 13 gifts give 13 / 6 = 2, plus 1 for
        // the remainder, so 3 pages; 12 gifts give exactly 2; 0 gives 0.
        int pageCount = giftSize % 6 == 0 ? giftSize / 6 : giftSize / 6 + 1;
        DebugLog.info(TAG, "pageCount=" + pageCount);

        // Installing a fresh adapter drops the old one's cached GridViews, so every page is
        // rebuilt from the current gifts.
        viewPager.setAdapter(null);
        pagerAdapter = new GiftPagerAdapter();
        pagerAdapter.setPageCount(pageCount);
        viewPager.setAdapter(pagerAdapter);

        /*ViewPager的监听事件*/
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                DebugLog.info(TAG, "onPageSelected:" + position);
                // curIdx is the real page that was shown before this selection.
                int curIdx = currentPage;

                // Maps copy positions to their real page. With 3 pages getCount is 5: landing on 4
                // (the copy of page 0) is treated as 1, and landing on 0 (the copy of page 2) as
                // 3; currentPage then becomes position - 1. With one page, getCount is 1 and
                // position 0 maps to 1, giving page 0.
                if (position == pagerAdapter.getCount() - 1)
                    position = 1;
                else if (position == 0)
                    position = pagerAdapter.getCount() - 2;

                DebugLog.info(TAG, "curIdx:" + curIdx + " ==>" + "onPageSelected:" + position);
                // Dots change only when the real page changes; if either index falls outside the
                // dot row, the swap is skipped and the indices are logged.
                if (position - 1 != curIdx) {
                    int idxLayoutSize = indexLayout.getChildCount();
                    if (position - 1 < idxLayoutSize && curIdx < idxLayoutSize) {
                        ImageView imgCur = (ImageView) indexLayout.getChildAt(curIdx);
                        ImageView imgDes = (ImageView) indexLayout.getChildAt(position - 1);
                        // The page being left gets kk_gift_pop_idx_selected and the new page gets
                        // kk_gift_pop_idx_normal, the same pairing reSetIdxLayout uses.
                        imgCur.setImageResource(R.drawable.kk_gift_pop_idx_selected);
                        imgDes.setImageResource(R.drawable.kk_gift_pop_idx_normal);
                    } else {
                        DebugLog.error(TAG, "idxLayoutSize:" + idxLayoutSize);
                        DebugLog.error(TAG, "desIdx:" + position);
                        DebugLog.error(TAG, "curIdx:" + curIdx);
                    }
                    currentPage = position - 1;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // With no pages there is no position to move to.
                if (pagerAdapter.getCount() != 0) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        // When a swipe settles on a copy page, the pager jumps without animation
                        // to the matching real page so the next swipe can continue. Example with 3
                        // pages: settling on position 4 set currentPage to 0, so the pager moves
                        // to position 1.
                        viewPager.setCurrentItem(currentPage + 1, false);
                    }
                }
            }
        });

        // A category change starts at page 0; otherwise the page stored by saveCurrentPage is
        // restored, with the + 1 skipping the leading copy page.
        if (playGiftChange) {
            currentPage = 0;
            viewPager.setCurrentItem(this.currentPage + 1, false);
        } else {
            viewPager.setCurrentItem((savedPage + 1), false);
            currentPage = savedPage;
        }

        // Dots are sized after currentPage is settled, because reSetIdxLayout styles the dot at
        // currentPage differently.
        reSetIdxLayout(pageCount);
    }

    public void setGifts(GiftCategory category, boolean keepSelection, long roomId, boolean playGiftChange) {
        this.roomId = roomId;

        // A category with a null gift list leaves the previous gifts in place, though the
        // selection and pages are still refreshed.
        if (category.getGifts() != null) {
            DebugLog.info(TAG, "setGifts:" + category.getGifts().size());
            if (gifts != null) {
                gifts.clear();
                gifts.addAll(category.getGifts());
            }
        }

        // selectedGift is static, so clearing it here also clears what getSelectedGift returns on
        // every other instance.
        if (!keepSelection) {
            selectedGift = null;
        }

        // On a category change, a kept selection survives only when there is no stock category or
        // the stock category reports the gift as owned.
        if (playGiftChange && selectedGift != null) {
            GiftCategory stock = GiftManager.getInstance().getStockCategory();
            if (stock != null && !stock.hasOwnedGift(selectedGift.getId())) {
                selectedGift = null;
            }
        }
        refreshPages(category, playGiftChange);
    }

    public void saveCurrentPage() {
        // Called on every gift click through onGiftClicked; refreshPages restores this page when
        // playGiftChange is false.
        savedPage = currentPage;
    }

    public static void resetPage() {
        savedPage = 0;
    }

    public static void reset() {
        // Clears the shared selection and page for all instances; resetPage clears only the page.
        selectedGift = null;
        savedPage = 0;
    }

    /**
     * Gives the dot row one dot per page, adding dots from getIdxLayoutDot or removing them from
     * the end, then restyles each dot: the dot at currentPage gets kk_gift_pop_idx_normal and all
     * others get kk_gift_pop_idx_selected. A single page hides the row with INVISIBLE, keeping its
     * space; zero pages remove every dot while the row stays visible.
     */
    private void reSetIdxLayout(int pageCount) {
        int idxLayoutSize = indexLayout.getChildCount();
        DebugLog.verbose(TAG, "reSetIdxLayout:" + idxLayoutSize + "->" + pageCount);
        if (pageCount == 1) {
            indexLayout.setVisibility(View.INVISIBLE);
        } else {
            indexLayout.setVisibility(View.VISIBLE);
            // Growing or equal: existing dots are reused in order, and only indices past the old
            // size get new views. Example: 2 dots and 4 pages add dots 2 and 3.
            if (pageCount >= idxLayoutSize) {
                for (int i = 0; i < pageCount; i++) {
                    ImageView imageView;
                    if (i >= idxLayoutSize) {
                        imageView = getIdxLayoutDot();
                        indexLayout.addView(imageView);
                    } else {
                        imageView = (ImageView) indexLayout.getChildAt(i);
                    }
                    if (i != this.currentPage) {
                        imageView.setImageResource(R.drawable.kk_gift_pop_idx_selected);
                    } else {
                        imageView.setImageResource(R.drawable.kk_gift_pop_idx_normal);
                    }
                }
            } else {
                // Shrinking: 5 dots and 3 pages remove the last two dots.
                int diff = idxLayoutSize - pageCount;
                while (diff > 0) {
                    indexLayout.removeViewAt(indexLayout.getChildCount() - 1);
                    diff--;
                }
                // Re-read after the removal so the styling loop covers exactly the remaining dots.
                pageCount = indexLayout.getChildCount();
                DebugLog.info(TAG, "now pageCount = " + pageCount);
                for (int i = 0; i < pageCount; i++) {
                    ImageView imageView = (ImageView) indexLayout.getChildAt(i);
                    if (i != this.currentPage) {
                        imageView.setImageResource(R.drawable.kk_gift_pop_idx_selected);
                    } else {
                        imageView.setImageResource(R.drawable.kk_gift_pop_idx_normal);
                    }
                }
            }
        }
    }

    private ImageView getIdxLayoutDot() {
        ImageView idxDot = new ImageView(context);
        // 4 dp converted with AppConfig.density is both the dot's width and height and its left
        // and right margin. Example: density 2 gives an 8 px dot with 8 px on each side.
        int margin = (int) (4 * AppConfig.density);
        LinearLayout.LayoutParams idxlp = new LinearLayout.LayoutParams(margin, margin);
        idxlp.setMargins(margin, 0, margin, 0);
        idxDot.setLayoutParams(idxlp);
        return idxDot;
    }

    /**
     * Lets GiftAdapter report a click to GiftPagerAdapter, which saves the current page.
     */
    private interface GiftClickListener {
        void onGiftClicked(GiftAdapter adapter);
    }

    public interface GiftSelectListener {
        void onGiftSelected(Gift gift);
    }

    /**
     * When shouldIntercept returns true, a gift click is ignored entirely.
     */
    public interface PreClickListener {
        boolean shouldIntercept();
    }

    /**
     * Builds one GridView per pager position on first request and caches it by position.
     * destroyItem leaves views attached and cached, so each position's grid is created once per
     * adapter instance.
     */
    private class GiftPagerAdapter extends PagerAdapter implements GiftClickListener {

        /**
         * Number of real pages; getCount adds the two copy pages when this is above 1.
         */
        private int pageCount;
        private HashMap<Integer, GridView> gridViews = new HashMap<>();

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        // Multiple pages get an extra page at each end for wrap-around scrolling
        @Override
        public synchronized int getCount() {
            int count;
            if (pageCount == 0) {
                count = 0;
            } else if (pageCount == 1) {
                count = pageCount;
            } else {
                count = pageCount + 2;
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DebugLog.info(TAG, "instantiateItem:" + position);
            GridView view;
            // Maps the pager position to a real page. With 3 pages, position 0 shows page 2,
            // positions 1 to 3 show pages 0 to 2, and position 4 shows page 0; a single page has
            // only position 0, showing page 0.
            if (gridViews == null || gridViews.get(position) == null) {
                view = (GridView) LayoutInflater.from(context).inflate(R.layout.kk_room_pop_gift_grid_fk, null);

                view.setNumColumns(3);
                GiftAdapter adapter = null;
                if(pageCount==1){
                    adapter = new GiftAdapter(0);
                }else {
                    if (position == 0) {
                        adapter = new GiftAdapter(pageCount - 1);
                    } else if (position == pageCount + 2 - 1) {
                        adapter = new GiftAdapter(0);
                    } else {
                        adapter = new GiftAdapter(position - 1);
                    }
                }
                view.setAdapter(adapter);
                adapter.setClickListener(this);
                // The grid is added to the container only when first created; a cached grid is
                // returned without being added again.
                container.addView(view);
                gridViews.put(position, view);
            } else {
                view = gridViews.get(position);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes nothing, so grids scrolled out of range stay in the ViewPager and in
            // gridViews for reuse.
            DebugLog.info(TAG, "destroyItem:" + position);
        }

        public boolean isNeedShowSendAnim() {
            // True when the shown real page equals savedPage, which each gift click sets to the
            // page it happened on.
            boolean ret = (currentPage == savedPage);
            DebugLog.info(TAG, "isNeedShowSendAnim = " + ret);
            return ret;
        }

        @Override
        public synchronized void onGiftClicked(GiftAdapter adapter) {
            DebugLog.verbose(TAG, "itemclick onClick : " + adapter);
            saveCurrentPage();
        }

        public void notifyGridsChanged() {
            // Rebinds every cached grid, copy pages included, so the selection highlight moves on
            // all of them after a click.
            Iterator<Map.Entry<Integer, GridView>> iter = gridViews.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, GridView> pairs = iter.next();
                if (pairs.getValue().getAdapter() != null) {
                    ((GiftAdapter) pairs.getValue().getAdapter()).notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Lists the gifts of one real page for one GridView.
     */
    private class GiftAdapter extends BaseAdapter {
        private final String tag = "GiftAdapter";
        private List<Gift> gifts;
        private GiftClickListener clickListener;
        private int count = 0;

        GiftAdapter(int pageIndex) {
            // Takes a subList view of the outer gifts list for this page. Example: with 13 gifts,
            // page 2 gives start 12 and end min(13, 18) = 13, one gift; page 0 gives 0 to 6.
            int start = pageIndex * 6;
            int end = Math.min(HDGiftScroller.this.gifts.size(), (pageIndex + 1) * 6);
            DebugLog.info(tag, "subList = " + start + "->" + end);
            gifts = HDGiftScroller.this.gifts.subList(start, end);
            // count is fixed when the adapter is built, and getCount returns it.
            count = gifts.size();
            DebugLog.info(tag, "mCount = " + count);
        }

        public void setClickListener(GiftClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            return count;
        }

        public Gift getGiftAt(int pos) {
            // Returns null past this page's gifts, which the click handler treats as no gift.
            if (gifts != null && pos < gifts.size()) {
                return gifts.get(pos);
            }
            return null;
        }

        @Override
        public Object getItem(int position) {
            return getGiftAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            View bgView;
            ImageView thumbView;
            ImageView maskView;
            TextView nameView;
            TextView priceView;
            ImageView cornerView;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            ViewHolder holder;

            // A newly inflated row gets its click listener here, once; recycled rows keep that
            // listener.
            if (view == null) {
                holder = new ViewHolder();

                view = LayoutInflater.from(context).inflate(R.layout.kk_room_hd_pop_gift_item, null);

                holder.bgView = view.findViewById(R.id.bg);
                // The position is kept as a tag and refreshed on every bind, because the listener
                // made for this view must read the position of whichever gift the view now shows.
                holder.bgView.setTag(R.string.kk_room_gift_tag, position);
                holder.bgView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (preClickListener != null && preClickListener.shouldIntercept()) {
                            return;
                        }

                        final Integer index = (Integer) v.getTag(R.string.kk_room_gift_tag);
                        final Gift selected = getGiftAt(index);
                        if (selected == null) return;
                        // Clicking the gift that is already selected does nothing.
                        if (selected.equals(selectedGift)) return;
                        DebugLog.verbose(tag, "onClick:" + selected + " and cur sel gift : " + selectedGift);
                        int price = selected.getBelong();
                        DebugLog.verbose(tag, "belong = " + price);
                        // A positive belong for which InputLimitChecker.isWithinLimit is true can't
                        // be selected; getView shows the mask for the same condition.
                        if (price > 0 && InputLimitChecker.isWithinLimit(price)) {
                            DebugLog.verbose(tag, "return");
                            return;
                        }
                        selectedGift = selected;
                        int[] loc = new int[2];
                        // The lookup starts from the clicked bg view, so gift_thumb must be inside
                        // bg.
                        v.findViewById(R.id.gift_thumb).getLocationOnScreen(loc); // map to screen
                        selectedGiftIconX = loc[0];
                        selectedGiftIconY = loc[1];
                        GiftManager.getInstance().getIconUrl(selected.getId());
                        // Rebinding every cached grid clears the old highlight and draws the new
                        // one.
                        pagerAdapter.notifyGridsChanged();
                        // clickListener is the page adapter, which saves the current page.
                        if (clickListener != null) clickListener.onGiftClicked(GiftAdapter.this);
                    }
                });
                holder.thumbView = (ImageView) view.findViewById(R.id.gift_thumb);
                holder.thumbView.setDrawingCacheEnabled(true);
                holder.maskView = (ImageView)view.findViewById(R.id.gift_thumb_mask);
                holder.nameView = (TextView) view.findViewById(R.id.gift_name);
                holder.priceView = (TextView) view.findViewById(R.id.gift_price);

                holder.cornerView = (ImageView) view.findViewById(R.id.gift_corner_mark);

                view.setLayoutParams(new AbsListView.LayoutParams(ExitDialogs.dpToPx(context, 80), ExitDialogs.dpToPx(context, 110)));

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                holder.bgView.setTag(R.string.kk_room_gift_tag, position);
            }
            // position is below count, because the GridView asks only for positions below
            // getCount.
            Gift gift = gifts.get(position);
            DebugLog.info(tag, "GiftAdapter:" + this + "   -- getview : " + gift);
            view.setTag(R.string.kk_room_gift_pop_tag, gift);
            String thumbUrl = GiftManager.getInstance().getIconUrl(gift.getId());

            Glide.with(context.getApplicationContext())
                    .load(thumbUrl)
                    .asBitmap()
                    .placeholder(R.drawable.kk_combo_default_gift)
                    .into(holder.thumbView);

            String cornerImg = null;
            // A corner mark is loaded only for a non-zero priority that GiftManager reports as
            // available; the value from getName is used as the image source.
            if (gift.getPriority() != 0) {
                if (GiftManager.getInstance().isGiftAvailable(gift.getPriority()))
                    cornerImg = GiftManager.getInstance().getName(gift.getPriority());
            }

            if (cornerImg != null) {
                Glide.with(context.getApplicationContext())
                        .load(cornerImg)
                        .asBitmap()
                        .into(holder.cornerView);
            }

            holder.nameView.setText(gift.getName());
            // GiftTask entries show kk_send_gift_num followed by their count; other gifts show
            // sortTime through formatPrice, followed by kk_money.
            if (gift instanceof GiftTask) {
                holder.priceView.setTextColor(context.getResources().getColor(R.color.kk_text_white));
                holder.priceView.setText(context.getString(R.string.kk_send_gift_num) + ((GiftTask) gift).getCount());
            } else {
                holder.priceView.setTextColor(context.getResources().getColor(R.color.kk_text_white));
                holder.priceView.setText(formatPrice(gift.getSortTime()) + ResUtil.getString2("kk_money"));
            }
            int price = gift.getBelong();
            // The same belong condition that makes the click handler refuse a gift, so a masked
            // gift can't be selected.
            if (price > 0 && InputLimitChecker.isWithinLimit(price)) {
                holder.maskView.setVisibility(View.VISIBLE);
            } else {
                holder.maskView.setVisibility(View.GONE);
            }
            DebugLog.info(tag, "selectedGift = " + selectedGift);
            // Highlights the cell only when this gift is the shared selection and its mask is not
            // shown; otherwise the background is made transparent, which also clears a recycled
            // view.
            if (gift.equals(selectedGift) && !holder.maskView.isShown()) {
                holder.bgView.setBackgroundResource(R.drawable.kk_room_hd_gift_select_bg_p);
                DebugLog.error(tag, "GiftAdapter:" + this);
            } else {
                holder.bgView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }

            return view;
        }

        /**
         * Values of 50000 and up are given in units of 10000 through kk_gift_price_w, and smaller
         * values as plain digits. Examples: 60000 gives 6, 55000 gives 5.5, and 99999 rounds to
         * 10.0, which equals its int part and is passed as 10; 49999 stays 49999.
         */
        String formatPrice(long price) {
            String res;
            if (price >= 50000) {
                if (price % 10000 == 0)
                    res = context.getString(R.string.kk_gift_price_w, String.valueOf(price / 10000));
                else {
                    // Locale.US keeps a dot as the decimal separator, so Float.parseFloat can read
                    // the text back.
                    String precise = String.format(Locale.US, "%.1f", price / 10000f);
                    float p = Float.parseFloat(precise);
                    if (p == (int) p) res = context.getString(R.string.kk_gift_price_w, (int) p);
                    else res = context.getString(R.string.kk_gift_price_w, precise);
                }
            } else {
                res = String.valueOf(price);
            }
            return res;
        }
    }
}
