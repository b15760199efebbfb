/*
 * Parses the hot-ranking reply for one room into the StatInfo held in roomInfo: the room's own id,
 * score and rank, plus the id, score and rank of the entry just before it. The return value is the
 * TagCode, or -1 when it is absent, not numeric or the JSON is malformed.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.StatInfo;

import org.json.JSONObject;

public class HotRoomInfoParser extends BaseParser {
    public String tip = "";
    public StatInfo roomInfo = new StatInfo();

    private final String tag = "HotRoomInfoParser";
    private final String roomIdKey = "roomId";
    private final String scoreKey = "score";
    private final String positionKey = "position";

    private final String preRoomIdKey = "preRoomId";
    private final String preScoreKey = "preScore";
    private final String prePositionKey = "prePosition";

    @Override
    public long parse(String jsonStr) {
        // Logged before the local long tag exists, so this uses the String field.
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
                // The fields change only when TagCode is 0; absent keys read as 0 through the opt
                // readers.
                if (0 == tag && roomInfo != null) {
                    roomInfo.roomId = json.optLong(roomIdKey);
                    roomInfo.hotValue = json.optLong(scoreKey);
                    roomInfo.rank = json.optInt(positionKey);

                    // The previous entry is the room just ahead.
                    roomInfo.preRoomId = json.optLong(preRoomIdKey);
                    // The previous entry's score and rank become the target values, e.g. preScore
                    // 900 and prePosition 4 give targetValue 900 and targetRank 4.
                    roomInfo.targetValue = json.optLong(preScoreKey);
                    roomInfo.targetRank = json.optInt(prePositionKey);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            tag = -1;
        }
        return tag;
    }
}
