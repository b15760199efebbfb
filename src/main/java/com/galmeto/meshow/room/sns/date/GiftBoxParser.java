/*
 * Reads a gift box event: a count and a nested giftBoxInfo object, held as a JSON string, that is
 * copied into a ScheduleSlot. Both results are public fields filled by parse; clear then drops the
 * source JSON reference.
 */
package com.galmeto.meshow.room.sns.date;

import android.text.TextUtils;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.meshow.struct.ScheduleSlot;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftBoxParser extends JsonBean {
    
    public ScheduleSlot giftBox;
    public int count;
    
    public GiftBoxParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        count = getIntField("count");
        String giftBoxInfo = getStringField("giftBoxInfo");
        // giftBox stays null when giftBoxInfo is empty or malformed, so callers must check it.
        // Inner keys that are missing take the opt defaults of 0 or an empty string.
        if (!TextUtils.isEmpty(giftBoxInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(giftBoxInfo);
                if (jsonObject != null) {
                    giftBox = new ScheduleSlot();
                    giftBox.giftBoxId = jsonObject.optLong("giftBoxId");
                    giftBox.sendUserId = jsonObject.optLong("sendUserId");
                    giftBox.sendUserNickName = jsonObject.optString("sendUserNickName");
                    giftBox.sendUserRichLevel = jsonObject.optInt("sendUserRichLevel");
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    public void clear() {
        // Only the JSON reference is dropped; giftBox and count keep their parsed values.
        json = null;
    }
}
