/*
 * Adapter for the task list, with one sign-in header on top. Position 0 is the header, built
 * around a nested horizontal RecyclerView fed by a SignInDayAdapter, and each later position p
 * shows task p - 1. setData replaces and sorts the tasks; updateTasks patches ranks in place and
 * passes the same changes to the nested adapter. Each task button takes its look and click action
 * from the task's rank. The subclass supplies views, styling and colours through the abstract
 * hooks.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.LiveStats;
import com.galmeto.kkcommon.struct.RankedItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class TaskListAdapter extends RecyclerView.Adapter {
    private List<RankedItem> tasks;
    private LiveStats signInInfo;
    private GoldTaskView.OnTaskActionListener taskListener;
    private GoldTaskPageBase.SignInListener signInListener;
    /**
     * Recreated on every header bind and used to scroll to the current day.
     */
    private LinearLayoutManager layoutManager;
    protected Context context;
    /**
     * The latest adapter created by bindSignInHeader, or null before the header is first bound.
     * updateTasks forwards status changes to it.
     */
    private SignInDayAdapter signInAdapter;
    /**
     * Created and added only once, so repeated header binds do not stack extra offsets.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    protected abstract int getDecorationColor();

    protected abstract View createTaskView(ViewGroup viewRoot);

    protected abstract void styleSignInRecycler(RecyclerView recyclerView);

    protected abstract void styleSignInTitle(TextView tvSignInHint);

    protected abstract View createSignInHeaderView(ViewGroup viewRoot);

    protected abstract   SignInDayAdapter   createSignInAdapter();

    protected abstract void styleSignInHint(TextView tvSignInHint);

    public TaskListAdapter(Context context) {
        this.context = context;

    }

    /**
     * tasks must not be null, since addAll would throw. Its items are copied into an owned list
     * and sorted by RankedItem's natural order, so the caller's list keeps its order.
     */
    public void setData(List<RankedItem> tasks, LiveStats signInInfo) {
        this.signInInfo = signInInfo;
        if (this.tasks == null) {
            this.tasks = new ArrayList<>();
        } else {
            this.tasks.clear();
        }
        this.tasks.addAll(tasks);
        Collections.sort(this.tasks);
        notifyDataSetChanged();
    }

    /**
     * Matches incoming items to held ones by id and copies only the rank; unknown ids are ignored.
     * Example: with held ids 5 and 8, an incoming id 8 with rank 2 updates task 8 alone.
     */
    public void updateTasks(List<RankedItem> tasks) {
        if (this.tasks == null || tasks == null || tasks.size() == 0) return;
        boolean update = false;
        for (RankedItem rankedItem : tasks) {
            if (rankedItem == null) continue;
            for (RankedItem old : this.tasks) {
                if (old == null) continue;
                if (old.id == rankedItem.id) {
                    old.rank = rankedItem.rank;
                    update = true;
                    break;
                }
            }
        }
        // The list is resorted every time, since a changed rank can move a task, but it is redrawn
        // only if something matched.
        Collections.sort(this.tasks);
        if (update) {
            if (signInAdapter != null) {
                signInAdapter.updateTaskStatus(tasks);
            }
            notifyDataSetChanged();
        }
    }

    public void setTaskListener(GoldTaskView.OnTaskActionListener taskListener) {
        this.taskListener = taskListener;
    }

    public void setSignInListener(GoldTaskPageBase.SignInListener signInListener) {
        this.signInListener = signInListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder taskViewHolder = null;
        // Any other view type returns null; getItemViewType only yields 0 and 1.
        if (viewType == 0) {
            View signInHeader = createSignInHeaderView(parent);
            taskViewHolder = new SignInHeaderHolder(signInHeader);
        } else if (viewType == 1) {
            View taskView = createTaskView(parent);
            taskViewHolder = new TaskItemHolder(taskView);
        }
        return taskViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;
        if (holder instanceof SignInHeaderHolder) {
            bindSignInHeader((SignInHeaderHolder) holder, position);
        }
        if (holder instanceof TaskItemHolder) {
            // Shifted by one because the header occupies position 0.
            bindTaskItem((TaskItemHolder) holder, position - 1);
        }
    }

    /**
     * Each bind rebuilds the layout manager and the day adapter, then fills them from signInInfo.
     */
    private void bindSignInHeader(SignInHeaderHolder signInHolder, int position) {
        styleSignInTitle(signInHolder.signInText);
        // Title and hint styling both go to the same TextView, applied in this order.
        styleSignInHint(signInHolder.signInText);
        styleSignInRecycler(signInHolder.signInRecycler);

        signInHolder.signInRecycler.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        signInHolder.signInRecycler.setLayoutManager(layoutManager);

        if (itemDecoration == null) {
            itemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // The first day gets 10dp on the left, the others 14dp between days, and the
                    // last day also gets 10dp on the right. A single day gets both 10dp edges.
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.left = CommonUtil.dpToPx(10.0F);
                    } else {
                        outRect.left = CommonUtil.dpToPx(14.0F);
                    }
                    if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                        outRect.right = CommonUtil.dpToPx(10.0F);
                    }
                }

                @Override
                public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    // Fills the whole canvas with the decoration colour, drawn before the days
                    // themselves.
                    c.drawColor(getDecorationColor());
                }
            };
            signInHolder.signInRecycler.addItemDecoration(itemDecoration);
        }

        // A new day adapter replaces the previous one, so updateTasks reaches the one just
        // attached. The sign-in listener is passed on only when it is set.
        signInAdapter = createSignInAdapter();
        if (signInListener != null) {
            signInAdapter.setListener(signInListener);
        }
        signInHolder.signInRecycler.setAdapter(signInAdapter);
        if (signInInfo != null) {
            ArrayList<Integer> seatIds = signInInfo.seatIds;
            int count = signInInfo.count;
            if (signInHolder.signInText != null) {
                // Without reward days the text assumes 10 days. The format arguments are total
                // days, count, then total days again.
                int dayCount = seatIds == null ? 10 : seatIds.size();
                signInHolder.signInText.setText(context.getString(R.string.kk_task_continue_sign_in, dayCount + "", count + "", dayCount + ""));
            }
            if (signInAdapter != null) {
                signInAdapter.setSignInInfo(signInInfo);
            }
            // Scrolls only when level - 1 is a valid day index. For example, level 7 with 10 days
            // puts position 6 at the start, and stack-from-end is then switched on.
            if (signInHolder.signInRecycler != null && signInInfo.level - 1 >= 0 && signInInfo.seatIds != null
                    && signInInfo.level - 1 < signInInfo.seatIds.size()
                    && layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(signInInfo.level - 1, 0);
                layoutManager.setStackFromEnd(true);
            }
        }
    }

    private void bindTaskItem(TaskItemHolder taskHolder, int position) {

        // Recycled holders are reset to empty texts and the take button look before the item is
        // read.
        taskHolder.taskContent.setText("");
        taskHolder.goldNum.setText("");
        taskHolder.takeButton.setText(context.getString(R.string.kk_take));
        taskHolder.takeButton.setTextColor(ContextCompat.getColor(context, R.color.kk_333333));
        taskHolder.takeButton.setBackgroundResource(R.drawable.kk_button_circle_solid_30);

        if (tasks == null) return;
        // position is already shifted past the header, so it indexes tasks directly.
        RankedItem item = tasks.get(position);
        if (item == null) return;

        if (!TextUtils.isEmpty(item.name)) {
            taskHolder.taskContent.setText(context.getString(R.string.kk_task_desc, item.name, String.valueOf(item.style), String.valueOf(item.flag)));
        }
        taskHolder.goldNum.setText("+" + item.count);

        // Rank 1 shows take, rank 0 a to-do button, and ranks 2 and 4 a disabled taken button. Any
        // other rank keeps the reset take look.
        if (item.rank == 1) {
            taskHolder.takeButton.setText(context.getString(R.string.kk_take));
            taskHolder.takeButton.setBackgroundResource(R.drawable.kk_button_circle_solid_30);
            taskHolder.takeButton.setTextColor(ContextCompat.getColor(context, R.color.kk_333333));
        } else if (item.rank == 0) {

            // Only these two ids get the go style and call onTaskGo on click; other rank 0 tasks
            // do nothing when tapped.
            if (item.id == 10000023 || item.id == 10000021) {
                taskHolder.takeButton.setText(context.getString(R.string.task_go_todo));
                taskHolder.takeButton.setBackgroundResource(R.drawable.kk_button_circle_frame_30);
                taskHolder.takeButton.setTextColor(ContextCompat.getColor(context, R.color.kk_style_color));
            } else {
                taskHolder.takeButton.setText(context.getString(R.string.task_todo));
                taskHolder.takeButton.setBackgroundResource(R.drawable.kk_button_circle_frame_30_normal);
                taskHolder.takeButton.setTextColor(ContextCompat.getColor(context, R.color.kk_style_color));
            }
        } else if (item.rank == 2 || item.rank == 4) {
            taskHolder.takeButton.setText(context.getString(R.string.task_already_get_money));
            taskHolder.takeButton.setBackgroundResource(R.drawable.kk_button_circle_frame_30_disable);
            taskHolder.takeButton.setTextColor(ContextCompat.getColor(context, R.color.kk_9b9db1));
        }
        // The listener reads item.rank at click time, and updateTasks changes rank on this same
        // object, so a tap follows the latest rank even before rebinding. Rank 1 calls onTaskTake.
        taskHolder.takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.rank == 1) {
                    if (taskListener != null) {
                        taskListener.onTaskTake(item.id);
                    }
                } else if (item.rank == 0) {
                    if (item.id == 10000023 || item.id == 10000021) {
                        if (taskListener != null) {
                            taskListener.onTaskGo(item.id);
                        }
                    }
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // The header is always counted, so an empty or unset task list still shows one row.
        return tasks == null ? 1 : tasks.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    class SignInHeaderHolder extends RecyclerView.ViewHolder {
        RelativeLayout signInLayout;
        TextView signInText;
        RecyclerView signInRecycler;

        public SignInHeaderHolder(View itemView) {
            super(itemView);
            signInLayout = (RelativeLayout) itemView.findViewById(R.id.continous_sign_in_ll);
            signInText = (TextView) itemView.findViewById(R.id.continous_sign_in_tv);
            signInRecycler = (RecyclerView) itemView.findViewById(R.id.sign_in_recycler_view);
        }
    }

    class TaskItemHolder extends RecyclerView.ViewHolder {
        TextView taskContent;
        TextView goldNum;
        TextView takeButton;

        public TaskItemHolder(View itemView) {
            super(itemView);
            taskContent = (TextView) itemView.findViewById(R.id.task_content);
            goldNum = (TextView) itemView.findViewById(R.id.gole_num);
            takeButton = (TextView) itemView.findViewById(R.id.take_btn);
        }
    }

}
