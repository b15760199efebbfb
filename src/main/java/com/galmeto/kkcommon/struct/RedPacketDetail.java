package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A red packet in a room: who sent it, its amount and state, and the records of who grabbed it.
 */
public class RedPacketDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String packetId;
	public String sendId;
	public long userId;
	public String nickname;
	public String nickName;
	public String name;
	public String avatarUrl;
	public String portrait;
	public String portraitPath;
	public String portrait48;
	public String portrait128;
	public String portrait256;
	public String portrait1280;
	public String portraitOriginal;
	public int gender;
	public int sex;
	public int level;
	public int isRoomAdmin;
	public long amount;
	public long getAmount;
	public long money;
	public String balance;
	public long profileId;
	public int count;
	public int state;
	public int msgTag;
	public long dtime;
	public long time;
	public long countdown;
	public long durationMillis;

	public ArrayList<TaskRecord> records;
	public ArrayList<TaskRecord> receiveRecords;
	public ArrayList<TaskRecord> getList;
}
