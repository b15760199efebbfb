/*
 * Builds a ranking list of room members from richRank, a JSON array held as a string. Each element
 * is parsed by UserInfoParser.parseUser into a TimelineItem and appended to rankList in array
 * order, so list position follows the order the server sent.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.TimelineItem;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateRichRankParser extends JsonBean {

    private ArrayList<RoomMember> rankList = new ArrayList<RoomMember>();
    private final String tag = "DateRichRankParser";
    
    public ArrayList<RoomMember> getRankList() {
        return rankList;
    }

    public DateRichRankParser(JSONObject json) {
        super(json);
    }
    
    public void parse() {
        String userListStr = getStringField("richRank");
        // A null richRank is only logged, and the list stays as it was.
        if (userListStr != null) {
            try {
                JSONArray userArray = new JSONArray(userListStr);
                // A JSONException stops the loop; users added before the bad element remain in
                // rankList. Repeated parse calls append to the same list.
                for (int i = 0; i < userArray.length(); i ++) {
                    JSONObject jsonObject = (JSONObject) userArray.get(i);
                    TimelineItem user = UserInfoParser.parseUser(jsonObject);
                    if (user != null) {
                        rankList.add(user);
                    } 
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            DebugLog.error(tag, "userListStr=null");
        }
    }
}
