package com.galmeto.meshow.struct;

import java.util.List;

/**
 * The song ranking (Gson): songs with their three best singers; portrait paths are relative to
 * pathPrefix.
 */
public class SingRankBean {

    private String pathPrefix;
    private int count;
    private List<RoomListBean> roomList;

    public String getPathPrefix() {
        return pathPrefix;
    }

    public int getCount() {
        return count;
    }

    public List<RoomListBean> getRoomList() {
        return roomList;
    }

    public static class RoomListBean {

        private long musicId;
        private String musicName;
        private String singer;
        private List<MusicTop3Bean> musicTop3;

        public long getMusicId() {
            return musicId;
        }

        public String getMusicName() {
            return musicName;
        }

        public String getSinger() {
            return singer;
        }

        public List<MusicTop3Bean> getMusicTop3() {
            return musicTop3;
        }

        public static class MusicTop3Bean {

            private long userId;
            private int gender;
            private String portrait;

            public long getUserId() {
                return userId;
            }

            public int getGender() {
                return gender;
            }

            public String getPortrait() {
                return portrait;
            }

            public void setPortrait(String portrait) {
                this.portrait = portrait;
            }
        }
    }
}
