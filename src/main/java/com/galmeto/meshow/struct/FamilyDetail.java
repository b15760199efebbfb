/*
 * Holds one family's details, with a setter and getter per field. setOwner and setMembers update
 * the owner object and the member list they already hold instead of replacing them, while
 * setBanners keeps the caller's list. copyFrom pulls every field across from another record and
 * builds new owner, member and banner objects. A null owner or member list passed to a setter, or
 * missing in the copyFrom source, is skipped, so the old value survives a refresh that lacks it.
 */
package com.galmeto.meshow.struct;

import com.galmeto.meshow.room.sns.httpparser.MedalPrice;

import java.util.ArrayList;

/**
 * Mutable family record; copyFrom refreshes an existing instance in place.
 * FamilyInfoParser fills it from the server keys: announcement/logoUrl = familyPoster path_222/path_270,
 * coverUrl = familyMedal, memberCount = actorCount, maxMembers = memberCount, intro = familyNotice,
 * bulletin = createTime, level/rank/score = familyRoomId/roomSource/screenType, owner = familyLeader,
 * members = familyDeputy, the six income/count fields = the familyHonor ranks (consumeTotal, medalCount,
 * memberCount, totalLive, crownCount, diamondCount), createTime/creator/banners = medalId/medalTitle/medalPrice.
 */
public class FamilyDetail {

    private int familyId;
    private String familyName;
    private String announcement;
    private String logoUrl;
    private String coverUrl;
    private int memberCount;
    private int maxMembers;
    private String intro;
    private String bulletin;
    private int level;
    private int rank;
    private int score;
    private FamilyMemberInfo owner;
    private ArrayList<FamilyMemberInfo> members;
    private int dailyIncome;
    private int weeklyIncome;
    private int monthlyIncome;
    private int onlineCount;
    private int viewCount;
    private int liveCount;
    private long createTime;
    private String creator;
    private ArrayList<MedalPrice> banners;

    public void setFamilyId(int familyId) {
        this.familyId = familyId;
    }

    public int getFamilyId() {
        return familyId;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    public int getMaxMembers() {
        return maxMembers;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setIntro(String intro) {
        // A null intro throws NullPointerException here. Each newline becomes a space, so an intro
        // written over two lines is stored as one line.
        this.intro = intro.replaceAll("\n", " ");
    }

    public String getIntro() {
        return intro;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

    public String getBulletin() {
        return bulletin;
    }

    public void setOwner(FamilyMemberInfo owner) {
        // A null owner leaves the current owner untouched.
        if (null == owner) {
            return;
        }

        // The first owner is copied into a new FamilyMemberInfo. Later calls overwrite that same
        // object field by field, so a reference from getOwner shows the new owner. This branch
        // carries across only user id, nickname, avatar, level and member grade.
        if (null == this.owner) {
            this.owner = new FamilyMemberInfo(owner);
        } else {
            this.owner.setUserId(owner.getUserId());
            this.owner.setNickname(owner.getNickname());
            this.owner.setAvatarUrl(owner.getAvatarUrl());
            this.owner.level = owner.level;
            this.owner.setMemberGrade(owner.getMemberGrade());
        }
    }

    public FamilyMemberInfo getOwner() {
        return owner;
    }

    public void setMembers(ArrayList<FamilyMemberInfo> members) {
        // A null list is ignored and the current members stay.
        if (null == members) {
            return;
        }

        // The snapshot is taken before clear, so passing the very list returned by getMembers
        // still works; otherwise clear would empty the source before addAll.
        ArrayList<FamilyMemberInfo> copy = new ArrayList<>(members);
        // The list object is created once and then refilled, so a reference from getMembers stays
        // current. Only the elements are shared with the caller's list.
        if (null == this.members) {
            this.members = new ArrayList<>();
        } else {
            this.members.clear();
        }
        this.members.addAll(copy);
    }

    /**
     * Returns the internal list, which setMembers refills in place but copyFrom replaces with a
     * new list.
     */
    public ArrayList<FamilyMemberInfo> getMembers() {
        return members;
    }

    public void setDailyIncome(int dailyIncome) {
        this.dailyIncome = dailyIncome;
    }

    public int getDailyIncome() {
        return dailyIncome;
    }

    public void setWeeklyIncome(int weeklyIncome) {
        this.weeklyIncome = weeklyIncome;
    }

    public int getWeeklyIncome() {
        return weeklyIncome;
    }

    public void setMonthlyIncome(int monthlyIncome) {
        this.monthlyIncome = monthlyIncome;
    }

    public int getMonthlyIncome() {
        return monthlyIncome;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setLiveCount(int liveCount) {
        this.liveCount = liveCount;
    }

    public int getLiveCount() {
        return liveCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public ArrayList<MedalPrice> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<MedalPrice> banners) {
        // Unlike setMembers, this keeps the caller's list object and accepts null.
        this.banners = banners;
    }

    /**
     * Passing null does nothing. Owner, members and banners become new objects here, so references
     * taken earlier from getOwner or getMembers stop following this instance.
     */
    public void copyFrom(FamilyDetail familyDetail) {
        if (familyDetail == null) {
            return;
        }
        this.familyId = familyDetail.getFamilyId();
        familyName = familyDetail.getFamilyName();
        announcement = familyDetail.getAnnouncement();
        logoUrl = familyDetail.getLogoUrl();
        coverUrl = familyDetail.getCoverUrl();
        memberCount = familyDetail.getMemberCount();
        maxMembers = familyDetail.getMaxMembers();
        // Copied as stored, without going through setIntro's newline replacement.
        intro = familyDetail.getIntro();
        level = familyDetail.getLevel();
        rank = familyDetail.getRank();
        score = familyDetail.getScore();
        bulletin = familyDetail.getBulletin();
        // A null owner, member list or banner list in the source leaves the current value in place
        // rather than clearing it.
        if (familyDetail.getOwner() != null) {
            this.owner = new FamilyMemberInfo(familyDetail.getOwner());
        }
        if (familyDetail.getMembers() != null) {
            // A shallow copy: a new list holding the same FamilyMemberInfo objects as the source.
            this.members = new ArrayList<>(familyDetail.getMembers());
        }
        dailyIncome = familyDetail.getDailyIncome();
        weeklyIncome = familyDetail.getWeeklyIncome();
        monthlyIncome = familyDetail.getMonthlyIncome();
        onlineCount = familyDetail.getOnlineCount();
        this.viewCount = familyDetail.getViewCount();
        liveCount = familyDetail.getLiveCount();
        this.createTime = familyDetail.getCreateTime();
        this.creator = familyDetail.getCreator();
        if (familyDetail.getBanners() != null) {
            this.banners = new ArrayList<>(familyDetail.getBanners());
        }
    }
}
