/*
 * Room summary whose equals and hashCode depend only on roomId, so equal instances may differ in
 * name, type, time, icon and status.
 */
package com.galmeto.kkcommon.struct;

public class RoomInfo2 {

	public long roomId;
	public String name;
	public int type;
	public long time;
	public String icon;

	public int status;
	
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RoomInfo2 roomInfo = (RoomInfo2) o;

		if (roomId != roomInfo.roomId)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// XORs the two 32-bit halves of the id; roomId 7 hashes to 7.
		int result = (int) (roomId ^ (roomId >>> 32));
		return result;
	}
}
