/*
 * Reads the "userGiftRankingList" array of a successful response into GiftRankInfo entries. It
 * keeps only entries whose ranking is within a cap set by the rank type passed to the constructor:
 * 100 for type 2, 20 for any other. Array slots holding JSON null are skipped. An error inside the
 * list only stops the list and keeps the TagCode, while an error reading the response itself gives
 * -1.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.GiftRankInfo;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomStarParser extends BaseParser {
    private final String logTag = "RoomStarParser";

    private final String keyGiftRankingList = "userGiftRankingList";

    /**
     * Cap for every rank type except 2. An entry ranked exactly 20 is kept and one ranked 21 is
     * not.
     */
    private final int defaultRankLimit = 20;
    private final int extendedRankLimit = 100;

    /** 与该类紧密相关的变量 */
    public ArrayList<GiftRankInfo> rankList = new ArrayList<GiftRankInfo>();
    /**
     * Set at construction; it decides which of the two caps applies.
     */
    private int rankType;

    public RoomStarParser(int type) {
        rankType = type;
    }

    @Override
    public long parse(String jsonStr) {
        DebugLog.info(logTag, "jsonStr->" + jsonStr);
        long tagCode = -1L;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tagCodeString = json.getString("TagCode");
                if (tagCodeString != null) {
                    tagCode = Long.parseLong(tagCodeString);
                } else {
                    tagCode = -1;
                }
                if (tagCode == 0L) {
                    String rankString = getString3(keyGiftRankingList);

                    if (rankString != null) {

                        try {
                            JSONArray rankListJson = new JSONArray(
                                    rankString);
                            int count = rankListJson.length();
                            for (int i = 0; i < count; i++) {
                                // Skips slots holding JSON null, whose text form is "null".
                                if (rankListJson.get(i) != null && !(rankListJson.get(i).toString().equals("null"))) {
                                    JSONObject thisRank = (JSONObject) rankListJson
                                            .get(i);
                                    GiftRankInfo rank = new GiftRankInfo();
                                    // Each field is read only when present, so absent fields keep
                                    // their GiftRankInfo defaults.
                                    if (thisRank.has("userId")) {
                                        rank.userId = thisRank
                                                .getLong("userId");
                                    }
                                    if (thisRank.has("giftId")) {
                                        rank.giftId = thisRank
                                                .getInt("giftId");
                                    }
                                    if (thisRank.has("giftName")) {
                                        rank.giftName = thisRank
                                                .getString("giftName");
                                    }
                                    if (thisRank.has("giftLevel")) {
                                        rank.giftLevel = thisRank
                                                .getInt("giftLevel");
                                    }
                                    if (thisRank.has("total")) {
                                        rank.total = thisRank
                                                .getInt("total");
                                    }
                                    if (thisRank.has("ranking")) {
                                        rank.ranking = thisRank
                                                .getInt("ranking");
                                    }
                                    if (thisRank.has("needMore")) {
                                        rank.needMore = thisRank
                                                .getInt("needMore");
                                    }
                                    if (thisRank
                                            .has("androidIcon")) {
                                        rank.androidIcon = thisRank
                                                .getString("androidIcon");
                                    }
                                    // Example: a ranking of 57 is kept for type 2 but dropped for
                                    // type 1.
                                    if (rankType == 2) {
                                        if (rank.ranking <= extendedRankLimit) {
                                            rankList.add(rank);
                                        }
                                    } else {
                                        if (rank.ranking <= defaultRankLimit) {
                                            rankList.add(rank);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Catching here keeps tagCode at 0, along with any entries added
                            // before the failure.
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            } else {
                // A response without TagCode gives -1.
                tagCode = -1L;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            tagCode = -1L;
        }
        return tagCode;
    }

    /**
     * Clears rankList before setting it to null, so a caller still holding it sees an empty list.
     */
    public void reset() {
        json = null;
        if (rankList != null) {
            rankList.clear();
        }
        rankList = null;
    }

}
