/*
 * Builds guard offers from a JSON response into the public guards list, and TagCode must be 0
 * before any entry is read. Each guardInfos element fills a UserProfile and a list of
 * LevelProgress price tiers, and a guard is kept only when its priceList yields at least one tier.
 * Results append across calls until reset() empties the list and drops the parsed JSON. Parse
 * returns -1 on a missing TagCode or any thrown exception, returns a nonzero TagCode as is, and
 * returns 0 on success.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.struct.LevelProgress;
import com.galmeto.meshow.struct.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuardInfoParser extends BaseParser {

    public List<UserProfile> guards = new ArrayList<UserProfile>();

    @Override
    public long parse(String str) {
        try {
            long result = -1;
            json = new JSONObject(str);
            if (json.has("TagCode")) {
                String tag = json.getString("TagCode");
                result = tag != null ? Long.parseLong(tag) : -1;
                if (result != 0)
                    return result;
                if (json.has("pathPrefix")) {
                }
                if (json.has("guardInfos")) {
                    JSONArray moduleArray = json.getJSONArray("guardInfos");
                    for (int i = 0; i < moduleArray.length(); i++) {
                        // A non-object element throws ClassCastException; the catch then returns
                        // -1 while guards added earlier remain in the list.
                        JSONObject temp = (JSONObject) moduleArray.get(i);
                        if (temp != null) {
                            UserProfile item = new UserProfile();
                            // These read helpers are applied without has() checks, so each guard
                            // takes whatever they yield for a missing key. Fields map as in
                            // GuardListParser (web icon in signature); the price list goes into tags.
                            item.setUserId(readInt(temp, "guardId"));
                            item.setNickname(readString(temp, "guardName"));
                            item.setAge(readInt(temp, "guardLevel"));
                            item.setVipLevel(readInt(temp, "guardCarId"));
                            // Prefixing "" gives a non-null string, so a null read result is
                            // stored as the text null.
                            item.setPhone("" + readString(temp, "guardCarUrl"));

                            if (temp.has("guardIcon")) {
                                // The icon value is read as a string and parsed again as its own
                                // JSON object; invalid JSON here aborts the whole parse with -1.
                                JSONObject guardIconJSONObject = new JSONObject(temp.getString("guardIcon"));
                                if (guardIconJSONObject.has("phone")) {
                                    item.setEmail("" + guardIconJSONObject.getString("phone"));
                                }
                                if (guardIconJSONObject.has("web")) {
                                    item.setSignature("" + guardIconJSONObject.getString("web"));
                                }
                            }

                            // Without a priceList key the guard is dropped, even though its
                            // profile was fully read.
                            if (temp.has("priceList")) {
                                ArrayList<LevelProgress> progressList = new ArrayList<LevelProgress>();
                                JSONArray priceListJSONArray = temp.getJSONArray("priceList");
                                for (int j = 0; j < priceListJSONArray.length(); j++) {
                                    JSONObject priceItem = (JSONObject) priceListJSONArray.get(j);
                                    if (priceItem != null) {
                                        LevelProgress levelProgress = new LevelProgress();
                                        // Example: a tier with period 30, extraDays 3, orgPrice
                                        // 100 and nowPrice 80 becomes days 30, extraDays 3,
                                        // orgPrice 100 and price 80.
                                        levelProgress.setDays(readInt(priceItem, "period"));
                                        levelProgress.setExtraDays(readInt(priceItem, "extraDays"));
                                        levelProgress.setOrgPrice(readInt(priceItem, "orgPrice"));
                                        levelProgress.setPrice(readInt(priceItem, "nowPrice"));
                                        progressList.add(levelProgress);
                                    }
                                }
                                if (!progressList.isEmpty()) {
                                    item.setTags(progressList);
                                    guards.add(item);
                                }
                            }
                        }
                    }
                }
            }
            return result;
        } catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
        }
        return -1;
    }

    /**
     * Call this before reusing the parser, since parse only appends to guards.
     */
    public void reset() {
        if (guards != null) {
            guards.clear();
        }
        json = null;
    }
}
