/*
 * Loads the sing ranking for a SingRankView. It submits a RoomIndexRequest with the given index
 * and point, then passes the parsed bean or the error code to the view.
 */
package com.galmeto.meshow.main.playtogether.presenter;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.meshow.main.playtogether.view.SingRankView;
import com.galmeto.meshow.room.sns.httpparser.SingRankParser;
import com.galmeto.meshow.room.sns.request.RoomIndexRequest;

public class SingRankPresenter extends BasePresenter<SingRankView> {
    /**
     * getContext() is dereferenced at once, so a context must already be set on the presenter
     * before this is called.
     */
    public void loadSingRank(int index, int point) {
        TaskRegistry.getInstance().submit(new RoomIndexRequest(getContext().getApplicationContext(),
                index, point, new ResultCallback<SingRankParser>() {
            @Override
            public void onResult(SingRankParser parser) throws Exception {
                if (parser.isSuccess()) {
                    getView().showSingRank(parser.getSingRank());
                } else {
                    getView().onError(parser.getCode());
                }
            }
        }));
    }
}
