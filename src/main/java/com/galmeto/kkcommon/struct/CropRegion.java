package com.galmeto.kkcommon.struct;

/**
 * A cropped area and the time range it covers.
 */
public class CropRegion {

	public long startTime;
	public long endTime;

	public int width;
	public int height;
	
	public int offsetX;
	public int offsetY;

	// PK rank result of the two sides
	public long firstUserId;
	public int firstRankDan;
	public int firstScoreChange;
	public long secondUserId;
	public int secondRankDan;
	public int secondScoreChange;
}
