/*
 * Extracts the room owner's profile into a GiftBundle from a roomOwner string that holds JSON with
 * a nested userInfo JSON string. parse() hands that string to parseRoomOwnerInfo, which reads
 * isFamilyRoom from the outer object and then copies the profile keys one by one. The medal key is
 * passed to parseGiftStar, which gathers gift ids into roomOwner.gifts. Any exception ends parsing
 * at that point. getRoomOwner() therefore returns null when the owner JSON or its userInfo key is
 * unusable, and a partly filled bundle when a later key fails.
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.parser.UserLevelParser;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房主
 */
public class RoomOwnerParser extends JsonBean {
    private static final String TAG = RoomOwnerParser.class.getSimpleName();
    private GiftBundle roomOwner;
    /**
     * Set from the first userMedal level when that level is positive, then replaced by familyId
     * whenever that key is present.
     */
    private int medalLevel;
    private int isFamilyRoom;
    private long nextStartTime;//下一次开始直播时间
    /**
     * Filled by parseGiftStar with one Gift per medal entry that carries a giftId.
     */
    private ArrayList<Gift> giftStarList;
    private String videoPoster;

    public RoomOwnerParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        String roomOwnerStr = getStringField("roomOwner");
        // Only a null string is rejected here; an empty or malformed one fails inside
        // parseRoomOwnerInfo and is printed there.
        if (roomOwnerStr != null) {
            parseRoomOwnerInfo(roomOwnerStr);
        } else {
            DebugLog.error(TAG, "roomOwnerString = null");
        }
    }

    public GiftBundle getRoomOwner() {
        return roomOwner;
    }

    private void parseRoomOwnerInfo(String roomOwnerStr) {
        DebugLog.verbose(TAG, "parseRoomOwnerInfo->" + roomOwnerStr);

        try {
            String ownerInfoString = null;
            JSONObject ownerJson = new JSONObject(roomOwnerStr);
            // getString throws when userInfo is missing, and the outer catch absorbs it, leaving
            // roomOwner null.
            ownerInfoString = ownerJson.getString("userInfo");
            DebugLog.info(TAG, "ownerInfoString=>" + ownerInfoString);
            if (ownerJson.has("isFamilyRoom")) {
                this.isFamilyRoom = ownerJson.getInt("isFamilyRoom");
                // When getInt yields a negative number, the value is re-read as text and parsed
                // with Integer.valueOf; if that throws, the getInt result stays.
                if (isFamilyRoom < 0) {
                    try {
                        isFamilyRoom = Integer.valueOf(ownerJson.getString("isFamilyRoom"));
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
            if (ownerInfoString != null) {
                // This local json shadows the inherited field, so every key below is read from the
                // owner's userInfo object.
                JSONObject json = new JSONObject(ownerInfoString);
                roomOwner = new GiftBundle();
                if (json.has("userId"))
                    roomOwner.setUserId(json.getLong("userId"));

                if (json.has("nickname"))
                    roomOwner.setNickname(json.getString("nickname"));

                if (json.has("richLevel"))
                    roomOwner.setRichLevel(json.getInt("richLevel"));

                if (json.has("actorLevel"))
                    roomOwner.actorLevel = json.getInt("actorLevel");

                // nextStartTime and familyId are read from the profile, not the outer object;
                // familyId goes to userId2 through optLong.
                if (json.has("nextStartTime"))
                    nextStartTime = json.getLong("nextStartTime");

                if (json.has("familyId")) {
                    roomOwner.userId2 = json.optLong("familyId");
                }

                if (json.has("gender"))
                    roomOwner.setGender(json.getInt("gender"));

                if (json.has("authType"))
                    roomOwner.setAuthType(json.getString("authType"));

                if (json.has("videoAdrPoster_480"))
                    videoPoster = json.getString("videoAdrPoster_480");

                if (json.has("portrait")) {
                    // The avatar comes from portrait_path_128 and is set only when that key is
                    // present.
                    if (json.getString("portrait") != null && json.has("portrait_path_128"))
                        roomOwner.setAvatarUrl(json.getString("portrait_path_128"));
                }
                if (json.has("propList")) {
                    String userPropListStr = json.getString("propList");
                    if (!TextUtils.isEmpty(userPropListStr)) {
                        try {
                            JSONArray vipListJson = new JSONArray(userPropListStr);
                            roomOwner.setRoles(CommonUtil.getCodeFromArray(vipListJson));
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    } else {
                        DebugLog.error(TAG, "no propList value");
                    }
                }

                if (json.has("portrait_path_128"))
                    roomOwner.setPortraitPath128(json.getString("portrait_path_128"));

                if (json.has("portrait_path_256"))
                    roomOwner.setPortraitPath256(json.getString("portrait_path_256"));

                if (json.has("portrait_path_1280"))
                    roomOwner.setPortraitPath1280(json.getString("portrait_path_1280"));

                // The 640 variant is built by appending !640 to the original path, so /p/a.jpg
                // becomes /p/a.jpg!640.
                if (json.has("portrait_path_original")) {
                    roomOwner.setPortraitPathOriginal(json.getString("portrait_path_original"));
                    //大头像
                    roomOwner.setPortrait640(roomOwner.getPortraitPathOriginal() + "!640");
                }

                if (json.has("actorTag"))
                    roomOwner.setActorTag(json.getInt("actorTag"));
                if (json.has("roomTheme"))
                    roomOwner.setRoomTheme(json.getString("roomTheme"));

                // When both userMedal and userMedalList exist, their medals are combined in that
                // order, and setMedals runs only if one of them was present.
                String userMedal = null;
                ArrayList<UserMedal> medals = null;
                if (json.has("userMedal")) {
                    userMedal = json.getString("userMedal");
                    if (userMedal != null) {
                        medals = ResponseParser.parseMedalList(userMedal);
                        if (medals.size() > 0 && medals.get(0).getLevel() > 0) {
                            medalLevel = medals.get(0).getLevel();
                        }
                    }
                }
                if (json.has("userMedalList")) {
                    String userMedalList = json.getString("userMedalList");
                    if (medals == null) {
                        medals = ResponseParser.parseMedalList(userMedalList);
                    } else {
                        medals.addAll(ResponseParser.parseMedalList(userMedalList));
                    }
                }

                if (medals != null) {
                    roomOwner.setMedals(medals);
                }

                // These poster keys reuse existing GiftBundle fields and run after the earlier
                // assignments. poster_path_272 replaces the avatar URL set from portrait_path_128,
                // and poster_path_128 replaces the nickname. The 640 variant comes from text
                // replacement: x.jpg!272 becomes x.jpg!640, while a value without !272 is copied
                // unchanged.
                if (json.has("poster_path_272")) {
                    roomOwner.avatarUrl = json.getString("poster_path_272");
                    roomOwner.content = roomOwner.avatarUrl.replace("!272", "!640");
                }
                if (json.has("poster_path_128")) {
                    roomOwner.nickname = json.getString("poster_path_128");
                }

                // live_poster_272 goes to title3, and url gets the same !272-to-!640 replacement.
                if (json.has("live_poster_272")) {
                    roomOwner.title3 = json.getString("live_poster_272");
                    roomOwner.url = roomOwner.title3.replace("!272", "!640");
                }

                if (json.has("actorTag")) {
                    roomOwner.setActorTag(json.getInt("actorTag"));
                }

                if (json.has("roomSource")) {
                    roomOwner.setRoomSource(json.getInt("roomSource"));
                }
                // optInt and optLong give 0 and optString an empty string for missing keys;
                // screenType instead defaults to 1.
                roomOwner.setRoomMode(json.optInt("roomMode"));
                roomOwner.setScreenType(json.optInt("screenType", 1));
                roomOwner.setFollowCount(json.optInt("followCount"));
                roomOwner.setFansCount(json.optInt("fansCount"));
                roomOwner.setCity(json.optInt("city"));
                roomOwner.setCityName(json.optString("cityName"));
                roomOwner.setConsumeTotal(json.optLong("consumeTotal"));
                roomOwner.setEarnTotal(json.optLong("earnTotal"));

                // The medal key is handed to parseGiftStar, which runs only after roomOwner exists
                // and so can store its result there.
                if (json.has("medal")) {
                    String allGifts = json.getString("medal");
                    parseGiftStar(allGifts);
                }

                if (json.has("familyId")) {
                    medalLevel = json.getInt("familyId");
                }

                // validId is a nested JSON string; each of its keys is optional and is copied only
                // when present.
                if (json.has("validId")) {
                    String validIdStr = json.getString("validId");
                    if (!TextUtils.isEmpty(validIdStr)) {
                        JSONObject validIdObject = new JSONObject(validIdStr);
                        if (validIdObject.has("id")) {
                            roomOwner.validId = validIdObject.getInt("id");
                        }
                        if (validIdObject.has("idType")) {
                            roomOwner.validIdType = validIdObject.getInt("idType");
                        }
                        if (validIdObject.has("newIdType")) {
                            roomOwner.newValidIdType = validIdObject.getInt("newIdType");
                        }
                        if (validIdObject.has("isLight")) {
                            roomOwner.isLight = validIdObject.getInt("isLight");
                        }
                        if (validIdObject.has("backIcon")) {
                            roomOwner.backIcon = validIdObject.getString("backIcon");
                        }
                        if (validIdObject.has("iconType")) {
                            roomOwner.iconType = validIdObject.getInt("iconType");
                        }
                    }
                }
                // bLevel is converted by UserLevelParser into level info; an empty string leaves
                // it unset.
                if (json.has("bLevel")) {
                    String bLevelStr = json.getString("bLevel");
                    if (!TextUtils.isEmpty(bLevelStr)) {
                        UserLevelParser beanLevelParser = new UserLevelParser();
                        beanLevelParser.parse(bLevelStr);
                        roomOwner.setLevelInfo(beanLevelParser.getLevelInfo());
                    }
                }

            } else {
                DebugLog.error(TAG, "ownerInfoString == null");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Each medal element is expected to be an object whose content is a JSON string containing a
     * gift key, which is itself a JSON string holding giftId. For example, an element whose
     * content decodes to a gift string that decodes to an object with giftId 5 adds a Gift with id
     * 5. Elements lacking any layer or the giftId are skipped.
     */
    private void parseGiftStar(String giftStar) {
        DebugLog.verbose(TAG, "parseGiftStar:" + giftStar);
        // The list is recreated on each call, and roomOwner.gifts is assigned only after the loop
        // finishes. An exception therefore leaves roomOwner.gifts unset, while giftStarList keeps
        // the gifts gathered so far.
        giftStarList = new ArrayList<>();
        try {
            JSONArray obj1Arr = new JSONArray(giftStar);
            int length1 = obj1Arr.length();
            for (int i = 0; i < length1; i++) {
                JSONObject obj2 = (JSONObject) obj1Arr.get(i);
                if (obj2.has("content")) {
                    String content = obj2.getString("content");
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject obj3 = new JSONObject(content);
                        if (obj3.has("gift")) {
                            String giftStr = obj3.getString("gift");
                            if (!TextUtils.isEmpty(giftStr)) {
                                JSONObject giftJson = new JSONObject(giftStr);
                                Gift gift = new Gift();
                                if (giftJson.has("giftId")) {
                                    gift.setId(giftJson.getInt("giftId"));
                                    giftStarList.add(gift);
                                }
                            }
                        }
                    }
                }
            }
            roomOwner.gifts = giftStarList;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

}
