/*
 * A seat in a room grid, built on RoomMember. It tracks whether a user sits in it (primaryId or
 * secondaryId), its grid position, UI flags and spending values, and computes its on-screen
 * coordinates from AppConfig.screenWidth. Badges come from two shared segment lists in
 * FriendListManager. The hat is the hat-list segment whose startTime to endTime range contains
 * amount; the frame is the friend-list segment containing playTime. Setting the user id always
 * sets primaryId too, so isEmpty agrees with the inherited user id.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.room.friend.FriendListManager;
import com.galmeto.kkcommon.util.CommonUtil;

import java.util.List;

public class TimelineItem extends RoomMember {

	/**
	 * Computed once, when the class loads, from AppConfig.screenWidth. If that width is still 0 at
	 * that moment, every layout value stays 0. A width of 1080 gives 270.
	 */
	public static final int cellSize = AppConfig.screenWidth / 4;
	/**
	 * Three quarters of the screen width shared by two rows: a width of 1080 gives (int)(1080 × 3
	 * / 4 / 2) = 405.
	 */
	public static final int rowHeight = (int) (AppConfig.screenWidth * 3f / 4 / 2);
	/**
	 * Same value as rowHeight; computeTop uses it for the top band and the offset of the grid
	 * rows.
	 */
	public static final int baseRowHeight = rowHeight;

	/**
	 * isIdle is true only when this is 0; the default and the value reset2 restores is 1.
	 */
	public int state2 = 1;
	public int level3 = 0;

	public int position;

	public boolean selected;
	public boolean locked;

	/**
	 * equals and hashCode follow this link recursively, so their cost grows with the length of the
	 * chain.
	 */
	public TimelineItem prev;

	public boolean active;
	public boolean ended;
	public int slot;

	public long playTime;
	public int type;

	public long primaryId;
	public long secondaryId;
	public long timestamp;
	/** The amount spent, which picks the hat (playTime, the charm, picks the frame). */
	public long amount;
	public int seatIndex;
	public int quality;
	public int validIconType;
	public int validIsLight;
	public int validNewIdType;
	public String validBackIcon;
	public long weekRichValue;
	/**
	 * Write-only here: setRichValue stores it, and no getter is declared.
	 */
	private int richValue;
	public boolean choosing;
	public boolean talking;
	public boolean hatEnabled;
	public TimelineItem target;
	private String sponsorInfo;

	public String getSponsorInfo() { return sponsorInfo; }

	public void setSponsorInfo(String sponsorInfo) { this.sponsorInfo = sponsorInfo; }

	/** A seat's primary id is its user's id: setting either sets both, so a seat with a user is not empty. */
	public void setPrimaryId(long id) { this.primaryId = id; super.setUserId(id); }
	/**
	 * Sends every write of the inherited user id through setPrimaryId. That method calls
	 * super.setUserId, which avoids recursing back into this override.
	 */
	@Override
	public void setUserId(long userId) { setPrimaryId(userId); }
	public void setSecondaryId(long id) { this.secondaryId = id; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public void setRichValue(int richValue) { this.richValue = richValue; }

	/** The value the hat segments are measured against. */
	public long getElapsedTime() { return amount; }

	/** The tyrant seat is the special seat. */
	public boolean isTyrant() { return isSpecial(); }

	/**
	 * Looked up afresh on each call, so the result follows changes to amount or to the shared hat
	 * list.
	 */
	public RoomBadge getHat() { return findCurrent(); }

	public boolean hasHat() { return getHat() != null; }

	public RoomBadge getFrame() { return findByTime(); }

	public boolean hasFrame() { return getFrame() != null; }

	/**
	 * Empty only when both ids are 0 or negative; primaryId 0 with secondaryId 5 counts as
	 * occupied.
	 */
	public boolean isEmpty() {
		return (primaryId <= 0 && secondaryId <= 0);
	}

	public boolean isIdle() {
		return this.state2 == 0;
	}

	/**
	 * state is inherited. level3 31 with state 2 is premium; level3 30 is not.
	 */
	public boolean isPremium() {
		return (level3 > 30) && (state == 2);
	}

	/**
	 * Compares the inherited user id with the signed-in user's id from CommonSettings, so an empty
	 * seat matches only if that stored id is also 0.
	 */
	public boolean isSelf() {
		
		return (getUserId() == CommonSettings.getInstance().getUserId());
	}

	public boolean isSpecial()
	{
		return type == 1;
	}

	/**
	 * Clears the occupant: setPrimaryId(0) also zeros the inherited user id, name and avatar
	 * become empty strings, and state2 goes back to 1. position, ended, selected, locked, type,
	 * amount and playTime keep their values.
	 */
	public void reset2() {
		setPrimaryId(0L); setSecondaryId(0L);
		setNickname("");
		setAvatarUrl("");
		active = false;
		prev = null;
		state2 = 1;
		slot = 0;
	}

	/**
	 * Clears the per-round flags and the timestamp and sets the inherited status to 0; the
	 * occupant and the position are kept.
	 */
	public void resetFlags() {
		active = false;
		ended = false;
		prev = null;
		setTimestamp(0L);
		setStatus(0);
	}

	// position Integer.MAX_VALUE - 1 is placed apart from the four-column grid
	public int computeLeft() {
		// The Integer.MAX_VALUE - 1 check comes first, so it wins over isSpecial. With cellSize
		// 270, position 5 gives (5 % 4) × 270 + 135 = 405. The special seat always sits at 3.5
		// cells, which is 945.
		return position == Integer.MAX_VALUE - 1 ? (AppConfig.screenWidth / 2) : (isSpecial() ? (int) (cellSize * 3 + cellSize * 0.5f) : (position % 4) * cellSize + cellSize / 2);
	}

	public int computeTop() {
		// Grid rows start below one baseRowHeight band and add dpToPx(25) plus half of dpToPx(60).
		// With rowHeight 405, position 5 gives 405 + 405 + those offsets. The special seat gets
		// 405 / 2 = 202, and the separate slot gets 3 × 405 = 1215.
		return position == Integer.MAX_VALUE - 1 ? (rowHeight * 2 + baseRowHeight)
				: (isSpecial() ? (baseRowHeight / 2)
				: (baseRowHeight + (position / 4) * rowHeight + CommonUtil.dpToPx(25) + CommonUtil.dpToPx(60) / 2));
	}

	public boolean isStarted() {
		// A negative first hat id makes this false whatever amount is; otherwise amount must be at
		// least that id.
		long time0 = FriendListManager.getInstance().getFirstHatId();
		return (time0 >= 0 && getElapsedTime() >= time0);
	}

	// return : 1-based index of the segment holding the elapsed time, 0 if none
	public int findCurrentIndex() {
		// Linear scan in which the first segment with startTime ≤ amount < endTime wins, so
		// overlapping segments resolve to the earlier one. Segments [0,100) and [100,500) with
		// amount 100 give 2.
		int found = 0;
		List<RoomBadge> segments = FriendListManager.getInstance().getHatList();
		// A null list gives 0, the same result as no match.
		if (segments != null)
			for (int k = 0; k < segments.size(); k++)
			{
				RoomBadge segment = segments.get(k);
				if (getElapsedTime() < segment.endTime && getElapsedTime() >= segment.startTime)
				{
					found = k+1;
					break;
				}
			}
		return found;
	}

	// return current segment
	public RoomBadge findCurrent() {
		int found = findCurrentIndex();
		// Turns the 1-based index back into a list position; 0 means no segment and gives null.
		return found > 0 ? FriendListManager.getInstance().getHatList().get(found-1) : null;
	}

	public boolean isEnded() {
		// Uses getFirstFriendId as the threshold for playTime, with the same rule as isStarted
		// that a negative value gives false.
		long time0 = FriendListManager.getInstance().getFirstFriendId();
		return (time0 >= 0 && playTime >= time0);
	}

	// return : 1-based index of the segment holding playTime, 0 if none
	public int findIndexByTime() {
		// Same scan as findCurrentIndex, but over the friend list and playTime.
		int found = 0;
		List<RoomBadge> segments = FriendListManager.getInstance().getFriendList();
		if (segments != null)
			for (int k = 0; k < segments.size(); k++)
			{
				RoomBadge segment = segments.get(k);
				if (playTime < segment.endTime && playTime >= segment.startTime)
				{
					found = k+1;
					break;
				}
			}
		return found;
	}

	public RoomBadge findByTime() {
		int found = findIndexByTime();
		return found > 0 ? FriendListManager.getInstance().getFriendList().get(found-1) : null;
	}

	/**
	 * Returns what FriendListManager holds, the same list the frame lookup scans.
	 */
	public List<RoomBadge> getBackupList() {
		return FriendListManager.getInstance().getFriendList();
	}

	/**
	 * Returns what FriendListManager holds, the same list the hat lookup scans.
	 */
	public List<RoomBadge> getSegments() {
		return FriendListManager.getInstance().getHatList();
	}

	/**
	 * Requires the same class, inherited equality, and equal position, flags, state2, level3 and
	 * prev. amount, playTime, type and the ids are compared only as far as RoomMember.equals does.
	 */
	@Override
	public boolean equals(Object o) {
		boolean bRet = true;

		if (this == o) bRet = true;
		else if (o == null || getClass() != o.getClass()) bRet = false;
		else if (!super.equals(o)) bRet = false;
		else {
			TimelineItem that = (TimelineItem) o;
			if (this.position != that.position) bRet = false;
			else if (this.selected != that.selected) bRet = false;
			else if (this.locked != that.locked) bRet = false;
			else if (this.active != that.active) bRet = false;
			else if (this.ended != that.ended) bRet = false;
			else if (this.state2 != that.state2) bRet = false;
			else if (this.level3 != that.level3) bRet = false;
			else if (this.prev != null ? !this.prev.equals(that.prev) : that.prev != null) bRet = false;
		}

		return bRet;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + position;
		result = 31 * result + (selected ? 1 : 0);
		result = 31 * result + (locked ? 1 : 0);
		result = 31 * result + (prev != null ? prev.hashCode() : 0);
		result = 31 * result + (active ? 1 : 0);
		result = 31 * result + (ended ? 1 : 0);
		result = 31 * result + state2;
		result = 31 * result + level3;
		return result;
	}

}
