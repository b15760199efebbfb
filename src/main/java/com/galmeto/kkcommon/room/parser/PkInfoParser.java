/*
 * Turns the pkInfo field, a string holding a JSON object, into the ScheduleEntry pkInfo. The left
 * and right team blocks and the compere block are each strings of JSON. parseTeamInfo turns each
 * one into a Badge, and parseFansList turns its fans array into RoomInfo2 entries. Every field is
 * read with an opt getter, so a missing key gives 0 or an empty string. A malformed outer string
 * leaves all of pkInfo at its defaults, while a malformed block leaves only that side unset.
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.RoomInfo2;
import com.galmeto.kkcommon.struct.ScheduleEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts PK data into a ScheduleEntry: pkVersion gives pkType, pkDuration totalTime, keepDuration and
 * keepLeftTime the punishment's time, pkLeftTime pkTimeLeft, the team blocks the sides.
 */
public class PkInfoParser extends JsonBean {

    private final String tag = PkInfoParser.class.getSimpleName();
    /**
     * Created with the parser, so it is non-null even when parse() fills nothing.
     */
    public ScheduleEntry pkInfo = new ScheduleEntry();

    public PkInfoParser(JSONObject object) {
        super(object);
    }

    @Override
    public void parse() {
        String jsonStr = getStringField("pkInfo");
        // When the field comes back null, nothing is filled.
        if (null != jsonStr) {
            JSONObject jo;
            try {
                jo = new JSONObject(jsonStr);
                if (null != jo) {
                    pkInfo.pkId = jo.optInt("pkId");

                    int pkVersion = jo.optInt("pkVersion");
                    // Maps pkVersion to pkType: 2 gives 1, 3 gives 2, and any other value,
                    // including a missing one, gives 0.
                    if (pkVersion == 2) {
                        pkInfo.pkType = 1;
                    } else if (pkVersion == 3) {
                        pkInfo.pkType = 2;
                    } else {
                        pkInfo.pkType = 0;
                    }

                    pkInfo.totalTime = jo.optInt("pkDuration");
                    pkInfo.punishTime = jo.optInt("keepDuration");
                    pkInfo.punishTimeLeft = jo.optInt("keepLeftTime");
                    pkInfo.pkTimeLeft = jo.optInt("pkLeftTime");

                    // title holds the pathPrefix string, which is empty when the key is absent.
                    pkInfo.title = jo.optString("pathPrefix");

                    String leftTeamInfo = jo.optString("leftTeamInfo");
                    // optString gives an empty string for a missing key, so a missing side is
                    // skipped and firstUser keeps its default.
                    if (!TextUtils.isEmpty(leftTeamInfo)) {
                        try {
                            JSONObject tempJo = new JSONObject(leftTeamInfo);
                            if (null != tempJo) {
                                pkInfo.firstUser = parseTeamInfo(tempJo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    String rightTeamInfo = jo.optString("rightTeamInfo");
                    if (!TextUtils.isEmpty(rightTeamInfo)) {
                        try {
                            JSONObject tempJo = new JSONObject(rightTeamInfo);
                            if (null != tempJo) {
                                pkInfo.secondUser = parseTeamInfo(tempJo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The compere block is parsed with the same team-info layout and stored as the
                    // third user.
                    String compereInfo = jo.optString("compereInfo");
                    if (!TextUtils.isEmpty(compereInfo)) {
                        try {
                            JSONObject tempJo = new JSONObject(compereInfo);
                            if (null != tempJo) {
                                pkInfo.thirdUser = parseTeamInfo(tempJo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps one team object to a Badge: avatar comes from portrait and score from pkTotal, and the
     * rest of the keys match the field names.
     */
    private Badge parseTeamInfo(JSONObject jo) {
        Badge badge = new Badge();
        if (null != jo){
            badge.userId = jo.optLong("userId");
            badge.nickname = jo.optString("nickname");
            badge.avatar = jo.optString("portrait");
            badge.giftId = jo.optLong("giftId");
            badge.score = jo.optLong("pkTotal");
            badge.actorLevel = jo.optInt("actorLevel");
            badge.gender = jo.optInt("gender");
            badge.gameDan = jo.optInt("gameDan");

            // A missing fansList yields an empty string, which JSONArray rejects; the exception is
            // caught, so badge.fansList keeps its default while the fields read above stay set.
            String fansList = jo.optString("fansList");
            if (null != fansList){
                try {
                    JSONArray fansListArr = new JSONArray(fansList);
                    badge.fansList = parseFansList(fansListArr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return badge;
    }

    /**
     * Returns an empty list, never null, for a null or empty array. An element that is not an
     * object throws in getJSONObject and is skipped, and the loop goes on with the next element.
     */
    private ArrayList<RoomInfo2> parseFansList(JSONArray array) {
        ArrayList<RoomInfo2> fansList = new ArrayList<>();
        if (null != array && array.length() > 0) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = array.getJSONObject(i);
                    if (null != jsonObject) {
                        RoomInfo2 roomInfo = new RoomInfo2();
                        roomInfo.roomId = jsonObject.optLong("userId");
                        roomInfo.name = jsonObject.optString("nickname");
                        roomInfo.icon = jsonObject.optString("portrait");
                        // status holds richLevel, time holds contribution and type holds gender,
                        // and roomId is filled from userId.
                        roomInfo.status = jsonObject.optInt("richLevel");
                        roomInfo.time = jsonObject.optLong("contribution");
                        roomInfo.type = jsonObject.optInt("gender");
                        fansList.add(roomInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return fansList;
    }

    @Override
    public void finish() {

    }
}
