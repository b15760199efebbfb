package com.galmeto.meshow.room.struct;

import java.util.List;

/**
 * A page of audio news (Gson); image paths are relative to pathPrefix.
 */
public class AudioListBean {

    private String pathPrefix;
    private List<NewsListBean> newsList;

    public String getPathPrefix() {
        return pathPrefix;
    }

    public List<NewsListBean> getNewsList() {
        return newsList;
    }

    public static class NewsListBean {

        private long newsId;
        private String newsTitle;
        private String content;
        private long playTimes;
        private String imageUrl;
        private String imageUrl_128;
        private String imageUrl_272;
        private String imageUrl_1280;

        public long getNewsId() {
            return newsId;
        }

        public String getNewsTitle() {
            return newsTitle;
        }

        public String getContent() {
            return content;
        }

        public long getPlayTimes() {
            return playTimes;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl_128() {
            return imageUrl_128;
        }

        public void setImageUrl_128(String imageUrl_128) {
            this.imageUrl_128 = imageUrl_128;
        }

        public String getImageUrl_272() {
            return imageUrl_272;
        }

        public void setImageUrl_272(String imageUrl_272) {
            this.imageUrl_272 = imageUrl_272;
        }

        public String getImageUrl_1280() {
            return imageUrl_1280;
        }

        public void setImageUrl_1280(String imageUrl_1280) {
            this.imageUrl_1280 = imageUrl_1280;
        }
    }
}
