/*
 * Base for focusable popup windows; the one-argument form fills the parent and pads the content's
 * top by getTopOffset(), or by the status bar height when it returns null.
 */
package com.galmeto.meshow.room.poplayout;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.Global;

public abstract class BasePopupWindow extends PopupWindow {
    public BasePopupWindow(View contentView) {
        this(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Runs inside the constructor, so an override of getTopOffset cannot rely on the
        // subclass's own fields yet.
        getContentView().setPadding(0, getTopOffset() == null ? Global.statusBarHeight : getTopOffset(), 0, 0);
    }

    public BasePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        this.setBackgroundDrawable(new BitmapDrawable());
    }

    public void showAtBottom(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public Integer getTopOffset() {
        return null;
    }
}
