/*
 * Extracts the leftMoney balance from a message; optLong makes a missing or non-numeric value read
 * as 0.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

public class BalanceParser extends JsonBean
{
	private long leftMoney;
	
	public BalanceParser(JSONObject json)
	{
		super(json);		
	}

	public void reset()
	{
	}
	
	public void parse()
	{
		leftMoney = json.optLong("leftMoney");
	}

	public long getLeftMoney() {
		return leftMoney;
	}
}
