package com.galmeto.kkcommon.net.http.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.RankedItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of the task requests (task list, task reward, task completion): the user's tasks, how
 * many of them have a reward ready (status 1), and the coins a reward request paid out.
 */
public class TaskListParser extends com.galmeto.kkcommon.parser.TaskListParser {

    public TaskData taskData = new TaskData();
    /** Coins paid out by a reward request; 0 for the other requests. */
    public long reward;

    @Override
    public long parse(String jsonStr) {
        long rc = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tmp = json.getString("TagCode");
                rc = tmp != null ? Long.parseLong(tmp) : -1;
                String taskListStr = getString3("userTaskList");
                if (!TextUtils.isEmpty(taskListStr)) {
                    parseTasks(new JSONArray(taskListStr));
                }
                reward = getLong2("goldCoin");
                taskData.tasks = tasks;
                taskData.count = 0;
                if (tasks != null) {
                    for (RankedItem item : tasks) {
                        if (item.rank == 1) {
                            taskData.count++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }

    /**
     * Drops the parsed JSON. taskData is a new object so that the one already handed out in a
     * message keeps its values.
     */
    @Override
    public void clear() {
        super.clear();
        tasks = null;
        taskData = new TaskData();
        reward = 0;
    }

    public static class TaskData {
        /** Tasks whose reward is ready to be taken. */
        public int count;
        public ArrayList<RankedItem> tasks;
    }
}
