/*
 * Loads one user's single sing rank for a SingleSingRankView. A UserFlagRequest for the user id
 * goes to the TaskRegistry, and its reply reaches the view as either a rank bean or an error code.
 */
package com.galmeto.meshow.main.playtogether.presenter;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.meshow.main.playtogether.view.SingleSingRankView;
import com.galmeto.meshow.room.sns.httpparser.SingleSingRankParser;
import com.galmeto.meshow.room.sns.request.UserFlagRequest;

public class SingleSingRankPresenter extends BasePresenter<SingleSingRankView> {
    /**
     * A context must already be set on the presenter, since getContext() is dereferenced before
     * the request is built.
     */
    public void loadSingleSingRank(long userId) {
        TaskRegistry.getInstance().submit(new UserFlagRequest(getContext().getApplicationContext(),
                userId, new ResultCallback<SingleSingRankParser>() {
            @Override
            public void onResult(SingleSingRankParser parser) throws Exception {
                if (parser.isSuccess())
                    getView().showSingleSingRank(parser.getSingleSingRank());
                else
                    getView().onError(parser.getCode());
            }
        }));
    }
}
