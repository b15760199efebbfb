/*
 * Holds one tb_zm_crash row as getPendingCrashes fills it: id, report text, upload status and
 * creation time.
 */
package com.megvii.zhimasdk.crash;

/**
 * Crash 数据库的对象，每次收集的错误信息都是这样一个对象
 */
public class CrashRecord {
	private Integer id;
	private String crashInfo;
	/**
	 * 1 while pending; 2 after a soft delete by CrashDatabase.removeCrash.
	 */
	private Integer uploadStatus;
	/**
	 * Epoch milliseconds kept as text.
	 */
	private String createTime;

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCrashInfo() {
		return this.crashInfo;
	}

	public void setCrashInfo(String crashInfo) {
		this.crashInfo = crashInfo;
	}

	public Integer getUploadStatus() {
		return this.uploadStatus;
	}

	public void setUploadStatus(Integer uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public String getCreateTime() {
		return this.createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
