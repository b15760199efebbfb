/*
 * Holds one family member's profile, contribution, fan level, online status, rank and levels for
 * display. The fields are set one at a time through setters and public fields, or copied all at
 * once through the copy constructor. isOnline reads the numeric status code.
 */
package com.galmeto.meshow.struct;

import java.io.Serializable;

public class FamilyMemberInfo implements Serializable {
    private static final long serialVersionUID = -2037916803889798309L;
    private long userId;
    private String nickname;
    private String avatarUrl;
    // 贡献值
    private int contribution;
    public int level; // 用可以获取的粉丝等级
    /** 0 离线，1 在线 */
    private int status;
    // 排名
    private int rank;
    private int richLevel;
    public int actorLevel;
    /** 0 for a plain user; otherwise an actor, whose actorLevel is shown instead of richLevel */
    private int actorTag;
    private int memberGrade;

    public FamilyMemberInfo() {
    }

    /**
     * Copies every field of the given member. All fields are primitives or immutable strings, so
     * the new object can change without affecting the source. A null argument gives an all-default
     * member, the same as the no-argument constructor.
     */
    public FamilyMemberInfo(FamilyMemberInfo member) {
        if (member != null) {
            this.userId = member.userId;
            this.nickname = member.nickname;
            this.avatarUrl = member.avatarUrl;
            this.contribution = member.contribution;
            this.level = member.level;
            this.status = member.status;
            this.rank = member.rank;
            this.richLevel = member.richLevel;
            this.actorLevel = member.actorLevel;
            this.actorTag = member.actorTag;
            this.memberGrade = member.memberGrade;
        }
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setContribution(int contribution) {
        this.contribution = contribution;
    }

    public int getContribution() {
        return contribution;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRichLevel(int richLevel) {
        this.richLevel = richLevel;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public void setActorTag(int actorTag) {
        this.actorTag = actorTag;
    }

    public int getActorTag() {
        return actorTag;
    }

    public void setMemberGrade(int memberGrade) {
        this.memberGrade = memberGrade;
    }

    public int getMemberGrade() {
        return memberGrade;
    }

    /**
     * Only status 1 counts as online; 0 and any unknown code read as offline.
     */
    public boolean isOnline() {
        return status == 1;
    }
}
