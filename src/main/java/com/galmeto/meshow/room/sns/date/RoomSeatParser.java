/*
 * Turns the seatList field, a JSON array held as text, into RoomSeat entries carrying the seated
 * user's profile, a price and a count. parseSeats logs the raw text, then appends one RoomSeat per
 * array element in order, and getSeats returns that list. The seat field only holds the entry
 * being filled in the current loop pass.
 */
package com.galmeto.meshow.room.sns.date;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.RoomSeat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomSeatParser extends JsonBean {

    private final String logTag = "RoomSeatParser";
    
    private ArrayList<RoomSeat> seats;
    private RoomSeat seat;
    
    public RoomSeatParser(JSONObject jsonObject) {
        super(jsonObject);
        seats = new ArrayList<RoomSeat>();
    }
    
    public ArrayList<RoomSeat> getSeats() {
        return seats;
    }

    public void parseSeats() {
        String seatListStr = getStringField("seatList");
        DebugLog.info(logTag, "seatListStr=" + seatListStr);
        // A missing or empty seatList leaves the list unchanged.
        if (!TextUtils.isEmpty(seatListStr)) {
            try {
                JSONArray jsonArray = new JSONArray(seatListStr);
                int length = jsonArray.length();
                for(int i = 0; i < length; i++) {
                    // Each element must be a JSON object; a JSONException anywhere stops the loop,
                    // and seats keeps only the entries added before it.
                    JSONObject seatJsonObject = (JSONObject) jsonArray.get(i);
                    seat = new RoomSeat();
                    //parse userInfo to get nickname, portrait, userId, gender, isMys.
                    if (seatJsonObject.has("userInfo")) {
                        String userInfo = seatJsonObject.getString("userInfo");
                        if (!TextUtils.isEmpty(userInfo)) {
                            JSONObject userInfoJsonObject = new JSONObject(userInfo);
                            if (userInfoJsonObject.has("nickname")) {
                                seat.nickname = userInfoJsonObject.getString("nickname");
                            }
                            if (userInfoJsonObject.has("portrait_path_128")) {
                                seat.portrait = userInfoJsonObject.getString("portrait_path_128");
                            }
                            if (userInfoJsonObject.has("userId")) {
                                seat.userId = userInfoJsonObject.getInt("userId");
                            }
                            if (userInfoJsonObject.has("gender")) {
                                seat.gender = userInfoJsonObject.getInt("gender");
                            }
                            if (userInfoJsonObject.has("isMys")) {
                                // isMys is true only for the value 1; any other number gives
                                // false.
                                seat.isMys = userInfoJsonObject.getInt("isMys") == 1;
                            }
                        }
                    }
                    //parse price
                    if (seatJsonObject.has("price")) {
                        seat.price = seatJsonObject.getLong("price");
                    }
                    //parse count
                    if (seatJsonObject.has("count")) {
                        seat.count = seatJsonObject.getInt("count");
                    }
                    seats.add(seat);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            
        }
    }
}
