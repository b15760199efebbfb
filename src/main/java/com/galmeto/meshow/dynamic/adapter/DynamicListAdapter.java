/*
 * Backs a ListView of feed entries held as IndexedValue items, where each item's index is its row
 * type and its value is usually a FeedInfo. getView builds the feed rows and a trailing "no more"
 * row, and hooks each feed row to shared player state. currentPlayer and currentDynamicId are set
 * through videoPlayerListener or the row click callbacks. Two lazily created popups, a video
 * detail dialog and a full-screen dialog, take over playback while they show, and when either is
 * dismissed refreshPlayingView rebinds the visible row holding the player or releases it. The
 * update methods for likes, comments, follow state and removal edit FeedInfo objects in place,
 * match entries by timestamp, then call notifyDataSetChanged so the rows redraw.
 */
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
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.KeyedItem2;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.dynamic.BackPlayControl;
import com.galmeto.meshow.dynamic.DynamicDetailDialog;
import com.galmeto.meshow.dynamic.DynamicVideoDetailDialog;
import com.galmeto.meshow.dynamic.IndexedValue;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.dynamic.VideoPlayerHolder;
import com.galmeto.meshow.widget.DynamicContentCommentMoreView;
import com.galmeto.meshow.widget.DynamicContentCommentView;
import com.galmeto.meshow.widget.DynamicContentView;

import java.util.ArrayList;
import java.util.List;

public class DynamicListAdapter extends LoadMoreAdapter<IndexedValue> {

    /**
     * Used to build both popups in the play callbacks; row inflation and statistics use the
     * inherited context.
     */
    private Context mContext;

    /**
     * When true, feed row 0 drops its top margin in getView.
     */
    private boolean headerAdded;

    public void setHeaderAdded(boolean hasHeader) {
        headerAdded = hasHeader;
    }

    /**
     * Top margin for feed rows other than row 0 under a header; defaults to shown.
     */
    private boolean showTopMargin = true;

    public void setTopMarginHidden(boolean hidden) {
        showTopMargin = !hidden;
    }

    public boolean isTopMarginHidden() {
        return !showTopMargin;
    }

    public boolean hasHeader() {
        return headerAdded;
    }

    /**
     * Created on the first video play (or replaced by onDataClick) and set to null by its dismiss
     * callback or releasePlayer. While it is showing it blocks auto-play and receives resume and
     * pause.
     */
    private DynamicVideoDetailDialog detailPop;

    /**
     * Created on the first onVideoStop, and set to null by its dismiss listener or releasePlayer.
     */
    private DynamicDetailDialog fullScreenPop;

    /**
     * Player that currently owns list playback; at most one is kept, and a different previous one
     * is paused when a new one takes over.
     */
    private TextureVideoPlayer currentPlayer;

    /**
     * Timestamp of the feed entry owning currentPlayer; 0 means none, and it is the value
     * refreshPlayingView looks for.
     */
    private long currentDynamicId;

    /**
     * Holder shared with rows and popups. Players report in through setVideoPlayer, and
     * canAutoPlay is false while either popup is showing, so getView then neither auto-plays nor
     * rebinds the playing row.
     */
    private VideoPlayerHolder videoPlayerListener = new VideoPlayerHolder() {

        @Override
        public void setVideoPlayer(TextureVideoPlayer player, long dynamicId) {
            currentPlayer = player;
            currentDynamicId = dynamicId;
        }

        @Override
        public TextureVideoPlayer getVideoPlayer() {
            return currentPlayer;
        }

        @Override
        public long getPosition() {
            return currentDynamicId;
        }

        @Override
        public void release() {
            // Pauses before dropping the reference so playback does not keep going on a player
            // nobody holds.
            if (currentPlayer != null) {
                currentPlayer.pause();
                currentPlayer = null;
            }
            currentDynamicId = 0;
        }

        @Override
        public boolean canAutoPlay() {
            return (detailPop == null || !detailPop.isShowing()) && (fullScreenPop == null || !fullScreenPop.isShowing());
        }

        @Override
        public boolean isAttached() {
            return false;
        }
    };

    /**
     * No-op holder: it ignores any player handed to it and never reports auto-play, so a popup
     * built with it cannot change currentPlayer or currentDynamicId.
     */
    private VideoPlayerHolder emptyPlayerListener = new VideoPlayerHolder() {

        @Override
        public void setVideoPlayer(TextureVideoPlayer player, long dynamicId) {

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
            return false;
        }
    };

    public DynamicContentCommentView.AddCommentListener addCommentListener;

    /**
     * Only dismisses; clearing detailPop is left to the dismiss callback registered when the popup
     * was created.
     */
    public void dismissDetail() {
        if (detailPop != null) {
            detailPop.dismiss();
        }
    }

    /**
     * Returns the adapter's live holder, not the no-op one.
     */
    public VideoPlayerHolder getPlayerCallback() {
        return videoPlayerListener;
    }

    private ListView listView;

    public DynamicContentCommentMoreView.ShareDynamicListener shareDynamicListener;

    public DynamicListAdapter(Context context, ListView listView) {
        super(context);
        mContext = context;
        this.listView = listView;
    }

    public void setAddCommentListener(DynamicContentCommentView.AddCommentListener listener) {
        addCommentListener = listener;
    }

    public void setShareDynamicListener(DynamicContentCommentMoreView.ShareDynamicListener listener) {
        shareDynamicListener = listener;
    }

    // 刷新正在播放的动态所在的可见item，找不到则停止播放
    public void refreshPlayingView(ListView listView) {
        // When the list has no children, getLastVisiblePosition falls below 0 and the whole
        // refresh is skipped.
        if (listView != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (firstVisiblePosition >= 0 && lastVisiblePosition >= 0) {
                List<IndexedValue> items;
                // Items come from whichever DynamicListAdapter the list actually shows, unwrapping
                // the HeaderViewListAdapter that addHeaderView adds.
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
                        // List positions count header rows, data positions do not. For example,
                        // with 1 header and rows 0 to 3 visible, positions 1, 2 and 3 map to items
                        // 0, 1 and 2, and header position 0 is skipped.
                        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                            dataPosition = position - listView.getHeaderViewsCount();
                            if (dataPosition < 0) {
                                continue;
                            }
                        } else {
                            dataPosition = position;
                        }
                        if (dataPosition < 0 || dataPosition >= items.size()
                                || !(items.get(dataPosition).value instanceof FeedInfo)) {
                            continue;
                        }
                        FeedInfo dynamic = (FeedInfo) items.get(dataPosition).value;
                        if (dynamic == null || dynamic.timestamp != currentDynamicId) {
                            continue;
                        }
                        // The child index is relative to the first visible row. Calling getView
                        // with that existing child rebinds the row in place without a full
                        // notifyDataSetChanged.
                        if (position - firstVisiblePosition < listView.getChildCount()) {
                            View child = listView.getChildAt(position - firstVisiblePosition);
                            listView.getAdapter().getView(position, child, listView);
                            refreshed = true;
                        }
                        // Stops at the first matching entry, whether or not its child view could
                        // be rebound.
                        break;
                    }
                    // No visible row holds the playing entry (it was scrolled away or removed, or
                    // its child is not laid out), so playback stops and the id resets to 0.
                    if (!refreshed && videoPlayerListener != null) {
                        videoPlayerListener.release();
                    }
                }
            }
        }
    }

    public int getNormalViewType() {
        return 1;
    }

    @Override
    public int getLoadMoreViewType() {
        return 2;
    }

    /**
     * Type of the trailing "no more" row shown once hasMore is false.
     */
    public int getNoMoreViewType() {
        return getLoadMoreViewType();
    }

    public int getEmptyViewType() {
        return 0;
    }

    public int getErrorViewType() {
        return 10;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * In this adapter only type 0 builds feed rows; subclasses pick their own set.
     */
    protected boolean isDynamicViewType(int viewType) {
        return viewType == 0;
    }

    /**
     * The page type handed to the rows (statistics codes, auto-play row).
     */
    protected int getDefaultViewType() {
        // -1 matches none of the page types in isCommentPosition or in getView's auto-play chain,
        // so this base adapter never auto-plays a row by position.
        return -1;
    }

    /**
     * The row that starts playing by itself on each page type: 0→1, 1→0, 4→2, 5→1, 6→1. These
     * are the first dynamic rows after the header rows of each page.
     */
    protected boolean isCommentPosition(int position) {
        int pageType = getDefaultViewType();
        return (pageType == 0 && position == 1) || (pageType == 1 && position == 0)
                || (pageType == 4 && position == 2) || (pageType == 5 && position == 1)
                || (pageType == 6 && position == 1);
    }

    @Override
    public int getInitialOffset() {
        return 0;
    }

    @Override
    public int getPageSize() {
        return 10;
    }

    /**
     * Adds one trailing row for load-more or "no more" whenever there is data. An empty list gives
     * a count of 0, so no footer shows. The result is cached in count for getItemViewType.
     */
    @Override
    public int getCount() {
        count = items.size();
        if (count > 0) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A type other than -1 from the superclass is kept as is. For example, with 10 items and
        // hasMore false, count is 11: position 10 gets the no-more type 2, and position 3 gets
        // items.get(3).index.
        int viewType = super.getItemViewType(position);
        if (viewType == -1) {
            if (!hasMore && position == count - 1) {
                viewType = getNoMoreViewType();
            } else if (position < items.size()) {
                viewType = items.get(position).index;
            }
        }
        return viewType;
    }

    public void updatePraise(KeyedItem2 live) {
        if (live != null) {
            for (IndexedValue l : items) {
                if (l.value != null && l.value instanceof FeedInfo) {
                    FeedInfo comment = (FeedInfo) l.value;
                    // Only a change of state moves level, so a repeated event with the same
                    // selected value changes nothing. The loop does not stop at the first match,
                    // so every entry with this id is updated, each with its own refresh.
                    if (comment.timestamp == live.itemId) { // id匹配成功
                        if (comment.top != live.selected) {
                            comment.top = live.selected;

                            if (live.selected)
                                comment.level++;
                            else
                                comment.level--;

                            notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    public void updateCommentLike(KeyedItem2 live) {
        if (live != null && live.item != null) {
            for (IndexedValue l : items) {
                if (l.value != null && l.value instanceof FeedInfo) {
                    FeedInfo dynamic = (FeedInfo) l.value;
                    if (dynamic.timestamp == live.itemId) { // id匹配成功
                        // Only the first feed entry with this id is searched, and within it only
                        // the first comment with a matching itemId is updated.
                        List<VideoInfo2> data = dynamic.extraItems;
                        // 遍历匹配 reviewID
                        for (VideoInfo2 temp : data) {
                            if (live.item.itemId == temp.itemId) {
                                // height marks the comment as agreed, width holds its count.
                                temp.height = live.item.height;
                                temp.width = live.item.width;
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

    public void addComment(KeyedItem2 live) {
        if (live != null && live.item != null) {
            for (IndexedValue l : items) {
                if (l.value != null && l.value instanceof FeedInfo) {
                    FeedInfo dynamic = (FeedInfo) l.value;
                    if (dynamic.timestamp == live.itemId) { // id匹配成功
                        List<VideoInfo2> data = dynamic.extraItems;
                        // 遍历匹配 reviewID
                        for (VideoInfo2 comment : data) {
                            // An already listed comment is reused and moved rather than
                            // duplicated. Its removal lowers priority by one, and the increment
                            // below brings it back. For example, priority 5 with a new comment
                            // gives 6 with the comment first, while an existing comment keeps 5
                            // and just moves to the front. live.item is replaced with the stored
                            // object, which changes the caller's KeyedItem2.
                            if (live.item.itemId == comment.itemId) {
                                live.item = comment;
                                // The break right after the removal ends the for-each before its
                                // iterator moves over the changed list.
                                data.remove(comment);
                                dynamic.priority--;
                                break;
                            }
                        }
                        dynamic.priority++;
                        data.add(0, live.item);
                        notifyDataSetChanged();
                        // One statistics event is logged per comment added to a matching entry.
                        StatRemark.onEvent(context, StatRemark.getPageName("80"), "8009");
                        break;
                    }
                }
            }
        }
    }

    public void removeComment(VideoInfo2 replyComment) {
        if (replyComment != null) {
            for (IndexedValue l : items) {
                if (l.value != null && l.value instanceof FeedInfo) {
                    FeedInfo dynamic = (FeedInfo) l.value;
                    // The comment's roomId is compared with the feed entry's timestamp. Each
                    // removed comment lowers that entry's priority by one, which undoes the
                    // increment from addComment.
                    if (dynamic.timestamp == replyComment.roomId) { // id匹配成功
                        List<VideoInfo2> data = dynamic.extraItems;
                        for (VideoInfo2 comment : data) {
                            if (replyComment.itemId == comment.itemId) {
                                // Removing inside the for-each is followed at once by break, so
                                // iteration never continues over the changed list.
                                data.remove(comment); // 移除删除的评论
                                dynamic.priority--;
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

    /**
     * Marks every feed entry owned by userId with color 0 as color 1, leaving other color values
     * alone. All changes share one refresh, and a user with no 0-colored entries triggers none.
     */
    private DynamicContentView.AttentionListener attentionListener = new DynamicContentView.AttentionListener() {

        @Override
        public void onAttentionClick(long userId) {
            boolean hasChange = false;
            for (IndexedValue l : items) {
                if (l.value != null && l.value instanceof FeedInfo) {
                    FeedInfo dynamic = (FeedInfo) l.value;
                    if (dynamic.ownerId == userId && dynamic.color == 0) {
                        dynamic.color = 1;
                        hasChange = true;
                    }
                }
            }
            if (hasChange) {
                notifyDataSetChanged();
            }
        }
    };

    public void onCommentAttention(long userId) {
        if (attentionListener != null) {
            attentionListener.onAttentionClick(userId);
        }
    }

    /**
     * Reverse of onAttentionClick: only entries of this owner with color 1 go back to 0.
     */
    public void onCommentUnattention(long userId) {
        boolean hasChange = false;
        for (IndexedValue l : items) {
            if (l.value != null && l.value instanceof FeedInfo) {
                FeedInfo dynamic = (FeedInfo) l.value;
                if (dynamic.ownerId == userId && dynamic.color == 1) {
                    dynamic.color = 0;
                    hasChange = true;
                }
            }
        }
        if (hasChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Only the first entry with this id changes, and only if not already liked, so repeated calls
     * never push level past one increment.
     */
    public void likeDynamic(long staticId) {  //动态id
        boolean hasChange = false;
        for (IndexedValue l : items) {
            if (l.value != null && l.value instanceof FeedInfo) {
                FeedInfo dynamic = (FeedInfo) l.value;
                if (dynamic.timestamp == staticId && !dynamic.top) {
                    dynamic.top = true;
                    dynamic.level++;
                    hasChange = true;
                    break;
                }
            }
        }
        if (hasChange) {
            notifyDataSetChanged();
        }
    }

    public void unlikeDynamic(long staticId) {
        boolean hasChange = false;
        for (IndexedValue l : items) {
            if (l.value != null && l.value instanceof FeedInfo) {
                FeedInfo dynamic = (FeedInfo) l.value;
                if (dynamic.timestamp == staticId && dynamic.top) {
                    dynamic.top = false;
                    dynamic.level--;
                    hasChange = true;
                    break;
                }
            }
        }
        if (hasChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first entry with this id. The break right after items.remove keeps the
     * for-each from advancing over the changed list.
     */
    public void removeDynamic(long staticId) {
        boolean hasChange = false;
        for (IndexedValue l : items) {
            if (l.value != null && l.value instanceof FeedInfo) {
                FeedInfo dynamic = (FeedInfo) l.value;
                if (dynamic.timestamp == staticId) {
                    items.remove(l);
                    hasChange = true;
                    break;
                }
            }
        }
        if (hasChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list reference; changes made through it show after the next
     * notifyDataSetChanged.
     */
    public List<IndexedValue> getItems() {
        return items;
    }

    public void stopPlayback() {
        videoPlayerListener.release();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null superclass view is returned as is; null leaves the row for this method to
        // build.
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
                // Stores the adapter position on the row view under this tag, for any code that
                // reads it back from the view.
                v.setTag(R.string.meshow_room_pos_tag, position);

                /**
                 * 添加的空View
                 */
                View topMargin = v.findViewById(R.id.top_margin);
                if (topMargin != null) {
                    // For example, row 0 under a header is always hidden, while row 3 shows its
                    // margin only if setTopMarginHidden(true) was not called.
                    topMargin.setVisibility(position == 0 && headerAdded ? View.GONE
                            : (showTopMargin ? View.VISIBLE : View.GONE));
                }


                final IndexedValue item;
                // The no-more row sits at items.size(), so positions past the data give no item.
                if (position < items.size()) {
                    item = items.get(position);
                } else {
                    item = null;
                }

                if (item != null && item.value != null && item.value instanceof FeedInfo) {
                    final FeedInfo comment = (FeedInfo) item.value;
                    if (v instanceof DynamicContentCommentMoreView) {
                        DynamicContentCommentMoreView moreView = (DynamicContentCommentMoreView) v;

                        // Data is rebound on every call so a recycled view shows its current
                        // item, except the row whose player a showing popup holds: binding it
                        // would move that player back into the row.
                        if (videoPlayerListener != null && (videoPlayerListener.canAutoPlay()
                                || videoPlayerListener.getPosition() != comment.timestamp)) {
                            moreView.bindData(comment, getDefaultViewType());
                        }

                        moreView.setAddCommentListener(addCommentListener);
                        moreView.setAttentionListener(attentionListener);

                        moreView.setShareDynamicListener(shareDynamicListener);

                        // Every bind hands the row the live holder, so a player started in this
                        // row records itself in currentPlayer.
                        moreView.setDynamicVideoPlayerListener(videoPlayerListener);

                        // 各页面指定位置的动态直接开始播放
                        if (CommonUtil.isAutoPlayEnabled()) {
                            if (videoPlayerListener != null && videoPlayerListener.canAutoPlay()) {
                                if (getDefaultViewType() == 0 && position == 1) {
                                    moreView.getFrameView().resumeVideo(0);
                                } else if (getDefaultViewType() == 1 && position == 0) {
                                    moreView.getFrameView().resumeVideo(0);
                                } else if (getDefaultViewType() == 4 && position == 2) {
                                    moreView.getFrameView().resumeVideo(0);
                                } else if (getDefaultViewType() == 5 && position == 1) {
                                    moreView.getFrameView().resumeVideo(0);
                                } else if (getDefaultViewType() == 6 && position == 1) {
                                    moreView.getFrameView().resumeVideo(0);
                                }
                            }
                        }

                        moreView.setOnDynamicClickListener(new DynamicContentView.DynamicClickListener() {
                            @Override
                            public void onVideoPlay(long time, int type, TextureVideoPlayer player) {
                                // On page type 1, playing an entry also sets its color to 1.
                                if (getDefaultViewType() == 1) {
                                    comment.color = 1;
                                }

                                // Only one list player plays at a time: a different previous
                                // player is paused and the background player is released before
                                // the new one is recorded.
                                if (currentPlayer != null && !currentPlayer.equals(player)) {
                                    currentPlayer.pause();
                                }
                                BackPlayControl.releasePlayer();
                                currentPlayer = player;
                                if (currentPlayer != null) {
                                    // A player with no URL gets the entry's mediaUrl as its
                                    // source; one that already has a URL keeps it.
                                    if (TextUtils.isEmpty(currentPlayer.getUrl()) && comment != null && comment.detail != null && !TextUtils.isEmpty(comment.detail.mediaUrl)) {
                                        currentPlayer.setSource(comment.detail.mediaUrl, null);
                                    }
                                }
                                currentDynamicId = comment.timestamp;
                                // An existing popup is reused, so the dismiss callback is
                                // registered only once per popup.
                                if (detailPop == null) {
                                    final DynamicVideoDetailDialog pop = new DynamicVideoDetailDialog(mContext, videoPlayerListener);
                                    detailPop = pop;
                                    detailPop.setDismissCallback(new DynamicVideoDetailDialog.DismissCallback() {
                                        @Override
                                        public void onDetailDismissed() {
                                            // Rebinding waits while the full-screen popup still
                                            // shows. The identity check stops an old popup from
                                            // clearing a newer one that replaced it.
                                            if (fullScreenPop == null || !fullScreenPop.isShowing()) {
                                                refreshPlayingView(listView);
                                            }
                                            if (detailPop == pop) {
                                                detailPop = null;
                                            }
                                        }
                                    });
                                }
                                if (detailPop != null) {
                                    // getPlayableDynamics builds an ArrayList, so the cast holds.
                                    // The popup gets every audio and video entry, the tapped one
                                    // and its playback time.
                                    detailPop.show3((ArrayList<FeedInfo>) getPlayableDynamics(), comment, time).showDialog();
                                }

                            }

                            @Override
                            public void onVideoStop(TextureVideoPlayer player) {
                                // Same player handover as onVideoPlay, except that the background
                                // player is not released; the entry then opens in the full-screen
                                // popup.
                                if (currentPlayer != null && !currentPlayer.equals(player)) {
                                    currentPlayer.pause();
                                }
                                currentPlayer = player;

                                if (currentPlayer != null) {
                                    if (TextUtils.isEmpty(currentPlayer.getUrl()) && comment != null && comment.detail != null && !TextUtils.isEmpty(comment.detail.mediaUrl)) {
                                        currentPlayer.setSource(comment.detail.mediaUrl, null);
                                    }
                                }

                                currentDynamicId = comment.timestamp;

                                if (fullScreenPop == null) {
                                    fullScreenPop = new DynamicDetailDialog(mContext, videoPlayerListener);
                                    fullScreenPop.setDismissListener(new DynamicDetailDialog.DismissListener() {
                                        @Override
                                        public void onDismissed() {
                                            if (detailPop == null || !detailPop.isShowing()) {
                                                refreshPlayingView(listView);
                                            }
                                            // Cleared on every dismissal, so the next onVideoStop
                                            // builds a fresh popup and listener.
                                            fullScreenPop = null;
                                        }
                                    });
                                }
                                if (fullScreenPop != null) {
                                    fullScreenPop.createDialog(comment).show2();
                                }
                            }

                            @Override
                            public void onLongPressNotify() {
                            }

                            @Override
                            public void onDataClick(FeedInfo item) {
                                // Dismisses and replaces any existing detailPop. This one
                                // uses the empty listener so it never plays in place of the list.
                                dismissDetail();
                                final DynamicVideoDetailDialog pop = new DynamicVideoDetailDialog(context, emptyPlayerListener);
                                detailPop = pop;
                                detailPop.setDismissCallback(new DynamicVideoDetailDialog.DismissCallback() {
                                    @Override
                                    public void onDetailDismissed() {
                                        if (detailPop == pop) {
                                            detailPop = null;
                                        }
                                    }
                                });
                                // Opens the clicked entry at time 0.
                                detailPop.show3((ArrayList<FeedInfo>) getPlayableDynamics(), item, 0L).showDialog();
                            }
                        });
                    }
                }
            } else if (getItemViewType(position) == getNoMoreViewType()) {
                LoadMoreHolder loadMoreViewHolder;
                // The footer is inflated once and its views are kept in a tag holder; both start
                // hidden until the state check below.
                if (convertView == null) {
                    v = LayoutInflater.from(context).inflate(
                            R.layout.kk_room_list_loadmore, parent, false);
                    loadMoreViewHolder = new LoadMoreHolder();
                    loadMoreViewHolder.progressBar = (ProgressBar) v
                            .findViewById(R.id.loading_more_progress);
                    loadMoreViewHolder.infoText = (TextView) v
                            .findViewById(R.id.loading_more_info);
                    loadMoreViewHolder.progressBar.setVisibility(View.GONE);
                    loadMoreViewHolder.infoText.setVisibility(View.GONE);
                    v.setTag(loadMoreViewHolder);
                } else {
                    v = convertView;
                    loadMoreViewHolder = (LoadMoreHolder) convertView.getTag();
                }

                // Only the no-more state shows text; the progress bar stays hidden in both
                // branches.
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
     * Collects audio and video entries in list order into a new ArrayList, which the popup calls
     * cast back to.
     */
    private List<FeedInfo> getPlayableDynamics() {
        List<FeedInfo> dynamics = new ArrayList<FeedInfo>();
        for (IndexedValue l : items) {
            if (l.value != null && l.value instanceof FeedInfo) {
                FeedInfo mComment = (FeedInfo) l.value;
                if (mComment.isVideo() || mComment.isAudio()) {
                    dynamics.add(mComment);
                }
            }
        }
        return dynamics;
    }

    /**
     * Returns null for every position; callers read data through getItems instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A showing detail popup takes priority over the list player, and the same order holds in
     * pausePlayback.
     */
    public void resumePlayback() {
        if (detailPop != null && detailPop.isShowing()) {
            detailPop.onResume6();
        } else if (currentPlayer != null) {
            currentPlayer.resume();
        }
    }

    public void pausePlayback() {
        if (detailPop != null && detailPop.isShowing()) {
            detailPop.onPause6();
        } else if (currentPlayer != null) {
            currentPlayer.pause();
        }
    }

    /**
     * Pauses and drops the player and forgets both popups without dismissing them, so the next
     * play builds new ones. An old detail popup's callback then no longer matches detailPop and
     * leaves newer state alone.
     */
    public void releasePlayer() {
        if (currentPlayer != null) {
            currentPlayer.pause();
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
