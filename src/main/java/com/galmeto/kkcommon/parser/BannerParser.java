/*
 * Turns a JSON response into a list of banner ads. parse reads the TagCode status, and only when
 * it is 0 builds one AdInfo for each object in the value array. getBanners then returns that list,
 * and the parsed object stays in the inherited json field.
 */
package com.galmeto.kkcommon.parser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.struct.AdInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerParser extends BaseParser {

    /**
     * Stays null until a successful parse finds a value array, and each such parse replaces the
     * list instead of adding to it.
     */
    private List<AdInfo> banners;

    private String nameKey = "name";

    private String imageKey = "image";

    private String linkUrlKey = "linkUrl";

    private String valueKey = "value";

    @Override
    public long parse(String jsonStr) {
        // -1 is returned when TagCode is absent or the text is not valid JSON.
        long result = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String rt = json.getString("TagCode");
                // A non-numeric TagCode throws NumberFormatException, which the JSONException
                // handler below does not catch, so it reaches the caller.
                if (rt != null)
                    result = Long.parseLong(rt);
                if (result == 0) {
                    JSONArray array = json.optJSONArray(valueKey);
                    if (array != null) {
                        banners = new ArrayList<AdInfo>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            if (obj != null) {
                                AdInfo adInfo = new AdInfo();
                                // optString turns missing keys into empty strings rather than
                                // null, so an incomplete entry is still added.
                                adInfo.name = obj.optString(nameKey);
                                adInfo.linkUrl = obj.optString(linkUrlKey);
                                adInfo.imageUrl = obj.optString(imageKey);
                                banners.add(adInfo);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            result = -1;
        }
        return result;
    }

    public List<AdInfo> getBanners() {
        return banners;
    }

}
