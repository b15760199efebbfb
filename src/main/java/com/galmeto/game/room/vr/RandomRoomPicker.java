/*
 * Fetches a list of rooms and hands one random eligible room to a listener, or null when none
 * qualifies. requestRooms records the room to skip and submits the request; the response lands in
 * responseCallback, which rebuilds the candidate list and calls the listener set through
 * setListener, so that listener should be set before the response arrives.
 */
package com.galmeto.game.room.vr;

import com.galmeto.game.room.request.CategoryListRequest;
import com.galmeto.game.room.source.RoomSource;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 播随机vr直播间帮助类
 */

public class RandomRoomPicker {

    final String tag = getClass().getSimpleName();
    List<RoomNode> candidates = new ArrayList<>();
    long excludedRoomId;
    RoomListCallback responseCallback = new RoomListCallback() {
        @Override
        public void onResult(RoomListParser result) {
            // A non-zero code ends here with no call to the listener. A room qualifies when its
            // playState is non-zero, it is not the excluded room, and its roomSource is 12 or 13.
            if (result.getCode() == 0) {
                ArrayList<RoomNode> roomList = result.getRoomList();
                candidates.clear();
                for (int i = 0; i < roomList.size(); i++) {
                    RoomNode node = roomList.get(i);
                    if (node.playState != 0) {
                        if (node.roomId != excludedRoomId) {
                            if (node.roomSource == 12 || node.roomSource == 13) {
                                candidates.add(node);
                            }

                        }
                    }
                }

                if (candidates.size() == 0) {
                    listener.onRoomPicked(null);
                } else {
                    if(listener!=null) {
                        // Math.random is in [0, 1), so the truncated product is always a valid
                        // index, e.g. 3 candidates and 0.7 give index 2.
                        listener.onRoomPicked(candidates.get( (int) (Math.random() * candidates.size())));
                    }
                    DebugLog.verbose(tag, "availableList-->" + candidates.size());
                }
            }
        }
    };
    OnRoomPickedListener listener;

    /**
     * 请求vr直播间
     * @param excluded 当前直播间
     */
    public void requestRooms(long excluded) {
        excludedRoomId = excluded;
        CategoryListRequest request = new CategoryListRequest(responseCallback, 651, RoomSource.SourceType.API, 0, 20);

        TaskRegistry.getInstance().submit(request);

    }

    public void setListener(OnRoomPickedListener listener) {
        this.listener = listener;
    }

    abstract class RoomListCallback implements ResultCallback<RoomListParser> {

    }

    public interface OnRoomPickedListener {
        void onRoomPicked(RoomNode roomNode);
    }


}
