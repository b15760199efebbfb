package com.galmeto.nativegame.clawdoll;

import android.content.Context;

import com.galmeto.kkcommon.net.parser.base.BaseJsonParser;
import com.galmeto.kkcommon.net.parser.base.Parser;
import com.galmeto.kkcommon.net.task.BaseHttpTask;
import com.galmeto.kkcommon.net.task.HttpTaskListener;
import com.galmeto.kkcommon.net.task.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ClawDollGame extends BaseHttpTask {

	/**
	 * 解析返回中的 gameMoney
	 */
	public static class ClawDollInfo extends BaseJsonParser {
		long gameMoney;
		
		public long getTaskType(){
			return gameMoney;
		}

		@Override
		public long parse(String object) {
			long result = super.parse(object);
			try {
				JSONObject jObj = new JSONObject(object);
				gameMoney = jObj.optLong("gameMoney");
			} catch (JSONException e) { e.printStackTrace(); }
			return result;
		}

	}

	public ClawDollGame(Context context, HttpTaskListener listener) {
		super(context, listener);
	}


	@Override
	public String getUrl() {
		return UrlConfig.getSignInfoUrl();
	}


	public ClawDollInfo createInfo() {
		return new ClawDollInfo();
	}

	@Override
	public int getId() {
		return 51030104;
	}


	@Override
	public Parser createResult() {
		return createInfo();
	}



}
