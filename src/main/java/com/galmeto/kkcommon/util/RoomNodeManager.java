package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.struct.RoomNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the room list the user last saw (the first page of a home list), so a room can offer
 * the rooms before and after it (for sliding between rooms) and other rooms to recommend. The
 * list wraps around: the room before the first is the last.
 */
public class RoomNodeManager {

    private static final RoomNodeManager instance = new RoomNodeManager();

    private final List<RoomNode> rooms = new ArrayList<RoomNode>();

    public static RoomNodeManager getInstance() {
        return instance;
    }

    /** Takes a copy of the list as the current room list. */
    public synchronized void notifyRoomsChanged(List<? extends RoomNode> roomList) {
        rooms.clear();
        if (roomList != null) {
            for (RoomNode node : roomList) {
                if (node != null) {
                    rooms.add(node);
                }
            }
        }
    }

    public synchronized RoomNode findRoomNode(long roomId) {
        int index = indexOf(roomId);
        return index >= 0 ? rooms.get(index) : null;
    }

    /** The room before roomId in the list, or null when roomId is not there or is alone. */
    public synchronized RoomNode getPrevRooms(long roomId) {
        int index = indexOf(roomId);
        if (index < 0 || rooms.size() < 2) {
            return null;
        }
        return rooms.get((index - 1 + rooms.size()) % rooms.size());
    }

    /** The room after roomId in the list, or null when roomId is not there or is alone. */
    public synchronized RoomNode getNextRooms(long roomId) {
        int index = indexOf(roomId);
        if (index < 0 || rooms.size() < 2) {
            return null;
        }
        return rooms.get((index + 1) % rooms.size());
    }

    /** Adds to out every listed room but roomId, in list order starting after roomId. */
    public synchronized void collectOtherRooms(long roomId, List<RoomNode> out) {
        int size = rooms.size();
        int start = indexOf(roomId) + 1;
        for (int i = 0; i < size; i++) {
            RoomNode node = rooms.get((start + i) % size);
            if (node.roomId != roomId) {
                out.add(node);
            }
        }
    }

    private int indexOf(long roomId) {
        for (int i = 0; i < rooms.size(); i++) {
            if (rooms.get(i).roomId == roomId) {
                return i;
            }
        }
        return -1;
    }
}
