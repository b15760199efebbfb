/*
 * Sends two independent requests, one for the current season info and one for the season's
 * strongest-king ladder, and passes each successful result to one SeasonListener. The requests
 * share no state, so their results may arrive in either order. Failed results produce no callback.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.SeasonInfoTask;
import com.galmeto.kkcommon.net.manager.callback.SeasonStrongestKingRequest;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.struct.CurrentSeasonInfo;
import com.galmeto.kkcommon.struct.SeasonStrongestKingInfo;
import com.galmeto.kkcommon.struct.SeasonStrongestKingInfos;
import com.galmeto.meshow.goldtask.GoldTaskBase;

import java.util.ArrayList;

public class PkRankSeasonModel extends GoldTaskBase {
    /**
     * Read when each response arrives, so a listener set after a request was sent still receives
     * that result.
     */
    private SeasonListener listener;

    public void setListener(SeasonListener listener) {
        this.listener = listener;
    }

    public void loadCurrentSeason(Context context) {
        TaskRegistry.getInstance().submit(new SeasonInfoTask(context, new ResultCallback<GenericParser<CurrentSeasonInfo>>() {
            @Override
            public void onResult(GenericParser<CurrentSeasonInfo> result) throws Exception {
                // A successful result is forwarded even when its data is null, so the listener has
                // to accept a null info.
                if (result.isSuccess()) {
                    CurrentSeasonInfo info = result.getData();
                    if (listener != null) {
                        listener.onCurrentSeason(info);
                    }
                }
            }
        }));
    }

    public void loadStrongestKings(Context context) {
        TaskRegistry.getInstance().submit(new SeasonStrongestKingRequest(context, new ResultCallback<GenericParser<SeasonStrongestKingInfos>>() {
            @Override
            public void onResult(GenericParser<SeasonStrongestKingInfos> result) throws Exception {
                if (result.isSuccess()) {
                    SeasonStrongestKingInfos infos = result.getData();
                    // Unlike the season call, a null payload is dropped here; the inner
                    // ladderChart list can still be null when passed on.
                    if (infos != null) {
                        if (listener != null) {
                            listener.onStrongestKings(infos.ladderChart);
                        }
                    }
                }
            }
        }));
    }


    public interface SeasonListener {
        void onCurrentSeason(CurrentSeasonInfo info);
        void onStrongestKings(ArrayList<SeasonStrongestKingInfo> infoArrayList);
    }
}
