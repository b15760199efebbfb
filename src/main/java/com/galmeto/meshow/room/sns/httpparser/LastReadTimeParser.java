package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

/**
 * Reads the time of the last read; any non-zero TagCode is returned unchanged.
 */
public class LastReadTimeParser extends BaseParser{
	public long lastReadTime;
	@Override
	public long parse(String jsonString) {
		long tag=-1;
		try{
			json=new JSONObject(jsonString);
			if(json.has("TagCode")){
				String strTagCode=json.getString("TagCode");
				tag = (strTagCode != null ? Long.parseLong(strTagCode) : -1);
				if (tag != 0) {
                    return tag;
                }
				if(json.has("lastReadTime")){
					lastReadTime=json.optLong("lastReadTime");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reports -1 when TagCode is missing or parsing fails, so callers can tell those
		// cases from success.
		return tag;
	}

}
