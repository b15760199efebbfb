package com.galmeto.meshow.struct;

public class DollRoomBean {
    public static class RoomListBean {
    }
}
