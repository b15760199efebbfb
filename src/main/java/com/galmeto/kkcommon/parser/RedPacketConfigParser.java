/*
 * Parses the red packet settings response into one RedPacketConfig. When TagCode is RESULT_OK, it
 * copies the numeric limits and turns the amountList array into a list of integers. Any JSON error
 * makes parse return -1.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.RedPacketConfig;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketConfigParser extends BaseParser {
	@Override
	public long parse(String json) {
		long tag = -1;

		DebugLog.info(this.tag, "jsonStr->" + json);
		try {
			this.json = new JSONObject(json);

			if (this.json.has(tagCodeKey)) {
				String tagCodeStr = getString(tagCodeKey);

				// An empty TagCode gives -1. A non-numeric one throws NumberFormatException, which
				// the JSONException handler does not catch.
				tag = (!TextUtils.isEmpty(tagCodeStr)) ? Long.parseLong(tagCodeStr) : -1;
			}
			
			// The config is filled only on success. Otherwise it keeps the values of an earlier
			// parse or its defaults.
			if (tag == RESULT_OK) {
				config.amount = getLong(amountKey);
				config.minCount = getInt(minCountKey);
				config.maxCount = getInt(maxCountKey);
				config.maxMoney = getLong(maxMoneyKey);
				config.validTime = getLong(validTimeKey);
				config.timeLag = getLong(timelagKey);
				config.minRichLevel = getInt(minRichLevelKey);
				config.maxCoffers = getLong(maxCoffersKey);
				
				// optString gives the array's JSON text, such as "[10,20]", which parseAmountList
				// reparses.
				String amountListJsonStr = getString(amountListKey);
				config.amountList = parseAmountList(amountListJsonStr);
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Fields assigned before the failing step, such as amount when amountList is
			// malformed, keep their new values.
			tag = -1;
		}

		return tag;
	}

	public RedPacketConfig getConfig() {
		return config;
	}



	/**
	 * A null or empty string gives an empty list, never null.
	 */
	private List<Integer> parseAmountList(String amountListJsonStr) throws JSONException {
		List<Integer> list = new ArrayList<>();
		if (amountListJsonStr != null && !TextUtils.isEmpty(amountListJsonStr)) {
			JSONArray jsonarray = new JSONArray(amountListJsonStr);
			for (int i = 0; i < jsonarray.length(); i++) {
				// Each element may be a number or a numeric string, such as [10,20] or ["10","20"].
				// Any other element throws JSONException.
				list.add(jsonarray.getInt(i));
			}
		}
		return list;
	}

	/**
	 * Log tag for DebugLog.
	 */
	final String tag = "RedPacketConfigParser";
	private final String amountKey = "amount";
	private final String minCountKey = "minCount";
	private final String maxCountKey = "maxCount";
	private final String maxMoneyKey = "maxMoney";
	private final String validTimeKey = "validTime";
	private final String timelagKey = "timelag";
	private final String minRichLevelKey = "minRichLevel";
	private final String maxCoffersKey = "maxCoffers";
	private final String amountListKey = "amountList";


	private RedPacketConfig config = new RedPacketConfig();

}
