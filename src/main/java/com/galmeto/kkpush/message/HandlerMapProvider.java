/*
 * Supplies the socket event dispatcher with the RoomManager singleton's listener map, keyed by
 * room mode. It returns that same live SparseArray, not a copy.
 */
package com.galmeto.kkpush.message;

import android.util.SparseArray;

import com.galmeto.kkcommon.net.message.SocketEventDispatcher;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkpush.room.RoomManager;

public class HandlerMapProvider extends SocketEventDispatcher {

    @Override
    public SparseArray<SocketListener2> listeners() {
        return RoomManager.getInstance().getGiftHandlers();
    }
}
