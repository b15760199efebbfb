/*
 * Returns only the TagCode of a response, through parseTagCode, and keeps no parsed fields.
 */
package com.galmeto.kkcommon.parser;

public class SimpleParser extends BaseParser {

	@Override
	public long parse(String json) {
		return parseTagCode(json);
	}

	public void reset(){
		this.json = null;
	}

}
