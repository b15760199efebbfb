package com.galmeto.meshow.room.struct;

/**
 * A game of the game list: how it is shown, where it is downloaded and how it is started.
 */
public class GameInfo {
    private int recommendType;
    private int roomSource;
    private int type;
    private int onlineCount;
    private int supportVersion;
    private String downloadUrl;
    private String name;
    private String icon;
    private String packageName;
    private String startName;
    private String description;

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    public void setRoomSource(int roomSource) {
        this.roomSource = roomSource;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public void setSupportVersion(int supportVersion) {
        this.supportVersion = supportVersion;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
