/*
 * Reads a dance result from a JSON response into fields exposed by getters: the ranking, whether a
 * personal record was beaten and the percentage of others surpassed. parse returns 0 once the JSON
 * is read and -1 for an empty input or malformed JSON; no TagCode is checked.
 */
package com.galmeto.kkcommon.parser;

import com.ta.utdid2.android.utils.StringUtils;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDanceReadyDataParser extends BaseParser 
{
	private static final String TAG = GetDanceReadyDataParser.class.getSimpleName();

	private String rankingKey = "ranking";			//排名
	private String newRecordKey = "newRecord";		//是否超越自己的记录
	private String percentageKey = "percentage";	//超过多少人的百分比
	
	private int ranking;							//排名
	private boolean newRecord;						//是否超越自己的记录
	private String percentage;						//超过多少人的百分比
	
	public int getRanking() {
		return ranking;
	}
	
	public boolean isNewRecord() {
		return newRecord;
	}

	public String getPercentage() {
		return percentage;
	}

	public GetDanceReadyDataParser() 
	{
	}
	
	@Override
	public long parse(String jsonString) 
	{
		DebugLog.debug("GetDanceReadyDataParser", "jsonStr:" + jsonString);
		
		long ret = -1;
		
		if(!StringUtils.isEmpty(jsonString))
		{
			try 
			{
				json = new JSONObject(jsonString);
				
				// Each key is optional; a missing one leaves the field at its value from the
				// previous parse, or at the default on a fresh parser.
				if(json.has(rankingKey))
					ranking = getInt2(rankingKey);
				
				if(json.has(newRecordKey))
					newRecord = getBoolean(newRecordKey);
				
				if(json.has(percentageKey))
					percentage = getString3(percentageKey);
				
				ret = 0;
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		return ret;
	}
	
}
