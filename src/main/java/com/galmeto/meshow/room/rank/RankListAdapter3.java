/*
 * Shows the ArtistInfo entries of the inherited items list as ranked rows with an avatar,
 * nickname, total and rank marker. updateScore sets one artist's total, re-sorts all items by
 * total in descending order and redraws, so a live score change moves that row to its new rank.
 * getItemView gives every row a transparent, disabled background, so rows take no taps.
 */
package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.RoundAngleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseListAdapter;
import com.galmeto.meshow.room.struct.ArtistInfo;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.Collections;
import java.util.Comparator;

public class RankListAdapter3 extends BaseListAdapter<ArtistInfo> {
    private Drawable placeholder;

    public RankListAdapter3(Context context) {
        super(context);
        placeholder = new ColorDrawable(0);
    }
    /**
     * Only the first entry whose artistId equals uid is updated. If none matches, no total
     * changes, but the list is still re-sorted and redrawn. Example: totals 500, 300, 200, with
     * the 200 entry set to 600, become 600, 500, 300.
     */
    public void updateScore(long uid, long score){
        if (items!=null){
           for(ArtistInfo artistInfo : items){
               if (artistInfo != null && artistInfo.artistId==uid){
                   artistInfo.total=score;
                   break;
               }
           }
        }
        // The sort runs only when items is non-null. Equal totals compare as 0, and the sort is
        // stable, so tied rows keep their current relative order.
        if (items != null) Collections.sort(items, new Comparator<ArtistInfo>() {
            public int compare(ArtistInfo lhs, ArtistInfo rhs) {
                return compareByScore(lhs, rhs);
            }

            public int compareByScore(ArtistInfo lhs, ArtistInfo rhs) {
                // Larger totals sort first.
                if (lhs.total > rhs.total) {
                    return -1;
                } else if (lhs.total < rhs.total) {
                    return 1;
                }
                return 0;
            }
        });
        notifyDataSetChanged();

    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parentView) {
        RankViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kk_room_rank_list_item,parentView,false);
            holder = new RankViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder= (RankViewHolder) convertView.getTag();
        }
        if (items != null) {
            // The row is made non-focusable, transparent and disabled, so it does not respond to
            // taps.
            holder.itemBg.setFocusable(false);
            holder.itemBg.setBackgroundDrawable(placeholder);
            holder.itemBg.setEnabled(false);
            holder.name.setVisibility(View.VISIBLE);
            holder.money.setVisibility(View.VISIBLE);
            final String nickname  = items.get(position).nickName;
            final long total = items.get(position).total;
            String portrait = items.get(position).poster;
            // An empty poster loads the sexless default avatar instead of a network image.
            if (TextUtils.isEmpty(portrait)) {
                Glide.with( context.getApplicationContext()).load(Integer.valueOf(R.drawable.kk_head_avatar_nosex)).asBitmap().into(holder.avatar);
            } else {
                // The suffix rewrite replaces everything from the last "!" with "!128".
                // "a.jpg!256" becomes "a.jpg!128", and "a.jpg!64" becomes "a.jpg!128".
                // replace the image size suffix with "!128"
                if (portrait.indexOf("!") != -1) {
                    portrait = portrait.substring(0, portrait.lastIndexOf("!")) + "!128";
                } else {
                    // With no "!" in the address, the suffix is appended, so "a.jpg" becomes
                    // "a.jpg!128".
                    portrait += "!128";
                }
                // The resized address is requested at 45dp square in pixels, with the sexless
                // default shown as the placeholder and on error.
                Glide.with( context.getApplicationContext()).load(portrait).centerCrop().dontAnimate().placeholder(R.drawable.kk_head_avatar_nosex).error(R.drawable.kk_head_avatar_nosex).override(
                        (int)(AppConfig.density * 45), (int)(AppConfig.density * 45)).into(holder.avatar);
            }
            holder.name.setText(nickname);
            // Set here as raw digits, then overwritten below with the formatted number or "0".
            holder.money.setText(""+total);
            // A result of -1 hides both the icon and the rank text. Any other result makes the
            // rank text visible again when this view is recycled for another row.
            final int resId = RoomCommonUtils.getRankIconResId(position);
            if (resId!=-1){
                holder.rankText.setVisibility(View.VISIBLE);
                if (position<3){
                    holder.rankIcon.setVisibility(View.VISIBLE);
                    holder.rankIcon.setImageResource(resId);
                    holder.rankText.setText("");
                }else {
                    holder.rankIcon.setVisibility(View.GONE);
                    holder.rankText.setText(String.valueOf(position+1));
                }
            }else {
                holder.rankIcon.setVisibility(View.GONE);
                holder.rankText.setVisibility(View.GONE);
            }
            // A total of zero or below shows "0".
            if (total > 0) {
                holder.money.setVisibility(View.VISIBLE);
                holder.money.setText(CommonUtil.formatNumber(total));
            } else {
                holder.money.setText("0");
            }
        }
        return convertView;
    }

    /**
     * Holds each row's child views. name and money are bound to the bang list views of
     * kk_room_rank_list_item.
     */
    static class RankViewHolder{
        RoundAngleImageView avatar;
        TextView name;
        TextView money;
        TextView rankText;
        ImageView rankIcon;
        View itemBg;
        RankViewHolder(View convertView){
            avatar = (RoundAngleImageView) convertView.findViewById(R.id.avatar);
            name = (TextView) convertView.findViewById(R.id.kk_room_rank_bang_list_name);
            money = (TextView) convertView.findViewById(R.id.kk_room_rank_bang_list_money);
            rankText = convertView.findViewById(R.id.txt_rank);
            rankIcon = (ImageView) convertView.findViewById(R.id.rank_idx);
            itemBg=convertView.findViewById(R.id.item_bg);
        }
    }


}
