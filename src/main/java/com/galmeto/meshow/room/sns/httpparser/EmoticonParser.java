/*
 * Turns a JSON response into TagGroup entries appended to the public emoticons list. parse reads
 * TagCode, and only when it is 0 reads emoticonList, a string holding a JSON array, building one
 * TagGroup per element. The list is created once in the constructor and never cleared in this
 * class, so each successful parse adds to what earlier calls left.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.struct.TagGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmoticonParser extends BaseParser {

    private final String tag = EmoticonParser.class.getSimpleName();

    public ArrayList<TagGroup> emoticons;

    public EmoticonParser() {
        emoticons = new ArrayList<>();

    }

    public List<TagGroup> getEmoticons() {
        return emoticons;
    }

    @Override
    public long parse(String jsonStr) {
        // Stays -1 when TagCode is absent or anything throws; a nonzero TagCode is returned
        // unchanged with no list work.
        long lTagCode = -1;

        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String retTag = json.getString("TagCode");
                // A non-numeric TagCode makes Long.parseLong throw, which the outer catch turns
                // into -1.
                lTagCode = (retTag != null) ? Long.parseLong(retTag) : -1;
                if (lTagCode == 0) {
                    String emoticonListStr = getStringValue("emoticonList");

                    if (TextUtils.isEmpty(emoticonListStr)) {
                        DebugLog.error(tag, "flutter List null");
                    } else {
                        // Failures inside the array are caught here, so elements added before the
                        // bad one stay in emoticons and parse still returns 0.
                        try {
                            JSONArray gameListArray = new JSONArray(emoticonListStr);
                            JSONObject gameObj;
                            for (int i = 0; i < gameListArray.length(); i++) {
                                // The cast throws ClassCastException when an element is not a JSON
                                // object, ending the loop through the inner catch.
                                gameObj = (JSONObject) gameListArray.get(i);
                                // desc, keyword, endTime and the URLs go into title, tagsCsv,
                                // count and items, where the flutter screens read them.
                                TagGroup tagGroup = new TagGroup();
                                tagGroup.title = gameObj.optString( "desc");
                                tagGroup.tagsCsv = gameObj.optString("keyword");
                                // optLong yields 0 for a missing or non-numeric startTime or
                                // endTime.
                                tagGroup.startTime = gameObj.optLong("startTime");
                                tagGroup.count = gameObj.optLong("endTime");
                                // emoticonURL is a string holding a JSON array of URLs; when it is
                                // empty, items keeps whatever TagGroup holds by default.
                                String array = gameObj.optString("emoticonURL");
                                if (!TextUtils.isEmpty(array)) {
                                    List<String> urls = tagGroup.items = new ArrayList<>();
                                    JSONArray urlArray = new JSONArray(array);
                                    for (int j = 0; j < urlArray.length(); j++) {
                                        urls.add(urlArray.getString(j));
                                    }
                                }

                                emoticons.add(tagGroup);
                            }
                        } catch (Exception e) {
                            DebugLog.error(tag, "get flutter failed");
                            e.printStackTrace();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            lTagCode = -1;
        }

        return lTagCode;
    }
}
