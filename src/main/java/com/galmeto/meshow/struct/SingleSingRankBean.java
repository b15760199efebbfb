package com.galmeto.meshow.struct;

import java.util.List;

/**
 * The singers' ranking of one song (Gson); portrait paths are relative to pathPrefix.
 */
public class SingleSingRankBean {

    private String pathPrefix;
    private List<RoomListBean> roomList;

    public String getPathPrefix() {
        return pathPrefix;
    }

    public List<RoomListBean> getRoomList() {
        return roomList;
    }

    public static class RoomListBean {

        private long userId;
        private String nickName;
        private String portrait;
        private int gender;
        private int ranking;
        private long score;
        private int richLevel;
        private boolean isActor;
        private int actorLevel;

        public long getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public int getGender() {
            return gender;
        }

        public int getRanking() {
            return ranking;
        }

        public long getScore() {
            return score;
        }

        public int getRichLevel() {
            return richLevel;
        }

        public boolean isIsActor() {
            return isActor;
        }

        public int getActorLevel() {
            return actorLevel;
        }
    }
}
