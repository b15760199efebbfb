/*
 * Parses a message into LiveRoomInfo and dispatches it as request -65535 when it carries a media
 * address. The result flag marks messages of type 10010326.
 */
package com.galmeto.kkcommon.room.filter;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.message.MessageInterceptor;
import com.galmeto.kkcommon.room.parser.LiveRoomInfo;

import org.json.JSONObject;

public class ContentFilter implements MessageInterceptor {
    @Override
    public boolean handleMessage(final int msgType, JSONObject json) {
        final LiveRoomInfo info = new LiveRoomInfo(json);
        info.parse();
        // With an empty or null media address nothing is dispatched, yet true is still returned.
        if (!TextUtils.isEmpty(info.getMediaAddress())) {
            BaseRequest request = new BaseRequest() {

                @Override
                public ParseResult createResult() {
                    ParseResult result = new ParseResult();
                    result.setData(info);
                    // The captured msgType decides the flag: 10010326 gives true and 10010210
                    // gives false.
                    result.setFlag(msgType == 10010326);
                    return result;
                }

                @Override
                public int getId() {
                    return -65535;
                }
            };
            TaskManager.getInstance().dispatch(request);
        }
        return true;
    }
}
