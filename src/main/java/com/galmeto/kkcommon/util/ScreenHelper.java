package com.galmeto.kkcommon.util;

/**
 * Full-screen (cleared) mode of a room screen: the room's controls layer is moved aside so only
 * the video shows.
 */
public class ScreenHelper {

    /** Told when the screen enters (true) or leaves (false) full-screen mode. */
    public interface FullScreenListener {
        void onFullScreenChanged(boolean fullScreen);
    }
}
