/*
 * Empty base class that RoomSource extends, declaring no members.
 */
package com.galmeto.game.room.source;

public class RoomSourceBase {
}
