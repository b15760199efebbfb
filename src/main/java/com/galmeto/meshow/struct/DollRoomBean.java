package com.galmeto.meshow.struct;

import java.util.List;

/**
 * A page of doll-machine rooms (Gson); poster paths are relative to pathPrefix.
 */
public class DollRoomBean {

    private String pathPrefix;
    private int roomTotal;
    private List<RoomListBean> roomList;

    public String getPathPrefix() {
        return pathPrefix;
    }

    public int getRoomTotal() {
        return roomTotal;
    }

    public List<RoomListBean> getRoomList() {
        return roomList;
    }

    public static class RoomListBean {

        private long userId;
        private long roomId;
        private String nickname;
        private String poster_path;
        private String poster_path_256;
        private int graspCount;
        /** 1 free, 2 in a game, anything else under maintenance. */
        private int dollMachineStatus;
        public int roomSource;
        public int screenType;

        public long getUserId() {
            return userId;
        }

        public long getRoomId() {
            return roomId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPoster_path() {
            return poster_path;
        }

        public void setPoster_path(String poster_path) {
            this.poster_path = poster_path;
        }

        public String getPoster_path_256() {
            return poster_path_256;
        }

        public void setPoster_path_256(String poster_path_256) {
            this.poster_path_256 = poster_path_256;
        }

        public int getGraspCount() {
            return graspCount;
        }

        public int getDollMachineStatus() {
            return dollMachineStatus;
        }
    }
}
