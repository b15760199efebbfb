/*
 * Reads the guest positions from the positions field, a JSON array held as text, into one
 * TimelineItem per position. parse appends them in array order and sets each item's position to
 * its array index, so list order and position match. Along the way it hands any sponsor found at a
 * position to DateSponsorHelper.setSponsor, a side effect outside the returned list.
 */
package com.galmeto.meshow.room.sns.date;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.struct.TimedStats;
import com.galmeto.kkcommon.struct.TimelineItem;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.UI.vert.mgr.date.DateSponsorHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析嘉宾榜
 */
public class DateGuestListParser extends JsonBean {
    //tags
    private final String logTag = "DateGuestListParser";//TAG
    //data
    private ArrayList<TimelineItem> guests;

    public DateGuestListParser(JSONObject jsonObject) {
        super(jsonObject);
        guests = new ArrayList<>();
    }

    public ArrayList<TimelineItem> getGuests() {
        return guests;
    }

    public void parse() {
        String userListStr = getStringField("positions");
        if (userListStr != null) {
            try {
                //parse the member list
                JSONArray radioArray = new JSONArray(userListStr);
                JSONObject radioJo;
                for (int i = 0; i < radioArray.length(); i++) {
                    radioJo = (JSONObject) radioArray.get(i);
                    //user
                    JSONObject userJo = radioJo.optJSONObject("user");
                    TimelineItem Member = null;
                    if (userJo != null) {
                        Member = UserInfoParser.parseUser(userJo);
                    }
                    if (Member == null) {
                        Member = new TimelineItem();
                    }
                    //lock
                    int isLock = radioJo.optInt("isLock");
                    // selected carries the lock flag: only isLock equal to 1 sets it, and any
                    // other value or a missing key clears it.
                    if (isLock == 1) {
                        Member.selected = true;
                    } else {
                        Member.selected = false;
                    }
                    //sponsor
                    JSONObject sponsorJson = radioJo.optJSONObject("sponsor");
                    if (sponsorJson != null) {
                        // The sponsor gets the same index as the guest; setSponsor is called even
                        // when parseAuctionUser returns null.
                        TimedStats timedStats = UserInfoParser.parseAuctionUser(sponsorJson);
                        if (timedStats != null) {
                            timedStats.position = i;
                        }
                        DateSponsorHelper.setSponsor(timedStats);
                    }
                    //type
                    int type = radioJo.optInt("type");
                    Member.type = type;
                    Member.position = i;
                    guests.add(Member);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            DebugLog.error(logTag, "userListStr=null");
        }
    }
}
