/*
 * Holds one tracked event from the moment StatService queues it until it is written to the
 * database.
 */
package com.galmeto.statistics;

/**
 * 
 * 统计记录
 */
public class StatRecord {

	private String eventValue; // 用户行为动作
	private String name; // 用户行为所在页面
	private String remark; // 用户行为备注
	private String issueTime; // 触发时间
	/**
	 * Despite its comment's wording, this carries the user id; saveRecord falls back to the
	 * service's current user id when it is 0 or less.
	 */
	private long time; // 用户id
	private String workId;
	private String roomId;//直播间ID
	private int appId;
	/**
	 * Has no setter, so nothing outside this class can assign it and it reads null here.
	 */
	private String sessionIdValue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEventValue() {
		return eventValue;
	}

	public void setEventValue(String eventValue) {
		this.eventValue = eventValue;
	}

	public String getWorkId() {
		return workId;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getIssueTime() {
		return issueTime;
	}

	public void setIssueTime(String issueTime) {
		this.issueTime = issueTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSessionIdValue() {
		return sessionIdValue;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

}
