package com.galmeto.kkcommon.util;

/**
 * Remembers where the user entered the current room from: the entry name and the source type.
 * The room sets them; the room login message sends them as "enterFrom" and "from".
 */
public class SourceTracker {

    private static final SourceTracker instance = new SourceTracker();

    private String enterFrom = "";
    private int from;

    public static SourceTracker getInstance() {
        return instance;
    }

    public String getEnterFrom() {
        return enterFrom;
    }

    public void setEnterFrom(String enterFrom) {
        this.enterFrom = enterFrom;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
