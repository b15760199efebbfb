/*
 * Drives the list on the one-to-one page. Row 0 is the video area built by One2OneLoader, each
 * middle row shows two skills side by side, and the last row is an end marker; when a first load
 * finds no skills, a placeholder row can sit in between. loadSkills fetches a page through
 * TaskRegistry. A first load (refresh) wraps the results with a header item, an end item and
 * possibly an own-skill placeholder, then hands them to setItems; paging loads go through
 * appendItems instead. Each DataWrapper's code is its row type, and notifyDataSetChanged sorts
 * items by code so that this layout holds before rows are counted and drawn.
 */
package com.galmeto.meshow.main.one2one;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.ContentDetail;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.meshow.room.sns.httpparser.ServerListParser;
import com.galmeto.meshow.room.sns.request.SnsIntPairRequest;
import com.galmeto.meshow.room.struct.DataWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * items keeps the header at index 0, then skills from index 1, then the placeholder (code 2) or
 * the end item (code 3). Row p (p at least 1) reads its skills at indices 2p - 1 and 2p.
 */
public class One2OneListAdapter extends One2OneLoader<DataWrapper<ContentDetail>> {
    /**
     * Placeholder with code 2. Only a first load that finds no skills while a listener is set
     * creates it, and it is null before that. hasOwnSkill checks whether it is still in items.
     */
    private DataWrapper<ContentDetail> ownSkillItem;
    private OnAdapterListener skillClickListener;
    /**
     * Set when a refresh request is sent, not when it answers. It starts at 0, so the first
     * refreshIfStale always refreshes.
     */
    private long lastLoadTime;

    /**
     * Shared by every left and right half of every skill row. It reads the ContentDetail that
     * getView stored under R.id.data_id and ignores views without one.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object data = v.getTag(R.id.data_id);
            if (data != null && data instanceof ContentDetail) {
                ContentDetail skill = (ContentDetail) data;
                if (skillClickListener != null) {
                    skillClickListener.onSkillClicked(skill);
                }
            }
        }
    };

    private int pageIndex = 0;
    /**
     * A single end item with code 3, reused by every first load. Sorting always places it after
     * the skills and the placeholder.
     */
    private DataWrapper<ContentDetail> loadMoreItem = new DataWrapper<>();
    private DataWrapper<ContentDetail> headerItem;

    public One2OneListAdapter(Context context) {
        super(context);
        // end item type
        loadMoreItem.code = 3;
        loadMoreItem.data = null;

        // Code 0 equals getVideoViewType, so the base getView builds the video area for the row
        // holding this item.
        headerItem = new DataWrapper<>();
        // video area type
        headerItem.code = 0;
        // The base class asks for further pages through this listener. They run as paging loads,
        // which append to items rather than replace it.
        setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onRequestMore(int offset, int pageSize) {
                loadSkills(offset, pageSize, true);
            }
        });
    }

    public void setAdapterListener(OnAdapterListener listener) {
        skillClickListener = listener;
    }

    @Override
    public int getVideoViewType() {
        return 0;
    }

    @Override
    public int getLoadMoreViewType() {
        return 4;
    }

    @Override
    public int getInitialOffset() {
        return 0;
    }

    @Override
    public int getPageSize() {
        return 20;
    }

    @Override
    public int getViewTypeCount() {
        // Five row types, 0 through 4: video area, skill pair, own-skill placeholder, end, and
        // load-more.
        return 5;
    }

    @Override
    public int getCount() {
        // When items is empty, count keeps whatever value it already had. Example without the
        // placeholder: header, 5 skills and the end item make 7 items, so count = 2 + ceil(5 / 2)
        // = 5, which is the video row, three skill rows and the end row.
        if (items.size() > 0) {
            if (hasOwnSkill()) {
                // video, empty placeholder, end
                count = 3;
            } else {
                // 2 for video + end
                // ceil (n - 2) / 2
                count = 2 + (int) Math.ceil((items.size() - 2) / 2f);
            }
        }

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

    @Override
    protected int getLoadMoreLayout() {
        return R.layout.kk_hot_topic_list_loadmore;
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.kk_no_more;
    }

    @Override
    public int getItemViewType(int pos) {
        // For its own load-more rows, the base class returns a type other than -1, and that takes
        // precedence over the layout below.
        int loadMore = super.getItemViewType(pos);
        if (loadMore != -1) {
            return loadMore;
        }

        if (pos == 0) {
            // video area
            return 0;
        }

        // The end row is found by position, whatever item sits at the matching index.
        if (pos == count - 1) {
            // end
            return 3;
        }

        if (hasOwnSkill() && pos == 1) {
            // own skill sample + empty place
            return 2;
        }

        // skill
        int itemPos = 2 * pos - 1;
        // A row takes its type from its left item at 2p - 1. With 5 skills, row 3 reads index 5
        // (code 1). A row whose left index runs past the list yields -1.
        if (itemPos < items.size()) {
            DataWrapper<ContentDetail> data = items.get(itemPos);
            return data.code;
        }

        return -1;
    }

    @Override
    protected boolean isLastPage(List<DataWrapper<ContentDetail>> items, int offset) {
        // Any offset of 20 or more counts as the last page, whatever the list holds.
        return offset >= getPageSize();
    }

    public boolean hasOwnSkill() {
        return items.contains(ownSkillItem);
    }

    @Override
    public void setItems(List<DataWrapper<ContentDetail>> itemList,
                         int totalCount, int pageSize) {
        super.setItems(itemList, totalCount, pageSize);
    }

    /**
     * Bubble sort on code, ascending. It swaps only when the left code is strictly greater, so
     * skills, which all have code 1, keep the server's order. The flag named ordered is true when
     * the last pass swapped something, and the outer loop stops after a pass with no swap.
     */
    protected void sortByType(List<DataWrapper<ContentDetail>> dataList) {
        // bubble sort
        if (dataList != null) {
            boolean ordered = true;
            for (int i = 1; i < dataList.size() && ordered; i++) {
                ordered = false;
                for (int j = 0; j < dataList.size() - i; j++) {
                    if (dataList.get(j).code > dataList.get(j + 1).code) {
                        DataWrapper<ContentDetail> data = dataList.get(j);
                        dataList.set(j, dataList.get(j + 1));
                        dataList.set(j + 1, data);
                        ordered = true;
                    }
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // A first load builds [header, s1, ..., end, sN], because the end item is inserted before
        // the last element. Sorting here turns that into [header, s1, ..., sN, end], and turns
        // [header, end, placeholder] into [header, placeholder, end], before the list redraws.
        sortByType(items);
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows the parent classes build, such as load-more and a freshly inflated video area, come
        // back non-null and are returned as they are.
        View view = super.getView(position, convertView, parent);
        if (view != null) {
            return view;
        }

        int viewType = getItemViewType(position);
        if (viewType == 1) {
            SkillItemHolder itemHolder;
            // A new skill row stores its holder as the view tag, and a recycled row fetches it
            // back, so both halves' views are looked up only once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.kk_skill_two_line_item,
                        parent, false);
                itemHolder = new SkillItemHolder();
                itemHolder.leftRoot = convertView.findViewById(R.id.left_root);
                itemHolder.leftRoot.setOnClickListener(itemClickListener);
                itemHolder.leftPoster = (ImageView) convertView.findViewById(R.id.left_poster);
                itemHolder.leftState = (TextView) convertView.findViewById(R.id.left_state);
                itemHolder.leftName = (TextView) convertView.findViewById(R.id.left_name);
                itemHolder.leftPrice = (TextView) convertView.findViewById(R.id.left_price);

                itemHolder.rightRoot = convertView.findViewById(R.id.right_root);
                itemHolder.rightRoot.setOnClickListener(itemClickListener);
                itemHolder.rightPoster = (ImageView) convertView.findViewById(R.id.right_poster);
                itemHolder.rightState = (TextView) convertView.findViewById(R.id.right_state);
                itemHolder.rightName = (TextView) convertView.findViewById(R.id.right_name);
                itemHolder.rightPrice = (TextView) convertView.findViewById(R.id.right_price);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (SkillItemHolder) convertView.getTag();
            }

            // left
            ContentDetail leftSkill = getLeftSkill(position);
            // Each half is refilled in full on every bind, because a recycled row still shows the
            // image, text and tag of its previous skill.
            if (leftSkill != null) {
                itemHolder.leftRoot.setVisibility(View.VISIBLE);
                itemHolder.leftRoot.setTag(R.id.data_id, leftSkill);
                ImageLoaderHelper.loadRoomBackground(context, CommonUtil.dpToPx(180), CommonUtil.dpToPx(162), leftSkill.cover, itemHolder.leftPoster);
                itemHolder.leftName.setText(CommonUtil.truncateText(leftSkill.link, 10));
                // With no price, the price text is cleared.
                if (leftSkill.price != null) {
                    itemHolder.leftPrice.setText(leftSkill.price.getPriceText());
                } else {
                    itemHolder.leftPrice.setText("");
                }
                // The state label shows for skills that are free or paid and is hidden for all
                // others.
                if (leftSkill.isFree() || leftSkill.isPaid()) {
                    itemHolder.leftState.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.leftState.setVisibility(View.GONE);
                }
            } else {
                // INVISIBLE rather than GONE keeps the empty half's space, so a lone last skill
                // stays on the left at its usual width.
                itemHolder.leftRoot.setVisibility(View.INVISIBLE);
            }

            // right
            ContentDetail rightSkill = getRightSkill(position);
            if (rightSkill != null) {
                itemHolder.rightRoot.setVisibility(View.VISIBLE);
                itemHolder.rightRoot.setTag(R.id.data_id, rightSkill);
                ImageLoaderHelper.loadRoomBackground(context, CommonUtil.dpToPx(180), CommonUtil.dpToPx(162), rightSkill.cover, itemHolder.rightPoster);
                itemHolder.rightName.setText(CommonUtil.truncateText(rightSkill.link, 10));
                if (rightSkill.price != null) {
                    itemHolder.rightPrice.setText(rightSkill.price.getPriceText());
                } else {
                    itemHolder.rightPrice.setText("");
                }
                if (rightSkill.isFree() || rightSkill.isPaid()) {
                    itemHolder.rightState.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.rightState.setVisibility(View.GONE);
                }
            } else {
                itemHolder.rightRoot.setVisibility(View.INVISIBLE);
            }
        } else if (viewType == 2) {
            // The placeholder's height is forced to 200 dp only when it is inflated; recycled
            // views keep that height.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.kk_1v1_no_skill, parent, false);
                View noData = convertView.findViewById(R.id.no_data);
                ViewGroup.LayoutParams layoutParams = noData.getLayoutParams();
                layoutParams.height = CommonUtil.dpToPx(200);
                noData.setLayoutParams(layoutParams);
            }
        } else if (viewType == 3) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.kk_1v1_list_end, parent, false);
            }
        }

        return convertView;
    }

    public ContentDetail getLeftSkill(int position) {
        // Only items with code 1 count, so the header, placeholder or end item at this index gives
        // null. Row 1 maps to indices 1 and 2, row 2 to indices 3 and 4.
        int index = 2 * position - 1;
        if (index >= 0 && index < items.size()) {
            DataWrapper<ContentDetail> skill = items.get(index);
            if (skill != null && skill.code == 1) {
                return skill.data;
            }
        }

        return null;
    }

    public ContentDetail getRightSkill(int position) {
        // With 5 skills, row 3 reads index 6, which is the end item. It returns null, so the right
        // half of that row is hidden.
        int index = 2 * position;
        if (index >= 0 && index < items.size()) {
            DataWrapper<ContentDetail> skill = items.get(index);
            if (skill != null && skill.code == 1) {
                return skill.data;
            }
        }

        return null;
    }

    /**
     * more is true for paging loads, which append, and false for a refresh, which rebuilds items
     * from scratch around the header and end item.
     */
    private void loadSkills(int offset, int pageSize, final boolean more) {
        TaskRegistry.getInstance().submit(new SnsIntPairRequest(context, offset, pageSize, new ResultCallback<ServerListParser>() {
            @Override
            public void onResult(ServerListParser s) throws Exception {
                List<ContentDetail> skillList = s.getServers();
                List<DataWrapper<ContentDetail>> newItem = new ArrayList<>();

                // A nonzero result code shows a toast. A paging load stops there after an empty
                // append; a first load goes on to list the header with no skills.
                if (s.getResultCode() != 0) {
                    if (more) {
                        appendItems(newItem);
                    } else {
                        if (skillClickListener != null) {
                            skillClickListener.onLoadError();
                        }
                    }
                    CommonUtil.showShortToastById(context, R.string.kk_home_error_no_network);
                    if (more) {
                        return;
                    }
                }


                // Every server entry becomes a code 1 item; a null list adds none.
                if (skillList != null) {
                    for (ContentDetail skill : skillList) {
                        DataWrapper<ContentDetail> data = new DataWrapper<ContentDetail>();
                        data.code = 1;
                        data.data = skill;
                        newItem.add(data);
                    }
                }

                if (more) {
                    appendItems(newItem);
                    pageIndex += 1;
                } else {
                    // The header goes in at index 0, so it lands on row 0.
                    newItem.add(0, headerItem);
                    if (skillClickListener != null) {
                        if (skillList != null && skillList.size() != 0) {
                            // The listener's load-finished hook: it stops the pull refresh and the
                            // loading view (One2OneFragment), after a good load too.
                            skillClickListener.onLoadError();
                        } else {
                            skillClickListener.onLoadEmpty();

                            // This branch sits inside the listener check, so the placeholder is
                            // added only while a listener is set. With no skills and no listener,
                            // items ends up holding just the header and the end item.
                            ownSkillItem = new DataWrapper<ContentDetail>();
                            ownSkillItem.code = 2;
                            ownSkillItem.data = null;
                            newItem.add(ownSkillItem);
                        }
                    }

                    // add end item
                    newItem.add(newItem.size() - 1, loadMoreItem);
                    pageIndex += 1;
                    // The server's count is passed as the total, together with the fixed page size
                    // of 20.
                    setItems(newItem, s.getCount(), getPageSize());
                }
            }
        }));
    }

    public void refresh() {
        // Without a network, no request is sent and lastLoadTime stays unchanged. onLoadError is
        // posted 200 ms later on the shared handler, so destroy can cancel it.
        if (!CommonUtil.isNetworkConnected()) {
            CommonUtil.showShortToastById(context, R.string.kk_web_err_str);
            if (skillClickListener != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        skillClickListener.onLoadError();
                    }
                }, 200);
            }
            return;
        }
        // A refresh always asks for the first page: offset 0, 20 items.
        loadSkills(0, 20, false);
        lastLoadTime = System.currentTimeMillis();
    }

    public void refreshIfStale() {
        // stale for 3 min
        if (System.currentTimeMillis() - lastLoadTime >= 3 * 60 * 1000) {
            refresh();
        } else {
            // Inside the 180000 ms window, a refresh still runs when count is 0 or less, that is,
            // when no rows have been counted yet.
            if (count <= 0) {
                refresh();
            }
        }
    }

    /**
     * Caches the views of both halves of a skill row, so rebinding needs no findViewById calls.
     */
    static class SkillItemHolder {
        View leftRoot;
        ImageView leftPoster;
        TextView leftName;
        TextView leftState;
        TextView leftPrice;

        View rightRoot;
        ImageView rightPoster;
        TextView rightName;
        TextView rightState;
        TextView rightPrice;
    }

    /**
     * onLoadError arrives after a refused refresh, after a failed first load, and after a first
     * load that found skills. onLoadEmpty arrives after a first load with no skills, so a failed
     * first load can bring both.
     */
    public interface OnAdapterListener {
        void onLoadError();

        void onSkillClicked(ContentDetail skill);

        void onLoadEmpty();
    }
}
