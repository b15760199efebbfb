/*
 * Singleton that keeps the duration passed to getRoomUrl. The close report reads it into the room
 * info, and clear resets it to 0.
 */
package com.galmeto.analytics.inject;

import com.galmeto.analytics.utils.Log;

/**
 * Interceptor for http, get duration
 */
public class HttpInterceptor {
    private static final String TAG = HttpInterceptor.class.getSimpleName();
    private long mGetRoomDuration;
    private static HttpInterceptor instance = null;

    private HttpInterceptor() {
    }

    public static HttpInterceptor getInstance() {
        if (instance == null) {
            synchronized (HttpInterceptor.class) {
                if (instance == null) {
                    instance = new HttpInterceptor();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the duration; the code is only logged, not kept.
     */
    public void getRoomUrl(int duration, int code) {
        Log.i(TAG, "duration---" + duration + "--" + code);
        mGetRoomDuration = duration;
    }

    public long getGetRoomDuration() {
        return mGetRoomDuration;
    }

    public void clear() {
        mGetRoomDuration = 0;
    }
}
