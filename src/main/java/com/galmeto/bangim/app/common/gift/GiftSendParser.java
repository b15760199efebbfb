/*
 * Parses the send-gift response and returns its numeric TagCode, or -1 when TagCode is missing or
 * parsing throws. Only when the code is 0 is the optional "showMoney" value stored.
 */
package com.galmeto.bangim.app.common.gift;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

public class GiftSendParser extends BaseParser {
    private final String TAG = "IMGiftSendParser";

    /**
     * Stays 0 when the code is not 0, the key is absent or parsing fails.
     */
    private long showMoney;


    @Override
    public long parse(String jsonStr) {
        long tag = -1L;
        DebugLog.info(TAG, "jsonStr->" + jsonStr);
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                tag = (tagCode != null ? Long.parseLong(tagCode) : -1L);
                if (tag == 0) {
                    if (json.has("showMoney"))
                        showMoney = json.getLong("showMoney");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            tag = -1L;
        }

        return tag;
    }

    public long getShowMoney() {
        return showMoney;
    }
}
