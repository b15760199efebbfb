/*
 * Holds a start time, a path, a progress and a total, written only through setters, with no
 * getters, range checks or derived values.
 */
package com.galmeto.meshow.room.struct;

public class RoomTag2 {
	
	private long startTime;
	
	private String path;
	
	private int progress;
	
	private int total;

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
