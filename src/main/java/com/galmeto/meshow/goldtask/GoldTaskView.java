/*
 * Base view for a task list page. It registers itself with TaskManager while its fields are set
 * up, then finds the body, loading bar and RecyclerView, and lets the subclass attach its body and
 * create the TaskListAdapter. showTasks and updateTasks forward data to that adapter. The two
 * action listeners are kept both in fields and on the adapter, so they reach it whatever the order
 * of setup.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.LiveStats;
import com.galmeto.kkcommon.struct.RankedItem;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.room.R;

import java.util.List;

public abstract class GoldTaskView extends GoldTaskViewBase implements ResultCallback {

    /**
     * 注册和反注册task相关请求的listener
     */
    private String listenerKey = TaskManager.getInstance().register(this);
    private RelativeLayout bodyLayout;
    private AnimProgressBar loadingBar;
    private RecyclerView recyclerView;
    private TaskListAdapter adapter;
    private OnTaskActionListener taskListener;
    private GoldTaskPageBase.SignInListener signInListener;


    /**
     * Stored before initViews runs, because initViews builds the layout manager from it.
     */
    protected Context context6;
    protected abstract TaskListAdapter createAdapter();

    protected abstract void attachBody(RelativeLayout bodyLayout);

    /**
     * Can be called before or after initViews. If the adapter already exists, the listeners are
     * pushed to it now; otherwise initViews applies the stored ones.
     */
    public void setListeners(OnTaskActionListener taskListener, GoldTaskPageBase.SignInListener listener) {
        this.taskListener = taskListener;
        this.signInListener = listener;
        if (adapter != null) {
            adapter.setTaskListener(taskListener);
            adapter.setSignInListener(listener);
        }

    }

    /**
     * 代码创建的时候回调当前的方法
     *
     * @param context 上下文对象
     */
    public GoldTaskView(Context context, View parent) {
        super(context, parent);
        this.context6 = context;
        initViews();
    }

    /**
     * Runs inside the constructor, so at that point subclass overrides and createAdapter see
     * subclass fields that are not yet initialised.
     */
    protected void initViews() {
        bodyLayout = (RelativeLayout) findViewById(R.id.body_rl);
        attachBody(bodyLayout);

        loadingBar = (AnimProgressBar) findViewById(R.id.loading_progress);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager layoutManager = new LinearLayoutManager(context6);
        recyclerView.setLayoutManager(layoutManager);

        adapter = createAdapter();
        if (taskListener != null) {
            adapter.setTaskListener(taskListener);
        }
        if (signInListener != null) {
            adapter.setSignInListener(signInListener);
        }
        recyclerView.setAdapter(adapter);

        recyclerView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Nothing happens unless both the list and the sign-in stats are present. The list then
     * replaces the adapter's data and the loading bar is hidden.
     */
    public void showTasks(List<RankedItem> list, LiveStats liveStats) {
        if (list == null || liveStats == null) return;
        if (adapter != null) {
            adapter.setData(list, liveStats);
            recyclerView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only ranks of tasks the adapter already holds change, and a null list is ignored by the
     * adapter.
     */
    public void updateTasks(List<RankedItem> list) {
        if (adapter != null) {
            adapter.updateTasks(list);
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
    }

    @Override
    protected void onShow() {
        super.onShow();


    }

    @Override
    protected void onInit() {
        super.onInit();
        // The key is nulled after unregistering, so a repeated onInit does not unregister twice.
        if (listenerKey != null) {
            TaskManager.getInstance().unregister(listenerKey);
            listenerKey = null;
        }
    }

    @Override
    public void onResult(BaseParser parser) {
    }


    /**
     * TaskListAdapter calls onTaskTake for claimable tasks and onTaskGo for its two special task
     * ids, passing the task id to each.
     */
    public interface OnTaskActionListener {
        void onTaskTake(long taskId);

        void onTaskGo(long taskId);
    }

}
