/*
 * Generic base for a gold-task panel that owns a model of type T, created eagerly in the
 * constructor, and a controller of type K, created lazily with the view. The first getView
 * inflates the root view through createView, builds the controller over it and pushes the
 * visibility recorded so far, so setVisible may be called before the view exists. Lifecycle
 * callbacks reach the controller only once it exists: onBegin forwards to onShow, onCancel to
 * onHide, and onEnd releases the model and calls the controller's onInit.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseGoldTaskView<T extends GoldTaskBase, K extends GoldTaskViewBase> implements GoldTaskView2 {
    public Context context;
    public View rootView;
    public LayoutInflater inflater;
    private boolean visible;
    public T model;
    public K controller;
    public GoldTaskFinishListener listener;
    protected boolean locked = false;
    private boolean paused;

    public BaseGoldTaskView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // createModel runs from the base constructor, before subclass field initializers have run,
        // so an override must not rely on subclass fields.
        model = createModel();
    }

    protected abstract T createModel();

    public void setListener(GoldTaskFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        if (rootView == null) {
            rootView = createView(inflater);
            controller = createController(rootView);
            controller.setVisible(visible);
        }
        return rootView;
    }

    @Override
    public boolean isShown() {
        return this.visible;
    }

    @Override
    public void setVisible(boolean b, boolean fromRecharge) {
        // fromRecharge is ignored here; only the flag is stored and, once a controller exists,
        // mirrored to it.
        this.visible = b;
        if (controller != null) {
            controller.setVisible(visible);
        }
    }

    @Override
    public void onCancel() {
        this.paused = false;
        if (controller != null) {
            controller.onHide();
        }
    }

    @Override
    public void onBegin() {
        this.paused = true;
        if (controller != null) {
            controller.onShow();
        }
    }

    @Override
    public void onEnd() {
        if (model != null) {
            model.release();
        }
        if (controller != null) {
            controller.onInit();
        }
    }

    protected abstract View createView(LayoutInflater inflater);

    protected abstract K createController(View rootView);

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    // 子页隐藏时调用
    public void onHide() {

    }

    // 面板Activity onStop 时调用
    public void onStop() {

    }

    // 列表回到顶部
    public void scrollToTop() {

    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void dismiss() {
        onDismissed();
    }

    public interface GoldTaskFinishListener {

        void onFinished();
    }

}
