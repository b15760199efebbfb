/*
 * Reads a status code and stores in AppSettings whether mysType equals 2, so a value of 3 or 0
 * stores false.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.AppSettings;

import org.json.JSONObject;

public class MysTypeParser extends BaseParser {

    private final String keyMysType = "mysType";

    @Override
    public long parse(String jsonString) {
        long tag = -1;
        try {
            // A local variable, so the inherited json field is not set here.
            JSONObject json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String strTagCode = json.getString("TagCode");
                tag = (strTagCode != null ? Long.parseLong(strTagCode) : -1);
            } else {
                tag = -1;
            }
            // Runs for any status, even a missing TagCode; a non-numeric TagCode jumps to the
            // catch and skips it.
            if(json.has(keyMysType)){
            	int mysType = json.getInt(keyMysType);
            	AppSettings.getInstance().setMysType(mysType == 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }

    public void clear() {
        json = null;
    }
}
