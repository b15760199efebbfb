/*
 * Parses whether a video can be started: on TagCode 0 it stores price, ticketNum and canUseTicket,
 * and price and canUseTicket are exposed through getters. With any other code, or with no code,
 * the previous values stay and the code is returned.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: 请求视频首播是否可以
 */
public class CheckCanVideoParser extends BaseParser {
    private final String logTag = "CheckCanVideoParser";

    private final String priceKey = "price";
    private final String ticketNumKey = "ticketNum";
    private final String canUseTicketKey = "canUseTicket";

    private int price;

    public int getPrice() {
        return price;
    }

    private int ticketNum;

    private boolean canUseTicket;

    public boolean isCanUseTicket() {
        return canUseTicket;
    }

    @Override
    public long parse(String jasonStr) {

        DebugLog.info(logTag, "jsonStr->" + jasonStr);

        long tag = -1;
        try {
            json = new JSONObject(jasonStr);
            if (json.has("TagCode")) {
                String tagCode = getString3("TagCode");
                // An empty TagCode string yields -1 rather than reaching parseLong; a non-numeric
                // one throws NumberFormatException, which the JSONException catch does not take.
                tag = !TextUtils.isEmpty(tagCode) ? Long.parseLong(tagCode) : -1;
            }

            if (tag == 0) {
                // Missing keys give 0, 0 and false from the opt getters.
                price = json.optInt(priceKey);
                ticketNum = json.optInt(ticketNumKey);
                canUseTicket = json.optBoolean(canUseTicketKey);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            tag = -1;
        }
        return tag;
    }
}
