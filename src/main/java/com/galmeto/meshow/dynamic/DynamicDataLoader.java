/*
 * Requests one page of feed items through TaskRegistry and passes the outcome to a single
 * LoadCallback, wrapping each FeedInfo as an IndexedValue of type 0. On a nonzero result code the
 * callback gets total 0 and a null list, so receivers must handle null.
 */
package com.galmeto.meshow.dynamic;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.meshow.goldtask.GoldTaskBase;
import com.galmeto.meshow.room.sns.httpparser.NewsListParser2;
import com.galmeto.meshow.room.sns.request.TwoIntSnsRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取动态列表业务处理
 */

public class DynamicDataLoader extends GoldTaskBase {
    private LoadCallback callback;

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * start and count go into TwoIntSnsRequest; isLoadMore isn't sent, only echoed back so the
     * callback can tell an append from a refresh.
     */
    public void loadDynamicList(final int start, int count, final boolean isLoadMore) {
        TaskRegistry.getInstance().submit(new TwoIntSnsRequest(start, count, new ResultCallback<NewsListParser2>() {
            @Override
            public void onResult(NewsListParser2 result) {
                long rc = result.getCode();
                if (rc == 0) {
                    int total = result.getCountTotal();
                    List<FeedInfo> list = result.getNews();

                    List<IndexedValue> valueList = new ArrayList<>();
                    // Requires the parser to return a non-null list when the code is 0.
                    for (FeedInfo i : list) {
                        valueList.add(new IndexedValue(i, 0));
                    }

                    // The callback field is read when the result arrives, so one set after the
                    // request still receives it; with none set, the result is dropped.
                    if (callback != null) {
                        callback.onDataLoaded(rc, total, valueList, isLoadMore, result.isLastPage);
                    }
                } else {
                    if (callback != null) {
                        callback.onDataLoaded(rc, 0, null, isLoadMore, result.isLastPage);
                    }
                }
            }
        }));
    }

    public interface LoadCallback {
        void onDataLoaded(long rc, int total, List<IndexedValue> list, boolean isLoadMore, boolean isLastPage);
    }
}
