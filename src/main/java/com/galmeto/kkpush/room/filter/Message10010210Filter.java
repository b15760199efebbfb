package com.galmeto.kkpush.room.filter;

import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.message.MessageInterceptor;
import com.galmeto.kkcommon.parser.ParseResult;

import org.json.JSONObject;

/**
 * The server's answer to the push room's start-live request (10010210): publishes the start-push
 * event (-65500) whose boolean result says whether the live may start (TagCode 0), and consumes the
 * message.
 */
public class Message10010210Filter implements MessageInterceptor {
    @Override
    public boolean handleMessage(int msgTag, JSONObject msgJson) {
        long tagCode = -1;
        try {
            tagCode = Long.parseLong(msgJson.optString("TagCode", "-1"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        final boolean started = tagCode == 0;
        BaseRequest request = new BaseRequest() {
            @Override
            public ParseResult createResult() {
                ParseResult result = new ParseResult();
                result.setFlag(started);
                return result;
            }

            @Override
            public int getId() {
                return -65500;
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
