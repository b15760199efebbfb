package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * The data of a user report. The fields are reused: timestamp is the target user id, title the
 * target nickname, type the report tag, level the report type, startTime the room id, endTime the
 * news id, summary the reason and detail the evidence urls.
 */
public class RecordInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int type;
	public long level;
	public long timestamp;
	public long startTime;
	public long endTime;
	public String title;
	public String summary;
	public String detail;

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public long getLevel() { return level; }
	public void setLevel(long level) { this.level = level; }
	public void setReportType(int reportType) { this.level = reportType; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public long getStartTime() { return startTime; }
	public void setStartTime(long startTime) { this.startTime = startTime; }
	public long getEndTime() { return endTime; }
	public void setEndTime(long endTime) { this.endTime = endTime; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	/** The reason code, sent as the report reason. */
	public void setTitle(int reason) { this.summary = String.valueOf(reason); }
	public String getSummary() { return summary; }
	public void setSummary(String summary) { this.summary = summary; }
	public String getDetail() { return detail; }
	public void setDetail(String detail) { this.detail = detail; }
}
