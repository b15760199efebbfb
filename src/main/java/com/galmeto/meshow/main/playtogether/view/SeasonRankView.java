/*
 * Receives SeasonRankPresenter's results: the room list parser, season info with its active flag,
 * the user's rank, or an error code from the rank list.
 */
package com.galmeto.meshow.main.playtogether.view;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.struct.CurrentSeasonInfo;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;

public interface SeasonRankView extends MvpView{
    void showRankList(RoomListParser parser);

    void showSeasonInfo(boolean inSeason, CurrentSeasonInfo seasonInfo);

    void showUserRank(UserRankMatchInfo userRankMatchInfo);

    void onError(long errorCode);
}
