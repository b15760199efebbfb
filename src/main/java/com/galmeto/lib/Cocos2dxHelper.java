package com.galmeto.lib;

import android.app.Activity;

/**
 * Java side of the native game engine's helper: keeps the activity and the listener that the
 * engine calls back for dialogs and GL-thread work. No native engine is bundled.
 */
public class Cocos2dxHelper {

    public interface Cocos2dxHelperListener {
        void showDialog(String message, String title);

        void runOnGLThread(Runnable runnable);
    }

    private static Activity sActivity;
    private static Cocos2dxHelperListener sListener;

    /**
     * The activity must itself be the listener.
     */
    public static void init(Activity activity) {
        init(activity, (Cocos2dxHelperListener) activity);
    }

    public static void init(Activity activity, Cocos2dxHelperListener listener) {
        sActivity = activity;
        sListener = listener;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void runOnGLThread(Runnable runnable) {
        if (sListener != null) {
            sListener.runOnGLThread(runnable);
        }
    }

    public static void destroy() {
        sActivity = null;
        sListener = null;
    }
}
