/*
 * Generic parser for responses whose payload sits under one key that the subclass names through
 * getKey. parse returns the TagCode, or -1 when it is absent or not a number, and stores the raw
 * value under the key for getValue and getData.
 */
package com.galmeto.kkcommon.parser;

import org.json.JSONObject;

public abstract class KeyedParser<V> extends BaseParser
{
	V data;

	@SuppressWarnings("unchecked")
	@Override
	public long parse(String jsonString)
	{
		long ret = -1;
		try
		{
			JSONObject object = new JSONObject(jsonString);
			String tagcode;
			if (object.has("TagCode") && (tagcode = object.getString("TagCode")) != null)
			{
				ret = Long.parseLong(tagcode);
			}
			else
			{
				ret = -1;
			}
			// The cast is unchecked, so a type mismatch surfaces only where the caller uses the
			// value; opt stores null for a missing key.
			data = (V) object.opt(getKey());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public long getCode()
	{
		return super.getCode();
	}

	public V getValue()
	{
		return data;
	}

	public V getData()
	{
		return data;
	}

	public abstract String getKey();
}
