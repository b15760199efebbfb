// Stand-in for the Cocos2d-x Cocos2dxGLSurfaceView: a GLSurfaceView (ES 2.0) that runs a Cocos2dxRenderer; the last one made is kept in mCocos2dxGLSurfaceView.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;

    private Cocos2dxRenderer mCocos2dxRenderer;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        mCocos2dxGLSurfaceView = this;
    }

    /**
     * Call once, after setEGLConfigChooser: it starts the GL thread.
     */
    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        mCocos2dxRenderer = renderer;
        setRenderer(mCocos2dxRenderer);
    }
}
