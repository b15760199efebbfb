/*
 * Parses a red packet claim reply into one RedPacketDetail. That object is created in the
 * constructor and reused on every call, so fields absent from a reply keep their values from
 * earlier parses. A reply without TagCode returns -1 at once. Otherwise each key that is present
 * is copied into record, the getList array becomes TaskRecord items, and the code is returned even
 * if a later step fails.
 */
package com.galmeto.kkcommon.parser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.struct.TaskRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看红包领取记录
 */

public class UserRecordParser extends BaseParser {
    private RedPacketDetail record;
    private int minRichLevel;// 发送红包所需的最低财富等级

    public int getMinRichLevel() {
        return minRichLevel;
    }

    public RedPacketDetail getRecord() {
        return record;
    }

    /**
     * record exists from construction on, so getRecord never returns null.
     */
    public UserRecordParser() {
        record = new RedPacketDetail();
    }

    @Override
    public long parse(String data) {
        long code = -1L;
        try {
            json = new JSONObject(data);
            // With no TagCode nothing else is read, and record stays as it was.
            if (!json.has("TagCode")) {
                return code;
            }
            String strCode = json.getString("TagCode");
            if (strCode != null) {
                code = Long.parseLong(strCode);
            } else {
                code = -1L;
            }
            // minRichLevel is read only when the code is non-zero.
            if (code != 0) {
                minRichLevel = getInt2("minRichLevel");// 发送红包所需的最低财富等级
            }
            if (json.has("sendId")) {
                record.sendId = getString3("sendId");// 红包Id
            }
            if (json.has("userId")) {
                record.userId = getLong2("userId");// 领取者Id
            }
            if (json.has("nickName")) {
                record.nickName = getString3("nickName");// 领取者昵称
            }
            if (json.has("portrait_path_original")) {
                record.portraitOriginal = getString3("portrait_path_original");// 领取者头像原图
            }
            if (json.has("portrait_path_1280")) {
                record.portrait1280 = getString3("portrait_path_1280");// 领取者头像1280图
            }
            if (json.has("portrait_path_256")) {
                record.portrait256 = getString3("portrait_path_256");// 领取者头像256图
            }
            if (json.has("portrait_path_128")) {
                record.portrait128 = getString3("portrait_path_128");// 领取者头像128图
            }
            if (json.has("portrait_path_48")) {
                record.portrait48 = getString3("portrait_path_48");// 领取者头像48图
            }
            if (json.has("gender")) {
                record.gender = getInt2("gender");// 性别
            }
            if (json.has("amount")) {
                record.amount = getLong2("amount");// 金额
            }
            if (json.has("count")) {
                record.count = getInt2("count");// 领取数量
            }
            if (json.has("state")) {
                record.state = getInt2("state");// 红包状态
            }
            if (json.has("dtime")) {
                record.dtime = getLong2("dtime");// 用户领取时间
            }
            if (json.has("getAmount")) {
                record.getAmount = getLong2("getAmount");// 领取的红包数量
            }
            if (json.has("money")) {
                record.money = getLong2("money");// 持有的可用余额
            }
            if (json.has("getList")) {
                // Each entry reuses TaskRecord fields: userId goes into taskId, nickName into
                // taskName, amount into startTime and dtime into endTime.
                ArrayList<TaskRecord> getList = new ArrayList<>();
                JSONArray jsonArray = json.getJSONArray("getList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An entry that is not a JSON object throws ClassCastException. The catch logs
                    // it and record.getList stays unchanged, because the list is only assigned
                    // after the loop.
                    JSONObject subJson = (JSONObject) jsonArray.get(i);
                    if (subJson != null) {
                        TaskRecord item = new TaskRecord();
                        if (subJson.has("userId")) {
                            item.taskId = subJson.getLong("userId");// 领取者Id
                        }
                        if (subJson.has("nickName")) {
                            item.taskName = subJson.getString("nickName");// 领取者昵称
                        }
                        if (subJson.has("amount")) {
                            item.startTime = subJson.getLong("amount");// 金额
                        }
                        if (subJson.has("dtime")) {
                            item.endTime = subJson.getLong("dtime");// 用户领取时间
                        }
                        getList.add(item);
                    }
                }
                // An empty array leaves any earlier record.getList in place.
                if (!getList.isEmpty()) {
                    record.getList = getList;
                }
            }
        } catch (Exception e) {
            // Errors are logged and the code already parsed is returned; record fields set before
            // the failure are kept.
            ThrowableExtension.printStackTrace(e);
        }
        return code;
    }
}
