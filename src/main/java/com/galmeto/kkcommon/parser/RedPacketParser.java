/*
 * Reads a red packet money amount from a response, returning TagCode, or -1 when it is missing,
 * empty or the JSON is malformed.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketParser extends BaseParser
{
	private final String tag = "SendRedPacketParser";
	private final String moneyKey = "money";
	private long money;

	public RedPacketParser()
	{
	}

	/**
	 * getLeftMoney and getMoney return the same field.
	 */
	public long getLeftMoney()
	{
		return money;
	}

	public long getMoney()
	{
		return money;
	}

	@Override
	public long parse(String jsonString)
	{
		DebugLog.info(tag, "jsonStr->" + jsonString);
		long ret = -1;
		try
		{
			json = new JSONObject(jsonString);
			if (json.has("TagCode"))
			{
				String tagcode = getString3("TagCode");
				ret = !TextUtils.isEmpty(tagcode) ? Long.parseLong(tagcode) : -1;
				// money is read only on success, so a failed call keeps the previous amount.
				if (ret == 0)
				{
					money = getLong2(moneyKey);
				}
			}
		}
		catch (JSONException e)
		{
			// Only JSONException is caught here; a non-numeric TagCode raises
			// NumberFormatException to the caller.
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

}
