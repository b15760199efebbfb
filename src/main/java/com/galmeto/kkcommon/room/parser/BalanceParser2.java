/*
 * Reads the leftMoney balance from the wrapped JSON when parse is called.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

public class BalanceParser2 extends JsonBean {
	private long leftMoney;

	public BalanceParser2(JSONObject json) {
		super(json);
	}

	public void parse() {
		// Uses optLong directly on the JSON, so a missing or non-numeric leftMoney gives 0.
		leftMoney = json.optLong("leftMoney");
	}

	public long getLeftMoney() {
		return leftMoney;
	}
	
}
