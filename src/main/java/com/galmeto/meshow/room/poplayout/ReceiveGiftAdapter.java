package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.struct.GiftInfo;

import java.util.List;

/**
 * Rows of the gifts an actor received in a one-to-one room: sender, gift name and count, time and
 * the gift icon. The list is the caller's own, so refreshing after the caller changes it is enough.
 */
public class ReceiveGiftAdapter extends BaseAdapter {

    private final Context context;
    private final List<GiftInfo> gifts;

    public ReceiveGiftAdapter(Context context, List<GiftInfo> gifts) {
        this.context = context;
        this.gifts = gifts;
    }

    @Override
    public int getCount() {
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public GiftInfo getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kk_1v1_receive_gift_item, parent, false);
            holder = new Holder();
            holder.name = (TextView) convertView.findViewById(R.id.nick_name);
            holder.gift = (TextView) convertView.findViewById(R.id.gift_name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.icon = (ImageView) convertView.findViewById(R.id.gift_icon);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        GiftInfo info = getItem(position);
        if (holder.name != null) {
            holder.name.setText(info.senderNickname);
        }
        if (holder.gift != null) {
            holder.gift.setText(info.giftName + " x" + info.giftCount + (info.unit == null ? "" : info.unit));
        }
        if (holder.time != null) {
            holder.time.setText(DateFormat.format("HH:mm", info.time));
        }
        if (holder.icon != null) {
            Glide.with(context.getApplicationContext()).load(GiftManager.getInstance().getIconUrl(info.giftId)).into(holder.icon);
        }
        return convertView;
    }

    private static class Holder {
        TextView name;
        TextView gift;
        TextView time;
        ImageView icon;
    }
}
