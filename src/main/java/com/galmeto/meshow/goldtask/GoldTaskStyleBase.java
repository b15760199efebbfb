/*
 * Adapter for the sign-in grid. Position 0 is a header, the last position is a footer with a take
 * button, and each position in between shows one day's gold amount from goldList. setData copies a
 * LiveStats into the public fields that drive binding, and updateTaskStatus later changes only the
 * status when a matching task id arrives. Each day cell's icon, backgrounds and text color depend
 * on whether the day is signed, whether it is today and whether the reward is already taken
 * (status 2); subclasses choose the colors and some drawables. The footer button sends status-1
 * taps to the page's SignInListener and status-0 taps to the adapter listener.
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

public abstract class GoldTaskStyleBase extends RecyclerView.Adapter {
    protected Context context;
    public long taskId;
    public ArrayList<Integer> goldList;
    public ArrayList<Integer> signedDays;
    public int signedCount;
    /**
     * The 1-based day number; isToday compares it with the 0-based day index.
     */
    public int currentDay;
    /**
     * Status 2 marks the reward as taken. Statuses 0 and 1 choose which listener a footer tap
     * reaches, and any other value reaches neither.
     */
    public int status;
    private OnTakeClickListener adapterListener;
    private GoldTaskPageBase.SignInListener pageListener;
    private LiveStats data;

    public void setListener(GoldTaskPageBase.SignInListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setAdapterListener(OnTakeClickListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    /**
     * Null data is ignored and the previous state is kept. The LiveStats reference is stored so
     * updateTaskStatus can match ids against its timestamp and write the new status back into it.
     * The lists are referenced, not copied.
     */
    public void setData(LiveStats data){
        if (data!=null){
            this.data = data;
            this.taskId = data.timestamp;
            this.goldList = data.seatIds;
            this.signedDays = data.userIds;
            this.signedCount = data.count;
            this.currentDay = data.level;
            this.status = data.score;
            notifyDataSetChanged();
        }
    }

    /**
     * Takes the first item whose id equals the task id and copies its rank into both the stored
     * LiveStats score and the status field. The grid redraws only when a match is found, and
     * nothing happens before setData.
     */
    public void updateTaskStatus(List<RankedItem> status){
        if (status!=null && status.size()!=0 && data!=null){
            boolean changed=false;
            for (RankedItem item:status){
                if (item!=null && data.timestamp==item.id) {
                    data.score = item.rank;
                    this.status = item.rank;
                    changed = true;
                    break;
                }
            }
            if (changed) notifyDataSetChanged();
        }
    }

    public GoldTaskStyleBase(Context context) {
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // View types match getItemViewType: 0 is the header, 2 is the footer, and anything else is
        // a day cell.
        if (viewType == 0) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.kk_sign_in_recycler_head, parent, false);
            return new HeadHolder(convertView);
        } else if (viewType == 2) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.kk_sign_in_recycler_foot, parent, false);
            return new FootHolder(convertView);
        } else {
            View convertView = LayoutInflater.from(context).inflate(R.layout.kk_sign_in_recycler_item, parent, false);
            return new ItemHolder(convertView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder==null) return;
        if (holder instanceof ItemHolder) {
            final ItemHolder viewHolder = (ItemHolder) holder;
            // Day cells start at adapter position 1, so subtracting one turns position 1 into day
            // index 0.
            bindItem(viewHolder, position - 1);
        } else if (holder instanceof FootHolder) {
            bindFoot(((FootHolder) holder));
        }
    }

    private void bindItem(ItemHolder holder,final int position){
        // Every view is reset to its default first because holders are recycled. Without the
        // reset, a cell bound past the end of goldList would keep the look of an earlier day.
        holder.topView.setBackgroundResource(getHeadBg());
        holder.goldIcon.setBackgroundResource(R.drawable.kk_gold_icon_1_3_nomal);
        holder.bottomText.setBackgroundResource(R.drawable.kk_bg_bottom_half_circle_solid_nomal);
        holder.bottomText.setText("");
        holder.statusText.setText("");
        holder.statusText.setTextColor(getTextColor(false));
        holder.statusText.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        holder.body.setOnClickListener(null);
        if (goldList != null && position < goldList.size()) {
            boolean signed = isSigned(position);
            boolean today = isToday(position);
            boolean taken=isTaken();
            holder.goldIcon.setBackgroundResource(getDayIcon(position, signed, today, taken));
            holder.topView.setBackgroundResource(getFootBg(today, signed));
            holder.bottomText.setBackgroundResource(getBottomBg(signed, today, taken));
            holder.bottomText.setText(String.valueOf(goldList.get(position)));
            // Labels use the 1-based day in two digits, so index 0 shows 01 and index 9 shows 10.
            holder.statusText.setText(context.getString(R.string.kk_task_check_day, String.format("%02d", position + 1)));
            // The signed text color is used for past signed days and for today once taken. Today
            // signed but not taken, and every unsigned day, keep the unsigned color.
            if (signed) {
                if (today) {
                    if (taken) {
                        holder.statusText.setTextColor(getTextColor(true));
                    } else {
                        holder.statusText.setTextColor(getTextColor(false));
                    }
                } else {
                    holder.statusText.setTextColor(getTextColor(true));
                }
            }
        }
    }

    private void bindFoot(FootHolder holder){
        // A taken reward only changes how the button looks; the click listener is still set but
        // does nothing for status 2.
        if (isTaken()){
            holder.takeButton.setBackgroundResource(R.drawable.kk_sign_in_recycler_foot_take_dissable_bg);
            holder.takeButton.setTextColor(ContextCompat.getColor(context,R.color.kk_333333));
        }else{
            holder.takeButton.setBackgroundResource(R.drawable.kk_sign_in_recycler_foot_take_bg);
            holder.takeButton.setTextColor(ContextCompat.getColor(context,R.color.kk_ffffff));
        }
        holder.takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status==1&& pageListener!=null){
                    pageListener.onTake(taskId,currentDay);
                }
                if (status==0&&adapterListener!=null){
                    adapterListener.onTake(taskId,currentDay);
                }
            }
        });
    }

    /**
     * signedDays holds 1-based day numbers, so day 3 matches index 2; a null or empty list means
     * no day is signed.
     */
    private boolean isSigned(int position) {
        if (signedDays != null && signedDays.size() > 0) {
            for (int i : signedDays) {
                if (i - 1 == position) return true;
            }
        }
        return false;
    }

    private boolean isToday(int position) {
        return (position == currentDay - 1);
    }

    private boolean isTaken(){
        return status==2;
    }

    @Override
    public int getItemCount() {
        // The header and footer are always counted, so a null goldList still yields 2 rows.
        return goldList == null ? 2 : goldList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With a null goldList the count is 2, so position 1 is the footer and no day cells
        // appear.
        return position == 0 ? 0 : position == getItemCount() - 1 ? 2 : 1;
    }

    class HeadHolder extends RecyclerView.ViewHolder {

        public HeadHolder(View itemView) {
            super(itemView);

        }

    }

    class FootHolder extends RecyclerView.ViewHolder {
        TextView takeButton;

        public FootHolder(View itemView) {
            super(itemView);
            takeButton = itemView.findViewById(R.id.foot_take);


        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        LinearLayout body;
        RelativeLayout topView;
        ImageView goldIcon;
        TextView bottomText;
        TextView statusText;

        public ItemHolder(View itemView) {
            super(itemView);
            body = itemView.findViewById(R.id.item_body);
            topView = itemView.findViewById(R.id.top_view);
            goldIcon = itemView.findViewById(R.id.gold_icon);
            bottomText = itemView.findViewById(R.id.bottom_tv);
            statusText = itemView.findViewById(R.id.status_tv);
        }
    }


    protected abstract int getTextColor(boolean signed);

    protected abstract int getHeadBg();

    /**
     * An unsigned day, or today when signed but not yet taken, gets a band icon by index (0-2,
     * 3-5, 6-8, then 9); indexes past 9 keep the initial icon. Every other signed day uses the
     * subclass's today icon.
     */
    private int getDayIcon(int position, boolean signed, boolean today, boolean taken) {
        int resIcon=R.drawable.kk_gold_icon_1_3_nomal;
        boolean give = false;
        if (signed) {
            if (today) {
                give = !taken;
            }
        } else {
            give = true;
        }
        if (give) {
            if (position < 3) {
                resIcon = R.drawable.kk_gold_icon_1_3_nomal;
            } else if (position < 6) {
                resIcon = R.drawable.kk_gold_icon_4_6_nomal;
            } else if (position < 9) {
                resIcon = R.drawable.kk_gold_icon_7_9_nomal;
            } else if (position == 9) {
                resIcon = R.drawable.kk_gold_icon_10_nomal;
            }
        } else {
            resIcon = getTodayIcon();
        }
        return resIcon;
    }

    protected abstract int getTodayIcon();

    protected abstract int getFootBg(boolean today, boolean taken);

    /**
     * Only signed days can get the disabled bottom: past signed days always, and today once taken.
     * Unsigned days, and today while untaken, keep the normal bottom.
     */
    private int getBottomBg(boolean signed, boolean today, boolean taken){
        int resBg=R.drawable.kk_bg_bottom_half_circle_solid_nomal;
        if (!signed){
            resBg=R.drawable.kk_bg_bottom_half_circle_solid_nomal;
        }else{
            if (today) {
                if (taken) {
                    resBg = R.drawable.kk_bg_bottom_half_circle_solid_disable;
                } else {
                    resBg = R.drawable.kk_bg_bottom_half_circle_solid_nomal;
                }
            } else {
                resBg = R.drawable.kk_bg_bottom_half_circle_solid_disable;
            }
        }
        return resBg;
    }

    /**
     * Receives the task id and the 1-based current day when the footer is tapped with status 0.
     */
    public interface OnTakeClickListener{
        void onTake(long taskId, int index);
    }

}
