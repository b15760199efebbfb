package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.struct.RoomNode;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A channel (plate) of the hall: its place, type, title, icon, counts, how its rooms are fetched (cdnState: 0 API, 1 CDN page present, 2 CDN page to fetch) and the rooms shown.
 */
public class RoomSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    private int position;
    private int type;
    private String title;
    private int cdnState;
    private String icon;
    private int roomTotal;
    private int liveTotal;
    private int id;
    private ArrayList<RoomNode> rankList = new ArrayList<RoomNode>();

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCdnState() {
        return cdnState;
    }

    public void setCdnState(int cdnState) {
        this.cdnState = cdnState;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setRoomTotal(int roomTotal) {
        this.roomTotal = roomTotal;
    }

    public void setLiveTotal(int liveTotal) {
        this.liveTotal = liveTotal;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<RoomNode> getRankList() {
        return rankList;
    }

    public void setRankList(ArrayList<RoomNode> rankList) {
        this.rankList = rankList;
    }
}
