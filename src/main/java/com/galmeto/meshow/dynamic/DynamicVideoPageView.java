/*
 * Hosts the video feed page: it lazily builds a DynamicVideoModel as model and a DynamicPage as
 * controller, and forwards every model callback to that controller. A refresh is due once more
 * than three minutes (180000 ms) have passed since lastRefreshTime. onResume and onShow check this
 * and call dismiss, which runs the base dismiss, builds the view and calls model.refresh.
 * lastRefreshTime is set only when a non-empty item list arrives and is reset to 0 by message
 * 10001025 with rc 0, so empty or failed loads keep the refresh due. The page subscribes to
 * MessageCenter when constructed and unsubscribes in onEnd.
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
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.goldtask.BaseGoldTaskView;
import com.galmeto.meshow.goldtask.GoldTaskBase;
import com.galmeto.meshow.goldtask.GoldTaskViewBase;
import com.galmeto.meshow.struct.ActivityInfo;

import java.util.List;

public class DynamicVideoPageView extends BaseGoldTaskView implements MessageCenter.MessageListener {

    /**
     * Starting at 0 makes the first isRefreshDue check true, since the current time minus 0 far
     * exceeds three minutes.
     */
    private Long lastRefreshTime = 0l;
    /**
     * Registration runs as a field initializer, before the constructor body; the returned key is
     * what onEnd uses to unsubscribe.
     */
    private String subscriptionKey = MessageCenter.getInstance().registerListener(this);

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.kk_dynamic_video_layout, null);
    }

    /**
     * Creates the model only once, so createModel and the constructor's cast see the same
     * instance.
     */
    protected DynamicVideoModel getModel() {
        if (model == null) {
            model = new DynamicVideoModel();
        }
        return (DynamicVideoModel) model;
    }

    @Override
    protected GoldTaskBase createModel() {
        return getModel();
    }

    @Override
    protected GoldTaskViewBase createController(View view) {
        return getOrCreateView(view);
    }

    protected DynamicPage getOrCreateView(View container) {
        // setPresenter runs only on first creation; later calls return the same controller without
        // wiring it again.
        if (controller == null) {
            controller = new DynamicPage(context, container);
            ((DynamicPage)controller).setPresenter(this);
        }
        return (DynamicPage) controller;
    }

    public DynamicVideoPageView(Context context) {
        // super(context) must leave model holding a DynamicVideoModel, since the next statement
        // casts it; the callbacks below cast controller without a null check.
        super(context);
        ((DynamicVideoModel) model).setListener(new DynamicVideoModel.DynamicVideoListener() {
            @Override
            public void onFeaturedLoaded(List<ActivityInfo> dynamics) {
                ((DynamicPage) controller).onFeaturedLoaded(dynamics);
            }

            @Override
            public void onRawItemsLoaded(List<FeedInfo> dynamics, boolean append) {
                ((DynamicPage) controller).onRawItemsLoaded(dynamics, append);
            }

            @Override
            public void onHasMoreChanged(boolean hasMore) {
                ((DynamicPage) controller).onHasMoreChanged(hasMore);
            }

            @Override
            public void onItemsLoaded(List<IndexedValue> dynamics, boolean append) {
                ((DynamicPage) controller).onItemsLoaded(dynamics, append);
                // Only a non-empty list stamps the time, so an empty or null result leaves the
                // next show free to retry.
                if (dynamics != null && dynamics.size() > 0) {
                    lastRefreshTime = System.currentTimeMillis();
                }
            }
        });
    }

    @Override
    public void handleActivityResult(int activityCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolls to the top only after a due refresh has been started.
        if (isRefreshDue() && isShown()) {
            onShow();
            scrollToTop();
        }
    }

    @Override
    public void scrollToTop() {
        if (controller != null) {
            ((DynamicPage) controller).scrollToTop();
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
        super.dismiss();
        // the page (its controller) exists before the model's first answer
        getView();
        if (model != null) {
            ((DynamicVideoModel) model).refresh();
        }
    }

    private boolean isRefreshDue() {
        // Example: a stamp taken 170 seconds ago gives 170000, which is not above 180000, so no
        // refresh is due yet.
        return System.currentTimeMillis() - lastRefreshTime > 3 * 60 * 1000;
    }

    @Override
    public void onBegin() {
        super.onBegin();
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // Unsubscribes with the key taken at construction; an empty or null key skips the call.
        if (!TextUtils.isEmpty(subscriptionKey))
            MessageCenter.getInstance().unregisterListener(subscriptionKey);
    }
}
