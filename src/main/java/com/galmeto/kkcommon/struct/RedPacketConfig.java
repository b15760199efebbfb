package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.List;

/**
 * The red packet limits and choices.
 */
public class RedPacketConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	public long amount;
	public List<Integer> amountList;
	public int boxMoney;
	public int hornDelay;
	public int limitLevel;
	public long maxCoffers;
	public int maxCount;
	public int maxDelay;
	public long maxMoney;
	public int minCount;
	public int minDelay;
	public int minRichLevel;
	public long timeLag;
	public long validTime;
}
