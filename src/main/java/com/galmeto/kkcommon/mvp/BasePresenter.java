/*
 * Base presenter that holds a context and a typed view for the MVP pattern. A caller sets the view
 * with setView, checks isViewAttached before using it, and clears it with detachView. onCreate and
 * onDestroy are empty hooks for subclasses.
 */
package com.galmeto.kkcommon.mvp;

import android.content.Context;

public class BasePresenter<T extends MvpView> {

    protected Context context;
    protected T view;

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public Context getContext() {
        return context;
    }

    public void setView(T view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public T getView() {
        return view;
    }

    public <V extends MvpView, P extends BasePresenter<V>> void attachContext(Context context) {
        this.context = context;
    }

}
