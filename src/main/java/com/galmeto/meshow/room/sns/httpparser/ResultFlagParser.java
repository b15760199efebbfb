/*
 * Checks TagCode, then reads the result boolean exposed by getResultFlag. A nonzero code skips the
 * read and returns that code. A missing TagCode still reads the flag but reports -1. Exceptions
 * are printed rather than thrown, leaving the flag at its earlier value.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class ResultFlagParser extends BaseParser {

    private final String resultKey = "result";
    private boolean resultFlag;

    @Override
    public long parse(String JsonStr) {
        long resultCode = -1L;
        try {
            json = new JSONObject(JsonStr);
            if (json.has("TagCode")) {
                String sResultCode = json.getString("TagCode");
                if (sResultCode != null)
                    resultCode = Long.parseLong(sResultCode);
                if (resultCode != 0L) {
                    return resultCode;
                }
            } else {
                resultCode = -1L;
            }

            resultFlag = getBoolean(resultKey);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultCode;
    }

    public boolean getResultFlag() {
        return resultFlag;
    }
}
