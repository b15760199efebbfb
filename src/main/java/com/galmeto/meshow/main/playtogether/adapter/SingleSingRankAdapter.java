/*
 * Shows the ranking for one song, with one row per entry of rankBean.getRoomList(). Each row has a
 * rank badge, avatar, name, score and level icons; a single empty-message row appears when there
 * is no bean or no entries. setRankBean is the only way data comes in, and it replaces the whole
 * bean. Tapping a row opens that user's card.
 */
package com.galmeto.meshow.main.playtogether.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.struct.SingleSingRankBean;

public class SingleSingRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "PlaySingleSingRankAdapter";

    /**
     * Null until setRankBean accepts a bean with a non-null room list. Counts, view types and
     * binding all read the room list directly from it.
     */
    private SingleSingRankBean rankBean;
    private Context context;

    public SingleSingRankAdapter(Context context) {
        this.context = context;
    }

    /**
     * The bean is logged before the check. A null bean or null room list is ignored, which keeps
     * the previous data and skips the refresh.
     */
    public void setRankBean(SingleSingRankBean rankBean) {
        DebugLog.info(TAG, "list = " + rankBean);
        if (rankBean != null && rankBean.getRoomList() != null) {
            this.rankBean = rankBean;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_hall_info_empty_item, parent, false);
            holder = new EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_single_sing_rank_item, parent, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // Room rows exist only when getItemViewType saw a non-empty room list, so rankBean and
            // its list are non-null on this path.
            bindItem((ItemViewHolder) holder, rankBean.getRoomList().get(position), position);
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.emptyText.setText(R.string.kk_single_sing_empty_tips);
        }
    }

    private void bindItem(final ItemViewHolder holder, final SingleSingRankBean.RoomListBean room, final int position) {
        // Ranks 1–3 get medal images with the number hidden. Any other value, including 0 or a
        // negative one, shows the number as text; rank 4 shows "4".
        switch (room.getRanking()) {
            case 1:
                holder.rankImage.setBackgroundResource(R.drawable.kk_rank_one_img);
                holder.rankText.setVisibility(View.GONE);
                break;
            case 2:
                holder.rankImage.setBackgroundResource(R.drawable.kk_rank_two_img);
                holder.rankText.setVisibility(View.GONE);
                break;
            case 3:
                holder.rankImage.setBackgroundResource(R.drawable.kk_rank_three_img);
                holder.rankText.setVisibility(View.GONE);
                break;
            default:
                // Resetting the background to 0 removes a medal left over from a recycled row.
                holder.rankImage.setBackgroundResource(0);
                holder.rankText.setVisibility(View.VISIBLE);
                holder.rankText.setText(String.valueOf(room.getRanking()));
                break;
        }
        // Only the last row hides its divider. With 3 entries, positions 0–1 show it and position
        // 2 hides it.
        if (position >= getItemCount() - 1) {
            holder.lineImage.setVisibility(View.GONE);
        } else {
            holder.lineImage.setVisibility(View.VISIBLE);
        }
        // Loads the avatar at 44dp square; gender selects the avatar treatment inside
        // ImageLoaderHelper.
        ImageLoaderHelper.loadAvatarByGender(context, CommonUtil.dpToPxCtx(context, 44.0F), CommonUtil.dpToPxCtx(context, 44.0F), room.getPortrait(), room.getGender(), holder.portraitImage);
        String nickName = room.getNickName();
        if (!TextUtils.isEmpty(nickName)) {
            // Names whose measured width exceeds 10 are cut by TextTruncator with length 9. An
            // empty name shows the no-singer string instead.
            final int maxSize = 10; // 最长
            final int cutLength = 9;
            String name = nickName;
            if (!TextUtils.isEmpty(name) && CommonUtil.getStringWidth(name) > maxSize)
                name = ChatCallback.TextTruncator.truncate(name, cutLength);
            holder.singerNameText.setText(name);
        } else {
            holder.singerNameText.setText(R.string.kk_sing_no_singer);
        }
        holder.scoreText.setText(CommonUtil.formatScore(room.getScore()));
        // The rich level icon is always set; only the actor level depends on the actor flag.
        holder.richLevelImage.setImageResource(ResUtil.getLevelResId(room.getRichLevel()));
        // The actor level shows only for actors and is hidden otherwise, so a recycled row does
        // not keep an old icon.
        if (room.isIsActor()) {
            holder.actorLevelImage.setVisibility(View.VISIBLE);
            holder.actorLevelImage.setImageResource(ResUtil.getActorLevelResId(room.getActorLevel()));
        } else {
            holder.actorLevelImage.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the card with an empty avatar string and the last flag set to true.
                CommonUtil.startUserCard(context, room.getUserId(), false, false, "", true);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null bean or list gives 1 row, an empty list gives 1 row, and 7 entries give 7 rows.
        return rankBean == null || rankBean.getRoomList() == null ? 1 : (rankBean.getRoomList().size() < 1 ? 1 : rankBean.getRoomList().size());
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the empty row and 0 is a ranking row, decided by list state rather than
        // position.
        return rankBean == null || rankBean.getRoomList() == null ? 1 : (rankBean.getRoomList().size() < 1 ? 1 : 0);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView rankImage;
        private TextView rankText;
        private CircleImageView portraitImage;
        private TextView singerNameText;
        private ImageView richLevelImage;
        private ImageView actorLevelImage;
        private TextView scoreText;
        private ImageView lineImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rankImage = (ImageView) itemView.findViewById(R.id.iv_rank);
            rankText = (TextView) itemView.findViewById(R.id.tv_rank);
            portraitImage = (CircleImageView) itemView.findViewById(R.id.civ_portrait);
            // The border is removed once here, since binding never changes it.
            portraitImage.setBorderWidth(0);
            singerNameText = (TextView) itemView.findViewById(R.id.tv_singer);
            richLevelImage = (ImageView) itemView.findViewById(R.id.iv_rich);
            actorLevelImage = (ImageView) itemView.findViewById(R.id.iv_actor);
            scoreText = (TextView) itemView.findViewById(R.id.tv_score);
            lineImage = (ImageView) itemView.findViewById(R.id.iv_line);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        private TextView emptyText;

        /**
         * The empty-row text is set in onBindViewHolder.
         */
        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }
}
