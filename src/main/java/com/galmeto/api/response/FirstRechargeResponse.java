package com.galmeto.api.response;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.model.FirstRechargeInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the first-recharge package id and status; info stays null when the reply failed.
 */
public class FirstRechargeResponse extends BaseParser {

    public FirstRechargeInfo info;

    @Override
    public long parse(String result) {
        long code = -1L;
        try {
            json = new JSONObject(result);
            code = json.optLong(tagCodeKey, -1L);
            if (code == 0) {
                info = new FirstRechargeInfo(json.optInt("packageId"), json.optInt("status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }
}
