/*
 * Adds ownerId and type to RoomNode; equality and hashing stay keyed on roomId alone.
 */
package com.galmeto.kkcommon.struct;

public class ExtendedRoomNode extends RoomNode {
	public long ownerId;

	public int type;
}
