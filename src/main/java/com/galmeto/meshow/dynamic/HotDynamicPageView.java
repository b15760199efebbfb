/*
 * Hosts the hot-dynamics page: it lazily builds a HotDynamicModel as model and a
 * HotDynamicListView2 as controller, links the controller back through setPage, and forwards model
 * callbacks to the controller when it exists. A refresh is due more than three minutes after
 * lastRefreshTime, which the model's onRefreshTimeUpdated stamps on each successful hot load.
 * onResume, onShow and refreshIfDue call dismiss when a refresh is due, and dismiss starts
 * loadHotDynamics. loadPage and loadContentLabels let the controller reach the model. The page
 * subscribes to MessageCenter as it is constructed and unsubscribes in onEnd.
 */
package com.galmeto.meshow.dynamic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.goldtask.BaseGoldTaskView;
import com.galmeto.meshow.goldtask.GoldTaskBase;
import com.galmeto.meshow.goldtask.GoldTaskViewBase;

import java.util.List;

/**
 *
 * @see HotDynamicListView2
 */
public class HotDynamicPageView extends BaseGoldTaskView implements MessageCenter.MessageListener {

    /**
     * 0 makes the first check due; message 10001025 with rc 0, or setLastRefreshTime(0), returns
     * it to that state.
     */
    private Long lastRefreshTime = 0l;
    private String subscriptionKey = MessageCenter.getInstance().registerListener(this);

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.kk_dynamic_hot_layout, null);
    }

    /**
     * Created once so that createModel and the constructor's cast share one instance.
     */
    protected HotDynamicModel getModel() {
        if (model == null) {
            model = new HotDynamicModel();
        }
        return (HotDynamicModel) model;
    }

    @Override
    protected GoldTaskBase createModel() {
        return getModel();
    }

    @Override
    protected GoldTaskViewBase createController(View view) {
        return getOrCreateView(view);
    }

    protected HotDynamicListView2 getOrCreateView(View container) {
        // setPage links the controller back so that its pull, retry and load-more actions reach
        // this page.
        if (controller == null) {
            controller = new HotDynamicListView2(context, container);
            ((HotDynamicListView2)controller).setPage(this);
        }
        return (HotDynamicListView2) controller;
    }

    public HotDynamicPageView(Context context) {
        // super(context) must leave model holding a HotDynamicModel for the cast that follows;
        // each callback below checks controller for null.
        super(context);
        ((HotDynamicModel) model).setListener(new HotDynamicModel.HotDynamicListener() {
            @Override
            public void onContentLabelsLoaded(List<VideoInfo2> labels) {
                if (controller != null) {
                    ((HotDynamicListView2) controller).onContentLabelsLoaded(labels);
                }
            }

            @Override
            public void onDynamicsLoaded(int refreshedFrom, List<IndexedValue> dynamics) {
                if (controller != null) {
                    ((HotDynamicListView2) controller).onDynamicsLoaded(refreshedFrom, dynamics);
                }
            }

            @Override
            public void onRefreshTimeUpdated() {
                // Stamped on any successful hot answer, whatever the list content, and not
                // forwarded to the controller.
                lastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onTopicsLoaded(List<IndexedValue> dynamics) {
                if (controller != null) {
                    ((HotDynamicListView2)controller).onTopicsLoaded(dynamics);
                }
            }

            @Override
            public void onFollowed(long feedId) {
                if (controller != null) {
                    ((HotDynamicListView2) controller).onFollowed(feedId);
                }
            }

            @Override
            public void onUnfollowed(long feedId) {
                if (controller != null) {
                    ((HotDynamicListView2) controller).onUnfollowed(feedId);
                }
            }
        });
    }

    /**
     * Passing 0 forces the next show to reload; passing the current time postpones the next reload
     * by three minutes.
     */
    public void setLastRefreshTime(long refreshTime) {
        this.lastRefreshTime = refreshTime;
    }

    @Override
    public void handleActivityResult(int activityCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (isRefreshDue() && isShown()) {
            onShow();
            scrollToTop();
        }
    }

    @Override
    public void scrollToTop() {
        // Smoothly scrolls the list back to position 0.
        if (controller != null) {
            ((HotDynamicListView2) controller).getListView().smoothScrollToPosition(0);
        }
    }

    public void loadPage(int page, int size) {
        // The offset and size come from the adapter's load-more request.
        if (model != null) {
            ((HotDynamicModel)model).loadPage(page, size);
        }
    }

    @Override
    public void onMsg(AppMessage appMessage) {
        switch (appMessage.getMessageType()) {
            case 10001025:
                if (appMessage.getRc() == 0L) {
                    lastRefreshTime = 0L;
                }
                break;
        }
    }

    @Override
    public void onShow() {
        DebugLog.debug("dynamic", "hotdynamic onPageSelected + " + isRefreshDue());
        if (isRefreshDue()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // The base dismiss runs before a new hot load is requested.
        super.dismiss();
        if (model != null) {
            ((HotDynamicModel) model).loadHotDynamics();
        }
    }

    public void loadContentLabels() {
        if (model != null) {
            ((HotDynamicModel)model).loadContentLabels();
        }
    }

    private boolean isRefreshDue() {
        // The limit is 180000 ms: a stamp taken 200 seconds ago gives 200000, so a refresh is due.
        return System.currentTimeMillis() - lastRefreshTime > 3 * 60 * 1000;
    }

    public void refreshIfDue() {
        // The base dismiss runs every time. When a refresh is also due, onShow calls this class's
        // dismiss, so the base dismiss runs a second time before loadHotDynamics.
        super.dismiss();
        if (isRefreshDue() && isShown()) {
            onShow();
            scrollToTop();
        }
    }

    @Override
    public void onBegin() {
        super.onBegin();
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // Unsubscribes with the key stored at construction; the call is skipped when the key is
        // empty.
        if (!TextUtils.isEmpty(subscriptionKey))
            MessageCenter.getInstance().unregisterListener(subscriptionKey);
    }
}
