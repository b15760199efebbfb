/*
 * Adapter for the row of sign-in days. setSignInInfo copies fields of a LiveStats into public
 * state (reward per day, signed day numbers, current day, task status) and refreshes the row;
 * updateTaskStatus later patches only the status from a task list. Day numbers are 1-based while
 * positions are 0-based. Each day's icon, top, bottom and status visuals follow from three flags:
 * signed, today, and already taken. Subclasses supply theme resources through the abstract
 * getters.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.LiveStats;
import com.galmeto.kkcommon.struct.RankedItem;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SignInDayAdapter extends RecyclerView.Adapter {
    /**
     * Task id of the sign-in task, matched against RankedItem ids in updateTaskStatus.
     */
    public long signInId;
    /**
     * One entry per day. Its size is the item count, and each value is printed under its day.
     */
    public ArrayList<Integer> rewardDays;
    /**
     * 1-based day numbers already signed, so day n marks position n - 1.
     */
    public ArrayList<Integer> signedDays;
    public int continueDays;
    /**
     * 1-based, so position currentDay - 1 is treated as today.
     */
    public int currentDay;
    /**
     * A value of 2 means today's reward is already taken.
     */
    public int taskStatus;
    private LiveStats signInInfo;
    private GoldTaskPageBase.SignInListener listener;
    private OnDayClickListener dayClickListener;
    protected Context context;

    protected abstract int getDayBgRes();

    /**
     * The top background of every day depends on whether that day is today and on the shared taken
     * flag.
     */
    protected abstract int getCompletedTextBgRes(boolean today, boolean included);

    protected abstract int getTextColor();

    protected abstract int getSpecialBgRes();

    protected abstract int getDefaultIconRes();

    public SignInDayAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument keeps the previous state. The LiveStats object is kept so that
     * updateTaskStatus can write to it.
     */
    public void setSignInInfo(LiveStats signInInfo) {
        if (signInInfo == null) return;
        this.signInInfo = signInInfo;

        signInId = signInInfo.timestamp;
        rewardDays = signInInfo.seatIds;
        signedDays = signInInfo.userIds;
        continueDays = signInInfo.count;
        currentDay = signInInfo.level;
        taskStatus = signInInfo.score;
        notifyDataSetChanged();
    }

    /**
     * Finds the task whose id equals the sign-in id and copies its rank into both the stored
     * LiveStats and taskStatus. That LiveStats is the same object TaskListAdapter holds, so a
     * later header bind keeps the new status. The row is refreshed only when a match was found.
     */
    public void updateTaskStatus(List<RankedItem> tasks) {
        if (tasks == null || tasks.size() == 0 || signInInfo == null) return;
        boolean isFind = false;
        for (RankedItem item : tasks) {
            if (item == null) continue;
            if (signInInfo.timestamp == item.id) {
                signInInfo.score = item.rank;
                taskStatus = item.rank;
                isFind = true;
                break;
            }
        }
        if (isFind) {
            notifyDataSetChanged();
        }
    }

    public void setListener(GoldTaskPageBase.SignInListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder signInDayHolder;
        View signInDayItem = LayoutInflater.from(context).inflate(R.layout.kk_task_sign_in_recycler_item, parent, false);
        signInDayHolder = new SignInDayHolder(signInDayItem);
        return signInDayHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;

        if (holder instanceof SignInDayHolder) {
            bindDay((SignInDayHolder) holder, position);
        }
    }

    private void bindDay(SignInDayHolder signIInDayHolder, int position) {
        // Holders are recycled, so every view is first reset to the neutral look and its click
        // listener is cleared. Positions with no reward entry keep this look.
        signIInDayHolder.topView.setBackgroundResource(getDayBgRes());
        signIInDayHolder.goldIcon.setBackgroundResource(R.drawable.kk_gold_icon_1_3_nomal);
        signIInDayHolder.bottomText.setBackgroundResource(R.drawable.kk_bg_bottom_half_circle_solid_nomal);
        signIInDayHolder.bottomText.setText("");
        signIInDayHolder.statusText.setText("");
        signIInDayHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.kk_333333));
        signIInDayHolder.statusText.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        signIInDayHolder.itemBody.setOnClickListener(null);

        if (rewardDays == null || position >= rewardDays.size()) return;
        // Example: currentDay 3 makes position 2 today, while currentDay 0 makes no position
        // today.
        boolean today = position == currentDay - 1;
        boolean included = taskStatus == 2;
        boolean signedToday = false;

        // signedToday is set when position + 1 appears among the signed day numbers, for any day.
        // For example, signedDays [1, 2] marks positions 0 and 1.
        if (signedDays != null && signedDays.size() > 0) {
            for (int signday : signedDays) {
                if (signday - 1 == position) {
                    signedToday = true;
                    break;
                }
            }
        }

        signIInDayHolder.goldIcon.setBackgroundResource(pickIconRes(position, signedToday, today, included));

        signIInDayHolder.topView.setBackgroundResource(getCompletedTextBgRes(today, included));

        signIInDayHolder.bottomText.setBackgroundResource(pickBackgroundRes(signedToday, today, included));

        signIInDayHolder.bottomText.setText(String.valueOf(rewardDays.get(position)));

        // A signed day reads as taken, unless it is today and not yet taken; then it shows the
        // claim label on a button background. An unsigned today shows the claim label on the
        // subclass background, and other unsigned days show their day label.
        if (signedToday) {
            if (today) {
                if (included) {
                    signIInDayHolder.statusText.setText(R.string.task_already_must_get);
                    signIInDayHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.kk_bcc0ca));
                    signIInDayHolder.statusText.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                } else {
                    signIInDayHolder.statusText.setText(R.string.task_must_get);
                    signIInDayHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.kk_333333));
                    signIInDayHolder.statusText.setBackgroundResource(R.drawable.kk_button_circle_solid_49);
                }
            } else {
                signIInDayHolder.statusText.setText(R.string.task_already_must_get);
                signIInDayHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.kk_bcc0ca));
                signIInDayHolder.statusText.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            }
        } else {
            if (today) {
                signIInDayHolder.statusText.setText(R.string.task_must_get);
                signIInDayHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.kk_333333));
                signIInDayHolder.statusText.setBackgroundResource(getSpecialBgRes());
            } else {
                // The day label is zero-padded: position 0 gives 01 and position 9 gives 10.
                signIInDayHolder.statusText.setText(context.getString(R.string.kk_task_check_day, String.format("%02d", position + 1)));
                signIInDayHolder.statusText.setTextColor(getTextColor());
                signIInDayHolder.statusText.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            }
        }
        boolean isSigned = signedToday;
        // Clicks act only on today. Signed but not taken calls listener.onTake, and unsigned calls
        // dayClickListener.onDaySelected; both pass signInId and currentDay. Every other state
        // does nothing.
        signIInDayHolder.itemBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSigned && today && !included) {
                    if (listener != null) {
                        listener.onTake(signInId, currentDay);
                    }
                }
                if (!isSigned && today) {
                    if (dayClickListener != null) {
                        dayClickListener.onDaySelected(signInId, currentDay);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rewardDays == null ? 0 : rewardDays.size();
    }

    /**
     * Days still open (unsigned, or signed today but not taken) get a tiered icon; every other day
     * gets the subclass default icon.
     */
    private int pickIconRes(int position, boolean signed, boolean today, boolean included) {
        boolean fillOther = false;

        if (signed) {
            if (today && !included) {
                fillOther = true;
            }
        } else {
            fillOther = true;
        }
        int resID = R.drawable.kk_gold_icon_1_3_nomal;
        if (fillOther) {
            // Positions 0-2, 3-5, 6-8 and 9 map to four tiers, and a position above 9 keeps the
            // first-tier icon. For example, an unsigned day at position 4 gets the 4-6 icon.
            if (position < 3) {
                resID = R.drawable.kk_gold_icon_1_3_nomal;
            } else if (position < 6) {
                resID = R.drawable.kk_gold_icon_4_6_nomal;
            } else if (position < 9) {
                resID = R.drawable.kk_gold_icon_7_9_nomal;
            } else if (position == 9) {
                resID = R.drawable.kk_gold_icon_10_nomal;
            }
        } else {
            resID = getDefaultIconRes();
        }
        return resID;
    }

    /**
     * Signed days get the disabled background, except today while it is not yet taken; every
     * unsigned day gets the normal one.
     */
    private int pickBackgroundRes(boolean signed, boolean today, boolean included) {
        int resID = R.drawable.kk_bg_bottom_half_circle_solid_nomal;

        if (signed) {
            if (today) {
                if (included) {
                    resID = R.drawable.kk_bg_bottom_half_circle_solid_disable;
                } else {
                    resID = R.drawable.kk_bg_bottom_half_circle_solid_nomal;
                }
            } else {
                resID = R.drawable.kk_bg_bottom_half_circle_solid_disable;
            }
        } else {
            resID = R.drawable.kk_bg_bottom_half_circle_solid_nomal;
        }
        return resID;
    }

    class SignInDayHolder extends RecyclerView.ViewHolder {
        LinearLayout itemBody;
        RelativeLayout topView;
        ImageView goldIcon;
        TextView bottomText;
        TextView statusText;

        public SignInDayHolder(View itemView) {
            super(itemView);
            itemBody = (LinearLayout) itemView.findViewById(R.id.item_body);
            topView = (RelativeLayout) itemView.findViewById(R.id.top_view);
            goldIcon = (ImageView) itemView.findViewById(R.id.gold_icon);
            bottomText = (TextView) itemView.findViewById(R.id.bottom_tv);
            statusText = (TextView) itemView.findViewById(R.id.status_tv);
        }
    }

    /**
     * Receives the sign-in id and current day when today is tapped while still unsigned.
     */
    public interface OnDayClickListener {
        void onDaySelected(long signInId, int day);
    }
}
