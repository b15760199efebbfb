// Stand-in for the Cocos2d-x Cocos2dxHelper (sound side only): no engine is bundled, so it only keeps the context and whether gift sounds may play.
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
    private static Context sContext;
    private static boolean sSoundEnabled = true;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void hasSound(boolean play) {
        sSoundEnabled = play;
    }

    /**
     * Ends all sound; nothing plays until hasSound(true) is called again.
     */
    public static void end() {
        sSoundEnabled = false;
    }
}
