package com.galmeto.kkcommon.util.cache;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The app's memory cache of decoded bitmaps, keyed by path or URL. It holds up to an eighth of
 * the memory the app may use, counted in bitmap bytes; the least recently used bitmaps go first.
 */
public class BitmapCache {

    private static BitmapCache instance;

    private final android.util.LruCache<String, Bitmap> memoryCache;

    private BitmapCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new android.util.LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        return memoryCache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    /** Drops every cached bitmap. */
    public void clear() {
        memoryCache.evictAll();
    }

    /** Drops every cached bitmap (the cache keeps them in memory only). */
    public void clearCaches() {
        clear();
    }
}
