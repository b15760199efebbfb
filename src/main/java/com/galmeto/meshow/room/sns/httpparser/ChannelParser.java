/*
 * Parses a channel response into RoomSetting plates, each with a title, type, counts, an icon and
 * a short ranked room list. pathPrefix is read first, then prepended to each icon and passed to
 * ResponseParser.parseRoomList, so relative paths in the response become full ones. Plates are
 * kept only when their room list has at least two entries, and long lists are cut down. Kept
 * plates are appended to plateList, which parse does not clear.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.RoomSetting;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelParser extends BaseParser {

    private final String tag = "ChannelParser";

    /**
     * Starts as the empty string and keeps its previous value when a response has no pathPrefix
     * key.
     */
    public String pathPrefix = "";
    public ArrayList<RoomSetting> plateList;

    private final String keyPlateList = "plateList";
    private final String keyPosition = "position";
    private final String keyType = "type";
    private final String keyTitle = "title";
    private final String keyCdnState = "cdnState";
    private final String keyIcon = "icon";
    private final String keyRoomTotal = "roomTotal";
    private final String keyLiveTotal = "liveTotal";
    private final String keyId = "id";
    private final String keyResult = "result";
    private final String keyPathPrefix = "pathPrefix";

    public ChannelParser() {
        plateList = new ArrayList<RoomSetting>();
    }

    @Override
    public long parse(String jsonStr) {
        DebugLog.info(tag, "jsonStr->" + jsonStr);
        // This local shadows the tag field. The log call above still uses the field because it
        // runs before this declaration.
        long tag = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String code = json.getString("TagCode");
                if (code != null)
                    tag = Long.parseLong(code);
                if (tag == 0) {
                    // Must run before the loop, since icon and room-list parsing read pathPrefix.
                    if (json.has(keyPathPrefix)) {
                        pathPrefix = json.getString(keyPathPrefix);
                    }
                    String station = getString3(keyPlateList);
                    if (station != null) {
                        // A string that is not an array makes JSONArray throw, which ends in the
                        // catch with -1.
                        JSONArray array = new JSONArray(station);
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject aa = array.getJSONObject(i);
                                if ( null != aa ) {
                                    RoomSetting room = new RoomSetting();
                                    // Each field is set only when its key is present, so absent
                                    // keys leave RoomSetting's own values.
                                    if ( aa.has(keyPosition) ) {
                                        room.setPosition(aa.getInt(keyPosition));
                                    }
                                    if ( aa.has(keyType) ) {
                                        room.setType(aa.getInt(keyType));
                                    }
                                    if ( aa.has(keyTitle) ) {
                                        room.setTitle(aa.getString(keyTitle));
                                    }
                                    if ( aa.has(keyCdnState) ) {
                                        room.setCdnState(aa.getInt(keyCdnState));
                                    }
                                    if ( aa.has(keyIcon) ) {
                                        room.setIcon(pathPrefix + aa.getString(keyIcon));
                                    }
                                    if ( aa.has(keyRoomTotal) ) {
                                        room.setRoomTotal(aa.getInt(keyRoomTotal));
                                    }
                                    if ( aa.has(keyLiveTotal) ) {
                                        room.setLiveTotal(aa.getInt(keyLiveTotal));
                                    }
                                    if ( aa.has(keyId) ) {
                                        room.setId(aa.getInt(keyId));
                                    }
                                    if ( aa.has(keyResult) ) {
                                        // The nested result field is a JSON string, parsed into
                                        // rooms with the same prefix as the icons.
                                        room.setRankList(ResponseParser.parseRoomList(aa.getString(keyResult), pathPrefix));
                                    }
                                    // Lists of 0 or 1 room drop the plate, and kept plates end
                                    // with 2 or 4 rooms. Lists of 2 and 4 stay as they are, 3
                                    // loses its last entry to become 2, and more than 4 keep the
                                    // first four, e.g. 7 rooms become rooms 0 to 3.
                                    if ( room.getRankList().size() > 1 ) {
                                        if ( room.getRankList().size() == 3 ) {
                                            room.getRankList().remove(2);
                                            plateList.add(room);
                                        } else if ( room.getRankList().size() > 4 ) {
                                            // A new list is built rather than trimming in place,
                                            // and it then replaces the plate's rank list.
                                            ArrayList rooms = new ArrayList();
                                            for ( int j = 0; j < 4; j++ ) {
                                                rooms.add(room.getRankList().get(j));
                                            }
                                            room.setRankList(rooms);
                                            plateList.add(room);
                                        } else {
                                            plateList.add(room);
                                        }
                                    }

                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a bad nested room list, returns -1, but plates added before
            // it stay in plateList.
            tag = -1;
        }
        return tag;
    }

}
