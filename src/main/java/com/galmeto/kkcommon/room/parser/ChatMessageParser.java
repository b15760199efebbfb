/*
 * Reads one chat message out of the JSON given to the constructor: parse() copies the sender's id,
 * nickname, rich level, isMys flag and the message text into public fields, which callers read
 * after parse() returns.
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageParser extends JsonBean {

    public long userId;
    public String nickName;
    public String content;
    public int richLevel;
    public boolean isMys;
    public int propCount;

    public ChatMessageParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        userId = getLongField("userId");

        nickName = getStringField("nickName");
        richLevel = getIntField("richLevel");
        isMys = getBooleanField("isMys");

        content = getStringField("content");

        // propCount keeps its default 0 unless propList is present and non-empty; the list arrives
        // as a string holding a JSON array and is reduced to one number by getCodeFromArray.
        if(json.has("propList")) {
            String propListStr = getStringField("propList");
            if (!TextUtils.isEmpty(propListStr)) {
                JSONArray vipListJson = null;
                try {
                    vipListJson = new JSONArray(propListStr);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }

                propCount = CommonUtil.getCodeFromArray(vipListJson);
            }
        }
    }
}
