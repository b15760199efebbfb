/*
 * Reads the pmc value, with optInt giving 0 when it is missing or not numeric.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

public class PmcParser extends JsonBean
{
	public PmcParser(JSONObject json)
	{
		super(json);		
	}
	
	private int pmc;
	
	public void parse()
	{
		pmc = json.optInt("pmc");
	}
	
}
