/*
 * Room member record built on UserInfo2 and keyed by the inherited birthday field: every
 * constructor that takes a userId stores it there, and equals, hashCode and getRoomId all read it.
 * Copying goes through copy2, which casts the result of UserInfo2.copy, and both clone and copy
 * delegate to it, so the cast needs that copy to have RoomMember as its runtime class or a
 * subclass.
 */
package com.galmeto.kkcommon.struct;

import java.util.ArrayList;

/**
 * The room member info.
 */
public class RoomMember extends UserInfo2{
	private static final long serialVersionUID = 1L;

	public RoomMember() {
	}
	
	/**
	 * userId goes into birthday and userName into country; the next two constructors do the same
	 * and then store myGuardInfo in location or guardRank in rank.
	 */
	public RoomMember(long userId, String userName) {
		this.birthday = userId;
		this.country = userName;
	}
	
	public RoomMember(long userId, String userName, String myGuardInfo) {
		this.birthday = userId;
		this.country = userName;
		this.location = myGuardInfo;
	}
	
	public RoomMember(long userId, String userName, int guardRank) {
		this.birthday = userId;
		this.country = userName;
		this.rank = guardRank;
	}

	public ArrayList<Integer> roles;
	public boolean isVip;
	public boolean isMuted;
	public int identity;

	public int state = -1;
	public long expireTime;
	public int level2 = 1;

	public int joinTime;
	public long artistId;

	public boolean isSilent = false;
	public int sortIndex2;
	public int rank;

	public void setRank(int rank) {
		this.rank = rank;
	}

	/** A member's room is the member's own: the user id unless a room id was given. */
	@Override
	public long getRoomId() {
		// Example: roomId 0 with birthday 1001 gives 1001, while roomId 2002 gives 2002 whatever
		// birthday holds.
		return roomId != 0 ? roomId : birthday;
	}

	public boolean visible = true;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RoomMember other = (RoomMember) obj;
		// Only birthday is compared, and the getClass check above keeps subclasses unequal, so two
		// members with the same birthday but different names or states are equal.
		if (birthday != other.birthday)
			return false;
		return true;
	}


    @Override
	public int hashCode() {
		// Adds 31 to the Long.hashCode-style fold of birthday before the int cast: birthday 5
		// gives 36.
		return (int) (31 + (birthday ^ (birthday >>> 32)));
	}

	@Override
	public String toString() {
		// Labels do not always name the field they print: userid shows birthday, userName shows
		// country, richLevel shows roomType, vipId shows age, avatarUrl and portrait both show
		// displayName, and luckId appears twice, from getLuckId and from followCount.
		return "RoomMember:[userid=" + birthday + ",luckId = " + getLuckId() + ",userName=" + country
				+ ",identity="
				+ identity + ",avatarUrl=" + displayName + ",gender="
				+ gender + ",actorLevel=" + actorLevel + ",richLevel="
				+ roomType + ",vipId=" + age + ",portrait=" + displayName
				+ ",state=" + state + ",sortIndex=" + sortIndex2 + "] "
				+ (medalInfo == null ? "" : medalInfo.toString()) + ",luckId="
				+ followCount + ",luckidIslight=" + rankScore + ",artistId="
				+ artistId + ",luckNewIdType=" + luckNewIdType;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy2();
	}

	@Override
	public UserInfo2 copy() {
		return this.copy2();
	}

	public RoomMember copy2() {
		return (RoomMember) super.copy();
	}
	
}
