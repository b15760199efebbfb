package com.galmeto.kkcommon.struct;

/**
 * A time range that carries up to three badges.
 */
public class ScheduleEntry {

    public long startTime;
    public long endTime;

    public Badge primary;
    public Badge secondary;
    public Badge tertiary;

    public String title;

    public long createTime;
    public long updateTime;
    public long fileSize;

    public int status;
}
