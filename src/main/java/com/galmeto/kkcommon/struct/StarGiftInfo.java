package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of StarGiftInfo.
 */
public class StarGiftInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String giftName;
	public String iconUrl;
	public int receiveCount;
	public int targetCount;
	public int weekRank;
}
