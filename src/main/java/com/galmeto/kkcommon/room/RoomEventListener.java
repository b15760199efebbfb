package com.galmeto.kkcommon.room;

public interface RoomEventListener extends RoomMessageSender {
    void onLoaded();

    void onFailed(int roomNo, String message);

    /** Sends the message on the room's socket. */
    void onTitleChanged(String message);

    /** The room code's name for {@link #onTitleChanged(String)}: sends the message on the room's socket. */
    @Override
    default void sendMessage(String message) {
        onTitleChanged(message);
    }

    void onStarted();

    void onStopped();

}
