/*
 * Intercepts socket messages by opcode. Three opcodes go to their own filter objects, 10010320
 * parses a user and hands it to PendingRoomQueue, and that step's result becomes the return value.
 * Any other opcode returns false.
 */
package com.galmeto.kkpush.room;

import com.galmeto.kkcommon.net.message.MessageInterceptor;
import com.galmeto.kkcommon.room.PendingRoomQueue;
import com.galmeto.kkcommon.room.filter.LiveRoomFilter;
import com.galmeto.kkcommon.room.parser.GiftIdListParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkpush.room.filter.Message10010210Filter;
import com.galmeto.kkpush.room.filter.Message10010410Filter;

import org.json.JSONObject;

public class RoomMessageFilter implements MessageInterceptor {

    private static String TAG = RoomMessageFilter.class.getSimpleName();

    @Override
    public boolean handleMessage(int tag, JSONObject msg) {
        boolean processed = true;
        // msg must be non-null, because its toString is called while logging, before the opcode is
        // checked.
        DebugLog.debug(TAG, "1130-filter " + tag + "  content:  " + msg.toString());
        switch (tag) {
            case 10010204:
                // A new filter instance is created for each message, and its result is returned
                // unchanged.
                processed = new LiveRoomFilter().handleMessage(tag, msg);
                break;
            case 10010210:
                processed = new Message10010210Filter().handleMessage(tag, msg);
                break;
            case 10010320:
            // The user info is parsed before dispatch. The return value is whatever dispatchRoom
            // reports for that user.
            GiftIdListParser.UserInfoParser parser = new GiftIdListParser.UserInfoParser(msg);
            parser.parseUserInfo();
            processed = PendingRoomQueue.dispatchRoom(parser.getUser());
            break;
            case 10010410:
                processed = new Message10010410Filter().handleMessage(tag, msg);
                break;
            default:
                processed = false;
                break;
        }
        return processed;
    }
}
