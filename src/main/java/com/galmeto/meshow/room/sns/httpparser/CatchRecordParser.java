/*
 * Turns a catch-record response into DollTextInfo entries. Each entry gets the avatar path joined
 * to a shared path prefix in title, the nickname in subtitle and the catch end time in detail. A
 * nonzero TagCode returns early and leaves the list untouched. A missing TagCode leaves the result
 * code at -1, but the list is still filled. Records are appended to one list that parse never
 * clears, so parsing twice on one instance keeps the records of both responses.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.dollive.DollTextInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 抓娃娃直播间抓取记录
 */
public class CatchRecordParser extends BaseParser {
    private final String catchRecordsKey = "catchRecords";
    private final String pathPrefixKey = "pathPrefix";
    private final String portraitKey = "portrait";
    private final String nickNameKey = "nickName";
    private final String catchEndTimeKey = "catchEndTime";

    private List<DollTextInfo> catchRecords = new ArrayList<>();

    @Override
    public long parse(String JsonStr) {
        // Stays -1 when TagCode is absent or when parsing throws, because exceptions are only
        // printed.
        long resultCode = -1L;
        try {
            json = new JSONObject(JsonStr);
            if (json.has("TagCode")) {
                String sResultCode = json.getString("TagCode");
                if (sResultCode != null) {
                    resultCode = Long.parseLong(sResultCode);
                }
                if (resultCode != 0L) {
                    return resultCode;
                }
            }

            String pathPrefix = getString3(pathPrefixKey);
            String catchRecordStr = getString3(catchRecordsKey);
            if (!TextUtils.isEmpty(catchRecordStr)) {
                JSONArray jsonArray = new JSONArray(catchRecordStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object element makes this cast throw, and the catch ends the loop.
                    // Records added before it stay in the list.
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    DollTextInfo catchRecord = new DollTextInfo();
                    if (jsonObject.has(portraitKey)) {
                        String portrait = jsonObject.getString(portraitKey);
                        // A portrait holding the text "null" leaves title unset instead of
                        // producing the prefix followed by "null".
                        if(!portrait.equals("null")) {
                            catchRecord.title = pathPrefix + portrait;
                        }
                    }
                    if (jsonObject.has(nickNameKey)) {
                        catchRecord.subtitle = jsonObject.getString(nickNameKey);
                    }
                    if (jsonObject.has(catchEndTimeKey)) {
                        catchRecord.detail = jsonObject.getString(catchEndTimeKey);
                    }
                    catchRecords.add(catchRecord);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    public List<DollTextInfo> getCatchRecords() {
        return catchRecords;
    }
}
