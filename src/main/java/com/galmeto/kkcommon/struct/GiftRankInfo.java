package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * A gift star rank entry: the gift, the actor holding the rank and the rank itself.
 */
public class GiftRankInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int giftId;
	public String giftName;
	public String giftPic;
	public int giftWorth;
	public int giftCount;
	public int giftLevel;
	public String androidIcon;
	public long userId;
	public long roomId;
	public String nickname;
	public String posterPath;
	public int actorLevel;
	public int liveType;
	public int onlineCount;
	public int roomSource;
	public int screenType;
	public int ranking;
	public int total;
	public int needMore;
}
