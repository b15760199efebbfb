/*
 * Holds a presenter's view and context, which are both set from outside through the setters; until
 * those setters run, getView and getContext return null.
 */
package com.galmeto.meshow.main.homeFrag.m;

import android.content.Context;

import com.galmeto.kkcommon.mvp.MvpView;

public abstract class BasePresenter<V extends MvpView> {
    protected V view;

    public void setView(V view) {
        this.view = view;
    }

    public V getView() {
        return this.view;
    }

    protected Context context;
    
    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    
}
