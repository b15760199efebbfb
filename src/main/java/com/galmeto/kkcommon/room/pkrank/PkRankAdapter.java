/*
 * Adapter that turns a list of UserRankMatchInfo records into rows of a single layout. setItems
 * replaces the rows, addItems appends to them and clear empties them, and each change that happens
 * redraws through notifyDataSetChanged. The framework's create and bind calls are passed to
 * createHolder and bindItem. A tap on a row hands that row's record to the ItemClickListener.
 */
package com.galmeto.kkcommon.room.pkrank;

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
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;

import java.util.ArrayList;

public class PkRankAdapter extends RecyclerView.Adapter {

    /**
     * Created on the first setItems or addItems call; while null, getItemCount reports zero rows.
     */
    private ArrayList<UserRankMatchInfo> items;
    public Context context;
    private ItemClickListener itemClickListener;

    public PkRankAdapter(Context context) {
        this.context = context;
    }

    public interface ItemClickListener {
        void onItemClick(UserRankMatchInfo item);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Copies the given elements into the adapter's own list, so the caller's list is not kept. A
     * null or empty argument leaves zero rows but still redraws, which removes stale rows.
     */
    public void setItems(ArrayList<UserRankMatchInfo> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike setItems, a null or empty argument returns without redrawing, so a short page never
     * disturbs the rows already shown.
     */
    public void addItems(ArrayList<UserRankMatchInfo> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        if (this.items != null) {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * viewType is ignored because every row uses the same layout.
     */
    public View inflateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_item, parent, false);
    }

    public RankItemHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflateItemView(parent, viewType);
        return new RankItemHolder(view);
    }

    /**
     * The divider is hidden only on the last row and shown on every other row, so the list ends
     * without a trailing line.
     */
    public void bindItem(RankItemHolder holder, int position) {
        if (position == getItemCount() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // Returns early when the position has no backing record or the record is null.
        if (this.items == null || position >= this.items.size()) {
            return;
        }
        final UserRankMatchInfo item = this.items.get(position);
        if (item == null) {
            return;
        }

        // The listener is read when the row is clicked, not when it is bound, so a listener set
        // later still gets clicks for rows already on screen.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });

        // Visibility is reset on each bind because holders are reused, and a row last used for a
        // medal would otherwise keep its image.
        holder.rankText.setVisibility(View.VISIBLE);
        holder.rankImage.setVisibility(View.GONE);
        // The cases are tried in order. Ranking 150 shows "99+". Ranking 0 with time 0 shows "--",
        // while ranking 0 with time 5 falls to the last branch and shows "0". Rankings 1 to 3 swap
        // the text for medal images 1 to 3, and ranking 42 shows "42".
        if (item.ranking > 99) {
            holder.rankText.setText("99+");
        } else if (item.ranking == 0 && item.time == 0) {
            holder.rankText.setText("--");
        } else if (item.ranking >= 1 && item.ranking <= 3) {
            holder.rankText.setVisibility(View.GONE);
            holder.rankImage.setVisibility(View.VISIBLE);
            if (item.ranking == 1) {
                holder.rankImage.setBackgroundResource(R.drawable.kk_new_rank_1);
            } else if (item.ranking == 2) {
                holder.rankImage.setBackgroundResource(R.drawable.kk_new_rank_2);
            } else if (item.ranking == 3) {
                holder.rankImage.setBackgroundResource(R.drawable.kk_new_rank_3);
            }
        } else {
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankImage.setVisibility(View.GONE);
            holder.rankText.setText(String.valueOf(item.ranking));
        }

        // The gender default is set before any load, so a row with no portrait URL never keeps the
        // picture of a reused row. Gender 1 uses the men avatar and any other value uses the women
        // avatar.
        if (item.gender == 1) {
            holder.portraitImage.setImageResource(R.drawable.kk_head_avatar_men);
        } else {
            holder.portraitImage.setImageResource(R.drawable.kk_head_avatar_women);
        }
        if (!TextUtils.isEmpty(item.portrait)) {
            // Loads through the application context rather than the row's context. The placeholder
            // and error images match the gender default, so a failed load shows the same picture
            // as no URL.
            Glide
                    .with(KKCommonApplication.getInstance())
                    .load(item.portrait)
                    .asBitmap()
                    .placeholder(item.gender == 1 ? R.drawable.kk_head_avatar_men
                            : R.drawable.kk_head_avatar_women)
                    .error(item.gender == 1 ? R.drawable.kk_head_avatar_men
                            : R.drawable.kk_head_avatar_women).into(holder.portraitImage);
        }

        // Cleared first so a reused row with an empty nickname shows nothing rather than the
        // previous name; non-empty names go through CommonUtil.truncateText with a limit of 7.
        holder.nameText.setText("");
        if (!TextUtils.isEmpty(item.nickname)) {
            holder.nameText.setText(CommonUtil.truncateText(item.nickname, 7));
        }
        // The integral is boxed and unboxed as a long, then formatted by CommonUtil.formatNumber
        // into the string resource.
        holder.integralText.setText(context.getString(R.string.kk_pk_rnak_fen, CommonUtil.formatNumber(Long.valueOf(item.integral).longValue())));
        // A positive gameDan shows the icon chosen by CommonUtil.getRankIconRes with second
        // argument 2. Zero or negative uses INVISIBLE, not GONE, so the row layout keeps its
        // space.
        if (item.gameDan > 0) {
            holder.gameDanImage.setVisibility(View.VISIBLE);
            holder.gameDanImage.setBackgroundResource(CommonUtil.getRankIconRes(item.gameDan, 2));
        } else {
            holder.gameDanImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return this.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((RankItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Looks up the row's child views once per holder. Background drawing is turned off for the
     * list avatar, unlike the presenter's own-rank avatar, and the dan icon starts invisible until
     * bindItem decides.
     */
    class RankItemHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        TextView rankText;              //排名
        ImageView rankImage;            //排名1、2、3
        CircleImageView portraitImage;  //头像
        TextView nameText;              //昵称
        TextView integralText;          //积分
        ImageView gameDanImage;         //段位
        View bottomLine;

        public RankItemHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.my_rank_rl);
            rankText = (TextView) view.findViewById(R.id.ranking_tv);
            rankImage = (ImageView) view.findViewById(R.id.ranking_img);
            portraitImage = (CircleImageView) view.findViewById(R.id.portrait_img);
            portraitImage.setDrawBackground(false);
            nameText = (TextView) view.findViewById(R.id.name_tv);
            integralText = (TextView) view.findViewById(R.id.integral_tv);
            gameDanImage = (ImageView) view.findViewById(R.id.game_dan_img);
            gameDanImage.setVisibility(View.INVISIBLE);
            bottomLine = view.findViewById(R.id.bottom_line);
        }
    }
}
