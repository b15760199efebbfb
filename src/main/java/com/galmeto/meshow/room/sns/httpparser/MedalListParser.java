/*
 * Reads a user's worn and unworn medal lists from a response. Only a zero TagCode leads to reading
 * the user id and the two list strings, and each list string is handed to
 * ResponseParser.parseExpiringMedalList.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.struct.UserMedal;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取用户佩戴和未佩戴的勋章接口解析类
 *
 *
 */
public class MedalListParser extends BaseParser {

    /**
     * userId keeps 0 and both lists stay null unless the matching key is present.
     */
    public long userId;
    public ArrayList<UserMedal> wearMedals;
    public ArrayList<UserMedal> noWearMedals;

    private final String userIdKey = "userId";
    private final String wearMedalListKey = "wearMedalList";
    private final String noWearMedalListKey = "noWearMedalList";

    public MedalListParser() {
        userId = 0;
    }

    @Override
    public long parse(String jsonString) {
        long code = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String tmpCode = json.getString("TagCode");
                if (tmpCode != null) {
                    code = Long.parseLong(tmpCode);
                }
                if (code == 0) {
                    if (json.has(userIdKey)) {
                        userId = json.getLong(userIdKey);
                    }
                    if (json.has(wearMedalListKey)) {
                        // getString on an array value gives its JSON text, which is the form
                        // parseExpiringMedalList takes.
                        String wearMedals = json.getString(wearMedalListKey);
                        if (wearMedals != null) {
                            this.wearMedals = ResponseParser.parseExpiringMedalList(wearMedals);
                        }
                    }
                    if (json.has(noWearMedalListKey)) {
                        String noWearMedals = json.getString(noWearMedalListKey);
                        if (noWearMedals != null) {
                            this.noWearMedals = ResponseParser.parseExpiringMedalList(noWearMedals);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception after TagCode was read still returns that code, so a 0 can come back
            // with only some of the fields set.
            e.printStackTrace();
        }
        return code;
    }
}
