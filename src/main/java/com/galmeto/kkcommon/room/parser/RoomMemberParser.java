/*
 * Builds a RoomMember for one room viewer from a message that carries room counters at the top
 * level and the viewer's profile as a nested JSON string under userInfo. The constructor creates
 * the RoomMember, so getUserInfo() never returns null, and parse() fills that same instance in
 * place. Counts, the entry source and the potential and sponsor flags come from the outer object.
 * The profile, car, sort indexes and medals are read only when userInfo is non-empty; otherwise
 * only a positive top-level userId is kept. Call parse() before any getter.
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.parser.UserLevelParser;
import com.galmeto.kkcommon.shop.Car;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间观众信息
 */
public class RoomMemberParser extends JsonBean {
    private final String tag = "RoomMemberParser";
    private int userCount;
    private int guestCount;
    private int sortIndex;
    private int frontSortIndex;
    /**
     * Becomes true when the profile's medal array has at least one entry; parse() never sets it
     * back to false.
     */
    private boolean hasMedal;
    private int from;
    private RoomMember userInfo;
    /**
     * Stays null unless carInfo holds non-blank text.
     */
    private Car car;

    public int getUserCount() {
        return userCount;
    }

    public int getGuestCount() {
        return guestCount;
    }

    public boolean isHasMedal() {
        return hasMedal;
    }

    public int getFrom() {
        return from;
    }

    public RoomMemberParser(JSONObject json) {
        super(json);
        userInfo = new RoomMember();
    }

    public void parse() {
        userCount = getIntField("userCount");
        guestCount = getIntField("guestCount");
        from = getIntField("from");
        // These two flags are set before the userInfo check, so they apply even when no profile is
        // present.
        userInfo.setPotential(getBooleanField("potential"));
        userInfo.setSponsorUser(getBooleanField("isSponsorUser"));
        String userInfoStr = getStringField("userInfo");
        if (!TextUtils.isEmpty(userInfoStr)) {
            // A JSONException anywhere in this block stops parsing at that point. Fields set
            // before it stay on userInfo, and everything later, including car, sort indexes and
            // medals, keeps its previous value.
            try {
                JSONObject userInfoJson = new JSONObject(userInfoStr);
                // enterFrom is read from the outer object, not from the profile, and is applied
                // only when non-empty.
                if (!TextUtils.isEmpty(getStringField("enterFrom"))) {
                    userInfo.setEnterFrom(getStringField("enterFrom"));
                }
                DebugLog.info(tag, getStringField("enterFrom") + "From");
                if (userInfoJson.has("actorLevel")) {
                    userInfo.actorLevel = userInfoJson.getInt("actorLevel");
                }
                if (userInfoJson.has("portrait")) {
                    if (userInfoJson.getString("portrait") != null) {
                        userInfo.setPortrait("http://static.example/files" + userInfoJson.getString("portrait") + "!60");
                    }
                }
                // Gender defaults to 1 when the profile omits it, unlike the other fields, which
                // are left untouched when their key is missing.
                if (userInfoJson.has("gender")) {
                    userInfo.setGender(userInfoJson.getInt("gender"));
                } else {
                    userInfo.setGender(1);
                }
                if (userInfoJson.has("richLevel")) {
                    userInfo.setRichLevel(userInfoJson.getInt("richLevel"));
                }
                if (userInfoJson.has("userId")) {
                    // userId is read as a long, so ids beyond the int range are kept intact.
                    userInfo.setUserId(userInfoJson.getLong("userId"));
                }
                // optInt gives 0 when actorTag is missing or not numeric.
                userInfo.setActorTag(userInfoJson.optInt("actorTag"));
                if (userInfoJson.has("nickname")) {
                    userInfo.setNickname(userInfoJson.getString("nickname"));
                }
                if (userInfoJson.has("isRoomAdmin")) {
                    userInfo.setRank(userInfoJson.getInt("isRoomAdmin"));
                }
                // This fallback runs after userId and nickname are read, so a profile with userId
                // 12345 and no nickname ends up named "12345".
                if (userInfo.getNickname() == null) {
                    userInfo.setNickname(userInfo.getUserId() + "");
                }
                if (userInfoJson.has("isMys")) {
                    userInfo.setMys(userInfoJson.getInt("isMys") == 1);
                }
                // originalId is stored in expireTime. When the member counts as VIP and that value
                // equals the id from getMyUserId, the member's id and nickname are saved in
                // CommonSettings as the stealth id and name.
                if (userInfoJson.has("originalId")) {
                    userInfo.expireTime = userInfoJson.getLong("originalId");
                    if (userInfo.isVip() && userInfo.expireTime == CommonSettings.getInstance().getMyUserId()) {
                        CommonSettings.getInstance().setStealthUserId(userInfo.getUserId());
                        CommonSettings.getInstance().setStealthName(userInfo.getNickname());
                    }
                }
                // The platform value is stored in joinTime.
                if (userInfoJson.has("platform")) {
                    userInfo.joinTime = userInfoJson.getInt("platform");
                }
                if (userInfoJson.has("identity")) {
                    userInfo.identity = userInfoJson.getInt("identity");
                }
                // validId is itself a JSON string; each of its keys is optional and is copied to
                // the matching field only when present.
                if (userInfoJson.has("validId")) {
                    String validIdStr = userInfoJson.getString("validId");
                    if (!TextUtils.isEmpty(validIdStr)) {
                        JSONObject validIdObject = new JSONObject(validIdStr);
                        if (validIdObject.has("id")) {
                            userInfo.validId = validIdObject.getInt("id");
                        }
                        if (validIdObject.has("idType")) {
                            userInfo.validIdType = validIdObject.getInt("idType");
                        }
                        if (validIdObject.has("newIdType")) {
                            userInfo.newValidIdType = validIdObject.getInt("newIdType");
                        }
                        if (validIdObject.has("isLight")) {
                            userInfo.isLight = validIdObject.getInt("isLight");
                        }
                        if (validIdObject.has("backIcon")) {
                            userInfo.backIcon = validIdObject.getString("backIcon");
                        }
                        if (validIdObject.has("iconType")) {
                            userInfo.iconType = validIdObject.getInt("iconType");
                        }
                    }
                }
                // propList holds a JSON array as a string, and its codes become the member's
                // roles; a missing key or an empty value is only logged.
                if (userInfoJson.has("propList")) {
                    String userPropListStr = userInfoJson.getString("propList");
                    if (!TextUtils.isEmpty(userPropListStr)) {
                        JSONArray vipListJson = new JSONArray(userPropListStr);
                        userInfo.setRoles(CommonUtil.getCodeFromArray(vipListJson));
                    } else {
                        DebugLog.error(tag, "no propList value");

                    }
                } else {
                    DebugLog.error(tag, "no vipList key");
                }
                // carInfo is read from the outer object but only inside the profile branch, so a
                // message without userInfo never yields a Car. The trim check treats
                // whitespace-only text as absent.
                String carInfoStr = getStringField("carInfo");
                DebugLog.info(tag, "carInfoStr = " + carInfoStr);
                if(carInfoStr != null && !TextUtils.isEmpty(carInfoStr.trim())) {
                    car = new Car();
                    JSONObject carInfoJson = new JSONObject(carInfoStr);
                    if(carInfoJson.has("name")) {
                        car.name = carInfoJson.getString("name");
                    }
                    if (carInfoJson.has("carPhotoUrl")) {
                        car.thumb = carInfoJson.getString("carPhotoUrl");
                    }
                }
                // Sort indexes also come from the outer object and are likewise skipped when
                // userInfo is empty.
                sortIndex = getIntField("sortIndex");
                frontSortIndex = getIntField("frontSortIndex");
                String medalStr;
                if (userInfoJson.has("medal")) {
                    medalStr = userInfoJson.getString("medal");
                    if (!TextUtils.isEmpty(medalStr)) {
                        JSONArray medalArray = new JSONArray(medalStr);
                        if (medalArray.length() > 0) {
                            hasMedal = true;
                        }
                    }
                }
                // Medals from userMedal come first and those from userMedalList are appended, so
                // one medal in userMedal and two in userMedalList give a list of three. setMedals
                // runs only when at least one of the two keys exists.
                String userMedalStr = null;
                ArrayList<UserMedal> userMedalList = null;
                if (userInfoJson.has("userMedal")) {
                    userMedalStr = userInfoJson.getString("userMedal");
                    userMedalList = ResponseParser.parseMedalList(userMedalStr);
                }
                String userMedalListStr;
                if (userInfoJson.has("userMedalList")) {
                    userMedalListStr = userInfoJson.getString("userMedalList");
                    if (userMedalList == null) {
                        userMedalList = ResponseParser.parseMedalList(userMedalListStr);
                    } else {
                        userMedalList.addAll(ResponseParser.parseMedalList(userMedalListStr));
                    }
                }
                if (userMedalList != null) {
                    userInfo.setMedals(userMedalList);
                }
                if (userInfoJson.has("specialType")) {
                    userInfo.setSpecialType(userInfoJson.getInt("specialType"));
                }
                // bLevel is a string that UserLevelParser converts into the level info; an empty
                // string is ignored.
                if (userInfoJson.has("bLevel")) {
                    String bLevelStr = userInfoJson.getString("bLevel");
                    if (!TextUtils.isEmpty(bLevelStr)) {
                        UserLevelParser beanLevelParser = new UserLevelParser();
                        beanLevelParser.parse(bLevelStr);
                        userInfo.setLevelInfo(beanLevelParser.getLevelInfo());
                    }
                }

            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            // Without a profile, the top-level userId is used, and only when it is positive.
            if (getLongField("userId") > 0)
                userInfo.setUserId(getLongField("userId"));
        }
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public int getFrontSortIndex() {
        return frontSortIndex;
    }

    public RoomMember getUserInfo() {
        return userInfo;
    }

    public Car getCar() {
        return car;
    }
}
