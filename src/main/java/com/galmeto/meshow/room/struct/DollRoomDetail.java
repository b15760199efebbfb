package com.galmeto.meshow.room.struct;

import java.io.Serializable;

/**
 * A doll-machine room, read with Gson.
 */
public class DollRoomDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    public String dollDesc;
    public String dollPictureUrl;
    public int price;
    public int dollMachineStatus;  // 0 idle
    public long userId;  // player now at the machine
    public String nickName;
    public String portrait;
}
