package com.galmeto.kkcommon.room;

public interface RoomEventListener {
    void onLoaded();

    void onFailed(int roomNo, String message);

    void onTitleChanged(String message);

    void onStarted();

    void onStopped();

}
