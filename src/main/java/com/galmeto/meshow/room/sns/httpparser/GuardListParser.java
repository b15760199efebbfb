/*
 * Parses a guard list response into AnchorInfo entries, each optionally carrying a UserProfile
 * built from its guardInfo. On TagCode 0 it reads maxCount and walks userGuardList, using the base
 * class readInt, readLong and readString helpers for each field. guardList grows across parses
 * until reset clears it.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.struct.AnchorInfo;
import com.galmeto.meshow.struct.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuardListParser extends BaseParser {

    /**
     * Starts at 32 in the constructor and becomes 0 after reset; a TagCode-0 parse overwrites it
     * from the response.
     */
    public int maxCount;

    public ArrayList<AnchorInfo> guardList;

    public GuardListParser() {
        guardList = new ArrayList<>();
        maxCount = 32;

    }

    @Override
    public long parse(String jsonStr) {

        long lTagCode = -1;

        try {
            json = new JSONObject(jsonStr);

            if (json.has("TagCode")) {
                String retTag = json.getString("TagCode");
                lTagCode = (retTag != null) ? Long.parseLong(retTag) : -1;

                // judge is ok
                if (lTagCode == 0) {

                    // Read before the list, so a failure in the list still leaves the new maxCount
                    // in place.
                    maxCount = readInt(json, "maxCount");
                    if (json.has("userGuardList")) {
                        // getJSONArray requires userGuardList to be a real JSON array, unlike
                        // guardInfo below, which is a string holding JSON.
                        JSONArray userGuardArray = json.getJSONArray("userGuardList");
                        JSONObject userGuardObj;

                        for (int i = 0; i < userGuardArray.length(); i++) {
                            userGuardObj = (JSONObject) userGuardArray.get(i);
                            if (userGuardObj != null) {
                                AnchorInfo userInfo = new AnchorInfo();
                                userInfo.setUserId(readLong(userGuardObj, "userId"));
                                userInfo.setNickname(readString(userGuardObj, "nickName"));
                                // The avatar path is stored as given, with no prefix added.
                                userInfo.setAvatarUrl(readString(userGuardObj, "portrait_path_128"));
                                userInfo.setGender(readInt(userGuardObj, "gender"));
                                if (userGuardObj.has("guardInfo")) {
                                    // guardInfo and each icon field inside it are strings holding
                                    // JSON objects, each parsed again; from every icon object only
                                    // its phone key is read.
                                    JSONObject guardInfo = new JSONObject(userGuardObj.getString("guardInfo"));
                                    UserProfile guard = new UserProfile();
                                    // guardInfo values map onto UserProfile as: guardId to user
                                    // id, guardName to nickname, guardLevel to age, guardLeftTime
                                    // to coins, guardCarId to VIP level, guardExpireTime to fans
                                    // count, goldGuardLevel to rank and goldGuardName to bio.
                                    guard.setUserId(readInt(guardInfo, "guardId"));
                                    guard.setNickname(readString(guardInfo, "guardName"));
                                    guard.setAge(readInt(guardInfo, "guardLevel"));
                                    guard.setCoins(readLong(guardInfo, "guardLeftTime"));
                                    if (guardInfo.has("guardIcon")) {
                                        JSONObject guardIconObj = new JSONObject(guardInfo.getString("guardIcon"));
                                        // The icon objects' phone values go to email for
                                        // guardIcon, phone for guardCarUrl, address for
                                        // guardYearIcon and website for goldGuardIcon.
                                        guard.setEmail(readString(guardIconObj, "phone"));
                                    }
                                    guard.setVipLevel(readInt(guardInfo, "guardCarId"));
                                    if (guardInfo.has("guardCarUrl")) {
                                        JSONObject guardCarUrlObj = new JSONObject(guardInfo.getString("guardCarUrl"));
                                        guard.setPhone(readString(guardCarUrlObj, "phone"));
                                    }
                                    guard.setFansCount(readLong(guardInfo, "guardExpireTime"));
                                    if (guardInfo.has("guardYearIcon")) {
                                        JSONObject guardYearIconObj = new JSONObject(guardInfo.getString("guardYearIcon"));
                                        guard.setAddress(readString(guardYearIconObj, "phone"));
                                    }
                                    guard.setRank(readInt(guardInfo, "goldGuardLevel"));
                                    guard.setBio(readString(guardInfo,"goldGuardName"));
                                    if (guardInfo.has("goldGuardIcon")) {
                                        JSONObject goldGuardIconObj = new JSONObject(guardInfo.getString("goldGuardIcon"));
                                        guard.setWebsite(readString(goldGuardIconObj,"phone"));
                                    }
                                    // The assembled UserProfile is attached through setUserLevel.
                                    userInfo.setUserLevel(guard);
                                }

                                guardList.add(userInfo);
                            }
                        }
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            lTagCode = -1;
        }

        return lTagCode;
    }

    public void reset() {
        if (guardList != null) {
            guardList.clear();
        }

        // Resets maxCount to 0, not the constructor's 32.
        maxCount = 0;

        json = null;
    }
}
