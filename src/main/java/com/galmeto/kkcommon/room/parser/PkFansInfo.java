/*
 * Reads a PK id and user id, plus an optional newFansInfo JSON string mapped into a RoomInfo2,
 * into public fields.
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.RoomInfo2;

import org.json.JSONException;
import org.json.JSONObject;

public class PkFansInfo extends JsonBean {
    public long pkId;
    public long pkUserId;
    public RoomInfo2 fansInfo;

    public PkFansInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void parse() {
        // Missing ids read as -1.
        pkId = getLongField("pkId");
        pkUserId = getLongField("pkUserId");
        if (json.has("newFansInfo")) {
            String fansInfoStr = getStringField("newFansInfo");
            if (!TextUtils.isEmpty(fansInfoStr)) {
                try {
                    JSONObject fansInfoJson = new JSONObject(fansInfoStr);
                    // userId, nickname, portrait and richLevel go to roomId, name, icon and
                    // status, with defaults when absent; contribution is required, and without it
                    // getLong throws, leaving time at its default.
                    fansInfo = new RoomInfo2();
                    fansInfo.roomId = fansInfoJson.optLong("userId");
                    fansInfo.name = fansInfoJson.optString("nickname");
                    fansInfo.icon = fansInfoJson.optString("portrait");
                    fansInfo.status = fansInfoJson.optInt("richLevel");
                    fansInfo.time = fansInfoJson.getLong("contribution");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void reset() {

    }
}
