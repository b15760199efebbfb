/*
 * Parses a JSON reply whose TagCode string gives the return code, reading the four fan feedback
 * numbers only when that code is 0.
 */
package com.galmeto.kkcommon.parser;

import org.json.JSONObject;

/**
 * 反馈粉丝结构体
 */

public class FanFeedbackParser extends BaseParser {
    /**
     * 每日反馈最大奖励上限粉丝数
     */
    public int fanFeedbackMax;

    /**
     * 每日反馈最小奖励下限粉丝数
     */
    public int fanFeedbackMin;

    /**
     * 每日反馈奖励人数上限
     */
    public int fanFeedbackDayLimit;

    /**
     * 当前已反馈粉丝数
     */
    public int fanFeedbackAmount;

    /** The day limit and the amount given so far (fanFeedbackDayLimit and fanFeedbackAmount). */
    public int total;
    public int count;

    @Override
    public long parse(String jsonStr) {
        long rc = -1;

        try{
            json = new JSONObject(jsonStr);

            if(json.has("TagCode")){
                String tmp = json.getString("TagCode");
                // A non-numeric TagCode throws NumberFormatException, caught below to give -1;
                // without TagCode the result stays -1.
                rc = (tmp != null ? Long.parseLong(tmp) : -1);

                if(rc == 0){
                    // Each missing key keeps the field's previous value, 0 for a new parser.
                    if(json.has("fanFeedbackMax"))
                        fanFeedbackMax = getInt2("fanFeedbackMax");

                    if(json.has("fanFeedbackMin"))
                        fanFeedbackMin = getInt2("fanFeedbackMin");

					if (json.has("fanFeedbackDayLimit"))
						fanFeedbackDayLimit = getInt2("fanFeedbackDayLimit");

					if (json.has("fanFeedbackAmount"))
						fanFeedbackAmount = getInt2("fanFeedbackAmount");
					total = fanFeedbackDayLimit;
					count = fanFeedbackAmount;
				}

            }
        }catch(Exception e){
            // Any failure, including malformed JSON, returns -1 even if some fields were already
            // set.
            rc = -1;
            e.printStackTrace();
        }

        return rc;
    }
}
