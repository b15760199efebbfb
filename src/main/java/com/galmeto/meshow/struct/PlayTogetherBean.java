package com.galmeto.meshow.struct;

import java.util.List;

/**
 * The "play together" catalogue (Gson); poster paths are relative to pathPrefix.
 */
public class PlayTogetherBean {

    private String pathPrefix;
    private List<CataListBean> cataList;

    public String getPathPrefix() {
        return pathPrefix;
    }

    public List<CataListBean> getCataList() {
        return cataList;
    }

    public static class CataListBean {

        private int cataId;
        private int type;
        private String title;
        private String hall_poster;
        private String title_poster;

        public int getCataId() {
            return cataId;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getHall_poster() {
            return hall_poster;
        }

        public void setHall_poster(String hall_poster) {
            this.hall_poster = hall_poster;
        }

        public String getTitle_poster() {
            return title_poster;
        }

        public void setTitle_poster(String title_poster) {
            this.title_poster = title_poster;
        }
    }
}
