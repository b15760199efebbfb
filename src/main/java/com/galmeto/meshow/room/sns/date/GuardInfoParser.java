/*
 * Reads a room's guard into a UserProfile whose fields are reused for guard data: guardLevel goes
 * into age, guardCarId into vipLevel, guardCarUrl into phone and the phone icon into email.
 * guardInfo stays null unless parse finds a guardInfo key. clear afterwards drops the source JSON.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.meshow.struct.UserProfile;

import org.json.JSONObject;

public class GuardInfoParser extends JsonBean {

    private final String tag = "GuardInfoParser";
    
    UserProfile guardInfo;
    
    public UserProfile getGuardInfo() {
        return guardInfo;
    }

    public GuardInfoParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        try {
            // The guardInfo key only gates this block; every value is read from the top-level
            // object.
            if (json.has("guardInfo")) {
                String prePath = json.has("pathPrefix") ? "": "";
                // Fields map as in httpparser.GuardListParser; the web icon goes into signature.
                guardInfo = new UserProfile();
                guardInfo.setUserId(getIntField("guardId"));
                guardInfo.setNickname(getStringField("guardName"));
                guardInfo.setAge(getIntField("guardLevel"));
                guardInfo.setVipLevel(getIntField("guardCarId"));
                guardInfo.setPhone(prePath + getStringField("guardCarUrl"));
                
                if (json.has("guardIcon")) {
                    // guardIcon is a JSON object stored as a string. If it is malformed, the catch
                    // below leaves guardInfo with the fields already set and no icons.
                    JSONObject jsonObject = new JSONObject(getStringField("guardIcon"));
                    if (jsonObject.has("phone")) {
                        guardInfo.setEmail(prePath + jsonObject.getString("phone"));
                    }
                    if (jsonObject.has("web")) {
                        guardInfo.setSignature(prePath + jsonObject.getString("web"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void clear() {
        json = null;
    }
}
