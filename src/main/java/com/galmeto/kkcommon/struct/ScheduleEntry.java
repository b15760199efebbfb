package com.galmeto.kkcommon.struct;

/**
 * A PK of the room: its times and up to three sides.
 */
public class ScheduleEntry {

    /** The address prefix of the sides' portraits. */
    public String title;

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
