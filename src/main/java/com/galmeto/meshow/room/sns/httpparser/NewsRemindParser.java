/*
 * Reads newsRemindCnt and stores it both in the public field and in the app-wide setting through
 * AppSettings. A nonzero TagCode returns before either is set. A missing TagCode still stores the
 * count yet returns -1. releaseJson drops the parsed object.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsRemindParser extends BaseParser {

    public int newsRemindCount;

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

            newsRemindCount = getInt2("newsRemindCnt");
            AppSettings.getInstance().setNewDynamicCount(newsRemindCount);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    public void releaseJson() {
        json = null;
    }


}
