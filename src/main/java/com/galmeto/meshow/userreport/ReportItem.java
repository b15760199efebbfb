/*
 * Holds one row of the report-result list: an id, a name, and result, start and end text.
 * UserReportResult shows the id and name together as name(id) and hides each text field that is
 * empty.
 */
package com.galmeto.meshow.userreport;

public class ReportItem {

	/**
	 * A boxed Long, so an unset id can be null, and string concatenation then prints it as null
	 * inside the name(id) label.
	 */
	private Long id;
	private String name;
	private String result;
	private String startTime;
	private String endTime;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
}
