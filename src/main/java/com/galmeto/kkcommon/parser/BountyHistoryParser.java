/*
 * Parses bounty history: it reads TagCode, count and the bountyHists array, turning each entry
 * into a BonusRecord with amount, type and addTime. The list and count are read whenever TagCode
 * is present, whatever its value.
 */
package com.galmeto.kkcommon.parser;

import com.galmeto.kkcommon.struct.BonusRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BountyHistoryParser extends BaseParser {

    @Override
    public long parse(String jasonStr) {
        long tag = -1;
        try {
            json = new JSONObject(jasonStr);
            JSONObject jsonObject;
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                tag = tagCode != null ? Long.parseLong(tagCode) : -1;
                count = getInt2("count");
                if (json.has("bountyHists")) {
                    JSONArray jsonArray = json.getJSONArray("bountyHists");
                    // Each call with bountyHists replaces the previous list, and the new list
                    // stays empty for an empty array; the field is null only while no call has
                    // found bountyHists.
                    bountyHists = new ArrayList<>();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = (JSONObject) jsonArray.get(i);
                            if (jsonObject != null) {
                                BonusRecord bonusRecord = new BonusRecord();
                                bonusRecord.amount = jsonObject.optInt("amount");
                                bonusRecord.type = jsonObject.optInt("type");
                                bonusRecord.addTime = jsonObject.optString("addTime");
                                bountyHists.add(bonusRecord);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a non-numeric TagCode or a non-object entry, is swallowed
            // here; records parsed before it stay in the list.
            e.printStackTrace();
        }
        return tag;
    }

    public int count;

    public ArrayList<BonusRecord> bountyHists;
}
