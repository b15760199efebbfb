/*
 * Copies four live statistics into one reusable CloneableState, which getStats returns as null
 * until the first parse().
 */
package com.galmeto.kkcommon.room.parser;

import com.galmeto.kkcommon.struct.CloneableState;

import org.json.JSONObject;

public class LiveStatParser extends JsonBean
{
	public CloneableState getStats()
    {
		return stats;
	}

	public LiveStatParser(JSONObject json)
    {
		super(json);
	}

	private CloneableState stats;

	public void parse()
	{
		// Created once and reused, so each parse() overwrites the same instance that getStats
		// handed out earlier.
		if (stats == null)
		{
			stats = new CloneableState();
		}
		stats.sequence = getLongField("liveTime");
		stats.width = getIntField("topFacadeCount");
		stats.height = getIntField("liveEarnTotal");
		stats.rotation = getIntField("newFansCount");
	}

}
