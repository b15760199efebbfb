package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * A room in a list with its owner.
 */
public class RoomInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String avatar;
	public String country;
	public boolean isOpenGuardCar;
	public String level;
	public String nickname;
	public int playState;
	public long roomId;
	public int roomSource;
	public long userId;
	public String extraInfo;

	public String getExtraInfo() { return extraInfo; }

	public RoomInfo copy() {
		RoomInfo r = new RoomInfo();
		r.avatar = avatar;
		r.country = country;
		r.isOpenGuardCar = isOpenGuardCar;
		r.level = level;
		r.nickname = nickname;
		r.playState = playState;
		r.roomId = roomId;
		r.roomSource = roomSource;
		r.userId = userId;
		r.extraInfo = extraInfo;
		return r;
	}
}
