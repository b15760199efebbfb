/*
 * View contract that receives a channel's user count and a parsed room list result.
 */
package com.galmeto.meshow.main.homeFrag.i;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.kkcommon.parser.RoomListParser;

public interface ChannelDataView extends MvpView {
    void showUserCount(long userCount);

    void showRoomInfo(RoomListParser parser);
}
