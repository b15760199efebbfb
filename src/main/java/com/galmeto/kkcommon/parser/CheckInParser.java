/*
 * Reads a check-in reply. After a numeric TagCode it parses the task list through the inherited
 * parseTasks, then two fixed check-in blocks, ids 10000027 and 10000028, each into a LiveStats
 * through parseCheckIn. A nested section is read only when TagCode exists and its text is
 * non-empty, so an absent section leaves its field null. Errors are logged and the code reached so
 * far is returned, which is -1 if TagCode was missing or unreadable.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.galmeto.kkcommon.struct.LiveStats;
import com.galmeto.kkcommon.struct.RankedItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckInParser extends TaskListParser {
    /**
     * Filled from checkIn_10000027_info; its timestamp field carries the id 10000027 rather than a
     * time.
     */
    public LiveStats checkIn10000027;
    public LiveStats checkIn10000028;
    /** The parsed task list (the same list as tasks). */
    public ArrayList<RankedItem> items;

    @Override
    public long parse(String data) {
        long code = -1L;
        try {
            json = new JSONObject(data);
            if (json.has("TagCode")) {
                String strCode = json.getString("TagCode");
                if (strCode != null) {
                    code = Long.parseLong(strCode);
                }
                // 任务列表
                String userTaskList = getString3("userTaskList");
                if (!TextUtils.isEmpty(userTaskList)) {
                    parseTasks(new JSONArray(userTaskList));
                    // items takes the list held in the inherited tasks field after parseTasks, so
                    // both names point to one list.
                    items = tasks;
                }
                String checkInInfo = getString3("checkIn_10000027_info");
                if (!TextUtils.isEmpty(checkInInfo)) {
                    checkIn10000027 = parseCheckIn(new JSONObject(checkInInfo), 10000027L);
                }
                checkInInfo = getString3("checkIn_10000028_info");
                if (!TextUtils.isEmpty(checkInInfo)) {
                    checkIn10000028 = parseCheckIn(new JSONObject(checkInInfo), 10000028L);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return code;
    }

    /**
     * Maps one check-in object onto LiveStats fields: reward values go into seatIds, signed-in day
     * numbers into userIds, checkedDays into count, indexDay into level and the check-in id into
     * timestamp. A null argument gives null. If an exception is thrown part way, it is logged and
     * the partly filled object is still returned, without the fields that come after the failure.
     */
    protected LiveStats parseCheckIn(JSONObject json, long checkInId) {
        LiveStats liveStats = null;
        if (json != null) {
            liveStats = new LiveStats();
            try {
                String checkinReward = json.optString("checkinReward");// 签到奖励
                if (!TextUtils.isEmpty(checkinReward)) {
                    JSONArray jsonArray = new JSONArray(checkinReward);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        ArrayList<Integer> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            if (item != null) {
                                Iterator<String> iterator = item.keys();
                                if (iterator != null) {
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        // Keys are day numbers that start at 1 and map to list
                                        // positions; a key of 0 or less is dropped. Take
                                        // {"2":20,"1":10} read in that order: 20 is appended to
                                        // give [20], then index 0 is below size 1, so 10 is
                                        // inserted in front to give [10,20]. A non-numeric key
                                        // throws and jumps to the catch, so seatIds and every
                                        // later field stay unset.
                                        int index = Integer.valueOf(key) - 1;
                                        if (index > -1) {
                                            if (index < list.size()) {
                                                list.add(index, item.optInt(key));
                                            } else {
                                                list.add(item.optInt(key));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        liveStats.seatIds = list;
                    }
                }
                String signInDays = json.optString("signInDays");// 签到日期
                if (!TextUtils.isEmpty(signInDays)) {
                    JSONArray jsonArray = new JSONArray(signInDays);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        ArrayList<Integer> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(jsonArray.optInt(i));
                        }
                        liveStats.userIds = list;
                    }
                }
                // optInt yields 0 when these keys are absent.
                liveStats.count = json.optInt("checkedDays");// 已签天数
                liveStats.level = json.optInt("indexDay");// 展示日
                liveStats.timestamp = checkInId;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return liveStats;
    }
}
