/*
 * Parses one page of a user's news feed. NewsItemParser builds each FeedInfo, and the profile from
 * the top level of the response is then copied onto every item. Items are appended to newsList
 * across calls, and getNewsList returns that same list. Returns 0 on success, the server status
 * when non-zero, -1 without TagCode and 103 on any exception.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.struct.FeedInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserNewsParser extends BaseParser {

    public ArrayList<FeedInfo> newsList = new ArrayList<FeedInfo>();
    public int pageTotal = 0;
    public int countTotal = 0;

    private final String keyPageTotal = "pageTotal";
    private final String keyNickname = "nickname";
    private final String keyGender = "gender";
    private final String keyActorLevel = "actorLevel";
    private final String keyRichLevel = "richLevel";
    private final String keyActorTag = "actorTag";
    private final String keyPortrait48 = "portrait_path_48";
    private final String keyPortrait128 = "portrait_path_128";
    private final String keyIsFollowed = "isFollowed";
    private final String keyCountTotal = "countTotal";
    private final String keyPathPrefix = "pathPrefix";
    private final String keyMediaPathPrefix = "mediaPathPrefix";
    private final String keyVideoPathPrefix = "videoPathPrefix";
    private final String keyNewsList = "newsList";

    /**
     * Profile of the feed's owner, kept between calls and overwritten only by a response with
     * status 0.
     */
    private String nickname = "";
    private int gender = 0;
    private int actorLevel = 0;
    private int richLevel = 0;
    private int actorTag = 0;
    private String portrait48Path = "";
    private String portrait128Path = "";
    private int followed = 0;

    @Override
    public long parse(String jsonString) {
        long tag = 0;
        try {
            json = new JSONObject(jsonString);

            // optString gives "" for a missing key, so the prefixes passed on are never null.
            String mediaPathPrefix = json.optString(keyMediaPathPrefix);
            String pathPrefix = json.optString(keyPathPrefix);
            String videoPathPrefix = json.optString(keyVideoPathPrefix);
            if (json.has("TagCode")) {
                String strTagCode = json.getString("TagCode");
                tag = (strTagCode != null ? Long.parseLong(strTagCode) : -1);
                if (tag == 0) {
                    // Missing keys read as 0 or "", replacing values from an earlier page.
                    pageTotal = json.optInt(keyPageTotal);
                    countTotal = json.optInt(keyCountTotal);
                    nickname = json.optString(keyNickname);
                    gender = json.optInt(keyGender);
                    actorLevel = json.optInt(keyActorLevel);
                    richLevel = json.optInt(keyRichLevel);
                    actorTag = json.optInt(keyActorTag);
                    portrait48Path = json.optString(keyPortrait48);
                    portrait128Path = json.optString(keyPortrait128);
                    followed = json.optInt(keyIsFollowed);

                    // A missing or non-array newsList yields null, so the page has no items but
                    // still returns 0.
                    JSONArray feedInfoAry = json.optJSONArray(keyNewsList);
                    if (feedInfoAry != null) {
                        int size = feedInfoAry.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject feedJson = feedInfoAry.getJSONObject(i);
                            FeedInfo feed = NewsItemParser.parseNews(feedJson,mediaPathPrefix,pathPrefix,videoPathPrefix);
                            // Items that NewsItemParser returns as null are dropped.
                            if(feed != null) {
                                // The same profile fills each item's fields: nickname in url,
                                // gender in width, actorLevel in height, richLevel in duration,
                                // actorTag in enabled and the followed flag in color.
                                feed.url = nickname;
                                feed.width = gender;
                                feed.height = actorLevel;
                                feed.duration = richLevel;
                                feed.enabled = actorTag;
                                // The caption is built from pathPrefix and the 128 portrait by
                                // ResponseParser.resolveUrl.
                                feed.caption = ResponseParser.resolveUrl(pathPrefix, portrait128Path);
                                feed.color = followed;
                                newsList.add(feed);
                            }
                        }
                    }

                }
            } else {
                tag = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A bad item aborts the loop; earlier items stay in newsList.
            tag = 103;
        }
        return tag;
    }

    public ArrayList<FeedInfo> getNewsList() {
        return newsList;
    }

    public int getCountTotal() {
        return countTotal;
    }
}
