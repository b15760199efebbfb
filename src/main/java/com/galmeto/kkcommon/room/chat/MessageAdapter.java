package com.galmeto.kkcommon.room.chat;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.util.ArrayList;

/**
 * Process-wide cache of the scaled frames of animated chat emoticons, keyed by URL, so every span
 * showing the same emoticon shares one set of frames. Holds at most 10 animations.
 */
public class MessageAdapter {

    private static MessageAdapter instance;

    private final LruCache<String, ArrayList<BitmapDrawable>> frames = new LruCache<>(10);

    public static synchronized MessageAdapter getInstance() {
        if (instance == null) {
            instance = new MessageAdapter();
        }
        return instance;
    }

    public void put(String url, ArrayList<BitmapDrawable> drawables) {
        if (url != null && drawables != null) {
            frames.put(url, drawables);
        }
    }

    /** Null when the frames of this URL are not cached. */
    public ArrayList<BitmapDrawable> get(String url) {
        return url == null ? null : frames.get(url);
    }

    /** Drops every cached frame set. */
    public void release() {
        frames.evictAll();
    }
}
