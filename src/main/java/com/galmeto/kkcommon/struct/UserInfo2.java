package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base user info shared by room members, profiles and room owners.
 * Several fields keep names that differ from what they hold (see RoomMember and CommonSettings):
 * birthday holds the user id, country the nickname, displayName the avatar url, city the 1280 avatar
 * url, province the original avatar url, level the city id, fansCount the ip city id, roomType the
 * rich level, age the vip id, followCount the lucky id, friendCount the lucky id type, visitCount the
 * lucky new id type, rankScore whether the lucky id is lit, followState the actor tag. The accessors
 * under the plain names read and write the same fields.
 */
public class UserInfo2 implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public long birthday;
	public String country;
	public String displayName;
	public String city;
	public String province;
	public String location;
	public int level;
	public int fansCount;
	public int gender;
	public int roomType;
	public int age;
	public int followCount;
	public int friendCount;
	public int visitCount;
	public int rankScore;
	public int followState;
	public int actorLevel;
	public int vipLevel;
	public int vipType;
	public int userType;
	public int wealthLevel;
	public int luckLevel;
	public int luckNewIdType;
	public int luckyIdColor;
	public int luckyIdFlag;
	public int newIdType;
	public int newValidIdType;
	public int validId;
	public int validIdType;
	public int idType;
	public int idState;
	public int iconType;
	public int isLight;
	public int isEnable;
	public String backIcon;
	public boolean locked;
	public int luckyId;
	public int prettyNum;
	public int prettyNumLevel;
	public int platform;
	public int sortIndex;
	public int guardLevel;
	public int carLevel;
	public int cardLevel;
	public int rankLevel;
	public int mysType;
	public int nobleIcon;
	public int audioState;
	public int profileFlag;
	public long originalId;
	public long timeout;
	public long id;
	public long roomId;
	public long endTime;
	public int roomMode;
	public String roomTag;
	public String shareCover;
	public String shareImage;
	public int sharechest;
	public int sharechestLimit;
	public int relationCount;
	public String hint;
	public String audioBackgroundUrl;
	public String backgroundUrl;
	public String badgeInfo;
	public String bubbleInfo;
	public String frameInfo;
	public String nameCardInfo;
	public String nobleInfo;
	public String medalInfo;
	public UserInfo2 linkedUser;
	public UserInfo2 lastHandUser;

	private int roomSource;
	private int screenType;
	private int actorTag;
	private int priceLevel;
	private int sortOrder = -1;
	private int selectedCount;
	private int threshold;
	private int mode;
	private int pageNo;
	private int pageCount;
	private int pageSize;
	private int cityId;
	private int regionCode;
	private int luckMode;
	private int luckType;
	private int mountId;
	private int userRole;
	private int itemType;
	private int layer;
	private int propCode;
	private int specialType;
	private int starLevel;
	private int roomAdmin;
	private int status;
	private int type;
	private int actorFlag;
	private int bannerFlag;
	private int nobleType;
	private int rank;
	private int money;
	private int rankValue;
	private int streamType;
	private int source;
	private long cursor;
	private long updateTime;
	private long studioId;
	private long score;
	private long charmValue;
	private long consumeTotal;
	private long earnTotal;
	private long vipExpireTime;
	private long lastPlayTime;
	private long nextPlayTime;
	private long liveState;
	private long channelId;
	private boolean mys;
	private boolean verified;
	private boolean potential;
	private boolean sponsorUser;
	private String keyword = "";
	private String coverPhoto;
	private String bgPhoto;
	private String signature;
	private String tag;
	private String title;
	private String subTitle;
	private String summary;
	private String roomTheme;
	private String roomName;
	private String ownerId;
	private String cityName;
	private String regionName;
	private String enterFrom;
	private String nickColor;
	private String authType;
	private String coverUrl;
	private String photoUrl;
	private String fallbackUrl;
	private String tipMessage;
	private String giftStarInfo;
	private String extraType;
	private String extraValue;
	private String portrait128;
	private String portrait256;
	private String portraitPath128;
	private String portraitPath256;
	private String portraitPath1280;
	private String portraitPathOriginal;
	private String followIds;
	private String remark;
	private long balance;
	private String token;
	private MedalInfo levelInfo;
	private ArrayList<UserMedal> medals;
	private ArrayList<UserMedal> badges;
	private ArrayList<UserMedal> props;
	private ArrayList<UserMedal> extraMedals;
	private ArrayList<UserMedal> ownMedalList;
	private ArrayList<Photo> photoList = new ArrayList<Photo>();

	/**
	 * A shallow copy of the runtime class, so subclasses can cast the result.
	 */
	public UserInfo2 copy() {
		try {
			return (UserInfo2) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public void reset() {
		birthday = 0;
		country = null;
		displayName = null;
		gender = 0;
		roomType = 0;
		actorLevel = 0;
		medals = null;
		badges = null;
		props = null;
		photoList.clear();
	}

	public void release() {
		if (medals != null) medals.clear();
		if (badges != null) badges.clear();
		if (props != null) props.clear();
		if (extraMedals != null) extraMedals.clear();
		if (ownMedalList != null) ownMedalList.clear();
		photoList.clear();
	}

	/**
	 * Merges the given medals in: a medal replaces the held one of the same type, others are added.
	 */
	public void update(ArrayList<UserMedal> list) {
		if (list == null) return;
		if (medals == null) medals = new ArrayList<UserMedal>();
		for (UserMedal m : list) {
			UserMedal old = UserMedal.findByMedalType(medals, m.getMedalType());
			if (old != null) medals.remove(old);
			medals.add(m);
		}
	}

	public GiftBundle toBundle() {
		GiftBundle b = new GiftBundle();
		b.birthday = birthday;
		b.country = country;
		b.displayName = displayName;
		b.gender = gender;
		b.roomType = roomType;
		b.actorLevel = actorLevel;
		b.roomId = roomId;
		b.setRoomSource(roomSource);
		b.setScreenType(screenType);
		b.setActorTag(actorTag);
		b.setMedals(medals);
		b.userId2 = birthday;
		b.nickname = country;
		b.avatarUrl = displayName;
		return b;
	}

	// user id
	public long getBirthday() { return birthday; }
	public void setBirthday(long birthday) { this.birthday = birthday; }
	public long getUserId() { return birthday; }
	public void setUserId(long userId) { this.birthday = userId; }
	public long getActorId() { return birthday; }
	public long getChannelId() { return channelId != 0 ? channelId : birthday; }

	// nickname
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getNickname() { return country != null ? country : remark; } // the IM user list's is its remark
	public void setNickname(String nickname) { this.country = nickname; }
	public String getNickName() { return country; }
	public void setNickName(String nickName) { this.country = nickName; }
	public String getName() { return country; }
	public String getUserName() { return country; }

	// avatar
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getAvatarUrl() { return displayName; }
	public void setAvatarUrl(String avatarUrl) { this.displayName = avatarUrl; }
	public String getPortraitUrl() { return displayName; }
	public void setPortraitUrl(String portraitUrl) { this.displayName = portraitUrl; }
	public String getPortrait() { return displayName; }
	public void setPortrait(String portrait) { this.displayName = portrait; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getLargePortraitUrl() { return city != null ? city : province; }
	public String getProvince() { return province; }
	public void setProvince(String province) { this.province = province; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	/** The large avatar url (the "!640" form of location). */
	public String getNotice() { return city; }
	public void setNotice(String notice) { this.city = notice; }
	public void setPortrait640(String s) { this.city = s; }
	public void setPortrait128(String s) { this.portrait128 = s; if (displayName == null) displayName = s; }
	public void setPortrait256(String s) { this.portrait256 = s; }
	public void setPortrait128Path(String s) { this.portraitPath128 = s; }
	public void setPortraitPath128(String s) { this.portraitPath128 = s; }
	public void setPortraitPath256(String s) { this.portraitPath256 = s; }
	public void setPortraitPath1280(String s) { this.portraitPath1280 = s; if (city == null) city = s; }
	public String getPortraitPathOriginal() { return portraitPathOriginal; }
	public void setPortraitPathOriginal(String s) { this.portraitPathOriginal = s; if (province == null) province = s; }

	// city id
	public int getLevel() { return level; }
	public void setLevel(int level) { this.level = level; }
	public void setCity(int cityId) { this.level = cityId; }
	public void setCityId(int cityId) { this.level = cityId; this.cityId = cityId; }
	public int getCityId() { return cityId; }
	public String getCityName() { return cityName; }
	public void setCityName(String cityName) { this.cityName = cityName; }
	public int getRegionCode() { return regionCode; }
	public void setRegionCode(int regionCode) { this.regionCode = regionCode; }
	public String getRegionName() { return regionName; }
	public void setRegionName(String regionName) { this.regionName = regionName; }
	public int getFansCount() { return fansCount; }
	public void setFansCount(int fansCount) { this.fansCount = fansCount; }

	public int getGender() { return gender; }
	public void setGender(int gender) { this.gender = gender; }
	public int getSex() { return gender; }
	public void setSex(int sex) { this.gender = sex; }

	// rich level
	public int getRoomType() { return roomType; }
	public void setRoomType(int roomType) { this.roomType = roomType; }
	public int getRichLevel() { return roomType; }
	public void setRichLevel(int richLevel) { this.roomType = richLevel; }
	public int getRankLevel() { return rankLevel != 0 ? rankLevel : roomType; }

	// vip id
	public int getAge() { return age; }
	public void setAge(int age) { this.age = age; }
	public int getVipId() { return age; }
	public void setVipId(int vipId) { this.age = vipId; }
	public boolean isVip() { return age > 0; }

	// lucky id
	public int getFollowCount() { return followCount; }
	public void setFollowCount(int followCount) { this.followCount = followCount; }
	public int getLuckId() { return followCount; }
	public int getLuckyId() { return followCount; }
	public void setLuckyId(int luckyId) { this.followCount = luckyId; this.luckyId = luckyId; }
	public int getFriendCount() { return friendCount; }
	public void setFriendCount(int friendCount) { this.friendCount = friendCount; }
	public int getLuckyIdType() { return friendCount; }
	public void setLuckyIdType(int type) { this.friendCount = type; }
	public int getVisitCount() { return visitCount; }
	public void setVisitCount(int visitCount) { this.visitCount = visitCount; }
	public int getRankScore() { return rankScore; }
	public void setRankScore(int rankScore) { this.rankScore = rankScore; }
	public int getLuckyIdColor() { return luckyIdColor; }
	public void setLuckyIdColor(int color) { this.luckyIdColor = color; }
	public void setLuckLevel(int luckLevel) { this.luckLevel = luckLevel; }
	public int getLuckMode() { return luckMode; }
	public int getLuckType() { return luckType; }

	// actor tag
	public int getFollowState() { return followState; }
	public void setFollowState(int followState) { this.followState = followState; }
	public int getActorTag() { return actorTag; }
	public void setActorTag(int actorTag) { this.actorTag = actorTag; }
	public boolean isActor() { return actorTag == 1; }
	public boolean isFollowing() { return followState == 1; }
	public void setRelationCount(int relationCount) { this.relationCount = relationCount; }
	// setters the member list parsers call with these values: count the actor flag, role the
	// gender, name the portrait url, state the site admin flag
	public void setCount(int isActor) { this.actorTag = isActor; }
	public void setRole(int gender) { this.gender = gender; }
	public void setName(String portraitUrl) { this.displayName = portraitUrl; }
	public void setState(int siteAdmin) { this.roomAdmin = siteAdmin; }
	public int getState() { return roomAdmin; }
	public void setRoles(int roleCode) { this.userRole = roleCode; }
	public void setPropList(int propCode) { this.propCode = propCode; }
	/** The constellation text source (the birthday). */
	public void setNickColor(String nickColor) { this.nickColor = nickColor; }
	public String getRemark() { return remark; }
	public long getBalance() { return balance; }
	public void setBalance(long balance) { this.balance = balance; }
	public void setRemark(String remark) { this.remark = remark; }
	public String getBigPortraitUrl() { return city != null ? city : displayName; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public int getActorFlag() { return actorFlag; }

	public int getActorLevel() { return actorLevel; }
	public void setActorLevel(int actorLevel) { this.actorLevel = actorLevel; }
	public int getVipLevel() { return vipLevel; }
	public void setVipLevel(int vipLevel) { this.vipLevel = vipLevel; }
	public int getVipType() { return vipType; }
	public int getUserType() { return userType; }
	public int getUserRole() { return userRole; }
	public int getRole() { return userRole; }
	public int getWealthLevel() { return wealthLevel; }
	public int getNobleType() { return nobleType; }
	public int getMountId() { return mountId; }
	public long getVipExpireTime() { return vipExpireTime; }
	public int getPlatform() { return platform; }
	public long getOriginalId() { return originalId; }
	public void setOriginalId(long originalId) { this.originalId = originalId; }
	public boolean isOriginalUser() { return originalId != 0; }

	public boolean isStealth() { return mys; }
	public void setMys(boolean mys) { this.mys = mys; }
	public boolean isVerified() { return verified; }
	public void setVerified(boolean verified) { this.verified = verified; }
	public boolean isPotential() { return potential; }
	public void setPotential(boolean potential) { this.potential = potential; }
	public boolean isSponsor() { return sponsorUser; }
	public void setSponsorUser(boolean sponsorUser) { this.sponsorUser = sponsorUser; }

	public void setIsRoomAdmin(int roomAdmin) { this.roomAdmin = roomAdmin; }
	public void setRoomAdmin(int roomAdmin) { this.roomAdmin = roomAdmin; }
	public void setItemType(int itemType) { this.itemType = itemType; }
	public void setLayer(int layer) { this.layer = layer; }
	public void setPropCode(int propCode) { this.propCode = propCode; }
	public void setSpecialType(int specialType) { this.specialType = specialType; }
	public void setStarLevel(int starLevel) { this.starLevel = starLevel; }
	public void setStatus(int status) { this.status = status; }
	public int getStatus() { return status; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public void setAuthType(String authType) { this.authType = authType; }
	public void setLevelInfo(MedalInfo levelInfo) { this.levelInfo = levelInfo; }
	public MedalInfo getLevelInfo() { return levelInfo; }

	public long getScore() { return score; }
	public void setScore(long score) { this.score = score; }
	public void setCharmValue(long charmValue) { this.charmValue = charmValue; }
	public void setConsumeTotal(long consumeTotal) { this.consumeTotal = consumeTotal; }
	public void setEarnTotal(long earnTotal) { this.earnTotal = earnTotal; }
	public long getAmount() { return consumeTotal; }
	public int getMoney() { return money; }
	public int getRank() { return rank; }
	public int getRankValue() { return rankValue; }

	// room
	public long getRoomId() { return roomId; }
	public void setRoomId(long roomId) { this.roomId = roomId; }
	public int getRoomSource() { return roomSource; }
	public void setRoomSource(int roomSource) { this.roomSource = roomSource; }
	public int getScreenType() { return screenType; }
	public void setScreenType(int screenType) { this.screenType = screenType; }
	public int getRoomMode() { return roomMode; }
	public void setRoomMode(int roomMode) { this.roomMode = roomMode; }
	public String getRoomTheme() { return roomTheme; }
	public void setRoomTheme(String roomTheme) { this.roomTheme = roomTheme; }
	public String getRoomName() { return roomName; }
	public String getOwnerId() { return ownerId; }
	public int getSource() { return source; }
	public int getStreamType() { return streamType; }
	public int getBannerFlag() { return bannerFlag; }
	public long getStudioId() { return studioId; }
	public void setStudioId(long studioId) { this.studioId = studioId; }
	public String getEnterFrom() { return enterFrom; }
	public void setEnterFrom(String enterFrom) { this.enterFrom = enterFrom; }
	public long getLiveState() { return liveState; }
	public void setLiveState(long liveState) { this.liveState = liveState; }
	public long getLastPlayTime() { return lastPlayTime; }
	public long getNextPlayTime() { return nextPlayTime; }
	public String getExtraType() { return extraType; }
	public String getExtraValue() { return extraValue; }
	public String getGiftStarInfo() { return giftStarInfo; }
	public String getTipMessage() { return tipMessage; }
	public String getFallbackUrl() { return fallbackUrl != null ? fallbackUrl : displayName; }
	public String getPhotoUrl() { return photoUrl; }
	public String getCoverUrl() { return coverUrl; }

	public String getTitle() { return title; }
	public String getSubTitle() { return subTitle; }
	public void setSubtitle(String subtitle) { this.subTitle = subtitle; }
	public String getSummary() { return summary; }
	public String getTag() { return tag; }
	public void setTag(String tag) { this.tag = tag; }
	public String getSignature() { return signature; }
	public void setSignature(String signature) { this.signature = signature; }
	public String getBio() { return signature; }
	public void setBio(String bio) { this.signature = bio; }
	public String getNickColor() { return nickColor; }
	// the introduction, which the profile screen reads under this name
	public String getHeadPhoto() { return signature; }
	public void setHeadPhoto(String headPhoto) { this.signature = headPhoto; }
	public String getCoverPhoto() { return coverPhoto; }
	public void setCoverPhoto(String coverPhoto) { this.coverPhoto = coverPhoto; }
	public String getBgPhoto() { return bgPhoto; }
	public void setBgPhoto(String bgPhoto) { this.bgPhoto = bgPhoto; }

	// profile paging / settings
	public long getCursor() { return cursor; }
	public void setCursor(long cursor) { this.cursor = cursor; }
	public long getUpdateTime() { return updateTime; }
	public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
	public int getPriceLevel() { return priceLevel; }
	public void setPriceLevel(int priceLevel) { this.priceLevel = priceLevel; }
	public int getSortOrder() { return sortOrder; }
	public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }
	public int getSelectedCount() { return selectedCount; }
	public String getKeyword() { return keyword; }
	public void setKeyword(String keyword) { this.keyword = keyword; }
	public int getThreshold() { return threshold; }
	public void setThreshold(int threshold) { this.threshold = threshold; }
	public String getHint() { return hint; }
	public void setHint(String hint) { this.hint = hint; }
	public int getMode() { return mode; }
	public void setMode(int mode) { this.mode = mode; }
	public int getPageNo() { return pageNo; }
	public void setPageNo(int pageNo) { this.pageNo = pageNo; }
	public int getPageCount() { return pageCount; }
	public void setPageCount(int pageCount) { this.pageCount = pageCount; }
	public int getPageSize() { return pageSize; }
	public void setPageSize(int pageSize) { this.pageSize = pageSize; }
	public String getMedalInfo() { return medalInfo; }
	public void setMedalInfo(String medalInfo) { this.medalInfo = medalInfo; }

	// comma separated ids of the followed users
	public String getFollowIds() { return followIds; }
	public void setFollowIds(String followIds) { this.followIds = followIds; }

	public boolean hasFollowId(long id) {
		if (followIds == null) return false;
		for (String s : followIds.split(",")) {
			if (s.trim().equals(String.valueOf(id))) return true;
		}
		return false;
	}

	public void addFollowId(long id) {
		if (hasFollowId(id)) return;
		followIds = (followIds == null || followIds.length() == 0) ? String.valueOf(id) : followIds + "," + id;
		sortOrder++;
	}

	public void removeFollowId(long id) {
		if (followIds != null && !hasFollowId(id)) return;
		sortOrder--;
		if (followIds == null) return;
		StringBuilder sb = new StringBuilder();
		for (String s : followIds.split(",")) {
			if (s.length() == 0 || s.trim().equals(String.valueOf(id))) continue;
			if (sb.length() > 0) sb.append(',');
			sb.append(s);
		}
		followIds = sb.toString();
	}

	// medals
	public ArrayList<UserMedal> getMedals() { return medals; }
	public void setMedals(ArrayList<UserMedal> medals) { this.medals = medals; }
	public ArrayList<UserMedal> getMedalList() { return medals; }
	public void setMedalList(ArrayList<UserMedal> medals) { this.medals = medals; }
	public ArrayList<UserMedal> getBadges() { return badges; }
	public void setBadges(ArrayList<UserMedal> badges) { this.badges = badges; }
	public ArrayList<UserMedal> getProps() { return props; }
	public void setProps(ArrayList<UserMedal> props) { this.props = props; }
	public ArrayList<UserMedal> getExtraMedals() { return extraMedals; }
	public ArrayList<UserMedal> getOwnMedalList() { return ownMedalList; }
	public ArrayList<Photo> getPhotoList() { return photoList; }
}
