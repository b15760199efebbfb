/*
 * Plain holder for an anchor's id, nickname, avatar, gender, level profile and live status. Every
 * field is private and is read back exactly as last set, with no checks on the values.
 */
package com.galmeto.meshow.struct;

public class AnchorInfo {

    private long userId;

    private String nickname;

    private String avatarUrl;

    private int gender; // 0 保密，1 男，2 女

    /**
     * Level data is kept as a whole UserProfile object rather than a single number, so callers
     * read any level through that object.
     */
    private UserProfile userLevel;

    private int status;  // 1 直播，2 离线，3 隐身

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public UserProfile getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(UserProfile userLevel) {
        this.userLevel = userLevel;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
