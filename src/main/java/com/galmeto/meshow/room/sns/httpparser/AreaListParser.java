/*
 * Turns a JSON area list into TaskInfo entries appended to the public areas list, and returns the
 * numeric TagCode, or -1 when TagCode is missing. Each area object maps its id, name, added count
 * and total onto the task id, name, progress and max progress of a TaskInfo. For example,
 * {"areaId":3,"add":2,"total":5} becomes a task with id 3 and progress 2 of 5.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.struct.TaskInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析区域列表
 */
public class AreaListParser extends BaseParser {

	private final String areaListKey = "areaList";
	private final String areaIdKey = "areaId";
	private final String areaNameKey = "area";
	private final String addKey = "add";
	private final String totalKey = "total";

	public ArrayList<TaskInfo> areas;

	public AreaListParser() {
		areas = new ArrayList<TaskInfo>();
	}

	@Override
	public long parse(String json1) {
		long rc = -1;
		try {
			TaskInfo area;
			json = new JSONObject(json1);
			if (json.has("TagCode")) {
				String tagCode = json.getString("TagCode");
				if (tagCode != null) {
					rc = Long.parseLong(tagCode);
				}
				// Entries are read only for code 0; any other code returns with areas untouched.
				if (rc == 0) {
					if (json.has(areaListKey)) {
						JSONArray array = json.getJSONArray(areaListKey);
						for (int i = 0; i < array.length(); i++) {
							JSONObject jso = array.getJSONObject(i);
							area = new TaskInfo();
							area.setTaskId(readInt(jso, areaIdKey));
							area.setTaskName(readString(jso, areaNameKey));
							area.setProgress(readInt(jso, addKey));
							area.setMaxProgress(readInt(jso, totalKey));
							// parse never clears the list, so entries accumulate across calls.
							areas.add(area);
						}
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return rc;
	}

	/**
	 * Empties the list and then sets areas to null.
	 */
	public void clearAreas() {
		areas.clear();
		areas = null;
	}

}
