/*
 * Requests a paged feed of video items and a separate featured-topic list through TaskRegistry,
 * and reports each result to one DynamicVideoListener. refresh resets currentPage and hasMore,
 * then asks for the featured topics and for the first page at offset 0. loadMoreIfNeeded and
 * loadNextPage advance currentPage and ask for the next offset. Each page answer merges topic
 * entries (tag 0) into the feed entries (tag 1) by topic priority, updates hasMore, and then
 * notifies the listener.
 */
package com.galmeto.meshow.dynamic;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.meshow.goldtask.GoldTaskBase;
import com.galmeto.meshow.room.sns.httpparser.HotListParser;
import com.galmeto.meshow.room.sns.httpparser.HotNewsParser;
import com.galmeto.meshow.room.sns.request.SnsRequest;
import com.galmeto.meshow.room.sns.request.SnsTypeRequest;
import com.galmeto.meshow.struct.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

public class DynamicVideoModel extends GoldTaskBase {

    /**
     * Page counter; multiplied by pageSize it gives the item offset sent to loadPage, and refresh
     * resets it to 0.
     */
    int currentPage = 0;
    int pageSize = 20;
    /**
     * Set from the last page answer: true when that page held fewer than pageSize entries.
     * loadNextPage only requests while it is false.
     */
    private boolean hasMore;

    private DynamicVideoListener listener;

    public void setListener(DynamicVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Receives results on the request callback; a null list in onFeaturedLoaded or onItemsLoaded
     * signals a failed request.
     */
    public interface DynamicVideoListener {
        void onFeaturedLoaded(List<ActivityInfo> dynamics);
        void onRawItemsLoaded(List<FeedInfo> dynamics, boolean append);

        void onHasMoreChanged(boolean hasMore);

        void onItemsLoaded(List<IndexedValue> dynamics, boolean append);
    }

    public void refresh() {
        currentPage = 0;
        hasMore = false;
        loadFeaturedVideos();
        loadPage(0, pageSize);
    }

    public void loadNextPage() {
        if (!hasMore) {
            currentPage++;
            loadPage(currentPage * pageSize, pageSize);
        }
    }

    public void loadMoreIfNeeded(int lastItem) {
        // The threshold uses a literal 20 rather than pageSize: on page 0 a lastItem of 11
        // triggers a load, on page 1 it takes 31.
        if (lastItem > currentPage * 20 + 10) {
            loadNextPage();
        }
    }

    /**
     * The first argument is an item offset, not a page number: refresh passes 0 and loadNextPage
     * passes currentPage * pageSize. page > 0 is what marks a result as an append.
     */
    public void loadPage(final int page, int size) {
        TaskRegistry.getInstance().submit(SnsTypeRequest.createSecond(page, size, new ResultCallback<HotListParser>() {
            @Override
            public void onResult(HotListParser hotListParser) {
                if (hotListParser.getCode() == 0) {
                    List<FeedInfo> topicList = hotListParser.getNewsList();

                    List<IndexedValue> dynamicList = new ArrayList<>();
                    for (FeedInfo info : topicList) {
                        dynamicList.add(new IndexedValue(info, 1));
                    }
                    List<ActivityInfo> activityInfoList = hotListParser.getTopicList();
                    for (int i = 0; i < activityInfoList.size(); i++) {
                        ActivityInfo activityInfo = activityInfoList.get(i);
                        IndexedValue<ActivityInfo> iv = new IndexedValue<>(activityInfo, 0);
                        // Priority becomes a 1-based slot within this page. At offset 0 with 5
                        // feed items, priority 3 gives index 3 and the topic goes to position 2,
                        // while priority 9 exceeds the size and is appended. Topics are placed in
                        // list order, so earlier insertions shift later ones.
                        int index = activityInfo.priority - page;
                        if (index > dynamicList.size()) {
                            dynamicList.add(iv);
                        } else {
                            // An index of 0 or less from a priority at or before the offset puts
                            // the topic at the start.
                            dynamicList.add(Math.max(index - 1, 0), iv);
                        }
                    }
                    // The count includes inserted topics, so 18 feed items plus 2 topics make 20
                    // and leave hasMore false.
                    hasMore = dynamicList.size() < pageSize;
                    if (listener != null) {
                        listener.onHasMoreChanged(hasMore);
                        listener.onItemsLoaded(dynamicList, page > 0);
                        listener.onRawItemsLoaded(topicList, page > 0);
                    }
                } else {
                    // On failure only onItemsLoaded fires, with null; hasMore keeps its previous
                    // value and no raw-item callback is sent.
                    if (listener != null) {
                        listener.onItemsLoaded(null, false);
                    }
                }
            }
        }));
    }

    /**
     * Forwards the hot topics from a successful answer, or null for any nonzero code.
     */
    public void loadFeaturedVideos( ) {
            TaskRegistry.getInstance().submit(new SnsRequest(new ResultCallback<HotNewsParser>() {
                @Override
                public void onResult(HotNewsParser result) {
                    if (result.getCode() == 0) {
                        ArrayList<ActivityInfo> topicList = result.getHotTopics();
                        if (listener != null) {
                            listener.onFeaturedLoaded(topicList);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFeaturedLoaded(null);
                        }
                    }
                }
            }));
    }

}
