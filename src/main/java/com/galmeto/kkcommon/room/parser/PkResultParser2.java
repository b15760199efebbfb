/*
 * Reads pkId from the wrapped JSON when parse is called; afterParse is an empty hook.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

public class PkResultParser2 extends JsonBean {

	public long pkId;

	public PkResultParser2(JSONObject json) {
		super(json);
	}

	/**
	 * 用于解析JSON
	 */
	public void parse() {
		pkId = getLongField("pkId");
	}

	public void afterParse() {
	}

}
