/*
 * @Keep container for the whole gift catalog as one object: a version number, the URL prefix and
 * suffix set, the AllGiftInfo list, the GiftIconInfo list and a tag code, each behind a plain
 * getter and setter. The getters and setters hand over the same list and object references they
 * are given, without copying.
 */
package com.galmeto.kkcommon.room.gift;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class AllGiftAboutInfo {
	private int giftVersion;
    private AllGiftListResourceURL giftListResourceURL;
    private ArrayList<AllGiftInfo> giftList;
    private ArrayList<GiftIconInfo>  iconUrl;
    private int TagCode;

	public int getGiftVersion() {
		return giftVersion;
	}

	public void setGiftVersion(int giftVersion) {
		this.giftVersion = giftVersion;
	}

	public AllGiftListResourceURL getGiftListResourceURL() {
		return giftListResourceURL;
	}

	public void setGiftListResourceURL(AllGiftListResourceURL giftListResourceURL) {
		this.giftListResourceURL = giftListResourceURL;
	}

	public ArrayList<AllGiftInfo> getGiftList() {
		return giftList;
	}

	public void setGiftList(ArrayList<AllGiftInfo> giftList) {
		this.giftList = giftList;
	}

	public ArrayList<GiftIconInfo> getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(ArrayList<GiftIconInfo> iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getTagCode() {
		return TagCode;
	}

	public void setTagCode(int tagCode) {
		TagCode = tagCode;
	}
}
