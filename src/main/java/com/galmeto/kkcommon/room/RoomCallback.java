/*
 * Declares a single completion notification with no arguments or result.
 */
package com.galmeto.kkcommon.room;

public interface RoomCallback {

    public void onCompleted();
}
