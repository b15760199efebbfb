/*
 * Parses a room list response into the public rooms list and roomTotal. For a zero TagCode it
 * reads the path prefix and the room list text, which ResponseParser.parseRoomList turns into
 * RoomNode entries resolved against that prefix. release clears and drops the list.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 新秀房间列表的解析器
 */
public class NewRoomParser extends BaseParser {
    private final String logTag = "NewRoomParser";
    private final String roomListKey = "roomList";
    private final String roomTotalKey = "roomTotal";
    private final String pathPrefixKey = "pathPrefix";

    private String pathPrefix;
    
    public int roomTotal;
    /**
     * parse never clears this list, so two successful calls of 20 rooms each leave 40 entries.
     */
    public ArrayList<RoomNode> rooms = new ArrayList<RoomNode>();

    @Override
    public long parse(String jsonString) {
        DebugLog.info(logTag, "jsonStr->" + jsonString);
        long code = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String tmpCode = json.getString("TagCode");
                if (tmpCode != null) {
                    code = Long.parseLong(tmpCode);
                }
                if (code == 0) {
                    pathPrefix = getString3(pathPrefixKey);
                    String rooms = getString3(roomListKey);
                    if (rooms != null) {
                        this.rooms.addAll(ResponseParser.parseRoomList(rooms, pathPrefix));
                    }
                    // Read after the list, and only for a zero TagCode.
                    roomTotal = getInt2(roomTotalKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = -1;
        }
        return code;
    }

    /**
     * Leaves rooms null, so call it only after the room list is no longer needed.
     */
    public void release() {
        json = null;
        if (rooms != null) {
            rooms.clear();
        }
        rooms = null;
    }
}
