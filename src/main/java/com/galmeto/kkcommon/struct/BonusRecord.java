package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of BonusRecord.
 */
public class BonusRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int TYPE_ACTIVE = 0;
	public static final int TYPE_DAY = 0;
	public static final int TYPE_FRIEND_REBATE = 0;
	public static final int TYPE_INVITE = 0;
	public static final int TYPE_PAY = 0;
	public static final int TYPE_SHARE = 0;
	public static final int TYPE_WITHDRAW = 0;
	public String addTime;
	public int amount;
	public String time;
	public int type;
}
