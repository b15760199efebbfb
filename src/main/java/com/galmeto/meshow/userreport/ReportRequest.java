/*
 * Mutable holder for one report submission: the target's id and name, integer reason, type and
 * status codes, free-text content and an image URL. The getters and setters only store and return
 * these fields, with no checks.
 */
package com.galmeto.meshow.userreport;

public class ReportRequest {

	/**
	 * A primitive long, so it starts at 0 when never set, unlike ReportItem's boxed id, which can
	 * be null.
	 */
	private long targetId;
	private String targetName;
	private int reason;
	private int type;
	private String content;
	private String imageUrl;
	private int status;
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public long getTargetId() {
		return targetId;
	}

	public void setTargetId(long targetId) {
		this.targetId = targetId;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
