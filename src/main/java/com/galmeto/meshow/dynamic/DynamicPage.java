/*
 * Shows a two-column grid of topic and video cards, with a horizontal hot-topics header,
 * pull-to-refresh and paged loading. Data arrives through the DynamicVideoListener callbacks:
 * onRawItemsLoaded keeps the raw FeedInfo list, onItemsLoaded fills DynamicAdapter with
 * IndexedValue rows whose index picks the card type, and onFeaturedLoaded fills the header. Task
 * results registered through TaskManager come back in onResult and change follow-related fields of
 * cached feeds in place. setPresenter must be called before any refresh, load-more or row bind,
 * because those listeners read presenter or presenter.model without a null check. Tapping a card
 * opens a topic screen or a detail dialog.
 */
package com.galmeto.meshow.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.FollowFansParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.UnfollowParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.struct.AccountInfo;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.KeyedStateItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;
import com.galmeto.meshow.dynamic.adapter.DynamicTopAdapter;
import com.galmeto.meshow.goldtask.GoldTaskViewBase;
import com.galmeto.meshow.struct.ActivityInfo;
import com.galmeto.meshow.util.widget.CornerImageView;
import com.galmeto.meshow.widget.HomeHorizontalListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Page view that owns the grid, its adapter and at most one video detail popup, and receives both
 * model callbacks and TaskManager results.
 */
public class DynamicPage extends GoldTaskViewBase implements ResultCallback, DynamicVideoModel.DynamicVideoListener {
    private DynamicAdapter adapter;
    private VideoPlayerHolder emptyPlayerHolder;
    /**
     * Raw FeedInfo list kept beside the adapter's rows; the whole list is handed to the detail
     * popup so it can page through feeds.
     */
    private List<FeedInfo> feedInfoList;
    private View hotTopicView;
    private String listenerKey;
    private AnimProgressBar loadingProgress;
    /**
     * The single open video detail dialog, or null; reset to null when the dialog reports it was
     * dismissed and when onInit runs.
     */
    private DynamicVideoDetailDialog popup;
    private DynamicVideoPageView presenter;
    IRecyclerView recyclerView;
    RefreshState refreshState;
    /**
     * Counter that identifies the latest pull-to-refresh, so a timeout from an older refresh can
     * recognise that it is stale.
     */
    private int refreshSeq;
    private DynamicTopAdapter.TopicAdapter topicAdapter;
    private HomeHorizontalListView topicList;

    static class BaseViewHolder extends RecyclerView.ViewHolder {
        CornerImageView cover;
        TextView countInfo;
        View itemView;

        public BaseViewHolder(View itemView2) {
            super(itemView2);
            this.itemView = itemView2;
            this.cover = (CornerImageView) itemView2.findViewById(R.id.image_bg);
            this.countInfo = (TextView) itemView2.findViewById(R.id.count_info);
        }

        /**
         * Restores the shared cover and count views to their defaults, so a recycled holder never
         * shows the previous row's picture or count.
         */
        public void reset() {
            this.cover.setShadeBackground(R.drawable.kk_corner_shade);
            this.cover.getPictureView().setBackgroundResource(R.drawable.kk_mobile_default_pic);
            this.countInfo.setText("");
        }
    }

    static class VideoViewHolder extends BaseViewHolder {
        CircleImageView avatar;
        TextView contentText;
        TextView nameText;
        View stateView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.avatar = (CircleImageView) itemView.findViewById(R.id.head);
            this.contentText = (TextView) itemView.findViewById(R.id.content);
            this.nameText = (TextView) itemView.findViewById(R.id.name);
            this.stateView = itemView.findViewById(R.id.state);
        }

        /**
         * Also hides the state badge and description; bindHolder shows them again only when the
         * bound feed calls for it.
         */
        @Override
        public void reset() {
            super.reset();
            this.avatar.setImageResource(R.drawable.kk_head_avatar_nosex);
            this.stateView.setVisibility(View.GONE);
            this.contentText.setVisibility(View.GONE);
            this.contentText.setText("");
        }
    }

    static class TopicViewHolder extends BaseViewHolder {
        TextView topicText;

        public TopicViewHolder(View itemView) {
            super(itemView);
            this.topicText = (TextView) itemView.findViewById(R.id.topic);
        }

        @Override
        public void reset() {
            super.reset();
            this.topicText.setText("");
        }
    }

    public DynamicPage(Context context, View rootView) {
        super(context, rootView);
        this.feedInfoList = new ArrayList<>();
        this.refreshState = RefreshState.none;
        // No-op player holder for the detail dialog: it holds no player, reports position 0, never
        // auto-plays and always reports itself attached.
        this.emptyPlayerHolder = new VideoPlayerHolder() {
            @Override
            public void setVideoPlayer(TextureVideoPlayer player, long beginTime) {
            }

            @Override
            public TextureVideoPlayer getVideoPlayer() {
                return null;
            }

            @Override
            public long getPosition() {
                return 0;
            }

            @Override
            public void release() {
            }

            @Override
            public boolean canAutoPlay() {
                return false;
            }

            @Override
            public boolean isAttached() {
                return true;
            }
        };
        // Subscribes this page to TaskManager results delivered to onResult; the returned key is
        // kept so onInit can unregister exactly once.
        this.listenerKey = TaskManager.getInstance().register(this);
        // Runs last, after feedInfoList, refreshState and emptyPlayerHolder are set, because the
        // listeners created there use them.
        initView();
    }

    public void setPresenter(DynamicVideoPageView presenter2) {
        this.presenter = presenter2;
    }

    protected void initView() {
        this.loadingProgress = (AnimProgressBar) findViewById(R.id.loading_progress);
        // Retry hides the grid and shows the loading state. The presenter is null-checked here,
        // unlike in the refresh listener.
        this.loadingProgress.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicPage.this.recyclerView.setVisibility(View.GONE);
                DynamicPage.this.loadingProgress.showLoading();
                if (DynamicPage.this.presenter != null) {
                    DynamicPage.this.presenter.dismiss();
                }
            }
        });
        this.recyclerView = (IRecyclerView) findViewById(R.id.recycler_view);
        // Two-column grid: spacing only between columns, none on the first row's outer edges
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                // Example: position 4 gets left 2.5dp and right 0, position 3 gets left 0 and
                // right 2.5dp, and positions 0 and 1 get 0 on both sides.
                if (position % 2 == 0) {
                    outRect.left = position == 0 ? 0 : CommonUtil.dpToPx(2.5f);
                    outRect.right = CommonUtil.dpToPx(0.0f);
                    return;
                }
                outRect.left = CommonUtil.dpToPx(0.0f);
                outRect.right = position == 1 ? 0 : CommonUtil.dpToPx(2.5f);
            }
        });
        this.recyclerView.setVisibility(View.GONE);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                DynamicPage.this.presenter.dismiss();
                DynamicPage.this.refreshState = RefreshState.refreshing;
                // Each pull takes a new number; the delayed task below captures it as seq.
                final int seq = ++refreshSeq;
                // Give up on the refresh after a timeout and report a network error
                new Handler(DynamicPage.this.context.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Acts only if no newer refresh has started and finishRefresh has not
                        // already cleared the state. Example: refresh 1 at 0s, refresh 2 at 2s; at
                        // 5s the task for seq 1 sees refreshSeq 2 and does nothing.
                        if (seq == refreshSeq && DynamicPage.this.refreshState == RefreshState.refreshing) {
                            DynamicPage.this.refreshState = RefreshState.none;
                            DynamicPage.this.recyclerView.setRefreshing(false);
                            CommonUtil.showShortToastById(DynamicPage.this.context, R.string.kk_home_error_no_network);
                        }
                    }
                }, 5000);
            }
        });
        KKRefreshHeaderView header = new KKRefreshHeaderView(this.context);
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(80.0f)));
        this.recyclerView.setRefreshHeaderView(header);
        this.recyclerView.setRefreshEnabled(true);
        this.recyclerView.setLoadMoreEnabled(true);
        this.recyclerView.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
        // Both load-more triggers, this footer listener and the adapter's position listener, cast
        // presenter.model to DynamicVideoModel and let it decide which page to fetch.
        this.recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                ((DynamicVideoModel) DynamicPage.this.presenter.model).loadNextPage();
            }
        });
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.context, 2));
        this.adapter = new DynamicAdapter(this.context);
        this.recyclerView.setIAdapter(this.adapter);
        // Fires on every row bind with the bound position, so the model can start loading the next
        // page before the user reaches the end.
        this.adapter.setPositionListener(new OnPositionListener() {
            @Override
            public void onPositionChanged(int position) {
                ((DynamicVideoModel) DynamicPage.this.presenter.model).loadMoreIfNeeded(position);
            }
        });
        this.adapter.setItemClickListener(new DynamicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, IndexedValue item) {
                // The row's index matches the adapter view type: 0 carries an ActivityInfo, 1
                // carries a FeedInfo.
                if (item.index == 0) {
                    Intent intent = new Intent(DynamicPage.this.context, TopicActivity.class);
                    intent.putExtra("key_data", (ActivityInfo) item.value);
                    DynamicPage.this.context.startActivity(intent);
                    StatRemark.insertPage("194", "19402");
                } else if (item.index == 1) {
                    FeedInfo feed = (FeedInfo) item.value;
                    // Feeds without a detail account open the plain detail dialog instead of the
                    // video popup.
                    if (feed.detail == null) {
                        new DynamicDetailDialog(DynamicPage.this.context).createDialog(feed).show2();
                        return;
                    }
                    // Reuses the open popup if there is one; the dismiss callback clears the
                    // field, so the next tap after a dismiss builds a new dialog.
                    if (DynamicPage.this.popup == null) {
                        DynamicPage.this.popup = new DynamicVideoDetailDialog(DynamicPage.this.context, DynamicPage.this.emptyPlayerHolder);
                        DynamicPage.this.popup.setDismissCallback(new DynamicVideoDetailDialog.DismissCallback() {
                            @Override
                            public void onDetailDismissed() {
                                DynamicPage.this.popup = null;
                            }
                        });
                    }
                    // Passes the raw feed list, the tapped feed and the adapter's row count, so
                    // the popup starts on this feed within the full list.
                    DynamicPage.this.popup.showAt((ArrayList) DynamicPage.this.feedInfoList, feed, DynamicPage.this.adapter.getItemCount()).showDialog();
                    StatRemark.insertDynamicRemark(DynamicPage.this.context, "194", "19401", feed.timestamp);
                }
            }
        });
        initHotTopics();
    }

    private void initHotTopics() {
        // Inflated without a parent and added as a recycler header, so it scrolls with the grid;
        // it stays hidden or shown according to onFeaturedLoaded.
        this.hotTopicView = LayoutInflater.from(this.context).inflate(R.layout.kk_hot_topics_layout, null);
        this.recyclerView.addHeaderView(this.hotTopicView);
        this.hotTopicView.findViewById(R.id.hot_topic_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DynamicPage.this.context, HotTopicListActivity.class);
                DynamicPage.this.context.startActivity(intent);
                StatRemark.insertPageEvent(DynamicPage.this.context, "195", "19502");
            }
        });
        this.topicList = (HomeHorizontalListView) this.hotTopicView.findViewById(R.id.horizontal_list);
        this.topicList.setLimitCount(3);
        this.topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A null item from the topic adapter is skipped, so a click beyond its data opens
                // nothing.
                if (DynamicPage.this.topicAdapter != null) {
                    ActivityInfo item = (ActivityInfo) DynamicPage.this.topicAdapter.getItem(position);
                    if (item != null) {
                        Intent intent = new Intent(DynamicPage.this.context, TopicActivity.class);
                        intent.putExtra("key_data", item);
                        DynamicPage.this.context.startActivity(intent);
                        StatRemark.insertPageEvent(DynamicPage.this.context, "195", "19501");
                    }
                }
            }
        });
        this.topicAdapter = new DynamicTopAdapter.TopicAdapter(this.context);
        this.topicList.setAdapter(this.topicAdapter);
    }

    /**
     * Shows the grid and ends the pull-to-refresh spinner only if a refresh is in progress, which
     * also makes the pending timeout task do nothing.
     */
    private void finishRefresh() {
        this.loadingProgress.hideAll();
        this.recyclerView.setVisibility(View.VISIBLE);
        if (this.refreshState == RefreshState.refreshing) {
            this.refreshState = RefreshState.none;
            this.recyclerView.setRefreshing(false);
        }
    }

    /**
     * Replaces the grid with the loading view's retry state; the retry listener in initView brings
     * the loading indicator back.
     */
    public void showLoadError() {
        this.loadingProgress.setRetryView(R.string.kk_load_failed);
        this.recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void onHide() {
        super.onHide();
        // Forwards to the popup only while the page is flagged visible and a popup exists.
        if (this.visible && this.popup != null) {
            this.popup.onResume6();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        if (this.visible && this.popup != null) {
            this.popup.onPause6();
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Unregisters from TaskManager and clears the key, so a second call does not unregister
        // again; a showing popup is dismissed and the reference dropped.
        if (this.listenerKey != null) {
            TaskManager.getInstance().unregister(this.listenerKey);
            this.listenerKey = null;
        }
        if (this.visible && this.popup != null && this.popup.isShowing()) {
            this.popup.dismiss();
        }
        this.popup = null;
    }

    @Override
    public void onResult(BaseParser parser) {
        // Results with status -65518 are ignored. The other three statuses each update the
        // adapter's cached feeds, and only for the matching parser type and, for the last two, on
        // success.
        if (parser.getStatus() != -65518) {
            if (parser.getStatus() == -65481) {
                // For this status the parser is cast to ParseResult and its data to a
                // KeyedStateItem describing one feed's new selected state.
                KeyedStateItem item = (KeyedStateItem) ((ParseResult) parser).getData();
                if (item != null && this.adapter != null) {
                    this.adapter.updateFollowState(item);
                }
            } else if (parser.getStatus() == 10003001) {
                // On a successful follow, a toast is shown and every cached feed owned by the
                // followed id changes its color from 0 to 1.
                if (parser.isSuccess() && (parser instanceof FollowFansParser)) {
                    CommonUtil.showShortToastById(this.context, R.string.kk_follow_success);
                    this.adapter.markVideoStarted(((FollowFansParser) parser).getFollowId());
                }
            } else if (parser.getStatus() == 10003002 && parser.isSuccess() && (parser instanceof UnfollowParser)) {
                this.adapter.markVideoStopped(((UnfollowParser) parser).getFollowId());
            }
        }
    }

    @Override
    public void onRawItemsLoaded(List<FeedInfo> list, boolean shouldAppend) {
        // Append adds the page to the end; otherwise the list is replaced. This keeps the raw list
        // in the same order as the adapter rows built from it.
        if (shouldAppend) {
            this.feedInfoList.addAll(list);
            return;
        }
        this.feedInfoList.clear();
        this.feedInfoList.addAll(list);
    }

    @Override
    public void onItemsLoaded(List<IndexedValue> items, boolean shouldAppend) {
        // Appended pages do not call finishRefresh. A null first page shows the error only when
        // the grid is empty, so rows that are already shown stay after a failed reload.
        if (shouldAppend) {
            this.adapter.appendItems(items);
        } else if (items == null) {
            if (this.adapter.getItemCount() == 0) {
                showLoadError();
            }
        } else {
            finishRefresh();
            // An empty but non-null first page finishes the refresh yet leaves the previous rows
            // in place.
            if (items.size() > 0) {
                this.adapter.setItems(items);
            }
        }
    }

    @Override
    public void onFeaturedLoaded(List<ActivityInfo> list) {
        // A non-empty list shows the header and sizes the horizontal list to the topic count; a
        // null or empty list hides the header only if the topic adapter holds nothing yet.
        if (list != null && !list.isEmpty()) {
            this.hotTopicView.setVisibility(View.VISIBLE);
            this.topicList.setCount(list.size());
            this.topicAdapter.setData(list, list.size());
        } else if (this.hotTopicView != null && this.topicAdapter.getCount() <= 0) {
            this.hotTopicView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHasMoreChanged(boolean hasMore) {
        if (this.recyclerView == null) {
            return;
        }
        // true disables load-more and swaps in the no-more footer; false enables load-more again
        // with the loading footer.
        if (hasMore) {
            this.recyclerView.setLoadMoreEnabled(false);
            this.recyclerView.setLoadMoreFooterView(R.layout.kk_dynamic_video_no_more);
            return;
        }
        this.recyclerView.setLoadMoreEnabled(true);
        this.recyclerView.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
    }

    public void scrollToTop() {
        if (this.recyclerView != null) {
            this.recyclerView.smoothScrollToPosition(0);
        }
    }

    enum RefreshState {
        none,
        refreshing
    }

    interface OnPositionListener {
        void onPositionChanged(int position);
    }

    /**
     * Grid adapter over IndexedValue rows: the index picks the holder type and value holds the
     * ActivityInfo or FeedInfo. Rows may be null until first set, which counts as zero items.
     */
    public static class DynamicAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<IndexedValue> items;
        private OnItemClickListener itemClickListener;
        /**
         * Package-private so the page can set it; it is called at the start of every bind.
         */
        OnPositionListener positionListener;

        public interface OnItemClickListener {
            void onItemClick(View view, int position, IndexedValue item);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((BaseViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolderForType(parent, viewType);
        }

        public void setPositionListener(OnPositionListener listener) {
            this.positionListener = listener;
        }

        public DynamicAdapter(Context context2) {
            this.context = context2;
        }

        /**
         * Keeps the caller's list object itself and redraws every row.
         */
        public void setItems(List<IndexedValue> items2) {
            this.items = items2;
            notifyDataSetChanged();
        }

        /**
         * When nothing has been set yet, the appended list itself becomes the backing list, so
         * later appends add to that same list.
         */
        public void appendItems(List<IndexedValue> appends) {
            if (this.items == null) {
                this.items = appends;
            } else {
                this.items.addAll(appends);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Rows whose index is 0 become topic cards and rows whose index is 1 become video
            // cards, in createHolderForType.
            return this.items.get(position).index;
        }

        /**
         * Finds feeds whose timestamp equals the item's itemId and syncs top with selected, moving
         * level by one. Scanning stops at the first matching feed whose top already matches.
         */
        public void updateFollowState(KeyedStateItem followedVideo) {
            if (followedVideo != null) {
                for (int i = 0; i < this.items.size(); i++) {
                    IndexedValue value = this.items.get(i);
                    if (value.value != null && (value.value instanceof FeedInfo)) {
                        FeedInfo feed = (FeedInfo) value.value;
                        if (feed.timestamp == followedVideo.itemId) {
                            if (feed.top == followedVideo.selected) {
                                return;
                            }
                            feed.top = followedVideo.selected;
                            if (followedVideo.selected) {
                                // Example: level 5 and top false, selected true: top becomes true
                                // and level becomes 6; a later false gives 5 again.
                                feed.level++;
                            } else {
                                feed.level--;
                            }
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        /**
         * Changes only feeds that still have color 0 and redraws only when at least one of them
         * changed, so repeated calls for the same owner cost nothing.
         */
        public void markVideoStarted(long userId) {
            boolean hasChanged = false;
            for (IndexedValue value : this.items) {
                if (value.value != null && (value.value instanceof FeedInfo) && ((FeedInfo) value.value).ownerId == userId && ((FeedInfo) value.value).color == 0) {
                    ((FeedInfo) value.value).color = 1;
                    hasChanged = true;
                }
            }
            if (hasChanged) {
                notifyDataSetChanged();
            }
        }

        /**
         * Mirror of markVideoStarted: only feeds of this owner with color 1 go back to 0.
         */
        public void markVideoStopped(long userId) {
            boolean hasChanged = false;
            for (IndexedValue value : this.items) {
                if (value.value != null && (value.value instanceof FeedInfo) && ((FeedInfo) value.value).ownerId == userId && ((FeedInfo) value.value).color == 1) {
                    ((FeedInfo) value.value).color = 0;
                    hasChanged = true;
                }
            }
            if (hasChanged) {
                notifyDataSetChanged();
            }
        }

        public void setItemClickListener(OnItemClickListener itemClickListener2) {
            this.itemClickListener = itemClickListener2;
        }

        /**
         * Only types 0 and 1 produce holders, each inflated into the parent without attaching.
         */
        public BaseViewHolder createHolderForType(ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder = null;
            if (viewType == 0) {
                viewHolder = new TopicViewHolder(LayoutInflater.from(this.context).inflate(R.layout.kk_dynamic_topic_item, parent, false));
            } else if (viewType == 1) {
                viewHolder = new VideoViewHolder(LayoutInflater.from(this.context).inflate(R.layout.kk_dynamic_video_item, parent, false));
            }
            return viewHolder;
        }

        public void bindHolder(BaseViewHolder holder, final int position) {
            // The position listener runs before any binding, so a page load may start while this
            // row is still being drawn.
            if (this.positionListener != null) {
                this.positionListener.onPositionChanged(position);
            }
            // Clears leftovers from the holder's previous row before the fields below overwrite
            // only some of them.
            holder.reset();
            if (holder instanceof VideoViewHolder) {
                VideoViewHolder videoHolder = (VideoViewHolder) holder;
                final FeedInfo feed = (FeedInfo) this.items.get(position).value;
                AccountInfo user = feed.detail;
                if (user != null) {
                    // The comparison of the account's rank and score picks between crop with one
                    // background and fit with another. The cover image is the account's avatar URL
                    // and is loaded only when the detail is present.
                    if (user.rank > user.score) {
                        videoHolder.cover.getPictureView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                        videoHolder.cover.getPictureView().setBackgroundResource(R.drawable.kk_live_room_bg_4);
                    } else {
                        videoHolder.cover.getPictureView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                        videoHolder.cover.getPictureView().setBackgroundResource(R.drawable.video_dynamic_bg);
                    }
                    Glide.with(KKCommonApplication.getInstance()).load(user.avatar).asBitmap().placeholder(R.drawable.kk_mobile_default_pic).into(videoHolder.cover.getPictureView());
                }
                videoHolder.countInfo.setText(feed.level + "");
                int headerResId = R.drawable.kk_head_avatar_women;
                // width equal to 1 selects the men placeholder; any other value keeps the women
                // placeholder while caption loads as the avatar.
                if (feed.width == 1) {
                    headerResId = R.drawable.kk_head_avatar_men;
                }
                Glide.with(KKCommonApplication.getInstance()).load(feed.caption).asBitmap().placeholder(headerResId).into(videoHolder.avatar);
                videoHolder.nameText.setText(feed.url != null ? feed.url : "");
                // reset hid the description, so it shows again only for a non-empty text.
                if (!TextUtils.isEmpty(feed.description)) {
                    ((VideoViewHolder) holder).contentText.setVisibility(View.VISIBLE);
                    ((VideoViewHolder) holder).contentText.setText(feed.description);
                }
                // The state badge is shown and clickable only when sequence is 1; its click sets
                // loginCount and opens the owner's spec page with a fixed channel path.
                if (feed.sequence == 1) {
                    ((VideoViewHolder) holder).stateView.setVisibility(View.VISIBLE);
                    ((VideoViewHolder) holder).stateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppConfig.loginCount = 9;
                            CommonUtil.openDynamicSpec(DynamicAdapter.this.context, feed.ownerId, feed.ownerId, feed.count, feed.total, CommonUtil.buildChannelPath(null, "DongTai.Spec"));
                        }
                    });
                }
            } else if (holder instanceof TopicViewHolder) {
                TopicViewHolder topicHolder = (TopicViewHolder) holder;
                ActivityInfo activityInfo = (ActivityInfo) this.items.get(position).value;
                // Topic titles are shortened by truncateText with a limit of 8; the count line is
                // the status followed by the joined-people text.
                topicHolder.topicText.setText(CommonUtil.truncateText(activityInfo.title, 8));
                topicHolder.countInfo.setText(activityInfo.status + ResUtil.getStringById(R.string.kk_x_people_join));
                Glide.with(KKCommonApplication.getInstance()).load(activityInfo.link).asBitmap().placeholder(R.drawable.kk_mobile_default_pic).into(topicHolder.cover.getPictureView());
            }
            // The click handler captures the position of this bind and reads that row from the
            // backing list when tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DynamicAdapter.this.itemClickListener != null) {
                        DynamicAdapter.this.itemClickListener.onItemClick(v, position, DynamicAdapter.this.items.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null backing list, before the first load, counts as zero rows.
            return this.items == null ? 0 : this.items.size();
        }
    }
}
