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

	// PK state of the room
	public long pkId;
	public int pkType;
	public int pkTimeLeft;
	public int totalTime;
	public int punishTime;
	public int punishTimeLeft;
	public String iconPrefix;
	public Badge firstUser;
	public Badge secondUser;
	public Badge thirdUser;
	public Badge firstBadge;
	public Badge secondBadge;
}
