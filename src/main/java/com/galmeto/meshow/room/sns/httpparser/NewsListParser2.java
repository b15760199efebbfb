/*
 * Parses a paged news list. It reads the shared path prefixes, TagCode and the paging fields, then
 * turns each newsList entry into a FeedInfo through NewsItemParser.parseNews. Items are appended
 * to news, which parse does not clear, so repeated calls on one parser build up across pages. It
 * returns the TagCode, -1 without one, or 103 on any exception.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.FeedInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯解析类
 */
public class NewsListParser2 extends BaseParser {

    private final String pageTotalKey = "pageTotal";
    private final String countTotalKey = "countTotal";
    private final String newsListKey = "newsList";
    private final String isLastPageKey = "isLastPage";
    private final String mediaPathPrefixKey = "mediaPathPrefix";
    private final String pathPrefixKey = "pathPrefix";

    private final String videoPathPrefixKey = "videoPathPrefix";

    /**
     * From "isLastPage"; false when the key is missing or the response was not successful.
     */
    public boolean isLastPage;
    public ArrayList<FeedInfo> news = new ArrayList<FeedInfo>();
    /*
     * 资讯总页数
     * */
    public int pageTotal = 0;
    /*
     * 资讯总条数
     * */
    public int countTotal = 0;

    public NewsListParser2() {
    }

    @Override
    public long parse(String s) {
        long ret = -1;
        try {
            json = new JSONObject(s);

            // Missing prefixes become empty strings, and the same three values are passed to every
            // entry.
            String mediaPathPrefix = json.optString(mediaPathPrefixKey);
            String pathPrefix = json.optString(pathPrefixKey);
            String videoPathPrefix = json.optString(videoPathPrefixKey);

            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                if (tagCode != null) {
                    ret = Long.parseLong(tagCode);
                }
                if (ret == 0) {
                    pageTotal = json.optInt(pageTotalKey);
                    countTotal = json.optInt(countTotalKey);
                    isLastPage = json.optBoolean(isLastPageKey);
                    // optJSONArray returns null when newsList is absent or not an array, which
                    // leaves news unchanged while the result is still 0.
                    JSONArray array = json.optJSONArray(newsListKey);
                    if (null != array) {
                        for (int i = 0; i < array.length(); i++) {
                            // getJSONObject throws on a non-object entry. The catch then returns
                            // 103, and news keeps the items added before it.
                            FeedInfo news = NewsItemParser.parseNews(array.getJSONObject(i),
                                    mediaPathPrefix, pathPrefix, videoPathPrefix);
                            if (null != news)
                                this.news.add(news);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            ret = 103L;
        }
        return ret;
    }

    /**
     * Returns the parser's own list, not a copy.
     */
    public ArrayList<FeedInfo> getNews() {
        return news;
    }

    public int getCountTotal() {
        return countTotal;
    }
}
