/*
 * Parses an order response into a PictureSize holding packageId and status, built whatever TagCode
 * says. Malformed JSON clears orderInfo and returns -1.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.PictureSize;

import org.json.JSONException;
import org.json.JSONObject;

public class KasOrderParser extends BaseParser {

    public PictureSize orderInfo;


    /**
     * Has no body, so orderInfo keeps its last value until the next parse.
     */
    public void reset() {

    }

    @Override
    public long parse(String jsonString) {

        DebugLog.info(KasOrderParser.class.getSimpleName(), "get kas orderinfo=" + jsonString);
        long tag = -1;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            orderInfo = null;
            return tag;
        }
        // This runs outside the try block: a non-numeric TagCode escapes as an
        // exception to the caller.
        String strTagCode = getString("TagCode");
        tag = (strTagCode != null ? Long.parseLong(strTagCode) : -1);
        // Replaces orderInfo on every call whose JSON parses, even when the status is non-zero.
        orderInfo = new PictureSize(getInt("packageId"), getInt("status"));

        return tag;

    }
}
