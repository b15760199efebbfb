package com.galmeto.kkcommon.live;

import android.app.Activity;
import android.content.Context;

import com.galmeto.kkcommon.KKCommonApplication;

/**
 * Tells whether entering a room now would clash with the user's own live: a push room (the
 * kkpush room activity) is still open.
 */
public class RoomChecker {
    private static final String PUSH_ROOM = "com.galmeto.kkpush.room.BaseKKPushRoom";
    private static RoomChecker instance;

    public static synchronized RoomChecker getInstance() {
        if (instance == null) {
            instance = new RoomChecker();
        }
        return instance;
    }

    /** True while a push room activity that is not finishing is open. */
    public boolean check(Context context) {
        KKCommonApplication app = KKCommonApplication.getInstance();
        if (app == null) {
            return false;
        }
        Class<?> pushRoom;
        try {
            pushRoom = Class.forName(PUSH_ROOM);
        } catch (ClassNotFoundException e) {
            return false;
        }
        for (Activity activity : app.getActivities()) {
            if (pushRoom.isInstance(activity) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
