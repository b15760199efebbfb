/*
 * Collects the data for the hall page: topic groups with their news items, channel rooms and
 * banner ads, plus path prefixes for images, media and video. The lists start empty, grow through
 * the add methods, are emptied by the clear methods, or are replaced whole by the setters. The
 * size methods derive item counts from these lists, counting banners apart from topics and
 * channels.
 */
package com.galmeto.meshow.struct;

import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.meshow.room.struct.RoomSetting;

import java.util.ArrayList;
import java.util.List;

public class HallTopic extends BaseMessage {

    /**
     * The getters return these live lists rather than copies, so changes callers make through them
     * show up here.
     */
    private ArrayList<TopicListBean> topicList = new ArrayList<>();
    /**
     * 用户模块下图片资源路径前缀
     */
    private String pathPrefix;
    private String mediaPathPrefix;
    private ArrayList<RoomSetting> channelList = new ArrayList<>();
    private ArrayList<AdInfo> mBannerList = new ArrayList<>();

    private String videoPathPrefix;

    public String getVideoPathPrefix() {
        return videoPathPrefix;
    }

    public void setVideoPathPrefix(String videoPathPrefix) {
        this.videoPathPrefix = videoPathPrefix;
    }

    public ArrayList<AdInfo> getBannerList() {
        return mBannerList;
    }

    /**
     * The setters store the given list itself; after passing null, the size and add methods throw
     * NullPointerException.
     */
    public void setBannerList(ArrayList<AdInfo> mBannerList) {
        this.mBannerList = mBannerList;
    }
    public ArrayList<RoomSetting> getChannelList() {
        return channelList;
    }

    public void setChannelList(ArrayList<RoomSetting> channelList) {
        this.channelList = channelList;
    }

    public String getPathPrefix() {
        return pathPrefix;
    }

    public void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    public String getMediaPathPrefix() {
        return mediaPathPrefix;
    }

    public void setMediaPathPrefix(String mediaPathPrefix) {
        this.mediaPathPrefix = mediaPathPrefix;
    }

    public List<TopicListBean> getTopicList() {
        return topicList;
    }

    public void setTopicList(ArrayList<TopicListBean> topicList) {
        this.topicList = topicList;
    }

    /**
     * Returns the larger of the banner count and the topic-plus-channel count. For example, 3
     * topics and 2 channels give 5 with 4 banners, and 6 with 6 banners.
     */
    public int size() {
        int size = 0;
        if (topicList.size() > 0) {
            size = topicList.size();
        }
        // When the banner count equals topics plus channels, the else branch runs and returns that
        // same sum.
        if (mBannerList.size() > size + channelList.size()) {
            size = mBannerList.size();
        } else {
            size = size + channelList.size();
        }
        return size;
    }

    /**
     * 不包括Banner
     */
    public int listSize() {
        // Topics plus channels only, e.g. 3 topics and 2 channels give 5 whatever the banner count
        // is.
        int size = 0;
        if (topicList.size() > 0) {
            size = topicList.size();
        }
        size += channelList.size();
        return size;
    }

    public int topicSize() {
        return topicList.size();
    }
    
    /**
     * Appends to the existing list; a null argument throws NullPointerException from addAll.
     */
    public void addChannel(List<RoomSetting> roomList) {
        channelList.addAll(roomList);
    }

    public void addTopic(List<TopicListBean> topicListBeans) {
        topicList.addAll(topicListBeans);
    }
    /**
     * banner
    */
    public void addBanner(ArrayList<AdInfo> banner) {
        mBannerList.addAll(banner);
    }
    
    /**
     * Clears the list in place, so any reference obtained through a getter sees it empty too.
     */
    public void channelClear() {
        channelList.clear();
    }

    public void topicClear() {
        topicList.clear();
    }
    public void bannerListClear() {
        mBannerList.clear();
    }

    /**
     * Topics and news items both extend BaseMessage, so each also carries the message tag and
     * error code fields.
     */
    public static class TopicListBean extends BaseMessage {
        private long topicId;
        private String content;
        /**
         * Stays null until setNewsList is called; unlike the outer lists it has no empty default.
         */
        private ArrayList<NewsListBean> newsList;

        public long getTopicId() {
            return topicId;
        }

        public void setTopicId(long topicId) {
            this.topicId = topicId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public ArrayList<NewsListBean> getNewsList() {
            return newsList;
        }

        public void setNewsList(ArrayList<NewsListBean> newsList) {
            this.newsList = newsList;
        }

        public static class NewsListBean extends BaseMessage {
            private long userId;
            private String nickname;
            private long newsId;
            private int praiseNum;
            private String imageUrl;
            private String mediaUrl;
            private String content;

            public long getUserId() {
                return userId;
            }

            public void setUserId(long userId) {
                this.userId = userId;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public long getNewsId() {
                return newsId;
            }

            public void setNewsId(long newsId) {
                this.newsId = newsId;
            }

            public int getPraiseNum() {
                return praiseNum;
            }

            public void setPraiseNum(int praiseNum) {
                this.praiseNum = praiseNum;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getMediaUrl() {
                return mediaUrl;
            }

            public void setMediaUrl(String mediaUrl) {
                this.mediaUrl = mediaUrl;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }
    
}
