/*
 * Reads a room id and its expiring medal list from a response whose TagCode must be 0, handing the
 * medal text to ResponseParser.parseExpiringMedalList. Both values persist between calls: roomId
 * starts at 0 and keeps its last value when the key is absent, and medalList stays null until a
 * response carries one.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.struct.UserMedal;

import java.util.ArrayList;

import org.json.JSONObject;

public class RoomMedalParser extends com.galmeto.kkcommon.parser.BaseParser {

    private ArrayList<UserMedal> medalList;
    private long roomId;
    private final String medalListKey = "medalList";
    private final String roomIdKey = "roomId";

    public  RoomMedalParser() {
        roomId = 0;
    }

    @Override
    public long parse(String str) {
        long result = -1;

        try {
            json = new JSONObject(str);
            if (json.has("TagCode")) {
                String tag;
                tag = json.getString("TagCode");
                result = tag != null ? Long.parseLong(tag) : -1;
                if (result != 0) {
                    return result;
                }
                if (json.has(roomIdKey)) {
                    roomId = json.getLong(roomIdKey);
                }
                if (json.has(medalListKey)) {
                    //准确来说这里应该不是JOSNArray 而是 Json String
                    String medalListJsonArrayStr = json.getString(medalListKey);
                    if (medalListJsonArrayStr != null) {
                        medalList = ResponseParser.parseExpiringMedalList(medalListJsonArrayStr);
                    }
                }
            }
        } catch (Exception e) {
			// An exception after TagCode was read as 0 leaves result at 0, so a failed roomId read
			// still reports success; a failure before that point returns -1.
			ThrowableExtension.printStackTrace(e);
        }

        return result;
    }

    public ArrayList<UserMedal> getMedalList() {
        return medalList;
    }

    public long getRoomId() {
        return roomId;
    }
}
