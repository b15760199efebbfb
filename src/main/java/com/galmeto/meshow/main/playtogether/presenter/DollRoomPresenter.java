/*
 * Loads doll rooms for a DollRoomView. Each call submits a LevelRequest to the shared
 * TaskRegistry, and the parsed reply reaches the view either as a room bean or as an error code.
 */
package com.galmeto.meshow.main.playtogether.presenter;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.meshow.main.playtogether.view.DollRoomView;
import com.galmeto.meshow.room.sns.httpparser.DollRoomParser;
import com.galmeto.meshow.room.sns.request.LevelRequest;

public class DollRoomPresenter extends BasePresenter<DollRoomView>{
    public DollRoomPresenter(Context context) {
        // Keeps the application context, so the presenter does not hold on to the caller's
        // Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * start, count and type are passed to the request unchanged.
     */
    public void loadDollRooms(int start, int count, int type) {
        TaskRegistry.getInstance().submit(new LevelRequest(getContext(), start, count, type, new
                ResultCallback<DollRoomParser>() {
            @Override
            public void onResult(DollRoomParser parser) throws Exception {
                if (parser.isSuccess()) {
                    getView().showDollRoom(parser.getRoomBean());
                } else {
                    getView().onError(parser.getCode());
                }
            }
        }));
    }
}
