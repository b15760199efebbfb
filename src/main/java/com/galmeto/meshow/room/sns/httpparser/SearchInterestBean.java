/*
 * Holds one user and room entry with portrait paths, levels, online count and comment texts.
 * Fields are public, and @Keep retains this class and its nested comment type through code
 * shrinking.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class SearchInterestBean {

	public long userId;
	public long lastTime;
	public String nickname;
	public String portrait_path_128;
	public String portrait_path_256;
	public String portrait_path_400;
	public String portrait_path_original;
	public String portrait_path_48;
	public String portrait_path_756;
	public String portrait_path_272;
	public String portrait_path_1280;
	public String roomThumb_small;
	public int onlineCount;
	public int screenType;
	public int liveType;
	/**
	 * Starts at -1 rather than 0 when nothing assigns it.
	 */
	public int gender = -1;
	public int actorLevel;
	public int richLevel;
	public int fansCount;
	public int roomSource;
	public int actorTag;
	public String pathPrefix;
	public List<CommentsBean> comments;
	/**
	 * toString prints this raw value, so with roomId 0 and userId 42 it shows roomId=0 while
	 * getRoomId returns 42.
	 */
	private long roomId;

	// Falls back to the user id when no room id was set
	public long getRoomId() {
		return roomId == 0 ? userId : roomId;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

	public boolean isActor() {
		// Only an actorTag of exactly 1 counts as an actor.
		return actorTag == 1;
	}


	@Override
	public String toString() {
		return "roomId=" + roomId + "\n" + "userId = " + userId + "\n" + "liveType = " + liveType + "\n" + "nickName = " + nickname
				+ "\n" + "lastTime = " + lastTime + "\n" + "onlineCount =" + onlineCount + "\n" + "gender =" + gender + "\n" + "thumb_small = " + roomThumb_small;
	}

	@Keep
	public static class CommentsBean {
		public String comment;
	}
}
