/*
 * Turns the giftIds array in a payload into selected gift entries in the shared GiftManager, and
 * its nested UserInfoParser turns a room user payload into a RoomMember. parseGiftIds records each
 * id, builds a selected, repeatable GiftTask for it, registers the stock gift category when a
 * Context is available, and then hands the tasks to GiftManager.syncGiftSelection. UserInfoParser
 * reads counts from the top level of the payload and the member's details from the userInfo string
 * nested inside it, and it can write the current user's stealth identity into CommonSettings. Each
 * parser must be parsed before its results are read.
 */
package com.galmeto.kkcommon.room.parser;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.parser.UserLevelParser;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftTask;
import com.galmeto.kkcommon.shop.Car;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftIdListParser extends JsonBean {
    /**
     * The ids in payload order, with duplicates kept; null until parseGiftIds runs, and empty when
     * the array is empty.
     */
    private ArrayList<Integer> giftIds;
    /**
     * Used only to look up the category name; when it is null the stock category is not
     * registered, but the selection is still synced.
     */
    private Context context;

    public GiftIdListParser(JSONObject jsonObject, Context context) {
        super(jsonObject);
        this.context = context;
    }

    public void parseGiftIds() {
        try {
            // When giftIds is absent or is not an array string, this constructor throws, the catch
            // prints the error and giftIds stays null.
            JSONArray gids = new JSONArray(getStringField("giftIds"));

            // Created anew on each call, so a repeated parse does not append to the previous list.
            giftIds = new ArrayList<Integer>();
            // An empty array leaves giftIds empty and touches neither the category nor the
            // selection in GiftManager.
            if (gids.length() > 0) {
                ArrayList<Gift> selectedGifts = new ArrayList<Gift>();

                for (int i = 0; i < gids.length(); i++) {
                    giftIds.add(gids.getInt(i));
                    // GiftManager receives only the id and these two flags for each gift.
                    GiftTask selectedGift = new GiftTask();
                    selectedGift.setId(gids.getInt(i));
                    selectedGift.setSelected(true);
                    selectedGift.setRepeatable(true);
                    selectedGifts.add(selectedGift);
                }
                if (context != null) {
                    // Category 256 with sort order 3 and the stock name is also registered, with
                    // the same values, by GiftListParser3 and GiftParser.
                    GiftCategory stockgiftCategory = new GiftCategory();
                    stockgiftCategory.setId(256);
                    stockgiftCategory.setName(context.getString(R.string.kk_gift_category_stock));
                    stockgiftCategory.setSortOrder(3);
                    GiftManager.getInstance().addCategory(stockgiftCategory);
                }
                // The local list is cleared right after this call, so GiftManager must copy any
                // elements it wants to keep.
                GiftManager.getInstance().syncGiftSelection(selectedGifts);
                selectedGifts.clear();
            }
        } catch (Exception e) {
            // Any failure, such as a non-integer element, is only printed; ids read before it
            // remain in giftIds, and GiftManager is not called.
            e.printStackTrace();
        }
    }

    /**
     * Builds a RoomMember from a room user payload: userCount, guestCount, from, carInfo and
     * sortIndex are read at the top level, beside the userInfo string that holds the member's own
     * fields.
     */
    public static class UserInfoParser extends JsonBean {
        /**
         * Key names reused both for userInfo and for the nested lastHandUser object.
         */
        private String userInfoKey = "userInfo";
        private String nicknameKey = "nickname";
        private String userIdKey = "userId";
        private String introduceKey = "introduce";
        private String genderKey = "gender";
        private String roomThemeKey = "roomTheme";
        private String actorTagKey = "actorTag";
        private String portraitKey = "portrait";
        private final String fansCountKey = "fansCount";
        private final String followCountKey = "followCount";
        private final String identityTypeKey = "identityType";
        private final String identityInfoKey = "identityInfo";
        /**
         * Created empty in the constructor and filled in place by parseUserInfo; clearUser sets it
         * to null.
         */
        private RoomMember user;
        /**
         * Stays null unless carInfo holds a non-blank string.
         */
        private Car car;
        private int sortIndex;
        /**
         * True only when medal is a non-empty JSON array string.
         */
        private boolean hasMedal;
        /**
         * userCount and guestCount are -1 when absent from the top level, the default of
         * getIntField.
         */
        public int userCount;
        public int guestCount;
        private int from;

        public UserInfoParser(JSONObject jsonObject) {
            super(jsonObject);
            user = new RoomMember();
        }

        @Override
        public void parse() {
            parseUserInfo();
        }

        public void parseUserInfo() {
            // These three are read from the outer payload, not from userInfo; missing keys give
            // -1.
            userCount = getIntField("userCount");
            guestCount = getIntField("guestCount");
            from = getIntField("from");

            String userInfoStr = getStringField("userInfo");
            try {
                // A JSONException at any step below skips all later steps, so later fields keep
                // whatever the RoomMember already had.
                JSONObject userInfo = new JSONObject(userInfoStr);
                if (userInfo.has(actorTagKey))
                    user.setActorTag(userInfo.getInt(actorTagKey));
                if (userInfo.has("actorLevel")) {
                    user.actorLevel = userInfo.getInt("actorLevel");
                }
                // The URL is set first even when portrait is absent, giving an empty path; for
                // example, portrait /p/1.jpg becomes the media prefix, then /p/1.jpg, then !60.
                user.setPortraitUrl("http://res.example/media" + userInfo.optString(portraitKey) + "!60");
                user.setPortrait128(userInfo.optString("portrait_path_128"));
                if (userInfo.has(portraitKey) && userInfo.getString(portraitKey) != null) {
                    user.setPortraitUrl("http://res.example/media" + userInfo.getString(portraitKey) + "!60");
                }
                if (userInfo.has("portrait_path_256") && userInfo.getString("portrait_path_256") != null) {
                    user.setPortrait256(userInfo.getString("portrait_path_256"));
                }
                // Gender defaults to 1 when the key is absent.
                if (userInfo.has(genderKey))
                    user.setGender(userInfo.getInt(genderKey));
                else
                    user.setGender(1);
                if (userInfo.has("richLevel"))
                    user.setRichLevel(userInfo.getInt("richLevel"));
                if (userInfo.has(userIdKey))
                    user.setUserId(userInfo.getLong(userIdKey));
                if (userInfo.has(nicknameKey))
                    user.setNickname(userInfo.getString(nicknameKey));
                if (userInfo.has("isRoomAdmin"))
                    user.setRank(userInfo.getInt("isRoomAdmin"));
                // Falls back to the user id as text, so id 10086 gives the nickname "10086"; when
                // userId is also absent, the id is whatever RoomMember started with.
                if (user.getNickname() == null)
                    user.setNickname(String.valueOf(user.getUserId()));
                // Only 1 counts as true; any other number sets it false.
                if (userInfo.has("isMys"))
                    user.setMys(userInfo.getInt("isMys") == 1);

                if (userInfo.has("originalId")) {
                    long originalId = userInfo.getLong("originalId");
                    user.originalId = originalId;
                    // When this member is an original user whose originalId equals the stored
                    // profile value, the member's id and nickname are written into CommonSettings,
                    // so this step must run after userId and nickname are set.
                    if (user.isOriginalUser() && originalId == CommonSettings.getInstance().getProfileC()) {
                        CommonSettings.getInstance().setProfileX(user.getUserId());
                        CommonSettings.getInstance().setStealthName(user.getNickname());
                    }
                }
                // The platform value is stored in joinTime.
                if (userInfo.has("platform"))
                    user.joinTime = userInfo.getInt("platform");

                if (userInfo.has("identity"))
                    user.identity = userInfo.getInt("identity");

                // validId is itself a JSON string; an empty string is skipped, and each sub-key is
                // copied only when present.
                if (userInfo.has("validId")) {
                    String validIdStr = userInfo.getString("validId");
                    if (!TextUtils.isEmpty(validIdStr)) {
                        JSONObject validIdJsonObject = new JSONObject(validIdStr);
                        if (validIdJsonObject.has("id"))
                            user.validId = validIdJsonObject.getInt("id");
                        if (validIdJsonObject.has("idType"))
                            user.idType = validIdJsonObject.getInt("idType");
                        if (validIdJsonObject.has("newIdType"))
                            user.newIdType = validIdJsonObject.getInt("newIdType");
                        if (validIdJsonObject.has("isLight"))
                            user.isLight = validIdJsonObject.getInt("isLight");
                        if (validIdJsonObject.has("backIcon"))
                            user.backIcon = validIdJsonObject.getString("backIcon");
                        if (validIdJsonObject.has("iconType"))
                            user.iconType = validIdJsonObject.getInt("iconType");
                    }
                }

                // propList is a JSON array string that CommonUtil.getCodeFromArray turns into
                // codes.
                if (userInfo.has("propList")) {
                    String propList = userInfo.getString("propList");
                    if (!TextUtils.isEmpty(propList)) {
                        JSONArray propArray = new JSONArray(propList);
                        user.setPropList(CommonUtil.getCodeFromArray(propArray));
                    }
                }

                // carInfo comes from the outer payload; a null or whitespace-only value leaves car
                // null, while a Car is created before its JSON is parsed, so a malformed carInfo
                // leaves car set but empty.
                String userCar = getStringField("carInfo");
                if (userCar != null && !TextUtils.isEmpty(userCar.trim())) {
                    car = new Car();
                    JSONObject carJson = new JSONObject(userCar);
                    if (carJson.has("name")) {
                        car.name = carJson.getString("name");
                    }
                    if (carJson.has("carPhotoUrl")) {
                        car.thumb = carJson.getString("carPhotoUrl");
                    }
                }
                // Also read from the outer payload; -1 when absent.
                sortIndex = getIntField("sortIndex");
                if (userInfo.has("medal")) {
                    String medaInfo = userInfo.getString("medal");
                    if (!TextUtils.isEmpty(medaInfo)) {
                        JSONArray userMedalListJson = new JSONArray(userInfo.getString("medal"));
                        if (userMedalListJson.length() > 0)
                            hasMedal = true;
                    }
                }
                // userMedal and userMedalList are merged: the first one present creates the list
                // and the second is appended to it; when neither exists, the member's medal list
                // is left as it was.
                ArrayList<UserMedal> userMedalList = null;
                if (userInfo.has("userMedal"))
                    userMedalList = ResponseParser.parseMedalList(userInfo.getString("userMedal"));
                if (userInfo.has("userMedalList")) {
                    String userMedalListStr = userInfo.getString("userMedalList");
                    if (userMedalList == null)
                        userMedalList = ResponseParser.parseMedalList(userMedalListStr);
                    else
                        userMedalList.addAll(ResponseParser.parseMedalList(userMedalListStr));
                }

                if (userMedalList != null)
                    user.setMedalList(userMedalList);

                if (userInfo.has("specialType")) {
                    user.setSpecialType(userInfo.getInt("specialType"));
                }

                // bLevel is passed as a string to UserLevelParser, and the resulting level info is
                // stored on the member.
                if (userInfo.has("bLevel")) {
                    String bLevel = userInfo.getString("bLevel");
                    if (!TextUtils.isEmpty(bLevel)) {
                        UserLevelParser userLevelParser = new UserLevelParser();
                        userLevelParser.parse(bLevel);
                        user.setLevelInfo(userLevelParser.getLevelInfo());
                    }
                }
                // optInt gives 0 for missing fan, follow and city values.
                user.setFansCount(userInfo.optInt(fansCountKey));
                user.setFollowCount(userInfo.optInt(followCountKey));
                user.setCity(userInfo.optInt("city"));

                if (userInfo.has("lastHandUser")) {
                    // The nested nickname, gender, portrait and userId values go to setCountry,
                    // setGender, setDisplayName and setBirthday respectively.
                    JSONObject lastHandUserJson = userInfo.optJSONObject("lastHandUser");
                    user.lastHandUser = new UserInfo2();
                    user.lastHandUser.setCountry(lastHandUserJson.optString(nicknameKey));
                    user.lastHandUser.setGender(lastHandUserJson.optInt(genderKey));
                    user.lastHandUser.setDisplayName(lastHandUserJson.optString(portraitKey));
                    user.lastHandUser.setBirthday(lastHandUserJson.optLong(userIdKey));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void clearUser() {
            user = null;
        }

        public RoomMember getUser() {
            return user.copy2();
        }
    }
}
