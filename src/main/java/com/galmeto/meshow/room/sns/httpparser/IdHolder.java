/*
 * Holds a single long id given at construction, as a SimpleParser.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.SimpleParser;

public class IdHolder extends SimpleParser {
	public long id;

	public IdHolder(long id) {
		this.id = 0;
		this.id = id;
	}
}
