package com.galmeto.meshow.struct;

public class SingleSingRankBean {
    public static class RoomListBean {
    }
}
