/*
 * Turns one news feed JSON object into a FeedInfo. parse reads the three path prefixes, using
 * empty strings when they are absent, and then TagCode. On code 0 it hands the whole object to the
 * static parseNews, which NewsListParser2 also calls for each list entry. parseNews fills either a
 * single-media block or a list of pictures, then the comments and the flat top-level fields,
 * choosing the URL prefix by media source and type. It catches its own errors, so a failure leaves
 * a partly filled FeedInfo rather than none.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.struct.AccountInfo;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.LinkInfo;
import com.galmeto.kkcommon.struct.VideoInfo2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单条资讯解析类
 */
public class NewsItemParser extends BaseParser {

    /**
     * Set only when TagCode is 0; otherwise it keeps its previous value, which is null on a new
     * parser.
     */
    public FeedInfo news;

    @Override
    public long parse(String s) {
        long ret = -1;
        try {

            json = new JSONObject(s);

            String mediaPathPrefix = json.has("mediaPathPrefix") ? json.optString("mediaPathPrefix") : "";
            String pathPrefix = json.has("pathPrefix") ? json.optString("pathPrefix") : "";
            String videoPathPrefix = json.has("videoPathPrefix") ? json.optString("videoPathPrefix") : "";

            // Without TagCode the result stays -1 and news is not touched.
            if (json.has("TagCode")) {
                String tagCode = json.optString("TagCode");
                if (tagCode != null) {
                    ret = Long.parseLong(tagCode);
                }
                if (ret == 0) {
                    news = parseNews(json, mediaPathPrefix, pathPrefix, videoPathPrefix);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // Any exception, including a non-numeric TagCode, is reported as 103.
            ret = 103L;
        }
        return ret;
    }

    /**
     * Always returns a FeedInfo object. It is created before the try and returned after it, so
     * parse errors yield a partly filled feed, never null.
     */
    public static FeedInfo parseNews(JSONObject json, String mediaPathPrefix, String pathPrefix, String videoPathPrefix) {
        FeedInfo feed = new FeedInfo();
        try {
            if (json.has("mediaSource")) {
                feed.detail = new AccountInfo();
                String scrCont = json.optString("mediaSource");
                // mediaSource is read as text and parsed again, which accepts it whether it
                // arrives as a nested object or as a JSON string.
                JSONObject mediaJson = new JSONObject(scrCont);
                int srcW = mediaJson.optInt("mediaWidth", 400);
                int srcH = mediaJson.optInt("mediaHeight", 400);
                // A missing or zero width or height becomes 400; e.g. mediaWidth 0 gives width
                // 400, while mediaWidth 640 keeps 640.
                feed.detail.width = 0 != srcW ? srcW : 400;
                feed.detail.height = 0 != srcH ? srcH : 400;
                int type = mediaJson.optInt("mediaType", 3);
                feed.detail.mediaFrom = mediaJson.optInt("mediaFrom");
                // mediaFrom 2 points both prefixes at videoPathPrefix. Any other value uses
                // mediaPathPrefix for media and pathPrefix for images.
                if (feed.detail.mediaFrom == 2) {
                    feed.mediaPathPrefix = videoPathPrefix;
                    feed.imagePathPrefix = videoPathPrefix;
                } else {
                    feed.mediaPathPrefix = mediaPathPrefix;
                    feed.imagePathPrefix = pathPrefix;
                }
                // For mediaType 2 the image prefix is always pathPrefix, even when mediaFrom is 2,
                // and the media prefix follows the rule above. So mediaFrom 2 with type 2 puts
                // images on pathPrefix and media on videoPathPrefix, while mediaFrom 2 with the
                // default type 3 puts both on videoPathPrefix.
                switch (type) {
                    case 2:
                        feed.imagePathPrefix = pathPrefix;
                        if (feed.detail.mediaFrom == 2) {
                            feed.mediaPathPrefix = videoPathPrefix;
                        } else {
                            feed.mediaPathPrefix = mediaPathPrefix;
                        }
                        break;
                }

                if (mediaJson.has("imageUrl")) {
                    feed.detail.imageUrl = ResponseParser.resolveUrl(feed.imagePathPrefix, mediaJson.optString("imageUrl"));
                }

                if (mediaJson.has("imageUrl_128")) {
                    feed.detail.imageUrl128 = ResponseParser.resolveUrl(feed.imagePathPrefix, mediaJson.optString("imageUrl_128"));
                }

                if (mediaJson.has("imageUrl_272")) {
                    feed.detail.imageUrl272 = ResponseParser.resolveUrl(feed.imagePathPrefix, mediaJson.optString("imageUrl_272"));
                }

                if (mediaJson.has("imageUrl_400")) {
                    feed.detail.imageUrl400 = ResponseParser.resolveUrl(feed.imagePathPrefix, mediaJson.optString("imageUrl_400"));
                }

                if (mediaJson.has("imageUrl_720")) {
                    feed.detail.imageUrl720 = ResponseParser.resolveUrl(feed.imagePathPrefix, mediaJson.optString("imageUrl_720"));
                }

                if (mediaJson.has("imageUrl_1280")) {
                    feed.detail.imageUrl1280 = ResponseParser.resolveUrl(feed.imagePathPrefix, mediaJson.optString("imageUrl_1280"));
                }
                if (mediaJson.has("mediaUrl")) {
                    feed.detail.mediaUrl = ResponseParser.resolveUrl(feed.mediaPathPrefix, mediaJson.optString("mediaUrl"));
                }
                feed.detail.mediaDuration = mediaJson.optInt("mediaDur");
                feed.type = type;
            } else if (json.has("picArray")) {
                feed.imagePathPrefix = pathPrefix;
                feed.imageItems = new ArrayList<LinkInfo>();
                String picArray = json.optString("picArray");
                JSONArray array = new JSONArray(picArray);
                for (int i = 0; i < array.length(); i++) {
                    // A non-object entry throws ClassCastException, which ends parseNews here and
                    // leaves the comments and top-level fields below unset.
                    JSONObject imgJson = (JSONObject) array.get(i);
                    LinkInfo img = new LinkInfo();
                    if (imgJson.has("imageUrl_128")) {
                        img.imageUrl128 = ResponseParser.resolveUrl(feed.imagePathPrefix, imgJson.optString("imageUrl_128"));
                    }
                    if (imgJson.has("imageUrl_272")) {
                        img.imageUrl272 = ResponseParser.resolveUrl(feed.imagePathPrefix, imgJson.optString("imageUrl_272"));
                    }
                    if (imgJson.has("imageUrl_400")) {
                        img.imageUrl400 = ResponseParser.resolveUrl(feed.imagePathPrefix, imgJson.optString("imageUrl_400"));
                    }
                    if (imgJson.has("imageUrl_720")) {
                        img.imageUrl720 = ResponseParser.resolveUrl(feed.imagePathPrefix, imgJson.optString("imageUrl_720"));
                    }
                    if (imgJson.has("imageUrl_1280")) {
                        img.imageUrl1280 = ResponseParser.resolveUrl(feed.imagePathPrefix, imgJson.optString("imageUrl_1280"));
                    }
                    feed.imageItems.add(img);
                }
                feed.type = 1;
            }

            // Comments are read for media feeds, picture feeds and feeds with neither. Each
            // comment's "praiseNum" goes into width and "isPraise" into height.
            if (json.has("commentList")) {
                feed.extraItems = new ArrayList<VideoInfo2>();
                String commentList = json.optString("commentList");
                JSONArray array = new JSONArray(commentList);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject commentJson = (JSONObject) array.get(i);
                    VideoInfo2 comment = new VideoInfo2();
                    comment.itemId = commentJson.optLong("commentId");
                    comment.ownerId = commentJson.optLong("userId");
                    comment.roomId = commentJson.optLong("newsId");
                    comment.title = commentJson.optString("content");
                    comment.width = commentJson.optInt("praiseNum");
                    comment.height = commentJson.optInt("isPraise");
                    feed.extraItems.add(comment);
                }
            }
            feed.kind = json.optInt("city");
            feed.level = json.optInt("newsPraiseCount");
            feed.priority = json.optInt("commentCount");
            feed.top = json.optInt("isPraise") == 1 ? true : false;
            // getLong throws when "userId" is missing, which skips every field after it;
            // "publishedTime" below does the same. The optX reads instead fall back to 0 or an
            // empty string.
            feed.ownerId = json.getLong("userId");
            feed.url = json.optString("nickname");
            feed.width = json.optInt("gender");
            feed.height = json.optInt("actorLevel");
            feed.duration = json.optInt("richLevel");
            feed.sequence = json.optInt("isLive");
            feed.timestamp = json.optLong("newsId");
            feed.content = json.optString("content");
            feed.topic = json.optString("topic");
            feed.startTime = json.optLong("topicId");
            feed.endTime = json.getLong("publishedTime");
            feed.newsType = json.optInt("newsType");
            feed.sourceUrl = json.optString("newsTitle");
            // The 128 portrait is preferred, and the 256 one is used only when the 128 key is
            // absent. If neither key is present, caption stays unset.
            if (json.has("portrait_path_128"))
                feed.caption = ResponseParser.resolveUrl(pathPrefix, json.optString("portrait_path_128"));
            else if (json.has("portrait_path_256"))
                feed.caption = ResponseParser.resolveUrl(pathPrefix, json.optString("portrait_path_256"));
            feed.color = json.optInt("isFollowed");
            feed.enabled = json.optInt("actorTag");
            feed.count = json.optInt("roomSource");
            feed.total = json.optInt("screenType");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return feed;
    }
}
