/*
 * Reads appId and channelId from the response and stores each one after reorderChars swaps fixed
 * character positions. Both values are read even when TagCode is missing or non-zero. Any
 * exception, including a non-numeric TagCode, makes the method return -1.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

/**
 * Describe:解析 appId 与 channelId，二者都经过字符换位的特殊处理
 */
public class ChannelIdParser extends BaseParser {
    private final String logTag = "ChannelIdParser";

    private String channelId;

    public String getChannelId() {
        return channelId;
    }

    private String appId;

    public String getAppId() {
        return appId;
    }

    @Override
    public long parse(String jasonStr) {

        DebugLog.info(logTag, "jsonStr->" + jasonStr);

        long tag = -1;
        try {
            json = new JSONObject(jasonStr);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                tag = tagCode != null ? Long.parseLong(tagCode) : -1;
            }

            String firstAppId = json.optString("appId");
            String firstChannelId = json.optString("channelId");

            // A value shorter than 10 characters, or a missing one (for which optString gives an
            // empty string), is stored as an empty string rather than as the raw input.
            appId = reorderChars(firstAppId);
            channelId = reorderChars(firstChannelId);

        } catch (Exception e) {
            e.printStackTrace();
            tag = -1;
        }
        return tag;
    }

    /**
     * Describe:交换第 3、9 位与第 4、7 位字符；长度不足 10 时返回空串
     **/
    private String reorderChars(String orginValue) {
        String reorderedValue = "";
        if (!TextUtils.isEmpty(orginValue) && orginValue.length() >= 10) {
            char[] chars = orginValue.toCharArray();
            System.out.println(chars);
            char char4 = chars[4];
            char char7 = chars[7];
            char char3 = chars[3];
            char char9 = chars[9];
            // Worked example with 0-based indexes: abcdefghij becomes abcdhfgeij after swapping 4
            // and 7, then abcjhfgeid after swapping 3 and 9; characters from index 10 on are kept
            // as they are.
            chars[4] = char7;
            chars[7] = char4;
            chars[3] = char9;
            chars[9] = char3;
            reorderedValue = String.copyValueOf(chars);
        }

        return reorderedValue;
    }
}
