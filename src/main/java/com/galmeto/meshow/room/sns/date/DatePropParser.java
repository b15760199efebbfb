/*
 * Copies one prop record, covering its id, validity period, url, name, room, price and kbNum, and
 * the iUserId and iNickname pair, into a LiveRoomInfo.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.meshow.room.struct.LiveRoomInfo;

import org.json.JSONObject;

public class DatePropParser extends JsonBean {
    
    private LiveRoomInfo prop = new LiveRoomInfo();
    
    public LiveRoomInfo getProp() {
        return prop;
    }

    public DatePropParser(JSONObject json) {
        super(json);

    }

    /**
     * getProp returns an unfilled LiveRoomInfo until this runs; each call overwrites the same
     * object in place.
     */
    public void parse() {
        prop.setUserId(getLongField("userId"));
        prop.setPropId(getIntField("propId"));
        prop.setPeriodOfValidity(getIntField("periodOfValidity"));
        prop.setPropUrl(getStringField("propUrl"));
        prop.setPropName(getStringField("propName"));
        prop.setRoomId(getLongField("roomId"));
        prop.setPrice(getLongField("price"));
        prop.setKbNum(getLongField("kbNum"));
        prop.setIUserId(getLongField("iUserId"));
        prop.setINickname(getStringField("iNickname"));
    }

    public void reset() {

    }

}
