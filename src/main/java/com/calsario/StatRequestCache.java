package com.calsario;

import android.content.Context;

import java.util.HashMap;

/**
 * Requests kept by id for the process, so a collector made with an id finds its request.
 */
public class StatRequestCache {

    private static StatRequestCache instance;

    private final HashMap<String, StatRequest> requests = new HashMap<String, StatRequest>();

    private StatRequestCache(Context context) {
    }

    public static synchronized StatRequestCache getInstance(Context context) {
        if (instance == null) {
            instance = new StatRequestCache(context);
        }
        return instance;
    }

    /**
     * Null when no request is kept under the id.
     */
    public synchronized StatRequest getRequest(String requestId) {
        return requests.get(requestId);
    }
}
