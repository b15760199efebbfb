package com.galmeto.meshow.main.more;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.meshow.struct.ChargeHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of ChargeHistoryActivity: one charge record each, with its time, payment mode, paid amount
 * and the coins it brought.
 */
public class ChargeHistoryAdapter extends RecyclerView.Adapter<ChargeHistoryAdapter.ViewHolder> {

    private final Context context;
    private final List<ChargeHistory> records = new ArrayList<ChargeHistory>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public ChargeHistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * append false replaces the rows (a null list clears them); true adds the page at the end.
     */
    public void updateData(List<ChargeHistory> list, boolean append) {
        if (!append) {
            records.clear();
        }
        if (list != null) {
            records.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.kk_charge_history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChargeHistory record = records.get(position);
        holder.timeText.setText(timeFormat.format(record.rechargeTime));
        holder.modeText.setText(record.modeDesc == null ? "" : record.modeDesc);
        holder.amountText.setText(String.format(Locale.getDefault(), "%.2f", record.amount));
        holder.moneyText.setText(String.valueOf(record.miMoney));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView modeText;
        TextView amountText;
        TextView moneyText;

        ViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.charge_time);
            modeText = (TextView) itemView.findViewById(R.id.charge_mode);
            amountText = (TextView) itemView.findViewById(R.id.charge_amount);
            moneyText = (TextView) itemView.findViewById(R.id.charge_money);
        }
    }
}
