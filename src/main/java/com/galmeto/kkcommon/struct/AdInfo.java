package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * An ad, banner or activity entry: its image, link and share data.
 */
public class AdInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int activityId;
	public String activityUrl;
	public int adId;
	public int bannerId;
	public String bannerPath;
	public String bannerTitle;
	public String content;
	public long id;
	public String imageUrl;
	public int isFirstCharge;
	public String linkPath;
	public String linkUrl;
	public String name;
	public long roomId;
	public String shareContent;
	public String shareImageUrl;
	public String shareUrl;
	public String thumbUrl;
	public String title;
	public String topMobileUrl;
	public String topUrl;
	public String url;
	public boolean active;

	public boolean isActive() { return active; }
}
