package com.galmeto.bangim.app.common;

import java.util.HashSet;
import java.util.Set;

/**
 * The IM users the signed-in user has shielded: their messages are not wanted. Kept for the
 * life of the process.
 */
public class BlacklistManager {

    private static BlacklistManager instance;

    private final Set<String> blacklist = new HashSet<>();

    public static synchronized BlacklistManager getInstance() {
        if (instance == null) {
            instance = new BlacklistManager();
        }
        return instance;
    }

    public synchronized boolean isInBlackList(String identify) {
        return blacklist.contains(identify);
    }

    /** Shields the user; the callback hears whether it was newly added. */
    public void addToBlackList(String identify, BlacklistCallback callback) {
        boolean added;
        synchronized (this) {
            added = identify != null && blacklist.add(identify);
        }
        if (callback != null) {
            if (added) {
                callback.onAddSuccess(identify);
            } else {
                callback.onAddFailed(identify);
            }
        }
    }

    /** Lifts the shield; the callback hears whether the user had been shielded. */
    public void removeFromBlackList(String identify, BlacklistCallback callback) {
        boolean removed;
        synchronized (this) {
            removed = blacklist.remove(identify);
        }
        if (callback != null) {
            if (removed) {
                callback.onRemoveSuccess(identify);
            } else {
                callback.onRemoveFailed(identify);
            }
        }
    }

    public interface BlacklistCallback {
        void onAddSuccess(String identify);

        void onAddFailed(String identify);

        void onRemoveSuccess(String identify);

        void onRemoveFailed(String identify);
    }
}
