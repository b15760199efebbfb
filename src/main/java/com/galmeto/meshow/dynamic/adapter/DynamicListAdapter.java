package com.galmeto.meshow.dynamic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.struct.CommentInfo;
import com.galmeto.kkcommon.struct.DynamicInfo;
import com.galmeto.kkcommon.struct.DynamicUpdateEvent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.dynamic.DynamicDetailPop;
import com.galmeto.meshow.dynamic.DynamicFullScreenPop;
import com.galmeto.meshow.dynamic.DynamicItem;
import com.galmeto.meshow.dynamic.DynamicPlayManager;
import com.galmeto.meshow.dynamic.DynamicVideoPlayerListener;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.widget.DynamicContentCommentMoreView;
import com.galmeto.meshow.widget.DynamicContentCommentView;
import com.galmeto.meshow.widget.DynamicContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for dynamic feeds. It tracks the single playing video, the detail and full-screen
 * popups, and in-place updates from events.
 */
public class DynamicListAdapter extends BaseListAdapter<DynamicItem> {

    private Context mContext;

    private boolean headerAdded;

    /**
     * Subclasses may shadow this. getView below reads only this field.
     */
    public void setHeaderAdded(boolean hasHeader) {
        headerAdded = hasHeader;
    }

    private boolean showTopMargin = true;

    public void setShowTopMargin(boolean hasMargin) {
        showTopMargin = hasMargin;
    }

    public boolean hasHeader() {
        return headerAdded;
    }

    private DynamicDetailPop detailPop;

    private DynamicFullScreenPop fullScreenPop;

    private TextureVideoPlayer currentPlayer;

    /**
     * 0 means nothing is playing. stopPlayer and release reset it to 0.
     */
    private long currentDynamicId;

    private DynamicVideoPlayerListener videoPlayerListener = new DynamicVideoPlayerListener() {

        @Override
        public void setPlayer(TextureVideoPlayer player, long dynamicId) {
            currentPlayer = player;
            currentDynamicId = dynamicId;
        }

        @Override
        public TextureVideoPlayer getPlayer() {
            return currentPlayer;
        }

        @Override
        public long getDynamicId() {
            return currentDynamicId;
        }

        @Override
        public void stopPlayer() {
            if (currentPlayer != null) {
                currentPlayer.stop();
                currentPlayer = null;
            }
            currentDynamicId = 0;
        }

        // Inline playback is blocked while either popup is showing, so two players never run for
        // the same list.
        @Override
        public boolean canPlay() {
            return (detailPop == null || !detailPop.isShowing()) && (fullScreenPop == null || !fullScreenPop.isShowing());
        }

        @Override
        public boolean isFullScreen() {
            return false;
        }
    };

    /**
     * Given to detail popups opened from the detail button so they can't play or take over the
     * list's player.
     */
    private DynamicVideoPlayerListener emptyPlayerListener = new DynamicVideoPlayerListener() {

        @Override
        public void setPlayer(TextureVideoPlayer player, long dynamicId) {

        }

        @Override
        public TextureVideoPlayer getPlayer() {
            return null;
        }

        @Override
        public long getDynamicId() {
            return 0;
        }

        @Override
        public void stopPlayer() {

        }

        @Override
        public boolean canPlay() {
            return false;
        }

        @Override
        public boolean isFullScreen() {
            return false;
        }
    };

    public DynamicContentCommentView.OnAddCommentListener addCommentListener;

    public void dismissDetail() {
        if (detailPop != null) {
            detailPop.dismiss();
        }
    }

    public DynamicVideoPlayerListener getVideoPlayerListener() {
        return videoPlayerListener;
    }

    private ListView listView;

    public DynamicContentCommentMoreView.OnShareDynamicListener shareDynamicListener;

    public DynamicListAdapter(Context context, ListView listView) {
        super(context);
        mContext = context;
        this.listView = listView;
    }

    public void setAddCommentListener(DynamicContentCommentView.OnAddCommentListener listener) {
        addCommentListener = listener;
    }

    public void setShareDynamicListener(DynamicContentCommentMoreView.OnShareDynamicListener listener) {
        shareDynamicListener = listener;
    }

    // 刷新正在播放的动态所在的可见item，找不到则停止播放
    public void refreshPlayingView(ListView listView) {
        if (listView != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (firstVisiblePosition >= 0 && lastVisiblePosition >= 0) {
                List<DynamicItem> items;
                if (listView.getAdapter() instanceof DynamicListAdapter) {
                    items = ((DynamicListAdapter) listView.getAdapter()).getItems();
                } else if (listView.getAdapter() instanceof HeaderViewListAdapter
                        && ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter() instanceof DynamicListAdapter) {
                    items = ((DynamicListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).getItems();
                } else {
                    items = null;
                }
                if (items != null) {
                    boolean refreshed = false;
                    for (int position = firstVisiblePosition; position <= lastVisiblePosition; position++) {
                        int dataPosition;
                        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                            dataPosition = position - listView.getHeaderViewsCount();
                            if (dataPosition < 0) {
                                continue;
                            }
                        } else {
                            dataPosition = position;
                        }
                        if (dataPosition < 0 || dataPosition >= items.size()
                                || !(items.get(dataPosition).data instanceof DynamicInfo)) {
                            continue;
                        }
                        DynamicInfo dynamic = (DynamicInfo) items.get(dataPosition).data;
                        if (dynamic == null || dynamic.dynamicId != currentDynamicId) {
                            continue;
                        }
                        // The row is in the visible range but may not be attached yet. A position
                        // past getChildCount counts as not refreshed.
                        if (position - firstVisiblePosition < listView.getChildCount()) {
                            View child = listView.getChildAt(position - firstVisiblePosition);
                            // Goes through the list's own adapter so a header wrapper maps the
                            // position back correctly.
                            listView.getAdapter().getView(position, child, listView);
                            refreshed = true;
                        }
                        break;
                    }
                    if (!refreshed && videoPlayerListener != null) {
                        videoPlayerListener.stopPlayer();
                    }
                }
            }
        }
    }

    @Override
    public int getNormalViewType() {
        return 1;
    }

    public int getLoadMoreViewType() {
        return 2;
    }

    @Override
    public int getEmptyViewType() {
        return 0;
    }

    @Override
    public int getErrorViewType() {
        return 10;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    protected boolean isDynamicViewType(int viewType) {
        return viewType == 0;
    }

    protected int getPageType() {
        return -1;
    }

    /**
     * Adds one trailing row for load-more or "no more" whenever there is data. An empty list gives
     * a count of 0, so no footer shows. The result is cached in itemCount for getItemViewType.
     */
    @Override
    public int getCount() {
        itemCount = dataList.size();
        if (itemCount > 0) {
            itemCount++;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        // -1 from the base means the row is not a special type. The last row is treated as the
        // footer only when hasMore is false. Otherwise the position past the data keeps -1.
        if (viewType == -1) {
            if (!hasMore && position == itemCount - 1) {
                viewType = getLoadMoreViewType();
            } else if (position < dataList.size()) {
                viewType = dataList.get(position).type;
            }
        }
        return viewType;
    }

    public void updatePraise(DynamicUpdateEvent live) {
        if (live != null) {
            for (DynamicItem l : dataList) {
                if (l.data != null && l.data instanceof DynamicInfo) {
                    DynamicInfo comment = (DynamicInfo) l.data;
                    if (comment.dynamicId == live.dynamicId) { // id匹配成功
                        // Counts change only on a real state change, so repeated events don't
                        // double-count. Every matching item is updated.
                        if (comment.isPraised != live.isPraised) {
                            comment.isPraised = live.isPraised;

                            if (live.isPraised)
                                comment.praiseCount++;
                            else
                                comment.praiseCount--;

                            notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    public void updateComment(DynamicUpdateEvent live) {
        if (live != null && live.comment != null) {
            for (DynamicItem l : dataList) {
                if (l.data != null && l.data instanceof DynamicInfo) {
                    DynamicInfo dynamic = (DynamicInfo) l.data;
                    if (dynamic.dynamicId == live.dynamicId) { // id匹配成功
                        List<CommentInfo> data = dynamic.comments;
                        // 遍历匹配 reviewID
                        for (CommentInfo temp : data) {
                            if (live.comment.commentId == temp.commentId) {
                                temp.isPraised = live.comment.isPraised;
                                temp.praiseCount = live.comment.praiseCount;
                                notifyDataSetChanged();
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    public void addComment(DynamicUpdateEvent live) {
        if (live != null && live.comment != null) {
            for (DynamicItem l : dataList) {
                if (l.data != null && l.data instanceof DynamicInfo) {
                    DynamicInfo dynamic = (DynamicInfo) l.data;
                    if (dynamic.dynamicId == live.dynamicId) { // id匹配成功
                        List<CommentInfo> data = dynamic.comments;
                        // 遍历匹配 reviewID
                        for (CommentInfo comment : data) {
                            if (live.comment.commentId == comment.commentId) {
                                live.comment = comment;
                                // Removing inside the for-each is safe only because break follows
                                // right away.
                                data.remove(comment);
                                break;
                            }
                        }
                        dynamic.commentCount++;
                        data.add(0, live.comment);
                        notifyDataSetChanged();
                        StatRemark.onEvent(context, StatRemark.getPageName("80"), "8009");
                        break;
                    }
                }
            }
        }
    }

    public void removeComment(CommentInfo replyComment) {
        if (replyComment != null) {
            for (DynamicItem l : dataList) {
                if (l.data != null && l.data instanceof DynamicInfo) {
                    DynamicInfo dynamic = (DynamicInfo) l.data;
                    if (dynamic.dynamicId == replyComment.dynamicId) { // id匹配成功
                        List<CommentInfo> data = dynamic.comments;
                        for (CommentInfo comment : data) {
                            if (replyComment.commentId == comment.commentId) {
                                // Only a matching comment lowers commentCount, so deleting an
                                // unknown id leaves the count alone.
                                data.remove(comment); // 移除删除的评论
                                dynamic.commentCount--;
                                notifyDataSetChanged();
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    private DynamicContentView.OnAttentionListener attentionListener = new DynamicContentView.OnAttentionListener() {

        @Override
        public void onAttention(long userId) {
            boolean hasChange = false;
            for (DynamicItem l : dataList) {
                if (l.data != null && l.data instanceof DynamicInfo) {
                    DynamicInfo dynamic = (DynamicInfo) l.data;
                    // Follows every dynamic by this user, not just the first. The state goes only
                    // 0→1.
                    if (dynamic.userId == userId && dynamic.followState == 0) {
                        dynamic.followState = 1;
                        hasChange = true;
                    }
                }
            }
            if (hasChange) {
                notifyDataSetChanged();
            }
        }
    };

    public void onFollow(long userId) {
        if (attentionListener != null) {
            attentionListener.onAttention(userId);
        }
    }

    public void onUnfollow(long userId) {
        boolean hasChange = false;
        for (DynamicItem l : dataList) {
            if (l.data != null && l.data instanceof DynamicInfo) {
                DynamicInfo dynamic = (DynamicInfo) l.data;
                if (dynamic.userId == userId && dynamic.followState == 1) {
                    dynamic.followState = 0;
                    hasChange = true;
                }
            }
        }
        if (hasChange) {
            notifyDataSetChanged();
        }
    }

    public void onPraise(long staticId) {  //动态id
        boolean hasChange = false;
        for (DynamicItem l : dataList) {
            if (l.data != null && l.data instanceof DynamicInfo) {
                DynamicInfo dynamic = (DynamicInfo) l.data;
                // Stops at the first matching dynamic, unlike updatePraise, which goes through all
                // of them.
                if (dynamic.dynamicId == staticId && !dynamic.isPraised) {
                    dynamic.isPraised = true;
                    dynamic.praiseCount++;
                    hasChange = true;
                    break;
                }
            }
        }
        if (hasChange) {
            notifyDataSetChanged();
        }
    }

    public void onUnpraise(long staticId) {
        boolean hasChange = false;
        for (DynamicItem l : dataList) {
            if (l.data != null && l.data instanceof DynamicInfo) {
                DynamicInfo dynamic = (DynamicInfo) l.data;
                if (dynamic.dynamicId == staticId && dynamic.isPraised) {
                    dynamic.isPraised = false;
                    dynamic.praiseCount--;
                    hasChange = true;
                    break;
                }
            }
        }
        if (hasChange) {
            notifyDataSetChanged();
        }
    }

    public void removeDynamic(long staticId) {
        boolean hasChange = false;
        for (DynamicItem l : dataList) {
            if (l.data != null && l.data instanceof DynamicInfo) {
                DynamicInfo dynamic = (DynamicInfo) l.data;
                if (dynamic.dynamicId == staticId) {
                    // Removing during iteration is safe only because the loop breaks at once.
                    dataList.remove(l);
                    hasChange = true;
                    break;
                }
            }
        }
        if (hasChange) {
            notifyDataSetChanged();
        }
    }

    public List<DynamicItem> getItems() {
        return dataList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        if (v == null) {
            int viewType = getItemViewType(position);
            if (isDynamicViewType(viewType)) {
                if (convertView == null) {
                    v = LayoutInflater.from(context).inflate(
                            R.layout.kk_dynamic_comment_more_item, parent,
                            false);
                } else {
                    v = convertView;
                }
                // Stores the position on the row so later code can find it from the view.
                v.setTag(R.string.meshow_room_pos_tag, position);

                /**
                 * 添加的空View
                 */
                View topMargin = v.findViewById(R.id.top_margin);
                if (topMargin != null) {
                    // Hidden for the first row under a list header. Otherwise it follows
                    // showTopMargin.
                    topMargin.setVisibility(position == 0 && headerAdded ? View.GONE
                            : (showTopMargin ? View.VISIBLE : View.GONE));
                }


                final DynamicItem item;
                if (position < dataList.size()) {
                    item = dataList.get(position);
                } else {
                    item = null;
                }

                if (item != null && item.data != null && item.data instanceof DynamicInfo) {
                    final DynamicInfo comment = (DynamicInfo) item.data;
                    if (v instanceof DynamicContentCommentMoreView) {
                        DynamicContentCommentMoreView moreView = (DynamicContentCommentMoreView) v;

                        // Data is rebound only when no popup is showing, so a recycled view keeps
                        // its old content while a popup is open.
                        if (videoPlayerListener != null && videoPlayerListener.canPlay()) {
                            moreView.setData(comment, getPageType());
                        }

                        moreView.setAddCommentListener(addCommentListener);
                        moreView.setAttentionListener(attentionListener);

                        moreView.setShareDynamicListener(shareDynamicListener);

                        moreView.setDynamicVideoPlayerListener(videoPlayerListener);

                        // 各页面指定位置的动态直接开始播放
                        if (CommonUtil.isAutoPlayEnabled()) {
                            if (videoPlayerListener != null && videoPlayerListener.canPlay()) {
                                // Auto-play row for each page type: 0→1, 1→0, 4→2, 5→1, 6→1. These
                                // are the first dynamic rows after the header rows of each page.
                                if (getPageType() == 0 && position == 1) {
                                    moreView.getFrameView().startPlay(0);
                                } else if (getPageType() == 1 && position == 0) {
                                    moreView.getFrameView().startPlay(0);
                                } else if (getPageType() == 4 && position == 2) {
                                    moreView.getFrameView().startPlay(0);
                                } else if (getPageType() == 5 && position == 1) {
                                    moreView.getFrameView().startPlay(0);
                                } else if (getPageType() == 6 && position == 1) {
                                    moreView.getFrameView().startPlay(0);
                                }
                            }
                        }

                        moreView.setOnDynamicClickListener(new DynamicContentView.OnDynamicClickListener() {
                            @Override
                            public void onVideoClick(long time, int type, TextureVideoPlayer player) {
                                // On page type 1, playing a video marks its author as followed
                                // locally.
                                if (getPageType() == 1) {
                                    comment.followState = 1;
                                }

                                // Only a different player is stopped. Re-clicking the current one
                                // keeps it going so the detail popup can continue from time.
                                if (currentPlayer != null && !currentPlayer.equals(player)) {
                                    currentPlayer.stop();
                                }
                                DynamicPlayManager.stopPlay();
                                currentPlayer = player;
                                if (currentPlayer != null) {
                                    // Recycled players may have no URL, so it is filled from the
                                    // dynamic's media when empty.
                                    if (TextUtils.isEmpty(currentPlayer.getUrl()) && comment != null && comment.media != null && !TextUtils.isEmpty(comment.media.url)) {
                                        currentPlayer.setVideoUrl(comment.media.url, null);
                                    }
                                }
                                currentDynamicId = comment.dynamicId;
                                // One detail popup is reused while it exists. It clears itself on
                                // dismiss, and the list rebinds only if full screen isn't also
                                // open.
                                if (detailPop == null) {
                                    detailPop = new DynamicDetailPop(mContext, videoPlayerListener);
                                    detailPop.setOnDismissListener(new DynamicDetailPop.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            if (fullScreenPop == null || !fullScreenPop.isShowing()) {
                                                refreshPlayingView(listView);
                                            }
                                            detailPop = null;
                                        }
                                    });
                                }
                                if (detailPop != null) {
                                    // Passes every video or audio dynamic so the popup can page
                                    // through them, starting at this one at the given time.
                                    detailPop.setData((ArrayList<DynamicInfo>) getPlayableDynamics(), comment, time).show();
                                }

                            }

                            @Override
                            public void onFullScreenClick(TextureVideoPlayer player) {
                                if (currentPlayer != null && !currentPlayer.equals(player)) {
                                    currentPlayer.stop();
                                }
                                currentPlayer = player;

                                if (currentPlayer != null) {
                                    if (TextUtils.isEmpty(currentPlayer.getUrl()) && comment != null && comment.media != null && !TextUtils.isEmpty(comment.media.url)) {
                                        currentPlayer.setVideoUrl(comment.media.url, null);
                                    }
                                }

                                currentDynamicId = comment.dynamicId;

                                if (fullScreenPop == null) {
                                    fullScreenPop = new DynamicFullScreenPop(mContext, videoPlayerListener);
                                    fullScreenPop.setOnDismissListener(new DynamicFullScreenPop.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            // Rebinds the playing row only when the detail popup
                                            // isn't covering it.
                                            if (detailPop == null || !detailPop.isShowing()) {
                                                refreshPlayingView(listView);
                                            }
                                            fullScreenPop = null;
                                        }
                                    });
                                }
                                if (fullScreenPop != null) {
                                    fullScreenPop.setData(comment).show();
                                }
                            }

                            @Override
                            public void onContentClick() {
                            }

                            @Override
                            public void onDetailClick(DynamicInfo item) {
                                // Replaces any existing detailPop without dismissing it. This one
                                // uses the empty listener so it never plays in place of the list.
                                detailPop = new DynamicDetailPop(context, emptyPlayerListener);
                                detailPop.setData((ArrayList<DynamicInfo>) getPlayableDynamics(), item, 0L).show();
                            }
                        });
                    }
                }
            } else if (getItemViewType(position) == getLoadMoreViewType()) {
                BaseListAdapter.LoadMoreViewHolder loadMoreViewHolder;
                if (convertView == null) {
                    v = LayoutInflater.from(context).inflate(
                            R.layout.kk_room_list_loadmore, parent, false);
                    loadMoreViewHolder = new BaseListAdapter.LoadMoreViewHolder();
                    loadMoreViewHolder.progressBar = (ProgressBar) v
                            .findViewById(R.id.loading_more_progress);
                    loadMoreViewHolder.infoText = (TextView) v
                            .findViewById(R.id.loading_more_info);
                    loadMoreViewHolder.progressBar.setVisibility(View.GONE);
                    loadMoreViewHolder.infoText.setVisibility(View.GONE);
                    v.setTag(loadMoreViewHolder);
                } else {
                    v = convertView;
                    loadMoreViewHolder = (BaseListAdapter.LoadMoreViewHolder) convertView.getTag();
                }

                // With hasMore false the footer shows the "no more" text. Otherwise both views
                // stay hidden.
                if (!hasMore) { // no more data
                    loadMoreViewHolder.progressBar.setVisibility(View.GONE);
                    loadMoreViewHolder.infoText
                            .setVisibility(View.VISIBLE);
                    loadMoreViewHolder.infoText
                            .setText(R.string.kk_no_more);
                } else {
                    loadMoreViewHolder.progressBar.setVisibility(View.GONE);
                    loadMoreViewHolder.infoText.setVisibility(View.GONE);
                }
            }
        }
        return v;
    }

    /**
     * Returns a fresh ArrayList, which the popups cast to ArrayList.
     */
    private List<DynamicInfo> getPlayableDynamics() {
        List<DynamicInfo> dynamics = new ArrayList<DynamicInfo>();
        for (DynamicItem l : dataList) {
            if (l.data != null && l.data instanceof DynamicInfo) {
                DynamicInfo mComment = (DynamicInfo) l.data;
                if (mComment.isVideo() || mComment.isAudio()) {
                    dynamics.add(mComment);
                }
            }
        }
        return dynamics;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void onResume() {
        // If the detail popup is in the foreground it owns playback. Otherwise the inline player
        // is resumed.
        if (detailPop != null && CommonUtil.isForeground(detailPop.getContext())) {
            detailPop.onResume();
        } else if (currentPlayer != null) {
            currentPlayer.resume();
        }
    }

    public void onPause() {
        if (detailPop != null && CommonUtil.isForeground(detailPop.getContext())) {
            detailPop.onPause();
        } else if (currentPlayer != null) {
            currentPlayer.pause();
        }
    }

    /**
     * Stops the player and drops both popups without dismissing them.
     */
    public void release() {
        if (currentPlayer != null) {
            currentPlayer.stop();
            currentPlayer = null;
        }
        currentDynamicId = 0;
        if (detailPop != null) {
            detailPop = null;
        }

        if (fullScreenPop != null) {
            fullScreenPop = null;
        }
    }
}
