/*
 * Subclass of RoomSourceBase declaring only SourceType, three kinds of room source.
 */
package com.galmeto.game.room.source;

public class RoomSource extends RoomSourceBase {

    public enum SourceType {
        CDN_NEED_GET,
        CDN_HAVE,
        API,
    }
}
