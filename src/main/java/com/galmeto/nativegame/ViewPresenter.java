/*
 * A presenter that keeps a view and the game model given by onModelUpdated, and runs work on the
 * main thread. onEnd creates the main-thread Handler, onReady drops its pending posts, and onError
 * clears the model. runOnUi runs the task at once on the main thread and otherwise posts it
 * through that handler, so onEnd must run before any post from another thread.
 */
package com.galmeto.nativegame;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.view.View;

import com.galmeto.kkcommon.util.CommonUtil;

public class ViewPresenter<G extends GameModel> implements GameListener<G> {
    protected final View view;
    private Handler handler;

    G target;

    public ViewPresenter(View root) {
        this.view = root;
    }

    @Override
    @CallSuper
    public void onReady() {
        // A null token removes every pending callback and message on this handler. The handler
        // exists only after onEnd has run.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    @CallSuper
    public void onEnd() {
        // Each onEnd replaces the handler. A later onReady clears only the new handler, so posts
        // still queued on an old one stay queued.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onModelUpdated(G model) {
        this.target = model;
    }

    @Override
    public void onError() {
        target = null;
    }

    public G getTarget() {
        return target;
    }

    protected void runOnUi(Runnable run) {
        if (CommonUtil.isMainThread()) {
            run.run();
        } else {
            // Before onEnd the handler is null, so a post from another thread fails here.
            handler.post(run);
        }
    }

    public void showToast(final String message) {
        // Through runOnUi, showToast may be called from any thread.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showToastSafely(message);
            }
        });
    }
}
