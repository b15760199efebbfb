package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.struct.RoomNode;
import java.util.ArrayList;

/**
 * A room contributor of a list page: name, avatar, contribution and the rooms given to.
 */
public class RoomContributorInfo {
    public String name;
    public String avatarUrl;
    public long contribution;
    public long userId;
    public ArrayList<RoomNode> gifts;
}
