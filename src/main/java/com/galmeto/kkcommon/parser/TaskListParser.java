/*
 * Maps a JSON array of tasks to RankedItem objects. parse reads nothing and returns 0. The work is
 * done in the protected parseTasks, which fills tasks from an array passed in by its caller.
 */
package com.galmeto.kkcommon.parser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.struct.RankedItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 得到任务奖励数据
 */
public class TaskListParser extends BaseParser {

	/**
	 * Null until parseTasks gets a non-empty array, and each such call replaces the list.
	 */
	public ArrayList<RankedItem> tasks ;

	@Override
	public long parse(String jsonStr) {
		return 0;
	}


	protected void parseTasks(JSONArray tasksArray) {
		if (tasksArray == null||tasksArray.length()<=0)
			return;
		try {
			tasks = new ArrayList<RankedItem>();
			int len = tasksArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject obj = tasksArray.getJSONObject(i);
				if (obj != null) {
					RankedItem item = new RankedItem();
					// RankedItem fields are reused: rank holds status, count the gold coins, index
					// versionCode, style finishTimes and flag times. Missing keys give 0 or an
					// empty string.
					item.id = obj.optLong("taskId");
					item.rank = obj.optInt("status");
					item.name = obj.optString("taskdesc");
					item.description = obj.optString("taskReward");
					item.count = obj.optInt("getGoldCoin");
					item.index = obj.optInt("versionCode");
					item.style = obj.optInt("finishTimes");
					item.flag = obj.optInt("times");
					tasks.add(item);
				}
			}
		} catch (Exception e) {
			// A failure part-way keeps the items added before it.
			ThrowableExtension.printStackTrace(e);
		}
	}

}
