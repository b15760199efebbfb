/*
 * Turns a room-member list message into counts, index bounds and a list of RoomMember objects.
 * parse reads the counts, the start and end indexes and a userList string from the wrapped JSON.
 * parseUserList then decodes that string as a JSON array and appends one RoomMember per element.
 * reset drops the JSON and the list once the consumer is done, so parse must not run again on the
 * same instance afterwards.
 */
package com.galmeto.game.room.message.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.parser.UserLevelParser;
import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomMemberListParser extends JsonBean {
    private final String tag = "RoomMemListParser";

    /**
     * 直播间用户
     **/
    private ArrayList<RoomMember> members = new ArrayList<>();

    private int userCount;
    private int guestCount;
    /**
     * 房间人员开始下标
     **/
    private int startIndex;
    /**
     * 房间人员结束下标
     **/
    private int endIndex;

    public RoomMemberListParser(JSONObject json) {
        super(json);
    }

    public int getUserCount() {
        return userCount;
    }

    /**
     * Must be called before the count or the list is read; calling it twice appends the members a
     * second time, since the list is never cleared here.
     */
    public void parse() {
        userCount = getIntField("userCount");
        guestCount = getIntField("guestCount");

        startIndex = getIntField("startIndex");
        endIndex = getIntField("endIndex");
        String userListStr = getStringField("userList");
        DebugLog.error(tag, "mMemberTotal :" + userCount + " mGuestCount : " + guestCount + " start : " + startIndex + " end : " + endIndex + " userListStr : " + userListStr);
        // With no userList the counts and indexes are still set and the member list stays empty.
        if (userListStr != null) {
            parseUserList(userListStr);
        } else {
            DebugLog.error(tag, "userListStr=null");
        }

    }


    /**
     * A JSONException anywhere stops the rest of the array but keeps the members already added;
     * for example, if the third element has a non-numeric userId, the first two stay in the list.
     */
    private void parseUserList(String str) {
        try {
            JSONArray userList = new JSONArray(str);
            int sz = userList.length();
            for (int i = 0; i < sz; i++) {
                RoomMember mem = new RoomMember();
                JSONObject obj = (JSONObject) userList.get(i);

                // These six fields use opt reads, so a missing key leaves city and the counts at 0
                // and cityName at the optString default instead of throwing.
                mem.setCity(obj.optInt("city"));
                mem.setFollowCount(obj.optInt("followCount",0));
                mem.setFansCount(obj.optInt("fansCount",0));
                mem.setEarnTotal(obj.optLong("earnTotal",0));
                mem.setConsumeTotal(obj.optLong("consumeTotal",0));
                mem.setCityName(obj.optString("cityName"));

                if (obj.has("userId")) {
                    mem.setUserId(obj.getLong("userId"));
                }
                if (obj.has("nickname")) {
                    mem.setNickName(obj.getString("nickname"));
                }
                if (obj.has("portrait_path_128")) {
                    mem.setPortrait128Path(obj.getString("portrait_path_128"));
                }
                // gender falls back to 1 when the key is missing, while the other guarded ints
                // keep RoomMember's initial value.
                if (obj.has("gender")) {
                    mem.setGender(obj.getInt("gender"));
                }else {
                    mem.setGender(1);
                }
                if (obj.has("actorLevel")) {
                    mem.actorLevel = obj.getInt("actorLevel");
                }
                if (obj.has("richLevel")) {
                    mem.setRichLevel(obj.getInt("richLevel"));
                }
                if (obj.has("isMys")) {
                    mem.setMys(obj.getInt("isMys") == 1 ? true : false);
                }
                if (obj.has("platform")) {
                    mem.joinTime = obj.getInt("platform");
                }

                if (obj.has("actorTag")) {
                    mem.setActorTag(obj.getInt("actorTag"));
                }

                // propList is itself a JSON array sent as a string, and each entry is cast to
                // Integer. Only the id 100001 sets the vip id, so with [5, 100001] vipId ends as
                // 100001 and 5 is ignored.
                if (obj.has("propList")) {
                    String idsStr = obj.getString("propList");
                    JSONArray ids = new JSONArray(idsStr);
                    int idSize = ids.length();
                    DebugLog.verbose(tag, "idsStr:" + idsStr);
                    for (int idx = 0; idx < idSize; idx++) {
                        int id = (Integer) ids.get(idx);

                        DebugLog.info(tag, "idx:" + idx + ",id=" + id);

                        DebugLog.info(tag, "mem.vipId:" + mem.getVipId());

                        switch (id) {
                            case 100001://VIP
                                mem.setVipId(id);
                                break;
                            default:
                                break;
                        }

                    }
                }

                // Medals from userMedal come first and those from userMedalList are appended, so
                // two and three entries give the member five. If neither key is present,
                // setMedalList is not called.
                ArrayList<UserMedal> medalList = null;
                if (obj.has("userMedal")) {
                    String medalSt = obj.getString("userMedal");
                    if (medalSt != null) {
                        medalList = ResponseParser.parseMedalList(medalSt);
                    }
                }
                if (obj.has("userMedalList")) {
                    String medalListSt = obj.getString("userMedalList");
                    if (medalList == null) {
                        medalList = ResponseParser.parseMedalList(medalListSt);
                    } else {
                        medalList.addAll(ResponseParser.parseMedalList(medalListSt));
                    }
                }
                if (medalList != null) {
                    mem.setMedalList(medalList);
                }

                if(obj.has("identity")) {
                    mem.identity = obj.getInt("identity");
                }

                // validId is a nested JSON object sent as a string; an empty string skips it, and
                // each of its keys is copied only when present.
                if(obj.has("validId")) {
                    String validIdStr = obj.getString("validId");
                    if (!TextUtils.isEmpty(validIdStr)) {
                        JSONObject jo = new JSONObject(validIdStr);
                        if (jo.has("id")) {
                            mem.validId = jo.getInt("id");
                        }

                        if (jo.has("idType")) {
                            mem.idType = jo.getInt("idType");
                        }

                        if (jo.has("isLight")) {
                            mem.isLight = jo.getInt("isLight");
                        }
                        if (jo.has("newIdType")) {
                            mem.newIdType = jo.getInt("newIdType");
                        }
                        if (jo.has("backIcon")) {
                            mem.backIcon = jo.getString("backIcon");
                        }
                        if (jo.has("iconType")) {
                            mem.iconType = jo.getInt("iconType");
                        }
                    }
                }

                // isVip is true whenever the onLive key is present, whatever its value.
                boolean isOnLue = obj.has("onLive");

                mem.isVip = isOnLue;

                DebugLog.info(tag, "get mem->" + mem);

                // bLevel is a string passed to UserLevelParser; only a non-empty value sets the
                // level info.
                if(obj.has("bLevel")){
                    String dBLevelo = obj.getString("bLevel");
                    if (!TextUtils.isEmpty(dBLevelo)) {
                        UserLevelParser userLevel = new UserLevelParser();
                        userLevel.parse(dBLevelo);
                        mem.setLevelInfo(userLevel.getLevelInfo());
                    }
                }
                members.add(mem);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * guestCount, startIndex and endIndex keep their values; only the JSON, userCount and the list
     * are dropped.
     */
    public void reset() {
        json = null;
        userCount = 0;
        if (members != null) {
            members.clear();
        }
        members = null;

    }

}
