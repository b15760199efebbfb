/*
 * Shows the wish rich-list ranking in a RecyclerView, one row per entry, or one placeholder row
 * when the list is empty. setRichList replaces the adapter's own list and refreshes it.
 * onBindViewHolder passes each entry and its position to bindRank, which derives the displayed
 * rank from the position, so the list must already be in rank order. Rows are recycled, so
 * bindRank resets every position-dependent view on each bind.
 */
package com.galmeto.meshow.room.wish.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.WishGoodsRichBean;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 心愿富豪榜适配器
 */
public class WishRichAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_TYPE_STAND = 0;
    /**
     * Any value different from the standard type works here; only the single placeholder row uses
     * it.
     */
    private static final int ITEM_TYPE_EMPTY = 1;
    private Context context;
    private List<WishGoodsRichBean.WishGoodsRichListBean> rankList; //富豪榜列表

    public WishRichAdapter(Context context) {
        this.context = context;
        rankList = new ArrayList<>();
    }

    /**
     * Logs the incoming list, copies its elements into the adapter's own list and redraws; a null
     * argument throws at the toString call.
     */
    public void setRichList(List<WishGoodsRichBean.WishGoodsRichListBean> lists) {
        DebugLog.info("WishRichAdapter", "list = " + lists.toString());
        rankList.clear();
        rankList.addAll(lists);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == ITEM_TYPE_EMPTY) {
            View v = LayoutInflater.from(context).inflate(R.layout.kk_hall_info_empty_item, parent, false);
            EmptyHolder holder = new EmptyHolder(v);
            viewHolder = holder;
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.kk_wish_rich_item, parent, false);
            RankHolder holder = new RankHolder(v);
            viewHolder = holder;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RankHolder) {
            WishGoodsRichBean.WishGoodsRichListBean rankBean = rankList.get(position);
            bindRank((RankHolder) holder, rankBean, position);
        } else if (holder instanceof EmptyHolder) {
            EmptyHolder eh = (EmptyHolder) holder;
            eh.emptyText.setText(R.string.kk_wish_rich_empty);
            eh.emptyImage.setImageResource(R.drawable.kk_wish_rank_no_data);
        }
    }

    /**
     * The rank is the 1-based position: position 0 shows the first medal image and no number,
     * positions 1 and 2 show the second and third medals, and position 4, for example, shows the
     * text 5 with no image.
     */
    private void bindRank(RankHolder holder, WishGoodsRichBean.WishGoodsRichListBean rankBean, int position) {
        int rank = position + 1;
        switch (rank) {
            case 1:
                holder.rankIcon.setBackgroundResource(R.drawable.kk_rank_one_img);
                holder.rankText.setVisibility(View.GONE);
                break;
            case 2:
                holder.rankIcon.setBackgroundResource(R.drawable.kk_rank_two_img);
                holder.rankText.setVisibility(View.GONE);
                break;
            case 3:
                holder.rankIcon.setBackgroundResource(R.drawable.kk_rank_three_img);
                holder.rankText.setVisibility(View.GONE);
                break;
            default:
                // Resource 0 clears the background, so a recycled row that showed a medal loses
                // it.
                holder.rankIcon.setBackgroundResource(0);
                holder.rankText.setVisibility(View.VISIBLE);
                holder.rankText.setText(String.valueOf(rank));
                break;
        }

        // An empty nickname clears the text, which can be a recycled row's name.
        if (!TextUtils.isEmpty(rankBean.getNickname())) {
            holder.nicknameText.setText(rankBean.getNickname());
        } else {
            holder.nicknameText.setText("");
        }

        // The contribution line formats the entry's wish count into a resource string.
        holder.contributionText.setText(CommonUtil.getFormattedString(R.string.kk_wish_contribution_value, rankBean.getWishCount()));

        // The avatar loads at 95 by 95 dp with the entry's gender passed along, and the circle
        // border is then set to zero width.
        ImageLoaderHelper.loadAvatarByGender(context, CommonUtil.dpToPx(95.0F), CommonUtil.dpToPx(95.0F), rankBean.getPortrait(),
                rankBean.getGender(), holder.portraitView);
        holder.portraitView.setBorderWidth(0);

        // Only the last entry's row hides its divider; with 10 entries, for example, the row at
        // position 9 has none.
        if (position == rankList.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // 0 entries gives 1 placeholder row; otherwise there is one row per entry.
        return (rankList != null && rankList.size() > 0) ? rankList.size() : 1;
    }

    //如果有实际内容，则根据实际内容填写具体类型，否则返回空页的状态
    @Override
    public int getItemViewType(int position) {
        return (rankList != null && rankList.size() > 0) ? ITEM_TYPE_STAND : ITEM_TYPE_EMPTY;
    }

    /**
     * Empties the list without notifying the RecyclerView, so the rows on screen change only after
     * a later notify call, such as the one in setRichList.
     */
    public void clear() {
        if (rankList != null) {
            rankList.clear();
        }
    }

    class RankHolder extends RecyclerView.ViewHolder {
        private ImageView rankIcon;
        private TextView rankText;
        private CircleImageView portraitView;
        private TextView nicknameText;
        private TextView contributionText;
        private View dividerView;

        public RankHolder(View itemView) {
            super(itemView);
            rankIcon = (ImageView) itemView.findViewById(R.id.iv_rank);
            rankText = (TextView) itemView.findViewById(R.id.tv_rank);
            portraitView = (CircleImageView) itemView.findViewById(R.id.civ_portrait);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            contributionText = (TextView) itemView.findViewById(R.id.tv_contribution);
            dividerView = itemView.findViewById(R.id.line);
        }
    }

    class EmptyHolder extends RecyclerView.ViewHolder {
        private TextView emptyText;
        private ImageView emptyImage;

        public EmptyHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.tv_text);
            emptyImage = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }
}
