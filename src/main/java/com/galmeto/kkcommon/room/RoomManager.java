/*
 * A process-wide registry of room fragments, created lazily by getInstance and keyed by
 * getRoomKey. getRoomKey keeps only bit 2 of a type, so rooms has at most two slots, 0 and 2.
 * addRoom stores each fragment and, in a parallel entries array, a playback-error wrapper around
 * its presenter; removeRoom takes both out. Visibility flags and a plain room list sit beside
 * them, and reset drops the rooms and the instance so the next getInstance builds a new one.
 */
package com.galmeto.kkcommon.room;

import android.util.SparseArray;

import com.galmeto.kkcommon.exception.MustOverrideException;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class RoomManager {
    int currentRoomType;
    SparseArray<BaseRoomFragment> rooms;
    SparseArray<Boolean> roomFlags;
    static RoomManager instance;

    private SparseArray<SocketListener2> roomEntries = new SparseArray<>(2);

    public void setCurrentRoomType(int currentRoomType) {
        this.currentRoomType = currentRoomType;
    }

    public BaseRoomFragment getCurrentRoom() {
        return getRoom(getRoomKey(currentRoomType));
    }

    public static RoomManager getInstance() {
        // The lock is taken only while no instance exists; the second check inside it keeps two
        // racing callers from each building one.
        if (instance == null) {
            synchronized (RoomManager.class) {
                if (instance == null) {
                    instance = new RoomManager();
                    instance.rooms = new SparseArray<BaseRoomFragment>();
                    instance.roomFlags = new SparseArray<Boolean>();
                }
            }
        }
        return instance;
    }

    public boolean hasRoom(int type) {
        return rooms.get(getRoomKey(type)) != null;
    }

    /**
     * True only when the fragment in the slot has exactly this mode, e.g. asking for 3 while the
     * slot holds mode 2 gives false.
     */
    public boolean isRoomActive(int type) {
        BaseRoomFragment roomFragment = rooms.get(getRoomKey(type));
        return roomFragment != null ? roomFragment.getRoomMode() == type : false;
    }

    /**
     * Types 1 and 5 map to 0; types 2, 3, 6 and 7 map to 2, so modes that differ only in other
     * bits share a slot and replace one another.
     */
    public static int getRoomKey(int type) {
        return type & 2;
    }

    /**
     * Returns null for an empty slot; the presenter entry under the same key goes too.
     */
    public BaseRoomFragment removeRoom(int type) {
        BaseRoomFragment remove = rooms.get(getRoomKey(type));
        rooms.remove(getRoomKey(type));
        roomEntries.remove(getRoomKey(type));
        return remove;
    }

    public  RoomManager addRoom(BaseRoomFragment room) {
        if (room != null) {
            // A null room is ignored, and the manager is returned for chaining either way.
            if (room.getRoomMode() <= 0) {
                throw new MustOverrideException("getFragmentType()", BaseRoomFragment.class);
            } else {
                // Any fragment or entry already under this key is replaced.
                roomEntries.put(getRoomKey(room.getRoomMode()), new BaseKKRoom.PlaybackErrorCallback(room.createRoomPresenter()));
                rooms.put(getRoomKey(room.getRoomMode()), room);
            }
        }
        return this;
    }

    /**
     * Drops a fragment taken out with removeRoom: it goes to the room list, so the next rebuild
     * takes it out of the fragment manager, and is no longer marked visible, so the rebuild adds
     * the fragment now registered under its mode.
     */
    public void recycleRoom(BaseRoomFragment room) {
        if (room != null) {
            addToRoomList(room);
            clearVisibleByKey(room.getRoomMode());
        }
    }

    public BaseRoomFragment getRoom(int type) {
        return rooms.get(getRoomKey(type));
    }

    public void forEachRoom(RoomVisitor visitor) {
        if (rooms != null) {
            // Walks from the last index down; an exception from one visit is logged and the walk
            // goes on.
            for (int i = rooms.size() - 1; i >= 0; i--) {
                try {
                    int key = rooms.keyAt(i);
                    visitor.visit(key, rooms.get(key));
                } catch (Exception e) {
                    DebugLog.error("hsw", e.toString());
                }
            }
        }
    }

    public void reset() {
        forEachRoom(new RoomVisitor() {
            @Override
            public void visit(int key, BaseRoomFragment room) {
            }
        });
        rooms = null;
        instance = null;
    }

    public int getRoomCount() {
        return rooms != null ? rooms.size() : 0;
    }

    public SparseArray<SocketListener2> getEntries() {
        return roomEntries;
    }

    public void markVisible(int type) {
        // Flags use the type as passed, not getRoomKey; clearVisibleByKey is the only call here
        // that converts.
        instance.roomFlags.append(type, true);
    }

    public Boolean isVisible(int type) {
        // An absent flag and a false flag both read as false.
        Boolean v = roomFlags.get(type);
        return v != null && v;
    }

    public void clearVisible(int type) {
        roomFlags.remove(type);
    }

    public void clearVisibleByKey(int type) {
        clearVisible(getRoomKey(type));
    }

    public List<BaseRoomFragment> roomList = new ArrayList<>();

    public void addToRoomList(BaseRoomFragment mLiveFragment2) {
        roomList.add(mLiveFragment2);
    }

    public interface RoomVisitor {
        void visit(int key, BaseRoomFragment room);
    }
}
