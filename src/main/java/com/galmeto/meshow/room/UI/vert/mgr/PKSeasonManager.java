/*
 * Fetches the current PK season once when constructed, and the user's rank match info on demand,
 * both through TaskRegistry. Results go to the SeasonListener. seasonLoaded records whether a
 * season response has been accepted.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.SeasonInfoTask;
import com.galmeto.kkcommon.net.manager.callback.UserRankMatchRequest;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.struct.CurrentSeasonInfo;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;

public class PKSeasonManager extends BaseRoomPresenter {
    private Context context;
    private CurrentSeasonInfo seasonInfo;
    private RoomCallbacks.SeasonListener listener;
    private boolean seasonLoaded = false;

    public PKSeasonManager(Context context, RoomCallbacks.SeasonListener listener) {
        this.context = context;
        this.listener = listener;
        loadSeason();
    }

    public boolean isSeasonLoaded() {
        return seasonLoaded;
    }

    public CurrentSeasonInfo getSeasonInfo() {
        return seasonInfo;
    }

    /**
     * Uses whichever user id is current when this is called.
     */
    public void refreshRank() {
        long userId = CommonSettings.getInstance().getUserId();
        loadRank(userId);
    }

    public void loadSeason() {
        // Any response first marks the season loaded, and success stores the data. On either of
        // the two listed error codes, the state resets to not loaded with null info. Any other
        // failure keeps seasonLoaded true and leaves the earlier info. The listener is called in
        // every case, possibly with null.
        TaskRegistry.getInstance().submit(new SeasonInfoTask(context, new ResultCallback<GenericParser<CurrentSeasonInfo>>() {
            @Override
            public void onResult(GenericParser<CurrentSeasonInfo> data) throws Exception {
                seasonLoaded = true;
                if (data.isSuccess()) {
                    seasonInfo = data.getData();
                } else {
                    if (data.getCode() == 5106040101L || data.getCode() == 5106040102L) {
                        seasonLoaded = false;
                        seasonInfo = null;
                    }
                }

                if (listener != null) {
                    listener.onSeasonInfo(seasonInfo);
                }
            }
        }));
    }

    /**
     * Nothing is sent, and no callback follows, while the profile is not loaded. A result is
     * delivered only if it succeeded and the requesting user is still current.
     */
    private void loadRank(final long userId) {
        if (CommonSettings.getInstance().isProfileLoaded()) {
            TaskRegistry.getInstance().submit(new UserRankMatchRequest(context, userId, new ResultCallback<GenericParser<UserRankMatchInfo>>() {
                @Override
                public void onResult(GenericParser<UserRankMatchInfo> data) throws Exception {
                    // 回调返回时用户可能已切换
                    if (data.isSuccess() && userId == CommonSettings.getInstance().getUserId()) {
                        if (listener != null) {
                            listener.onRankMatchInfo(data.getData());
                        }
                    }
                }
            }));
        }
    }

    @Override
    public void onNewRoom(GiftBundle bundle) {
    }
}
