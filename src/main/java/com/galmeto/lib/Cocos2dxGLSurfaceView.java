package com.galmeto.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * GL view (ES 2.0) of the native game, drawn by a Cocos2dxRenderer.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private Cocos2dxRenderer renderer;
    private Cocos2dxEditBox editText;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setFocusableInTouchMode(true);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        this.renderer = renderer;
        setRenderer(renderer);
    }

    public void setCocos2dxEditText(Cocos2dxEditBox editText) {
        this.editText = editText;
    }

    public Cocos2dxEditBox getCocos2dxEditText() {
        return editText;
    }

    /**
     * Stops the GL thread; the view is not used again afterwards.
     */
    public void destroy() {
        if (renderer != null) {
            onPause();
        }
        renderer = null;
        editText = null;
    }
}
