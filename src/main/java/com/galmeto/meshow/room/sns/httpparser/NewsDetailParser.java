/*
 * Fills a LiveRoomInfo from a news detail reply, using its fields as holders for news data. Scalar
 * keys are copied first. Media URLs are then built from pathPrefix or mediaPathPrefix, followed by
 * the portrait and a reward list of RoomTag2 entries. The object is built only when TagCode is 0;
 * a non-zero code is returned at once and leaves news as it was. Only JSONException is caught, so
 * a non-numeric TagCode throws to the caller, and so does a reward entry that is not an object.
 * clear() drops the last result.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.struct.RoomTag2;
import com.galmeto.meshow.struct.LiveRoomInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailParser extends BaseParser
{
    /**
     * Null until a parse with TagCode 0, and set back to null by clear().
     */
    public LiveRoomInfo news = null;

    private final String userIdKey = "userId";
    private final String nicknameKey = "nickname";
    private final String genderKey = "gender";
    private final String actorLevelKey = "actorLevel";
    private final String richLevelKey = "richLevel";
    private final String newsIdKey = "newsId";
    private final String contentKey = "content";
    private final String publishedTimeKey = "publishedTime";
    private final String newsTypeKey = "newsType";
    private final String commentCountKey = "commentCount";
    private final String rewardCountKey = "rewardCount";
    private final String totalRewardersKey = "totalRewarders";
    private final String portraitPath48Key = "portrait_path_48";
    private final String portraitPath128Key = "portrait_path_128";
    private final String newsRewardListKey = "newsRewardList";
    /**
     * Holds the same key as portraitPath48Key and is read from each reward entry, not from the top
     * level.
     */
    private final String portraitPathSmallKey = "portrait_path_48";
    private final String pathPrefixKey = "pathPrefix";
    private final String mediaPathPrefixKey = "mediaPathPrefix";
    private final String mediaSourceKey = "mediaSource";
    private final String mediaTypeKey = "mediaType";
    private final String imageUrl128Key = "imageUrl_128";
    private final String imageUrl272Key = "imageUrl_272";
    private final String imageUrl400Key = "imageUrl_400";
    private final String imageUrl720Key = "imageUrl_720";
    private final String imageUrl1280Key = "imageUrl_1280";
    private final String mediaUrlKey = "mediaUrl";
    private final String mediaDurKey = "mediaDur";

    public void clear() {
        news = null;
    }

    @Override
    public long parse(String jsonString)
    {
        long tag = -1;
        try
        {
            json = new JSONObject(jsonString);
            if (json.has("TagCode"))
            {
                String tagString = json.getString("TagCode");

                if (tagString != null)
                    tag = Long.parseLong(tagString);

                if (tag != 0)
                    return tag;

                // The setters do not match the key names: userId goes to roomId, richLevel to
                // onlineCount, newsId to roomMode, commentCount to seatCount and totalRewarders to
                // state. Code that reads news must use this same mapping.
                news = new LiveRoomInfo();
                news.setRoomId(getLong2(userIdKey));
                news.setCoverUrl(getString3(nicknameKey)); // nickname
                news.setFansCount(getInt2(genderKey)); // gender
                news.roomType = getInt2(actorLevelKey); // actorlevel
                news.setOnlineCount(getInt2(richLevelKey));
                news.setRoomMode(getInt2(newsIdKey));
                news.setRoomName(getString3(contentKey)); // content
                news.setOwnerId(getLong2(publishedTimeKey)); // publish
                news.setViewCount(getInt2(newsTypeKey)); // type
                news.setSeatCount(getInt2(commentCountKey));
                news.setGiftCount(getInt2(rewardCountKey)); // rewardCount

                news.setState(getInt2(totalRewardersKey)); // totalRewarders

                // Both prefixes are read before mediaSource because each image URL and portrait
                // path is joined to pathPrefix, and the media URL may use mediaPathPrefix instead.
                String tempPreFix = getString3(pathPrefixKey);
                String tempMediaPreFix = getString3(mediaPathPrefixKey);

                if(json.has(mediaSourceKey)){
                    // The mediaSource value is taken as text and parsed as its own object. Text
                    // that is not a JSON object throws JSONException here, and parse then returns
                    // 0 with news only partly filled.
                    JSONObject mediaSource = new JSONObject(json.getString(mediaSourceKey));
                    if(mediaSource.has(mediaTypeKey))
                        news.setLevel(mediaSource.getInt(mediaTypeKey));
                    // Sizes map to setters in order: 128 to pushUrl, 272 to flvUrl, 400 to hlsUrl,
                    // 720 to rtmpUrl and 1280 to thumbnailUrl. Each value is pathPrefix followed
                    // by the path, with no separator added.
                    if(mediaSource.has(imageUrl128Key))
                        news.setPushUrl(tempPreFix + mediaSource.getString(imageUrl128Key));
                    if(mediaSource.has(imageUrl272Key))
                        news.setFlvUrl(tempPreFix + mediaSource.getString(imageUrl272Key));
                    if(mediaSource.has(imageUrl400Key))
                        news.setHlsUrl(tempPreFix + mediaSource.getString(imageUrl400Key));
                    if(mediaSource.has(imageUrl720Key))
                        news.setRtmpUrl(tempPreFix + mediaSource.getString(imageUrl720Key));
                    if(mediaSource.has(imageUrl1280Key))
                        news.setThumbnailUrl(tempPreFix + mediaSource.getString(imageUrl1280Key));
                    if(mediaSource.has(mediaUrlKey)){
                        // The media path prefix wins when non-empty. For example, with pathPrefix
                        // "p/" and an empty mediaPathPrefix, mediaUrl "v.mp4" becomes "p/v.mp4".
                        if(TextUtils.isEmpty(tempMediaPreFix))
                            news.setShareUrl(tempPreFix + mediaSource.getString(mediaUrlKey));
                        else
                            news.setShareUrl(tempMediaPreFix + mediaSource.getString(mediaUrlKey));
                    }
                    // mediaDur goes into startTime, just as mediaType went into level.
                    if(mediaSource.has(mediaDurKey))
                        news.setStartTime(mediaSource.getLong(mediaDurKey));
                }
                // Both portraits write description, so when the reply has both, the 128 path, set
                // second, is the one kept.
                if(json.has(portraitPath48Key))
                    news.setDescription(tempPreFix + getString3(portraitPath48Key));

                if(json.has(portraitPath128Key))
                    news.setDescription(tempPreFix + getString3(portraitPath128Key));

                if(json.has(newsRewardListKey)){
                    ArrayList<RoomTag2> tagList = new ArrayList<RoomTag2>();
                    // Parsed from the list's text form, like mediaSource. Each entry is cast to
                    // JSONObject, so any other element type throws ClassCastException out of
                    // parse.
                    JSONArray newsRewardList = new JSONArray(json.getString(newsRewardListKey));
                    int len = newsRewardList.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = (JSONObject) newsRewardList.get(i);
                        // userId, gender, portrait and reward count go into startTime,
                        // progress, path and total.
                        RoomTag2 tag2 = new RoomTag2();
                        if(jsonObject.has(userIdKey))
                            tag2.setStartTime(jsonObject.getLong(userIdKey));
                        if(jsonObject.has(genderKey))
                            tag2.setProgress(jsonObject.getInt(genderKey));
                        if(jsonObject.has(portraitPathSmallKey))
                            tag2.setPath(tempPreFix + jsonObject.getString(portraitPathSmallKey));
                        if(jsonObject.has(rewardCountKey))
                            tag2.setTotal(jsonObject.getInt(rewardCountKey));
                        tagList.add(tag2);
                    }
                    // Set only when the reply has the list key; an empty list still sets an empty
                    // ArrayList.
                    news.setTags(tagList);
                }
            }
            // A body with no TagCode keeps tag at -1.
            if (json.has("TagCode"))
                tag = 0;
        }
        catch (JSONException e)
        {
            ThrowableExtension.printStackTrace(e);
        }
        return tag;
    }

}
