/*
 * Reads the fields of a room change from the wrapped JSON in parse(); the numeric ones fall back
 * to 0 when absent.
 */
package com.galmeto.kkcommon.room.parser;

import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgRoomChangeParser extends JsonBean {

    private final String tag = "ProgRoomChangeParser";

    /**
     * 上升主播ID
     */
    public long upActorId;
    /**
     * 下降主播ID
     */
    public long downActorId;
    /**
     * 房间ID
     */
    public long carouselRoomId;
    /**
     * 房间屏幕类型
     */
    public int screenType;

    public int roomSource;

    public String roomName;

    public ProgRoomChangeParser(JSONObject object) {
        super(object);
    }

    @Override
    public void parse() {

        DebugLog.info(tag, "ProgRoomChangeParser  parse jo = " + json);
        upActorId = json.optLong("upActorId");
        downActorId = json.optLong("downActorId");
        carouselRoomId = json.optLong("carouseRoomId");
        screenType = json.optInt("screenType");
        roomSource = json.optInt("roomSource");
        try {
            // Unlike the opt reads above, getString throws when roomName is missing. The exception
            // is caught, so roomName stays null while the other fields are already set.
            roomName = json.getString("roomName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
