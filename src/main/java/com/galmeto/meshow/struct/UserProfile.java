/*
 * Mutable user profile made of plain getters and setters, with no checks or derived values. Age,
 * rank and coin totals are stored exactly as given. The list field is the only one with a default,
 * and its reference is shared with callers.
 */
package com.galmeto.meshow.struct;

import java.util.ArrayList;
import java.util.List;

public class UserProfile {
    /**
     * Held as an int, while coins, fansCount and lastLoginTime are longs.
     */
    private int userId;
    private String nickname;
    private int age;
    private String city;
    private String signature;
    private String avatarUrl;
    private long fansCount;
    /**
     * Starts as an empty list, so getTags returns a non-null list until setTags receives null; the
     * entries are LevelProgress price records.
     */
    private List<LevelProgress> tags = new ArrayList<>();
    private String email;
    private String phone;
    private String address;
    /**
     * No lower bound applies here; setCoins accepts negative values too.
     */
    private long coins;
    private int rank;
    private String bio;
    private String website;
    /**
     * A raw long; nothing in this class fixes its unit or epoch.
     */
    private long lastLoginTime;
    private int vipLevel;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * No getter exists for signature, fansCount, phone, bio or vipLevel, so those values are
     * write-only here.
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }
    public void setVipLevel(int vip) {
        this.vipLevel = vip;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public List<LevelProgress> getTags() {
        // Returns the stored list itself, so a caller that adds to it changes this profile.
        return tags;
    }

    public void setTags(List<LevelProgress> tags) {
        // Keeps the caller's list rather than a copy; passing null replaces the default empty list
        // with null.
        this.tags = tags;
    }

    public void setFansCount(long fansCount) {
        this.fansCount = fansCount;
    }

    /**
     * 获取email
     */
    public String getEmail() {
        return email;
    }

    /**
     * 设置email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
    /**
     * 获取地址
     */
    public String getAddress() {
        return address;
    }
    /**
     * 设置地址
     */
    public void setAddress(String address) {
        this.address = address;
    }
    /**
     * 获取用户金币数
     */
    public long getCoins() {
        return coins;
    }

    /**
     * 设置用户金币数
     */
    public void setCoins(long coins) {
        this.coins = coins;
    }
    /**
     * 获取排名
     */
    public int getRank() {
        return rank;
    }

    /**
     * 设置用户排名
     */
    public void setRank(int rank) {
        this.rank = rank;
    }
    /**
     * 设置个人简介
     */
    public void setBio(String bio) {
        this.bio = bio;
    }
    /**
     * 获取个人网站
     */
    public String getWebsite() {
        return website;
    }
    /**
     * 设置个人网站
     */
    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * 获取最后登录时间
     */
    public long getLastLoginTime() {
        return lastLoginTime;
    }
    /**
     * 设置最后登录时间
     */
    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }



}
