/*
 * Describes an HTTP request for the shared foreground task framework. getUrl, getId and
 * createResult supply the address, a fixed numeric id and a fresh ClawDollInfo. ClawDollInfo reads
 * a status code and the gameMoney field from the JSON reply, and the ResultCallback is typed on
 * that parser.
 */
package com.galmeto.nativegame.clawdoll;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ClawDollGame extends ForegroundHttpTask<ClawDollGame.ClawDollInfo> {

	/**
	 * 解析返回中的 gameMoney
	 */
	public static class ClawDollInfo extends BaseParser {
		long gameMoney;
		
		public long getGameMoney(){
			return gameMoney;
		}

		@Override
		public long parse(String object) {
			// The code from parseTagCode is returned even if JSON parsing fails. optLong yields 0
			// when gameMoney is missing, and a parse error leaves the field at its previous value.
			long result = parseTagCode(object);
			try {
				JSONObject jObj = new JSONObject(object);
				gameMoney = jObj.optLong("gameMoney");
			} catch (JSONException e) { e.printStackTrace(); }
			return result;
		}

	}

	public ClawDollGame(Context context, ResultCallback<ClawDollInfo> listener) {
		super(context, listener);
	}


	@Override
	public String getUrl() {
		return ApiUrls.getSignInfoUrl();
	}


	public ClawDollInfo createInfo() {
		return new ClawDollInfo();
	}

	@Override
	public int getId() {
		return 51030104;
	}


	@Override
	public ClawDollInfo createResult() {
		return createInfo();
	}



}
