/*
 * Reads four bounty statistics into a TimeRange whenever TagCode is present, whatever its value,
 * and returns the parsed code or -1.
 */
package com.galmeto.kkcommon.parser;

import com.galmeto.kkcommon.struct.TimeRange;

import org.json.JSONObject;

public class BountyStatsParser extends BaseParser {

    @Override
    public long parse(String jasonStr) {
        long tag = -1;
        try {
            json = new JSONObject(jasonStr);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                tag = tagCode != null ? Long.parseLong(tagCode) : -1;

                // bountyStats is replaced on each call that has TagCode; without TagCode it keeps
                // its previous value.
                bountyStats = new TimeRange();
                bountyStats.startTime = getLong2("bountyAmount");
                bountyStats.endTime = getLong2("totalBountyAmount");
                bountyStats.startIndex = getInt2("newUserCount");
                bountyStats.pageLimit = getInt2("cashUserCount");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }

    public TimeRange bountyStats;
}
