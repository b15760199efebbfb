package com.galmeto.kkcommon.util;

import android.net.Uri;
import android.text.TextUtils;

import com.galmeto.kkcommon.cfg.GlobalConfig;

/**
 * Sorts a link into a room, a user card or a web page and hands it to the matching callback.
 * A link with a "roomid"/"roomId" query opens that room (with its "roomSource" and "screenType",
 * default source and 1); an app link (not http/https) with a "userId" query opens that user;
 * anything else is a web page.
 */
public class JumpDispatcher {

    public interface JumpCallback {
        void onRoomJump(long roomId, int fromType, int streamMode);

        void onUserJump(long userId);

        void onWebJump(String url);
    }

    public static void dispatch(String url, JumpCallback callback) {
        if (TextUtils.isEmpty(url) || callback == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri.isHierarchical()) {
            String roomId = uri.getQueryParameter("roomid");
            if (TextUtils.isEmpty(roomId)) {
                roomId = uri.getQueryParameter("roomId");
            }
            long id = parseLong(roomId);
            if (id > 0) {
                int roomSource = (int) parseLong(uri.getQueryParameter("roomSource"));
                int screenType = (int) parseLong(uri.getQueryParameter("screenType"));
                callback.onRoomJump(id, roomSource > 0 ? roomSource : GlobalConfig.defaultRoomSource,
                        screenType > 0 ? screenType : 1);
                return;
            }
            String scheme = uri.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                long userId = parseLong(uri.getQueryParameter("userId"));
                if (userId > 0) {
                    callback.onUserJump(userId);
                    return;
                }
            }
        }
        callback.onWebJump(url);
    }

    private static long parseLong(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
