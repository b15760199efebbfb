/*
 * Models one breaking-news entry: a type, a sort order and head/body/tail text, plus a room-backed
 * subtype whose room fields become an ItemResult. Sorting goes through compareOrder, which orders
 * items of the same type by order and otherwise decides by whether this item has type 1. isValid
 * builds a result and accepts the item when it has a positive studio id, or failing that a
 * non-empty title. The nested parser copies JSON keys into a BreakingNewsDetail, often under
 * differently named fields.
 */
package com.galmeto.meshow.room.breakingnews;

import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.galmeto.kkcommon.struct.RoomMember;

import java.util.ArrayList;

import org.json.JSONObject;

public class BreakingNewsItem implements Comparable {
    public String description;

    /**
     * The base version returns null; BreakingNewsRoomItem overrides it to build a result from its
     * room fields. isValid dereferences whatever this returns.
     */
    public ItemCallback.ItemResult buildResult() {
        return null;
    }

    public BreakingNewsItem(int itemType) {
        type = itemType;
    }

    /**
     * The base version returns null and never calls the callback, so a view waiting on onLoaded
     * for such an item gets no spans.
     */
    public ArrayList<BreakingNewsSpan> buildSpans(Paint textPaint, NewsListCallback callback) {
        return null;
    }

    public int index;
    public int order;
    public int type;
    public String title;
    public ItemCallback callback;

    public SpannableStringBuilder headSpan = new SpannableStringBuilder();
    public SpannableStringBuilder bodySpan = new SpannableStringBuilder();
    public SpannableStringBuilder tailSpan = new SpannableStringBuilder();

    /**
     * Returns only the sign of the order difference, so order 3 against order 7 gives -1. When the
     * types differ, an item of type 1 returns 1 and any other returns -1. With types 0 and 1 this
     * puts every type 1 item after the type 0 items.
     */
    public int compareOrder(BreakingNewsItem that) {
        if (this.type == that.type) {
            int current = this.order - that.order;
            if (current > 0) {
                return 1;
            } else if (current < 0) {
                return -1;
            } else {
                return 0;
            }
        } else if (type == 1) {
            return 1;
        }
        return -1;
    }

    public boolean isValid() {
        // buildResult is called again for the title check, so each check reads a freshly built
        // result. A positive studio id alone makes the item valid.
        boolean ret = buildResult().hasStudio();
        if (!ret) {
            ret = buildResult().hasTitle();
        }
        return ret;
    }

    public void clearCallback() {
        callback = null;
    }

    @Override
    public int compareTo(Object o) {
        return compareOrder((BreakingNewsItem) o);
    }

    /**
     * A type 0 item whose result is assembled from roomSource, studioId, screenType, url and
     * title4.
     */
    public static class BreakingNewsRoomItem extends BreakingNewsItem {
        public int roomSource;
        public long studioId;
        public String url;
        public int screenType;
        public String title4;

        @Override
        public int compareTo(Object o) {
            return super.compareOrder((BreakingNewsItem) o);
        }

        @Override
        public ItemCallback.ItemResult buildResult() {
            // RoomMember only carries the three room fields here; the ItemResult constructor reads
            // them straight back out.
            RoomMember member = new RoomMember();
            member.setRoomSource(roomSource);
            member.setStudioId(studioId);
            member.setScreenType(screenType);
            return new ItemCallback.ItemResult(member, url, title4);
        }

        protected BreakingNewsRoomItem() {
            super(0);
        }

        /**
         * 负责取值的类
         */
        public static class BreakingNewsJsonParser {
            JSONObject json;

            public BreakingNewsJsonParser(JSONObject json) {
                this.json = json;
            }

            /**
             * Several keys land in fields with other names: roomSource to groupSize, background to
             * order, studioId to amount, screenType to count, url to nickname, showTime to index,
             * iconUrl to description. Missing keys give opt defaults of 0 or an empty string
             * rather than an exception.
             */
            public BreakingNewsInfo.BreakingNewsDetail parse() {
                BreakingNewsInfo.BreakingNewsDetail info = new BreakingNewsInfo.BreakingNewsDetail();
                info.title = json.optString("title");
                info.groupSize = json.optInt("roomSource");
                info.order = json.optInt("background");
                info.content = json.optString("content");
                info.amount = json.optLong("studioId");
                info.count = json.optInt("screenType");
                info.nickname = json.optString("url");
                info.index = json.optInt("showTime");
                info.description = json.optString("iconUrl");
                JSONObject obj = json.optJSONObject("backgroundPic");
                if (obj != null) {
                    // From backgroundPic, only the field "a" is read. A missing object leaves
                    // title5 unset.
                    info.title5 = obj.optString("a");
                }
                return info;
            }
        }
    }

    public interface NewsListCallback {
        void onLoaded(ArrayList<BreakingNewsSpan> spans);
    }

    public interface ItemCallback {
        void onResult(ItemResult result);

        public class ItemResult {
            /**
             * This constructor sets no title or url, so hasTitle is false unless title is assigned
             * later.
             */
            public ItemResult(long room, int room1, int room2) {
                this.studioId = room;
                this.roomSource = room1;
                this.screenType = room2;
            }

            public ItemResult(RoomMember member, String url, String title) {
                this.title = title;
                this.url = url;
                this.studioId = member.getStudioId();
                this.roomSource = member.getRoomSource();
                this.screenType = member.getScreenType();
            }

            public boolean hasTitle() {
                return !TextUtils.isEmpty(title);
            }

            public boolean hasStudio() {
                // Zero or a negative id counts as no studio.
                return studioId > 0;
            }

            public int roomSource;
            public long studioId;
            public String url;
            public int screenType;
            public String title;
            public boolean pinned = false;
        }
    }
}
