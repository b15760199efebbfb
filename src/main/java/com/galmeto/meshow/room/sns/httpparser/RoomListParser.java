/*
 * Parses a room-list reply. parse reads TagCode and, on 0, turns the roomList array into RoomNode
 * objects, passes each one through the filter from FilterFactory and appends the results to
 * roomList. It then stores roomTotal. parse returns the TagCode, or -1 when it is missing, not
 * numeric or something throws. The list grows with every parse on the same instance until release,
 * which also sets it to null.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.filter.FilterFactory;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomListParser extends BaseParser {

    /**
     * Log tag; the log call in parse runs before the local long tag is declared, so it uses this
     * String.
     */
    private final String tag = "RoomParser";
    private final String roomListKey = "roomList";
    private final String roomTotalKey = "roomTotal";
    private final String iconKey = "icon";

    public ArrayList<RoomNode> roomList;
    public int roomTotal;

    public RoomListParser() {
        roomList = new ArrayList<RoomNode>();
    }

    @Override
    public long parse(String jsonStr) {
        DebugLog.info(tag, "jsonStr->" + jsonStr);
        long tag = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tagStr = json.getString("TagCode");
                if (null != tagStr) {
                    tag = Long.parseLong(tagStr);
                } else {
                    tag = -1;
                }
                // Nodes are appended, so a second parse on the same instance keeps the first
                // page's rooms.
                if (0 == tag) {
                    String roomListString = getString3(roomListKey);
                    if (null != roomListString) {
                        roomList.addAll(parseRoomList(roomListString));
                    }
                    // Read after the list, from the top-level roomTotal key.
                    roomTotal = getInt2(roomTotalKey);
                }
            } else {
                tag = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            tag = -1;
        }
        return tag;
    }

    /**
     * Catches its own exceptions and returns the nodes built so far, so one bad entry cuts the
     * list short while parse still returns 0.
     */
    private ArrayList<RoomNode> parseRoomList(String jsonStr) {
        ArrayList<RoomNode> roomList = new ArrayList<RoomNode>();
        try {
            JSONArray array = new JSONArray(jsonStr);
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject room = (JSONObject) array.get(i);
                RoomNode r = new RoomNode();
                // roomId falls back to userId when it is absent or 0, e.g. no roomId and userId 42
                // gives roomId 42 and userId 42.
                r.roomId = room.optLong("roomId", 0);
                if (room.has("userId")) {
                    if (r.roomId == 0) {
                        r.roomId = room.getLong("userId");
                    }
                    r.userId = room.getLong("userId");
                }
                if (room.has("actorLevel")) {
                    r.actorLevel = room.getInt("actorLevel");
                }
                if (room.has("onlineCount")) {
                    r.curMembers = room.getInt("onlineCount");
                }
                // Two poster sizes fill the small and big thumbnails.
                if (room.has("poster_path_272")) {
                    r.roomThumbSmall = room.getString("poster_path_272");
                }
                if (room.has("poster_path_1280")) {
                    r.roomThumbBig = room.getString("poster_path_1280");
                }
                if (room.has("max")) {
                    r.maxMembers = room.getInt("max");
                }
                if (room.has("playtime")) {
                    r.playTime = room.getLong("playtime");
                }
                if (room.has("richLevel")) {
                    r.richLevel = room.getInt("richLevel");
                }
                if (room.has("nickname")) {
                    // The nickname is trimmed before it becomes the room name.
                    r.roomName = room.getString("nickname").trim();
                }
                if (room.has("gender")) {
                    r.sex = room.getInt("gender");
                }
                if (room.has("liveType")) {
                    r.playState = room.getInt("liveType");
                }
                if (room.has("isRookie")) {
                    r.newBeauty = room.getInt("isRookie");
                }
                if (room.has("isWeekly")) {
                    r.weekStar = room.getInt("isWeekly");
                }
                if (room.has("sideLabelContent")) {
                    r.sideLabelContent = room.getString("sideLabelContent");
                }
                if (room.has("roomMode")) {
                    r.roomMode = room.getInt("roomMode");
                }
                if (room.has(iconKey)) {
                    r.roomIcon = room.getInt(iconKey);
                }
                if (room.has("roomSource")) {
                    r.roomSource = room.getInt("roomSource");
                }
                // With no screenType key the stream type defaults to 1.
                r.streamType = room.optInt("screenType", 1);
                // The list holds whatever the filter returns, not the node built above.
                roomList.add(FilterFactory.create().filter(r));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return roomList;
    }

    /**
     * After this roomList is null, so a later parse throws at addAll, the catch handles it and
     * parse returns -1.
     */
    public void release() {
        json = null;
        if (null != roomList) {
            roomList.clear();
        }
        roomList = null;
    }
}
