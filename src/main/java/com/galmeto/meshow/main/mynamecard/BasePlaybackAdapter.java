/*
 * Keeps a list of FeedInfo entries for a RecyclerView and edits them in place to mirror comment
 * and favorite events. Entries are found by comparing FeedInfo.timestamp with an id, and the code
 * changes their nested extraItems, priority, top and level fields. Subclasses build and bind the
 * rows and call this onBindViewHolder first, so the OnBindListener hears each bound position. On a
 * tap they open a DynamicVideoDetailDialog with playerCallback. Only addItems notifies the
 * RecyclerView; the other mutators change data silently, so a caller must refresh the view itself.
 */
package com.galmeto.meshow.main.mynamecard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.KeyedItem2;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.meshow.dynamic.DynamicVideoDetailDialog;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.dynamic.VideoPlayerHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePlaybackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected ArrayList<FeedInfo> items;
    /**
     * Created lazily by a subclass on the first tap; releasePlayer dismisses it and sets it back
     * to null.
     */
    protected DynamicVideoDetailDialog playerController;
    protected OnBindListener listener;
    /**
     * Inert player holder handed to the dialogs: it reports not attached, no auto-play, no player
     * and position 0, and ignores set and release calls.
     */
    protected VideoPlayerHolder playerCallback = new VideoPlayerHolder() {

        @Override
        public boolean isAttached() {
            return false;
        }

        @Override
        public boolean canAutoPlay() {
            return false;
        }

        @Override
        public TextureVideoPlayer getVideoPlayer() {
            return null;
        }

        @Override
        public void setVideoPlayer(TextureVideoPlayer videoPlayer, long position) {

        }

        @Override
        public long getPosition() {
            return 0;
        }

        @Override
        public void release() {

        }
    };

    public BasePlaybackAdapter(Context context) {
        this.context = context;
        items = new ArrayList<FeedInfo>();

    }

    public void setOnBindListener(OnBindListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the list but keeps the same instance and sends no change notification.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Appends to the existing list, so calling it twice without clearItems adds the same rows
     * twice; the null branch only matters if a subclass has set items to null.
     */
    public void addItems(ArrayList<FeedInfo> list) {
        if (items == null) {
            items = new ArrayList<FeedInfo>();
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Only entries whose priority is exactly 0 become 1, and every other value is left alone;
     * markAllOff does the reverse, from 1 to 0.
     */
    public void markAllOn() {
        if (items != null && items.size() > 0) {
            for (FeedInfo feedInfo : items) {
                if (feedInfo != null && feedInfo.priority == 0) {
                    feedInfo.priority = 1;
                }
            }
        }
    }

    public void markAllOff() {
        if (items != null && items.size() > 0) {
            for (FeedInfo feedInfo : items) {
                if (feedInfo != null && feedInfo.priority == 1) {
                    feedInfo.priority = 0;
                }
            }
        }
    }

    /**
     * Finds the feed whose timestamp equals keyedItem.itemId, then its extra item with the same
     * itemId, and copies width and height into it. It stops at the first matching feed even when
     * no extra item matches, so later feeds with the same timestamp are never checked.
     */
    public void updateComment(KeyedItem2 keyedItem) {
        if (keyedItem != null && keyedItem.item != null && items != null && items.size() > 0) {
            for (FeedInfo feedInfo : items) {
                if (feedInfo != null && feedInfo.timestamp == keyedItem.itemId) {
                    for (VideoInfo2 videoInfo2 : feedInfo.extraItems) {
                        if (keyedItem.item.itemId == videoInfo2.itemId) {
                            videoInfo2.height = keyedItem.item.height;
                            videoInfo2.width = keyedItem.item.width;
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Moves an existing comment to the front of the feed's list, or inserts a new one there.
     * The count is raised only when a new comment is inserted. For example, moving a known
     * comment leaves commentCount at 5.
     */
    public void addCommentToTop(KeyedItem2 keyedItem) {
        if (keyedItem != null && keyedItem.item != null && items != null && items.size() > 0) {
            for (FeedInfo feedInfo : items) {
                if (feedInfo != null && feedInfo.timestamp == keyedItem.itemId) {
                    List<VideoInfo2> extraList = feedInfo.extraItems;
                    for (VideoInfo2 videoInfo2 : extraList) {
                        if (keyedItem.item.itemId == videoInfo2.itemId) {
                            // Keeps the instance already in the list, so the object re-inserted at
                            // the front is the existing one rather than the incoming copy.
                            keyedItem.item = videoInfo2;
                            // Removing while iterating the for-each works only because the loop
                            // breaks at once; another step of the iterator would throw
                            // ConcurrentModificationException.
                            extraList.remove(videoInfo2);
                            // Paired with the increment after the loop, so a move leaves priority
                            // unchanged and only an insert raises it.
                            feedInfo.priority--;
                            break;
                        }
                    }

                    feedInfo.priority++;
                    extraList.add(0, keyedItem.item);
                    break;
                }
            }
        }
    }

    /**
     * Runs before the subclass binds the row, because both subclasses call super first; the
     * position is reported even when the subclass then returns early.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (listener != null) {
            listener.onBind(position);
        }
    }

    /**
     * Here the feed is matched by the comment's roomId. Only the first extra item with the same
     * itemId is removed and priority drops by one; if none matches, priority is unchanged.
     */
    public void removeComment(VideoInfo2 videoInfo2) {
        if (videoInfo2 != null && items != null && items.size() > 0) {
            for (FeedInfo feedInfo : items) {
                if (feedInfo != null && feedInfo.timestamp == videoInfo2.roomId) {
                    List<VideoInfo2> extraList = feedInfo.extraItems;
                    for (VideoInfo2 videoInfo22 : extraList) {
                        if (videoInfo2.itemId == videoInfo22.itemId) {
                            // Removal inside the for-each works only because the break right after
                            // ends the iteration.
                            extraList.remove(videoInfo22);
                            feedInfo.priority--;
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Unlike the other lookups this loop does not stop at the first match, so every feed with that
     * timestamp is updated. level moves by one only when top actually changes, so the same event
     * arriving twice leaves level as it was after the first.
     */
    public void updateFavorite(KeyedItem2 keyedItem) {
        if (keyedItem != null && items != null && items.size() > 0) {
            for (FeedInfo feedInfo : items) {
                if (feedInfo != null && feedInfo.timestamp == keyedItem.itemId) {
                    if (feedInfo.top != keyedItem.selected) {
                        feedInfo.top = keyedItem.selected;
                        if (keyedItem.selected) {
                            feedInfo.level++;
                        } else {
                            feedInfo.level--;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops at the first feed with that timestamp that is not yet marked, so level never rises
     * twice for one feed; unmarkFavorite mirrors this for marked feeds.
     */
    public void markFavorite(long itemId) {
        for (FeedInfo feedInfo : items) {
            if (feedInfo != null && feedInfo.timestamp == itemId && !feedInfo.top) {
                feedInfo.top = true;
                feedInfo.level++;
                break;
            }
        }
    }

    public void unmarkFavorite(long itemId) {
        for (FeedInfo feedInfo : items) {
            if (feedInfo != null && feedInfo.timestamp == itemId && feedInfo.top) {
                feedInfo.top = false;
                feedInfo.level--;
                break;
            }
        }
    }

    /**
     * Clearing the reference makes the next tap in NameCardPlaybackAdapter create a fresh dialog.
     */
    public void releasePlayer() {
        if (playerController != null && playerController.isShowing()) {
            playerController.dismiss();
        }

        playerController = null;
    }

    /**
     * Receives the adapter position of each row as it is bound.
     */
    public interface OnBindListener {
        void onBind(int position);
    }

}
