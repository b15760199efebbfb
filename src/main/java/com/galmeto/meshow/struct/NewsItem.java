/*
 * One news-feed entry, filled field by field by NewsListParser: the author's details, the post
 * text and counters, and optional media taken from the item's mediaSource object. It has setters
 * only, plus the public actorLevel that the parser writes directly.
 */
package com.galmeto.meshow.struct;

public class NewsItem {
    /**
     * Boxed, so it stays null until setUserId runs; the setter takes a primitive long, so it
     * cannot store null.
     */
    private Long userId;
    private String nickname;
    private int gender;
    /**
     * The parser stores a full address here: a prefix joined to the item's portrait_path_128
     * value.
     */
    private String portraitPath;
    public int actorLevel;
    private int richLevel;
    private int newsId;
    private String content;
    private long publishedTime;
    private int newsType;
    private int commentCount;
    private int rewardCount;
    private String mediaTitle;
    private int viewTimes;

    private int mediaType;
    /**
     * The parser joins this to mediaPathPrefix, or to pathPrefix when mediaPathPrefix is null or
     * empty.
     */
    private String mediaUrl;

    private long mediaDur;
    /**
     * Each of these four image addresses is pathPrefix joined to the matching imageUrl_ value, and
     * it stays null when the media source lacks that key.
     */
    private String imageUrl1280;
    private String imageUrl272;
    private String imageUrl400;
    private String imageUrl128;

    public void setUserId(long userId){
        this.userId = userId;
    }

    public void setNickname(String nickname){
        this.nickname = nickname;
    }

    public void setGender(int gender){
        this.gender = gender;
    }

    public void setPortraitPath(String portraitPath){
        this.portraitPath = portraitPath;
    }

    public void setRichLevel(int richLevel){
        this.richLevel = richLevel;
    }

    public void setNewsId(int newsId){
        this.newsId = newsId;
    }

    public void setContent(String content){
        this.content = content;
    }

    public void setPublishedTime(long publishedTime){
        this.publishedTime = publishedTime;
    }

    public void setNewsType(int newsType){
        this.newsType = newsType;
    }

    public void setCommentCount(int commentCount){
        this.commentCount = commentCount;
    }

    public void setRewardCount(int rewardCount){
        this.rewardCount = rewardCount;
    }

    public void setMediaType(int mediaType){
        this.mediaType = mediaType;
    }

    public void setMediaUrl(String mediaUrl){
        this.mediaUrl = mediaUrl;
    }

    public void setMediaDur(long mediaDur){
        this.mediaDur = mediaDur;
    }

    public void setImageUrl1280(String imageUrl1280){
        this.imageUrl1280 = imageUrl1280;
    }

    public void setImageUrl272(String imageUrl272){
        this.imageUrl272 = imageUrl272;
    }

    public void setImageUrl400(String imageUrl400){
        this.imageUrl400 = imageUrl400;
    }

    public void setImageUrl128(String imageUrl128){
        this.imageUrl128 = imageUrl128;
    }

    public void setMediaTitle(String mediaTitle){
        this.mediaTitle = mediaTitle;
    }

    public void setViewTimes(int viewTimes){
        this.viewTimes = viewTimes;
    }

}
