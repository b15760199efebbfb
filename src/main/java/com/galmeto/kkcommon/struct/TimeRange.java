package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of TimeRange.
 */
public class TimeRange implements Serializable {
	private static final long serialVersionUID = 1L;

	public long endTime;
	public int pageLimit;
	public int startIndex;
	public long startTime;
}
