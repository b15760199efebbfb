/*
 * Parses both sides' PK results, each from a nested JSON string, into ActivityInfo objects exposed
 * by getSourceResult and getTargetResult. parse() reads sourceResultInfo first, then
 * targetResultInfo, and hands each to parseResult. parseResult copies user id, score, hit count,
 * record flag, rank and percentage.
 */
package com.galmeto.kkcommon.room.parser;

import com.galmeto.kkcommon.struct.ActivityInfo;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * pk结果
 */

public class PkResultParser extends JsonBean {
    private final static String TAG = PkResultParser.class.getSimpleName();

    private ActivityInfo sourceResult;
    private ActivityInfo targetResult;

    private String sourceResultInfoKey = "sourceResultInfo";
    private String targetResultInfoKey = "targetResultInfo";
    private String userIdKey = "userId";
    private String pkTotalKey = "pkTotal";
    private String hitTimesKey = "hitTimes";
    private String newRecordKey = "newRecord";
    private String rankKey = "rank";
    private String percentageKey = "percentage";

    public PkResultParser(JSONObject jsonObject) {
        super(jsonObject);
    }

    public ActivityInfo getSourceResult() {
        return sourceResult;
    }

    public ActivityInfo getTargetResult() {
        return targetResult;
    }

    public void parse() {
        DebugLog.info(TAG, "jo : " + json);

        try {
            if (json != null) {
                // 主队PK排名
                String sourceResultInfo = json.getString(sourceResultInfoKey);
                if (sourceResultInfo != null) {
                    sourceResult = parseResult(new JSONObject(sourceResultInfo));
                }

                // 挑战队PK排名
                String targetResultInfo = json.getString(targetResultInfoKey);
                if (targetResultInfo != null) {
                    targetResult = parseResult(new JSONObject(targetResultInfo));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing fields default to 0, false or an empty string; percentage is kept as the raw string.
     */
    private ActivityInfo parseResult(JSONObject jsonObject) {
        ActivityInfo info = null;
        if (jsonObject != null) {
            info = new ActivityInfo();
            info.userId = jsonObject.optLong(userIdKey);
            info.pkTotal = jsonObject.optInt(pkTotalKey);
            info.hitTimes = jsonObject.optInt(hitTimesKey);
            info.newRecord = jsonObject.optBoolean(newRecordKey);
            info.rank = jsonObject.optInt(rankKey);
            info.percentage = jsonObject.optString(percentageKey);
        }
        return info;
    }
}
