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
        DebugLog.info(tag, "jsonStr->" + jsonStr);
        // Returns -1 on a missing TagCode or any exception, otherwise the parsed TagCode.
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
                if (0 == tag && roomInfo != null) {
                    // StatInfo fields are reused as storage: room id, score and position go into
                    // fansCount, followCount and level.
                    roomInfo.fansCount = json.optLong(roomIdKey);
                    roomInfo.followCount = json.optLong(scoreKey);
                    roomInfo.level = json.optInt(positionKey);

                    // The previous entry's room id, score and position go into coins, exp and
                    // rank.
                    roomInfo.coins = json.optLong(preRoomIdKey);
                    roomInfo.exp = json.optLong(preScoreKey);
                    roomInfo.rank = json.optInt(prePositionKey);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            tag = -1;
        }
        return tag;
    }
}
