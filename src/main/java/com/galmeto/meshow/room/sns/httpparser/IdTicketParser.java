/*
 * Parses a ticket-count reply into three counts and a list of PropItem entries, one for each
 * ticket kind whose count is positive. parse returns the TagCode, or -1 when it is missing, not
 * numeric or the JSON is malformed. Entries are only appended, so the same instance must not be
 * parsed twice unless the caller clears propList.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.PropItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class IdTicketParser extends BaseParser {
    public ArrayList<PropItem> propList = new ArrayList<>();

    public int luckyTicketCount;
    public int goldTicketCount;
    public int silverTicketCount;

    private final String tag = "IdTicketParser";

    @Override
    public long parse(String jsonStr) {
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
                // Counts are read and items built only for TagCode 0.
                if (0 == tag) {
                    luckyTicketCount = getInt2("luckyTicketCount");
                    goldTicketCount = getInt2("goldTicketCount");
                    silverTicketCount = getInt2("silverTicketCount");

                    // Each kind has a fixed item id, 1, 2 or 3, and only positive counts add an
                    // entry, e.g. lucky 0, gold 2, silver 5 yields two items: id 2 with count 2,
                    // then id 3 with count 5.
                    if (luckyTicketCount > 0) {
                        PropItem p = new PropItem(6);
                        p.id = 1;
                        p.count = luckyTicketCount;
                        propList.add(p);
                    }
                    if (goldTicketCount > 0) {
                        PropItem p = new PropItem(7);
                        p.id = 2;
                        p.count = goldTicketCount;
                        propList.add(p);
                    }
                    if (silverTicketCount > 0) {
                        PropItem p = new PropItem(7);
                        p.id = 3;
                        p.count = silverTicketCount;
                        propList.add(p);
                    }
                    if (null != propList)
                        DebugLog.verbose(this.tag, "get props size=>" + propList.size());
                    else
                        DebugLog.error(this.tag, "something is wrong and propList null");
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
     * Drops only the parsed JSON; propList and the counts keep their values.
     */
    public void release() {
        json = null;

    }
}
