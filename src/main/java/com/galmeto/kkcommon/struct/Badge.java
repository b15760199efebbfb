package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A PK side (team or user) with its gift, rank and fans.
 */
public class Badge implements Serializable {
	private static final long serialVersionUID = 1L;

	public int actorLevel;
	public String avatar;
	public ArrayList<RoomInfo2> fansList;
	public int gameDan;
	public int gender;
	public long giftId;
	public long id;
	public String name;
	public String nickname;
	public int rankDan;
	public ArrayList<RoomMember> rankList;
	public long score;
	public String suffix;
	public long userId;
}
