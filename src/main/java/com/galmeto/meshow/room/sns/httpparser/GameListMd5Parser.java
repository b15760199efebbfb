/*
 * Extracts the gameListMD5 string; parse returns 0 when that key is present and -1 otherwise,
 * without looking at TagCode.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class GameListMd5Parser extends BaseParser {

    public String gameListMd5;

    @Override
    public long parse(String jsonStr) {
        long lTagCode = -1;

        try {
            json = new JSONObject(jsonStr);
            if (json.has("gameListMD5")) {
                gameListMd5 = getStringValue("gameListMD5");
                lTagCode = 0;
            }
        } catch (Exception e) {
            // Malformed input leaves gameListMd5 unchanged and the result -1.
            e.printStackTrace();
        }

        return lTagCode;
    }
}
