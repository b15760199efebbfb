/*
 * Reads a TagCode-checked response into a count and a list of ItemInfo preview entries. parse logs
 * the raw input, and only on TagCode 0 reads count and builds previewActs from previewActList.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.struct.ItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeSortParser extends BaseParser {

    private final String tag = "EpisodeSortParser";
    /**
     * Stays null until a TagCode-0 response carries previewActList; each such parse replaces it
     * with a new list.
     */
    private List<ItemInfo> previewActs;
    private int count;


    public List<ItemInfo> getPreviewActs() {
        return previewActs;
    }


    @Override
    public long parse(String jsonStr) {
        long lTagCode = -1;

        DebugLog.info(tag, "jsonStr->" + jsonStr);

        try {
            json = new JSONObject(jsonStr);

            if (json.has("TagCode")) {
                String retTag = getStringValue("TagCode");
                // A null or empty TagCode string gives -1 without parsing.
                lTagCode = (!TextUtils.isEmpty(retTag)) ? Long.parseLong(retTag) : -1;
                if (lTagCode == 0) {

                    count = getIntOrDefault("count", 0);
                    JSONArray jArray = json.optJSONArray("previewActList");
                    if (jArray != null) {
                        previewActs = new ArrayList<>();

                        for (int i = 0; i < jArray.length(); i++) {
                            // getJSONObject throws JSONException for a non-object element, leaving
                            // previewActs partly filled and returning -1.
                            JSONObject jsonObject = jArray.getJSONObject(i);

                            ItemInfo item = new ItemInfo();
                            item.actId = jsonObject.optInt("actId");
                            item.actTitle = jsonObject.optString("actTitle");
                            item.poster = jsonObject.optString("poster");

                            previewActs.add(item);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught, so a non-numeric TagCode makes Long.parseLong throw
            // NumberFormatException out of parse.
            e.printStackTrace();
            lTagCode = -1;
        }
        return lTagCode;
    }
}
