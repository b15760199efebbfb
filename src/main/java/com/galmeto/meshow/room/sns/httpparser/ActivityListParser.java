/*
 * Reads the "activities" array of a successful response into a list of GiftInfo objects, using
 * GiftInfo's fields to hold each entry's link and display values. Returns the server's TagCode, or
 * -1 when parsing fails.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.struct.GiftInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityListParser extends BaseParser {
    /**
     * Left null when the array is missing or empty, so callers check for null rather than for an
     * empty list. A new list is created on each parse with entries.
     */
    public ArrayList<GiftInfo> activityList;

    @Override
    public long parse(String jsonStr) {
        long TagCode = -1L;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String resTag = json.getString("TagCode");
                if (resTag != null) {
                    TagCode = Long.parseLong(resTag);
                }

                if (TagCode == 0L) {
                    if (json.has("activities")) {
						String activity = json.optString("activities");
						// The value is read as text and parsed again as an array.
						JSONArray activityArray = new JSONArray(activity);

						if (activityArray.length() > 0) {
							activityList = new ArrayList<>();

							for (int i = 0; i < activityArray.length(); i++) {
								// The cast throws for any element that is not an object. That ends
								// the loop and returns -1, and the entries added so far stay in
								// the list.
								JSONObject jsonOptools = (JSONObject) activityArray.get(i);
								GiftInfo giftInfo = new GiftInfo();
								// The GiftInfo field names do not match the keys: name holds
								// picUrl, iconUrl holds pageUrl, description holds linkTo, price
								// holds display and count holds action. The two optInt reads give
								// 0 when absent.
								giftInfo.name = jsonOptools.optString("picUrl");
								giftInfo.iconUrl = jsonOptools.optString("pageUrl");
								giftInfo.description = jsonOptools.optString("linkTo");

								giftInfo.price = jsonOptools.optInt("display");
								giftInfo.count = jsonOptools.optInt("action");
								activityList.add(giftInfo);
							}
						}
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            TagCode = -1L;
        }
        return TagCode;
    }
}
