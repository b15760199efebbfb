/*
 * Hosts the gold-task tab. It inflates the task layout, lazily builds a GoldTaskSimplePage model
 * and a single GoldTaskView page as controller, and routes the page's clicks out to an
 * OnTaskClickListener. Data pushed through bindData is cached, so the page that createTaskPage
 * builds later can show it at once. updateStatus only reaches a page that already exists. Tapping
 * "go" on two specific task ids opens either a store-rating dialog or the live-apply flow. The
 * instance registers itself with MessageCenter on construction and unregisters in onPause.
 */
package com.galmeto.meshow.goldtask;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.apply.ApplyLiveHelper;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.UserTask;
import com.galmeto.kkcommon.parser.TaskInfoParser;
import com.galmeto.kkcommon.struct.LiveStats;
import com.galmeto.kkcommon.struct.RankedItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.room.R;

import java.util.List;

public abstract class GoldTabBase extends BaseGoldTaskView implements MessageCenter.MessageListener {
    protected Context context;
    private String subscribeId;
    private OnTaskClickListener listener;


    public GoldTabBase(Context context) {
        super(context);
        this.context = context;
        // The returned id is kept so onPause can unregister exactly this subscription; an empty id
        // makes onPause skip unregistering.
        subscribeId = MessageCenter.getInstance().registerListener(this);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(com.galmeto.meshow.room.R.layout.kk_task_layout, null);
    }

    @Override
    protected GoldTaskViewBase createController(View parent) {
        return createTaskPage(parent);
    }

    @Override
    protected GoldTaskBase createModel() {
        return getTaskAdapter();
    }

    public void setListener(OnTaskClickListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the GoldTaskSimplePage on the first call and returns that same instance afterwards,
     * so createModel and direct callers share one model.
     */
    protected GoldTaskSimplePage getTaskAdapter() {
        if (model == null) {
            model = new GoldTaskSimplePage();
        }
        return (GoldTaskSimplePage) model;
    }

    // the last lists bindData was given, which the page binds once its controller is made
    private List<RankedItem> lastStatus;
    private LiveStats lastData;

    /**
     * Caches both arguments before touching the controller. If the page is not built yet,
     * createTaskPage shows them once it is; if it is built, they are shown immediately.
     */
    public void bindData(List<RankedItem> status, LiveStats data) {
        lastStatus = status;
        lastData = data;
        if (controller!=null) {
            ((GoldTaskView) controller).showTasks(status, data);
        }
    }

    /**
     * Unlike bindData, nothing is cached here, so a status update that arrives before the page
     * exists is dropped.
     */
    public void updateStatus(List<RankedItem> status) {
        if (controller!=null) {
            ((GoldTaskView) controller).updateTasks(status);
        }
    }

    /**
     * Subclasses supply the concrete page; it is called only from createTaskPage, and only while
     * no controller exists.
     */
    public abstract GoldTaskView newTaskPage(View parent);

    /**
     * Builds the page only on the first call and returns the existing controller after that. Once
     * both listeners are wired, it replays the cached bindData values, which are still null if
     * bindData was never called.
     */
    protected GoldTaskView createTaskPage(View parent) {
        if (controller == null) {
            controller = newTaskPage(parent);
            ((GoldTaskView) controller).setListeners(new GoldTaskView.OnTaskActionListener() {
                @Override
                public void onTaskTake(long taskId) {
                    // The click is reported and the stat recorded only when an outer listener is
                    // set; with no listener the tap has no effect.
                    if (listener != null) {
                        listener.onTaskClick(taskId);
                        StatRemark.insertRemarkArgs("631", "63101", new String[]{"taskId", String.valueOf(taskId)});
                    }
                }


                @Override
                public void onTaskGo(final long taskId) {
                    // Task 10000023 shows a non-cancelable dialog whose positive button opens the
                    // store details page for this app's own package name.
                    if (taskId==10000023L){
                        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
                        builder.setMessage(context.getString(R.string.kk_task_assess_we));
                        builder.setPositiveButton(context.getString(R.string.kk_task_encourage), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Everything after startActivity sits in the try. If no activity
                                // can handle the market intent, the task is not submitted and no
                                // page stat is written; a toast is shown instead.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                                    context.startActivity(intent);
                                    // The task is submitted only when the config switch equals 1.
                                    // A successful reply with a non-empty status list refreshes
                                    // those tasks on the page, if the page still exists.
                                    if (ConfigHolder.getInstance().getConfig().getAssessTaskSwitch() == 1) {
                                        TaskRegistry.getInstance().submit(new UserTask(context, 10000023L, new ResultCallback<TaskInfoParser>() {
                                            @Override
                                            public void onResult(TaskInfoParser obj) throws Exception {
                                                if (obj.isSuccess()) {
                                                    if (obj.statusList != null && obj.statusList.size() > 0 && controller != null) {
                                                        ((GoldTaskView) controller).updateTasks(obj.statusList);
                                                    }
                                                }
                                            }
                                        }));
                                    }
                                    StatRemark.insertPage(context, "104", "10404");
                                } catch (Exception e) {
                                    CommonUtil.showShortToastById(CommonUtil.getAppContext(), R.string.task_shop_none);
                                }

                            }
                        });
                        builder.setNegativeButton(context.getString(R.string.kk_next_time), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(false);
                        Dialog dialog = builder.create();
                        dialog.show();
                    } else if (10000021L == taskId) {
                        ApplyLiveHelper applyHelper = ApplyLiveHelper.getInstance();
                        if (null != applyHelper) {
                            applyHelper.checkAndApply(context, new ApplyLiveHelper.ApplyCallback() {
                                @Override
                                public void onPrepare() {
                                    KKCommonApplication.getInstance().putAttribute("key_from_bind_phone", true);
                                }

                                @Override
                                public void onPending() {

                                }

                                @Override
                                public void onAccepted() {

                                }
                            }, false, true);
                        }
                    }
                }
            }, new GoldTaskPageBase.SignInListener() {
                @Override
                public void onTake(long taskId, int index) {
                    // Sign-in takes follow the same rule as onTaskTake, and the stat record also
                    // carries the day index.
                    if (listener != null) {
                        listener.onTaskClick(taskId);
                        StatRemark.insertRemarkArgs("631", "63201", "taskId", String.valueOf(taskId), "indexDay",String.valueOf(index));
                    }
                }
            });
            ((GoldTaskView) controller).showTasks(lastStatus, lastData);
        }
        return (GoldTaskView) controller;
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the subscription made in the constructor; a null or empty id means there is
        // nothing to remove.
        if (!TextUtils.isEmpty(subscribeId)) {
            MessageCenter.getInstance().unregisterListener(subscribeId);
        }
    }

    @Override
    public void onShow() {
        dismiss();
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onMsg(AppMessage msg) {
        switch (msg.getMessageType()) {

        }
    }


    /**
     * Receives the task id whenever a task or a sign-in reward is taken on the page.
     */
    public interface OnTaskClickListener {
        void onTaskClick(long taskId);
    }
}
