/*
 * Handles an unfollow response for the id given to the constructor: on TagCode 0 it sets the
 * publish-refresh flag, records the id with setProfileExtra, and writes getProfileL minus one
 * through setProfileM.
 */
package com.galmeto.kkcommon.parser;

import com.galmeto.kkcommon.CommonSettings;

import org.json.JSONObject;

public class UnfollowParser extends BaseParser {
    private long followId;

    public long getUserId() {
        return followId;
    }

    public long getFollowId() {
        return followId;
    }

    /**
     * The id comes from the caller, not from the response; both getters return it.
     */
    public UnfollowParser(long followId) {
        this.followId = followId;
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
            if (tag == 0) {// 取消关注成功
                CommonSettings.getInstance().setPublishRefresh(true);
                CommonSettings.getInstance().setProfileExtra(followId);
                // For example, a profileL of 5 is written back as 4 each time a 0 code is parsed.
                CommonSettings.getInstance().setProfileM(CommonSettings.getInstance().getProfileL() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }
}
