package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.struct.UserMedal;
import java.util.ArrayList;

/**
 * A user of a room rank list: name, portrait, level, gender, total value and medals.
 */
public class RoomUserInfo {
    public long userId;
    public String nickname;
    public String portrait;
    public int level;
    public long total;
    public int gender;
    private ArrayList<UserMedal> medals;

    public ArrayList<UserMedal> getMedals() {
        return medals;
    }

    public void setMedals(ArrayList<UserMedal> medals) {
        this.medals = medals;
    }
}
