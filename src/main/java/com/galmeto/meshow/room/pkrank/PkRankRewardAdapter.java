/*
 * Fills a RecyclerView with season ranking entries, one row per SeasonStrongestKingInfo. Each row
 * shows the rank as a medal image for ranks up to 3 or as a number otherwise, a gender-based
 * default avatar that Glide replaces with the portrait URL, a shortened nickname and a formatted
 * money amount. setRewards replaces the contents and clear empties them. Both then call
 * notifyDataSetChanged, so the RecyclerView asks getItemCount again and rebinds every row. A tap
 * on a row sends the entry bound to that row to the single OnRewardClickListener.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.SeasonStrongestKingInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

/**
 * 奖励榜单适配器
 */
public class PkRankRewardAdapter extends RecyclerView.Adapter {

    /**
     * Stays null until the first setRewards call; getItemCount and bindItemViewHolder treat null
     * the same as empty.
     */
    private ArrayList<SeasonStrongestKingInfo> rewardList;
    private Context context;
    private OnRewardClickListener listener;

    public PkRankRewardAdapter(Context context){
        this.context = context;
    }

    public void setOnRewardClickListener(OnRewardClickListener listener){
        this.listener = listener;
    }

    /**
     * Replaces rather than appends. ArrayList.addAll copies the element references into the
     * adapter's own list, so later changes to the caller's list are not shown until the next call.
     * A null argument makes addAll throw.
     */
    public void setRewards(ArrayList<SeasonStrongestKingInfo> list){
        if (rewardList == null){
            rewardList = new ArrayList<>();
        }else {
            rewardList.clear();
        }

        rewardList.addAll(list);

        notifyDataSetChanged();
    }

    /**
     * Notifies even when the list was never created; the count is then 0 either way.
     */
    public void clear(){
        if (rewardList != null){
            rewardList.clear();
        }
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only factory and there is a single
        // view type.
        bindItemViewHolder((RewardViewHolder)holder,position);
    }

    @Override
    public int getItemCount() {

        return rewardList == null ? 0 : rewardList.size();
    }

    /**
     * Inflating with the parent but attachToRoot false gives the row the parent's layout params
     * while leaving the attaching to the RecyclerView.
     */
    public RewardViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_reward_item,parent,false);
        return new RewardViewHolder(view);
    }

    public void bindItemViewHolder(final RewardViewHolder holder, int position) {

        // Guards a bind that arrives after clear() has emptied the list.
        if(rewardList == null || rewardList.size() == 0){
            return;
        }

        final SeasonStrongestKingInfo info = rewardList.get(position);

        if (info == null){
            return;
        }

        // A fresh listener is set on every bind, capturing this position's entry, so a recycled
        // row never reports the entry it showed before.
        holder.rewardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onRewardClick(info);
                }
            }
        });

        // Resets both rank views first because holders are recycled and may still show a previous
        // row's state.
        holder.rankingText.setVisibility(View.VISIBLE);
        holder.rankingImage.setVisibility(View.GONE);

        // For example, ranking 2 hides the text and shows kk_new_rank_2, while ranking 7 shows the
        // text "7". A ranking of 0 or below also takes this branch, where none of the three
        // backgrounds is set.
        if (info.ranking <= 3){
            holder.rankingText.setVisibility(View.GONE);
            holder.rankingImage.setVisibility(View.VISIBLE);
            if (info.ranking == 1) {
                holder.rankingImage.setBackgroundResource(R.drawable.kk_new_rank_1);
            } else if (info.ranking == 2) {
                holder.rankingImage.setBackgroundResource(R.drawable.kk_new_rank_2);
            } else if (info.ranking == 3) {
                holder.rankingImage.setBackgroundResource(R.drawable.kk_new_rank_3);
            }
        }else {
            holder.rankingText.setVisibility(View.VISIBLE);
            holder.rankingImage.setVisibility(View.GONE);
            holder.rankingText.setText(String.valueOf(info.ranking));
        }

        // Gender 1 gets the men avatar and any other value gets the women avatar. It is set before
        // the Glide call, so it also stays in place when there is no portrait URL.
        if (info.gender == 1) {
            holder.portraitImage.setImageResource(R.drawable.kk_head_avatar_men);
        } else {
            holder.portraitImage.setImageResource(R.drawable.kk_head_avatar_women);
        }

        // Glide is given the application instance, so the request follows the application
        // lifecycle, not a screen's. The placeholder and the error image reuse the same gender
        // default.
        if (!TextUtils.isEmpty(info.portrait)){
            Glide.with(KKCommonApplication.getInstance()).load(info.portrait).asBitmap()
                    .placeholder(info.gender == 1?R.drawable.kk_head_avatar_men:R.drawable.kk_head_avatar_women)
                    .error(info.gender == 1?R.drawable.kk_head_avatar_men:R.drawable.kk_head_avatar_women)
                    .into(holder.portraitImage);
        }

        // Passes the nickname and the limit 7 to CommonUtil.truncateText. An empty name is written
        // as "" so a recycled row does not keep the old name.
        if (!TextUtils.isEmpty(info.nickname)){
            holder.nameText.setText(CommonUtil.truncateText(info.nickname,7));
        }else {
            holder.nameText.setText("");
        }

        // The formatted count, with one trailing space, is put into the kk_pk_money format string.
        holder.moneyText.setText(context.getString(R.string.kk_pk_money,CommonUtil.formatCount(info.showMoneyCount) +" "));
    }

    /**
     * Looks up each row's child views once, when the holder is created, so binding does no
     * findViewById calls.
     */
    class RewardViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout rewardLayout;
        TextView rankingText;
        ImageView rankingImage;
        CircleImageView portraitImage;
        TextView nameText;
        TextView moneyText;

        public RewardViewHolder(View itemView) {
            super(itemView);

            rewardLayout = (RelativeLayout) itemView.findViewById(R.id.reward_rl);
            rankingText = (TextView) itemView.findViewById(R.id.ranking_tv);
            rankingImage = (ImageView) itemView.findViewById(R.id.ranking_img);
            portraitImage = (CircleImageView) itemView.findViewById(R.id.portrait_img);
            portraitImage.setDrawBackground(false);
            nameText = (TextView) itemView.findViewById(R.id.name_tv);
            moneyText = (TextView) itemView.findViewById(R.id.money_tv);
        }
    }

    /**
     * Gets the whole entry of the tapped row; PkRankRewardPage passes on only its userId.
     */
    public interface OnRewardClickListener{

        void onRewardClick(SeasonStrongestKingInfo info);
    }
}
