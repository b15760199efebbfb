/*
 * One page that is open between startTime and endTime, with its title, button text, H5 link,
 * pageImgAndr image and video address. All fields are private behind plain getters and setters.
 * @Keep marks the class to be retained when code is shrunk.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

@Keep
public class OpenPageBean {

	/**
	 * 页面的唯一标示
	 */
	private int pageId;

	/**
	 * 开放时间的开始时间
	 */
	private long startTime;

	/**
	 * 开放时间的结束时间
	 */
	private long endTime;

	/**
	 * 页面的标题描述
	 */
	private String pageTitle;

	/**
	 * 按钮配文
	 */
	private String buttonWord;

	/**
	 * h5链接地址
	 */
	private String linkH5Addr;

	/**
	 * 图片地址
	 */
	private String pageImgAndr;

	/**
	 * 视频链接地址
	 */
	private String pageVideo;

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Setters store values as given; nothing here checks that startTime comes before endTime.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public String getButtonWord() {
		return buttonWord;
	}

	public void setButtonWord(String buttonWord) {
		this.buttonWord = buttonWord;
	}

	public String getLinkH5Addr() {
		return linkH5Addr;
	}

	public void setLinkH5Addr(String linkH5Addr) {
		this.linkH5Addr = linkH5Addr;
	}

	public String getPageImgAndr() {
		return pageImgAndr;
	}

	public void setPageImgAndr(String pageImgAndr) {
		this.pageImgAndr = pageImgAndr;
	}

	public String getPageVideo() {
		return pageVideo;
	}

	public void setPageVideo(String pageVideo) {
		this.pageVideo = pageVideo;
	}

}
