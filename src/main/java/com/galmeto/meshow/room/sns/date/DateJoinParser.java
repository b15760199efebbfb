/*
 * Reads a seat-join message: parse stores MsgTag, and only for that one tag value builds the
 * seated user from the user object and stamps it with the position field; getSeat then returns it,
 * and otherwise null.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.struct.TimelineItem;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

/**
 * 
 * 获取用户上麦数据
 *
 */
public class DateJoinParser extends JsonBean {

    private final String logTag = "DateJoinParser";//TAG
    //json
    private int msgTag;
    private TimelineItem seat;
    
    public DateJoinParser(JSONObject jsonObject) {
        super(jsonObject);
    }

    public TimelineItem getSeat() {
        return seat;
    }

    public int getMsgTag() {
        return msgTag;
    }

    public void parse() {
        msgTag = json.optInt("MsgTag");
        // Any other tag leaves seat null; a missing user object only logs a warning, and a missing
        // position gives 0.
        if (msgTag == 61100001) {
            int pos = json.optInt("position");
            JSONObject jo = json.optJSONObject("user");
            if (jo != null) {
                seat = UserInfoParser.parseUser(jo);
                if (seat != null) {
                    seat.position = pos;
                }
            } else {
                DebugLog.warn(logTag, "dateSeat=null");
            }
        }
        
    }
}
