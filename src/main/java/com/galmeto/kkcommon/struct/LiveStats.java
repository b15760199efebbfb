package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A check-in / seat statistics entry.
 */
public class LiveStats implements Serializable {
	private static final long serialVersionUID = 1L;

	public int count;
	public int level;
	public int score;
	public ArrayList<Integer> seatIds;
	public long timestamp;
	public ArrayList<Integer> userIds;
}
