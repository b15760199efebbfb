/*
 * Contract a popup host uses to build a view, read its focus, size, defaults, animation and
 * background, and release it.
 */
package com.galmeto.kkcommon.popup;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface PopupContent {
    View createView();
    boolean isFocusable();
    int getWidth();
    int getHeight();
    void release();
    int getDefaultWidth();
    int getDefaultHeight();
    int getAnimationStyle();
    Drawable getBackground();
}
