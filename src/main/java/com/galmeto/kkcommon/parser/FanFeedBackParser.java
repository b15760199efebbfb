/*
 * Reads the fan-feedback flag from a JSON response into the public field fanFeedBack and returns a
 * status: a non-zero TagCode is returned at once, and any exception gives -1.
 */
package com.galmeto.kkcommon.parser;

import org.json.JSONObject;

public class FanFeedBackParser extends BaseParser
{

    public int fanFeedBack;

    @Override
    public long parse(String jsonString)
    {
        long ret = 0;
        try {
            json = new JSONObject(jsonString);

            long tagCode;
            if (json.has("TagCode")) {
                String tagcode = json.getString("TagCode");
                tagCode = tagcode != null ? Long.parseLong(tagcode) : -1;
                if (tagCode != 0) {
                    return tagCode;
                }
            } else {
                tagCode = -1;
            }

            // With isFanFeedBack absent the result is tagCode, which is 0 when TagCode was "0" and
            // -1 when TagCode was missing.
            if (json.has("isFanFeedBack")) {
                fanFeedBack = getInt2("isFanFeedBack");
            } else {
                ret = tagCode;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

}
