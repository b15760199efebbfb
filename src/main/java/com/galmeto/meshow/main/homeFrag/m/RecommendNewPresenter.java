/*
 * Requests one page of rooms for RecommendNewActivity and routes the answer: a successful parser
 * goes to showRoomInfo, and any other goes to showUserCount with its code. The arguments are
 * passed to the request in the order they were received.
 */
package com.galmeto.meshow.main.homeFrag.m;

import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.meshow.main.homeFrag.i.ChannelDataView;
import com.galmeto.meshow.room.sns.request.SeatTypeRequest;
import com.galmeto.meshow.room.struct.StreamInfo;

public class RecommendNewPresenter extends BasePresenter<ChannelDataView> {

    public void loadPage(int startIndex, StreamInfo.StreamSource cdnType, int queryType, int pageSize) {
        SeatTypeRequest request = new SeatTypeRequest(getContext(), new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser object) {
                if (object.isSuccess()) {
                    getView().showRoomInfo(object);
                } else {
                    getView().showUserCount(object.getCode());
                }
            }
        }, startIndex, cdnType, queryType, pageSize);
        TaskRegistry.getInstance().submit(request);
    }
}
