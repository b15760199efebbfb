package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of PkInfo.
 */
public class PkInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int currentStage;
	public UserBrief hostUser;
	public int leftTime;
	public long musicId;
	public UserBrief opponent;
	public int pKingDuration;
	public long pkId;
	public int pkMode;
	public int pkState;
	public int pkType;
	public int punishDuration;
	public int readyStageDuration;
	public UserBrief sourceTeam;
	public UserBrief targetTeam;
}
