/*
 * Parses a page of news items into LiveRoomInfo objects, storing each news field in a room field:
 * content as room name, userId as room id, image paths as stream urls. Two prefixes read from the
 * top level are joined to every image and media path. Items are appended to newsList, and nothing
 * in parse empties it. The result is 0 on success, the server status when non-zero, -1 when
 * TagCode is absent and 103 when anything throws.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.struct.LiveRoomInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListParser extends BaseParser {

    /**
     * Appended to by parse. clear sets it to null, after which a parse throws on add and returns
     * 103.
     */
    public ArrayList<LiveRoomInfo> newsList = new ArrayList<LiveRoomInfo>();
    public int pageTotal = 0;

    private final String keyPageTotal = "pageTotal";

    private final String keyNewsList = "newsList";

    private final String keyUserId = "userId";
    private final String keyNickname = "nickname";
    private final String keyContent = "content";
    private final String keyNewsId = "newsId";
    private final String keyPublishedTime = "publishedTime";
    private final String keyResourceUrl = "resourceUrl";
    private final String keyCommentCount = "commentCount";
    private final String keyIsRecNews = "isRecNews";
    private final String keyPath1280 = "path_1280";
    private final String keyPath128 = "path_128";
    private final String keyPathPrefix = "pathPrefix";
    private final String keyMediaPathPrefix = "mediaPathPrefix";

    private final String keyActorLevel = "actorLevel";
    private final String keyRichLevel = "richLevel";
    private final String keyGender = "gender";
    private final String keyRewardCount = "rewardCount";
    private final String keyPortrait48 = "portrait_path_48";
    private final String keyPortrait128 = "portrait_path_128";
    private final String keyNewsType = "newsType";

    private final String keyMediaSource = "mediaSource";
    private final String keyMediaType = "mediaType";
    private final String keyImageUrl128 = "imageUrl_128";
    private final String keyImageUrl272 = "imageUrl_272";
    private final String keyImageUrl400 = "imageUrl_400";
    private final String keyImageUrl720 = "imageUrl_720";
    private final String keyImageUrl1280 = "imageUrl_1280";
    private final String keyMediaUrl = "mediaUrl";
    private final String keyMediaDur = "mediaDur";

    @Override
    public long parse(String jsonString) {
        // Starts at 0, not -1, because a present TagCode always replaces it and a missing one sets
        // -1 below.
        long tag = 0;
        try {
            json = new JSONObject(jsonString);
            // Empty defaults leave paths unchanged when a prefix is absent: "" + "a.jpg" stays
            // "a.jpg".
            String mediaPathPrefix = "";
            String pathPrefix = "";
            String strTagCode;
            if (json.has(keyMediaPathPrefix)) {
                mediaPathPrefix = json.getString(keyMediaPathPrefix);
            }
            if (json.has(keyPathPrefix)) {
                pathPrefix = json.getString(keyPathPrefix);
            }
            if (json.has("TagCode")) {
                strTagCode = json.getString("TagCode");
                tag = (strTagCode != null ? Long.parseLong(strTagCode) : -1);
                if (tag == 0) {
                    if (json.has(keyPageTotal)) {
                        // pageTotal keeps its earlier value when the key is missing.
                        pageTotal = json.getInt(keyPageTotal);
                    }
                    // getJSONArray throws when newsList is missing, so a status of 0 without a
                    // list returns 103.
                    JSONArray liveItemAry = json.getJSONArray(keyNewsList);
                    // One failing item throws out of the loop; items already added stay in
                    // newsList.
                    for (int i = 0; i < liveItemAry.length(); i++) {
                        LiveRoomInfo rm = new LiveRoomInfo();
                        JSONObject liveItem = liveItemAry.getJSONObject(i);
                        JSONObject resourceUrlObj;
                        // mediaSource is a string holding JSON and wins over resourceUrl, which is
                        // read only when mediaSource is absent. strTagCode is reused as scratch
                        // here.
                        if(liveItem.has(keyMediaSource)) {
                            strTagCode = liveItem.getString(keyMediaSource);
                            resourceUrlObj = new JSONObject(strTagCode);
                            if (resourceUrlObj.has(keyImageUrl128)) {
                                // The five image sizes fill the push, flv, hls, rtmp and thumbnail
                                // urls in order from 128 to 1280, each prefixed with pathPrefix.
                                // With pathPrefix "p/" and imageUrl_128 "a.jpg", the push url is
                                // "p/a.jpg".
                                rm.setPushUrl(pathPrefix
                                        + resourceUrlObj.getString(keyImageUrl128));
                            }
                            if (resourceUrlObj.has(keyImageUrl272)) {
                                rm.setFlvUrl(pathPrefix
                                        + resourceUrlObj.getString(keyImageUrl272));
                            }
                            if (resourceUrlObj.has(keyImageUrl400)) {
                                rm.setHlsUrl(pathPrefix
                                        + resourceUrlObj.getString(keyImageUrl400));
                            }
                            if (resourceUrlObj.has(keyImageUrl720)) {
                                rm.setRtmpUrl(pathPrefix
                                        + resourceUrlObj.getString(keyImageUrl720));
                            }
                            if (resourceUrlObj.has(keyImageUrl1280)) {
                                rm.setThumbnailUrl(pathPrefix
                                        + resourceUrlObj.getString(keyImageUrl1280));
                            }
                            if (resourceUrlObj.has(keyMediaType)) {
                                // mediaType goes into level and mediaDur into start time; only
                                // mediaUrl uses mediaPathPrefix.
                                rm.setLevel(resourceUrlObj.getInt(keyMediaType));
                            }
                            if (resourceUrlObj.has(keyMediaUrl)) {
                                rm.setShareUrl(mediaPathPrefix
                                        + resourceUrlObj.getString(keyMediaUrl));
                            }
                            if (resourceUrlObj.has(keyMediaDur)) {
                                rm.setStartTime(resourceUrlObj.getLong(keyMediaDur));
                            }

                        }else if(liveItem.has(keyResourceUrl)) {
                            strTagCode = liveItem.getString(keyResourceUrl);
                            resourceUrlObj = new JSONObject(strTagCode);
                            // The resourceUrl shape has only two sizes: path_128 as push url and
                            // path_1280 as thumbnail.
                            if(resourceUrlObj.has(keyPath128)) {
                                rm.setPushUrl(pathPrefix + resourceUrlObj.getString(keyPath128));
                            }
                            if(resourceUrlObj.has(keyPath1280)){
                                rm.setThumbnailUrl(pathPrefix + resourceUrlObj.getString(keyPath1280));
                            }
                        }

                        if(liveItem.has(keyPublishedTime)) {
                            // Publish time is stored as the owner id.
                            rm.setOwnerId(liveItem.getLong(keyPublishedTime));
                        }
                        if (liveItem.has(keyContent)) {
                            rm.setRoomName(liveItem.getString(keyContent));
                        }
                        if (liveItem.has(keyNewsId)) {
                            rm.setRoomMode(liveItem.getInt(keyNewsId));
                        }
                        if (liveItem.has(keyIsRecNews)) {
                            // Only a value of 1 marks the item as recommended through locked; 0 or
                            // 2 leave it false.
                            rm.setLocked(liveItem.getInt(keyIsRecNews) == 1);
                        }
                        if (liveItem.has(keyNickname)) {
                            // The author's nickname goes into the cover url.
                            rm.setCoverUrl(liveItem.getString(keyNickname));
                        }
                        if (liveItem.has(keyPortrait48)) {
                            rm.setDescription(pathPrefix
                                    + liveItem
                                    .getString(keyPortrait48));
                        }
                        // Both portraits write the description, so when both are present the 128
                        // path wins.
                        if (liveItem.has(keyPortrait128)) {
                            rm.setDescription(pathPrefix
                                    + liveItem
                                    .getString(keyPortrait128));
                        }
                        if (liveItem.has(keyUserId)) {
                            rm.setRoomId(liveItem.getLong(keyUserId));
                        }
                        if (liveItem.has(keyCommentCount)) {
                            rm.setSeatCount(liveItem
                                    .getInt(keyCommentCount));
                        }
                        if (liveItem.has(keyActorLevel)) {
                            // actorLevel is assigned to the roomType field directly.
                            rm.roomType = liveItem.getInt(keyActorLevel);
                        }
                        if (liveItem.has(keyRichLevel)) {
                            // richLevel becomes the online count. Below it, gender becomes the
                            // fans count, newsType the view count and rewardCount the gift count.
                            rm.setOnlineCount(liveItem.getInt(keyRichLevel));
                        }
                        if (liveItem.has(keyGender)) {
                            // A JSON null reads as the string "null" here, and getInt would throw
                            // on it, so such values are skipped and the field is left unset.
                            if(!liveItem.getString(keyGender).equals("null")){
                            rm.setFansCount(liveItem.getInt(keyGender));
                        }
                        }
                        if(liveItem.has(keyNewsType)){
                            if(!liveItem.getString(keyNewsType).equals("null")){
                                rm.setViewCount(liveItem.getInt(keyNewsType));
                            }
                        }
                        if(liveItem.has(keyRewardCount)){
                            rm.setGiftCount(liveItem.getInt(keyRewardCount));
                        }

                        newsList.add(rm);
                    }
                }
            }
            else {
                // A response without TagCode is reported as -1, and no items are read.
                tag = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, from bad JSON to a wrongly typed field, reports 103.
            tag = 103;
        }
        return tag;
    }

    public void clear() {
        newsList.clear();
        newsList = null;
    }

}
