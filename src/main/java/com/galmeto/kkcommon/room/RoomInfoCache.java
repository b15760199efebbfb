package com.galmeto.kkcommon.room;

import com.galmeto.kkcommon.parser.LiveStreamParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.UserSeqRequest;
import com.galmeto.kkcommon.util.cache.LruCache;

public class RoomInfoCache {

    static class InstanceHolder {
        static RoomInfoCache instance = new RoomInfoCache();
    }

    static RoomInfoCache instance;

    public static RoomInfoCache getInstance() {

        // Lazily copies the holder's instance on first call; the holder class is loaded only when
        // this line first runs.
        if (instance == null)
            instance = InstanceHolder.instance;

        return instance;
    }

    /**
     * Holds the stream urls of at most 50 rooms; older entries are evicted by the LRU cache.
     */
    LruCache<Long, CachedName> roomCache = new LruCache<Long, CachedName>(50);

    public static class CachedName {
        public String videoUrl;
    }

    public void prefetch(long roomId) {
        fetchRoom(roomId);
    }

    public boolean hasRoom(long roomId) {
        return roomCache.containsKey(roomId);
    }

    public CachedName getRoom(long roomId) {
        return roomCache.get(roomId);
    }

    /**
     * Does nothing if a url is already cached, so repeated calls for a known room send no
     * request.
     */
    public void fetchRoom(final long roomId) {
        if (roomCache.get(roomId) != null)
            return;
        TaskRegistry.getInstance().submit(new UserSeqRequest(roomId, 7, new ResultCallback<LiveStreamParser>() {
            @Override
            public void onResult(LiveStreamParser parser) {
                CachedName cachedName = new CachedName();
                cachedName.videoUrl = parser.liveStream;
                // The url is stored only when the request returns, so getRoom stays null until
                // then.
                roomCache.put(roomId, cachedName);
            }
        }));
    }
}
