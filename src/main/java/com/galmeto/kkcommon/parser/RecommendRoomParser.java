/*
 * Runs the room-list parse of RoomListParser, then reads recommendRoomTotal and recommendRoomList
 * through this class's json readers. The recommended rooms are built with pathPrefix. The base tag
 * is returned unchanged.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.RoomNode;

import java.util.ArrayList;

public class RecommendRoomParser extends RoomListParser {
	@Override
	public long parse(String json) {
		long tag = super.parse(json);
		// These reads happen whatever tag the base parse returned. Missing keys give 0 and an
		// empty string.
		recommendRoomTotal = getInt(recommendRoomTotalKey);
		String recommendStr = getString(recommendRoomListKey);
		
		if(!TextUtils.isEmpty(recommendStr)) {
			// Rooms are appended, so repeated parses on one instance accumulate.
			recommendRooms.addAll(ResponseParser.parseRoomList(recommendStr, pathPrefix));
		}
		return tag;
	}
	
	private final String recommendRoomListKey = "recommendRoomList";
	private final String recommendRoomTotalKey = "recommendRoomTotal";
	private ArrayList<RoomNode> recommendRooms = new ArrayList<RoomNode>();
	private int recommendRoomTotal;

	public ArrayList<RoomNode> getRecommendRooms() {
		return recommendRooms;
	}

	public int getTotalCount() {
		return recommendRoomTotal;
	}
}
