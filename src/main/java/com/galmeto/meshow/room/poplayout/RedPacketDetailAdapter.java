/*
 * Backs a list with one header row followed by one row per receive record of a RedPacketDetail.
 * setDetail copies the records into a list the adapter owns and sets the row count to records plus
 * one. getView chooses the header or record layout by position and reuses each through a
 * ViewHolder tag. The header shows the sender's avatar, name, totals and time, and a state line
 * that prefers the current user's own record over the packet's state code. onEnd, called as the
 * StateListener end hook, detaches the adapter from its ListView and drops context and detail.
 */
package com.galmeto.meshow.room.poplayout;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.struct.TaskRecord;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

public class RedPacketDetailAdapter extends BaseAdapter implements StateListener {
    private Context context;
    private ListView listView;
    /**
     * Starts at 1 so only the header row exists before setDetail; onEnd sets it to 0.
     */
    private int itemCount = 1;
    private final int typeTop = 0;
    private final int typeItem = 1;
    private RedPacketDetail detail;
    private ArrayList<TaskRecord> records;
    /**
     * One holder class serves both row types; a holder has only the header fields or only the
     * record fields filled, depending on the layout it was built for.
     */
    private class ViewHolder {
        //topview
        CircleImageView avatar;
        TextView nameText, timeText, stateText, totalMoneyText;
        //itemview
        TextView rankText, getNameText, getMoneyText;
    }

    public RedPacketDetailAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        records = new ArrayList<TaskRecord>();
    }

    /**
     * A null detail is replaced with an empty RedPacketDetail, so the header renders from its
     * defaults instead of being skipped. Example: three receive records give itemCount 4, with the
     * header at position 0 and the records at 1 to 3.
     */
    public void setDetail(RedPacketDetail detail) {
        if (detail == null) {
            this.detail = new RedPacketDetail();
        } else {
            this.detail = detail;
        }
        records.clear();
        if(this.detail.receiveRecords!=null){
            records.addAll(this.detail.receiveRecords);
        }
        itemCount = records.size() + 1;
        notifyDataSetChanged();
    }

    @Override
    public void onBegin() {
    }
    @Override
    public void onCancel() {
    }
    /**
     * Zeroes the count and clears the ListView's adapter before dropping context and detail.
     */
    @Override
    public void onEnd() {
        context = null;
        itemCount = 0;
        listView.setAdapter(null);
        detail = null;
    }

    @Override
    public int getCount() {
        return itemCount;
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
    /**
     * Position 0 is the header and every other position is a record row, matching the two types
     * reported by getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? typeTop : typeItem;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        // The ListView recycles views per type, so a convertView reaching this point was built
        // with the same layout and carries a matching holder.
        if (convertView == null) {
            // 加载topview
            if (type == typeTop) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_redpacket_detail_item_top, parent, false);
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.head);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.stateText = (TextView) convertView.findViewById(R.id.state);
                holder.totalMoneyText = (TextView) convertView.findViewById(R.id.total_money);
                convertView.setTag(holder);

            } else {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_redpacket_details_item, parent, false);
                holder.rankText = (TextView) convertView.findViewById(R.id.rank);
                holder.getNameText = (TextView) convertView.findViewById(R.id.get_name);
                holder.getMoneyText = (TextView) convertView.findViewById(R.id.get_money);
                convertView.setTag(holder);
            }
        } else {
            if (type == typeTop) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        }

        // Before setDetail, detail is null and the row is returned without data.
        if (detail != null) {
            if (type == typeTop) {
                int avatarResId;
                if (detail.gender == 1) {
                    avatarResId = ResUtil.getDrawableId("kk_head_avatar_men");
                } else {
                    avatarResId = ResUtil.getDrawableId("kk_head_avatar_women");
                }
                // With a portrait url the avatar is loaded by Glide at 45 dp square, showing the
                // gender default while loading and on error; without one the default is set
                // directly. Example: at density 2.0 the bitmap is requested at 90 by 90 pixels;
                // gender 1 picks the men avatar, any other value the women one.
                if (!TextUtils.isEmpty(detail.portrait128)) {
                    final CircleImageView image_poto = holder.avatar;
                    Glide.with(context.getApplicationContext()).
                            load(detail.portrait128).asBitmap().placeholder(avatarResId).error(avatarResId).
                            override((int) (45 * AppConfig.density), (int) (45 * AppConfig.density)).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap,
                                              GlideAnimation<? super Bitmap> glideAnimation) {
                                    image_poto.setImageBitmap(bitmap);
                                }
                            });
                } else {
                    holder.avatar.setImageResource(avatarResId);
                }

                holder.nameText.setText(context.getResources().getString(R.string.kk_whos_redpacket, detail.nickName));
                holder.totalMoneyText.setText(Html.fromHtml(context.getResources().getString(R.string.kk_redpacket_detail_total_money, String.valueOf(detail.count), CommonUtil.formatNumber(detail.amount))));
                holder.timeText.setText(CommonUtil.formatDateDotSeconds(detail.dtime));

                // First looks for a record whose taskId equals the current user id and shows that
                // record's startTime as the amount received; only when none matches does
                // detail.state choose the text, with 1, 2 and every other value each giving a
                // different string.
                boolean isSet = false;
                if (records != null && records.size() > 0) {
                    for (TaskRecord r : records) {
                        if (r != null && r.taskId == (CommonSettings.getInstance().getUserId())) {
                            holder.stateText.setText(context.getResources().getString(R.string.kk_redpacket_get_money, CommonUtil.formatNumber(r.startTime)));
                            isSet = true;
                            break;
                        }
                    }
                }
                if (!isSet) {
                    if (detail.state == 1) {
                        holder.stateText.setText(context.getResources().getString(R.string.kk_redpacket_getting));
                    } else if (detail.state == 2) {
                        // When versionCode is 1 the state-2 text is looked up by name through
                        // ResUtil instead of from R.string.
                        if (GlobalConfig.versionCode == 1) {
                            holder.stateText.setText(ResUtil.getString("kk_meshow_redpacket_result_none"));
                        } else {
                            holder.stateText.setText(context.getResources().getString(R.string.kk_redpacket_get_none));
                        }
                    } else {
                        holder.stateText.setText(context.getResources().getString(R.string.kk_redpacket_time_none));
                    }
                }
            } else {
                // Record rows are offset by one for the header. Example: position 1 shows
                // records[0] with the kk_rank1 drawable and no text, while position 3 shows
                // records[2] labelled "3." on a white background.
                int myIndex = position - 1;
                if (myIndex < records.size()) {
                    if (myIndex == 0) {
                        holder.rankText.setText("");
                        holder.rankText.setBackgroundResource(R.drawable.kk_rank1);
                    } else {
                        holder.rankText.setText(String.valueOf(myIndex + 1) + ".");
                        holder.rankText.setBackgroundResource(R.color.kk_background_white);
                    }
                    holder.getNameText.setText(records.get(myIndex).taskName);
                    holder.getMoneyText.setText(context.getResources().getString(R.string.kk_redpacket_much_money, CommonUtil.formatNumber(records.get(myIndex).startTime)));
                } else {
                    holder.rankText.setText("");
                    holder.rankText.setBackgroundResource(R.color.kk_background_white);
                    holder.getNameText.setText("");
                    holder.getMoneyText.setText("");
                }
            }
        }
        return convertView;
    }
}
