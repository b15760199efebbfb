package com.galmeto.kkpush.room.filter;

import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.message.MessageInterceptor;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.room.parser.LiveStatParser;
import com.galmeto.kkcommon.struct.CloneableState;

import org.json.JSONObject;

/**
 * The live ended on the server (10010410): publishes the live-finish event (-65455) with the
 * live's stats (LiveStatParser), which the push room hands to its current page, and consumes the message.
 */
public class Message10010410Filter implements MessageInterceptor {
    @Override
    public boolean handleMessage(int msgTag, JSONObject msgJson) {
        LiveStatParser parser = new LiveStatParser(msgJson);
        parser.parse();
        final CloneableState state = parser.getStats();
        BaseRequest request = new BaseRequest() {
            @Override
            public ParseResult createResult() {
                ParseResult result = new ParseResult();
                result.setData(state);
                return result;
            }

            @Override
            public int getId() {
                return -65455;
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
