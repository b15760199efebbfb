/*
 * Supplies the amount buttons for the pay grids and remembers which one is selected. setOperator
 * picks one of four amount lists by type and clears the selection, setSelectedPosition records a
 * click, and getSelectedAmount turns the position back into an amount. Every change calls
 * notifyDataSetChanged so getView redraws the highlight.
 */
package com.galmeto.fillmoney.newpay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmeto.kkfillmoney.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoneyOptionAdapter extends BaseAdapter {

    private List<Integer> amounts;
    private Context context;
    private int selectedPosition;
    /**
     * Lists for operator types 0 to 3 in that order; setOperator copies the chosen one into
     * amounts.
     */
    public List<Integer> mobileAmounts = Arrays.asList(20, 30, 50, 100, 300, 500);
    public List<Integer> unicomAmounts = Arrays.asList(20, 30, 50, 100, 300, 500);
    public List<Integer> telecomAmounts = Arrays.asList(20, 30, 50, 100, 200);
    public List<Integer> fixedAmounts = Arrays.asList(1, 2, 5, 10);

    private LayoutInflater inflater;
    private int operatorType; //0 移动  1 联通 2 电信 3 固定充值

    public MoneyOptionAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.amounts = new ArrayList<Integer>();
        this.context = context;
    }

    /**
     * @param type 运营商类型
     */
    public void setOperator(int type) {
        this.amounts.clear();
        // -1 means nothing selected; a type outside 0 to 3 leaves the list empty, so the grid
        // shows no items.
        this.selectedPosition = -1;
        this.operatorType = type;
        if (type == 0) {
            this.amounts.addAll(mobileAmounts);
        } else if (type == 1) {
            this.amounts.addAll(unicomAmounts);
        } else if (type == 2) {
            this.amounts.addAll(telecomAmounts);
        } else if (type == 3) {
            this.amounts.addAll(fixedAmounts);
        }
        this.notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    public int getSelectedAmount() {
        // Returns 0 when nothing is selected or the position is out of range; for example, telecom
        // has five entries, so position 5 yields 0 and position 2 yields 50.
        return (amounts.size() > 0) && (selectedPosition >= 0 && selectedPosition < amounts.size()) ? amounts.get(selectedPosition) : 0;
    }

    @Override
    public int getCount() {
        return amounts.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for positions outside the list.
        return amounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Recycled rows keep their ViewHolder in the tag, so the three child lookups run once per
        // inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.kk_money_option_item_mobile, parent, false);
            holder.rootView = convertView.findViewById(R.id.root_view);
            holder.amountText = (TextView) convertView.findViewById(R.id.textview);
            holder.unitText = (TextView) convertView.findViewById(R.id.unit);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.amountText.setText(amounts.get(position).toString());
        // Background and both text views are set in each branch because a recycled row may carry
        // the other state.
        if (position == selectedPosition) {
            holder.rootView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.kk_money_selected_shape));
            holder.amountText.setSelected(true);
            holder.unitText.setSelected(true);
        } else {
            holder.rootView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.kk_money_selected_nomal_shape));
            holder.amountText.setSelected(false);
            holder.unitText.setSelected(false);

        }
        return convertView;
    }

    static class ViewHolder {
        public View rootView;
        public TextView amountText;
        public TextView unitText;
    }
}
