/*
 * Collects the content text of each entry in commentList and topicList into two string lists.
 * Unlike the other parsers here, it reads the lists whatever the TagCode, even when TagCode is
 * absent. parse returns the code, or -1 if it is missing or the top level throws.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicCommentListParser extends BaseParser {

    private final String  TAG = "TopicCommentParser";
    /**
     * Each list is replaced only when its key is present, so an absent key keeps the earlier list
     * or null.
     */
    public List<String> comments;
    public List<String> topics;

    private final String commentListKey = "commentList";
    private final String topicListKey = "topicList";

    @Override
    public long parse(String jsonString) {
        long tag = -1;
        DebugLog.info(TAG, "jsonStr->" + jsonString);
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String tagString = json.getString("TagCode");
                if (tagString != null)
                    tag = Long.parseLong(tagString);
            }
            // getJSONArray throws when the value is not an array, which makes parse return -1. A
            // comments list made before that point stays set.
            if (json.has(commentListKey)) {
                comments = new ArrayList<String>();
                JSONArray sPropsArray = json.getJSONArray(commentListKey);
                collectContents(sPropsArray, comments);
            }
            if (json.has(topicListKey)) {
                topics = new ArrayList<String>();
                JSONArray sPropsArray = json.getJSONArray(topicListKey);
                collectContents(sPropsArray, topics);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            tag = -1;
        }
        return tag;
    }

    /**
     * Appends in array order and skips entries without content. A non-object element throws
     * ClassCastException, caught here: items already added are kept, the rest are dropped, and
     * parse's return value is not affected.
     */
    public static void collectContents(JSONArray array, List<String> out) {
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = (JSONObject) array.get(i);
                if (jsonObject.has("content")) {
                    out.add(jsonObject.getString("content"));
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
