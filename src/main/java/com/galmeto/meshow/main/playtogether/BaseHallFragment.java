/*
 * Base for hall sub-pages built on the kkcommon MVP classes: the presenter is created and bound to
 * the fragment in onCreate and detached in onDestroy. The layout named by getLayoutId is inflated
 * once and the cached view is reattached on later onCreateView calls.
 */
package com.galmeto.meshow.main.playtogether;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.kkcommon.util.DebugLog;

/**
 * 玩派子页基类
 */
public abstract class BaseHallFragment<V extends MvpView, P extends BasePresenter<V> > extends Fragment {


    protected View view;
    private boolean reused;
    protected P presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        DebugLog.info("BaseHallFragment", "===== onCreateView =====  mView = " + view);
        // Inflates getLayoutId when there is no cached view or it has no parent; otherwise
        // detaches the cached view and reuses it.
        if (view == null || view.getParent() == null) {
            view = inflater.inflate(getLayoutId(), container, false);
        } else {
            ((ViewGroup) view.getParent()).removeView(view);
            reused = true;
        }
        return view;
    }

    public abstract int getLayoutId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // Unchecked cast, so a subclass must implement V itself; a mismatch only shows up where
        // the presenter uses its view.
        presenter.setView((V) this);
    }

    public abstract P createPresenter();


    @SuppressWarnings("UnusedParameters")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.info("BaseHallFragment", "===== onActivityCreated =====  isReuse = " + reused);
        if(reused) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
