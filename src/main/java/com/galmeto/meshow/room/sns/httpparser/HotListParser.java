/*
 * Parses a hot-list response into two lists, hot topics and hot news, which callers read through
 * the getters after parse returns. The three path prefixes are read from the top level first and
 * handed to each item parser. Topics reuse TopicListParser's item parsing and add a position. News
 * items go through NewsItemParser. The lists are only filled when TagCode is 0, and they are never
 * cleared, so reusing one instance appends to earlier results.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.meshow.struct.ActivityInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotListParser extends BaseParser {

    private ArrayList<FeedInfo> newsList = new ArrayList<FeedInfo>();
    private ArrayList<ActivityInfo> topicList = new ArrayList<ActivityInfo>();

    // json key
    private final String pageTotalKey = "pageTotal";
    private final String countTotalKey = "countTotal";
    private final String hotTopicListKey = "hotTopicList";
    private final String hotNewsListKey = "hotNewsList";

    private final String pathPrefixKey = "pathPrefix";
    private final String mediaPathPrefixKey = "mediaPathPrefix";
    private final String videoPathPrefixKey = "videoPathPrefix";

    private int pageTotal = 0;
    private int countTotal = 0;

    @Override
    public long parse(String jsonStr) {
        // Every path overwrites this start value: the TagCode value when present, -1 when TagCode
        // is missing, 103 when anything throws.
        long tag = 0;
        try {
            json = new JSONObject(jsonStr);
            // The opt readers do not throw on absent keys, so a response without prefixes still
            // parses its items.
            String mediaPathPrefix = json.optString(mediaPathPrefixKey);
            String pathPrefix = json.optString(pathPrefixKey);
            String videoPathPrefix = json.optString(videoPathPrefixKey);

            if (json.has("TagCode")) {
                String tagStr = json.getString("TagCode");
                if (null != tagStr) {
                    tag = Long.parseLong(tagStr);
                } else {
                    tag = -1l;
                }
                // Any non-zero TagCode is returned as is and both lists stay untouched.
                if (0 == tag) {
                    pageTotal = json.optInt(pageTotalKey);
                    countTotal = json.optInt(countTotalKey);
                    JSONArray hotListJArray = json.optJSONArray(hotTopicListKey);
                    if (hotListJArray != null) {
                        for (int i = 0, size = hotListJArray.length(); i < size; ++i) {
                            // Null results are skipped, so list positions need not match the JSON
                            // array indices.
                            ActivityInfo item = parseHotTopic(hotListJArray.getJSONObject(i), pathPrefix);
                            if (item != null)
                                topicList.add(item);
                        }
                    }

                    JSONArray newsListJArray = json.optJSONArray(hotNewsListKey);
                    if (newsListJArray != null) {
                        for (int i = 0, size = newsListJArray.length(); i < size; ++i) {
                            FeedInfo item = NewsItemParser.parseNews(newsListJArray.getJSONObject(i), mediaPathPrefix,
                                    pathPrefix, videoPathPrefix);
                            if (item != null)
                                newsList.add(item);
                        }
                    }

                }
            } else {
                tag = -1l;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Items added before the failure stay in the lists, so callers can see a partial list
            // next to 103.
            tag = 103L;
        }
        return tag;
    }

    /**
     * Builds the topic with TopicListParser, then stores the item's position as its priority.
     */
    private ActivityInfo parseHotTopic(JSONObject jsonObject, String pathPrefix) {
        ActivityInfo info = new TopicListParser().parseTopic(jsonObject, pathPrefix);
        info.priority = jsonObject.optInt("position");
        return info;
    }

    /**
     * Returns the field itself, so changes made by the caller show up in this parser and later
     * parse calls append to the same list.
     */
    public ArrayList<FeedInfo> getNewsList() {
        return newsList;
    }

    public ArrayList<ActivityInfo> getTopicList() {
        return topicList;
    }
}
