/*
 * Keeps withdrawal records in one list and binds each to a row showing account, apply time, amount
 * and status. addRecords either replaces the list or appends to it, then refreshes the whole view.
 * Each row's tap reports its position to the registered ItemClickListener, which the activity uses
 * to pick the record from getRecords.
 */
package com.galmeto.meshow.payee.payeeRecord;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.GetWithdrawList;

import java.util.ArrayList;

public class PayeeRecordAdapter extends RecyclerView.Adapter {
    private static final String TAG = PayeeRecordAdapter.class.getSimpleName();
    /**
     * Created empty in the constructor and never reassigned in the shown code.
     */
    private ArrayList<GetWithdrawList.WithdrawListBean> records;
    private Context context;
    private ItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemHolder, so the cast to RecordViewHolder holds.
        bindItem((RecordViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Reports the adapter position of a tapped row; positions index into getRecords.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    static class RecordViewHolder extends RecyclerView.ViewHolder {

        private TextView idText;
        private TextView timeText;
        private TextView valueText;
        private TextView statusText;
        private LinearLayout rootLayout;
        private View divider;
        RecordViewHolder(View v) {
            super(v);
            idText = (TextView)v.findViewById(R.id.kk_item_payee_record_id);
            timeText = (TextView)v.findViewById(R.id.kk_item_payee_record_time);
            valueText = (TextView)v.findViewById(R.id.kk_item_payee_record_value);
            statusText = (TextView)v.findViewById(R.id.kk_item_payee_record_status);
            rootLayout = (LinearLayout) v.findViewById(R.id.kk_item_payee_record_rootview);
            divider = v.findViewById(R.id.kk_item_payee_record_line);
        }
    }

    public PayeeRecordAdapter(Context context) {
        this.context = context;
        records = new ArrayList<>();
    }

    /**
     * With loadedMore false the old rows are cleared first, so a first-page load replaces rather
     * than appends. A null list changes nothing and is only logged.
     */
    public void addRecords(ArrayList<GetWithdrawList.WithdrawListBean> list, boolean loadedMore) {
        if (list != null && records != null) {
            if (!loadedMore) {
                records.clear();
            }
            records.addAll(list);
            notifyDataSetChanged();
        } else {
            DebugLog.debug(TAG,"list == null");
        }
    }

    /**
     * Returns null rather than an empty list when there are no rows, so callers check getItemCount
     * first.
     */
    public ArrayList<GetWithdrawList.WithdrawListBean> getRecords() {
        if (records == null || records.isEmpty()) {
            return null;
        }
        return records;
    }

    public RecordViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.kk_item_payee_record, parent,false);
        return new RecordViewHolder(itemView);
    }

    public void bindItem(RecordViewHolder holder, final int position) {
        GetWithdrawList.WithdrawListBean bean = records.get(position);
        holder.idText.setText(bean.withdrawAccount);
        // The 1000l literal makes the product a long even if applyTime is an int, so it can't
        // overflow int: 1500000000 becomes 1500000000000.
        holder.timeText.setText(RoomCommonUtils.formatDateTime(bean.applyTime * 1000l));
        holder.valueText.setText(RoomCommonUtils.formatAmount(bean.withdrawAmount));

        // Only status 1 and 3 set a text. Any other status, 2 included, clears the text the
        // recycled holder had before.
        switch (bean.withdrawStatus) {
            case 1:
                holder.statusText.setText(context.getString(R.string.kk_payee_record_status_ing));
                break;
            case 3:
                holder.statusText.setText(context.getString(R.string.kk_payee_record_status_failed));
                break;
            default:
                holder.statusText.setText("");
                break;
        }

        // A new listener is set on each bind and captures the position the row was bound at.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        // Only the last row hides its divider. The else branch restores the divider on holders
        // recycled from a former last row.
        if (position == records.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return records == null? 0 : records.size();
    }
}
