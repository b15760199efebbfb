/*
 * Turns a news-feed JSON response into a NewsPage of NewsItem entries and returns a status code.
 * parse reads TagCode first and builds the page only when it is 0. It copies the top-level path
 * prefixes onto the page and joins them to each item's portrait, image and media paths. The
 * inherited json field is pointed at each list element so the BaseParser getters read that
 * element, which leaves json holding the last item afterwards. getNewsPage hands out the page from
 * the latest build, and reset drops it.
 */
package com.galmeto.meshow.struct;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListParser extends BaseParser {

    private final String keyTagCode = "TagCode";
    private final String keyTotalPage = "totalPage";
    private final String keyNewsList = "newsList";
    private final String keyPathPrefix = "pathPrefix";
    private final String keyMediaPathPrefix = "mediaPathPrefix";

    private final String keyUserId = "userId";
    private final String keyNickname = "nickname";
    private final String keyGender = "gender";
    private final String keyPortraitPath128 = "portrait_path_128";
    private final String keyActorLevel = "actorLevel";
    private final String keyRichLevel = "richLevel";
    private final String keyNewsId = "newsId";
    private final String keyContent = "content";
    private final String keyPublishedTime = "publishedTime";
    private final String keyNewsType = "newsType";
    private final String keyCommentCount = "commentCount";
    private final String keyRewardCount = "rewardCount";
    private final String keyMediaTitle = "mediaTitle";
    private final String keyViewTimes = "viewTimes";
    private final String keyMediaSource = "mediaSource";
    private final String keyMediaType = "mediaType";
    private final String keyImageUrl128 = "imageUrl_128";
    private final String keyImageUrl272 = "imageUrl_272";
    private final String keyImageUrl400 = "imageUrl_400";
    private final String keyImageUrl1280 = "imageUrl_1280";
    private final String keyMediaUrl = "mediaUrl";
    private final String keyMediaDur = "mediaDur";

    private NewsPage newsPage;

    public NewsPage getNewsPage() {
        return newsPage;
    }

    @Override
    public long parse(String response) {
        // Returns 0 for success, a nonzero TagCode as is, or -1 after a JSONException. A TagCode
        // that is not a number throws NumberFormatException out of parse, since only JSONException
        // is caught.
        long result = -1;
        try {
            json = new JSONObject(response);

            if (json.has(keyTagCode)) {
                String strResult = json.getString(keyTagCode);
                if (strResult != null) {
                    result = Long.parseLong(strResult);
                }
                // A TagCode of "5" returns 5 here, before newsPage is touched, so an older page
                // stays in place.
                if (result != 0) {
                    return result;
                }
            }else{
                // Without TagCode the returned 0 reads as success; an empty page is created in
                // this call.
                newsPage = new NewsPage();
                newsPage.setNewsList(new ArrayList<NewsItem>());
                return 0;
            }

            // The page exists before any item is read. A JSONException inside the list therefore
            // leaves newsPage with its tag code, page count and prefixes set but no news list,
            // because setNewsList runs only after the loop.
            newsPage = new NewsPage();
            List<NewsItem> newsList = new ArrayList<NewsItem>();
            newsPage.setTagCode(getString(keyTagCode));
            newsPage.setTotalPage(getInt(keyTotalPage));

            String pathPrefix = getString(keyPathPrefix);
            String mediaPathPrefix = getString(keyMediaPathPrefix);
            newsPage.setPathPrefix(pathPrefix);
            newsPage.setMediaPathPrefix(mediaPathPrefix);

            // A missing newsList key gives an empty list rather than null, since the list is set
            // on the page at the end either way.
            if (json.has(keyNewsList)) {
                JSONArray array = json.getJSONArray(keyNewsList);
                if (array != null) {
                    for (int index = 0; index < array.length(); index++) {
                        // Points the shared json field at this element, so the getters below read
                        // its keys; the prefixes were captured beforehand because the top-level
                        // object can no longer be reached through json.
                        json = array.getJSONObject(index);
                        NewsItem news = new NewsItem();
                        news.setUserId(getLong(keyUserId));
                        news.setNickname(getString(keyNickname));
                        news.setGender(getInt(keyGender));
                        // The portrait prefers pathPrefix and falls back to mediaPathPrefix when
                        // pathPrefix is null or empty. With "P/" and "a.jpg" the result is
                        // "P/a.jpg"; with an empty pathPrefix and "M/" it is "M/a.jpg".
                        if(TextUtils.isEmpty(pathPrefix)){
                            news.setPortraitPath(mediaPathPrefix + getString(keyPortraitPath128));
                        }else{
                            news.setPortraitPath(pathPrefix + getString(keyPortraitPath128));
                        }

                        news.actorLevel = getInt(keyActorLevel);
                        news.setRichLevel(getInt(keyRichLevel));
                        news.setNewsId(getInt(keyNewsId));
                        news.setContent(getString(keyContent));
                        news.setPublishedTime(getLong(keyPublishedTime));
                        news.setNewsType(getInt(keyNewsType));
                        news.setCommentCount(getInt(keyCommentCount));
                        news.setRewardCount(getInt(keyRewardCount));
                        news.setMediaTitle(getString(keyMediaTitle));
                        news.setViewTimes(getInt(keyViewTimes));

                        if (json.has(keyMediaSource)) {
                            // mediaSource is read as text and parsed again. Each key inside it is
                            // optional, and a missing key leaves that NewsItem field unset.
                            JSONObject jsonMediaSrc = new JSONObject(json.getString(keyMediaSource));
                            if (jsonMediaSrc.has(keyMediaType)) {
                                news.setMediaType(jsonMediaSrc.getInt(keyMediaType));
                            }
                            // The image addresses always use pathPrefix, with no fallback.
                            if (jsonMediaSrc.has(keyImageUrl128)) {
                                news.setImageUrl128(pathPrefix + jsonMediaSrc.getString(keyImageUrl128));
                            }
                            if (jsonMediaSrc.has(keyImageUrl272)) {
                                news.setImageUrl272(pathPrefix + jsonMediaSrc.getString(keyImageUrl272));
                            }
                            if (jsonMediaSrc.has(keyImageUrl400)) {
                                news.setImageUrl400(pathPrefix + jsonMediaSrc.getString(keyImageUrl400));
                            }
                            if (jsonMediaSrc.has(keyImageUrl1280)) {
                                news.setImageUrl1280(pathPrefix
                                        + jsonMediaSrc.getString(keyImageUrl1280));
                            }
                            if (jsonMediaSrc.has(keyMediaUrl)) {
                                // The media address prefers the other prefix: "P/" and "M/" with
                                // "v.mp4" give "M/v.mp4". pathPrefix is used only when
                                // mediaPathPrefix is null or empty.
                                if(TextUtils.isEmpty(mediaPathPrefix)) {
                                    news.setMediaUrl(pathPrefix
                                            +jsonMediaSrc.getString(keyMediaUrl));
                                }else{
                                    news.setMediaUrl(mediaPathPrefix
                                            +jsonMediaSrc.getString(keyMediaUrl));
                                }
                            }
                            if (jsonMediaSrc.has(keyMediaDur)) {
                                news.setMediaDur(jsonMediaSrc.getLong(keyMediaDur));
                            }
                        }
                        newsList.add(news);
                    }
                }
            }

            newsPage.setNewsList(newsList);
        } catch (JSONException e) {
            result = -1;
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    /**
     * getNewsPage returns null until a later parse builds a page. Calling this before parse keeps
     * a nonzero-code response from leaving an older page visible.
     */
    public void reset() {
        newsPage = null;
    }
}
