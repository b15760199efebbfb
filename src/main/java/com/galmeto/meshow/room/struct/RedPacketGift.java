package com.galmeto.meshow.room.struct;

/*
 * 红包礼物
 */
public class RedPacketGift {
	
	/**
	 * A plain holder with public fields; nothing here checks the id, name or price.
	 */
	public int giftId;
	
	public String giftName;
	
	public long price;
	
}
