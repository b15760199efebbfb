/*
 * Wires the hot feed page: BaseGoldTaskView gets a HotDynamicListView as controller and a
 * DynamicDataLoader as model, each made once by a lazy getter. The constructor routes the loader's
 * results to the controller's onDataLoaded. dismiss, which onPause also calls, reloads the first
 * ten items. Load-more requests from the controller come back through loadPage with more set.
 */
package com.galmeto.meshow.dynamic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.bang1.R;
import com.galmeto.meshow.goldtask.BaseGoldTaskView;
import com.galmeto.meshow.goldtask.GoldTaskBase;
import com.galmeto.meshow.goldtask.GoldTaskViewBase;

import java.util.List;

/**
 * 热门分页，声明Model和View
 */
public class HotDynamicPage extends BaseGoldTaskView {
    @Override
    protected GoldTaskViewBase createController(View root) {
        return getHotListView(root);
    }

    @Override
    protected GoldTaskBase createModel() {
        return getDataLoader();
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.kk_dynamic_hot_layout, null);
    }

    public HotDynamicPage(Context context) {
        super(context);

        //初始化
        DynamicDataLoader loader = (DynamicDataLoader) model;
        // Relies on the super constructor having set model through createModel; controller is read
        // when each result arrives, not here, so it may be created later.
        loader.setCallback(new DynamicDataLoader.LoadCallback() {
            @Override
            public void onDataLoaded(long rc, int total, List<IndexedValue> list, boolean isLoadMore, boolean isLastPage) {
                HotDynamicListView listView = (HotDynamicListView) controller;
                listView.onDataLoaded(rc, total, list, isLoadMore, isLastPage);
            }
        });
    }

    public void loadPage(int start, int count, boolean more) {
        // Does nothing while no model exists.
        if (model != null) {
            DynamicDataLoader loader = (DynamicDataLoader) model;
            loader.loadDynamicList(start, count,  more);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // the page (its list view) exists before the loader's answer
        getView();

        // Always a refresh from start 0 with count 10, so onDataLoaded replaces the list.
        loadPage(0, 10, false);
    }

    protected DynamicDataLoader getDataLoader() {
        if (model == null) {
            model = new DynamicDataLoader();
        }
        return (DynamicDataLoader) model;
    }

    /**
     * The controller gets a back reference to this page for refresh, retry and load-more.
     */
    protected HotDynamicListView getHotListView(View rootView) {
        if (controller == null) {
            controller = new HotDynamicListView(context, rootView);
            ((HotDynamicListView) controller).setParentPage(this);
        }
        return (HotDynamicListView) controller;
    }


    @Override
    public void onPause() {
        dismiss();
    }

    @Override
    public void onCancel() {
        super.onCancel();
    }

    @Override
    public void onBegin() {
        super.onBegin();
    }

    @Override
    public void onResume() {
        //显示到顶部
        if (controller != null) {
            HotDynamicListView listView = (HotDynamicListView) controller;
            // Scrolls the list back to the top on every resume.
            listView.getListView().smoothScrollToPosition(0);
        }
    }
}
