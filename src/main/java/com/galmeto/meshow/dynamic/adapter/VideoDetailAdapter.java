/*
 * Drives the video feed detail screen as a RecyclerView adapter: position 0 is a header holding
 * the video player, the description and an action bar, followed by one row per loaded comment
 * item, an optional load-more row, and a bottom row last. bindData resets the list for a feed and
 * takes the expected total from its priority, and addItems appends pages and recomputes hasMore
 * from that total. bindHeader lays out the header for full-screen or inline mode and mirrors
 * praise and comment counts onto one shared DynamicVideoControlView. It then either adopts the
 * TextureVideoPlayer held by the VideoPlayerHolder when that player already has this feed loaded,
 * or binds the header's own player. Clicks from the header, the controller and the comment rows
 * all go to one OnActionListener.
 */
package com.galmeto.meshow.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.room.flyway.HighlightSpan;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.KeyedItem2;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.dynamic.BackPlayControl;
import com.galmeto.meshow.dynamic.DynamicVideoControlView;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.dynamic.TopicActivity;
import com.galmeto.meshow.dynamic.VideoPlayerHolder;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.ActivityInfo;
import com.galmeto.meshow.widget.EllipsizingTextView;

import java.util.List;

import tv.danmaku.ijk.media.player.KkIMediaPlayer;

/*
 * 视频动态详情页适配器：头部视频、评论列表、加载更多与底部
 */
public class VideoDetailAdapter extends DynamicDetailAdapter {

    public static final String TAG = VideoDetailAdapter.class.getSimpleName();
    /**
     * Expected number of comment items, taken from the feed's priority in bindData and compared
     * against loadedCount to decide hasMore.
     */
    public int totalCount;
    public int loadedCount;
    /**
     * Set by setDynamicDetail so the heart animation plays at most once, on the next header bind
     * where the feed is praised; bindHeader clears it after playing.
     */
    public boolean animateHeart = false;
    public boolean fullScreen = true;
    /**
     * Position passed to seekTo on the first header bind that keeps or creates the header's own
     * player.
     */
    public long playingId = 0;
    /**
     * Stays true until the first header bind that has a feed detail, which then clears it. No code
     * in this class sets it back, so the seek or restart below happens once per adapter unless
     * outside code resets this public field.
     */
    public boolean needSeek = true;
    /**
     * Raised for 100 ms after a tap on the topic prefix in the description.
     */
    public boolean topicClickGuard = false;
    protected OnActionListener listener;
    /**
     * Header holder from the latest onCreateViewHolder of the header type; it stays null until
     * then, and the player control methods do nothing while it is null.
     */
    private HeaderHolder headerHolder;
    private VideoPlayerHolder playerProvider;
    /**
     * Created by the first HeaderHolder and reused by all later ones, so every header bind writes
     * to and listens on this one controller.
     */
    private DynamicVideoControlView controller;

    public VideoDetailAdapter(Context context, RecyclerView recyclerView, VideoPlayerHolder playerProvider) {
        super(context, recyclerView, playerProvider);
        this.playerProvider = playerProvider;
    }

    /**
     * Example: with totalCount 25, a first page of 20 leaves hasMore true, and a second page of 5
     * brings loadedCount to 25, so hasMore turns false; a totalCount of 0 makes any call set
     * hasMore false.
     */
    public void addItems(List<VideoInfo2> itemList) {
        items.addAll(itemList);

        loadedCount = items.size();
        if (loadedCount >= totalCount) {
            hasMore = false;
        } else {
            hasMore = true;
        }

        notifyDataSetChanged();
    }

    /**
     * Clears the loaded items and the counters before the first page arrives; hasMore keeps its
     * last value until addItems recomputes it.
     */
    public void bindData(FeedInfo info, long playingId, boolean isFull) {
        dynamicInfo = info;
        loadedCount = 0;
        totalCount = info.priority;
        items.clear();
        this.playingId = playingId;
        fullScreen = isFull;
        notifyDataSetChanged();
    }

    /**
     * Stores the new feed, arms the heart animation and rebinds. It then dispatches a TaskManager
     * event whose parse result carries a KeyedItem2 with the feed's timestamp as itemId and its
     * top flag as selected.
     */
    @Override
    public void setDynamicDetail(FeedInfo dynamicInfo) {
        super.dynamicInfo = dynamicInfo;
        animateHeart = true;
        notifyDataSetChanged();
        final KeyedItem2 keyedItem = new KeyedItem2();
        // With a null feed the event still goes out, carrying a KeyedItem2 with its default
        // values.
        if (dynamicInfo != null) {
            keyedItem.itemId = this.dynamicInfo.timestamp;
            keyedItem.selected = this.dynamicInfo.top;
        }
        BaseRequest event = new BaseRequest() {
            @Override
            public BaseParser createResult() {
                return createParseResult();
            }

            @Override
            public int getId() {
                return -65481;
            }

            @Override
            public ParseResult createParseResult() {
                ParseResult parseResult = new ParseResult();
                parseResult.setData(keyedItem);
                return parseResult;
            }
        };

        TaskManager.getInstance().dispatchEvent(event);
    }


    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Each control method acts on the player currently set in the header holder, which may be the
     * adopted shared player; pausePlayer and releasePlayer both reset it, while stopPlayer pauses
     * it.
     */
    public void pausePlayer() {
        if (headerHolder != null) {
            headerHolder.videoPlayer.reset();
        }
    }

    public void startPlayer() {
        if (headerHolder != null) {
            headerHolder.videoPlayer.resume();
        }
    }

    public void stopPlayer() {
        if (headerHolder != null) {
            headerHolder.videoPlayer.pause();
        }
    }

    public void releasePlayer() {
        if (headerHolder != null) {
            headerHolder.videoPlayer.reset();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The ItemType ordinals serve as the view type integers from getItemViewType; the header
        // holder is also kept in headerHolder for the player control methods.
        if (viewType == ItemType.ITEM_TYPE_HEADER.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_dynamic_video_header, parent, false);
            HeaderHolder headerHolder = new HeaderHolder(view);
            this.headerHolder = headerHolder;
            holder = headerHolder;
        } else if (viewType == ItemType.ITEM_TYPE_LOAD_MORE.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_room_mem_item_loadmore, parent, false);
            holder = new LoadMoreViewHolder(view);
        } else if (viewType == ItemType.ITEM_TYPE_BOTTOM.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_dynamic_video_bottom, parent, false);
            holder = new BottomHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_dynamic_video_detail_item, parent, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // Header and bottom rows are always present, and the load-more row is added only when
        // hasMore is true and at least one item is loaded. For example, 20 items with more to come
        // give 23 positions: header 0, items 1 to 20, load-more 21 and bottom 22. With no items
        // the count is 2, even when hasMore is true.
        return (hasMore && items.size() > 0) ? items.size() + 3 : items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With hasMore true but no items the count is 2, so the second-to-last position is the
        // header and the load-more type is never returned for it.
        return position == 0 ? ItemType.ITEM_TYPE_HEADER.ordinal() : (position == getItemCount() - 1 ? ItemType.ITEM_TYPE_BOTTOM.ordinal() : (position == getItemCount() - 2 ? (hasMore ? ItemType.ITEM_TYPE_LOAD_MORE.ordinal() : ItemType.ITEM_TYPE_ITEM.ordinal()) : ItemType.ITEM_TYPE_ITEM.ordinal()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            bindItem((ItemViewHolder) holder, position);
        }
        if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder, position);
        }
        if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder loadMoreHolder = (LoadMoreViewHolder) holder;
            if (items.size() == 0) {
                loadMoreHolder.itemView.setVisibility(View.GONE);
            } else {
                loadMoreHolder.itemView.setVisibility(View.VISIBLE);
                ImLogger.debug(TAG, "show load more");
            }
        }
    }

    /**
     * Binding is skipped entirely without a feed and its detail, and needSeek then stays set.
     */
    private void bindHeader(HeaderHolder headerHolder, int position) {
        if (dynamicInfo != null && dynamicInfo.detail != null) {

            // Full screen hides the white share bar and the header top area and shows the share
            // layout inside the controller instead; inline mode does the opposite.
            if (fullScreen) {
                //计算高度
                int sourceWidth = dynamicInfo.detail.width;
                int sourceHeight = dynamicInfo.detail.height;
                int totalHeight = AppConfig.fallbackWidth - AppConfig.gridWidth;
                // The height is scaled to the screen width, keeping the source aspect ratio. For
                // example, 1280x720 on a 1080-wide screen gives 720*1080/1280 = 607. A width of 0
                // keeps the current layout height. In full screen the result is capped at fallbackWidth
                // - gridWidth.
                int tmpHeight = sourceWidth > 0 ? sourceHeight * AppConfig.screenWidth / sourceWidth : headerHolder.headerLayout.getLayoutParams().height;
                ViewGroup.LayoutParams layoutParams = headerHolder.headerLayout.getLayoutParams();
                layoutParams.height = tmpHeight < totalHeight ? tmpHeight : totalHeight;
                headerHolder.headerLayout.setLayoutParams(layoutParams);
                headerHolder.shareLayout.setVisibility(View.GONE);
                controller.setShareLayoutVisible(true);
                headerHolder.headerTopLayout.setVisibility(View.GONE);
                headerHolder.videoPlayer.setPlayerFullScreen(true);
            } else {
                //计算高度
                int sourceWidth = dynamicInfo.detail.width;
                int sourceHeight = dynamicInfo.detail.height;
                // Inline mode uses the same scaled height without a cap, so a portrait 720x1280
                // source on a 1080-wide screen gets 1280*1080/720 = 1920 px.
                int height = sourceWidth > 0 ? sourceHeight * AppConfig.screenWidth / sourceWidth : headerHolder.headerLayout.getLayoutParams().height;
                ViewGroup.LayoutParams layoutParams = headerHolder.headerLayout.getLayoutParams();
                layoutParams.height = height;
                headerHolder.headerLayout.setLayoutParams(layoutParams);
                headerHolder.shareLayout.setVisibility(View.VISIBLE);
                controller.setShareLayoutVisible(false);
                headerHolder.headerTopLayout.setVisibility(View.VISIBLE);
                headerHolder.videoPlayer.setPlayerFullScreen(false);
            }

            // A positive level is shown as the praise count in both the header and the controller;
            // zero or less shows the plain praise label.
            if (dynamicInfo.level > 0) {
                headerHolder.followText.setText(String.valueOf(dynamicInfo.level));
                controller.followText.setText(String.valueOf(dynamicInfo.level));
            } else {
                headerHolder.followText.setText(context.getString(R.string.zan));
                controller.followText.setText(context.getString(R.string.zan));
            }

            Drawable leftDrawable = dynamicInfo.top ? context.getResources().getDrawable(R.drawable.kk_white_share_heart_pressed) : context.getResources().getDrawable(R.drawable.kk_white_share_heart_normal);
            headerHolder.followImg.setImageDrawable(leftDrawable);
            headerHolder.followText.setTextColor(dynamicInfo.top ? context.getResources().getColor(R.color.kk_style_color) : context.getResources().getColor(R.color.kk_999999));
            // The animation runs only when the feed is praised and setDynamicDetail armed it, so
            // ordinary rebinds from scrolling don't replay it.
            if (dynamicInfo.top && animateHeart) {
                playZanAnimation(headerHolder.followImg);
                animateHeart = false;
            }

            Drawable controllerLeft = dynamicInfo.top ? context.getResources().getDrawable(R.drawable.kk_share_heart_pressed) : context.getResources().getDrawable(R.drawable.kk_share_heart_normal);
            controller.followImage.setImageDrawable(controllerLeft);
            // The see-live button appears only when sequence is 1.
            controller.seeLiveButton.setVisibility(dynamicInfo.sequence == 1 ? View.VISIBLE : View.GONE);

            controller.setFrameImg(dynamicInfo.detail.imageUrl);

            if (CommonUtil.isStatusOk(this.dynamicInfo) && !TextUtils.isEmpty(dynamicInfo.sourceUrl)) {
                headerHolder.title.setVisibility(View.VISIBLE);
                headerHolder.title.setText(dynamicInfo.sourceUrl);
            } else {
                headerHolder.title.setVisibility(View.GONE);
            }

            String desc = "";
            if (dynamicInfo.getDescriptionText() != null) {
                desc = dynamicInfo.getDescriptionText();
            }

            // Re-shows the collapsed text when an earlier bind hid both views for an empty
            // description; a header the user already expanded keeps showing contentAll.
            if (headerHolder.content.getVisibility() == View.GONE && headerHolder.contentAll.getVisibility() == View.GONE) {
                headerHolder.content.setVisibility(View.VISIBLE);
            }
            // With a topic summary, the wrapped topic becomes a clickable colored prefix before
            // the description in both the collapsed and the expanded view. LinkMovementMethod is
            // set so the span receives taps.
            if (!TextUtils.isEmpty(dynamicInfo.getSingleLineSummary())) {
                StringBuilder builder = new StringBuilder();
                final String keyword = RoomCommonUtils.wrapTopic(dynamicInfo.getSingleLineSummary());
                builder.append(keyword).append(" ").append(desc);

                HighlightSpan span = new HighlightSpan() {
                    @Override
                    public void onClick(View v) {
                        // The guard is cleared 100 ms later by a task posted to the main looper.
                        topicClickGuard = true;
                        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                topicClickGuard = false;
                            }
                        }, 100);
                        Intent intent = new Intent(context, TopicActivity.class);

                        // TopicActivity gets a fresh ActivityInfo holding only the feed's
                        // startTime and the unwrapped summary as its title.
                        ActivityInfo activityInfo = new ActivityInfo();
                        activityInfo.startTime = dynamicInfo.startTime;
                        activityInfo.title = dynamicInfo.getSingleLineSummary();
                        intent.putExtra("key_data", activityInfo);
                        context.startActivity(intent);
                        StatRemark.insertTopicRemark(context, "84", "8102", activityInfo.startTime, activityInfo.title, null);
                    }
                };
                span.setColor(context.getResources().getColor(R.color.kk_style_color));


                headerHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
                headerHolder.content.setPrefixedText(desc, keyword, span);

                headerHolder.contentAll.setMovementMethod(LinkMovementMethod.getInstance());
                headerHolder.contentAll.setPrefixedText(desc, keyword, span);
            } else if (TextUtils.isEmpty(desc)) {
                headerHolder.content.setVisibility(View.GONE);
                headerHolder.contentAll.setVisibility(View.GONE);
            } else {
                headerHolder.content.setPrefixedText(desc, null, null);
                headerHolder.contentAll.setPrefixedText(desc, null, null);

            }

            headerHolder.time.setText(CommonUtil.formatRelativeTime(context, dynamicInfo.endTime));

            String contentTitle = context.getResources().getString(R.string.comment);
            // For example, a priority of 12 gives the comment label followed by "(12)". With no
            // comments the title row is hidden, and both action bars show the plain comment label.
            if (dynamicInfo.priority > 0) {
                contentTitle = contentTitle + "(" + dynamicInfo.priority + ")";
                headerHolder.contentTitle.setVisibility(View.VISIBLE);
                headerHolder.contentTitle.setText(contentTitle);
            } else {
                headerHolder.contentTitle.setVisibility(View.GONE);
            }


            if (dynamicInfo.priority > 0) {
                headerHolder.commentText.setText(String.valueOf(dynamicInfo.priority));
                controller.commentText.setText(String.valueOf(dynamicInfo.priority));
            } else {
                headerHolder.commentText.setText(context.getString(R.string.comment));
                controller.commentText.setText(context.getString(R.string.comment));
            }

            // Delete is offered only for the current user's own feed in normal status.
            if (CommonSettings.getInstance().getProfileC() == dynamicInfo.ownerId && dynamicInfo.status == FeedInfo.STATUS_NORMAL) {
                headerHolder.deleteText.setVisibility(View.VISIBLE);
            } else {
                headerHolder.deleteText.setVisibility(View.GONE);
            }

            // The more button follows the bound feed, as the holder is rebound to other feeds.
            boolean ownChecking = dynamicInfo.ownerId == CommonSettings.getInstance().getProfileC() && dynamicInfo.status == FeedInfo.STATUS_CHECKING;
            headerHolder.moreLayout.setClickable(!ownChecking);
            headerHolder.moreImg.setImageResource(ownChecking ? R.drawable.kk_white_share_more_disable : R.drawable.kk_white_share_more_normal);
            headerHolder.moreText.setTextColor(ContextCompat.getColor(context, ownChecking ? R.color.kk_d7dbe5 : R.color.kk_999999));

            // A new listener replaces the controller's previous one on every header bind, and each
            // callback forwards to the current OnActionListener only if one is set.
            controller.setListener(new DynamicVideoControlView.ControlListener() {
                @Override
                public void onSeeLiveClick() {
                    // onSeeLiveClick is forwarded as onZanPress, and onNextVideoClick as
                    // onPraiseClick.
                    if (listener != null) {
                        listener.onZanPress();
                    }
                }

                @Override
                public void onNextVideoClick() {
                    ImLogger.debug(TAG, "on press zan + isPraise = " + dynamicInfo.top);

                    if (listener != null) {
                        listener.onPraiseClick();
                    }
                }

                @Override
                public void onCommentClick() {
                    if (listener != null) {
                        listener.onCommentClick();
                    }
                }

                @Override
                public void onShareClick() {
                    if (listener != null) {
                        listener.onShareClick();
                    }
                }

                @Override
                public void onMoreClick() {
                    if (listener != null) {
                        listener.onMoreClick();
                    }
                }

                @Override
                public void onFollowClick() {
                    if (listener != null) {
                        listener.onFollowClick();
                    }
                }

                @Override
                public void onDoubleTap() {
                    // Double tap only praises: on an already praised feed it does nothing, so it
                    // never removes a praise.
                    if (!dynamicInfo.top) {
                        if (listener != null) {
                            listener.onPraiseClick();
                        }
                    }
                }

                @Override
                public void onTopBottomVisibleChanged(boolean landscape) {
                    if (listener != null) {
                        // The controller's landscape flag is inverted into the toSmall argument.
                        listener.onFullScreenToggle(!landscape);
                    }
                }

            });

            // A player left from an earlier bind that points at another URL is reset before this
            // feed's source is used.
            if (headerHolder.videoPlayer != null) {
                String curUrl = headerHolder.videoPlayer.getUrl();
                if (curUrl != null && !curUrl.equals(dynamicInfo.detail.url)) {
                    headerHolder.videoPlayer.reset();
                }
            }


            TextureVideoPlayer oldVideoPlayer = null;
            long oriTimestamp = 0;
            // Without a VideoPlayerHolder the shared player is never adopted, since oriTimestamp
            // stays 0 and oldVideoPlayer stays null.
            if (this.playerProvider != null) {
                oldVideoPlayer = playerProvider.getVideoPlayer();
                oriTimestamp = playerProvider.getPosition();
            }

            // Adoption needs the provider's stored position to equal this feed's timestamp and its
            // player to hold this feed's URL. A player already loaded with this feed is then moved
            // into the header instead of a new one being started.
            if (oriTimestamp == dynamicInfo.timestamp && oldVideoPlayer != null && oldVideoPlayer.getUrl() != null && oldVideoPlayer.getUrl().equals(dynamicInfo.detail.url)) {

                // The header's own player leaves videoRoot and the shared player is detached from
                // its old parent first, because a view can have only one parent.
                headerHolder.videoRoot.removeView(headerHolder.videoPlayer);

                if (oldVideoPlayer.getParent() != null) {
                    ((ViewGroup) oldVideoPlayer.getParent()).removeView(oldVideoPlayer);
                }

                headerHolder.videoPlayer = oldVideoPlayer;

                headerHolder.videoPlayer.setPlayerFullScreen(fullScreen);
                headerHolder.videoPlayer.setVolumeOpen(true);
                headerHolder.videoPlayer.restoreVolume();


                FrameLayout.LayoutParams layoutParams = new FrameLayout
                        .LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // The adopted player is rewired to the shared controller and this adapter's status
                // listener, then added at index 0, so it is drawn beneath videoRoot's other
                // children.
                headerHolder.videoPlayer.setController(controller);
                headerHolder.videoPlayer.setVideoPlayerStatusListener(playerStatusListener);
                controller.reset();
                headerHolder.videoRoot.addView(headerHolder.videoPlayer, 0, layoutParams);

                // 播放完成、空闲或出错时重新播放
                if (needSeek && (headerHolder.videoPlayer.getCurrentState() == 7
                        || headerHolder.videoPlayer.getCurrentState() == 0
                        || headerHolder.videoPlayer.getCurrentState() == -1)) {
                    headerHolder.videoPlayer.reset();
                    headerHolder.videoPlayer.setSource(dynamicInfo.detail.url, null);
                    headerHolder.videoPlayer.start();
                } else {
                    // Otherwise the controller is brought in line with the adopted player's
                    // current states, so its UI matches the playback already under way.
                    controller.dispatchEvent(oldVideoPlayer.getPlayerState(), oldVideoPlayer.getCurrentState());
                }

            } else {
                // A new player is created only when videoRoot is empty; otherwise the player
                // already in the header is reused.
                if (headerHolder.videoRoot.getChildCount() == 0) {
                    headerHolder.videoPlayer = new TextureVideoPlayer(context);
                    headerHolder.videoPlayer.setPlayerFullScreen(fullScreen);
                    headerHolder.videoPlayer.setVolumeOpen(true);
                    headerHolder.videoPlayer.restoreVolume();
                    headerHolder.videoPlayer.setController(controller);
                    headerHolder.videoPlayer.setVideoPlayerStatusListener(playerStatusListener);
                    controller.reset();
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                            .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    headerHolder.videoRoot.addView(headerHolder.videoPlayer, 0, layoutParams);
                }

                // On the first bind a seek to playingId is requested before the source is set; the
                // player is reset first when BackPlayControl reports background playback.
                if (needSeek) {
                    if (BackPlayControl.isBackPlaying()) {
                        headerHolder.videoPlayer.reset();
                    }
                    headerHolder.videoPlayer.seekTo(this.playingId);
                }
                headerHolder.videoPlayer.setSource(dynamicInfo.detail.url, null);

            }
            // Cleared after either path, so later binds from notifyDataSetChanged skip the restart
            // and the seek above.
            needSeek = false;
        }
    }


    @Override
    public void bindItem(ItemViewHolder holder, int position) {
        super.bindItem(holder, position);

        // Adapter position 1 is the first item, since the header takes position 0.
        final VideoInfo2 detailItem = items.get(position - 1);
        // The click reports the item together with its adapter position, not its index in items.
        holder.zanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(detailItem, position);
                }
            }
        });
    }

    public void updateUserNews(FeedInfo dynamicInfo) {
        if (dynamicInfo != null && controller != null) {
            controller.setUserNews(dynamicInfo);
        }
    }

    public void updateHeaderUserNews(FeedInfo dynamicInfo) {
        if (headerHolder != null) {
            headerHolder.videoPlayer.setUserNews(dynamicInfo);
        }
    }

    /**
     * Needs a created header holder; with a holder present but no player it reports 0.
     */
    public int getPlayerState() {
        return headerHolder.videoPlayer != null ? headerHolder.videoPlayer.getCurrentState() : 0;
    }


    private TextureVideoPlayer.PlayerStatusListener playerStatusListener = new TextureVideoPlayer.PlayerStatusListener() {
        @Override
        public void onPreparing() {

        }

        @Override
        public void onCompleted(KkIMediaPlayer mp) {
            // When a feed that fails CommonUtil.isStatusOk finishes playing, the video restarts,
            // but only on Wi-Fi and only while the player still has a URL.
            if (!CommonUtil.isStatusOk(dynamicInfo) && headerHolder.videoPlayer != null) {
                if (!TextUtils.isEmpty(headerHolder.videoPlayer.getUrl()) && CommonUtil.isWifiNetwork()) {
                    headerHolder.videoPlayer.reset();
                    headerHolder.videoPlayer.start();
                }
            }
        }

        @Override
        public void onPlaying() {

        }

        @Override
        public void onReset() {

        }
    };

    /**
     * The guide animation calls do nothing before the first header holder has created the
     * controller.
     */
    public void pauseController() {
        if (controller != null) {
            controller.pauseGuideAnimation();
        }
    }

    public void resumeController() {
        if (controller != null) {
            controller.resumeGuideAnimation();
        }
    }

    public void startController() {
        if (controller != null) {
            controller.startGuideAnimation();
        }
    }

    public void stopController() {
        if (controller != null) {
            controller.stopGuideAnimation();
        }
    }


    /**
     * The ordinals are the view type values, so reordering these constants changes the integers
     * getItemViewType returns.
     */
    public enum ItemType {

        ITEM_TYPE_HEADER,

        ITEM_TYPE_ITEM,

        ITEM_TYPE_BOTTOM,

        ITEM_TYPE_LOAD_MORE;
    }

    /**
     * Wires the header views once, at creation; per-feed values are applied later by bindHeader.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextureVideoPlayer videoPlayer;
        RelativeLayout headerLayout;
        TextView title;
        EllipsizingTextView content;
        EllipsizingTextView contentAll;
        TextView time;
        RelativeLayout videoRoot;
        LinearLayout shareLayout;
        LinearLayout followLayout;
        LinearLayout commentLayout;
        LinearLayout shareShareLayout;
        LinearLayout moreLayout;
        ImageView followImg;
        TextView followText;
        TextView commentText;
        TextView shareText;
        TextView moreText;
        TextView contentTitle;
        ImageView moreImg;
        TextView deleteText;
        View headerTopLayout;

        HeaderHolder(View itemView) {
            super(itemView);
            headerTopLayout = itemView.findViewById(R.id.header_top_layout);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.header_layout);
            videoPlayer = (TextureVideoPlayer) itemView.findViewById(R.id.dynamic_video);
            videoPlayer.setVideoPlayerStatusListener(playerStatusListener);
            title = (TextView) itemView.findViewById(R.id.dynamic_title);
            content = (EllipsizingTextView) itemView.findViewById(R.id.content);
            // The collapsed view is capped at four lines, and a tap on it swaps it for the
            // unlimited contentAll view.
            content.setMaxLines(4);
            content.setVisibility(View.VISIBLE);
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    content.setVisibility(View.GONE);
                    contentAll.setVisibility(View.VISIBLE);

                }
            });

            contentAll = (EllipsizingTextView) itemView.findViewById(R.id.content_all);
            contentAll.setMaxLines(Integer.MAX_VALUE);
            contentAll.setVisibility(View.GONE);
            videoRoot = (RelativeLayout) itemView.findViewById(R.id.dynamic_video_root);
            time = (TextView) itemView.findViewById(R.id.time);
            deleteText = (TextView) itemView.findViewById(R.id.delete_tv);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.share_white_layout);
            followLayout = (LinearLayout) itemView.findViewById(R.id.white_share_follow_ly);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.white_share_comment_ly);
            shareShareLayout = (LinearLayout) itemView.findViewById(R.id.white_share_share_ly);
            moreLayout = (LinearLayout) itemView.findViewById(R.id.white_share_more_ly);
            followLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareShareLayout.setOnClickListener(this);
            moreLayout.setOnClickListener(this);
            deleteText.setOnClickListener(this);

            followImg = (ImageView) itemView.findViewById(R.id.white_share_follow_img);
            followText = (TextView) itemView.findViewById(R.id.white_share_follow_tv);
            commentText = (TextView) itemView.findViewById(R.id.white_share_comment_tv);
            shareText = (TextView) itemView.findViewById(R.id.white_share_share_tv);
            moreText = (TextView) itemView.findViewById(R.id.white_share_more_tv);
            moreImg = (ImageView) itemView.findViewById(R.id.white_share_more_img);
            // This check reads dynamicInfo when the holder is created; bindHeader checks it again on
            // each bind.
            if (dynamicInfo != null && dynamicInfo.ownerId == CommonSettings.getInstance().getProfileC()
                    && dynamicInfo.status == FeedInfo.STATUS_CHECKING) {
                moreLayout.setClickable(false);
                moreImg.setImageResource(R.drawable.kk_white_share_more_disable);
                moreText.setTextColor(ContextCompat.getColor(context, R.color.kk_d7dbe5));
            } else {
                moreLayout.setClickable(true);
                moreImg.setImageResource(R.drawable.kk_white_share_more_normal);
                moreText.setTextColor(ContextCompat.getColor(context, R.color.kk_999999));
            }
            contentTitle = (TextView) itemView.findViewById(R.id.content_title_tv);

            videoPlayer.setVolumeOpen(true);

            // The controller is built with the feed set at the first header creation and shared by
            // every later holder; each holder resets it and attaches it to its own player.
            if (controller == null) {
                controller = new DynamicVideoControlView(context, dynamicInfo);
            }
            controller.reset();
            videoPlayer.setController(controller);
        }

        /**
         * Routes each action view to its listener callback, with the follow view mapped to
         * onPraiseClick; every call is skipped while no listener is set.
         */
        @Override
        public void onClick(View v) {
            if (v == commentLayout) {
                if (listener != null) {
                    listener.onCommentClick();
                }
            } else if (v == followLayout) {
                if (listener != null) {
                    listener.onPraiseClick();
                }
            } else if (v == shareShareLayout) {
                if (listener != null) {
                    listener.onShareClick();
                }
            } else if (v == moreLayout) {
                if (listener != null) {
                    listener.onMoreClick();
                }
            } else if (v == deleteText) {
                if (listener != null) {
                    listener.onDeleteClick();
                }
            }
        }
    }


    public class BottomHolder extends RecyclerView.ViewHolder {

        public BottomHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives every user action from the header, the controller and the comment rows.
     */
    public interface OnActionListener {
        void onCommentClick();

        void onShareClick();

        void onItemClick(VideoInfo2 detailItem, int position);

        void onMoreClick();

        void onFollowClick();

        void onPraiseClick();

        void onDeleteClick();

        void onFullScreenToggle(boolean toSmall);

        void onZanPress();
    }
}
