/*
 * Loads the hot-dynamics feed, paged follow-up items and content labels through TaskRegistry,
 * reports each to one HotDynamicListener, and turns follow and unfollow app messages into listener
 * calls. Every feed entry is wrapped in an IndexedValue tagged by kind: 0 for the whole topic
 * list, 1 for each hot item, 2 for the whole hot-comment list, 3 for each recommended item and 4
 * for each paged item. Failed feed and page loads pass null, while a failed or empty label load
 * sends nothing.
 */
package com.galmeto.meshow.dynamic;

import android.text.TextUtils;

import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.meshow.goldtask.GoldTaskBase;
import com.galmeto.meshow.room.sns.httpparser.HotCommentsParser;
import com.galmeto.meshow.room.sns.httpparser.HotListParser;
import com.galmeto.meshow.room.sns.httpparser.HotNewsParser;
import com.galmeto.meshow.room.sns.request.ListRequest;
import com.galmeto.meshow.room.sns.request.SnsRequest;
import com.galmeto.meshow.room.sns.request.SnsTypeRequest;
import com.galmeto.meshow.struct.ActivityInfo;
import com.galmeto.meshow.struct.NamedValue;

import java.util.ArrayList;
import java.util.List;

public class HotDynamicModel extends GoldTaskBase {

    /**
     * Single listener; every callback checks it for null, so results that arrive while none is set
     * are dropped.
     */
    private HotDynamicListener listener;

    public void setListener(HotDynamicListener listener) {
        this.listener = listener;
    }

    public interface HotDynamicListener {
        void onDynamicsLoaded(int refreshedFrom, List<IndexedValue> dynamics);
        void onContentLabelsLoaded(List<VideoInfo2> labels);
        void onRefreshTimeUpdated();
        void onTopicsLoaded(List<IndexedValue> dynamics);
        void onFollowed(long feedId);
        void onUnfollowed(long feedId);
    }

    public void loadHotDynamics() {
        TaskRegistry.getInstance().submit(new SnsRequest(new ResultCallback<HotNewsParser>() {
            @Override
            public void onResult(HotNewsParser result) {
                if (result.getCode() == 0) {
                    if (listener != null) {
                        // The refresh time is stamped on any successful answer, before the lists
                        // are read, even if every list is empty.
                        listener.onRefreshTimeUpdated();
                    }
                    List<ActivityInfo> topicList = result.getHotTopics();
                    List<FeedInfo> hotDynamicList = result.getHotNews();
                    List<VideoInfo2> hotCommentList = result.getHotComments();
                    List<FeedInfo> allDynamicList = result.getRecommendNews();

                    // The order is fixed: topics, hot items, hot comments, recommended items.
                    // Example: 2 topics, 3 hot, 4 comments and 5 recommended give 10 entries: one
                    // tag 0, three tag 1, one tag 2 and five tag 3.
                    List<IndexedValue> dynamicList = new ArrayList<>();
                    // The topic and comment lists are null-checked and skipped when empty. The hot
                    // and recommended lists are iterated directly, so the answer must supply them.
                    if (topicList != null && topicList.size() > 0)
                        dynamicList.add(new IndexedValue(topicList, 0));
                    for (FeedInfo info : hotDynamicList) {
                        dynamicList.add(new IndexedValue(info, 1));
                    }
                    if (hotCommentList != null && hotCommentList.size() > 0)
                        dynamicList.add(new IndexedValue(hotCommentList, 2));
                    for (FeedInfo info : allDynamicList) {
                        dynamicList.add(new IndexedValue(info, 3));
                    }
                    if (listener != null) {
                        // LoadMoreAdapter.maxCount is passed as refreshedFrom on success; failure
                        // sends 0 with a null list.
                        listener.onDynamicsLoaded(LoadMoreAdapter.maxCount, dynamicList);
                    }
                } else {
                    if (listener != null) {
                        listener.onDynamicsLoaded(0, null);
                    }
                }
            }
        }));
    }

    public void loadPage(int page, int size) {
        TaskRegistry.getInstance().submit(SnsTypeRequest.createFirst(page, size, new ResultCallback<HotListParser>() {
            @Override
            public void onResult(HotListParser hotListParser) {
                if (hotListParser.getCode() == 0) {
                    List<FeedInfo> topicList = hotListParser.getNewsList();

                    List<IndexedValue> dynamicList = new ArrayList<>();
                    // Paged items are tagged 4 and reported through onTopicsLoaded, or null on a
                    // nonzero code.
                    for (FeedInfo info : topicList) {
                        dynamicList.add(new IndexedValue(info, 4));
                    }
                    if (listener != null) {
                        listener.onTopicsLoaded(dynamicList);
                    }
                } else {
                    if (listener != null) {
                        listener.onTopicsLoaded(null);
                    }
                }
            }
        }));
    }

    public void loadContentLabels() {
        TaskRegistry.getInstance().submit(new ListRequest(new ResultCallback<HotCommentsParser>() {
            @Override
            public void onResult(HotCommentsParser hotCommentsParser) {
                if (hotCommentsParser.getCode() == 0) {
                    // Nothing is reported when the code is nonzero or the list is null or empty,
                    // so the label layout keeps its old contents.
                    List<NamedValue> labels = hotCommentsParser.hotComments;
                    if (labels != null && labels.size() > 0) {
                        List<VideoInfo2> labelList = new ArrayList<>();
                        for (NamedValue label : hotCommentsParser.hotComments) {
                            // Each NamedValue becomes a VideoInfo2, with value as itemId and name
                            // as title.
                            VideoInfo2 info = new VideoInfo2();
                            info.itemId = label.value;
                            info.title = label.name;
                            labelList.add(info);
                        }
                        if (listener != null) {
                            listener.onContentLabelsLoaded(labelList);
                        }
                    }
                }
            }
        }));
    }

    @Override
    public void onMsg(AppMessage appMessage) {
        // The base handler runs first; only the follow and unfollow types are handled here.
        super.onMsg(appMessage);
        switch (appMessage.getMessageType()) {
            case 10003001: {
                if (appMessage.getRc() == 0L) {
                    // The id arrives as text in HParam. "123" becomes 123 and is forwarded, while
                    // a non-numeric or non-positive value leaves followId at or below 0 and
                    // nothing is sent.
                    String followIdStr = appMessage.getHParam();
                    if(!TextUtils.isEmpty(followIdStr)) {
                        long followId = 0;
                        try {
                            followId = Long.valueOf(followIdStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (followId > 0 && listener != null)
                            listener.onFollowed(followId);
                    }
                }
            } break;
            case 10003002: {
                // Same parsing as in the follow case, forwarding to onUnfollowed.
                if (appMessage.getRc() == 0L) {
                    String followIdStr = appMessage.getHParam();
                    if(!TextUtils.isEmpty(followIdStr)) {
                        long followId = 0;
                        try {
                            followId = Long.valueOf(followIdStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (followId > 0 && listener != null)
                            listener.onUnfollowed(followId);
                    }
                }
            } break;
            default:
                break;
        }
    }
}
