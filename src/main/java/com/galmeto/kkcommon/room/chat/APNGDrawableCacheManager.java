/*
 * Keeps LoadingAnimation objects keyed by URL in one process-wide instance, so spans that show the
 * same emoticon share one decoded animation. The cache is created with size 10. getOrLoad, put and
 * clear all lock on the manager. A caller passes a CacheLoader so that a missing entry can be
 * built on demand.
 */
package com.galmeto.kkcommon.room.chat;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.image.LoadingAnimation;
import com.galmeto.kkcommon.util.cache.LruCache;

public class APNGDrawableCacheManager {

    private static APNGDrawableCacheManager instance = null;
    private LruCache<String, LoadingAnimation> cache = new LruCache<String, LoadingAnimation>(10);

    public static APNGDrawableCacheManager getInstance() {
        if (instance == null) {
            synchronized (APNGDrawableCacheManager.class) {
                if (instance == null) {
                    instance = new APNGDrawableCacheManager();
                }
            }
        }
        return instance;
    }


    /**
     * On a miss with a non-null loader, load() runs while the manager is locked, and its result is
     * stored even when it is null. With a null loader, the cached value or null is returned.
     */
    public synchronized LoadingAnimation getOrLoad(String url, CacheLoader loader) {
        DebugLog.debug("APNGDrawableCacheManager", "=====getcache1");
        LoadingAnimation apngDrawable = cache.get(url);
        if (apngDrawable == null && loader != null) {
            apngDrawable = loader.load();
            put(url, apngDrawable);
        }
        DebugLog.debug("APNGDrawableCacheManager", "=====getcache1");
        return apngDrawable;
    }

    public synchronized void put(String url, LoadingAnimation drawable) {
        cache.put(url, drawable);
    }

    public synchronized void clear() {
        cache.clear();
    }

    /**
     * Creates the drawable when the cache has none.
     */
    public static interface CacheLoader {
        public LoadingAnimation load();
    }
}
