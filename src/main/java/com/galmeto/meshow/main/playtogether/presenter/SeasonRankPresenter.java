/*
 * Feeds a SeasonRankView through three independent loads on the shared TaskRegistry: a ranked room
 * list, the current season and the signed-in user's rank. Each load submits one request, and its
 * callback checks the parser and calls the matching view method. The loads share only the
 * application context kept by the constructor, so they can run in any order.
 */
package com.galmeto.meshow.main.playtogether.presenter;

import android.content.Context;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.SeasonInfoTask;
import com.galmeto.kkcommon.net.manager.callback.UserRankMatchRequest;
import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.struct.CurrentSeasonInfo;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.meshow.main.playtogether.view.SeasonRankView;
import com.galmeto.meshow.room.sns.request.SeatTypeRequest;
import com.galmeto.meshow.room.struct.StreamInfo;

public class SeasonRankPresenter extends BasePresenter<SeasonRankView> {

    public SeasonRankPresenter(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * roomSource picks the stream source: 3 or 6 request StreamInfo.StreamSource.API, and any
     * other value, such as 5, requests CDN_HAVE. point and the index range are passed through
     * unchanged.
     */
    public void loadRankList(int roomSource, int point, int startIndex, int endIndex) {
        if (roomSource == 3 || roomSource == 6) {
            TaskRegistry.getInstance().submit(new SeatTypeRequest(getContext(), new
                    ResultCallback<RoomListParser>() {
                @Override
                public void onResult(RoomListParser result) {
                    if (result.isSuccess()) {
                        getView().showRankList(result);
                    } else {
                        getView().onError(result.getCode());
                    }
                }
            }, point, StreamInfo.StreamSource.API, startIndex, endIndex));
        } else {
            // This callback matches the one above, and only the stream source passed to the
            // request differs.
            TaskRegistry.getInstance().submit(new SeatTypeRequest(getContext(), new
                    ResultCallback<RoomListParser>() {
                @Override
                public void onResult(RoomListParser result) {
                    if (result.isSuccess()) {
                        getView().showRankList(result);
                    } else {
                        getView().onError(result.getCode());
                    }
                }
            }, point, StreamInfo.StreamSource.CDN_HAVE, startIndex, endIndex));
        }
    }

    public void loadCurrentSeason() {
        TaskRegistry.getInstance().submit(new SeasonInfoTask(context, new ResultCallback<GenericParser<CurrentSeasonInfo>>() {
            @Override
            public void onResult(GenericParser<CurrentSeasonInfo> parser) throws Exception {

                // getData is read before the success check because the two error codes below still
                // pass the data to the view.
                CurrentSeasonInfo currentSeasonInfo = parser.getData();
                // Success marks the season as active. Among failures, only the two codes below
                // reach the view, and any other code is dropped without calling onError.
                if (parser.isSuccess()) {
                    getView().showSeasonInfo(true, currentSeasonInfo);
                } else if (parser.getCode() == 5106040101L ||
                        parser.getCode() ==
                                5106040102L) {
                    // these error codes still deliver the season info, marked as not active
                    getView().showSeasonInfo(false, currentSeasonInfo);
                }
            }
        }));
    }

    public void loadUserRank() {
        // Without a login, no request is sent and the view gets no call.
        if (CommonSettings.getInstance().isLoggedIn()) {
            TaskRegistry.getInstance().submit(new UserRankMatchRequest(context, CommonSettings.getInstance().getUserId(), new ResultCallback<GenericParser<UserRankMatchInfo>>() {
                @Override
                public void onResult(GenericParser<UserRankMatchInfo> parser) throws Exception {
                    // A failed reply is ignored and the view is not told.
                    if (parser.isSuccess()) {
                        getView().showUserRank(parser.getData());
                    }
                }
            }));
        }
    }

}
