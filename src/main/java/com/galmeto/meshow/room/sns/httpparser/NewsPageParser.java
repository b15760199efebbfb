/*
 * Reads one page of news from a successful reply (TagCode 0): a total count, an image URL resolved
 * against pathPrefix, an introduction, a discuss flag and the news list. The list comes from a
 * NewsListParser2 that parses the whole reply text again. parse returns the code, -1 with no
 * TagCode, or 103 when anything throws.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.struct.FeedInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewsPageParser extends BaseParser
{
    /**
     * These public fields keep their earlier values when a later reply lacks the matching key.
     */
    public int countTotal = 0;
    /**
     * 广播图片地址
     */
    public String imageUrl;

    /**
     * 广播简介
     */
    public String introduction;

    /**
     * 是否可评语
     */
    public boolean canDiscuss = false;


    public ArrayList<FeedInfo> newsList;

    private final String countTotalKey = "countTotal";
    private final String newsListKey = "newsList";
    private final String pathPrefixKey = "pathPrefix";
    private final String imageUrlKey = "imageUrl";
    private final String introductionKey = "introduction";
    private final String canDiscussKey = "canDiscuss";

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

                if (tag == 0)
                {
                    // optString gives "" when pathPrefix is missing, so resolveUrl always receives
                    // a non-null prefix.
                    String prefix = json.optString(pathPrefixKey);
                    if (json.has(imageUrlKey))
                        imageUrl = ResponseParser.resolveUrl(prefix,json.optString(imageUrlKey));

                    if (json.has(countTotalKey))
                        countTotal = json.optInt(countTotalKey);


                    if(json.has(introductionKey)){
                        introduction = json.optString(introductionKey);
                    }

                    if(json.has(canDiscussKey)){
                        canDiscuss = json.optBoolean(canDiscussKey);
                    }

                    if (json.has(newsListKey)) {
                        NewsListParser2 newsListParser = new NewsListParser2();
                        // The full reply is handed over rather than just the newsList array. The
                        // nested parser's return code is ignored, so newsList is whatever getNews
                        // returns afterwards.
                        newsListParser.parse(jsonString);
                        newsList = newsListParser.getNews();

                    }
                }
            }
        }
        catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
            // Failure is reported as 103 here, unlike the -1 the other parsers in this package
            // use.
            tag = 103;
        }
        return tag;
    }

    public ArrayList<FeedInfo> getNewsList(){
        return newsList;
    }


}
