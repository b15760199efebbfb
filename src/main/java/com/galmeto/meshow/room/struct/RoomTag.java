package com.galmeto.meshow.room.struct;

/**
 * A song of a room's song list: id (key), singer (label), price (timestamp) and song name (color).
 */
public class RoomTag {
    private String key;
    private String label;
    private long timestamp;
    private String color;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
