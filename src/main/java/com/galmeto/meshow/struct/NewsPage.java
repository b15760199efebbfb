/*
 * Holds one news page as NewsListParser builds it: the tag code text, the page count, both path
 * prefixes and the items. Only setters are defined.
 */
package com.galmeto.meshow.struct;

import java.util.List;

public class NewsPage {

    private String tagCode;
    private int totalPage;
    private String pathPrefix;
    private String mediaPathPrefix;
    private List<NewsItem> newsList;

    public void setTotalPage(int totalPage){
        this.totalPage = totalPage;
    }

    public void setNewsList(List<NewsItem> newsList){
        this.newsList = newsList;
    }

    public void setPathPrefix(String pathPrefix){
        this.pathPrefix = pathPrefix;
    }

    public void setMediaPathPrefix(String mediaPathPrefix){
        this.mediaPathPrefix = mediaPathPrefix;
    }

    public void setTagCode(String tagCode){
        this.tagCode = tagCode;
    }

}
