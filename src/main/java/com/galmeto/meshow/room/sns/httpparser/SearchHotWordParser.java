/*
 * Maps the "hotWords" array of a successful response to SearchHotWordBean objects with Gson, then
 * copies each bean's hotWord text into a private list. Returns the TagCode. Only JSONException is
 * caught, so other exceptions reach the caller.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galmeto.kkcommon.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHotWordParser extends BaseParser {

    private final String keyHotWords = "hotWords";

    public List<SearchHotWordBean> hotWords = new ArrayList<>();
    /**
     * Appended to on each parse and left alone by reset.
     */
    private List<String> hotWordTexts = new ArrayList<>();

    @Override
    public long parse(String jsonStr) {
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
                    // optJSONArray gives null for a missing or non-array value, and hotWords then
                    // keeps its earlier contents.
                    JSONArray searchHotWordsArray = json.optJSONArray(keyHotWords);
                    if(searchHotWordsArray != null){
                        // Replaces the list created at construction. The loop below expects Gson
                        // to produce one bean per array element.
                        hotWords = new Gson().fromJson(searchHotWordsArray.toString(), new TypeToken<List<SearchHotWordBean>>(){}.getType());
                        for(int i = 0; i < searchHotWordsArray.length(); i++){
                            hotWordTexts.add(hotWords.get(i).hotWord);
                        }
                        tagCode = 0;
                    }
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return tagCode;
    }

    public void reset() {
        json = null;
        if (hotWords != null) {
            hotWords.clear();
        }
        hotWords = null;
    }
}
