/*
 * Supplies rows for the red packet detail list: row 0 is a header built from the RedPacketDetail,
 * and each later row is one TaskRecord from its getList, in list order. setData copies the
 * records, sets count to records plus one and asks the list to redraw. getView picks one of two
 * layouts by row type, reuses holders stored in view tags and binds text and images straight from
 * detail and records. Of the StateListener callbacks only onEnd acts; it resets the state and
 * detaches the adapter from its ListView.
 */
package com.galmeto.kkcommon.room.redpackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.struct.TaskRecord;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;

import java.util.ArrayList;

/**
 * Description 红包详情adapter
 */

public class RedPacketDetailsAdapter extends BaseAdapter implements StateListener {

    private Context context;
    private ListView listView;
    private RedPacketDetail detail;
    /**
     * Starts at 1 so only the header row exists before setData; setData sets it to records.size()
     * + 1 and onEnd sets it to 0.
     */
    private int count = 1;
    private ArrayList<TaskRecord> records;

    /**
     * Type ids must lie in 0 to getViewTypeCount() - 1, here 0 and 1.
     */
    private final int viewTypeTop = 0;
    private final int viewTypeRank = 1;

    public RedPacketDetailsAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        records = new ArrayList<>();
    }

    /**
     * A null detail becomes an empty RedPacketDetail, so later reads never see null until onEnd;
     * records is copied, so later changes to detail.getList are not seen here.
     */
    public void setData(RedPacketDetail detail) {
        if (detail == null) {
            this.detail = new RedPacketDetail();
        } else {
            this.detail = detail;
        }
        records.clear();
        if (this.detail.getList != null) {
            records.addAll(this.detail.getList);
        }
        // For example, 3 records give count 4: the header at position 0 and the records at
        // positions 1 to 3.
        count = records.size() + 1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 uses the header layout, so ListView recycles header and rank views
        // separately.
        return position ==0 ? viewTypeTop : viewTypeRank;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int viewType = getItemViewType(position);
        // ListView passes back only a view of the same type, so its tagged holder has the fields
        // for that layout filled in.
        if (convertView == null) {
            if (viewType == viewTypeTop) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_redpacket_detail_item_top,
                        parent, false);
                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.head);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.stateView = (TextView) convertView.findViewById(R.id.state);
                holder.totalMoneyView = (TextView) convertView.findViewById(R.id.total_money);
                convertView.setTag(holder);
            } else {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.kk_redpacket_details_item, parent, false);
                holder.rankView = (TextView) convertView.findViewById(R.id.rank);
                holder.playerNameView = (TextView) convertView.findViewById(R.id.get_name);
                holder.amountView = (TextView) convertView.findViewById(R.id.get_money);
                convertView.setTag(holder);
            }
        } else {
            if (viewType == viewTypeTop) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        }
        // After onEnd detail is null, and views are returned unbound.
        if (detail == null) {
            return convertView;
        }
        if (viewType == viewTypeTop) {
            int defalutDrawble;
            // A gender of 1 picks the male placeholder avatar; any other value, including 0, picks the
            // female one.
            if (detail.gender == 1) {
                defalutDrawble = ResUtil.getDrawableId("kk_head_avatar_men");
            } else {
                defalutDrawble = ResUtil.getDrawableId("kk_head_avatar_women");
            }
            if (!TextUtils.isEmpty(detail.portrait128)) {
                final CircleImageView avatar = holder.avatarView;
                // The bitmap is decoded at 45 dp scaled by AppConfig.density, e.g. 90 by 90 px at
                // density 2.0, and the custom target sets it on the captured avatar view.
                Glide.with(context.getApplicationContext()).load(detail.portrait128).asBitmap()
                        .placeholder(defalutDrawble).error(defalutDrawble)
                        .override((int) (45 * AppConfig.density), (int) (45 * AppConfig.density))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                avatar.setImageBitmap(resource);
                            }
                        });
            } else {
                holder.avatarView.setImageResource(defalutDrawble);
            }
            holder.nameView.setText(context.getResources().getString(R.string.kk_whos_redpacket, detail.nickName));
            // Html.fromHtml lets markup inside the resource string render as styled text around
            // the packet count and formatted amount.
            holder.totalMoneyView.setText(Html.fromHtml(
                    context.getResources().getString(R.string.kk_redpacket_detail_total_money,
                            String.valueOf(detail.count),
                            CommonUtil.formatNumber(detail.amount))));

            holder.timeView.setText(CommonUtil.formatDateDotSeconds(detail.dtime));
            int state = detail.state;
            boolean hasGet = false;
            // A record whose taskId equals getProfileC() has its startTime shown as the amount
            // received; the first match ends the search.
            if (records != null && records.size() > 0) {
                // the current user's own share, if they received one
                for (TaskRecord record : records) {
                    if (record != null && record.taskId == CommonSettings.getInstance().getProfileC()) {
                        holder.stateView.setText(context.getResources().getString(R.string.kk_redpacket_get_money,
                                CommonUtil.formatNumber(record.startTime)));
                        hasGet = true;
                        break;
                    }
                }
            }
            // With no matching record, state 1 shows the in-progress text and state 2 the
            // none-received text, read by name from resources when GlobalConfig.versionCode is 1;
            // any other state shows the timed-out text.
            if (!hasGet) {
                if (state == 1) {
                    holder.stateView.setText(context.getResources().getString(R.string.kk_redpacket_getting));
                } else if (state == 2) {
                    if (GlobalConfig.versionCode == 1) {
                        holder.stateView.setText(ResUtil.getString2("kk_meshow_redpacket_result_none"));
                    } else {
                        holder.stateView.setText(context.getResources().getString(R.string.kk_redpacket_get_none));
                    }
                } else {
                    holder.stateView.setText(context.getResources().getString(R.string.kk_redpacket_time_none));
                }
            }
        } else {
            // Rank rows are offset by the header: position 1 maps to records.get(0), which shows
            // the kk_rank1 drawable with no text, and position 3 maps to index 2, shown as "3.".
            int realPosition = position - 1;
            if (realPosition < records.size()) {
                if (realPosition == 0) {
                    holder.rankView.setText("");
                    holder.rankView.setBackgroundResource(R.drawable.kk_rank1);
                } else {
                    holder.rankView.setText(String.valueOf(realPosition + 1) + ".");
                    holder.rankView.setBackgroundResource(R.color.kk_background_white);
                }
                holder.playerNameView.setText(records.get(realPosition).taskName);
                holder.amountView.setText(context.getResources().getString(R.string.kk_redpacket_much_money,
                        CommonUtil.formatNumber(records.get(realPosition).startTime)));
            } else {
                // Every field is blanked so a recycled view shows no old text or background.
                holder.rankView.setText("");
                holder.rankView.setBackgroundResource(R.color.kk_background_white);
                holder.playerNameView.setText("");
                holder.amountView.setText("");
            }
        }
        return convertView;
    }

    /**
     * One holder class serves both layouts; only the fields of the inflated layout are set and the
     * rest stay null.
     */
    private class ViewHolder {
        CircleImageView avatarView;
        TextView nameView;
        TextView timeView;
        TextView stateView;
        TextView totalMoneyView;
        TextView rankView;
        TextView playerNameView;
        TextView amountView;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onEnd() {
        // Setting count to 0 and clearing the list's adapter stops further getView calls for this
        // list.
        context = null;
        count = 0;
        listView.setAdapter(null);
        detail = null;
    }
}
