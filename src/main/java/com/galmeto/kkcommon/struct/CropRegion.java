package com.galmeto.kkcommon.struct;

/**
 * PK rank result of the two sides.
 */
public class CropRegion {

	public long firstUserId;
	public int firstRankDan;
	public int firstScoreChange;
	public long secondUserId;
	public int secondRankDan;
	public int secondScoreChange;
}
