/*
 * Feeds a RecyclerView with a summary header followed by one row per bonus record, or by a single
 * placeholder row when no records are held. Callers push data in through setTotalInfo and
 * addRewards, and the adapter keeps both the list and the summary itself. Adapter positions map to
 * record indices by subtracting one for the header. Binding the header wires the withdraw button,
 * which either forwards to RewardAdapterListener.onWithdrawClick or opens a phone-binding prompt,
 * depending on CommonUtil.isLoginRequired. Each bound record row is also reported through
 * onItemBound.
 */
package com.galmeto.meshow.main.bonus;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.struct.BonusRecord;
import com.galmeto.kkcommon.struct.TimeRange;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;

import java.util.ArrayList;

/**
 * 邀请收益Adapter
 */
public class BonusRewardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType: the header always sits at position 0, and
     * TYPE_NO_REWARD fills position 1 only while the list is empty.
     */
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_NO_REWARD = 3;

    /**
     * Records in display order; adapter position p shows rewardList.get(p - 1).
     */
    private ArrayList<BonusRecord> rewardList;
    /**
     * Summary for the header; it stays null until setTotalInfo receives a non-null value, and
     * until then the header keeps its layout defaults.
     */
    private TimeRange totalInfo;
    private Context context;

    /**
     * Optional; when null, withdraw taps do nothing and onItemBound is not reported.
     */
    private RewardAdapterListener listener;

    public BonusRewardAdapter(Context context) {
        this.context = context;
        rewardList = new ArrayList<>();
    }

    class HeadViewHolder extends RecyclerView.ViewHolder {
        TextView withdrawMoneyText;
        TextView inviteNumText;
        TextView payNumText;
        TextView totalNumText;
        TextView withdrawButton;

        public HeadViewHolder(View itemView) {
            super(itemView);
            withdrawMoneyText = (TextView) itemView.findViewById(R.id.withdraw_money_tv);
            inviteNumText = (TextView) itemView.findViewById(R.id.invite_friends_num_tv);
            payNumText = (TextView) itemView.findViewById(R.id.pay_friends_num_tv);
            totalNumText = (TextView) itemView.findViewById(R.id.total_num_tv);
            withdrawButton = (TextView) itemView.findViewById(R.id.withdraw_btn);
        }
    }

    class RewardItemViewHolder extends RecyclerView.ViewHolder {
        View topLine;
        TextView contentText;
        TextView timeText;
        TextView moneyText;

        public RewardItemViewHolder(View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.top_line);
            contentText = (TextView) itemView.findViewById(R.id.content_tv);
            timeText = (TextView) itemView.findViewById(R.id.time_tv);
            moneyText = (TextView) itemView.findViewById(R.id.money_tv);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface RewardAdapterListener {
        void onWithdrawClick();

        void onItemBound(int position);
    }

    public void setListener(RewardAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Null input is ignored so the current summary stays; only position 0 is refreshed because the
     * header is the only row that reads this value.
     */
    public void setTotalInfo(TimeRange totalInfo) {
        if (totalInfo != null) {
            this.totalInfo = totalInfo;
            notifyItemChanged(0);
        }
    }

    /**
     * Appends rather than replaces, then refreshes every row because the count may jump from the
     * two-row empty state to size + 1. Passing null makes ArrayList.addAll throw
     * NullPointerException.
     */
    public void addRewards(ArrayList<BonusRecord> rewards) {
        if (this.rewardList == null) {
            rewardList = new ArrayList<>();
        }
        this.rewardList.addAll(rewards);
        notifyDataSetChanged();
    }

    /**
     * Posts no change notification, so the visible rows stay as they are until the caller triggers
     * a refresh, for example through a following addRewards.
     */
    public void clearRewards() {
        if (this.rewardList != null) {
            rewardList.clear();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEAD) {
            View headView = LayoutInflater.from(context).inflate(R.layout.kk_my_bonus_reward_head, parent, false);
            holder = new HeadViewHolder(headView);
        } else if (viewType == TYPE_NO_REWARD) {
            View emptyView = LayoutInflater.from(context).inflate(R.layout.kk_my_bonus_reward_empty_item, parent, false);
            holder = new EmptyViewHolder(emptyView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.kk_my_bonus_reward_item, parent, false);
            holder = new RewardItemViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both the view type and the holder class must match before binding; TYPE_NO_REWARD rows
        // need no binding at all.
        if (getItemViewType(position) == TYPE_HEAD && holder instanceof HeadViewHolder) {
            bindHeadHolder((HeadViewHolder) holder);
        } else if (getItemViewType(position) == TYPE_ITEM && holder instanceof RewardItemViewHolder) {
            // Subtracting one skips the header, e.g. adapter position 3 binds rewardList index 2.
            bindItemHolder((RewardItemViewHolder) holder, position - 1);
        }
    }

    /**
     * Amounts are treated as cents: startTime and endTime are divided by 100 and shown with two
     * decimals, so 12345 becomes "123.45". The click listener is attached only when a summary
     * exists, so before setTotalInfo the button has none.
     */
    private void bindHeadHolder(HeadViewHolder holder) {
        if (totalInfo != null) {
            long canMoney = totalInfo.startTime;
            holder.withdrawMoneyText.setText(String.format("%.2f", canMoney / 100f));
            holder.inviteNumText.setText(String.valueOf(totalInfo.startIndex));
            holder.payNumText.setText(String.valueOf(totalInfo.pageLimit));
            holder.totalNumText.setText(String.format("%.2f", totalInfo.endTime / 100f));
            holder.withdrawButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Without a required login the withdraw callback runs; otherwise the user
                        // is asked to bind a phone instead. Each branch records its own StatRemark
                        // event.
                        if(!CommonUtil.isLoginRequired()) {
                            listener.onWithdrawClick();
                            StatRemark.insertPage(context, "604", "60404");
                        }else {
                            showBindPhoneDialog();
                            StatRemark.insertPage(context, "604", "60405");
                        }
                    }
                }
            });
        }
    }

    /**
     * Takes a record index, not an adapter position. onItemBound fires before the range check, so
     * it is reported even for an index with no record.
     */
    private void bindItemHolder(RewardItemViewHolder holder, int position) {
        if (listener != null) {
            listener.onItemBound(position);
        }
        // Only the first record shows the top divider line.
        if (position == 0) {
            holder.topLine.setVisibility(View.VISIBLE);
        } else {
            holder.topLine.setVisibility(View.GONE);
        }

        if (rewardList == null || rewardList.size() <= 0 || position >= rewardList.size()) {
            return;
        }

        BonusRecord record = rewardList.get(position);

        // A null record leaves the recycled holder showing whatever it was last bound to.
        if (record != null) {
            String title = "";
            // Unknown record types get an empty title rather than a fallback string.
            if (record.type == BonusRecord.TYPE_INVITE) {
                title = context.getString(R.string.kk_bonus_invitation_to_reward);
            } else if (record.type == BonusRecord.TYPE_FRIEND_REBATE) {
                title = context.getString(R.string.kk_bonus_friend_rebate);
            } else if (record.type == BonusRecord.TYPE_PAY) {
                title = context.getString(R.string.kk_bonus_pay_reward);
            } else if (record.type == BonusRecord.TYPE_DAY) {
                title = context.getString(R.string.kk_bonus_day_reward);
            } else if (record.type == BonusRecord.TYPE_WITHDRAW) {
                title = context.getString(R.string.kk_bonus_withdraw);
            } else if (record.type == BonusRecord.TYPE_ACTIVE) {
                title = context.getString(R.string.kk_active_reward);
            } else if (record.type == BonusRecord.TYPE_SHARE) {
                title = context.getString(R.string.kk_shar_reward);
            }
            holder.contentText.setText(title);
            holder.timeText.setText(record.time);
            String money = "";
            // Only positive amounts get an explicit plus; negatives carry the minus from
            // String.format. For example, 250 gives "+2.50", -1000 gives "-10.00" and 0 gives
            // "0.00".
            if (record.amount > 0) {
                money = "+" + String.format("%.2f", record.amount / 100f);
            } else {
                money = String.format("%.2f", record.amount / 100f);
            }
            holder.moneyText.setText(money);
        }
    }

    //显示是否要绑定手机号码
    private void showBindPhoneDialog() {
        // The dialog is built non-cancelable, so it stays open until a button is chosen; the
        // positive button closes it and then calls CommonUtil.startForgotPassword with 0L.
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setMessage(context.getString(R.string.kk_bindphone_bind_info));
        builder.setPositiveButton(context.getString(R.string.kk_bindphone_apply_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CommonUtil.startForgotPassword(context, 0L);
                    }
                });
        builder.setNegativeButton(context.getString(R.string.kk_next_time),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(Boolean.FALSE);
        builder.create().show();
    }

    @Override
    public int getItemViewType(int position) {
        // With three records the count is 4: position 0 is the header and positions 1 to 3 are
        // items. With no records, position 1 is the empty placeholder.
        return position == 0 ? TYPE_HEAD : rewardList == null || rewardList.size() == 0 ?
                TYPE_NO_REWARD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null or empty list still yields two rows, the header plus the placeholder.
        return rewardList == null || rewardList.size() == 0 ? 2 : (rewardList.size() + 1);
    }
}
