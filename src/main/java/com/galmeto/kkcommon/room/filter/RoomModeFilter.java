/*
 * Turns a message of type 10010250 into request -65534, which carries the mode, screen type, live
 * time and room source. Other types are ignored and return false.
 */
package com.galmeto.kkcommon.room.filter;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.message.MessageInterceptor;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomModeFilter implements MessageInterceptor {

    @Override
    public boolean handleMessage(int msgType, JSONObject jsonObject) {

        DebugLog.debug("RoomModeFilter"," ==RoomModeFilter = "+jsonObject);

        boolean dispatched = false;

        switch (msgType) {
            case 10010250:
                dispatched = handleRoomMode(jsonObject);
                break;
        }

        return dispatched;
    }

    private boolean handleRoomMode(JSONObject json) {
        int mode = 0;
        // Mode stays 0 when key "a" is absent, or when getInt throws because the value cannot be
        // read as an int. The exception is only printed.
        if (json.has("a")) {
            try {
                mode = json.getInt("a");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    
        // Defaults when missing are screenType 1, liveTime 0 and roomSource 0.
        final int screenType = json.optInt("screenType", 1);
        final long liveTime = json.optLong("liveTime");
        final int roomSource = json.optInt("roomSource", 0);
        final int modeVal = mode;
        BaseRequest request = new BaseRequest() {

            @Override
            public int getId() {
                return -65534;
            }

            @Override
            public ParseResult createResult() {
                ParseResult result = new ParseResult();
                result.setCode(modeVal);
                // The flag is true only for screenType 1, so a missing screenType also gives true.
                // Example: screenType 2 gives false.
                result.setFlag(screenType == 1);
                result.setTime(liveTime);
                // The screen type is sent both as the flag and as a raw value.
                result.setValue("roomSource", roomSource);
                result.setValue("screenType", screenType);
                return result;
            }
        };
        TaskManager.getInstance().dispatch(request);
        return true;
    }
}
