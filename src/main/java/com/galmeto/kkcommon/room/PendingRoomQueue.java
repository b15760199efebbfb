/*
 * Holds callbacks waiting for room data, plus an LRU cache of up to 100 rooms, in one static
 * instance. A request is answered from the cache at once, or it is queued while a message for the
 * room id goes out over the room socket. When a room arrives, dispatchRoom hands it to the first
 * queued entry with the same id and caches it. init must run before requestRoom, enqueueRequest or
 * dispatchRoom, which otherwise do nothing; cacheRoom creates the instance itself.
 */
package com.galmeto.kkcommon.room;

import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.net.message.RoomSocketManager;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.cache.LruCache;

import java.util.ArrayList;
import java.util.Iterator;

public class PendingRoomQueue {

    static PendingRoomQueue instance;

    /**
     * Clears the queued entries and drops the instance, cache included, so later calls need init
     * again.
     */
    public static void reset() {
        if (instance != null) {
            instance.pending.clear();
            instance = null;
        }
    }

    LruCache<Long, RoomMember> roomCache = new LruCache<Long, RoomMember>(100);

    public static void cacheRoom(Long roomId, RoomMember room) {
        if (instance == null)
            init();
        instance.roomCache.put(roomId, room);
    }

    public static boolean dispatchRoom(RoomMember room) {
        if (instance == null)
            return false;

        Iterator<PendingEntry> iterator = instance.pending.iterator();

        while (iterator.hasNext()) {
            PendingEntry e = iterator.next();
            // Matching is checked before expiry, so an expired entry still gets the room. Only the
            // first match is served before the loop returns, so other entries for the same id stay
            // queued and entries after it are not pruned.
            if (e.request.matches(room)) {
                e.callback.onRoomLoaded(room);
                instance.roomCache.put(room.getRoomId(), room);
                iterator.remove();
                return true;
            }
            // Example: an entry made at 1000 ms is dropped once a scan at 31001 ms reaches it
            // without a match; at exactly 31000 ms it is kept.
            if (e.request.isExpired())
                iterator.remove();
        }

        return false;
    }

    public static void requestRoom(PendingRequest roomSeq, RoomDataCallback loader) {
        if (instance == null)
            return;


        // A cache hit calls the loader at once, with nothing queued or sent.
        RoomMember room = instance.roomCache.get(roomSeq.getRoomId());
        if (room == null) {
            // send a request to server
            instance.pending.add(new PendingEntry(roomSeq, loader));
            if (RoomSocketManager.getInstance() != null) {
                RoomSocketManager
                        .getInstance()
                        .sendMessage(MessageJson.requestUserSummary(roomSeq.getRoomId()));
            }
        } else {
            loader.onRoomLoaded(room);
        }
    }

    private ArrayList<PendingEntry> pending;

    public static void enqueueRequest(PendingRequest roomSeq, RoomDataCallback loader) {
        if (instance == null)
            return;

        instance.pending.add(new PendingEntry(roomSeq, loader));
        if (RoomSocketManager.getInstance() != null) {
            RoomSocketManager
                    .getInstance()
                    .sendMessage(MessageJson.requestUserSummary(roomSeq.getRoomId()));
        }
    }

    /**
     * Always makes a new instance, so calling it again discards the queued entries and the cache.
     */
    public static void init() {
        instance = new PendingRoomQueue();
        instance.pending = new ArrayList<PendingEntry>();
    }

    public static interface RoomDataCallback {
        public void onRoomLoaded(RoomMember r);
    }

    private static class PendingEntry {
        RoomDataCallback callback;
        PendingRequest request;

        public PendingEntry(PendingRequest request, RoomDataCallback loader) {
            callback = loader;
            this.request = request;
        }
    }

    public static class PendingRequest {
        private final long roomId;
        long timestamp;

        public long getRoomId() {
            return roomId;
        }

        public boolean isExpired() {
            return System.currentTimeMillis() - timestamp > 30000;
        }

        public PendingRequest(long roomSeq) {
            roomId = roomSeq;
            timestamp = System.currentTimeMillis();
        }

        public boolean matches(RoomMember member) {
            return getRoomId() == member.getRoomId();
        }

    }

}
