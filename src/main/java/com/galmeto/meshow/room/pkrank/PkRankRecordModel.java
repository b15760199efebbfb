/*
 * Fetches the user's rank-match info and the ladder chart in pages of 10, reporting results to one
 * RecordListener. reload starts again at page 1, while loadMore walks through pages 2 to 5 and
 * then reports no more. A page shorter than 10 rows, or a missing row list, also marks the list
 * finished and reports no more before the rows are delivered. Failed requests and null data
 * produce no callback.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.LadderChartRequest;
import com.galmeto.kkcommon.net.manager.callback.UserRankMatchRequest;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.struct.UserRankMatchs;
import com.galmeto.meshow.goldtask.GoldTaskBase;

import java.util.ArrayList;

public class PkRankRecordModel extends GoldTaskBase{
    private RecordListener listener;
    /**
     * 1-based index of the last requested page; it is advanced before the request is sent, not
     * when the response returns.
     */
    private int page = 1;
    /**
     * Once true, loadMore does nothing, not even onNoMore, until reload or resetPage clears it.
     */
    private boolean finished = false;
    private Context context;

    public PkRankRecordModel(Context context) {
        this.context = context;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public void reload() {
        finished = false;
        page = 1;
        loadPage(page, 10);
    }

    public void loadMore() {
        if (!finished) {
            // at most 5 pages are loaded
            if (page < 5) {
                loadPage(++page, 10);
            } else {
                finished = true;
                if (listener != null) {
                    listener.onNoMore();
                }
            }
        }
    }

    public void loadUserInfo(long userId) {
        TaskRegistry.getInstance().submit(new UserRankMatchRequest(context,
                userId, new ResultCallback<GenericParser<UserRankMatchInfo>>() {
            @Override
            public void onResult(GenericParser<UserRankMatchInfo> result) throws Exception {
                if (result.isSuccess()) {
                    if (listener != null) {
                        listener.onInfo(result.getData());
                    }
                }
            }
        }));
    }

    public void loadPage(final int page, int pageSize) {
        // Any page other than 1 counts as appended data, so only the first page replaces the list
        // and decides between onHasData and onEmpty.
        final boolean loadMore = page != 1;
        TaskRegistry.getInstance().submit(new LadderChartRequest(context, page, pageSize, new ResultCallback<GenericParser<UserRankMatchs>>() {
            @Override
            public void onResult(GenericParser<UserRankMatchs> result) throws Exception {
                if (result.isSuccess()) {
                    UserRankMatchs data = result.getData();
                    if (data != null) {
                        // The end test uses a fixed 10 rather than pageSize; onNoMore fires before
                        // the rows below are delivered.
                        if (data.ladderChart == null || data.ladderChart.size() < 10) {
                            finished = true;
                            if (listener != null) {
                                listener.onNoMore();
                            }
                        }

                        if (listener != null) {
                            if (loadMore) {
                                listener.onMoreItems(data.ladderChart);
                            } else {
                                listener.onItems(data.ladderChart);
                                if (data.ladderChart != null && data.ladderChart.size() != 0) {
                                    listener.onHasData();
                                } else {
                                    listener.onEmpty();
                                }
                            }
                        }
                    }
                }
            }
        }));
    }

    /**
     * Clears paging state without sending a request; PkRankRecordPage calls it from onEnd.
     */
    protected void resetPage() {
        this.page = 1;
        this.finished = false;
    }

    public interface RecordListener {
        void onInfo(UserRankMatchInfo info);
        void onEmpty();
        void onItems(ArrayList<UserRankMatchInfo> items);
        void onHasData();
        void onMoreItems(ArrayList<UserRankMatchInfo> items);
        void onNoMore();
    }
}
