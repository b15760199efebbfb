package com.galmeto.meshow.room.collection;

import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;

import java.util.ArrayList;

/**
 * The rooms a viewer can swipe through, in list order, shared by the whole process. The slide
 * presenter adds the room it shows and asks for its neighbours; when rooms come in from the
 * source the listener gets the new neighbours of the current room.
 */
public class RoomDataCollection implements RoomDataSource.ResultListener {

    public interface RoomDataListener {
        void onCurrentChanged(RoomNode previous, RoomNode next);
    }

    private static RoomDataCollection instance;

    private final ArrayList<RoomNode> rooms = new ArrayList<RoomNode>();
    private RoomDataSource roomSource;
    private RoomDataListener listener;
    private long currentRoomId;

    public static synchronized RoomDataCollection getInstance() {
        if (instance == null) {
            instance = new RoomDataCollection();
        }
        return instance;
    }

    /** Drops the shared list and its listener. */
    public static synchronized void release() {
        if (instance != null) {
            instance.rooms.clear();
            instance.listener = null;
            instance.roomSource = null;
            instance = null;
        }
    }

    public void setListener(RoomDataListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    /** The list the rooms came from, or null when none is known. */
    public RoomDataSource getRoomSource() {
        return roomSource;
    }

    /**
     * A room entered from a list (its enterFrom, the list's channel path): the rooms become that
     * list's page around RoomDataSource.pageOffset, which the list set to the tapped position. A
     * room entered by a slide, or from no list, keeps the list it was slid in.
     */
    public void setRoomSource(String enterFrom) {
        if (enterFrom == null || enterFrom.equals(CommonUtil.buildChannelPath(null, "Room.Slide"))) {
            return;
        }
        RoomDataSource source = RoomDataSource.fromKey(enterFrom);
        synchronized (this) {
            rooms.clear();
            roomSource = source;
        }
        source.load(this);
    }

    /** Adds the room when it is not in the list yet, and makes it the current one. */
    public synchronized void addItem(RoomNode room) {
        if (room == null) {
            return;
        }
        currentRoomId = room.roomId;
        if (indexOf(room.roomId) < 0) {
            rooms.add(room);
        }
    }

    /** The room before roomId, wrapping to the last one; null when there is no other room. */
    public synchronized RoomNode getPreviousItem(long roomId) {
        int i = indexOf(roomId);
        if (i < 0 || rooms.size() < 2) {
            return null;
        }
        return rooms.get(i == 0 ? rooms.size() - 1 : i - 1);
    }

    /** The room after roomId, wrapping to the first one; null when there is no other room. */
    public synchronized RoomNode getNextItem(long roomId) {
        int i = indexOf(roomId);
        if (i < 0 || rooms.size() < 2) {
            return null;
        }
        if (i == rooms.size() - 1 && roomSource != null) {
            RoomDataSource.pageOffset += 20;
            roomSource.load(this);
        }
        return rooms.get((i + 1) % rooms.size());
    }

    private int indexOf(long roomId) {
        for (int i = 0; i < rooms.size(); i++) {
            if (rooms.get(i).roomId == roomId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onResult(ArrayList<RoomNode> roomList) {
        addAll(roomList);
    }

    @Override
    public void onMore(ArrayList<RoomNode> roomList) {
        addAll(roomList);
    }

    private void addAll(ArrayList<RoomNode> roomList) {
        RoomNode previous;
        RoomNode next;
        synchronized (this) {
            if (roomList != null) {
                // A page goes in its own order around the rooms it shares with the list (the
                // current room added before its page came), or after the list.
                int at = rooms.size();
                for (RoomNode room : roomList) {
                    int shared = indexOf(room.roomId);
                    if (shared >= 0) {
                        at = shared;
                        break;
                    }
                }
                for (RoomNode room : roomList) {
                    int i = indexOf(room.roomId);
                    if (i < 0) {
                        rooms.add(at++, room);
                    } else {
                        at = i + 1;
                    }
                }
            }
            previous = getPreviousItem(currentRoomId);
            int i = indexOf(currentRoomId);
            next = i < 0 || rooms.size() < 2 ? null : rooms.get((i + 1) % rooms.size());
        }
        if (listener != null) {
            listener.onCurrentChanged(previous, next);
        }
    }
}
