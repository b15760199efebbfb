/*
 * Reads the PK id and both sides' running scores from the wrapped JSON into public fields when
 * parse() is called.
 */
package com.galmeto.kkcommon.room.parser;

import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

/**
 * pk分数
 */

public class PkScoreParser2 extends JsonBean {

    private final static String TAG = PkScoreParser2.class.getSimpleName();

    public int pkId;
    public int sourcePkTotal;
    public int targetPkTotal;

    private String pkIdKey = "pkId";
    private String sourcePkTotalKey = "sourcePkTotal";
    private String targetPkTotalKey = "targetPkTotal";

    public PkScoreParser2(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void parse() {
        DebugLog.info(TAG, "jo : " + json);

        // With no JSON the fields keep their previous values; missing keys read as 0.
        if (this.json != null) {
            pkId = this.json.optInt(pkIdKey);
            sourcePkTotal = this.json.optInt(sourcePkTotalKey);
            targetPkTotal = this.json.optInt(targetPkTotalKey);
        }
    }
}
