package com.galmeto.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Follows the game view through the activity's life: resume brings its GL thread back.
 */
public class Cocos2dxEngineDataManager {

    private static GLSurfaceView sGlView;

    public static void init(Context context, GLSurfaceView glView) {
        sGlView = glView;
    }

    public static void resume() {
        if (sGlView != null) {
            sGlView.onResume();
        }
    }
}
