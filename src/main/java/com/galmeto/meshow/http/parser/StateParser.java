/*
 * Returns the reply's TagCode as a long, -1 when it is missing or cannot be parsed, and on a code
 * of 0 stores getInt2("state") in the public state field, which otherwise keeps its previous value
 * (0 on a fresh parser).
 */
package com.galmeto.meshow.http.parser;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class StateParser extends BaseParser {

    public int state;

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
                if (result == 0) {
                    state = getInt2("state");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
