/*
 * Parses a room owner from a message, converts it to a GiftBundle, and dispatches that as uncached
 * request -65533, returning true.
 */
package com.galmeto.kkcommon.room.filter;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.message.MessageInterceptor;
import com.galmeto.kkcommon.room.parser.RoomOwnerParser;
import com.galmeto.kkcommon.struct.GiftBundle;

import org.json.JSONObject;

public class LiveRoomFilter implements MessageInterceptor{

    @Override
    public boolean handleMessage(int msgType, JSONObject json) {
        final RoomOwnerParser parser = new RoomOwnerParser(json);

        parser.parse();
        // The bundle is built now, at message time, so createResult returns this snapshot instead
        // of reading the parser again. parse must run before this line.
        final GiftBundle gift = parser.getRoomOwner().toBundle();

        BaseRequest request = new BaseRequest() {

            @Override
            public ParseResult createResult() {
                ParseResult result = new ParseResult();
                result.setData(gift);
                return result;
            }

            @Override
            public int getId() {
                return -65533;
            }

            @Override
            public boolean isCacheable() {
                return false;
            }
        };
        TaskManager.getInstance().dispatch(request);
        return true;
    }
}
