package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.struct.PhotoAlbum;

import org.json.JSONObject;

/**
 * Reads a user's profile (the login result or a user-info reply) into a PhotoAlbum.
 */
public class LoginResultHolder extends BaseParser {

    /** true when the JSON is the whole login reply, whose portraits carry a path prefix. */
    private final boolean loginReply;

    public PhotoAlbum userInfo;

    public LoginResultHolder(boolean loginReply) {
        this.loginReply = loginReply;
    }

    /**
     * Returns the TagCode (0 when the reply has none, as in the login result object), -1 on a
     * malformed reply.
     */
    @Override
    public long parse(String jsonStr) {
        long tag = -1;
        try {
            json = new JSONObject(jsonStr);
            tag = json.has(tagCodeKey) ? Long.parseLong(json.getString(tagCodeKey)) : 0;
            if (tag != 0) {
                return tag;
            }
            String prefix = loginReply || json.has("pathPrefix") ? getString3("pathPrefix") : "";
            PhotoAlbum album = new PhotoAlbum();
            album.setUserId(getLong2("userId"));
            album.setNickname(getString3("nickname"));
            album.setGender(getInt2("gender"));
            album.setCityId(getInt2("cityId"));
            album.setActorTag(getInt2("actorTag"));
            album.setActorLevel(getInt2("actorLevel"));
            album.setRichLevel(getInt2("richLevel"));
            album.setVipLevel(getInt2("vipType"));
            album.setVipId(album.getVipLevel()); // the vip the settings keep as the profile level (CommonSettings.getProfileLevel)
            album.setFansCount(getInt2("fansCount"));
            album.setPriceLevel(getInt2("fansCount"));
            album.setSortOrder(getInt2("followsCount"));
            album.setStartTime(getLong2("actorStartExp"));
            album.setCreateTime(getLong2("actorCurrExp"));
            album.setEndTime(getLong2("actorNextExp"));
            album.setUpdateTime2(getLong2("richStartExp"));
            album.setFileSize(getLong2("richCurrExp"));
            album.setDuration2(getLong2("richNextExp"));
            album.setSignature(getString3("signature"));
            album.setCursor(getLong2("money")); // the balance, which CommonSettings.saveMyProfile keeps
            album.setRoomId(getLong2("roomId"));
            album.setRoomSource(getInt2("roomSource"));
            album.setScreenType(getIntOrDefault("screenType", 1)); // a missing one is 1, as the room lists take it
            album.setMys(getInt2("isMys") == 1);
            if (json.has("portrait_path_128")) {
                album.setPortrait(prefix + getString3("portrait_path_128"));
            }
            if (json.has("portrait_path_1280")) {
                album.setPortraitPath1280(prefix + getString3("portrait_path_1280"));
            }
            album.setMedals(ResponseParser.parseMedalList(json.optString("userMedal", "[]")));
            userInfo = album;
        } catch (Exception e) {
            e.printStackTrace();
            tag = -1;
        }
        return tag;
    }

    public void reset() {
        userInfo = null;
        json = null;
    }

    @Override
    public void release() {
        reset();
    }
}
