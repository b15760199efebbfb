/*
 * Reads a count and a list of UnExchangesBean objects from a response. After the TagCode check,
 * each element of the unExchanges array is deserialized with GsonUtil. The list is created once
 * and parse only appends to it, so getUnExchangesList returns items from every parse on this
 * instance.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.struct.UnExchangesBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnExchangesParser extends BaseParser {

    private int count;
    private final String countKey = "count";
    private final String unExchangesKey = "unExchanges";

    private List<UnExchangesBean> unExchangesList = new ArrayList<UnExchangesBean>();


    @Override
    public long parse(String jsonString) {

        // Stays -1 when there is no TagCode, yet count and the list are still read in that case.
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
                // Nonzero codes return before count or the list is touched.
                if (tag != 0) {
                    return tag;
                }
            }
            count = getInt(countKey);
            String unExchangesStr = getString(unExchangesKey);
            if (!TextUtils.isEmpty(unExchangesStr)) {
                JSONArray jsonArray = new JSONArray(unExchangesStr);
                // A failing element ends the loop through the catch. Earlier beans stay, and the
                // tag already set is returned.
                for (int i = 0; i < jsonArray.length(); i++) {
                    UnExchangesBean unExchangesBean = com.galmeto.kkcommon.util.GsonUtil.fromJson(jsonArray.getString(i), UnExchangesBean.class);
                    unExchangesList.add(unExchangesBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }


    public List<UnExchangesBean> getUnExchangesList() {
        return unExchangesList;
    }

    public int getCount() {
        return count;
    }

}
