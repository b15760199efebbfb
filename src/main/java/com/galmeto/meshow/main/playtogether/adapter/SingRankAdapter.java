/*
 * Lists song rankings as rows, each showing the music name, the singer and portraits from the
 * room's top list. A single empty-message row stands in when no rooms are held. setRooms replaces
 * the list and addRooms appends to it. Tapping a row opens SingleSingRankActivity for that music,
 * and tapping a portrait opens that user's card.
 */
package com.galmeto.meshow.main.playtogether.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.struct.IdentityInfo;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.PortraitThreeView;
import com.galmeto.meshow.main.playtogether.SingleSingRankActivity;
import com.galmeto.meshow.struct.SingRankBean;

import java.util.ArrayList;
import java.util.List;

public class SingRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "SingRankAdapter";

    /**
     * Created in the constructor; the setters still recreate it if it is null.
     */
    private List<SingRankBean.RoomListBean> rooms;
    private Context context;
    private int rankType;

    public SingRankAdapter(Context context) {
        this.context = context;
        rooms = new ArrayList<>();
    }

    /**
     * The list must be non-null because it is logged through toString. type is stored in rankType
     * before the contents are replaced.
     */
    public void setRooms(List<SingRankBean.RoomListBean> list, int type) {
        DebugLog.info(TAG, "list = " + list.toString());
        if (rooms == null) {
            rooms = new ArrayList<>();
        }
        rankType = type;
        rooms.clear();
        rooms.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing and refreshes every row, which also updates the divider on the
     * previous last row.
     */
    public void addRooms(List<SingRankBean.RoomListBean> list) {
        DebugLog.info(TAG, "list = " + list.toString());
        if (rooms == null) {
            rooms = new ArrayList<>();
        }
        rooms.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 is the empty row, and every other type is a room row.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_hall_info_empty_item, parent, false);
            holder = new EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_sing_rank_item, parent, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            bindItem((ItemViewHolder) holder, position);
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.emptyText.setText(R.string.kk_sing_empty_tips);
        }
    }

    private void bindItem(final ItemViewHolder holder, final int position) {
        final SingRankBean.RoomListBean room = rooms.get(position);
        // Only the last row hides its divider. With 5 rooms, positions 0–3 show it and position 4
        // hides it.
        if (position >= getItemCount() - 1) {
            holder.lineImage.setVisibility(View.GONE);
        } else {
            holder.lineImage.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(room.getMusicName())) {
            holder.musicNameText.setText(room.getMusicName());
        } else {
            holder.musicNameText.setText(R.string.kk_sing_no_name);
        }
        if (!TextUtils.isEmpty(room.getSinger())) {
            holder.singerText.setText(room.getSinger());
        } else {
            holder.singerText.setText(R.string.kk_sing_no_singer);
        }
        // A new list is built on every bind, so a recycled row shows no earlier portraits. A null
        // or empty top list yields an empty list.
        List<IdentityInfo> singers = new ArrayList<>();
        if (room.getMusicTop3() != null && room.getMusicTop3().size() > 0) {
            for (SingRankBean.RoomListBean.MusicTop3Bean info : room.getMusicTop3()) {
                // Maps each top entry onto IdentityInfo as name from getPortrait, id from
                // getUserId and level from getGender.
                IdentityInfo i = new IdentityInfo();
                i.setName(info.getPortrait());
                i.setId(info.getUserId());
                i.setLevel(info.getGender());
                singers.add(i);
            }
        }
        holder.portraitView.setImagePath(singers);
        holder.portraitView.setListener(new PortraitThreeView.OnPortraitClickListener() {
            @Override
            public void onPortraitClick(long userId) {
                // Opens the card with an empty avatar string and the last flag set to true.
                CommonUtil.startUserCard(context, userId, false, false, "", true);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target screen reads the title and music id from the key_title and
                // key_music_id extras.
                Intent intent = new Intent(context, SingleSingRankActivity.class);
                intent.putExtra("key_title", room.getMusicName());
                intent.putExtra("key_music_id", room.getMusicId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list still yields one row, for the empty message.
        return rooms == null ? 1 : (rooms.size() < 1 ? 1 : rooms.size());
    }

    /**
     * Counts only real rooms, returning 0 when the list is null or empty.
     */
    public int getRoomCount() {
        return rooms == null ? 0 : (rooms.size() < 1 ? 0 : rooms.size());
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether any rooms exist, never on position: 1 for the empty row
        // and 0 for every room row.
        return rooms == null ? 1 : (rooms.size() < 1 ? 1 : 0);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView musicNameText;
        private TextView singerText;
        private PortraitThreeView portraitView;
        private ImageView lineImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
            musicNameText = (TextView) itemView.findViewById(R.id.tv_music_name);
            singerText = (TextView) itemView.findViewById(R.id.tv_music_singer);
            portraitView = (PortraitThreeView) itemView.findViewById(R.id.ptv_rank);
            lineImage = (ImageView) itemView.findViewById(R.id.iv_line);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        private TextView emptyText;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }
}
