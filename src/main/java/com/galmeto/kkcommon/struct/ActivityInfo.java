package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * A PK result entry of one side: its user, score (status), combo (priority) and rank.
 */
public class ActivityInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public long activityId;
	public int hitTimes;
	public boolean newRecord;
	public String percentage;
	public int pkTotal;
	public int priority;
	public int rank;
	public int sortOrder;
	public int status;
	public String title;
	public long userId;
	public boolean visible;
}
