/*
 * Handles a follow response: it reads TagCode and, when followFansList has exactly one entry, the
 * followed id and its fan count. On TagCode 0, for an id that isProfileMatched does not report as
 * matched, it records the id with setProfileUnique and writes getProfileL plus one through
 * setProfileM.
 */
package com.galmeto.kkcommon.parser;

import com.galmeto.kkcommon.CommonSettings;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowFansParser extends BaseParser {
    public FollowFansParser() {
    }

    private int followFansCount;

    private long followId;

    /**
     * Both getters return followId.
     */
    public long getUserId() {
        return followId;
    }

    public long getFollowId() {
        return followId;
    }

    @Override
    public long parse(String jasonStr) {
        long tag = -1;
        try {
            JSONObject json = new JSONObject(jasonStr);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                tag = tagCode != null ? Long.parseLong(tagCode) : -1;
            }
            if (json.has("followFansList")) {
                JSONArray followFansListJson = json.getJSONArray("followFansList");
                // A list with zero or several entries leaves followId at its previous value, which
                // is 0 on a fresh instance, and that value is still used in the check below.
                if (followFansListJson.length() == 1) {
                    followId = followFansListJson.getJSONObject(0).getLong("followId");
                    followFansCount = followFansListJson.getJSONObject(0).getInt("followFansCount");
                }
            }
            if (tag == 0 && !CommonSettings.getInstance().isProfileMatched(followId)) {// 关注成功
                CommonSettings.getInstance().setProfileUnique(followId);
                // For example, a profileL of 5 is written back as 6 through setProfileM.
                CommonSettings.getInstance().setProfileM(CommonSettings.getInstance().getProfileL() + 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }
}
