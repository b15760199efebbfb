/*
 * Reads a count and the exchangeds array from a response, turning each array element into a
 * DollExchangedBean with GsonUtil once TagCode is 0 or absent. The results stay in fields that
 * getCount and getExchangedList return after parse. The list is created once and every parse call
 * appends to it.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.struct.DollExchangedBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DollExchangedParser extends BaseParser {

    private int count;
    private final String countKey = "count";
    private final String exchangedsKey = "exchangeds";

    private List<DollExchangedBean> exchangedList = new ArrayList<DollExchangedBean>();


    @Override
    public long parse(String jsonString) {

        // Remains -1 when TagCode is missing, even though count and the list are still filled in
        // that case.
        long tag = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String tagCodeStr = json.getString("TagCode");
                if (tagCodeStr != null) {
                    tag = Long.parseLong(tagCodeStr);
                } else {
                    tag = -1;
                }
                // Any nonzero code returns before count or the list changes.
                if (tag != 0) {
                    return tag;
                }
            }
            count = getInt(countKey);
            String exchangedsStr = getString(exchangedsKey);
            if (!TextUtils.isEmpty(exchangedsStr)) {
                JSONArray jsonArray = new JSONArray(exchangedsStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element goes to Gson as a string. An exception ends the loop in the
                    // catch, keeps the beans already added and returns the tag as it was set.
                    DollExchangedBean doll = com.galmeto.kkcommon.util.GsonUtil.fromJson(jsonArray.getString(i), DollExchangedBean.class);
                    exchangedList.add(doll);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }


    public List<DollExchangedBean> getExchangedList() {
        return exchangedList;
    }

    public int getCount() {
        return count;
    }

}
