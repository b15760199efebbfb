/*
 * Holds a page's root view, context and visible flag, with empty init, show and hide hooks for
 * subclasses; setVisible only records the flag.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.View;

public abstract class GoldTaskViewBase {
    protected View rootView;
    protected Context context;
    public boolean visible;

    public GoldTaskViewBase(Context context,View view) {
        this.visible = false;
        this.rootView = view;
        this.context = context;
    }

    // 查找视图
    protected View findViewById(int id) {
        // Needs a non-null root view, and lookups search only beneath it.
        return rootView.findViewById(id);
    }

    // 初始化
    protected void onInit() {

    }

    // 显示子页
    protected void onShow() {

    }

    // 隐藏子页
    protected void onHide() {

    }

    protected void setVisible(boolean visible) {
        this.visible = visible;
    }
}
