/*
 * Drives a RecyclerView for one feed's detail page: adapter position 0 is a header that renders
 * the feed (dynamicInfo), positions 1..n are comment rows taken from items, and an optional
 * trailing row appears while hasMore is true. Callers set or reset the feed, append pages of
 * comments, and replace, insert or remove single comments; each mutation updates the shared list
 * and the feed's comment count, then notifies the view. User taps are forwarded to an
 * ActionListener and long presses to an ItemLongClickListener. Video playback in the header is
 * routed through a wrapping player holder and a lazily created detail dialog. Feed-detail and like
 * changes are also broadcast as events through TaskManager.
 */
package com.galmeto.meshow.dynamic.adapter;

import com.galmeto.kkcommon.CircleCropTransform;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.dynamic.DynamicVideoDetailDialog;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.dynamic.VideoPlayerHolder;
import com.galmeto.meshow.room.sns.request.LongKeyRequest;
import com.galmeto.meshow.widget.DynamicContentView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DynamicDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected List<VideoInfo2> items = new ArrayList<>();
    /**
     * Starts true, so once the first comments arrive a load-more row is added after them until
     * appendItems passes false.
     */
    protected boolean hasMore = true;
    protected ItemLongClickListener longClickListener;
    protected ActionListener actionListener;
    /**
     * Comment ids whose like animation is still pending; bindItem plays it once for each matching
     * id and then drops the id.
     */
    protected ArrayList<Long> likedIds = new ArrayList<>();
    protected RecyclerView recyclerView;
    /**
     * Null until setDynamicDetail or resetDynamic; while null the header row is left unbound.
     */
    protected FeedInfo dynamicInfo;
    private VideoPlayerHolder videoPlayerListener;
    /**
     * Detail dialog, non-null from the first header video play until it is dismissed; its presence
     * and visibility decide canAutoPlay.
     */
    private DynamicVideoDetailDialog menu;

    /**
     * Wraps the given holder in a forwarding holder, so the header and the dialog share one
     * player. A null parent makes setVideoPlayer and release no-ops, getVideoPlayer return null
     * and getPosition return 0.
     */
    public DynamicDetailAdapter(Context context, RecyclerView recyclerView, VideoPlayerHolder videoPlayerListener) {
        this.context = context;
        this.recyclerView = recyclerView;
        VideoPlayerHolder parentPlayerHolder = videoPlayerListener;
        this.videoPlayerListener = new VideoPlayerHolder() {
            @Override
            public void setVideoPlayer(TextureVideoPlayer player, long videoId) {
                if (parentPlayerHolder != null) {
                    parentPlayerHolder.setVideoPlayer(player, videoId);
                }
            }

            @Override
            public TextureVideoPlayer getVideoPlayer() {
                return parentPlayerHolder != null ? parentPlayerHolder.getVideoPlayer() : null;
            }

            @Override
            public long getPosition() {
                return parentPlayerHolder != null ? parentPlayerHolder.getPosition() : 0L;
            }

            @Override
            public void release() {
                if (parentPlayerHolder != null) {
                    parentPlayerHolder.release();
                }
            }

            @Override
            public boolean canAutoPlay() {
                // Auto-play is blocked only while the detail dialog exists and is showing.
                return menu == null || !menu.isShowing();
            }

            @Override
            public boolean isAttached() {
                // The wrapper always reports itself as not attached, whatever the parent holder
                // would say.
                return false;
            }
        };
    }

    public void addLikedId(long id) {
        this.likedIds.add(id);
    }

    // 发送评论事件
    public void sendCommentEvent(final VideoInfo2 comment, final int position) {
        // The request is keyed by the comment's itemId, and its parser carries the row position
        // and the comment object as extras along with the result.
        LongKeyRequest request = new LongKeyRequest(context, comment.itemId) {
            @Override
            public BaseParser createResult() {
                BaseParser parser = new SimpleParser();
                parser.putExtra("position", position);
                parser.putExtra("NewsComment", comment);
                return parser;
            }
        };
        // Submitted to TaskRegistry, unlike the feed and like broadcasts below, which go to
        // TaskManager.dispatchEvent.
        TaskRegistry.getInstance().submit(request);
    }

    // 设置动态详情
    public void setDynamicDetail(FeedInfo detail) {
        this.dynamicInfo = detail;
        // Cleared so the rebind triggered here refreshes the header's data without reloading its
        // images.
        this.needRefresh = false;
        notifyDataSetChanged();

        // 分发动态详情事件
        com.galmeto.kkcommon.struct.KeyedItem2 keyedItem = new com.galmeto.kkcommon.struct.KeyedItem2();
        // With no feed, the event still goes out, carrying a KeyedItem2 with default fields.
        if (dynamicInfo != null) {
            keyedItem.itemId = dynamicInfo.timestamp;
            keyedItem.selected = dynamicInfo.top;
        }
        final com.galmeto.kkcommon.struct.KeyedItem2 finalKeyedItem = keyedItem;
        BaseRequest request = new BaseRequest() {
            @Override
            public BaseParser createResult() {
                // Both factory methods yield the same ParseResult, which wraps the captured
                // KeyedItem2.
                return createParseResult();
            }

            @Override
            public int getId() {
                return -65481;
            }

            @Override
            public ParseResult createParseResult() {
                ParseResult result = new ParseResult();
                result.setData(finalKeyedItem);
                return result;
            }
        };
        TaskManager.getInstance().dispatchEvent(request);
    }

    /**
     * Set by resetDynamic and by dialog dismissal; cleared by every other mutator.
     * onBindViewHolder only reads it, so it stays true across header rebinds until one of those
     * mutators runs.
     */
    private boolean needRefresh = false;

    public enum ItemType {
        ITEM_TYPE_HEADER, ITEM_TYPE_ITEM, ITEM_TYPE_LOAD_MORE
    }

    public interface ItemLongClickListener {
        void onItemLongClick(VideoInfo2 item, int position);
    }

    /**
     * Built per header view; the more button's enabled state is set here from dynamicInfo at
     * creation time and recomputed on each bind.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        DynamicContentView contentView;
        LinearLayout whiteShareLayout;
        LinearLayout followLayout;
        ImageView followImage;
        TextView followText;
        LinearLayout commentLayout;
        TextView commentText;
        LinearLayout shareLayout;
        TextView shareText;
        LinearLayout moreLayout;
        TextView moreText;
        TextView titleText;
        ImageView moreImage;


        /**
         * Runs once per inflated header. Long-press notifications in the content view are
         * forwarded as follow clicks, and data clicks and video stops are ignored.
         */
        HeaderViewHolder(View item) {
            super(item);
            contentView = (DynamicContentView) itemView.findViewById(R.id.dynamic_content_view);
            contentView.setDynamicVideoPlayerListener(videoPlayerListener);
            contentView.setOnDynamicClickListener(new DynamicContentView.DynamicClickListener() {
                @Override
                public void onDataClick(FeedInfo feedInfo) {

                }

                @Override
                public void onLongPressNotify() {
                    if (actionListener != null) {
                        actionListener.onFollowClick();
                    }
                }

                @Override
                public void onVideoPlay(long position, int rank, TextureVideoPlayer textureVideoPlayer) {
                    // The dialog is built lazily and reused until dismissed, so repeated plays
                    // while it exists do not create a second dialog.
                    if (menu == null) {
                        menu = new DynamicVideoDetailDialog(context, videoPlayerListener);
                        menu.setDismissCallback(new DynamicVideoDetailDialog.DismissCallback() {
                            @Override
                            public void onDetailDismissed() {
                                // On dismissal the header is rebound with image reload, and menu
                                // is cleared so the next play builds a fresh dialog and auto-play
                                // is allowed again.
                                DynamicDetailAdapter.this.needRefresh = true;
                                notifyItemChanged(0);
                                menu = null;
                            }
                        });
                    }
                    // Opens the dialog for the current feed, starting at the playback position
                    // reported by the content view.
                    menu.show3(null, dynamicInfo, position).showDialog();
                }

                @Override
                public void onVideoStop(TextureVideoPlayer textureVideoPlayer) {

                }

            });

            // 白色分享栏布局
            whiteShareLayout = (LinearLayout) itemView.findViewById(R.id.share_white_layout);
            followLayout = (LinearLayout) itemView.findViewById(R.id.white_share_follow_ly);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.white_share_comment_ly);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.white_share_share_ly);
            moreLayout = (LinearLayout) itemView.findViewById(R.id.white_share_more_ly);

            followLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            moreLayout.setOnClickListener(this);

            followImage = (ImageView) itemView.findViewById(R.id.white_share_follow_img);
            followText = (TextView) itemView.findViewById(R.id.white_share_follow_tv);
            commentText = (TextView) itemView.findViewById(R.id.white_share_comment_tv);
            shareText = (TextView) itemView.findViewById(R.id.white_share_share_tv);
            moreText = (TextView) itemView.findViewById(R.id.white_share_more_tv);
            titleText = (TextView) itemView.findViewById(R.id.content_title_tv);
            moreImage = (ImageView) itemView.findViewById(R.id.white_share_more_img);

            // If the header is inflated before any feed is set, dynamicInfo is null and the button
            // starts enabled; bindHeader re-evaluates this once data exists.
            if (dynamicInfo != null && dynamicInfo.ownerId == CommonSettings.getInstance().getProfileC() && dynamicInfo.status == FeedInfo.STATUS_SELF) {
                moreLayout.setClickable(false);
                moreImage.setImageResource(R.drawable.kk_white_share_more_disable);
                moreText.setTextColor(ContextCompat.getColor(context, R.color.kk_d7dbe5));
            } else {
                moreLayout.setClickable(true);
                moreImage.setImageResource(R.drawable.kk_white_share_more_normal);
                moreText.setTextColor(ContextCompat.getColor(context, R.color.kk_999999));
            }

        }

        @Override
        public void onClick(View v) {
            // Buttons are told apart by view identity. With no ActionListener set, every tap is
            // ignored.
            if (v == followLayout) {
                if (actionListener != null) {
                    actionListener.onFollowClick();
                }
            } else if (v == commentLayout) {
                if (actionListener != null) {
                    actionListener.onCommentClick();
                }
            } else if (v == shareLayout) {
                if (actionListener != null) {
                    actionListener.onShareClick();
                }
            } else if (v == moreLayout) {
                if (actionListener != null) {
                    actionListener.onMoreClick();
                }
            }
        }

    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView contentText;
        TextView userNameText;
        ImageView zanImage;
        TextView zanText;
        TextView timeText;

        ItemViewHolder(View item) {
            super(item);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            zanImage = (ImageView) itemView.findViewById(R.id.zan_img);
            contentText = (TextView) itemView.findViewById(R.id.textView);
            userNameText = (TextView) itemView.findViewById(R.id.user_name);
            zanText = (TextView) itemView.findViewById(R.id.zan_tv);
            timeText = (TextView) itemView.findViewById(R.id.comment_time);
        }

    }

    /**
     * Requires a non-null dynamicInfo, which onBindViewHolder checks. top selects the filled or
     * empty heart, level is the like count and priority is the comment count. For example,
     * priority 3 gives the title "<comment label>(3)" and comment text "3".
     */
    public void bindHeader(HeaderViewHolder holder, int pos) {
        // 判断是否关注
        Drawable drawable;
        if (dynamicInfo.top) {
            drawable = context.getResources().getDrawable(R.drawable.kk_white_share_heart_pressed);
            holder.followText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
        } else {
            drawable = context.getResources().getDrawable(R.drawable.kk_white_share_heart_normal);
            holder.followText.setTextColor(context.getResources().getColor(R.color.kk_999999));
        }

        holder.followImage.setImageDrawable(drawable);
        String comment = context.getResources().getString(R.string.comment);
        String title = "";
        // The title stays empty when the count is zero, and the comment text shows the comment
        // label in that case.
        if (dynamicInfo.priority > 0) {
            title = comment + "(" + dynamicInfo.priority + ")";
        }

        holder.titleText.setText(title);

        // 设置喜欢个数
        if (dynamicInfo.level > 0) {
            // A zero or negative like count shows the like label instead of a number.
            holder.followText.setText(String.valueOf(dynamicInfo.level));
        } else {
            holder.followText.setText(context.getString(R.string.zan));
        }

        if (dynamicInfo.priority > 0) {
            holder.commentText.setText(String.valueOf(dynamicInfo.priority));
        } else {
            holder.commentText.setText(comment);
        }

        // Same owner-and-status test as the constructor, repeated so a recycled header reflects
        // the current feed.
        if (dynamicInfo.ownerId == CommonSettings.getInstance().getProfileC() && dynamicInfo.status == FeedInfo.STATUS_SELF) {
            holder.moreLayout.setClickable(false);
            holder.moreImage.setImageResource(R.drawable.kk_white_share_more_disable);
            holder.moreText.setTextColor(ContextCompat.getColor(context, R.color.kk_d7dbe5));
        } else {
            holder.moreLayout.setClickable(true);
            holder.moreImage.setImageResource(R.drawable.kk_white_share_more_normal);
            holder.moreText.setTextColor(ContextCompat.getColor(context, R.color.kk_999999));
        }

    }

    /**
     * Five evenly spaced keyframes over 800 ms: each quarter of the run, about 200 ms, moves
     * between 1, 1.7, 1, 1.3 and 1. The view therefore bounces twice and ends at its normal size
     * on both axes.
     */
    public void playZanAnimation(final View view) {
        // 放大 → 回弹
        ValueAnimator scaleUp = ValueAnimator.ofFloat(1f, 1.7f, 1f,1.3f,1f);
        scaleUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float scale = (float) animator.getAnimatedValue();
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });
        scaleUp.setDuration(800);
        scaleUp.start();
    }

    public void bindItem(ItemViewHolder holder, int pos) {
        // Position 0 is the header, so comment rows are offset by one: adapter position 3 reads
        // items[2].
        final VideoInfo2 item = items.get(pos - 1);
        holder.userNameText.setText(item.coverUrl);
        holder.contentText.setText(item.title);

        Glide.with(this.context).load(item.videoUrl).bitmapTransform(new CircleCropTransform(this.context))
                .placeholder(R.drawable.kk_head_avatar_nosex).into(holder.avatarView);

        // The conditional mixes an int and a String, so String.valueOf receives an Object. A
        // positive width shows the count, anything else shows the like label.
        holder.zanText.setText(String.valueOf(item.width > 0 ? item.width : context.getString(R.string.zan)));

        // height equal to 1 marks the comment as liked, the same test isLiked uses.
        if (item.height == 1) {
            // 已赞
            holder.zanText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
            holder.zanImage
                    .setImageDrawable(context.getResources().getDrawable(R.drawable.kk_dynamic_video_item_heart_pressed));

            // 是否播放动画
            Iterator<Long> iterator = likedIds.iterator();
            // Each matching id is removed after triggering the animation, so it plays on the first
            // bind after addLikedId and not on later rebinds of the same row.
            while (iterator.hasNext()) {
                Long id = iterator.next();
                if (item.itemId == id) {
                    playZanAnimation(holder.zanImage);
                    iterator.remove();
                }
            }
        } else {
            holder.zanText.setTextColor(context.getResources().getColor(R.color.kk_c5c5c5));
            holder.zanImage
                    .setImageDrawable(context.getResources().getDrawable(R.drawable.kk_dynamic_video_item_heart_normal));
        }

        // 设置时间
        holder.timeText.setText(CommonUtil.formatRelativeTime(context, item.timestamp));

        // The listener keeps the position from this bind and passes it to onZanClick as an adapter
        // position, header offset included.
        holder.zanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onZanClick(item, pos);
                }
            }
        });

        // 只有动态作者或评论作者可以长按操作评论
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean consumed;
                // The press is swallowed, returning true without notifying anyone, when the
                // current profile owns neither the feed nor the comment. With no feed loaded, only
                // the comment's author qualifies.
                if ((dynamicInfo == null || dynamicInfo.ownerId != CommonSettings.getInstance().getProfileC())
                        && item.ownerId != CommonSettings.getInstance().getProfileC()) {
                    consumed = true;
                } else {
                    if (longClickListener != null) {
                        // The comment is re-read from the list at long-press time and stamped with
                        // the feed timestamp. It is then handed on with its list index (pos - 1),
                        // not the adapter position.
                        VideoInfo2 comment = items.get(pos - 1);
                        if (dynamicInfo != null) {
                            comment.feedTimestamp = dynamicInfo.timestamp;
                        }
                        longClickListener.onItemLongClick(comment, pos - 1);
                    }
                    // After notifying the listener the press is reported as not consumed.
                    consumed = false;
                }
                return consumed;
            }
        });

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {

        // Image reload runs only when needRefresh is set. Data refresh and button state are
        // reapplied on every header bind.
        if (holder instanceof HeaderViewHolder && this.dynamicInfo != null) {
            if (needRefresh) {
                ((HeaderViewHolder) holder).contentView.refreshImages(this.dynamicInfo, 2);
            }
            ((HeaderViewHolder) holder).contentView.refreshData(this.dynamicInfo, 2);
            bindHeader((HeaderViewHolder) holder, pos);
        }

        if (holder instanceof ItemViewHolder) {
            bindItem((ItemViewHolder) holder, pos);
        }

        if (holder instanceof LoadMoreViewHolder) {
        }

    }



    /**
     * Looks up by itemId rather than by reference, and reports liked only when the stored copy has
     * height 1. A null argument returns false.
     */
    public boolean isLiked(VideoInfo2 item) {
        if (item != null) {
            for (int i = 0; i < items.size(); i++) {
                VideoInfo2 comment = items.get(i);
                if (item.itemId == comment.itemId && comment.height == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 comments and hasMore true, the count is 5: position 0 is the header, 1 to 3 are
        // comments and 4 is the load-more row. With hasMore false, position 4 does not exist and
        // position 3 is an ordinary comment.
        if (position == 0) {
            return ItemType.ITEM_TYPE_HEADER.ordinal();
        } else if (position == getItemCount() - 1) {
            return hasMore ? ItemType.ITEM_TYPE_LOAD_MORE.ordinal() : ItemType.ITEM_TYPE_ITEM.ordinal();
        }
        return ItemType.ITEM_TYPE_ITEM.ordinal();
    }

    /**
     * View types are the ItemType ordinals returned by getItemViewType; any type other than header
     * or load-more inflates a comment row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == ItemType.ITEM_TYPE_HEADER.ordinal()) {
            View headerView = LayoutInflater.from(context).inflate(R.layout.kk_dynamic_detail_item_new, parent, false);
            return new HeaderViewHolder(headerView);
        }

        if (viewType == ItemType.ITEM_TYPE_LOAD_MORE.ordinal()) {
            View headerView = LayoutInflater.from(context).inflate(R.layout.kk_room_mem_item_loadmore, parent, false);
            return new LoadMoreViewHolder(headerView);
        }

        View headerView = LayoutInflater.from(context).inflate(R.layout.kk_dynamic_video_detail_item, parent, false);

        return new ItemViewHolder(headerView);
    }

    @Override
    public int getItemCount() {
        // The extra row appears only when there is at least one comment, so an empty list with
        // hasMore true still yields just the header.
        if (hasMore && items.size() > 0) {
            return items.size() + 2;
        }
        return items.size() + 1;
    }

    /**
     * Counts comments only, excluding the header and load-more rows.
     */
    public int getDataCount() {
        return items.size();
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        LoadMoreViewHolder(View item) {
            super(item);
        }

    }

    public interface ActionListener {
        void onCommentClick();

        void onFollowClick();

        void onZanClick(VideoInfo2 item, int position);

        void onShareClick();

        void onMoreClick();
    }

    public void setLongClickListener(ItemLongClickListener listner) {
        this.longClickListener = listner;
    }

    public void setActionListener(ActionListener listner) {
        this.actionListener = listner;
    }

    /**
     * Swaps the feed and empties the comment list. needRefresh is set so the next header bind
     * reloads images, while hasMore keeps its previous value.
     */
    public void resetDynamic(FeedInfo detail) {
        this.dynamicInfo = detail;
        this.items.clear();
        needRefresh = true;
        notifyDataSetChanged();
    }

    public List<VideoInfo2> getItems() {
        // Returns the live backing list; changes made through it are not followed by any notify
        // call.
        return this.items;
    }

    public void appendItems(List<VideoInfo2> items, boolean hasMore) {
        // Appended items keep their order after existing ones; hasMore then decides whether a
        // trailing load-more row is counted.
        this.items.addAll(items);
        this.hasMore = hasMore;
        needRefresh = false;
        notifyDataSetChanged();
    }

    /**
     * Returns the first stored comment with the same itemId, or null if none matches. target must
     * be non-null because its itemId is read directly.
     */
    public VideoInfo2 findItem(VideoInfo2 target) {
        VideoInfo2 item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            if (item.itemId == target.itemId) {
                return item;
            }
        }
        return null;
    }

    public void markLiked(long ownerId) {
        // Acts only when the given id is the feed owner's. It sets color to 1 and refreshes
        // everything without reloading header images.
        if (dynamicInfo != null && dynamicInfo.ownerId == ownerId) {
            dynamicInfo.color = 1;
            needRefresh = false;
            notifyDataSetChanged();
        }
    }

    public void markUnliked(long ownerId) {
        // Mirror of markLiked: resets color to 0 under the same owner check.
        if (dynamicInfo != null && dynamicInfo.ownerId == ownerId) {
            dynamicInfo.color = 0;
            needRefresh = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces a comment with the same itemId in place, or inserts it as the newest comment. Only
     * one match is replaced, because the loop breaks after the first hit.
     */
    public void updateItem(VideoInfo2 item) {
        boolean isInsert = true;
        int index = 0;
        VideoInfo2 itemOld;
        for (int i = 0; i < items.size(); i++) {
            itemOld = items.get(i);
            if (itemOld.itemId == item.itemId) {
                items.remove(itemOld);
                // Put back at the same list index, so row order is unchanged.
                items.add(i, item);
                isInsert = false;
                // Converts the list index to an adapter position past the header: a match at list
                // index 0 gives position 1. A value of 0 therefore always means nothing was
                // replaced.
                index = i + 1;
                break;
            }
        }


        if (isInsert) {
            // New comments go to the top and bump the feed's comment count that bindHeader
            // displays.
            items.add(0, item);
            if (dynamicInfo != null) {
                dynamicInfo.priority++;
            }
        }

        needRefresh = false;
        // A replacement redraws just its row. An insertion changes every following position, so
        // the whole list is refreshed.
        if (index > 0) {
            notifyItemChanged(index);
        } else {
            notifyDataSetChanged();
        }

        if (isInsert) {
            // Position 1 is the first comment row, where the new comment now sits.
            recyclerView.smoothScrollToPosition(1);
        }

    }

    public void likeItem(VideoInfo2 item) {
        // Applies the same replace-or-insert as refreshItem, then broadcasts the feed timestamp
        // together with the updated comment.
        updateItem(item);

        // 分发评论事件
        com.galmeto.kkcommon.struct.KeyedItem2 keyedItem = new com.galmeto.kkcommon.struct.KeyedItem2();
        if (dynamicInfo != null) {
            keyedItem.itemId = dynamicInfo.timestamp;
        }
        keyedItem.item = item;
        final com.galmeto.kkcommon.struct.KeyedItem2 finalKeyedItem = keyedItem;
        BaseRequest request = new BaseRequest() {
            @Override
            public BaseParser createResult() {
                return createParseResult();
            }

            @Override
            public int getId() {
                return -65518;
            }

            @Override
            public ParseResult createParseResult() {
                ParseResult result = new ParseResult();
                result.setData(finalKeyedItem);
                return result;
            }
        };
        TaskManager.getInstance().dispatchEvent(request);
    }

    public void refreshItem(VideoInfo2 item) {
        // Same list update as likeItem, but no event is dispatched.
        updateItem(item);
    }

    public void removeItem(VideoInfo2 target) {
        if (items != null) {
            // Matches by equals, not by itemId; the count is decremented only when an item was
            // removed.
            if (items.remove(target) && dynamicInfo != null) {
                dynamicInfo.priority--;
            }
            // Refreshes the whole list even when nothing matched, and does not reload header
            // images.
            needRefresh = false;
            notifyDataSetChanged();
        }
    }

}
