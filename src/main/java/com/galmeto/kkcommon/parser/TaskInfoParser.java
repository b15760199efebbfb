/*
 * Parses task info: when TagCode is present it reads the user task list through the inherited
 * parseTasks, two check-in entries through parseCheckIn with the id matching each key, and
 * goldCoin. The steps run in that order, so a failure in one skips the ones after it, goldCoin
 * included, while the parsed code is still returned.
 */
package com.galmeto.kkcommon.parser;

import com.galmeto.kkcommon.struct.RankedItem;

import java.util.ArrayList;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskInfoParser extends CheckInParser {
    @Override
    public long parse(String jasonStr) {
        long tag = -1;
        try {
            json = new JSONObject(jasonStr);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                tag = tagCode != null ? Long.parseLong(tagCode) : -1;
                String taskListStr = getString3("userTaskList");
                // A missing or empty userTaskList skips task parsing and leaves statusList as it
                // was.
                if (!TextUtils.isEmpty(taskListStr)) {
                    JSONArray taskArray = new JSONArray(taskListStr);
                    parseUserTasks(taskArray);
                }
                String checkIn_10000027_info = getString3("checkIn_10000027_info");
                if (!TextUtils.isEmpty(checkIn_10000027_info)) {
                    checkIn10000027 = parseCheckIn(new JSONObject(checkIn_10000027_info), 10000027L);
                }
                String checkIn_10000028_info = getString3("checkIn_10000028_info");
                if (!TextUtils.isEmpty(checkIn_10000028_info)) {
                    checkIn10000028 = parseCheckIn(new JSONObject(checkIn_10000028_info), 10000028L);
                }
                goldCoin = getLong2("goldCoin");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }

    public long goldCoin;

    /** The parsed task list (the same list as tasks). */
    public ArrayList<RankedItem> statusList;

    /**
     * statusList is assigned only after parseTasks has run, so it points to whatever list
     * parseTasks left in tasks.
     */
    protected void parseUserTasks(JSONArray taskArray) {
        parseTasks(taskArray);
        statusList = tasks;
    }
}
