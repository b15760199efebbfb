/*
 * Serializable medal record with private fields and accessors, plus a static lookup by medalType.
 * findByMedalType walks the list in order and returns the first medal whose type matches, or null
 * for a null list or no match; findMedal only forwards to it. Several short getters near the end
 * return the same fields as longer-named getters above, so the two names always agree.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户勋章
 */
public class UserMedal
        implements Serializable
{
    /**
     * A fixed serialVersionUID lets serialized medals still load after compatible field changes;
     * changing it makes previously serialized data fail to deserialize.
     */
    private static final long serialVersionUID = -5759456813541827707L;

    private long id;
    private String name;
    private int medalType;
    private int medalLevel;
    private long expireTime;
    /**
     * 淡色图片
     */
    private String grayImageUrl;

    /**
     * 勋章图片
     */
    private String iconUrl;
    /**
     * 勋章描述
     */
    private String description;


    private int progress;

    private int totalCount;

    private int currentCount;

    private int lightCount;
    private int maxLevel;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMedalType() {
        return medalType;
    }

    public void setMedalType(int medalType) {
        this.medalType = medalType;
    }

    public int getMedalLevel() {
        return medalLevel;
    }

    public void setMedalLevel(int medalLevel) {
        this.medalLevel = medalLevel;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getGrayImageUrl() {
        return grayImageUrl;
    }

    public void setGrayImageUrl(String grayImageUrl) {
        this.grayImageUrl = grayImageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }


    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public void setLightCount(int lightCount) {
        this.lightCount = lightCount;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }


    /**
     * Linear scan in list order, so with duplicate types the earliest entry wins. Example: types
     * [3, 5, 5] with medalType 5 returns index 1. A null element reached before a match throws
     * NullPointerException.
     */
    public static UserMedal findByMedalType(ArrayList<UserMedal> userMedals, int medalType){
        if(userMedals == null){
            return null;
        }
        for (int index = 0; index < userMedals.size(); index++) {
            if (userMedals.get(index).getMedalType() == medalType) {
                return userMedals.get(index);
            }
        }
        return null;
    }

    /**
     * familyId, displayState and lightState are not transient, so they are serialized along with
     * the other fields.
     */
    private long familyId;
    private int displayState;
    private int lightState;

    /**
     * Gives the same result as findByMedalType for every input.
     */
    public static UserMedal findMedal(ArrayList<UserMedal> userMedals, int medalType) {
        return findByMedalType(userMedals, medalType);
    }

    /**
     * Aliases: getMedalName matches getName, getMedalUrl matches getIconUrl, getLevel matches
     * getMedalLevel and getType matches getMedalType.
     */
    public String getMedalName() { return name; }
    public String getMedalUrl() { return iconUrl; }
    public int getLevel() { return medalLevel; }
    public int getType() { return medalType; }
    public long getFamilyId() { return familyId; }
    public void setFamilyId(long familyId) { this.familyId = familyId; }
    public int getDisplayState() { return displayState; }
    public void setDisplayState(int displayState) { this.displayState = displayState; }
    public int getLightState() { return lightState; }
    public void setLightState(int lightState) { this.lightState = lightState; }
}
