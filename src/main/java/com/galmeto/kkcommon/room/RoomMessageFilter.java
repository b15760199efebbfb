/*
 * Routes room socket messages by serial to a handler and returns whether that handler reports the
 * message dispatched. Each known serial gets a new filter instance per message. Serial 10010320 is
 * parsed here into a room member and offered to PendingRoomQueue instead.
 */
package com.galmeto.kkcommon.room;

import com.galmeto.kkcommon.net.message.MessageInterceptor;
import com.galmeto.kkcommon.room.parser.GiftIdListParser;
import com.galmeto.kkcommon.room.filter.BaseRoomFilter;
import com.galmeto.kkcommon.room.filter.ContentFilter;
import com.galmeto.kkcommon.room.filter.GameModeFilter;
import com.galmeto.kkcommon.room.filter.LiveRoomFilter;
import com.galmeto.kkcommon.room.filter.RoomModeFilter;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

public class RoomMessageFilter implements MessageInterceptor {
    @Override
    public boolean handleMessage(int serial, JSONObject json) {
        // Logs the full JSON of every message before routing it.
        DebugLog.debug("", "1130-filter " + serial + "  content:  " + json.toString());

        boolean dispatched = false;

        // A serial with no case leaves dispatched false.
        switch (serial) {
            case 10010204:
                dispatched = new LiveRoomFilter().handleMessage(serial, json);
                break;
            case 10010210:
            case 10010326:
                dispatched = new ContentFilter().handleMessage(serial, json);
                break;
            case 10010250:
                dispatched = new RoomModeFilter().handleMessage(serial, json);
                break;
            case 10010320: {
                GiftIdListParser.UserInfoParser parser = new GiftIdListParser.UserInfoParser(json);
                parser.parse();
                // True only if a queued request for that room id took the member; otherwise false
                // is returned.
                if(PendingRoomQueue.dispatchRoom(parser.getUser()))
                    dispatched = true;
                break;
            }
            case 10010421:
                dispatched = new GameModeFilter().handleMessage(serial, json);
                break;
            case 10010809:
                dispatched = new BaseRoomFilter().handleMessage(serial, json);
                break;
        }

        return dispatched;
    }
}
