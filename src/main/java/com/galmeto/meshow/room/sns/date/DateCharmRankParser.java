/*
 * Builds the charm ranking list from the charmRank field, which holds a JSON array as text. The
 * constructor creates an empty list, parse fills it in array order with users built by
 * UserInfoParser.parseUser, and getRanks returns that same list, so calling parse again appends to
 * it.
 */
package com.galmeto.meshow.room.sns.date;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.TimelineItem;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 魅力榜
 * 
 *
 */
public class DateCharmRankParser extends JsonBean {

    private final String logTag = "DateCharmRankParser";//TAG
    
    private ArrayList<RoomMember> ranks;
    
    public DateCharmRankParser(JSONObject jsonObject) {
        super(jsonObject);
        ranks = new ArrayList<RoomMember>();
    }
    
    public ArrayList<RoomMember> getRanks() {
        return ranks;
    }
    
    public void parse() {
        // A null field only logs an error and leaves the list empty.
        String userListStr = getStringField("charmRank");
        if (userListStr != null) {
            TimelineItem member = null;
            try {
                //parse the member list
                JSONArray userArray = new JSONArray(userListStr);
                for (int i = 0; i < userArray.length(); i++) {
                    // Each element must be a JSON object; users that parseUser returns as null are
                    // left out, and a JSONException stops the loop but keeps the users added so
                    // far.
                    JSONObject userJo = (JSONObject) userArray.get(i);
                    member = UserInfoParser.parseUser(userJo);
                    if (member != null) {
                        ranks.add(member);
                    }
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            DebugLog.error(logTag, "userListStr=null");
        }
    }
    
}
