package com.galmeto.kkcommon.room;

/**
 * Sends messages on the room's socket. Every room controller (RoomEventListener) is one, so a
 * controller can be handed wherever only sending is needed.
 */
public interface RoomMessageSender {
    void sendMessage(String message);
}
