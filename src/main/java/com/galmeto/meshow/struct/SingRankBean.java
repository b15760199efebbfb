package com.galmeto.meshow.struct;

public class SingRankBean {
    public static class RoomListBean {
        public static class MusicTop3Bean {
        }
    }
}
