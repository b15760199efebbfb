package com.galmeto.meshow.room.struct;

/*
 * 红包礼物
 */
public class RedPacketGift {
	
	/**
	 * A plain holder with public fields; nothing here checks text, time or code.
	 */
	public String text;
	
	public long time;
	
	public int code;
	
}
