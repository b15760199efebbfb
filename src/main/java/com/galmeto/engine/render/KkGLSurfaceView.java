package com.galmeto.engine.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * The GL preview view of the push engines. A room moving the view to another parent marks the
 * move with setIsRemoveOrAdd(true): the surface destroyed by that move is then not passed on, so
 * the GL thread and its textures survive the move.
 */
public class KkGLSurfaceView extends GLSurfaceView {
    private boolean isRemoveOrAdd = false;

    public KkGLSurfaceView(Context context) {
        super(context);
    }

    public KkGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsRemoveOrAdd(boolean isRemoveOrAdd) {
        this.isRemoveOrAdd = isRemoveOrAdd;
    }

    public boolean isRemoveOrAdd() {
        return isRemoveOrAdd;
    }

    /**
     * A surface lost through a marked move is kept (the mark is used up); any other loss, or a
     * direct call with no holder, ends the surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (isRemoveOrAdd && holder != null) {
            isRemoveOrAdd = false;
            return;
        }
        super.surfaceDestroyed(holder);
    }
}
