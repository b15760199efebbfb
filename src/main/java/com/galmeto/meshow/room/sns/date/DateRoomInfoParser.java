/*
 * Reads a room snapshot: the room id, the user's and the owner's nicknames, the guard's id and
 * name, and two prop lists that are each reduced to one code through CommonUtil. parse does all
 * the writing under a private lock. roomSource and screenType are stored through their setters,
 * and guardId is stored but has no getter.
 */
package com.galmeto.meshow.room.sns.date;

import android.text.TextUtils;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateRoomInfoParser extends JsonBean {

    public DateRoomInfoParser(JSONObject json) {
        super(json);
    }


    /**
     * These fields keep their Java defaults until parse assigns them.
     */
    private int roomSource;
    private int screenType;
    private long roomId;
    private long userId;
    private String nickname;
    private String roomOwnerNickname;
    private long guardId;
    private String guardName;
    private int propValue;
    private int roomOwnerPropValue;


    private final String roomIdKey = "roomId";
    private final String userIdKey = "userId";
    private final String nicknameKey = "nickname";
    private final String roomOwnerNicknameKey = "roomOwnerNickname";
    private final String guardIdKey = "guardId";
    private final String guardNameKey = "guardName";
    private final String propListKey = "propList";
    private final String roomOwnerPropListKey = "roomOwnerPropList";

   
    public void parse() {
        // All writes happen inside this block, so two parse calls cannot interleave; the getters
        // read without taking the lock.
        synchronized (lock) {


            // The outer catch takes any other exception, leaving the remaining fields at their
            // earlier values.
            try {
                setRoomSource(getIntField("roomSource"));
                setScreenType(getIntField("screenType"));
                roomId = getLongField(roomIdKey);
                userId = getLongField(userIdKey);
                nickname = getStringField(nicknameKey);
                roomOwnerNickname = getStringField(roomOwnerNicknameKey);
                guardId = getLongField(guardIdKey);
                guardName = getStringField(guardNameKey);
                String strPropList = getStringField(propListKey);
                // An empty or absent propList leaves propValue unchanged, which is 0 on a fresh
                // instance. A malformed list is logged and also leaves it unchanged.
                if (!TextUtils.isEmpty(strPropList)) {
                    try {
                        JSONArray jsonArray = new JSONArray(strPropList);
                        propValue = CommonUtil.getCodeFromArray(jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String strRoomOwnerPropList = getStringField(roomOwnerPropListKey);
                if (!TextUtils.isEmpty(strRoomOwnerPropList)) {
                    try {
                        JSONArray jsonArray = new JSONArray(strRoomOwnerPropList);
                        roomOwnerPropValue = CommonUtil.getCodeFromArray(jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The initializer runs when the object is constructed, so the lock exists before any parse
     * call.
     */
    private Object lock = new Object();

    public int getRoomOwnerPropValue() {
        return roomOwnerPropValue;
    }

    public int getPropValue() {
        return propValue;
    }

    public long getRoomId() {
        return roomId;
    }


    public long getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }


    public String getRoomOwnerNickname() {
        return roomOwnerNickname;
    }

    public String getGuardName() {
        return guardName;
    }

    public void setRoomSource(int roomSource) {
        this.roomSource = roomSource;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }
}
