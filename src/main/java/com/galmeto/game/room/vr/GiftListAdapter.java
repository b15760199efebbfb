/*
 * Binds a list of gifts to list rows showing each gift's icon, name and a price line. getView
 * reuses rows through a holder object, loads the icon through Glide with a default placeholder,
 * and picks the price text by gift kind, with formatPrice turning large amounts into a shortened
 * form.
 */
package com.galmeto.game.room.vr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.game.room.R;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GiftListAdapter extends BaseAdapter {
    private Context context;
    private List<Gift> gifts = new ArrayList<>();
    private final String tag = "VRGiftAdapter";
    /**
     * Stores a reference to the given list, not a copy, so the caller's later changes to it are
     * what the adapter reads.
     */
    public GiftListAdapter(List<Gift> g, Context context1) {
        gifts = g;
        context = context1;
    }
    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftItemHolder holder;
        // A new row is inflated and its child views cached in a holder only when there is no row
        // to reuse; a recycled row brings its holder back through getTag.
        if (convertView == null) {
            holder = new GiftItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.kk_vr_gift_list_item, null, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.kk_vr_gift_thumb);
            holder.name = (TextView) convertView.findViewById(R.id.kk_vr_gift_name);
            holder.price = (TextView) convertView.findViewById(R.id.kk_vr_gift_price);
            convertView.setTag(holder);
        } else {
            holder = (GiftItemHolder) convertView.getTag();
        }
        final Gift gift = gifts.get(position);
        // The gift is also stored on the row under a separate tag key, leaving the default tag for
        // the holder.
        convertView.setTag(R.string.kk_room_gift_pop_tag, gifts.get(position));
        String url = GiftManager.getInstance().getIconUrl(gift.getId());
        holder.icon.setVisibility(View.VISIBLE);
        Glide.with(context.getApplicationContext()).load(url).asBitmap().placeholder(R.drawable.kk_gift_default).into(holder.icon);

        holder.name.setText(gift.getName());
        // Task gifts show a count label instead of a price; other gifts show the formatted value
        // of getSortTime.
        if (gift instanceof GiftTask) {
            holder.price.setText(context.getString(R.string.kk_send_gift_num)
                    + ((GiftTask) gift).getCount());
        } else {
            if (gift.getId() == 1) {
                holder.price.setText(context.getResources().getString(R.string.kk_room_redpakcet_message));//红包特殊处理
            } else {
                holder.price.setText(formatPrice(gift.getSortTime()));
            }
        }
        return convertView;
    }


    /**
     * Amounts of 10000 or more go into kk_gift_price_w as a count of ten-thousands, smaller ones
     * into kk_gift_price unchanged. Exact multiples print as integers, e.g. 50000 gives 5; others
     * round to one decimal, e.g. 15000 gives 1.5 and 19990 gives 2.0, which the integer check
     * prints as 2. 131400 skips rounding and prints 13.14 from the float.
     */
    String formatPrice(long price) {
        String hb;
        if (price >= 10000) {
            if (price % 10000 == 0) {
                hb = context.getString(R.string.kk_gift_price_w, price / 10000 + "");
            } else {
                if (price == 131400) {
                    hb = context.getString(R.string.kk_gift_price_w, price / 10000.0f + "");
                } else {
                    // Locale.US writes a dot as the decimal separator, which parseFloat
                    // can read.
                    String str = String.format(Locale.US, "%.1f", price / 10000.0f);
                    float temp = Float.parseFloat(str);

                    if (temp == (int) temp) {// 整数
                        hb = context.getString(R.string.kk_gift_price_w, ((int) temp) + "");
                    } else {// 有小数
                        hb = context.getString(R.string.kk_gift_price_w, str);
                    }
                }
            }
        } else {
            hb = context.getString(R.string.kk_gift_price, price + "");
        }
        return hb;
    }

    class GiftItemHolder {
        ImageView icon;
        TextView name;
        TextView price;
    }
}
