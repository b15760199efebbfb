/*
 * Reads two integers, order and diffCount, from the wrapped JSON into private fields; reset leaves
 * them unchanged.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;

import org.json.JSONObject;

public class RankDiffParser extends JsonBean {

	private int order;
	private int diffCount;

	public RankDiffParser(JSONObject jsonObj) {
		super(jsonObj);

	}

	public void parse() {
        order = getIntField("order");
        diffCount = getIntField("diffCount");
	}

	public void reset() {

	}
}
