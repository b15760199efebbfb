/*
 * Summarises a record as one mint chat line: the record name, each key in data.counts with its
 * count (highest key first), and then the formatted total. The total is the sum of amount × key ×
 * count over every entry. The text is built once in the constructor. onBind sets the default
 * avatar and then loads the icon for data.code into the same view.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.VipPurchaseHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WinSummaryMessage implements ChatCallback<ChatItemViewHolder> {

    private VipPurchaseHolder.PurchaseRecord data;
    private SpannableStringBuilder text = new SpannableStringBuilder();
    private Context context;

    public WinSummaryMessage(Context context, VipPurchaseHolder.PurchaseRecord data) {
        this.context = context.getApplicationContext();
        this.data = data;
        buildText();
    }

    public void buildText() {
        text.append(data.name);
        text.append(ResUtil.getStringById(R.string.kk_win_total));
        List<Map.Entry<Integer, Integer>> entries = new ArrayList<>(data.counts.entrySet());
        // Sorts by key in descending order, e.g. keys 1, 5 and 10 come out as 10, 5, 1.
        Collections.sort(entries, new Comparator<Map.Entry<Integer, Integer>>() {
            @Override
            public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {
                return o2.getKey() - o1.getKey();
            }
        });

        int[] starts = new int[entries.size() + 1], ends = new int[entries.size() + 1];
        Iterator<Map.Entry<Integer, Integer>> iterator = entries.iterator();
        int i = 0;
        int total = 0;
        while (iterator.hasNext()) {
            Integer key = iterator.next().getKey();
            Integer value = data.counts.get(key);
            // With amount 100 and counts {10:1, 5:2}, the total is 100*10*1 + 100*5*2 = 2000,
            // computed in int.
            total += data.amount * key * value;

            starts[i] = text.length();
            text.append(key + "");
            ends[i] = text.length();

            text.append(ResUtil.getStringById(R.string.kk_times))
                    .append(value + "")
                    .append(ResUtil.getStringById(R.string.kk_ci));

            // Entries are separated by kk_dot_chi, and the last one ends with a comma. An empty
            // map skips the loop, adds no comma and gives a total of 0.
            if (iterator.hasNext()) {
                text.append(ResUtil.getStringById(R.string.kk_dot_chi));
            } else {
                text.append(",");
            }
            i++;
        }
        int totalStart = text.length() + 3;
        starts[i] = totalStart;
        String totalValue = CommonUtil.formatNumber(total);
        ends[i] = totalStart + totalValue.length();
        // The formatted total is placed into the kk_total_win resource string.
        text.append(ResUtil.getFormattedString(R.string.kk_total_win, totalValue));
        text.setSpan(new ForegroundColorSpan(COLOR_MINT),
                0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onBind(ChatItemViewHolder holder) {
        if (holder != null) {
            Glide.with(context.getApplicationContext())
                    .load(Integer.valueOf(R.drawable.kk_room_bottom_info)).asBitmap().into(holder.avatar);
            String icon = GiftManager.getInstance().getIconUrl(data.code);
            // Glide cancels the earlier request on the same ImageView, so the gift icon replaces
            // the default avatar request.
            Glide.with(context.getApplicationContext()).
                    load(icon).into(holder.avatar);
            holder.chatItemView.setClickable(false);
            holder.chatItemView.setText(text);
        }
    }

    @Override
    public void onClear() {
        // Empties the text, so a later onBind shows a blank line.
        text.clear();
    }
}
