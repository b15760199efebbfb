/*
 * Reads actorId and code from the wrapped JSON into public fields when parse is called; onParsed
 * is an empty hook.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

public class ActorResultParser extends JsonBean {
	public int code;
	public long actorId;
	
	public ActorResultParser(JSONObject json) {
		super(json);
	}

	/**
	 * 用于解析JSON
	 */
	public void parse() {
		actorId = getLongField("actorId");
		code = getIntField("code");
	}

	public void onParsed() {
	}
}
