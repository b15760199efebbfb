package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a room that follow the room's life (pages, presenters, the push room itself)
 * register here while the room lives. The room calls init() when it is created and release()
 * when it is destroyed, which drops every listener. The dispatcher also keeps the room's screen
 * height, 0 while it is not known.
 */
public class LifecycleDispatcher {

    /**
     * The room events a part may follow; every one has an empty default, so a part overrides
     * only those it needs.
     */
    public interface LifecycleListener {
        default void onResume4() {
        }

        default void onPause4() {
        }

        default void onDestroy2() {
        }

        /** Returns true when the part handled the back key. */
        default boolean onBackPressed2(boolean fromKey) {
            return false;
        }

        default void onShow() {
        }

        default void onHide() {
        }

        default void onForeground() {
        }

        default void onBackground() {
        }

        default void onOrientationChanged(boolean isPortrait) {
        }

        default void onFullScreenChanged(boolean fullScreen) {
        }

        default void onLandscape() {
        }

        default void onPortrait() {
        }

        default void onNavigationShow() {
        }

        default void onNavigationHide() {
        }
    }

    private static final List<LifecycleListener> listeners = new ArrayList<>();
    private static int screenHeight;

    /** Starts a room's life: no listener yet, the screen height as the app measured it. */
    public static synchronized void init() {
        listeners.clear();
        screenHeight = AppConfig.screenHeight;
    }

    public static synchronized void register(LifecycleListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregister(LifecycleListener listener) {
        listeners.remove(listener);
    }

    public static void addListener(LifecycleListener listener) {
        register(listener);
    }

    public static void removeListener(LifecycleListener listener) {
        unregister(listener);
    }

    /** Ends the room's life: every listener is dropped. */
    public static synchronized void release() {
        listeners.clear();
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
}
