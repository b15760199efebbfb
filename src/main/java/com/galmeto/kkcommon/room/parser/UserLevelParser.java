/*
 * Reads a user's level fields into public fields. When a propList array is present, it reduces
 * that array to propTotal through CommonUtil.getCodeFromArray.
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLevelParser extends JsonBean
{
	public long userId;
	public String nickname;
	public int actorLevel;
	public int richLevel;
	public int nextActorLevel;
	public long need;
	public int propTotal;
	
	public UserLevelParser(JSONObject json)
	{
		super(json);
	}

	public void parse()
	{
		userId = getLongField("userId");
		nickname = getStringField("nickname");
		actorLevel = getIntField("actorLevel");
		richLevel = getIntField("richLevel");
		nextActorLevel = getIntField("nextActorLevel");
		need = getLongField("need");
		// An empty propList returns early, leaving propTotal at its earlier value, which is 0 on a
		// new parser.
		if(json.has("propList")){
			String propListStr = getStringField("propList");
			if(TextUtils.isEmpty(propListStr)){
				return;
			}
			JSONArray propArray = null;
			try
            {
                propArray = new JSONArray(propListStr);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            propTotal = CommonUtil.getCodeFromArray(propArray);
		}
	}

	/**
	 * Drops the source JSON, so it must come after parse(), which reads it.
	 */
	public void clear() {
		json = null;
	}

}
