/*
 * Returns the reply's TagCode as a long (-1 if missing or unparsable) and, whenever TagCode is
 * present, whatever its value, sets whiteUser from getBoolean("isWhiteUser"); isWhiteUser() stays
 * false until a parse gets that far.
 */
package com.galmeto.meshow.http.parser;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class WhiteUserParser extends BaseParser {

    private boolean whiteUser = false;

    @Override
    public long parse(String content) {
        long result = -1;
        try {
            json = new JSONObject(content);
            if (json.has("TagCode")) {
                String str = json.getString("TagCode");
                if (str != null) {
                    result = Long.parseLong(str);
                }
                whiteUser = getBoolean("isWhiteUser");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isWhiteUser() {
        return whiteUser;
    }

}
