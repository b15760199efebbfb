/*
 * Turns a message of type 10010421 into uncached request -65438, whose flag tells whether the
 * message names a positive gameId.
 */
package com.galmeto.kkcommon.room.filter;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.message.MessageInterceptor;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

public class GameModeFilter implements MessageInterceptor {
    @Override
    public boolean handleMessage(int msgType, JSONObject jsonObject) {

        DebugLog.debug("GameModeFilter"," ==GameModeFilter = "+jsonObject);

        if(msgType == 10010421) {
            // optLong yields 0 when gameId is missing or not a number, so the flag is false then.
            // Example: gameId 12 gives true, and 0 or -1 gives false.
            final long gameId = jsonObject.optLong("gameId");

            BaseRequest request;
            request = new BaseRequest() {

                @Override
                public ParseResult createResult() {
                    ParseResult result = new ParseResult();
                    result.setFlag(gameId > 0);
                    return result;
                }

                @Override
                public boolean isCacheable() {
                    return false;
                }

                @Override
                public int getId() {
                    return -65438;
                }
            };
            TaskManager.getInstance().dispatch(request);
        }
        // Returns false for every type, including after a dispatch.
        return false;
    }
}
