/*
 * Turns a ranking response into AnchorInfo entries in the public rankList. Each entry carries the
 * anchor's id, nickname, portrait and gender, plus a UserProfile holding its guard data. TagCode
 * must be present and 0 before rankList is read; a nonzero code is returned as is and any
 * exception returns -1. Entries append across calls until reset() clears the list and drops the
 * parsed JSON.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.struct.AnchorInfo;
import com.galmeto.meshow.struct.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankListParser extends BaseParser {

    public ArrayList<AnchorInfo> rankList = new ArrayList<AnchorInfo>();
    @Override
    public long parse(String str) {
        long result = -1;
        try {
            json = new JSONObject(str);
            if (json.has("TagCode")) {
                String tag = json.getString("TagCode");
                result = tag != null ? Long.parseLong(tag) : -1;
                if (result != 0)
                    return result;
                if (json.has("rankList")) {
                    JSONArray moduleArray = json.getJSONArray("rankList");
                    for (int i = 0; i < moduleArray.length(); i++) {
                        // A non-object element throws ClassCastException; the catch returns -1 and
                        // entries added before it stay in rankList.
                        JSONObject temp = (JSONObject) moduleArray.get(i);
                        if (temp != null) {
                            AnchorInfo item = new AnchorInfo();
                            item.setUserId(readLong(temp, "userId"));
                            item.setNickname(readString(temp, "nickName"));
                            item.setAvatarUrl(readString(temp, "portrait"));
                            item.setGender(readInt(temp, "gender"));

                            UserProfile profile = new UserProfile();
                            // Guard data goes into UserProfile fields as in GuardListParser, and
                            // consumeCount into lastLoginTime. It is read as int then widened,
                            // so values beyond the int range cannot arrive intact.
                            profile.setLastLoginTime((long) readInt(temp,"consumeCount"));
                            profile.setUserId(readInt(temp, "guardId"));
                            profile.setNickname(readString(temp, "guardName"));
                            profile.setAge(readInt(temp, "guardLevel"));
                            profile.setRank(readInt(temp, "goldGuardLevel"));
                            profile.setBio(readString(temp, "goldGuardName"));

                            // Each icon value is read as a string, parsed as its own JSON object,
                            // and only its phone entry is kept: gold guard icon into website,
                            // guard icon into email, car URL into phone and year icon into
                            // address. Invalid JSON in any of them aborts the whole parse with -1.
                            if (temp.has("goldGuardIcon")){
                                JSONObject goldGuardIcon = new JSONObject(temp.getString("goldGuardIcon"));
                                profile.setWebsite(readString(goldGuardIcon, "phone"));
                            }

                            if (temp.has("guardIcon")) {
                                JSONObject guardIcon = new JSONObject(temp.getString("guardIcon"));
                                profile.setEmail(readString(guardIcon, "phone"));
                            }

                            profile.setVipLevel(readInt(temp, "guardCarId"));

                            if (temp.has("guardCarUrl")){
                                JSONObject guardCarUrl = new JSONObject(temp.getString("guardCarUrl"));
                                profile.setPhone(readString(guardCarUrl, "phone"));
                            }
                            // guardExpireTime goes into fansCount and is read as a long, so its
                            // full range is kept.
                            profile.setFansCount(readLong(temp,"guardExpireTime"));
                            if(temp.has("guardYearIcon")){
                                JSONObject guardYearIcon = new JSONObject(temp.getString("guardYearIcon"));
                                profile.setAddress(readString(guardYearIcon, "phone"));
                            }
                            // The profile is attached to the anchor through setUserLevel, so
                            // callers read the guard data from there.
                            item.setUserLevel(profile);

                            rankList.add(item);
                        }
                    }
                }
            }
            return result;
        } catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
        }
        return -1;
    }

    /**
     * Call this before reusing the parser, since parse only appends to rankList.
     */
    public void reset() {
        if (rankList != null) {
            rankList.clear();
        }
        json = null;
    }
}
