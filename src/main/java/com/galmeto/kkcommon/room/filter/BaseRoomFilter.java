/*
 * Parses a message into a room owner and delivers it under the event tag "BaseKKRoom" as request
 * -65486, using deliverEvent rather than dispatch.
 */
package com.galmeto.kkcommon.room.filter;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.message.MessageInterceptor;
import com.galmeto.kkcommon.room.parser.ProgRoomOwnerParser;

import org.json.JSONObject;

public class BaseRoomFilter implements MessageInterceptor {

    @Override
    public boolean handleMessage(int msgType, JSONObject json) {
        final ProgRoomOwnerParser parser = new ProgRoomOwnerParser(json);
        parser.parse();

        BaseRequest request = new BaseRequest() {

            @Override
            public ParseResult createResult() {
                ParseResult result = new ParseResult();
                // The parser is read when createResult runs, not when the request is built.
                result.setData(parser.owner);
                return result;
            }

            @Override
            public int getId() {
                return -65486;
            }
        };
        TaskManager.getInstance().deliverEvent("BaseKKRoom", request);
        // Always returns false, so RoomMessageFilter reports this serial as not dispatched.
        return false;
    }
}
